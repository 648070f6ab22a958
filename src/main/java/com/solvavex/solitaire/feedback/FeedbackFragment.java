/*
 * Shows the feedback form, fills it from a stored draft e-mail and message, and on send passes the
 * trimmed text to FeedbackApiHelper with data from the current user and activity. The fragment
 * listens on the global bus from onActivityCreated to onDestroyView. Only RequestPending events
 * sent by its own activity drive the send button, the loading image and the status line, and a
 * successful request closes the form.
 */
package com.solvavex.solitaire.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.events.HideSoftKeyboardEvent;
import com.solvavex.solitaire.game.events.RequestPending;
import com.solvavex.solitaire.ui.anim.AnimationUtils;
import com.solvavex.solitaire.ui.modals.AnalyticsFragment;
import com.squareup.otto.Subscribe;

/**
 * The native feedback form: a message and an optional e-mail, sent through FeedbackApiHelper.
 * An unsent draft (kept by the helper when sending fails) fills the form the next time.
 */
public class FeedbackFragment extends AnalyticsFragment {

    /**
     * These are the form's own preferences; the static save methods let other code write the draft
     * that onViewCreated reads back.
     */
    private static final String PREFS = "feedback";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_MESSAGE = "message";

    private EditText editEmail;
    private EditText editMessage;

    public static void saveUserEmail(Context context, String email) {
        prefs(context).edit().putString(KEY_EMAIL, email).apply();
    }

    public static void saveUserMessage(Context context, String message) {
        prefs(context).edit().putString(KEY_MESSAGE, message).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feedback;
    }

    @Override
    public String getScreenName() {
        return "Feedback";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editEmail = findViewById(R.id.editEmail, EditText.class);
        editMessage = findViewById(R.id.editMessage, EditText.class);
        // The form itself never clears these keys; it only reads them.
        editEmail.setText(prefs(getNavManager()).getString(KEY_EMAIL, ""));
        editMessage.setText(prefs(getNavManager()).getString(KEY_MESSAGE, ""));
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration waits until the activity exists and is undone in onDestroyView, so events
        // are only handled while the view is there.
        GlobalEventBus.get().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GlobalEventBus.get().unregister(this);
    }

    private void send() {
        String message = editMessage.getText().toString().trim();
        // A blank or whitespace-only message is refused with a status and no request; the e-mail
        // may be empty.
        if (TextUtils.isEmpty(message)) {
            setStatus(getString(R.string.scr_feedback_empty));
            return;
        }
        String email = editEmail.getText().toString().trim();
        GlobalEventBus.get().post(new HideSoftKeyboardEvent(this));
        FeedbackApiHelper.makeFeedbackRequest(getNavManager(),
                FeedbackApiHelper.getData(getNavManager().getCurrentUser(), getNavManager(), message, email));
    }

    private void setStatus(String status) {
        findViewById(R.id.txtStatus, TextView.class).setText(status);
    }

    /** The request's progress: the send button waits while it runs; success closes the form. */
    @Subscribe
    public void onRequestPending(RequestPending e) {
        // Other requests share this event type; only those sent by this form's activity matter
        // here.
        if (e.sender != getNavManager()) {
            return;
        }
        // While done is false the button stays disabled, which blocks a second send until the
        // result arrives.
        findViewById(R.id.btnSend).setEnabled(e.done);
        findViewById(R.id.imgLoading).setVisibility(e.done ? View.INVISIBLE : View.VISIBLE);
        if (!e.done) {
            setStatus(null);
            AnimationUtils.startAnimationDrawable(findViewById(R.id.imgLoading));
        } else if (e.success) {
            setStatus(getString(R.string.scr_feedback_sent));
            onClose();
        } else {
            // On failure the form stays open with its text, so the user can send again.
            setStatus(getString(R.string.scr_feedback_error));
        }
    }
}
