// Stand-in for the maker's Utils: device, version and Facebook-permission helpers.
package com.solvavex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Utils {
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** True when the screen height, in dp, is larger than {@code dp}. */
    public static boolean hasHeightLargerThan(int dp, Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        return m.heightPixels / m.density > dp;
    }

    /** True when the screen width, in dp, is larger than {@code dp}. */
    public static boolean hasWidthLargerThan(int dp, Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        return m.widthPixels / m.density > dp;
    }

    /** The screen width in pixels as held in portrait (the shorter side). */
    public static int getPortraitWidthPixels(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        return Math.min(m.widthPixels, m.heightPixels);
    }

    /** The screen height in pixels as held in portrait (the longer side). */
    public static int getPortraitHeightPixels(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        return Math.max(m.widthPixels, m.heightPixels);
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The app's version name, or null when it can't be read. */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Play Services are the stand-ins in stubs/, always present. */
    public static boolean checkPlayServices(Context context) {
        return true;
    }

    /**
     * True when {@code otherVersion} is newer than {@code thisVersion}, comparing the dot-separated
     * numbers one by one (a missing part counts as 0, a part that is not a number as 0).
     */
    public static boolean isVersionNewer(String thisVersion, String otherVersion) {
        if (thisVersion == null || otherVersion == null) return false;
        String[] a = thisVersion.trim().split("\\."), b = otherVersion.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0, y = i < b.length ? number(b[i]) : 0;
            if (x != y) return y > x;
        }
        return false;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The wanted permissions that the Graph permission list (JSON array text) marks granted. */
    public static List<String> getActivePermissionList(String jsonArray, List<String> wanted) {
        try {
            return getActivePermissionList(new JSONArray(jsonArray == null ? "[]" : jsonArray), wanted);
        } catch (JSONException e) {
            return new ArrayList<String>();
        }
    }

    /** The wanted permissions that the Graph permission list marks granted. */
    public static List<String> getActivePermissionList(JSONArray array, List<String> wanted) {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) continue;
            String name = o.optString("permission");
            if ("granted".equals(o.optString("status")) && wanted.contains(name) && !result.contains(name)) {
                result.add(name);
            }
        }
        return result;
    }

    /** True when every entry of {@code sub} is in {@code set} (a null set holds nothing). */
    public static boolean isSubsetOf(List<String> sub, List<String> set) {
        if (sub == null || sub.isEmpty()) return true;
        return set != null && set.containsAll(sub);
    }
}
