// Stand-in for the Facebook SDK 3.x WebDialog: feed and requests dialogs that complete at once, logged.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

import net.mready.android.utils.Logger;

import java.util.UUID;

/**
 * {@link #show()} logs what the dialog would send and then reports it sent: a feed dialog gives a
 * {@code post_id}, a requests dialog a {@code request} id and its {@code to} list.
 */
public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final String action;
    private final Bundle params;
    private final OnCompleteListener listener;

    private WebDialog(Context context, String action, Bundle params, OnCompleteListener listener) {
        super(context);
        this.action = action;
        this.params = params != null ? params : new Bundle();
        this.listener = listener;
    }

    @Override
    public void show() {
        // Nothing is displayed: the listener hears at once, with generated ids, that it was sent,
        // where the SDK shows a web view and reports the user's cancel or an error.
        Logger.d("Facebook stand-in: web dialog", action, params);
        final Bundle values = new Bundle();
        if ("feed".equals(action)) {
            values.putString("post_id", UUID.randomUUID().toString());
        } else {
            values.putString("request", UUID.randomUUID().toString());
            values.putString("to", params.getString("to"));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onComplete(values, null);
            }
        });
    }

    private static class Builder<T extends Builder<T>> {
        private final Context context;
        private final String action;
        private final Bundle params;
        private OnCompleteListener listener;

        Builder(Context context, String action, Bundle params) {
            this.context = context;
            this.action = action;
            this.params = params;
        }

        @SuppressWarnings("unchecked")
        public T setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return (T) this;
        }

        public WebDialog build() {
            return new WebDialog(context, action, params, listener);
        }
    }

    public static class FeedDialogBuilder extends Builder<FeedDialogBuilder> {
        /**
         * The session is ignored in this stub, while the SDK takes its access token for the
         * dialog.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            super(context, "feed", params);
        }
    }

    public static class RequestsDialogBuilder extends Builder<RequestsDialogBuilder> {
        public RequestsDialogBuilder(Context context, Session session, Bundle params) {
            super(context, "apprequests", params);
        }
    }
}
