// Stand-in for the Facebook SDK 3.x FacebookDialog: native share, Open Graph and app-invite dialogs that complete with "post".
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.UiLifecycleHelper;
import com.facebook.model.OpenGraphAction;

import net.mready.android.utils.Logger;

import java.util.UUID;

/**
 * The dialogs are "shown" by logging what they share. A presented share or Open Graph dialog
 * completes through the activity's result, which {@link UiLifecycleHelper} hands to the app's
 * {@link Callback} with the completion gesture "post"; an app invite completes at once.
 */
public class FacebookDialog {
    /** Result extras of a completed dialog. */
    public static final String RESULT_COMPLETION_GESTURE = "completionGesture";
    public static final String RESULT_CALL_ID = "com.facebook.platform.protocol.CALL_ID";
    static final int DIALOG_REQUEST_CODE = 0xface;

    public enum ShareDialogFeature { SHARE_DIALOG }

    public enum AppInvitesDialogFeature { APP_INVITES_DIALOG }

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }

    /** A dialog call waiting for its result. */
    public static class PendingCall {
        private final String callId = UUID.randomUUID().toString();
        private final String description;

        PendingCall(String description) {
            this.description = description;
        }

        public String getCallId() {
            return callId;
        }

        public int getRequestCode() {
            return DIALOG_REQUEST_CODE;
        }

        /** The result the dialog gives back: completed with the gesture "post". */
        public Intent getResultData() {
            Bundle result = new Bundle();
            result.putString(RESULT_COMPLETION_GESTURE, "post");
            return new Intent().putExtra(RESULT_CALL_ID, callId).putExtras(result);
        }

        @Override
        public String toString() {
            return description;
        }
    }

    private final String description;

    private FacebookDialog(String description) {
        this.description = description;
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return true;
    }

    public static boolean canPresentAppInvitesDialog(Context context, AppInvitesDialogFeature... features) {
        return true;
    }

    /** "post", "cancel", or null when the result holds no gesture. */
    public static String getNativeDialogCompletionGesture(Bundle result) {
        return result == null ? null : result.getString(RESULT_COMPLETION_GESTURE);
    }

    /** Shows the dialog (logs it); track the call with {@link UiLifecycleHelper#trackPendingDialogCall}. */
    public PendingCall present() {
        Logger.d("Facebook stand-in: dialog", description);
        return new PendingCall(description);
    }

    public static class ShareDialogBuilder {
        private final Activity activity;
        private String link;

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShareDialogBuilder setLink(String link) {
            this.link = link;
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog("share link " + link);
        }
    }

    public static class OpenGraphActionDialogBuilder {
        private final OpenGraphAction action;
        private final String previewPropertyName;

        public OpenGraphActionDialogBuilder(Activity activity, OpenGraphAction action, String previewPropertyName) {
            this.action = action;
            this.previewPropertyName = previewPropertyName;
        }

        public FacebookDialog build() {
            return new FacebookDialog("open graph action " + action + " preview " + previewPropertyName);
        }
    }

    public static class AppInvitesDialogBuilder {
        private final String appLinkUrl;
        private String data;

        public AppInvitesDialogBuilder(Activity activity, String appLinkUrl) {
            this.appLinkUrl = appLinkUrl;
        }

        public AppInvitesDialogBuilder setData(String data) {
            this.data = data;
            return this;
        }
    }

    /** Shows the app-invite dialog (logs it) and reports it completed to the callback on the main thread. */
    public static boolean presentAppInvitesDialogBeta(Activity activity, final AppInvitesDialogBuilder builder,
                                                      UiLifecycleHelper uiHelper, final Callback callback) {
        final PendingCall call = new PendingCall("app invite " + builder.appLinkUrl + " data " + builder.data);
        Logger.d("Facebook stand-in: dialog", call);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onComplete(call, call.getResultData().getExtras());
            }
        });
        return true;
    }
}
