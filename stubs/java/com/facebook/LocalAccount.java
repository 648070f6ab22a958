// Part of the Facebook SDK 3.x stand-in: the one local account, read from stubs/data/facebook_account.json.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import net.mready.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The account of the Facebook stand-in: {@code {"id", "name", "friends": [{"id", "name"}],
 * "declined_permissions": [...]}} from {@code stubs/data/facebook_account.json} (relative to the
 * working directory). The permissions it grants are kept in the app's prefs, as Facebook keeps
 * them for an account.
 */
class LocalAccount {
    static final String FILE = "stubs/data/facebook_account.json";
    private static final String PREFS = "facebook_local_account";
    private static final String KEY_GRANTED = "granted";

    final String id;
    final String name;
    final JSONArray friends;
    final List<String> declined = new ArrayList<String>();

    private LocalAccount(JSONObject o) {
        id = o.optString("id");
        name = o.optString("name");
        JSONArray f = o.optJSONArray("friends");
        friends = f == null ? new JSONArray() : f;
        JSONArray d = o.optJSONArray("declined_permissions");
        for (int i = 0; d != null && i < d.length(); i++) declined.add(d.optString(i));
    }

    /** The account, or null when the file is missing or unreadable. */
    static LocalAccount load() {
        try {
            File file = new File(FILE);
            return new LocalAccount(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Logger.e("Facebook stand-in: no local account in " + FILE, e);
            return null;
        }
    }

    static List<String> getGranted(Context context) {
        String s = prefs(context).getString(KEY_GRANTED, "");
        return TextUtils.isEmpty(s) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(s.split(",")));
    }

    static void setGranted(Context context, List<String> permissions) {
        prefs(context).edit().putString(KEY_GRANTED, TextUtils.join(",", permissions)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
