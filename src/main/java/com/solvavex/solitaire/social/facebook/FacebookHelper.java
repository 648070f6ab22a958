/*
 * Wraps the Facebook SDK session to log the user in, check and request the permissions the enabled
 * features need, fetch the signed-in user, share links and disconnect. In performFacebookLogin's
 * session callback, a session that opens without the required permissions first goes through
 * performPublishPermissionCheckAsync, which checks a permission list cached on User and then the
 * Graph permissions endpoint. If that fails it goes through performPermissionsRequest. Once
 * permissions are in place, performMeRequest fetches the user and populateUserDetails stores the
 * user's details and announces them on the global event bus. sPermissionsHandler and
 * pendingPublishReauthorization are static state shared across these calls.
 */
package com.solvavex.solitaire.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.events.UserDetailsChangedEvent;
import com.solvavex.solitaire.helpers.ApiHelper;
import com.solvavex.solitaire.leaderboard.LeaderboardApiHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.event.NavEvent;
import com.solvavex.solitaire.social.facebook.og.StoryPostHistory;
import com.solvavex.solitaire.ui.MainActivity;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.mready.android.utils.ConnectivityUtils;
import net.mready.android.utils.Logger;

import org.json.JSONArray;

public class FacebookHelper {
	/**
	 * Both callbacks are empty by default, so callers override only what they need; onFailed(true)
	 * is also used for network and login failures, not only for user cancellation.
	 */
	public static abstract class FacebookConnectListener {
		public void onSuccess() {}
		public void onFailed(boolean userCancelled) {}
	}

	public final static List<String> PERMISSION_PUBLISH = Arrays.asList("publish_actions");
	/**
	 * Filled by getProfilePictureUrl with the Facebook id and a square width and height.
	 */
	public static final String BASE_PICTURE_URL = "https://graph.facebook.com/%s/picture?width=%d&height=%d";
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	
	/**
	 * Static one-shot hook that the login callback runs on the next OPENED_TOKEN_UPDATED state and
	 * then clears.
	 */
	private static Runnable sPermissionsHandler;
	
	/**
	 * Set to true when a publish permission request is started and never reset in this class.
	 */
	private static boolean pendingPublishReauthorization = false;

	public interface FacebookAsyncCallback {
		void onFinish(final boolean success);
	}

	public interface onFeedDialogClosed {
		void onClosed(boolean hasPostId);
	}
	
	public static String getProfilePictureUrl(String fbId, int size) {
		// Locale.US keeps the numbers in ASCII digits whatever the device locale; size 100 gives
		// width=100 and height=100.
		return String.format(Locale.US, BASE_PICTURE_URL, fbId, size, size);
	}
	
	/**
	 * An empty permission list reports success at once. Otherwise a permission list cached on User
	 * that is recent and covers every requested permission also reports success at once, with no
	 * network call. Failing that, the Graph permissions endpoint is queried asynchronously. The
	 * callback may be null, and it is called exactly once on every path.
	 */
	public static void performPublishPermissionCheckAsync(final Context context, final List<String> permissions, final FacebookAsyncCallback cb) {
		final User user = new User(context);

		if(permissions.isEmpty()) {
			if(null != cb) {
				cb.onFinish(true);
			}
		} else {
			if(user.isFacebookConnected() && user.hasRecentPermissions(permissions)) {
				Logger.d("user has recent permissions");
				String permisionArray = user.getPermissionsArray();
				List<String> activePermissions = Utils.getActivePermissionList(permisionArray, permissions);
				if(Utils.isSubsetOf(permissions, activePermissions)) {
					// we have the permissions in the sharedprefs
					Logger.d("found publish_actions permissions in user prefs");
					if(null != cb) {
						cb.onFinish(true);
					}
					return;
				}
			}
			Logger.d("user doesn't have stored permissions");
			new Request(
					Session.getActiveSession(),
					"/me/permissions",
					null,
					HttpMethod.GET,
					new Request.Callback() {

						@Override
						public void onCompleted(Response response) {
							if (response.getError() != null) {
								AnalyticsHelper.logCrashlyticsException(new RuntimeException("Error " + response.getError().getErrorCode() + " " + response.getError().getErrorMessage()));
								// some kind of error occured
								if(null != cb) {
									cb.onFinish(false);
								}
							} else {
								// request completed
								try {
									JSONArray array = response.getGraphObject().getInnerJSONObject().getJSONArray("data");
									// The fresh array is cached on the user before the subset
									// check, so later calls can succeed from prefs even if this
									// one reports false.
									user.setPermissionArray(array.toString());
									List<String> activePermissions = Utils.getActivePermissionList(array, permissions);
									if(Utils.isSubsetOf(permissions, activePermissions)) {
										Logger.d("found publish_actions permissions in fb response");
										if(null != cb) {
											cb.onFinish(true);
										}
										return;
									}
								} catch (Exception e) {
									// Parse errors are logged and fall through to the failure
									// callback below rather than propagating.
									AnalyticsHelper.logCrashlyticsException(e);
								}

								Logger.d("does not have all required permissions: " + permissions);
								// permission not found in JSONArray
								if(null != cb) {
									cb.onFinish(false);
								}
							}
						}
					}).executeAsync();
		}
	}

	/**
	 * Empty when the OG story feature is off, and the permission checks treat an empty list as
	 * already granted.
	 */
	public static List<String> getRequiredPermissions() {
		List<String> result = new ArrayList<String>();
		if (Config.enabled(FeatureDef.FT_FB_OG_STORY)) {

			result.addAll(FacebookHelper.PERMISSION_PUBLISH);
		}

		return result;
	}

	public static boolean hasRequiredPermissions(Session session, List<String> requiredPermissions) {
		// Checked before the session, so an empty requirement passes even with a null session.
		if (requiredPermissions.isEmpty()) {
			return true;
		} else if (session != null) {
			List<String> permissions = session.getPermissions();
			return Utils.isSubsetOf(requiredPermissions, permissions);
		} else {
			return false;
		}
	}

	public static void registerPermissionsHandler(Runnable permissionsHandler) {
		sPermissionsHandler = permissionsHandler;
	}

	/**
	 * Returns true when the session already holds the permissions. Otherwise it starts an
	 * asynchronous publish permission request and returns false; the grant then arrives later
	 * through the session status callback as a token update.
	 */
	public static boolean performPermissionsRequest(Activity act, Session session, final List<String> permissions) {
		boolean hasRequiredPermissions = hasRequiredPermissions(session, permissions);
		if (!hasRequiredPermissions) {
			FacebookHelper.pendingPublishReauthorization = true;
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(act, permissions);
			session.requestNewPublishPermissions(newPermissionsRequest);
		}

		return hasRequiredPermissions;
	}
	
	public static void performMeRequest(final Activity activity, final FacebookConnectListener listener) {
		Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {

			@Override
			public void onCompleted(GraphUser fbUser, Response response) {
				// if the error is of cause: ConnectException, it means that the initial islogin fail was due to lack of internet
				// in this case we don't want to sign out
				if(response.getError() != null && response.getError().getException() != null && response.getError().getException().getCause() instanceof ConnectException ) {
					if(null != listener) {
						listener.onFailed(true);
					}
				} else if(null != fbUser) {
					final String accessToken = Session.getActiveSession().getAccessToken();
					populateUserDetails(activity, fbUser, accessToken);
					if(null != listener) {
						listener.onSuccess();
					}
				} else {
					// Any other failure with no user clears the stored token, so the next login
					// starts fresh.
					Session.getActiveSession().closeAndClearTokenInformation();
					if(null != listener) {
						listener.onFailed(false);
					}
				}
			}
		}).executeAsync();
	}
	
	public static void performFacebookLogin(final Activity activity, final FacebookConnectListener listener) {
		Session.openActiveSession(activity, true, new Session.StatusCallback() {
			
			// Per-login flag so that later OPENED callbacks for the same session do not restart
			// the permission flow.
			boolean permissionsRequested = false;
			
			// callback when session changes state
			@Override
			public void call(final Session session, SessionState state, Exception exception) {
				Logger.d("state " + state + " permissionsRequested " + permissionsRequested);
				if(state == SessionState.OPENING) {
					// we will just wait until it's finished
					return;
				}
				if(session.isOpened() && !permissionsRequested) {
					// in this case, we want to request permissions if they're needed
					permissionsRequested = true;
					if(hasRequiredPermissions(session, getRequiredPermissions())) {
						// we perform a basic operation (get the user) only if we have the basic permissions
						performMeRequest(activity, listener);
					} else {
						performPublishPermissionCheckAsync(activity, getRequiredPermissions(), new FacebookAsyncCallback() {
							@Override
							public void onFinish(boolean success) {
								Logger.d("performPublishPermissionCheckAsync " + success + "session state " + session.getState());
								// Short-circuits: on success no request is made. Otherwise a
								// request is started only while the session is open, and if it is
								// started the call returns false. In that case nothing happens
								// here, and the user fetch waits for the OPENED_TOKEN_UPDATED
								// branch below.
								if(success || (session.isOpened() && performPermissionsRequest(activity, session, getRequiredPermissions()))) {
										performMeRequest(activity, listener);
								} else {
									// When the session is still open and a permission request is
									// pending, the listener is deliberately left uncalled.
									if(!session.isOpened()) {
										session.closeAndClearTokenInformation();
										if(null != listener) {
											listener.onFailed(false);
										}
									}
								}
							}
						});
					}

				} else if (state == SessionState.OPENED_TOKEN_UPDATED && sPermissionsHandler != null) {
					// run the handler once, then clear it
					sPermissionsHandler.run();
					// The handler takes priority, so on this token update the user details are not
					// re-requested.
					sPermissionsHandler = null;

				} else if(state == SessionState.OPENED_TOKEN_UPDATED || (state == SessionState.OPENED && exception instanceof FacebookOperationCanceledException)) {
					// we'll also re-request the user details
					performMeRequest(activity, listener);
				} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
					// Posting an event without user details tells subscribers the user is signed
					// out.
					GlobalEventBus.get().post(new UserDetailsChangedEvent(null));
					if(null != listener) {
						listener.onFailed(true);
					}
				} else if(null != exception) {
					// Any other state that carries an exception is handled the same way as a
					// failed login.
					GlobalEventBus.get().post(new UserDetailsChangedEvent(null));
					if(null != listener) {
						listener.onFailed(true);
					}
				} else if(state == SessionState.CLOSED) {
					// A plain close only logs; the listener is not notified.
					Logger.d("CLOSED");
				}
			}

		});
	}

	/**
	 * Returns true only when the native share dialog was presented, and that path passes only the
	 * link and never calls the callback. The web feed dialog is used only for a Facebook-connected
	 * user. Anyone else is sent to the Facebook connect screen through a navigation event.
	 */
	public static boolean doPostToFacebook(final MainActivity act, final String name, final String caption, final String description, final String link, final onFeedDialogClosed callback) {
		boolean hasFacebookAppInstalled = false;
		if(FacebookDialog.canPresentShareDialog(act.getApplicationContext(), 
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(act)
	        .setLink(link)
	        .build();
			// Hands the pending dialog call to the activity's helper so the dialog's result can be
			// tracked when control returns.
			act.getUiHelper().trackPendingDialogCall(shareDialog.present());
			hasFacebookAppInstalled = true;
		} else if(act.getCurrentUser().isFacebookConnected()) {
			publishFeedDialog(act, name, caption, description, link, callback);
		} else {
			GlobalEventBus.get().post(new NavEvent(act, NavDef.Event.facebook_connect));
		}
		return hasFacebookAppInstalled;
	}

	/**
	 * Opens the web feed dialog for the active session. The callback gets true only when the
	 * dialog finished without an error and returned a post_id, so cancellation and other errors
	 * both report false.
	 */
	public static void publishFeedDialog(final Activity act, final String name, final String caption, String description, String link, final onFeedDialogClosed onFeedDialogClosed) {
		Bundle params = new Bundle();
			
		params.putString("name", name);
		params.putString("caption", caption);
		params.putString("description", description);
		params.putString("link", link);
		WebDialog feedDialog = (
				new WebDialog.FeedDialogBuilder(act,
						Session.getActiveSession(),
						params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						if(null != act) {
							boolean hasPostId = false;
							if (error == null) {
								// the story was posted if a post Id is returned
								final String postId = values.getString("post_id");
								if (postId != null) {
									hasPostId = true;
								}
							} else if (error instanceof FacebookOperationCanceledException) {
								// User clicked the "x" button
							}
							
							if(null != onFeedDialogClosed) {
								onFeedDialogClosed.onClosed(hasPostId);
							}
						}
					}

				})
				.build();
		feedDialog.show();
	}
	
	/**
	 * Stores the Facebook id, name and token on the local user and calls ApiHelper.makeSyncRequest
	 * only when a network connection is available. It then marks the analytics Facebook status as
	 * logged in and posts the id and name so subscribers can refresh.
	 */
	public static void populateUserDetails(Context context, GraphUser fbUser, String accessToken) {

		User user = new User(context);

		user.setFacebookId(fbUser.getId());
		user.setName(fbUser.getName());
		user.setFacebookToken(accessToken);

		if (ConnectivityUtils.hasNetworkConnection(context))
			ApiHelper.makeSyncRequest(context, user);

		// Notify GA of logged_in state
		GoogleAnalyticsHandler.setFacebookStatus(EventDefinitions.FacebookStatus.logged_in);
		GlobalEventBus.get().post(new UserDetailsChangedEvent(new FacebookHelper(), fbUser.getId(), fbUser.getName()));
	}

	/**
	 * Wipes the stored Facebook and profile fields (country -1 marks it unset) and resets local
	 * leaderboard wins to an empty value. It then closes any active session and clears the story
	 * post history before reporting disconnected to analytics. Last, it posts an event without
	 * user details so subscribers show the signed-out state.
	 */
	public static void disconnectFacebook(Context context) {
		User user = new User(context);
		// Clear user details
		user.setFacebookId(null);
		user.setFacebookToken(null);

		// Clear user profile
		user.setUserId(null);
		user.setCountry(-1);
		user.resetSessionId();
		user.setName(null);

		LeaderboardApiHelper.setLeaderboardLocalWins(context, "");

		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		StoryPostHistory.clearAll(context);
		
		// Notify GA of disconnect state
		
		GoogleAnalyticsHandler.setFacebookStatus(EventDefinitions.FacebookStatus.disconnected);

		// post event to change fb state
		GlobalEventBus.get().post(new UserDetailsChangedEvent(new FacebookHelper()));
	}

}
