/*
 * Keeps this device's game data in sync with a game server through two POST calls to the same
 * MobileSync endpoint, started by event-bus notifications about user details and magic purchases.
 * A mode stored in the "sync_pref" preferences picks the path. While the mode is QUERY_ONLY, a
 * validation request asks the server whether it holds data for the user, stores HAS_ANY_DATA or
 * HAS_NO_DATA, and then starts the real sync; once the mode is known, the sync request is sent
 * directly. The sync reply is copied into the shared MobileSyncHistory instance and, when download
 * is enabled, applied to local user, magic, tourney, paying-status and install-time values. The
 * canMakeRequest flag and a 3-second timer keep sync requests at least that far apart.
 */
package com.solvavex.solitaire.helpers;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.IDManager;
import com.solvavex.android.util.ReleaseConfig;
import com.solvavex.android.util.Utils;
import com.solvavex.build.ApiKeys;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.UrlConfig;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.StringDimension;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.events.MagicAmountChangedEvent;
import com.solvavex.solitaire.events.UserDetailsChangedEvent;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.social.facebook.FacebookHelper;
import com.solvavex.solitaire.sync.MobileSyncHistory;
import com.solvavex.solitaire.sync.model.MobileSyncData;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.tourney.stats.StatsHandler;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.mready.android.net.webrequest.WebRequest;
import net.mready.android.utils.ConnectivityUtils;
import net.mready.android.utils.Logger;
import net.mready.android.utils.PlatformUtils;

import org.json.JSONObject;

/**
 * Class helper for mobile sync
 */
public class MobileSyncHelper {
    public final static String MobileSync = "MobileSync";
    /**
     * Stored request modes: HAS_NO_DATA makes the sync send the full device data and HAS_ANY_DATA
     * sends only data not yet synced. QUERY_ONLY, the default when nothing is stored, means the
     * server state is unknown and a validation call must come first.
     */
    public final static int HAS_NO_DATA = 1;
    public final static int HAS_ANY_DATA = 2;
    public final static int QUERY_ONLY = 0;
    private final static String PREF_FILE_SYNC = "sync_pref";
    /**
     * Prefix of per-user keys with the Facebook id appended, e.g. id 123 gives
     * stats_registered_123.
     */
    private final static String PREF_SYNC_VALID_FACEBOOK_ID = "stats_registered";
    private final static String PREF_SYNC_HAS_DATA = "user_has_data_on_server";
    /**
     * Milliseconds after a sync request starts before the interval timer sets canMakeRequest back
     * to true.
     */
    public static final int REQUESTS_INTERVAL_DELAY = 3000;
    public static final StringDimension PARAM_SEGMENT = new StringDimension(DimensionDef.DimensionId.sync_segment,
            DimensionDef.StringKey.syncSegment);
    /**
     * Every request URL is this prefix plus a path, so the sync endpoint resolves to the game API
     * root followed by api/v1/MobileSync.
     */
    private static final String BASE_URL = UrlConfig.GAME_API.get() + "api/v1/";
    private MagicHelper magicHelper;
    private Context context;
    /**
     * Cleared when a sync request starts and restored by the interval timer's onFinish, or at once
     * on error. The event handlers check it before starting a sync.
     */
    public boolean canMakeRequest = true;
    private CountDownTimer countDownTimer;

    /**
     * User wrapper used by the event handlers and updateDeviceValues; the request builders create
     * their own instance.
     */
    User user;

    /**
     * Constructor
     */
    public MobileSyncHelper(MagicHelper magicHelper) {
        this.magicHelper = magicHelper;
        this.context = magicHelper.getActivity();
        // Registers the @Subscribe handlers below; onDestroy unregisters them.
        GlobalEventBus.get().register(this);
        user = new User(context);
    }

    /**
     * Mark user valid for tracking stats.
     *
     * @param isValid
     * @param facebookId
     * @param context
     */
    public static void setUserRegistered(Context context, boolean isValid, String facebookId) {
        // add user id
        String sharedPrefsKey = PREF_SYNC_VALID_FACEBOOK_ID.concat("_" + facebookId);
        Logger.d("shared prefs for user " + sharedPrefsKey);

        // Written asynchronously with apply; isUserRegistered reads the same per-id key, and an id
        // that was never set reads false.
        context.getSharedPreferences(PREF_FILE_SYNC, Context.MODE_PRIVATE)
                .edit().putBoolean(sharedPrefsKey, isValid).apply();
    }

    /**
     * Check fir facebook user
     *
     * @param facebookId
     * @param context
     * @return true if user is marked as valid in preferences
     */
    public static boolean isUserRegistered(String facebookId, Context context) {
        String sharedPrefsKey = PREF_SYNC_VALID_FACEBOOK_ID.concat("_" + facebookId);
        boolean result = context.getSharedPreferences(PREF_FILE_SYNC, Context.MODE_PRIVATE)
                .getBoolean(sharedPrefsKey, false);

        Logger.d("is user " + sharedPrefsKey + " registered already " + result);
        return result;
    }

    /**
     * Set value for user has no data
     */
    public static void setUserHasData(Context context, int requestMode) {
        Logger.d("facebookSync request mode is set " + requestMode);

        // One key is shared by all users, unlike the per-id registration key; the values written
        // are QUERY_ONLY, HAS_NO_DATA or HAS_ANY_DATA.
        context.getSharedPreferences(PREF_FILE_SYNC, Context.MODE_PRIVATE)
                .edit().putInt(PREF_SYNC_HAS_DATA, requestMode).apply();
    }

    /**
     * Get value for user has no data {@link #HAS_NO_DATA} or {@link #HAS_ANY_DATA}
     */
    public static int getUserHasData(Context context) {
        // Falls back to QUERY_ONLY (0) when nothing is stored, e.g. on first run or after
        // onDestroy has reset it.
        int receivedRequestMode = context.getSharedPreferences(PREF_FILE_SYNC, Context.MODE_PRIVATE)
                .getInt(PREF_SYNC_HAS_DATA, QUERY_ONLY);

        Logger.d("facebookSync request mode is " + receivedRequestMode);
        return receivedRequestMode;
    }

    /**
     * Creates url with base request address.
     *
     * @param context app context
     * @param suburl  web response subaddress
     */
    private static String createBaseUrl(Context context, String suburl) {
        String url = String.format(Locale.US, "%s%s", BASE_URL, suburl);
        //add debug id on debug apk's
        if (Config.enabled(FeatureDef.FT_QA_DEVICE)) {
            url = String.format(Locale.US, "%s?debug=YOUR_DEBUG_KEY", url);
        }
        return url;
    }

    /**
     * Create new post {@link WebRequest} with a url set to a given subaddress.
     *
     * @param suburl subadress,
     */
    private WebRequest createBaseRequest(Context context, String suburl) {
        String url = createBaseUrl(context, suburl);
        // The listener context is null here; callers set the parameters afterwards.
        return new WebRequest(null, url, WebRequest.Method.POST);
    }

    /**
     * Generate request for mobile sync validation
     * <br>
     * Queries the server with an empty request (queryOnly=true) to find out whether there is any data for the user.
     */
    public WebRequest getMobileSyncRequestValidation(Context context) {
        WebRequest webRequest = createBaseRequest(context, MobileSync);
        HashMap<String, Object> params = new HashMap<>();
        // Only the device id is filled in, so the payload identifies the asker rather than
        // carrying data to store.
        MobileSyncData syncData = new MobileSyncData();

        final IDManager id = new IDManager(context);
        syncData.device_id = id.getUniqueDeviceID(IDManager.Strategy.FALLBACK);

        String jsonDataSync = new GsonBuilder().create().toJson(syncData, MobileSyncData.class);
        params.put("data", jsonDataSync);

        User user = new User(context);
        // fbID is the numeric Facebook id, or 0 when not connected; if the stored id does not
        // parse as a long, the key is left out of the params.
        if (user.isFacebookConnected()) {
            try {
                Long fbID = Long.parseLong(user.getFacebookId());
                params.put("fbID", fbID);
            } catch (NumberFormatException e) {
            }
        } else {
            params.put("fbID", 0);
        }

        String client_identifier = ReleaseConfig.getPlatform();
        params.put("client_identifier", client_identifier);

        String client_version = Utils.getAppVersionName(context);
        params.put("client_version", client_version);

        // Whole seconds since the Unix epoch; integer division drops the milliseconds, e.g. 12,345
        // ms becomes 12.
        Long timeSinceEpoch = System.currentTimeMillis() / 1000;
        params.put("client_timestamp", timeSinceEpoch);

        String clientSessionId = user.getSessionId();
        params.put("client_session", clientSessionId);
        // queryOnly=true asks the server only to report whether it has data; the reply's
        // data.has_data is read in makeMobileSyncRequestValidation.
        params.put("queryOnly", true);
        params.put("segment", ApiHelper.PARAM_SEGMENT.get());
        params.put("client_version_code", PlatformUtils.getApplicationVersionCode(context));

        webRequest.setParams(params);

        Logger.d(" sync request is " + webRequest);
        Logger.d("sync request params are " + params.toString());
        return webRequest;
    }

    /**
     * Make mobile sync request for validation
     */
    public void makeMobileSyncRequestValidation() {
        WebRequest mobileSyncRequest = getMobileSyncRequestValidation(context);

        mobileSyncRequest.makeRequestAsync(new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                Logger.d("ValidateMobileSync response" + response.getJSON().toString());
                if (response.getJSON() instanceof JSONObject) {
                    JSONObject responseJSON = (JSONObject) response.getJSON();

                    try {
                        // A missing data object or has_data key throws into the catch, so the mode
                        // stays unchanged and no sync follows.
                        boolean hasData = responseJSON.getJSONObject("data").getBoolean("has_data");
                        int requestMode = hasData ? HAS_ANY_DATA : HAS_NO_DATA;
                        // Must be stored before makeMobileSyncRequest, which sends nothing while
                        // the mode is still QUERY_ONLY.
                        setUserHasData(context, requestMode);

                        // continue with the facebookSync request
                        makeMobileSyncRequest();
                    } catch (Exception ex) {
                        Logger.d(ex.getMessage());
                        AnalyticsHelper.logCrashlyticsException(ex);
                    }
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                // response can be null here; the resulting NullPointerException is caught so
                // logging never escapes the callback.
                try {
                    Logger.d("dataSync resp: " + response.getResponseCode() + " " + status + "  " + response.getStatus());
                    Logger.d("dataSync response" + response.getJSON().toString());
                } catch (NullPointerException ex) {
                    Logger.d(ex.getMessage());
                }
            }
        });
    }


    /**
     * Generate a mobile sync request for sending or receiving data.
     */
    public WebRequest getMobileSyncRequest(Context context, MobileSyncData dataToSync) {
        User user = new User(context);
        WebRequest webRequest = createBaseRequest(context, MobileSync);
        HashMap<String, Object> params = new HashMap<>();

        // The whole payload is serialized by Gson into one JSON string and sent as a single form
        // parameter.
        String jsonDataSync = new GsonBuilder().create().toJson(dataToSync, MobileSyncData.class);
        params.put("data", jsonDataSync);

        if (user.isFacebookConnected()) {
            try {
                Long fbID = Long.parseLong(user.getFacebookId());
                params.put("fbID", fbID);
            } catch (NumberFormatException e) {
            }
        } else {
            params.put("fbID", 0);
        }
        params.put("segment", PARAM_SEGMENT.get());

        String client_identifier = ReleaseConfig.getPlatform();
        params.put("client_identifier", client_identifier);

        String client_version = Utils.getAppVersionName(context);
        params.put("client_version", client_version);

        Long timeSinceEpoch = System.currentTimeMillis() / 1000;
        params.put("client_timestamp", timeSinceEpoch);

        String clientSessionId = user.getSessionId();
        params.put("client_session", clientSessionId);
        // Unlike the validation request, the sync request carries the web API key and no queryOnly
        // flag.
        params.put("apikey", ApiKeys.getWebKey());

        webRequest.setParams(params);

        Logger.d(" sync request is " + webRequest);
        Logger.d("sync request params are " + params.toString());
        return webRequest;
    }


    /**
     * Make sync request for sending or receiving data
     */
    public void makeMobileSyncRequest() {
        final MobileSyncHistory facebookSync = MobileSyncHistory.getInstance(context);
        // Both snapshots are taken up front, but only one is sent, chosen by the stored mode.
        final MobileSyncData dataToSync = facebookSync.getDataToSync(context);
        final MobileSyncData allDeviceData = facebookSync.getAllDeviceData(context);

        // Execute request only if user data can be uploaded
        final int userHasDataOnServer = getUserHasData(context);
        // With mode QUERY_ONLY nothing is sent; the callers run makeMobileSyncRequestValidation
        // first in that case.
        if (userHasDataOnServer != QUERY_ONLY) {
            // prevent from more than one request at a time
            canMakeRequest = false;
            // From here canMakeRequest stays false until the timer finishes 3000 ms later, or
            // until onError resets it sooner.
            startRequestsIntervalTimer();

            // HAS_ANY_DATA sends dataToSync; HAS_NO_DATA sends allDeviceData, the complete device
            // state for a server that holds nothing yet.
            WebRequest mobileSyncRequest = getMobileSyncRequest(context, userHasDataOnServer == HAS_ANY_DATA ? dataToSync : allDeviceData);

            mobileSyncRequest.makeRequestAsync(new WebRequest.WebRequestListener() {
                @Override
                public void onRequestSuccessful(WebRequest.Response response) {
                    // A reply that is not a JSON object is ignored; canMakeRequest then returns
                    // only through the timer.
                    if (response.getJSON() instanceof JSONObject) {
                        Logger.d("dataSync response" + response.getJSON().toString());
                        JSONObject responseJSON = (JSONObject) response.getJSON();

                        // Fields of the shared MobileSyncHistory instance are overwritten with the
                        // server's values.
                        MobileSyncHistory receivedSync = MobileSyncHistory.getInstance(context);
                        try {
                            // A missing key among data, device, global or their fields throws
                            // before the mode update, so the catch calls resetLastSentEvent
                            // instead of clearLastSentEvents.
                            JSONObject data = responseJSON.getJSONObject("data");
                            JSONObject device = data.getJSONObject("device");
                            JSONObject global = data.getJSONObject("global");

                            receivedSync.freeMagic = (device.getInt("magic_free"));
                            receivedSync.purchasedMagic = (device.getInt("magic_purchased"));

                            receivedSync.payingStatus = (global.getInt("paying_status"));
                            receivedSync.firstInstallVersion = global.getInt("first_install_version");

                            receivedSync.gamesPlayed = (global.getInt("games_played"));
                            receivedSync.tourneyWins = (global.getInt("tourney_wins"));

                            receivedSync.aiLevel = (global.getInt("ai_level"));

                            boolean is_active = data.getBoolean("magic_down_enabled");
                            receivedSync.magic_down_enabled = is_active;

                            long time_since_install = device.getLong("time_since_install");
                            receivedSync.timeSinceInstall = time_since_install;

                            // The received values are always kept in receivedSync, but are applied
                            // to local state only when the download feature is on.
                            if (Config.enabled(FeatureDef.FT_FACEBOOK_DATA_SYNC_DOWNLOAD)) {
                                updateDeviceValues(receivedSync);
                            }
                            // After the first successful full upload the mode becomes
                            // HAS_ANY_DATA, so later syncs send only dataToSync.
                            if (userHasDataOnServer != HAS_ANY_DATA) {
                                setUserHasData(context, HAS_ANY_DATA);
                            }
                            receivedSync.eventDataSource.clearLastSentEvents();
                        } catch (Exception ex) {
                            Logger.d(ex.getMessage());
                            AnalyticsHelper.logCrashlyticsException(ex);
                            receivedSync.eventDataSource.resetLastSentEvent();
                        }
                    }
                }

                @Override
                public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                    try {
                        // These two steps come before the logging, so even a null response, whose
                        // NullPointerException is caught, still frees the next request.
                        cancelRequestsIntervalTimer();
                        canMakeRequest = true;
                        Logger.d("dataSync resp: " + response.getResponseCode() + " " + status + "  " + response.getStatus());
                        Logger.d("dataSync response" + response.getJSON().toString());
                    } catch (NullPointerException ex) {
                        Logger.d(ex.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Set local stats with the data received from the server
     */
    private void updateDeviceValues(MobileSyncHistory receivedSync) {
        if (receivedSync == null)
            return;

        // Level and tourney counts are overwritten outright; magic is applied only when
        // magic_down_enabled, and paying status only when it is higher.
        user.setLevel(receivedSync.aiLevel);
        // save the magic values from the server only when magic download is enabled
        if (receivedSync.magic_down_enabled) {
            magicHelper.setMagicFreeFromServer(receivedSync.freeMagic);
            magicHelper.setMagicPurchasedFromServer(receivedSync.purchasedMagic);
        }

        TourneyHelper tourneyHelper = new TourneyHelper(context);
        tourneyHelper.setGamesPlayed(receivedSync.gamesPlayed);
        tourneyHelper.setTotalTourneyWins(receivedSync.tourneyWins);

        // never lower the local paying status
        if (MagicHelper.getStatus(context).ordinal() < receivedSync.payingStatus) {
            MagicHelper.setUserPayingStatus(context, receivedSync.payingStatus);
        }

        // Local age in seconds: the current time in seconds minus the stored install time in
        // seconds.
        long secondsSinceAppInstall = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - StatsHelper.getAppInstallUtcTimeSeconds(context);

        // If the server reports an older install, the first-launch time moves back, e.g. local age
        // 100 s and server 5000 s set it to now minus 5,000,000 ms; a smaller server value changes
        // nothing.
        if (secondsSinceAppInstall < receivedSync.timeSinceInstall) {
            long firstLaunch = System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(receivedSync.timeSinceInstall);
            StatsHelper.setPrefMiliFirstAppLaunch(firstLaunch, context);
        }
    }


    @Subscribe
    public void onUserDetailsChanged(UserDetailsChangedEvent event) {
        user.getFacebookId();
        // Reacts only to changes whose sender is FacebookHelper or StatsHandler.
        if (event.sender instanceof FacebookHelper || event.sender instanceof StatsHandler) {
            // A sync needs the upload feature, a non-empty Facebook id marked through
            // setUserRegistered, and a network connection.
            if (Config.enabled(FeatureDef.FT_FACEBOOK_DATA_SYNC_UPLOAD) &&
                    !TextUtils.isEmpty(user.getFacebookId()) && isUserRegistered(user.getFacebookId(), context) &&
                    ConnectivityUtils.hasNetworkConnection(context)) {

                int hasDataOnServer = getUserHasData(context);
                // Both branches check canMakeRequest, so events inside the 3-second window after a
                // sync are dropped, not queued.
                if (hasDataOnServer == QUERY_ONLY && canMakeRequest) {
                    // server data state is not known yet, validate the user first
                    makeMobileSyncRequestValidation();
                } else if (canMakeRequest) {
                    makeMobileSyncRequest();
                }
            }
        }
    }

    @Subscribe
    public void onMagicPurchased(MagicAmountChangedEvent e) {
        // Only purchases start a sync; other magic amount changes are ignored.
        if (e.isPurchased()) {
            String facebookId = user.getFacebookId();
            // Same gates as onUserDetailsChanged, plus an active Facebook connection.
            if (!TextUtils.isEmpty(facebookId) && isUserRegistered(facebookId, context) &&
                    Config.enabled(FeatureDef.FT_FACEBOOK_DATA_SYNC_UPLOAD) &&
                    ConnectivityUtils.hasNetworkConnection(context) && user.isFacebookConnected()) {

                int hasDataOnServer = getUserHasData(context);
                if (hasDataOnServer == QUERY_ONLY) {
                    // server data state is not known yet, validate the user first
                    makeMobileSyncRequestValidation();
                } else if (canMakeRequest) {
                    makeMobileSyncRequest();
                }
            }
        }
    }

    /**
     * Cancel request interval timer
     */
    public void cancelRequestsIntervalTimer() {
        // Does nothing when no timer is running; otherwise cancels it so its onFinish never sets
        // canMakeRequest.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Start request interval timer
     */
    public void startRequestsIntervalTimer() {
        // Starts over from zero, so each new request moves the release of canMakeRequest to 3000
        // ms after its own start.
        cancelRequestsIntervalTimer();

        // The tick interval equals the duration, so only onFinish matters and onTick stays empty.
        countDownTimer = new CountDownTimer(REQUESTS_INTERVAL_DELAY, REQUESTS_INTERVAL_DELAY) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                canMakeRequest = true;
            }
        };
        countDownTimer.start();
    }

    /**
     * Destroy
     */
    public void onDestroy() {
        // Each teardown step has its own try, so a failure in one does not stop the others.
        try {
            GlobalEventBus.get().unregister(this);
        } catch (Exception ex) {
        }
        //Set no data
        try {
            // Resetting to QUERY_ONLY means a new helper must run a validation call before its
            // next sync.
            setUserHasData(context, QUERY_ONLY);
        } catch (Exception e) {
        }
        context = null;
        try {
            cancelRequestsIntervalTimer();
        } catch (Exception e) {
        }
    }
}
