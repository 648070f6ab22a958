// Stand-in for mReady's PlatformUtils: app version and device facts.
package net.mready.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.io.File;

public class PlatformUtils {
    /** Device facts sent with feedback. */
    public static class PlatformInfo {
        private final String androidId, phoneModel, phoneBrand, product, device, androidVersion, maxMemory, networkMode;
        private final boolean rooted;

        PlatformInfo(Context context) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            phoneModel = Build.MODEL;
            phoneBrand = Build.BRAND;
            product = Build.PRODUCT;
            device = Build.DEVICE;
            androidVersion = Build.VERSION.RELEASE;
            maxMemory = String.valueOf(Runtime.getRuntime().maxMemory());
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            networkMode = info == null ? "none" : info.getTypeName();
            rooted = new File("/system/xbin/su").exists() || new File("/system/bin/su").exists();
        }

        public String getAndroidId() { return androidId; }
        public boolean isRooted() { return rooted; }
        public String getPhoneModel() { return phoneModel; }
        public String getPhoneBrand() { return phoneBrand; }
        public String getProduct() { return product; }
        public String getDevice() { return device; }
        public String getAndroidVersion() { return androidVersion; }
        /** Max heap of the VM in bytes. */
        public String getMaxMemory() { return maxMemory; }
        /** Active network type name ("WIFI", "MOBILE"...), or "none". */
        public String getNetworkMode() { return networkMode; }
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The version name, or "" when unknown. */
    public static String getApplicationVersionString(Context context) {
        PackageInfo p = packageInfo(context);
        return p == null || p.versionName == null ? "" : p.versionName;
    }

    public static int getApplicationVersionCode(Context context) {
        PackageInfo p = packageInfo(context);
        return p == null ? 0 : p.versionCode;
    }

    public static PlatformInfo getPlatformInfo(Context context) {
        return new PlatformInfo(context);
    }
}
