/*
 * Builds HTTP requests to the game API for account sync, game results, purchase validation, mobile
 * stats and leaderboards, and tracks which of those calls are still running. Most make* methods
 * call startMethod before sending and finishMethod in both callbacks, so the shared static
 * methodQueue holds one TimedApiCall per started call, and isMethodPending reports a kind as
 * running until it finishes or ten seconds pass. Stats and leaderboard GETs go through
 * VolleyHelper, store non-empty bodies in its cache under session/Facebook keys, and on error hand
 * the caller the cached body instead. POST bodies are filled with addParam or setParams on a
 * request built from a method path plus version and platform query parameters.
 */
package com.solvavex.solitaire.helpers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.IDManager;
import com.solvavex.android.util.ReleaseConfig;
import com.solvavex.android.util.Utils;
import com.solvavex.async.IOnFinish;
import com.solvavex.async.volley.VolleyHelper;
import com.solvavex.build.ApiKeys;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.UrlConfig;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.StringDimension;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.MHAnalyticsHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.magic.googleiabutils.Purchase;
import com.solvavex.solitaire.models.GameResult;
import com.solvavex.solitaire.models.GameStats;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.tourney.Tourney;
import com.solvavex.solitaire.tourney.stats.GameResults;
import com.solvavex.solitaire.worldtour.event.UserIdAvailable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.mready.android.net.webrequest.WebRequest;
import net.mready.android.utils.Logger;
import net.mready.android.utils.PlatformUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiHelper {

    public static final boolean LEADERBOARD_RESPONSE_DEBUG = false;
    private static final String BASE_URL = UrlConfig.GAME_API.get();
    private static final String DEV_BASE_URL = "http://dev-api.example/";

    public static final String API_KEY = "YOUR_API_KEY";

    /**
     * Read through get() each time a request is built, so the "segment" sent in purchase, stats
     * and leaderboard requests reflects its value at that moment.
     */
    public static final StringDimension PARAM_SEGMENT = new StringDimension(DimensionDef.DimensionId.stats_segment, DimensionDef.StringKey.statsSegment);

    /**
     * One entry per started call, and the same method may appear several times;
     * finishMethod(method) drops every entry for that method at once. Shared static state with no
     * locking.
     */
    private static List<TimedApiCall> methodQueue = new ArrayList<TimedApiCall>();

    /**
     * The method string is appended straight after BASE_URL, so it must carry its own path and
     * query start. For example, "api-sync?type=POST" becomes BASE_URL +
     * "api-sync?type=POST&version=<app version>&platform=<platform>", and "&debug=true" is added
     * when the QA device feature is on.
     */
    private static String createBaseUrl(Context context, String method) {
        String result = String.format(Locale.US, "%s%s&version=%s&platform=%s",
                BASE_URL,
                method,
                PlatformUtils.getApplicationVersionString(context),
                ReleaseConfig.getPlatform());
        if (Config.enabled(FeatureDef.FT_QA_DEVICE)) {
            result = String.format(Locale.US, "%s&debug=true", result);
        }
        return result;
    }

    private static WebRequest createBaseRequest(Context context, String method) {
        // Parameters are attached later by the callers through addParam or setParams.
        WebRequest base = new WebRequest(null, createBaseUrl(context, method), WebRequest.Method.POST);
        return base;
    }

    /**
     * Unlike createBaseUrl, this GET variant adds no platform parameter.
     */
    private static WebRequest createBaseRequestGET(Context context, String method) {
        String result = String.format(Locale.US, "%s%s&version=%s",
                BASE_URL,
                method,
                PlatformUtils.getApplicationVersionString(context));
        if (Config.enabled(FeatureDef.FT_QA_DEVICE)) {
            result = String.format(Locale.US, "%s&debug=true", result);
        }
        WebRequest base = new WebRequest(null, result, WebRequest.Method.GET);
        return base;
    }

    /**
     * The price goes out as String.valueOf of a double, so 0.99 is sent as "0.99". The session
     * argument is sent under the name deviceId.
     */
    public static WebRequest getValidationRequest(Context context, MagicStoreItem item, Purchase purchase, String facebook_id, String session) {
        WebRequest r = createBaseRequest(context, "api-" + ApiMethod.googleplaypurchase + "?type=POST");
        String currency = item.getCurrency();
        double price = item.getPriceValue();
        r.addParam("facebookId", facebook_id);
        r.addParam("currency", currency);
        r.addParam("price", String.valueOf(price));
        r.addParam("data", purchase.getOriginalJson());
        r.addParam("signature", purchase.getSignature());
        r.addParam("deviceId", session);
        r.addParam("segment", PARAM_SEGMENT.get());
        return r;
    }

    public static WebRequest getSyncRequest(Context context, User user) {
        WebRequest r = createBaseRequest(context, "api-" + ApiMethod.sync + "?type=POST");
        r.addParam("facebook_id", user.getFacebookId());
        r.addParam("access_token", user.getFacebookToken());
        Logger.d(" fb " + user.getFacebookId());
        return r;
    }

    /**
     * On a successful reply whose "error" flag is false, stores the returned user id on the User,
     * announces it on the event bus, tags crash reports with it, and applies the optional country
     * and invite-reward fields.
     */
    public static void makeSyncRequest(final Context context, final User user) {
        startMethod(ApiMethod.sync);

        WebRequest r = getSyncRequest(context, user);
        r.makeRequestAsync(new WebRequest.WebRequestListener() {

            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                if (response != null) {
                    if (response.getJSON() instanceof JSONObject) {
                        JSONObject json = (JSONObject) response.getJSON();
                        if (json != null) {
                            try {
                                // getBoolean throws JSONException when "error" is missing or not a
                                // boolean. The catch below logs it, and finishMethod still runs
                                // afterwards.
                                if (!json.getBoolean("error")) {
                                    user.setUserId(json.getString("user_id"));
                                    // new Handler() binds to the Looper of the thread running this
                                    // callback, so that thread must have one. The event is posted
                                    // on a later pass of that loop instead of inline.
                                    new Handler().post(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Inside the Runnable, this is the Runnable itself, so
                                            // that is the object handed to the UserIdAvailable
                                            // event.
                                            GlobalEventBus.get().post(new UserIdAvailable(this));
                                        }
                                    });
                                    Crashlytics.setUserIdentifier(user.getUserId());
                                    // The country is applied only when both the feature flag is on
                                    // and the reply has the key. Otherwise the stored country is
                                    // left unchanged.
                                    if (Config.enabled(FeatureDef.FT_SYNC_COUNTRY_ID) && json.has("country_id")) {
                                        user.setCountry(json.getInt("country_id"));
                                    }

                                    if (Config.enabled(FeatureDef.FT_INVITE_FRIENDS_REWARD) && json.has("invitation_accepted")) {
                                        JSONArray rewards = json.getJSONArray("invitation_accepted");
                                        if (rewards != null) {
                                            Logger.d(rewards.toString());
                                            // Each element of invitation_accepted counts as one
                                            // reward and is added to the stored pending count. For
                                            // example, a stored 2 plus an array of 3 stores 5.
                                            int invite_reward_count = rewards.length();
                                            Logger.d("received " + invite_reward_count + " invite reward");
                                            MagicHelper.setPendingRewardInvite(context,
                                                    MagicHelper.getPendingRewardInvite(context) + invite_reward_count);
                                        }
                                    } else {
                                        Logger.d("invitation_accepted not present or feature disabled");
                                    }
                                }
                            } catch (JSONException e) {
                                Logger.e(e);
                            }
                        }
                    }
                    // This runs for a parsed reply, an error reply and a JSON failure alike, but
                    // only when the response object is non-null.
                    finishMethod(ApiMethod.sync);
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                Logger.e(status, response);

                finishMethod(ApiMethod.sync);
            }
        });
    }

    /**
     * is_draw compares total points only and does not depend on won. tournament_won is "1" only
     * when the game was won in round 3: a win in round 2 sends "0". The timestamp is in whole
     * seconds.
     */
    public static WebRequest getResultsRequest(Context context, User user, GameResult me, GameResult opponent, boolean won, Tourney tourney, long time,
            int magic_turns) {
        WebRequest request = createBaseRequest(context, "api-" + ApiMethod.result + "?type=POST");

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("my_user_id", user.getUserId());
        params.put("facebook_id", user.getFacebookId());
        params.put("access_token", user.getFacebookToken());
        params.put("magic", String.valueOf(magic_turns));

        params.put("type", "2");
        params.put("is_win", won ? "1" : "0");
        params.put("is_draw", me.getTotalPoints() == opponent.getTotalPoints() ? "1" : "0");

        params.put("duration", String.valueOf(time));
        params.put("points_total", String.valueOf(me.getTotalPoints()));
        params.put("points_king", String.valueOf(me.getWinBonus()));
        params.put("points_bonus", String.valueOf(me.getFirstBonus()));
        params.put("points_points", String.valueOf(me.getPoints()));
        // Unlike the other values, this is put as whatever getFirstBonus returns rather than being
        // converted with String.valueOf.
        params.put("opp_bonus", opponent.getFirstBonus());

        int round = tourney.getCurrentRound();
        boolean isTournamentWon = false;
        if (won && round == 3) {
            isTournamentWon = true;
        }
        params.put("tournament_on", "1");
        params.put("tournament_stage", String.valueOf(round));
        params.put("tournament_won", isTournamentWon ? "1" : "0");

        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));

        request.setParams(params);

        return request;
    }

    /**
     * The reply is only logged. Success and error both clear the pending result entry.
     */
    public static void makeResultsRequest(final Context context, User user, GameResult me, GameResult opponent, boolean won, Tourney tourney, long time,
            int magic_turns) {
        startMethod(ApiMethod.result);

        WebRequest request = getResultsRequest(context, user, me, opponent, won, tourney, time, magic_turns);
        request.makeRequestAsync(new WebRequest.WebRequestListener() {

            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                Logger.i(response);

                finishMethod(ApiMethod.result);
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                Logger.e(status, response);

                finishMethod(ApiMethod.result);
            }
        });
    }

    /**
     * The caller's listener runs before finishMethod, so isMethodPending(MobileStats) is still
     * true inside that listener.
     */
    public static void makeStatsApiPost(final Context context, final String sessionId, final GameResults gr, final EventDefinitions.PayingStatus payingStatus,
            final WebRequest.WebRequestListener webRequestListener) {
        startMethod(ApiMethod.MobileStats);
        WebRequest request = getStatsRequest(context, sessionId, gr, payingStatus);
        request.makeRequestAsync(new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                User user = new User(context);
                String fb = user.getFacebookId();
                // Marks the Facebook user as registered after the first successful stats post.
                // Anonymous users with an empty id are skipped.
                if (!TextUtils.isEmpty(fb) && !MobileSyncHelper.isUserRegistered(fb, context)) {
                    MobileSyncHelper.setUserRegistered(context, true, fb);
                }
                if (webRequestListener != null) {
                    webRequestListener.onRequestSuccessful(response);
                }
                finishMethod(ApiMethod.MobileStats);
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                if (webRequestListener != null) {
                    webRequestListener.onError(status, response);
                }
                finishMethod(ApiMethod.MobileStats);
            }
        });
    }

    /**
     * Takes the URL of a MobileStats request built by MobileApiHelper and appends query parameters
     * for session, Facebook id ("0" when null), platform, version name, web API key, timestamp in
     * seconds and version code. The request object is used only for its URL.
     */
    public static String getStatisticsUrl(final Context context, final String sessionId, String facebook_id) {
        String stats_url, client_id, client_version, client_session, fbID = "0", client_timestamp, apikey, client_version_code;

        if (facebook_id != null) {
            fbID = facebook_id;
        }

        User mUser = new User(context);
        WebRequest request = MobileApiHelper.createBaseRequestPost(context, ApiMethod.MobileStats.toString());
        client_id = ReleaseConfig.getPlatform();
        client_version = Utils.getAppVersionName(context);
        client_timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        mUser.getSessionId();
        client_session = sessionId;
        apikey = ApiKeys.getWebKey();
        client_version_code = Integer.toString(PlatformUtils.getApplicationVersionCode(context));

        String url = request.getUrl();
        stats_url = String.format(Locale.US, "%s" + "&client_session=%s&fbID=%s" + "&client_identifier=%s&client_version=%s" + "&apikey=%s&client_timestamp=%s" + "&client_version_code=%s",
                url, client_session, fbID, client_id, client_version, apikey, client_timestamp, client_version_code);
        Logger.d("get statistics url " + stats_url);
        return stats_url;
    }

    /**
     * Returns false, sending nothing, when both ids are empty. Otherwise it starts a Volley GET
     * that bypasses the cache and returns true. It never calls startMethod, so
     * isMethodPending(MobileStats) does not reflect this GET.
     */
    public static boolean makeStatsApiGET(final Context context, final String sessionId, final String facebook_id, final IOnFinish onFinish) {
        boolean started = true;
        if (TextUtils.isEmpty(sessionId) && TextUtils.isEmpty(facebook_id)) {
            Logger.d("both sessionId and fbID empty");
            started = false;
        } else {
            final String url = getStatisticsUrl(context, sessionId, facebook_id);

            VolleyHelper.getString(context, url, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.i("Mobile-stats GET response" + response);
                    // An empty body gives the caller a bare Response and leaves any earlier cached
                    // body in place.
                    if (TextUtils.isEmpty(response)) {
                        if (onFinish != null) {
                            onFinish.onFinish(new WebRequest.Response());
                        }
                    } else {
                        // getStatisticsKey turns a null or empty facebook_id into "0", so this key
                        // matches the one getStatisticsCache looks up.
                        String key = getStatisticsKey(sessionId, facebook_id);
                        VolleyHelper.cache(context, key, response);
                        if (onFinish != null) {
                            onFinish.onFinish(new WebRequest.Response().setStatus(WebRequest.Response.Status.OK, response));
                        }
                        Uri uri = Uri.parse(url);
                        MHAnalyticsHelper.trackApiCall("success", 200, uri.getPath());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null) {
                        Logger.d("Mobile-stats GET response error " + error.getMessage());
                    }
                    // The fallback body may be null when nothing was cached, and it is still
                    // delivered with CONNECTION_ERROR status.
                    String result = ApiHelper.getStatisticsCache(context, sessionId, facebook_id);
                    if (onFinish != null) {
                        onFinish.onFinish(new WebRequest.Response().setStatus(WebRequest.Response.Status.CONNECTION_ERROR, result));
                    }
                    // Analytics tracking needs an HTTP status code, so failures without a
                    // networkResponse, such as timeouts, are not tracked.
                    if (error != null && (error.networkResponse != null && url != null && Uri.parse(url).getPath() != null)) {
                        MHAnalyticsHelper.trackApiCall("error", error.networkResponse.statusCode, Uri.parse(url).getPath());
                    }
                }
            });

        }
        return started;
    }

    /**
     * Serialises a GameStats object to JSON and posts it as the single "data" parameter, alongside
     * the base parameters from MobileApiHelper. Missing values get defaults: version "", Facebook
     * id "0", name "anonymous" and paying status non_payer.
     */
    private static WebRequest getStatsRequest(final Context context, final String sessionId, GameResults gr, EventDefinitions.PayingStatus payingStatus) {
        User mUser = new User(context);
        WebRequest request = MobileApiHelper.createBaseRequestPost(context, ApiMethod.MobileStats.toString());

        HashMap<String, Object> params = new HashMap<String, Object>();
        MobileApiHelper.putBasePostParams(context, params, mUser);
        String app_version = Utils.getAppVersionName(context);
        if (app_version == null)
            app_version = "";

        GameStats gsv2 = new GameStats();
        gsv2.app_version = app_version;
        gsv2.platform_id = ReleaseConfig.getPlatform();
        gsv2.game_results = new GameResults.Results(gr);
        String fb = mUser.getFacebookId();
        if (fb == null)
            fb = "0";
        gsv2.facebook_id = fb;
        String displayName = mUser.getName();
        if (displayName == null) {
            displayName = "anonymous";
        }
        gsv2.display_name = displayName;
        gsv2.session_id = sessionId;
        payingStatus = (payingStatus == null) ? EventDefinitions.PayingStatus.non_payer : payingStatus;

        gsv2.payingStatus = payingStatus.name();
        gsv2.timestamp = String.valueOf(System.currentTimeMillis() / 1000);

        gsv2.segment = PARAM_SEGMENT.get();

        GCMHelper pushHelper = new GCMHelper();
        String token = pushHelper.getRegistrationId(context);
        gsv2.push_token = token;

        IDManager idm = new IDManager(context);
        String uuid = idm.getUniqueDeviceID(IDManager.Strategy.FALLBACK);
        gsv2.udid = uuid;

        // toHours truncates toward zero, so +5:30 (19,800,000 ms) gives 5 and -3:30 gives -3.
        // getRawOffset leaves out daylight saving.
        gsv2.timezone = TimeUnit.MILLISECONDS.toHours(TimeZone.getDefault().getRawOffset());

        // Gson serialises the fields of GameStats by their Java names, so renaming a field changes
        // the JSON key the server receives.
        Gson gson = new GsonBuilder().create();
        String toJson = gson.toJson(gsv2, GameStats.class);
        Logger.d(toJson);

        params.put("data", toJson);

        Logger.d("post MobileStats v2 request params" + params);
        request.setParams(params);
        return request;
    }

    /**
     * This overload always bypasses the Volley cache by passing forceInvalidate as true.
     */
    public static boolean makeLeaderboardRequest(Context context, final String sessionId, String facebook_id, int extra_above, int extra_below,
            boolean getsOldRank, final IOnFinish onFinish) {
        return makeLeaderboardRequest(context, sessionId, facebook_id, true, extra_above, extra_below, getsOldRank, onFinish);
    }

    /**
     * Returns true only when a network call was started. With no session id, the caller
     * immediately gets a bare Response and the pending entry added by startMethod is cleared
     * again. The request is sent as a Volley GET using only the URL of the built request.
     */
    public static boolean makeLeaderboardRequest(final Context context, final String sessionId, final String facebook_id, boolean forceInvalidate,
            int extra_above, int extra_below, boolean getsOldRank, final IOnFinish onFinish) {
        startMethod(ApiMethod.leaderboard);
        boolean started = false;
        final WebRequest webRequest = getLeaderboardRequest(context, sessionId, facebook_id, extra_above, extra_below, getsOldRank);
        if (webRequest == null) {
            if (onFinish != null) {
                onFinish.onFinish(new WebRequest.Response());
            }
            finishMethod(ApiMethod.leaderboard);
        } else {
            started = true;
            VolleyHelper.getString(context, webRequest.getUrl(), forceInvalidate, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // An empty body reaches the caller as a bare Response and leaves the cache
                    // untouched.
                    if (TextUtils.isEmpty(response)) {
                        if (onFinish != null) {
                            onFinish.onFinish(new WebRequest.Response());
                        }
                        finishMethod(ApiMethod.leaderboard);
                    } else {
                        String key = getLeaderboardKey(sessionId, facebook_id);
                        VolleyHelper.cache(context, key, response);
                        if (onFinish != null) {
                            onFinish.onFinish(new WebRequest.Response().setStatus(WebRequest.Response.Status.OK, response));
                        }
                        finishMethod(ApiMethod.leaderboard);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure, the caller gets the last cached leaderboard body, possibly null,
                    // with CONNECTION_ERROR status.
                    String result = ApiHelper.getLeaderboardCache(context, sessionId, facebook_id);
                    if (onFinish != null) {
                        onFinish.onFinish(new WebRequest.Response().setStatus(WebRequest.Response.Status.CONNECTION_ERROR, result));
                    }
                    finishMethod(ApiMethod.leaderboard);
                    // track error
                    if (error != null && (error.networkResponse != null && null != webRequest.getUrl() && Uri.parse(webRequest.getUrl()).getPath() != null)) {
                        // Both the analytics event and the Crashlytics log need an HTTP status
                        // code, so they are skipped when there was no networkResponse.
                        MHAnalyticsHelper.event("api", "error", String.valueOf(error.networkResponse.statusCode), Uri.parse(webRequest.getUrl()).getPath());
                        Crashlytics.logException(new RuntimeException("statusCode " + error.networkResponse.statusCode + " " + webRequest.getUrl()));
                    }
                }
            });
        }
        return started;
    }

    /**
     * Returns null when sessionId is empty. Optional parameters are appended only for positive
     * counts. For example, session "abc", empty Facebook id, segment s, extra_above 5, extra_below
     * 0 and old rank true give
     * "api-leaderboard/?sessionID=abc&fbID=0&segment=s&extra_above=5&old_rank=true", to which
     * createBaseUrl adds version and platform.
     */
    private static WebRequest getLeaderboardRequest(final Context context, final String sessionId, String facebook_id, int extra_above, int extra_below,
            boolean getsOldRank) {
        WebRequest request;
        if (TextUtils.isEmpty(sessionId)) {
            request = null;
        } else {
            String url = "api-" + ApiMethod.leaderboard + "/?sessionID=%s&fbID=%s" + "&segment=%s";
            if (TextUtils.isEmpty(facebook_id))
                facebook_id = "0";
            url = String.format(Locale.US, url, sessionId, facebook_id, PARAM_SEGMENT.get());

            if (extra_above > 0) {
                url = String.format(Locale.US, "%s&extra_above=%s", url, String.valueOf(extra_above));
            }

            if (extra_below > 0) {
                url = String.format(Locale.US, "%s&extra_below=%s", url, String.valueOf(extra_below));
            }

            if (getsOldRank) {
                url = String.format(Locale.US, "%s&old_rank=true", url);
            }

            request = createBaseRequest(context, url);
        }
        return request;
    }

    /**
     * Returns null when there is no context. A null facebookId becomes "0" here and an empty one in
     * getLeaderboardKey, so lookups match keys written by the request path, which also sends fbID
     * "0".
     */
    public static String getLeaderboardCache(Context context, String sessionId, String facebookId) {
        String result = null;
        if (context == null) {
            return result;
        }
        if (facebookId == null) {
            facebookId = "0";
        }
        String key = getLeaderboardKey(sessionId, facebookId);
        result = VolleyHelper.getCached(context, key);
        return result;
    }

    /**
     * Used both to write the leaderboard body after a fetch and to read it back, so the key format
     * must stay the same on both paths. For example, session "abc" with an empty id gives
     * "ldb_abc_0", and a null session formats as "null".
     */
    public static String getLeaderboardKey(String sessionId, String facebookId) {
        if (TextUtils.isEmpty(facebookId)) {
            facebookId = "0";
        }
        String key = String.format(Locale.US, "ldb_%s_%s", sessionId, facebookId);
        return key;
    }

    /**
     * Mirrors getLeaderboardCache for statistics: returns null without a context and maps a null
     * id to "0" before building the key.
     */
    public static String getStatisticsCache(Context context, String sessionId, String facebookId) {
        String result = null;
        if (context == null) {
            return result;
        }
        if (facebookId == null) {
            facebookId = "0";
        }
        String key = getStatisticsKey(sessionId, facebookId);
        result = VolleyHelper.getCached(context, key);
        return result;
    }

    /**
     * The "stats_" prefix keeps these entries apart from the "ldb_" leaderboard entries in the
     * same Volley cache. For example, session "abc" with id "42" gives "stats_abc_42".
     */
    public static String getStatisticsKey(String sessionId, String facebookId) {
        if (TextUtils.isEmpty(facebookId)) {
            facebookId = "0";
        }
        String key = String.format(Locale.US, "stats_%s_%s", sessionId, facebookId);
        return key;
    }

    /**
     * Recreates the list if it is null, then records the call with the current elapsedRealtime.
     */
    private static void startMethod(ApiMethod method) {
        if (methodQueue == null) {
            methodQueue = new ArrayList<TimedApiCall>();
        }
        methodQueue.add(new TimedApiCall(method));
    }

    private static void finishMethod(ApiMethod method) {
        finishMethod(method, false);
    }

    /**
     * With removeOnlyExpired false, every entry for the method is removed. With true, only entries
     * older than EXPIRE_MS are removed. Matches are collected first and removed afterwards,
     * because removing while the for-each loop runs would throw ConcurrentModificationException.
     */
    private static void finishMethod(ApiMethod method, boolean removeOnlyExpired) {
        if (methodQueue != null) {
            List<TimedApiCall> toRemove = new ArrayList<TimedApiCall>();
            for (TimedApiCall t : methodQueue) {
                if (t.getMethod() == method && (!removeOnlyExpired || t.isExpired())) {
                    toRemove.add(t);
                }
            }
            methodQueue.removeAll(toRemove);
        }
    }

    /**
     * True when at least one entry for the method is younger than EXPIRE_MS. Expired entries stay
     * in the list until finishMethod removes them.
     */
    public static boolean isMethodPending(ApiMethod method) {
        boolean result = false;
        if (methodQueue != null) {
            // expired calls no longer count as pending
            for (TimedApiCall t : methodQueue) {
                if (t.getMethod() == method && !t.isExpired()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Constant names are joined into request paths through their default toString, so renaming a
     * constant changes the endpoint that is called.
     */
    public enum ApiMethod {
        sync, result, googleplaypurchase, MobileStats, leaderboard;
    }

    /**
     * The timestamp is taken at construction from elapsedRealtime, which is monotonic and not
     * affected by changes to the wall clock.
     */
    private static class TimedApiCall {
        public static final long EXPIRE_MS = TimeUnit.SECONDS.toMillis(10);
        ApiMethod method;
        long timestamp = SystemClock.elapsedRealtime();

        private TimedApiCall(ApiMethod method) {
            this.method = method;
        }

        public ApiMethod getMethod() {
            return method;
        }

        /**
         * The comparison is strict, so a call exactly 10,000 ms old still counts as live, and one
         * at 10,001 ms has expired.
         */
        public boolean isExpired() {
            return SystemClock.elapsedRealtime() - timestamp > EXPIRE_MS;
        }
    }

}
