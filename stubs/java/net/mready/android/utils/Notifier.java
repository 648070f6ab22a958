// Stand-in for mReady's Notifier: a plain alert dialog or a long toast.
package net.mready.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class Notifier {
    public static void alert(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void toastLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
