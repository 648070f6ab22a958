/*
 * Runs file downloads off the main thread: a caller builds an intent with getDownloadFileIntent
 * and starts the service, IntentService hands each intent to onHandleIntent on its worker thread
 * one at a time, and downloadFile streams the HTTP body into a sibling .tmp file and only then
 * renames it over the target.
 */
package com.solvavex.solitaire.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.mready.android.utils.Logger;

/**
 * Background jobs of the game; for now the download of a file to a path (the shuffle list).
 */
public class GPService extends IntentService {

    public static final String ACTION_DOWNLOAD_FILE = "com.solvavex.solitaire.service.DOWNLOAD_FILE";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_PATH = "path";

    public GPService() {
        super("GPService");
    }

    public static Intent getDownloadFileIntent(Context context, String url, String destAbsolutePath) {
        return new Intent(context, GPService.class).setAction(ACTION_DOWNLOAD_FILE)
                .putExtra(EXTRA_URL, url).putExtra(EXTRA_PATH, destAbsolutePath);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or any other action does nothing.
        if (intent != null && ACTION_DOWNLOAD_FILE.equals(intent.getAction()))
            downloadFile(intent.getStringExtra(EXTRA_URL), new File(intent.getStringExtra(EXTRA_PATH)));
    }

    /**
     * Writes to a temporary file first, so a broken download never replaces the target.
     */
    private static void downloadFile(String url, File target) {
        // The temp file sits beside the target, e.g. /x/list.json gives /x/list.json.tmp, so the
        // rename stays within one directory.
        File tmp = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status but 200, even another 2xx, returns before the temp file is created, so
            // nothing is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.e("Download failed", url, connection.getResponseCode());
                return;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at end of stream, which ends the 8 KB chunk copy.
                while ((read = in.read(buffer)) > 0)
                    out.write(buffer, 0, read);
            } finally {
                // Both streams close even when the copy throws, so the catch below can delete the
                // temp file.
                out.close();
                in.close();
            }
            // The target is replaced only here, by renaming the complete temp file; renameTo's
            // success flag goes to the log.
            Logger.d("Downloaded", url, target, tmp.renameTo(target));
        } catch (Exception e) {
            Logger.e(e);
            // Any exception removes the partial temp file and leaves the target untouched.
            tmp.delete();
        } finally {
            // Runs on every path, including the early return for a non-200 status.
            if (connection != null)
                connection.disconnect();
        }
    }
}
