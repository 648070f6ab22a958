/*
 * Publishes Open Graph game stories to Facebook along two routes. In the first, a background Graph
 * API post is made for the predefined hint, magic and undo stories, gated by a feature flag,
 * publish permission and each story's cooldown. In the second, action and object values are read
 * from string dimensions and shown in a share dialog, or posted in the background once that object
 * id has been posted before and the implicit flow is on. Permission checks read the active
 * Session, and a missing publish permission triggers a request whose callback continues the post.
 * Graph request errors are reported through the analytics crash logger.
 */
package com.solvavex.solitaire.social.facebook.og;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphAction;
import com.facebook.widget.FacebookDialog;
import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.UrlConfig;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.StringDimension;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.social.facebook.FacebookHelper;
import com.solvavex.solitaire.ui.MainActivity;

import java.util.HashMap;
import java.util.List;

import net.mready.android.utils.Logger;

public class StoryHandler {

	public static final boolean OG_STORIES_ENABLED = true;

	public static final long COOLDOWN_60_SECONDS = 60L;
	public static final long COOLDOWN_30_SECONDS = 30L;

	public static final String PREF_CHECKBOX_COOLDOWN_TS = "sharing_cb_to_uncheck_ts";

	public static final String BASE_URL_TEST = "http://payments-test.example/local.example/og-stories/";

	public static final String BASE_URL_OG_STORY = "http://stories.example/og-stories/";

	public static final String BASE_URL_EXPLICIT = UrlConfig.OG_STORY_FLOW.get();

	public static final String BASE_URL_OFFICIAL = "http://stories.example/og-stories/";

	/**
	 * Filled once by the static block and read only through getStory, so an unknown name yields
	 * null, which the Context/Story overload of doPublishStory then ignores.
	 */
	private static final HashMap<String, Story> sStoryMap = new HashMap<String, Story>();
	public static final String STORY_HINT = "hint";
	public static final String STORY_UNDO = "undo";
	public static final String STORY_MAGIC = "magic";
	public static final String STORY_ACTION_GAMETRICK = "gametrick";

	static {
		// All three stories share the same action and a 60-second cooldown, and each object URL is
		// the base plus the story key, e.g. BASE_URL_OG_STORY + "hint".
		final Story hintStory = new Story().setAction(STORY_ACTION_GAMETRICK).setCooldownSeconds(COOLDOWN_60_SECONDS)
				.setObjectUrl(BASE_URL_OG_STORY + STORY_HINT);
		sStoryMap.put(STORY_HINT, hintStory);

		final Story magicStory = new Story().setAction(STORY_ACTION_GAMETRICK).setCooldownSeconds(COOLDOWN_60_SECONDS)
				.setObjectUrl(BASE_URL_OG_STORY + STORY_MAGIC);
		sStoryMap.put(STORY_MAGIC, magicStory);

		final Story undoStory = new Story().setAction(STORY_ACTION_GAMETRICK).setCooldownSeconds(COOLDOWN_60_SECONDS)
				.setObjectUrl(BASE_URL_OG_STORY + STORY_UNDO);
		sStoryMap.put(STORY_UNDO, undoStory);
	}

	private static SharedPreferences getSharedPrefs(final Context context) {
		// The preferences file and the key inside it share one name.
		return context.getSharedPreferences(PREF_CHECKBOX_COOLDOWN_TS, Context.MODE_PRIVATE);
	}

	public static void setSharingCbUncheckTs(final Context context, final long ts) {
		getSharedPrefs(context).edit().putLong(PREF_CHECKBOX_COOLDOWN_TS, ts).apply();
	}

	public static long getSharingCbUncheckTs(final Context context) {
		// Returns 0 when no timestamp has been stored yet.
		return getSharedPrefs(context).getLong(PREF_CHECKBOX_COOLDOWN_TS, 0);
	}

	public static Story getStory(final String objectName) {
		return sStoryMap.get(objectName);
	}

	/**
	 * Anything thrown while checking permissions or building the request is caught and printed
	 * here, so it never reaches the caller.
	 */
	public static void doPublishStory(final Context context, final String objectName) {
		if (OG_STORIES_ENABLED && isEnabled()) {
			try {
				doCheckPublishStory(context, getStory(objectName));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Logger.d("og stories not enabled");
		}
	}

	private static void doCheckPublishStory(final Context context, final Story story) {

		// With no active session nothing is published and no permission is requested.
		Session session = Session.getActiveSession();
		if (session != null) {
			final List<String> permissions = session.getPermissions();
			final boolean hasPublish = Utils.isSubsetOf(FacebookHelper.PERMISSION_PUBLISH, permissions);

			if (hasPublish) {
				// Because story is a Story, this resolves to the private Context/Story overload,
				// not back to this method.
				doPublishStory(context, story);
			} else {
				Logger.d("Session doesn't have publish: ");
				// Publishing continues only if the asynchronous check reports success; on failure
				// the story is dropped without entering cooldown.
				FacebookHelper.performPublishPermissionCheckAsync(context, FacebookHelper.getRequiredPermissions(),
						new FacebookHelper.FacebookAsyncCallback() {
							@Override
							public void onFinish(boolean success) {
								if (success) {
									doPublishStory(context, story);
								}
							}
						});
			}
		}
	}

	private static boolean isEnabled() {
		return Config.enabled(FeatureDef.FT_FB_OG_STORY);
	}

	public static boolean canPublishExplicitStory(final MainActivity activity) {
		// All three must hold: a non-null activity, the explicit-flow feature enabled, and a share
		// dialog the SDK can present.
		return activity != null && Config.enabled(FeatureDef.FT_FB_OG_STORY_EXPLICIT_FLOW)
				&& FacebookDialog.canPresentShareDialog(activity.getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
	}

	public static boolean doPublishExplicitImplicitFlow(final MainActivity act, final DimensionDef.DimensionId dimId, final Runnable callback) {

		boolean posted;

		if (!canPublishExplicitStory(act)) {
			posted = false;
		} else {
			// Each dimension is keyed by dimId plus a field name, so every dimension id supplies
			// its own action, object type, URL and id.
			final StringDimension actionDim = new StringDimension(dimId, DimensionDef.StringKey.action);
			final StringDimension objectTypeDim = new StringDimension(dimId, DimensionDef.StringKey.objectType);
			final StringDimension objectUrlDim = new StringDimension(dimId, DimensionDef.StringKey.objectUrl);
			final StringDimension objectIdDim = new StringDimension(dimId, DimensionDef.StringKey.objectId);

			// An empty object id selects the URL-based dialog, which never receives callback; a
			// non-empty id selects the id-based path, which may run it.
			if (TextUtils.isEmpty(objectIdDim.get())) {
				posted = doPublishExplicitStory(act, actionDim.get(), objectTypeDim.get(), objectUrlDim.get(), null);
			} else {
				posted = doPublishStoryById(act, actionDim.get(), objectTypeDim.get(), objectIdDim.get(), null, callback);
			}
		}

		return posted;
	}

	/**
	 * Builds an action whose object property is named by objectType, flagged as explicitly shared.
	 * For action "win" with a null ref, the type becomes "solitairearena:win" and the ref "win".
	 */
	private static OpenGraphAction getAction(final String action, final String objectType, final String objectUrl, final String ref) {

		final OpenGraphAction actionGraph = GraphObject.Factory.create(OpenGraphAction.class);
		actionGraph.setProperty(objectType, objectUrl);
		actionGraph.setProperty("fb:explicitly_shared", true);
		actionGraph.setType("solitairearena:" + action);
		if (TextUtils.isEmpty(ref)) {
			actionGraph.setRef(action);
		} else {
			actionGraph.setRef(ref);
		}

		return actionGraph;
	}

	private static boolean doPublishStoryById(final MainActivity act, final String actionName, final String objectType, final String objectId,
			final String ref, final Runnable callback) {

		final OpenGraphAction action = getAction(actionName, objectType, objectId, ref);

		boolean posted = true;

		// Post history is tracked per object id, so each id has its own post count.
		StoryPostHistory history = new StoryPostHistory(act, objectId);

		// Already shared once: try posting implicitly, fall back to the share dialog
		if (Config.enabled(FeatureDef.FT_FB_OG_STORY_IMPLICIT_FLOW) && history.getPostCount() > 0) {
			// The helper returns true whenever a session exists, whether it posted or asked for
			// permission, so the dialog below is skipped. It returns false only with no session,
			// which leaves posted true and falls back to the dialog.
			posted = !doPublishImplicitStoryOrAskPermissions(act, actionName, objectType, objectId, ref, callback);
		}

		if (posted) {
			Logger.d("posting explicit");
			final FacebookDialog shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(act, action, objectType).build();
			act.getUiHelper().trackPendingDialogCall(shareDialog.present());
		}
		// Recorded on every call, whichever route ran, so the second call for an id already sees a
		// count above zero.
		history.addPost();

		// True means a share dialog was presented; false means the implicit route took over.
		return posted;
	}

	private static boolean doPublishExplicitStory(final MainActivity act, final String actionName, final String objectType, final String objectName,
			final String ref) {
		// The object URL is built from the explicit-flow base, and unlike getAction no
		// fb:explicitly_shared property is set.
		final String objectUrl = BASE_URL_EXPLICIT + objectName;

		Logger.d("actionName :" + actionName);
		Logger.d("objectType :" + objectType);
		Logger.d("objectUrl :" + objectUrl);
		Logger.d("ref :" + ref);

		final OpenGraphAction action = GraphObject.Factory.create(OpenGraphAction.class);
		action.setProperty(objectType, objectUrl);

		action.setType("solitairearena:" + actionName);
		if (TextUtils.isEmpty(ref)) {
			action.setRef(actionName);
		} else {
			action.setRef(ref);
		}


		final FacebookDialog shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(act, action, objectType).build();
		act.getUiHelper().trackPendingDialogCall(shareDialog.present());

		// Always true once reached, since the dialog is presented without a capability check here;
		// callers use canPublishExplicitStory first.
		return true;
	}

	private static void doPublishImplicitStoryById(final String actionName, final String objectType, final String objectUrl, final String ref) {
		Logger.d("posting implicit");

		final OpenGraphAction action = getAction(actionName, objectType, objectUrl, ref);

		final Request.Callback actionCallback = new Request.Callback() {

			@Override
			public void onCompleted(final Response response) {
				final FacebookRequestError error = response.getError();
				if (error != null) {
					AnalyticsHelper.logCrashlyticsException(new RuntimeException("FacebookRequest error: " + error.getErrorCode() + " "
							+ error.getErrorMessage()));
				}
			}
		};

		// Posts to me/solitairearena:<action> using whichever session is active now,
		// asynchronously; a successful response is not acted on.
		final Request request = new Request(Session.getActiveSession(), "me/solitairearena:" + actionName, null, HttpMethod.POST, actionCallback);
		request.setGraphObject(action);
		request.executeAsync();

	}

	private static boolean doPublishImplicitStoryOrAskPermissions(final Activity act, final String actionName, final String objectType,
			final String objectUrl, final String ref, final Runnable callback) {

		Session session = Session.getActiveSession();

		// Stays true both when the post is queued and when a permission request is started, and
		// becomes false only without a session.
		boolean posted = true;

		if (session != null) {
			final List<String> permissions = session.getPermissions();

			final boolean hasPublish = Utils.isSubsetOf(FacebookHelper.PERMISSION_PUBLISH, permissions);

			if (hasPublish) {

				doPublishImplicitStoryById(actionName, objectType, objectUrl, ref);

				if (callback != null) {
					// Runs right after the request is queued, not after Facebook responds.
					callback.run();
				}

			} else {

				// The handler is registered before the request is sent, so it is in place when the
				// permission result arrives. It rereads permissions from the same session and runs
				// callback whether or not publish was granted.
				FacebookHelper.registerPermissionsHandler(new Runnable() {

					@Override
					public void run() {

						List<String> permissions = session.getPermissions();

						Logger.d("after permissions request we have " + permissions + " declined " + session.getDeclinedPermissions());

						final boolean hasPublish = Utils.isSubsetOf(FacebookHelper.PERMISSION_PUBLISH, permissions);

						if (hasPublish) {
							doPublishImplicitStoryById(actionName, objectType, objectUrl, ref);
						}

						if (callback != null) {
							callback.run();
						}
					}
				});

				FacebookHelper.performPermissionsRequest(act, session, FacebookHelper.PERMISSION_PUBLISH);
			}
		} else {
			posted = false;
		}

		return posted;
	}

	private static void doPublishStory(final Context context, final Story story) {
		// A null context or story, a story still in cooldown, or the feature flag being off all
		// skip the post silently.
		if (context != null && story != null && !story.isInCooldown() && isEnabled()) {

			final Bundle params = new Bundle();
			// The action name is the parameter key and the object URL its value, sent to the
			// generic solitairearena:use action.
			params.putString(story.getAction(), story.getObjectUrl());

			final Request.Callback actionCallback = new Request.Callback() {

				@Override
				public void onCompleted(final Response response) {
					final FacebookRequestError error = response.getError();
					if (error != null) {
						AnalyticsHelper.logCrashlyticsException(new RuntimeException("FacebookRequest error: " + error.getErrorCode() + " "
								+ error.getErrorMessage()));
					}
				}
			};

			final Request request = new Request(Session.getActiveSession(), "me/solitairearena:use", params, HttpMethod.POST, actionCallback);

			request.executeAsync();
			// Marked as sent once the request is queued, before any response, so a failed request
			// still counts toward the cooldown.
			story.onStorySent();
		}
	}

}
