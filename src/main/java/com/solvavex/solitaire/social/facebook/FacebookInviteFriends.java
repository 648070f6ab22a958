/*
 * Fetches a user's Facebook friends who can be invited and sends them game invites, either as a
 * Graph API app request, a requests web dialog or an app-invites dialog, all through the SDK's
 * Session model. The try methods first check that an opened session already holds the user_friends
 * permission; if not, they ask for it and return false, so the caller must retry once it is
 * granted. Both friend queries write into one static response field when they fail, which
 * hasResponse and getResponse expose. Invites carry a JSON payload with sender, type, source and
 * timestamp, and remote config dimensions decide whether app invites are shown and which link they
 * use.
 */
package com.solvavex.solitaire.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.build.custom.dimension.StringDimension;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.events.FacebookPostEvent;
import com.solvavex.solitaire.models.User;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.mready.android.utils.Logger;

import org.json.JSONObject;

public class FacebookInviteFriends {
    /**
     * Page size for the invitable_friends query and row limit for the FQL query, so each fetch
     * returns at most 120 friends.
     */
    private static final int LIMIT_FRIENDS = 120;
    /**
     * Static and shared by every caller; it is written only from the two friend-query callbacks
     * and only when their response has an error, and nothing here clears it, so it keeps the most
     * recent failed response.
     */
    private static Response response = null;

    /**
     * The single permission that hasPermissions, requestPermissions and both try methods check or
     * ask for.
     */
    public static final List<String> PERMISSIONS_USER_FRIENDS = Arrays.asList("user_friends");
    /**
     * Goes into the "source" field of every invite payload built here.
     */
    private static final String INVITE_PAYLOAD = "invite_mobile_android";

    /**
     * Remote config values under the facebook_app_invite dimension, each read with get() at the
     * moment an app invite is checked or shown.
     */
    public static final StringDimension FACEBOOK_APP_INVITE_DATA = new StringDimension(DimensionDef.DimensionId.facebook_app_invite, DimensionDef.StringKey.data);
    public static final StringDimension FACEBOOK_APP_INVITE_APP_LINK_URL = new StringDimension(DimensionDef.DimensionId.facebook_app_invite, DimensionDef.StringKey.app_link_url);
    public static final IntegerDimension FACEBOOK_APP_INVITE_WEBVIEW_ENABLED = new IntegerDimension(DimensionDef.DimensionId.facebook_app_invite, DimensionDef.IntegerKey.webview_enabled);
    public static final IntegerDimension FACEBOOK_APP_INVITE_FACEBOOK_CONNECTED = new IntegerDimension(DimensionDef.DimensionId.facebook_app_invite, DimensionDef.IntegerKey.facebook_connected);

    /**
     * True only once a friend query has failed, because the field is set on error responses only.
     */
    public static boolean hasResponse() {
        return response != null;
    }

    public static Response getResponse() {
        return response;
    }

    /**
     * Returns true only when the query was actually sent; a null argument, a closed session or a
     * missing permission all return false, and in the missing-permission case a permission prompt
     * is opened as well.
     */
    public static boolean tryGetInvitableFriends(final Activity activity, final Session session, final Request.Callback cb) {
        boolean shown = false;
        if (activity != null && session != null) {
            if (session.isOpened()) {
                List<String> permissions = session.getPermissions();
                Logger.d("permissions " + permissions);
                // Every entry of PERMISSIONS_USER_FRIENDS must already be granted, or the query
                // would be refused.
                if (!Utils.isSubsetOf(PERMISSIONS_USER_FRIENDS, permissions)) {
                    Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, PERMISSIONS_USER_FRIENDS);
                    session.requestNewPublishPermissions(newPermissionsRequest);
                } else {
                    getInvitableFriends(session, cb);
                    shown = true;
                }
            }
        }
        return shown;
    }

    /**
     * Always returns true, since it only queues the async call; the outcome reaches cb, which may
     * be null, after the request completes.
     */
    public static boolean getInvitableFriends(final Session session, final Request.Callback cb) {
        Bundle params = new Bundle();
        params.putInt("limit", LIMIT_FRIENDS);
        new Request(session, "/me/invitable_friends", params, HttpMethod.GET, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                // Only errors are kept in the shared field; successful responses go to cb alone.
                if (response.getError() != null) {
                    FacebookInviteFriends.response = response;
                }
                if (cb != null) {
                    cb.onCompleted(response);
                }
            }
        }).executeAsync();

        return true;
    }

    private void getFacebookFriends(final Session session) {
        new Request(session, "/{friendlist-id}", null, HttpMethod.GET, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                Logger.d("Response err: " + response.getError());
            }
        }).executeAsync();
    }

    /**
     * Same gate as tryGetInvitableFriends, except that act is not null-checked, but it runs the
     * FQL query instead of the Graph API one.
     */
    public static boolean tryRequest(Activity act, final Session session, final Request.Callback cb) {
        boolean shown = false;
        if (session != null) {
            if (session.isOpened()) {
                List<String> permissions = session.getPermissions();
                Logger.d("permissions " + permissions);
                if (!Utils.isSubsetOf(PERMISSIONS_USER_FRIENDS, permissions)) {
                    Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
                            act, PERMISSIONS_USER_FRIENDS
                    );
                    session.requestNewPublishPermissions(newPermissionsRequest);
                } else {
                    requestFQL(session, cb);
                    shown = true;
                }
            }
        }
        return shown;
    }

    /**
     * Asks for friends who do not use the app yet, in random order and capped at LIMIT_FRIENDS
     * rows, and returns uid, name and square picture for each.
     */
    private static void requestFQL(Session session, final Request.Callback cb) {
        String fqlQuery = "select uid, name, pic_square from user where uid in (select uid2 from friend WHERE uid1 = me()) and not is_app_user order by rand() limit "+LIMIT_FRIENDS;
        Bundle params = new Bundle();
        params.putString("q", fqlQuery);
        Request request = new Request(session, "/fql", params, HttpMethod.GET, new Request.Callback() {
            public void onCompleted(Response response) {
                if (response.getError() != null) {
                    FacebookInviteFriends.response = response;
                }
                if (cb != null) {
                    cb.onCompleted(response);
                }
            }
        });
        // Sent as a batch holding one request; the callback treats errors the same way as
        // getInvitableFriends does.
        Request.executeBatchAsync(request);
    }

    /**
     * Sends an app request straight to the Graph API with no dialog. The open check uses the
     * active session, but the request goes through the session argument, so the two should be the
     * same session. The result is true once the request is queued, or false if the session is
     * closed, the user has no stored Facebook id or the payload cannot be built.
     */
    public static boolean inviteRequest(final Context context, final Session session, final String message, final Set<String> uids) {
        final Session activeSession = Session.getActiveSession();
        boolean shown = false;
        if (activeSession == null || !activeSession.isOpened()) {
            Logger.d("Session not opened");
        } else {
            final String fbId = new User(context).getFacebookId();
            if (TextUtils.isEmpty(fbId)) {
                Logger.d("No facebook id");
            } else {
                // prepare request parameters
                Bundle params = new Bundle();
                params.putString("message", message);

                // only the first recipient is addressed
                if (uids.size() > 0) {
                    params.putString("to", (String) uids.toArray()[0]);
                }

                // payload
                JSONObject json;
                // JSONObject.put can throw JSONException; the error is logged and the invite is
                // dropped, returning false.
                try {
                    json = new JSONObject();
                    json.put("sender", fbId);
                    json.put("type", "Invite");
                    json.put("source", INVITE_PAYLOAD);
                    json.put("createdAt", System.currentTimeMillis());
                } catch (Exception e) {
                    AnalyticsHelper.logCrashlyticsException(e);
                    return false;
                }

                params.putString("mobile", "1");
                params.putString("frictionless", "1");
                params.putString("data", json.toString());

                new Request(session, "/me/apprequests",
                        params, HttpMethod.GET, new Request.Callback() {
                    public void onCompleted(Response response) {
                        String requestId = null;
                        if (response.getError() == null) {
                            Bundle values = response.getRequest().getParameters();
                            requestId = values.getString("request");
                        }
                    }
                }).executeAsync();
                shown = true;
            }

        }

        return shown;
    }

    /**
     * All three must hold: the beta feature flag is on; the user is connected to Facebook or the
     * facebook_connected dimension is below TRUE's ordinal, so a connection is not required; and
     * either the webview dimension equals TRUE's ordinal or the installed Facebook app can present
     * the native app-invites dialog.
     */
    public static boolean canShowAppInvites(Context context) {
        User user = new User(context);
        boolean isConnectedToFacebook = user.isFacebookConnected();
        return Config.enabled(FeatureDef.FT_FACEBOOK_APP_INVITE_BETA) &&
                (isConnectedToFacebook || FACEBOOK_APP_INVITE_FACEBOOK_CONNECTED.get() < DimensionDef.FeatureIntegerValue.TRUE.ordinal()) &&
                (FACEBOOK_APP_INVITE_WEBVIEW_ENABLED.get() == DimensionDef.FeatureIntegerValue.TRUE.ordinal() ||
                        FacebookDialog.canPresentAppInvitesDialog(context, FacebookDialog.AppInvitesDialogFeature.APP_INVITES_DIALOG));
    }

    /**
     * Returns false without showing anything when canShowAppInvites refuses, and otherwise opens
     * the dialog and returns true. The dialog's outcome is not returned; it is posted on the
     * global event bus.
     */
    public static boolean showAppInviteDialog(final Activity act, final UiLifecycleHelper uiHelper, String facebookId) {
        boolean shown = false;
        if (canShowAppInvites(act)) {
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("sender", facebookId);
                json.put("type", "Invite");
                json.put("source", INVITE_PAYLOAD);
                json.put("createdAt", System.currentTimeMillis());
                json.put("extra", "app_invites_beta");
            } catch (Exception e) {
                AnalyticsHelper.logCrashlyticsException(e);
                json = null;
            }

            // The configured app link URL replaces this default only when the dimension is
            // non-empty.
            String appLinkUrl = "https://fb.me/APP_LINK_ID";
            if (!TextUtils.isEmpty(FACEBOOK_APP_INVITE_APP_LINK_URL.get())) {
                appLinkUrl = FACEBOOK_APP_INVITE_APP_LINK_URL.get();
            }
            FacebookDialog.AppInvitesDialogBuilder dialogBuilder = new FacebookDialog.AppInvitesDialogBuilder(act, appLinkUrl);
            // The payload is attached only when the data dimension is empty or set to "default";
            // any other value sends the dialog with no data, and that value itself is never used
            // as data.
            if ((TextUtils.isEmpty(FACEBOOK_APP_INVITE_DATA.get()) || "default".equals(FACEBOOK_APP_INVITE_DATA.get())) && json != null) {
                dialogBuilder.setData(""+json.toString());
            }
            FacebookDialog.presentAppInvitesDialogBeta(act, dialogBuilder, uiHelper, new FacebookDialog.Callback() {
                @Override
                public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                    // Listeners on the event bus tell error and success apart by the "error" or
                    // "success" string on FacebookPostEvent.
                    GlobalEventBus.get().post(new FacebookPostEvent(this,
                        "error"));
                }
                @Override
                public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                    GlobalEventBus.get().post(new FacebookPostEvent(this,
                        "success"));
                }
            });

            // Tracks the last part of the link: begin is length minus 32, floored at 0, and end is
            // length minus 1, so the final character is dropped; a 40-character URL gives
            // characters 8 to 38, which is 31 characters.
            GoogleAnalyticsHandler.track(EventDefinitions.Category.facebook, "app_invites_display", appLinkUrl.substring(Math.max(0, appLinkUrl.length() - 32), appLinkUrl.length() - 1), 0);
            shown = true;
        }

        return shown;
    }

    /**
     * Opens the Facebook requests web dialog for the given friends. It returns true once the
     * dialog is shown; the user's choice arrives later through cb, which may be null. The session,
     * Facebook id and payload checks match inviteRequest.
     */
    public static boolean showDialog(final Context context, final String message, final Set<String> uids, final IOnFinish cb) {
        final Session activeSession = Session.getActiveSession();
        boolean shown = false;
        if (activeSession == null || !activeSession.isOpened()) {
            Logger.d("Session not opened");
        } else {
            final String fbId = new User(context).getFacebookId();
            if (TextUtils.isEmpty(fbId)) {
                Logger.d("No facebook id");
            } else {
                // prepare request parameters
                Bundle params = new Bundle();
                params.putString("message", message);

                // Every uid is joined with a comma after each one, so {"a", "b"} gives "a,b," with
                // a trailing comma, in the Set's iteration order.
                if (uids.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (String uid: uids) {
                        sb.append(uid).append(",");
                    }
                    params.putString("to", sb.toString());
                }

                // payload
                JSONObject json;
                try {
                    json = new JSONObject();
                    json.put("sender", fbId);
                    json.put("type", "Invite");
                    json.put("source", INVITE_PAYLOAD);
                    json.put("createdAt", System.currentTimeMillis());
                } catch (Exception e) {
                    AnalyticsHelper.logCrashlyticsException(e);
                    return false;
                }
                params.putString("mobile", "1");
                params.putString("frictionless", "1");
                params.putString("data", json.toString());

                // initiate request
                WebDialog requestsDialog = (
                        new WebDialog.RequestsDialogBuilder(context, activeSession, params))
                        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                            @Override
                            public void onComplete(Bundle values,
                                                   FacebookException error) {
                                // A cancel exception and any other error both count as failure;
                                // only the toast text differs.
                                if (error != null) {
                                    if (error instanceof FacebookOperationCanceledException) {
                                        Toast.makeText(context.getApplicationContext(),
                                                "Request cancelled",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context.getApplicationContext(),
                                                "Network Error",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    if (cb != null) {
                                        cb.onFinish(false);
                                    }
                                } else {
                                    // With no error, a missing "request" value means the user
                                    // closed the dialog without sending, so it is reported as
                                    // cancelled and cb gets false.
                                    final String requestId = values.getString("request");
                                    boolean result = false;
                                    if (requestId != null) {
                                        Toast.makeText(context.getApplicationContext(),
                                                "Request sent",
                                                Toast.LENGTH_SHORT).show();
                                        result = true;
                                    } else {
                                        Toast.makeText(context.getApplicationContext(),
                                                "Request cancelled",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    if (cb != null) {
                                        cb.onFinish(result);
                                    }
                                }
                            }

                        })
                        .build();
                requestsDialog.show();
                shown = true;
            }
        }
        return shown;
    }

    /**
     * True only when the stored user is marked as Facebook-connected, the active session is open
     * and user_friends is granted; a closed or absent session returns false.
     */
    public static boolean hasPermissions(Context context) {
        User user = new User(context);
        if (user.isFacebookConnected()) {
            final Session session = Session.getActiveSession();
            if (session != null && session.isOpened()) {
                List<String> permissions = session.getPermissions();
                Logger.d("permissions " + permissions);
                return Utils.isSubsetOf(PERMISSIONS_USER_FRIENDS, permissions);
            }
        }
        return false;
    }

    /**
     * Returns true once the permission prompt is started, not once permission is granted; the
     * grant arrives later through the session, and the caller should then check again, for example
     * with hasPermissions.
     */
    public static boolean requestPermissions(final Activity activity, final Session session) {
        if (activity != null && session != null) {
            if (session.isOpened()) {
                Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, PERMISSIONS_USER_FRIENDS);
                session.requestNewPublishPermissions(newPermissionsRequest);
                return true;
            }
        }
        return false;
    }

    /**
     * The callback for showDialog, called once per dialog with true only when a request id came
     * back.
     */
    public static interface IOnFinish {
        public void onFinish(boolean success);
    }
}
