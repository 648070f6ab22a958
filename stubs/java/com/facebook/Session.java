// Stand-in for the Facebook SDK 3.x Session: logs in to the one local account (LocalAccount).
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import net.mready.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A login session of the local account. Opening grants "public_profile" and the permissions the
 * account granted before; {@link #requestNewPublishPermissions} grants what is asked unless the
 * account declines it. State changes reach the callbacks on the main thread, as after the real
 * login screens.
 */
public class Session {
    private static final String BASIC_PERMISSION = "public_profile";
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Session activeSession;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final Activity activity;
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }
    }

    private final Context context;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private final List<String> declinedPermissions = new ArrayList<String>();
    private SessionState state = SessionState.CREATED;
    private LocalAccount account;
    private String accessToken;

    private Session(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /** Makes a new active session and logs it in to the local account. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        final Session session = new Session(activity);
        activeSession = session;
        if (callback != null) session.callbacks.add(callback);
        session.setState(SessionState.OPENING, null);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                session.account = LocalAccount.load();
                if (session.account == null) {
                    session.setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("no local account"));
                    return;
                }
                session.permissions.add(BASIC_PERMISSION);
                for (String p : LocalAccount.getGranted(session.context)) {
                    if (!session.permissions.contains(p)) session.permissions.add(p);
                }
                session.accessToken = "local-" + UUID.randomUUID().toString().replace("-", "");
                Logger.d("Facebook stand-in: logged in as", session.account.name, session.permissions);
                session.setState(SessionState.OPENED, null);
            }
        });
        return session;
    }

    void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
    }

    private void setState(SessionState newState, Exception exception) {
        state = newState;
        for (StatusCallback cb : new ArrayList<StatusCallback>(callbacks)) {
            cb.call(this, newState, exception);
        }
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    public List<String> getDeclinedPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(declinedPermissions));
    }

    LocalAccount getAccount() {
        return account;
    }

    /**
     * Grants the asked permissions (read ones too) and reports OPENED_TOKEN_UPDATED; when the
     * account declines one of them, nothing is granted and OPENED comes with a cancel.
     */
    public void requestNewPublishPermissions(final NewPermissionsRequest request) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!isOpened()) return;
                for (String p : request.permissions) {
                    if (account.declined.contains(p)) {
                        if (!declinedPermissions.contains(p)) declinedPermissions.add(p);
                        setState(SessionState.OPENED, new FacebookOperationCanceledException("permission declined: " + p));
                        return;
                    }
                }
                for (String p : request.permissions) {
                    if (!permissions.contains(p)) permissions.add(p);
                }
                LocalAccount.setGranted(context, permissions);
                Logger.d("Facebook stand-in: granted", request.permissions);
                setState(SessionState.OPENED_TOKEN_UPDATED, null);
            }
        });
    }

    /** Logs out: the token goes, the session closes. */
    public void closeAndClearTokenInformation() {
        accessToken = null;
        permissions.clear();
        if (state != SessionState.CLOSED) setState(SessionState.CLOSED, null);
    }

    /** Login has no screens here, so no activity result belongs to a session. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public String toString() {
        return "Session{" + state + " " + permissions + "}";
    }
}
