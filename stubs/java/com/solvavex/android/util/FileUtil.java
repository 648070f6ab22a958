// Stand-in for the maker's FileUtil: app-internal directories.
package com.solvavex.android.util;

import android.content.Context;

import java.io.File;

public class FileUtil {
    /** The directory {@code subDir} under the app's files dir, created when missing. */
    public static File getInternalDir(Context context, String subDir) {
        File dir = new File(context.getFilesDir(), subDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
