// Stand-in for the Facebook SDK 3.x UiLifecycleHelper: hands dialog results back to the app's callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

import net.mready.android.utils.Logger;

import java.lang.reflect.Method;

/**
 * Adds the activity's status callback to the active session, and completes tracked dialog calls:
 * the dialog's result goes to the activity's {@code onActivityResult} (as the platform returns
 * the result of the dialog's screen), which passes it to {@link #onActivityResult} and so to the
 * app's {@link FacebookDialog.Callback}.
 */
public class UiLifecycleHelper {
    private final Activity activity;
    private final Session.StatusCallback callback;
    private FacebookDialog.PendingCall pendingCall;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        addCallback();
    }

    public void onResume() {
        addCallback();
    }

    private void addCallback() {
        Session session = Session.getActiveSession();
        if (session != null) session.addCallback(callback);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        pendingCall = null;
    }

    public void trackPendingDialogCall(final FacebookDialog.PendingCall call) {
        pendingCall = call;
        Session.MAIN.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, call.getRequestCode(), Activity.RESULT_OK, call.getResultData());
                } catch (Exception e) {
                    Logger.e("Facebook stand-in: dialog result not delivered", e);
                }
            }
        });
    }

    /** Completes the tracked dialog call whose id the result carries. */
    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
        FacebookDialog.PendingCall call = pendingCall;
        if (call == null || data == null || !call.getCallId().equals(data.getStringExtra(FacebookDialog.RESULT_CALL_ID))) {
            return;
        }
        pendingCall = null;
        if (dialogCallback != null) {
            dialogCallback.onComplete(call, data.getExtras());
        }
    }
}
