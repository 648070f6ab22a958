/*
 * Hosts the game's main screen and ties it to analytics, ads, sales, social login, sync and
 * tournament flow. onCreate builds the user, tourney helper, world tour and other helpers in a
 * fixed order before navigation starts, and the lifecycle callbacks resume, pause and release
 * those helpers. Tournament play runs through startNewTourney, which picks shuffles and opponents,
 * and tourneyFinished, which updates counters, cooldowns, magic totals and sync; onTourneyWin
 * handles wins. Touches pass a disable flag and a stack of intercept listeners before normal
 * dispatch, and setupAdContainer chooses between sale banners and cross-promo ads. Event-bus
 * subscriptions registered in onCreate and dropped in onDestroy react to user, update and keyboard
 * events.
 */
package com.solvavex.solitaire.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import bolts.AppLinks;

import com.crashlytics.android.Crashlytics;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.common.api.GoogleApiClient;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.IDManager;
import com.solvavex.android.util.ReleaseConfig;
import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.mhcrosspromo.MHCrossPromo;
import com.solvavex.mhcrosspromo.callbacks.MHxPromoCallback;
import com.solvavex.mhcrosspromo.models.MHxPromo;
import com.solvavex.mhcrosspromo.models.conditions.ConditionParam;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ads.AdsPlacementDef;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.analytics.MHAnalyticsHelper;
import com.solvavex.solitaire.behaviour.update.Nagging;
import com.solvavex.solitaire.churning_offers.ChurningOfferHelper;
import com.solvavex.solitaire.events.FacebookPostEvent;
import com.solvavex.solitaire.events.HideSoftKeyboardEvent;
import com.solvavex.solitaire.events.UpdateAvailableEvent;
import com.solvavex.solitaire.events.UserDetailsChangedEvent;
import com.solvavex.solitaire.game.Shuffle;
import com.solvavex.solitaire.game.ShuffleIdHelper;
import com.solvavex.solitaire.game.ShuffleValues;
import com.solvavex.solitaire.game.ai.AiLevel;
import com.solvavex.solitaire.game.ftue.FtueHelper;
import com.solvavex.solitaire.helpers.GCMHelper;
import com.solvavex.solitaire.helpers.GooglePlayStoreHelper;
import com.solvavex.solitaire.helpers.MobileSyncHelper;
import com.solvavex.solitaire.helpers.PlayGamesHelper;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.helpers.sdk.GrowMobileSDK;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.modules.ConfigHandler;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.NavManager;
import com.solvavex.solitaire.navigation.event.NavEvent;
import com.solvavex.solitaire.receivers.BaseBroadcastReceiver;
import com.solvavex.solitaire.receivers.FreeMagicReceiver;
import com.solvavex.solitaire.receivers.InactivityReceiver;
import com.solvavex.solitaire.receivers.MegaSaleReceiver;
import com.solvavex.solitaire.receivers.SaleReceiver;
import com.solvavex.solitaire.receivers.SevenDaysReceiver;
import com.solvavex.solitaire.receivers.WeekResetReceiver;
import com.solvavex.solitaire.sales.cdn.SaleInfo;
import com.solvavex.solitaire.social.facebook.FacebookHelper;
import com.solvavex.solitaire.sync.MobileSyncHistory;
import com.solvavex.solitaire.tourney.Tourney;
import com.solvavex.solitaire.tourney.TourneyDecorator;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.ui.modals.NaggingFragment;
import com.solvavex.solitaire.ui.modals.SoundFragment;
import com.solvavex.solitaire.ui.views.CustomWebView;
import com.solvavex.solitaire.worldtour.WorldTour;
import com.solvavex.solitaire.worldtour.WorldTourDecorator;
import com.solvavex.solitaire.worldtour.model.CityInfo;
import com.mobileapptracker.MobileAppTracker;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.Locale;
import java.util.Stack;

import net.mready.android.utils.ConnectivityUtils;
import net.mready.android.utils.Logger;
import net.mready.android.utils.Notifier;

public class MainActivity extends GameFragmentActivity {
    /**
     * Minimum screen-off timeout in milliseconds (20 seconds) enforced while the activity is
     * started. It is also the fallback when the system setting cannot be read.
     */
    private static final int SCREEN_TIMEOUT = 20000;
    /**
     * Read in canHaveCooldown. Its value is compared with the ordinal of FeatureIntegerValue.TRUE
     * to decide whether cooldowns are suppressed during FTUE.
     */
    private static final IntegerDimension COOLDOWN_OFF_IN_FTUE = new IntegerDimension(DimensionDef.DimensionId.ftueTourney, DimensionDef.IntegerKey.cooldownOffInFtue);
    /**
     * When true, dispatchTouchEvent consumes every touch before views or intercept listeners see
     * it.
     */
    private boolean disableTouchEvents = false;
    private UiLifecycleHelper uiHelper;
    private NavManager mNavManager;
    private FtueHelper mFtueHelper;
    private PlayGamesHelper achievementsHelper;
    private boolean attemptPlayGamesConnect = false;
    MobileSyncHelper mobileSyncHelper;
    /**
     * System screen-off timeout captured in onStart and written back in onStop.
     */
    private int prevScreenTimeout;
    /**
     * Counts of store views and buy-button clicks since the last onConsumeBuyIntentions call,
     * which reports them and sets them back to zero.
     */
    private int buyIntentionCountView = 0;
    private int buyIntentionCountClick = 0;
    private AnalyticsHelper mAnalyticsHelper;
    private ShuffleIdHelper shuffleHelper;
    /**
     * Holds earlier intercept listeners shadowed by newer ones. Each is popped back into place
     * when the current one is removed with null.
     */
    private Stack<View.OnTouchListener> mTouchStack = new Stack<View.OnTouchListener>();
    WorldTour worldTour;
    private TourneyHelper tourneyHelper;
    private TourneyHelper tourneyHelperWorldTour;
    MHCrossPromo mhCrossPromo;
    private boolean DEBUG_SHARING = false;
    /**
     * intercept listener requiring touch events to be redirected to listener
     */
    private View.OnTouchListener touchInterceptListener;
    public UiLifecycleHelper getUiHelper() {
        return uiHelper;
    }

    public NavManager getNavigation() {
        return mNavManager;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
       	/*
       	 * application saved instance is null but didn't prevent 
       	 * fragment to be restored, so use configuration to get
       	 * actual state
       	 * */
        if (getLastCustomNonConfigurationInstance() == null) {
            // Dropping the bundle makes super.onCreate and uiHelper.onCreate start fresh. The
            // later setAppStarted(true) therefore runs only when a configuration change actually
            // handed an object over.
            savedInstanceState = null;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        modalContainer = (FrameLayout) findViewById(R.id.modalContainer);
        dialogContainer = (FrameLayout) findViewById(R.id.dialogContainer);
        // Construction order matters. user and tourneyHelper must exist before WorldTour and
        // before setupXPromo, because refreshXPromoParams reads both.
        user = new User(this);
        tourneyHelper = new TourneyHelper(this);
        worldTour = new WorldTour(this,user,tourneyHelper);
        mobileSyncHelper = new MobileSyncHelper(getMagicHelper());
        achievementsHelper = new PlayGamesHelper(this);
        mAnalyticsHelper = new AnalyticsHelper(this);
        setupXPromo();
        mFtueHelper = new FtueHelper(this);
        mNavManager = new NavManager(this);

        // mark if app is launched from facebook link
        Settings.sdkInitialize(this);
        Uri targetUrl =
                AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        // Only a start from an app link is tracked, as an app-invite click. A plain launch has no
        // target URL.
        if (targetUrl != null) {
            Logger.d("MainActivity",
                    "App Link Target URL: " + targetUrl.toString());
            GoogleAnalyticsHandler.track(EventDefinitions.Category.facebook,
                    "app_invites_click", "", 0);
        }
        uiHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state,
                             Exception exception) {
            }
        });
        uiHelper.onCreate(savedInstanceState);
        checkFacebookSession();
        FreeMagicReceiver.setupAlarm(this);
        WeekResetReceiver.setupAlarm(this);
        if (Config.enabled(FeatureDef.FT_GCM)) new GCMHelper().init(this);
        handleIntent(getIntent());
        StatsHelper.setAppLaunch(System.currentTimeMillis(), this);
        // Pairs with the unregister in onDestroy. The @Subscribe methods below receive events only
        // between the two calls.
        GlobalEventBus.get().register(this);
        mTouchStack.clear();
        shuffleHelper = new ShuffleIdHelper(this);


        if(Config.enabled(FeatureDef.FT_MH_ANALYTICS)) {
            MHAnalyticsHelper.init(getSolitaireApp(), (new IDManager(this)).getUniqueDeviceID(IDManager.Strategy.FALLBACK));
        }
        // Paying status is published only for confirmed non-payers. For other users this step
        // leaves the analytics status untouched.
        if (getMagicHelper() != null && getMagicHelper().isUserNonPayer() == true) {
            GoogleAnalyticsHandler.setPayingStatus(EventDefinitions.PayingStatus.non_payer);
            GlobalEventBus.get().post(new UserDetailsChangedEvent(this).setPayingStatus(EventDefinitions.PayingStatus.non_payer));
        }
        // On a first run with no stored magic, the initial free grant is recorded as register
        // income.
        if (StatsHelper.isFirstRun(this) && !getMagicHelper().hasStoredMagic()) {
            GoogleAnalyticsHandler.trackMagicInFree(EventDefinitions.LabelMagicIn.register, MagicHelper.INITIAL_FREE_MAGIC);
        }
        /* load interstitial ad for returning users */
        if (!StatsHelper.isFirstRun(this)) { // for new users dont show ad on start app
            String placementZone =getAdPlacementZone(AdsPlacementDef.AdUnitType.MOBILE_INTERSTITIAL,AdsPlacementDef.AdUnitPlacement.BEFORE_NAGGING);
            setupInterstitialAd(placementZone);
        }

        Nagging nag = Nagging.get(this);
        nag.checkUpdateWasPerformed();
        // Runs only when the bundle survived the check above, so the app is marked as already
        // started when the activity is rebuilt.
        if (savedInstanceState != null) {mAnalyticsHelper.setAppStarted(true);}
        mNavManager.init();
        Logger.d("onCreate() " + mAnalyticsHelper.hasAppStarted());
        Crashlytics.log("onCreate() " + mAnalyticsHelper.hasAppStarted());
    }
    /**
     * Configures the cross-promo library. lifetime is whole days since first launch, found by
     * integer division, so 3.5 days of use sends 3. device_type is 1 on tablets and 0 otherwise.
     * refreshXPromoParams then fills in the values that change during play.
     */
    private void setupXPromo() {
        MHCrossPromo.setIsEnabled(true);
        MHCrossPromo.setIdentifier("tou3_and");
        MHCrossPromo.setSessionId("client_session_id");

        mhCrossPromo = MHCrossPromo.getInstance(this);
        MHCrossPromo.setParam(ConditionParam.Name.lifetime,(int)((System.currentTimeMillis() - StatsHelper.getPrefMilisFirstAppLaunch(this))/DateUtils.DAY_IN_MILLIS));// number of days
        MHCrossPromo.setParam(ConditionParam.Name.device_type, Utils.isTablet(this)? 1: 0);
        MHCrossPromo.setParam(ConditionParam.Name.sdk_version, 1);
        refreshXPromoParams();
    }
    /**
     * Pushes current user stats into the cross-promo conditions. It is called at setup, before
     * between-round ads and after a Facebook sign-in. Losses are derived rather than stored: 10
     * tourneys played with 4 wins sends 6. Booleans are sent as 1 or 0.
     */
    public void refreshXPromoParams(){
        MHCrossPromo.setParam(ConditionParam.Name.magic,getMagicHelper().getAvailableMagic());
        MHCrossPromo.setParam(ConditionParam.Name.paying_status, MagicHelper.getStatus(this).ordinal());
        MHCrossPromo.setParam(ConditionParam.Name.tournaments_played,getTourneyHelper().getTotalTourneyPlayed());
        MHCrossPromo.setParam(ConditionParam.Name.tournament_wins,getTourneyHelper().getTotalTourneyWins());
        MHCrossPromo.setParam(ConditionParam.Name.tournaments_lost,getTourneyHelper().getTotalTourneyPlayed()-getTourneyHelper().getTotalTourneyWins());
        MHCrossPromo.setParam(ConditionParam.Name.ai_level,user.getLevel());
        MHCrossPromo.setParam(ConditionParam.Name.megasale_on,MagicHelper.isSaleActive(this) ? 1 : 0);
        MHCrossPromo.setParam(ConditionParam.Name.has_facebook, user.isFacebookConnected() ==false ? 0 : 1);
    }
    public void updateXpromoSession(String currentSessionId){
        MHCrossPromo.setSessionId(currentSessionId);
    }

    /**
     * Intents delivered to the running instance get the same notification handling as the launch
     * intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * Logs a tap on a notification, identified by the "notification" string extra. If the type is
     * not a LabelNotification constant, valueOf throws; the generic event is still logged, and
     * only the typed tracking is replaced by a crash report. The extra is then removed so a later
     * call on the same Intent does not count the tap twice. A null extra value returns early and
     * leaves the extra in place.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) return;

        if (intent.hasExtra("notification")) {
            String type = intent.getStringExtra("notification");
            if (type == null) return;

            AnalyticsHelper.logEvent("EV_NOTIFICATION_CLICK", AnalyticsHelper.getNotificationParam(type));
            try {
                EventDefinitions.LabelNotification labelType = EventDefinitions.LabelNotification.valueOf(type);
                GoogleAnalyticsHandler.trackNotification(EventDefinitions.ActionNotification.click, labelType);
            } catch (IllegalArgumentException e) {
                AnalyticsHelper.logCrashlyticsException(e);
            }

            intent.removeExtra("notification");
        }
    }

    /**
     * Asks before starting an interactive Play Games sign-in. Declining just closes the dialog.
     */
    private void showGooglePlayGamesConnect() {
        new AlertDialog.Builder(this)
                .setMessage("Connect to Google Play Games?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        beginUserInitiatedSignIn();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Restores the Facebook session for a user stored as connected. A failed login disconnects the
     * user, while a cancelled login keeps the stored connection.
     */
    private void checkFacebookSession() {

        if (getCurrentUser().isFacebookConnected()) {
            FacebookHelper.performFacebookLogin(this,
                    new FacebookHelper.FacebookConnectListener() {

                        @Override
                        public void onFailed(boolean canceled) {
                            if (!canceled) {
                                FacebookHelper.disconnectFacebook(MainActivity.this);
                            }
                        }
                    });
        }
    }
    @Override
    public boolean isSignedIn() {
        return super.isSignedIn();
    }
    @Override
    public GoogleApiClient getApiClient() {
        return super.getApiClient();
    }
    @Override
    public void beginUserInitiatedSignIn() {
        super.beginUserInitiatedSignIn();
    }

    /**
     * The prompt appears at most once per attempt, because the flag is cleared before it is shown.
     * It is skipped when sign-in reported an error or the client is already connected.
     */
    @Override
    public void onSignInFailed() {
        if (attemptPlayGamesConnect && !super.hasSignInError() && !getApiClient().isConnected()) {
            attemptPlayGamesConnect = false;
            showGooglePlayGamesConnect();
        }
    }

    @Override
    public void onSignInSucceeded() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }

    /**
     * Touches pass three gates in order. The disable flag swallows everything; then the current
     * intercept listener, called with a null view, may consume the event; only otherwise does
     * normal view dispatch run.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (disableTouchEvents) {
            Logger.d("touchEvents disabled ");
            return true;
        }

        if (touchInterceptListener != null && touchInterceptListener.onTouch(null, ev)) {
            Logger.d("touchInterceptListener consumed touch ");
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Routing works as follows. The rate-app result posts app_return only while the nagging modal
     * is shown. Any other code goes to in-app billing when billing is available, so the
     * cross-promo branch is reached only without billing. Every result is also passed to the
     * active Facebook session and to the UI helper, so share dialogs report completion or errors
     * as FacebookPostEvents.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
        if (requestCode == RequestCode.REQUEST_CODE_RATE_APP.get()) {
            if (NaggingFragment.class.isInstance(modalFragment)) {
                GlobalEventBus.get().post(new NavEvent(this, NavDef.Event.app_return));
            }
        } else if (getMagicHelper() != null && getMagicHelper().isIabAvailable()) {
            getMagicHelper().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == RequestCode.REQUEST_CODE_XPROMO_INTERSTITIAL.get()) {
        }
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e("Activity", String.format(Locale.US,"Error: %s", error.toString()));
                Crashlytics.logException(new RuntimeException("facebook error: " + error.toString()));
                GlobalEventBus.get().post(new FacebookPostEvent(this, "error"));
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.i("Activity", "Success!");
                // The completion gesture from the native dialog becomes the event's action, while
                // errors post the fixed action "error".
                String action = FacebookDialog.getNativeDialogCompletionGesture(data);
                GlobalEventBus.get().post(new FacebookPostEvent(this, action));
            }
        });
    }

    /**
     * Clears pending notifications once the user is back, and re-enables sound unless the stored
     * setting is mute. onPause turns sound off again.
     */
    @Override
    protected void onResume() {
        Crashlytics.log("onResume ");
        BaseBroadcastReceiver.cancelAllNotifications(this);
        MHCrossPromo.getInstance(this).onResume();
        if (uiHelper != null){ uiHelper.onResume();}
        if (Config.enabled(FeatureDef.FT_FACEBOOK_APP_EVENTS)) {
            AppEventsLogger.activateApp(this);
        }
        if (getSoundManager() != null) {
            getSoundManager().setSoundEnabled(getSoundManager().isMuteSetting() ? false : true);
        }
        super.onResume();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (uiHelper != null) uiHelper.onSaveInstanceState(outState);
    }
    @Override
    protected void onPause() {
        Crashlytics.log("onPause ");
        if (MHCrossPromo.getInstance(this) != null) {
            MHCrossPromo.getInstance(this).onPause();
        }

        if (getSoundManager() != null){getSoundManager().setSoundEnabled(false);}
        if (Config.enabled(FeatureDef.FT_FACEBOOK_APP_EVENTS)){
            AppEventsLogger.deactivateApp(this);
        }
        super.onPause();
    }
    /**
     * App-start analytics, sync and the open report run once per process through the application's
     * started flag, not on every onStart.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Crashlytics.log("onStart ");
        MHCrossPromo.getInstance(this).onStart();
        if(getSolitaireApp() != null && !getSolitaireApp().isAppStarted()){
            getSolitaireApp().setAppStarted(true);
            AnalyticsHelper.logEvent("EV_APP_START", AnalyticsHelper.getAppStartParams(this));
            GoogleAnalyticsHandler.trackAppStart(this);
            startSync();
            try {if (Config.enabled(FeatureDef.FT_GROWMOBILE)) {
                        GrowMobileSDK.reportOpen();
                    }
                } catch (Exception e) {
                    AnalyticsHelper.logCrashlyticsException(e);
                }
        }
        if (tourneyHelper != null) {
            tourneyHelper.cancelNotification();
        }
        // The user's timeout is saved, then raised to SCREEN_TIMEOUT only if it is shorter: 15000
        // becomes 20000, while 60000 stays. A stored -1 is left unchanged.
        prevScreenTimeout = android.provider.Settings.System.getInt(getContentResolver(),
                android.provider.Settings.System.SCREEN_OFF_TIMEOUT, SCREEN_TIMEOUT);
        if (prevScreenTimeout != -1 && prevScreenTimeout < SCREEN_TIMEOUT) {
            android.provider.Settings.System.putInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_OFF_TIMEOUT, SCREEN_TIMEOUT);
        }
    }
    /**
     * Leaving the foreground re-arms the tourney notification and the seven-day, inactivity and
     * sale alarms, and records the last play time.
     */
    @Override
    protected void onStop() {
        Logger.d(" isFinishing " + isFinishing());
        Crashlytics.log("onStop isFinishing() " + isFinishing());
        super.onStop();
        MHCrossPromo.getInstance(this).onStop();
        if (tourneyHelper != null) {
            tourneyHelper.setupNotification();
        }
        StatsHelper.saveLastPlayTime(this);
        SevenDaysReceiver.setupAlarm(this);
        InactivityReceiver.setupAlarm(this);
        SaleReceiver.setupAlarm(this, getSalesHelper());
        MegaSaleReceiver.setupAlarm(this);

        // The saved timeout is written back on every stop, so the next onStart reads the
        // user's own value again before raising it.
        android.provider.Settings.System.putInt(getContentResolver(),
                android.provider.Settings.System.SCREEN_OFF_TIMEOUT, prevScreenTimeout);
    }

    /**
     * app_exit is posted only when the activity is really finishing, not when it is rebuilt for a
     * configuration change. Each helper is null-checked before it is released.
     */
    @Override
    protected void onDestroy() {
        Logger.d("onDestroy ");
        Crashlytics.log("onDestroy ");
        if (isFinishing()) {
            postEvent(NavDef.Event.app_exit);
        }
        MHCrossPromo.getInstance(this).onDestroy();
        if (mAnalyticsHelper != null) mAnalyticsHelper.onDestroy();
        if (mFtueHelper != null) mFtueHelper.onDestroy();
        if (mNavManager != null) mNavManager.onDestroy();
        if (uiHelper != null)uiHelper.onDestroy();
        if (mobileSyncHelper != null)mobileSyncHelper.onDestroy();
        if (worldTour != null)worldTour.onDestroy();
        if (achievementsHelper != null)achievementsHelper.onDestroy();
        if (getSalesHelper() != null)getSalesHelper().onDestroy();
        try {
            GlobalEventBus.get().unregister(this);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
        Logger.d("onDestroy");
        super.onDestroy();
        GlobalEventBus.onDestroy();
    }

    /**
     * Wraps the given events in one NavEvent and posts it through NavManager.
     */
    private void postEvent(NavDef.Event... evs) {
        NavManager.post(new NavEvent(this, evs));
    }

    public User getCurrentUser() {
        return user;
    }
    public TourneyHelper getTourneyHelper() {
        return tourneyHelper;
    }

    /**
     * true selects world-tour decoration and false the plain tourney one. The selected city is not
     * changed here.
     */
    public void setWorldTour(boolean hasWorldTour) {
        if (tourneyHelper != null) {
            tourneyHelper.setTourneyDecorator(hasWorldTour ? new WorldTourDecorator() : new TourneyDecorator());
        }
    }
    /**
     * Any positive cityId selects world-tour decoration and keeps the city. Zero or a negative id
     * becomes -1 with the plain decorator, so setWorldTour(0) stores city -1. Nothing changes when
     * tourneyHelper is null.
     */
    public void setWorldTour(int cityId) {
        int localCityId = cityId;
        TourneyDecorator decorator = new TourneyDecorator();
        if (localCityId > 0) {
            decorator = new WorldTourDecorator();
        } else {
            localCityId = -1;
        }
        if (tourneyHelper != null) {
            tourneyHelper.setTourneyDecorator(decorator);
            tourneyHelper.setSelectedCity(localCityId);
        }
    }
    public FtueHelper getmFtueHelper() {
        return mFtueHelper;
    }
    public Tourney getCurrentTourney() {
        return currentTourney;
    }
    public void setDisableTouchEvents(boolean b) {
        disableTouchEvents = b;
    }

    /**
     * Drops the current listener and all stacked ones at once. By contrast,
     * setTouchInterceptListener(null) restores the previous listener.
     */
    public void clearTouchInterceptListeners() {
        mTouchStack.clear();
        touchInterceptListener = null;
    }
    /**
     * requires the touch event to be sent to touch listener first.
     *
     * @param listener
     */
    public void setTouchInterceptListener(View.OnTouchListener listener) {
        // A non-null listener pushes the current one, if any, before replacing it. null pops the
        // previous one back, or leaves null when the stack is empty. Example: set A, then set B (A
        // is stacked); set null restores A; set null again leaves none.
        if (touchInterceptListener != null && listener != null) {
            mTouchStack.push(touchInterceptListener);
        }

        touchInterceptListener = listener != null || mTouchStack.isEmpty() ? listener
                : mTouchStack.pop();
    }
    /**
     * Returns -1 when no game fragment is visible. The value is passed to store tracking
     * unchanged.
     */
    public int getCurrentGameRound() {
        int round = -1;
        if (gameFragment != null && gameFragment.isVisible()) {
            round = gameFragment.getRoundNumber();
        }
        return round;
    }

    public void showMagicStore(boolean zeroMOfferAllowed) {
        showMagicStore(zeroMOfferAllowed, false, false);
    }

    /**
     * Opens the store only when in-app billing is available and store items have loaded; otherwise
     * it shows an alert and logs a non-fatal exception. The zero-magic store opens instead of the
     * normal one when zeroMOfferAllowed is set, the feature is enabled and magic is exactly 0. An
     * extra open event is tracked when the store is shown at game end or because the AI is stuck;
     * if both are true, the stuck label is used.
     */
    public void showMagicStore(boolean zeroMOfferAllowed, boolean showOnEndGame, boolean stuck) {

        if (getMagicHelper().isIabAvailable()) {
            if (getMagicHelper().hasStoreItems()) {
                if (zeroMOfferAllowed&&Config.enabled(FeatureDef.FT_OFFER_ZERO_M) && getMagicHelper().getAvailableMagic() == 0) {
                    GlobalEventBus.get().post(new NavEvent(this, NavDef.Event.store_zerom));
                    GoogleAnalyticsHandler.trackMagicStore(getCurrentGameRound(), EventDefinitions.ActionStore.open, EventDefinitions.LabelStore.zeromagic, 0);
                } else {
                    GlobalEventBus.get().post(new NavEvent(this, NavDef.Event.store));
                    AnalyticsHelper.logEvent("EV_MAGIC_STORE", AnalyticsHelper.getMagicStoreNavigationParam(true, getMagicHelper().getAvailableMagic(), showOnEndGame, stuck));

                    GoogleAnalyticsHandler.trackMagicStore(getCurrentGameRound(), EventDefinitions.ActionStore.open, EventDefinitions.LabelStore.normal, getMagicHelper().getAvailableMagic());

                }
                /* track store opened at end of game or when the AI is stuck */
                if (showOnEndGame == true || stuck == true){
                    EventDefinitions.LabelStore label = EventDefinitions.LabelStore.user_endgame;
                    if (stuck == true){label = EventDefinitions.LabelStore.ai_stuck;}
                    GoogleAnalyticsHandler.trackMagicStore(getCurrentGameRound(), EventDefinitions.ActionStore.open, label, getMagicHelper().getAvailableMagic());
                }

            } else {
                // Missing store items are reported to the user as a connectivity problem.
                Notifier.alert(this, getString(R.string.notifier_text_no_internet));
                AnalyticsHelper.logCrashlyticsException(new RuntimeException("Store Items not available"), false);
            }

        } else {
            Notifier.alert(this, getString(R.string.notifier_text_magic_store_unavailable));
            AnalyticsHelper.logCrashlyticsException(new RuntimeException("Iab not available"), false);

        }
    }

    /**
     * Shows a sale banner when sale banners are allowed and checkSale accepts the current sale;
     * otherwise it shows a cross-promo ad in the given placement zone. Nothing happens once the
     * activity is finishing. The container is made visible first, and a failed ad load hides it
     * again.
     */
    public void setupAdContainer(final ViewGroup  adContainer, String placementZone, Fragment currentFragment){
        if (this.isFinishing() == false) {
            showBannerContainer(true,adContainer);
            final boolean isBuyer = getMagicHelper().isUserBuyer();
            final SaleInfo s = getSalesHelper().getCurrentSale(isBuyer);

            if (canShowSaleBanner() && checkSale(s)) {
                Logger.d("showing sale");
                // An existing web view with id webview anywhere in the activity is reused.
                // Otherwise one is attached to adContainer, which must then be a RelativeLayout
                // for the cast to succeed. If attaching returns null, the banner is skipped.
                CustomWebView mButtonWebView =(CustomWebView)this.findViewById(R.id.webview);
                if (mButtonWebView == null){
                    mButtonWebView = CustomWebView.attachBanner((RelativeLayout) adContainer);
                    if (mButtonWebView == null) {
                        return;
                    }
                }
                onSaleAvailable(mButtonWebView,s,currentFragment);
            } else {
                Logger.d("showing ads");
                adContainer.setVisibility(View.VISIBLE);
                // placementZone must equal a PlacementZone constant name, or valueOf throws
                // IllegalArgumentException.
                mhCrossPromo.attachView(MHxPromo.PlacementZone.valueOf(placementZone), adContainer);
                adContainer.setVisibility(View.VISIBLE);

                mhCrossPromo.display(MHxPromo.PlacementZone.valueOf(placementZone), new MHxPromoCallback() {
                    @Override
                    public void onFail() {
                        adContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onClick() {

                    }

                    @Override
                    public void onView() {

                    }
                });
            }
        }
    }

    /**
     * Loads a promo for the zone without a host view. As in setupAdContainer, the name must match
     * a PlacementZone constant.
     */
    public void setupInterstitialAd(String placementZone) {
        mhCrossPromo.attachWithoutView(MHxPromo.PlacementZone.valueOf(placementZone));
        mhCrossPromo.display(MHxPromo.PlacementZone.valueOf(placementZone),null);
    }
    /**
     * Joins the two enum values with an underscore. Callers pass the result to
     * PlacementZone.valueOf, so every combination in use needs a matching zone constant.
     */
    public String getAdPlacementZone(AdsPlacementDef.AdUnitType type,AdsPlacementDef.AdUnitPlacement placement){
        return type.toString()+"_"+placement.toString();
    }
    /**
     * Cleared once the user taps the sale banner, so later setupAdContainer calls show ads
     * instead. The flag is not persisted and resets with a new activity.
     */
    boolean showSale = true;
    public boolean canShowSaleBanner() {return showSale;}
    public void setShowSaleBanner(boolean showSale) {this.showSale = showSale;
    }
    /**
     * Wires up the sale web view. A tap posts store_sale and disables further sale banners, both
     * queued through the view's post. When the page finishes loading, onLoad runs only if the
     * hosting fragment is still added, because loading can end after the fragment is gone.
     */
    public void onSaleAvailable(final CustomWebView mButtonWebView, SaleInfo s,final Fragment fragment) {
            mButtonWebView.setup(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mButtonWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            GlobalEventBus.get().post(new NavEvent(this, NavDef.Event.store_sale));
                            MainActivity.this.setShowSaleBanner(false);
                        }
                    });
                }
            },new CustomWebView.IOnFinish() {
                @Override
                public void onSuccess() {
                    mButtonWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fragment.isAdded()) {
                                mButtonWebView.onLoad();
                            }
                        }
                    });
                }
            }
            ,true);
            mButtonWebView.loadUrl(getSalesHelper().getWebViewUrl(s,false));

    }

    public void showBannerContainer(boolean show, ViewGroup adContainer) {
        adContainer.setVisibility(show == true ? View.VISIBLE : View.GONE);
        View v = adContainer.findViewById(R.id.webview);
        if (v != null) {

        }
    }

    /**
     * Refreshes the promo conditions, then loads the interstitial for the coming round. Round
     * numbers index AdUnitPlacement.values() starting from 1: round 1 uses the first constant. A
     * round of 0, or one past the last constant, throws ArrayIndexOutOfBoundsException.
     */
    public void setupAdsBetweenRounds(Context context,int nextRoundNumber) {
        refreshXPromoParams();
        String placementZone =getAdPlacementZone(AdsPlacementDef.AdUnitType.MOBILE_INTERSTITIAL,AdsPlacementDef.AdUnitPlacement.values()[nextRoundNumber-1]);
        setupInterstitialAd(placementZone);
    }

    /**
     * A sale qualifies only when it is non-null, store items are loaded, the sales helper allows
     * it and its SKU is a known magic item. A null sale is logged and rejected.
     */
    public boolean checkSale(SaleInfo s) {
        boolean isSaleAvailable = false;
        if (s == null) {
            Logger.d("sale info null");
        } else {
            if (getMagicHelper().hasStoreItems() && getSalesHelper().canShowSale(s)
                    && getMagicHelper().getMagicItem(s.getSku()) != null) {
                isSaleAvailable = true;
            }
        }
        return isSaleAvailable;
    }

    /**
     * Only buyers can get a churning offer, and for them the helper's canShow decides.
     */
    public boolean checkChurningOffer(boolean isBuyer) {
        boolean isOfferAvailable = false;
        if (isBuyer == true) {
            ChurningOfferHelper coh = ChurningOfferHelper.getInstance();
            if (coh.canShow(getApplicationContext())) {
               isOfferAvailable = true;
            }
        }
        return isOfferAvailable;
    }

    /**
     * The margin reaches the sound dialog through the "topMargin" argument.
     */
    public void showSoundMenu(int margin) {
        Bundle bundle = new Bundle();
        bundle.putInt("topMargin", margin);

        SoundFragment fragment = new SoundFragment();
        fragment.setArguments(bundle);
        showDialogFragment(fragment);
    }

    /**
     * Builds a new Tourney from three shuffles and stores it as currentTourney, then marks the
     * tourney started and clears any wait. Pending buy intentions are first reported under the
     * cooldown label. Fixed shuffles, used for initial AI estimation, apply only when the estimate
     * sequence is unfinished, a fixed shuffle exists and the estimation feature is on. Otherwise
     * the helper's regular shuffles are used, or three random shuffles when there is no helper.
     */
    public void startNewTourney() {
        onConsumeBuyIntentions(true);

        Shuffle[] shuffles;
        User user = new User(this);
        boolean aiSequenceFinished = user.getAiSequence().isFinished();

        boolean useFixedShuffle;
        if (shuffleHelper != null) {
            boolean hasFixedShuffle = shuffleHelper.hasFixedShuffle();

            // Without a fixed shuffle the estimation cannot run, so three DEFAULT estimates are
            // saved and the sequence counts as finished.
            if (hasFixedShuffle == false && aiSequenceFinished == false) {
                user.getAiSequence().saveEstimates(new int[] {AiLevel.DEFAULT, AiLevel.DEFAULT, AiLevel.DEFAULT});
                aiSequenceFinished = true;

                GoogleAnalyticsHandler.trackAiEstimate(0,AiLevel.DEFAULT, 0,false, 0);
            }

            Logger.d("aiSequence finished ? " + aiSequenceFinished + " hasFixedShuffle ? " + hasFixedShuffle);

            useFixedShuffle = (aiSequenceFinished == false && hasFixedShuffle == true)
                    && Config.enabled(FeatureDef.FT_AI_INITIAL_ESTIMATION);

            int currentUserLevel = user.getLevel();
            // On the first estimation game the real level is saved, then lowered to DEFAULT plus
            // 40% of its distance above DEFAULT. The fractional part is dropped, the result is
            // capped at MAX_LEVEL_ESTIMATE, and it is never below DEFAULT. For example, a user 10
            // levels above DEFAULT starts 4 above it, unless the cap is lower.
            if (shuffleHelper.getIndex() == 0 && useFixedShuffle) {
                GoogleAnalyticsHandler.trackAiEstimateStart();

                user.getAiSequence().saveLevel(currentUserLevel);

                // Set user to lower level for ai estimation
                if(currentUserLevel != AiLevel.DEFAULT) {
                    int estimateInitialLevel = (int)(AiLevel.DEFAULT + (currentUserLevel - AiLevel.DEFAULT) * 0.4f);
                    estimateInitialLevel = Math.min(estimateInitialLevel, AiLevel.MAX_LEVEL_ESTIMATE);

                    estimateInitialLevel = Math.max(AiLevel.DEFAULT, estimateInitialLevel);
                    user.setLevel(estimateInitialLevel);
                }
            }

            if (useFixedShuffle) {
                shuffles = shuffleHelper.getFixedShuffleValues();
            }
            else {
                shuffles = shuffleHelper.getShuffleValues();
            }
        } else {
            // no shuffle helper, fall back to random shuffles
            shuffles = new Shuffle[]{
                    ShuffleValues.randomShuffle(),
                    ShuffleValues.randomShuffle(),
                    ShuffleValues.randomShuffle()
            };
            useFixedShuffle = false;
        }

        int selectedCity = tourneyHelper.getSelectedCity();
        int filterCountryId = -1;
        int paintCountryId = -1;
        boolean ignoreRepeatedOpponents = false;

        // In a world-tour city that has a country id, the country decides how opponents are
        // chosen. If random names exist for that country, opponents are drawn normally and later
        // painted with it. Otherwise opponents are filtered to that country and the
        // repeated-opponent check is ignored.
        if (selectedCity > 0) {
            CityInfo cityInfo = worldTour.getCityForId(selectedCity);
            if(cityInfo.getCountryId() != null) {
                if(worldTour.randomNamesAvailable(cityInfo.getCountryId())) {
                    ignoreRepeatedOpponents = false;
                    paintCountryId = cityInfo.getCountryId();
                }
                else {
                    ignoreRepeatedOpponents = true;
                    filterCountryId = cityInfo.getCountryId();
                }
            }
        }

        Logger.d("filterCountryId " + filterCountryId + " paintCountryId " + paintCountryId + " ignoreRepeated " + ignoreRepeatedOpponents);
        currentTourney = new Tourney(this, user, shuffles, useFixedShuffle,filterCountryId, ignoreRepeatedOpponents);
        // Painting runs for any selected city. paintCountryId stays -1 when the country had no
        // random names or no id.
        if (selectedCity > 0) {
            worldTour.paintOpponents(currentTourney.getOpponents(), paintCountryId);
        }

        AnalyticsHelper.logEvent("EV_TOURNAMENT_START", AnalyticsHelper.getUsedMagicParams(getTourneyHelper()));

        getTourneyHelper().clearWait();
        getTourneyHelper().setTourneyStarted(true);
    }

    /**
     * Records one more win in the local total, the weekly tally for the current week of the year
     * and the sync history. The leaderboard and achievements are updated only on the Play release
     * while signed in. The count is computed before it is stored, so the first win ever (count 1)
     * fires the tracker's first-win event.
     */
    public void onTourneyWin() {
        int numTourneyWins = getTourneyHelper().getTotalTourneyWins() + 1;

        MobileSyncHistory.getInstance(getApplicationContext()).sendEvent("tourneyWins", 1);

        getTourneyHelper().setTotalTourneyWins(numTourneyWins);
        getTourneyHelper().setTourneyWon(true);

        getTourneyHelper().incrementWinsPerWeek(numTourneyWins, Calendar.getInstance().get(Calendar.WEEK_OF_YEAR));

        if (ReleaseConfig.isPlay() && isSignedIn()) {
            PlayGamesHelper.incrementLeaderboardScore(getApiClient(), getString(R.string.play_leaderboard_id));
        }

        if (ReleaseConfig.isPlay() && isSignedIn()) {
            getAchievementHelper().onTourneyFinished(true, getApiClient());
        }
        GoogleAnalyticsHandler.setTourneyWins(numTourneyWins);

        if (numTourneyWins == 1 && getMobileTracker() != null) {
            getMobileTracker().measureEvent("firstTournamentWin");
        }
    }

    /**
     * Returns false when there is no tourney helper or win-based FTUE is off; otherwise the helper
     * decides.
     */
    public boolean isFTUE() {

        return ((getTourneyHelper() != null) && (Config.enabled(FeatureDef.FT_FTUE_TOURNEY_WIN_BASED))) ? getTourneyHelper().isFTUE() : false;
    }
    /**
     * With the feature or dimension off, cooldown is always allowed. With both on, it needs FTUE
     * to be over and more games played than the FTUE count. For example, 5 FTUE games with 5
     * played gives no cooldown, while 6 played allows it.
     */
    public boolean canHaveCooldown() {
        boolean dimCooldown = Config.enabled(FeatureDef.FT_COOLDOWN_OFF_IN_FTUE, this) && (COOLDOWN_OFF_IN_FTUE.get() == DimensionDef.FeatureIntegerValue.TRUE.ordinal());

        boolean gamesPastFTUE = getTourneyHelper().getGamesPlayed_FTUE() < getTourneyHelper().getGamesPlayed();

        // with the dimension on, cooldown applies only outside FTUE and after the FTUE games
        boolean canHaveCooldown = ((!dimCooldown) || (!isFTUE())) && ((!dimCooldown) || (gamesPastFTUE));

        return canHaveCooldown;
    }

    /**
     * Starts a wait only when a tourney is available and cooldown is allowed. The
     * non-short-circuit & evaluates canHaveCooldown even when the first test is false.
     */
    public void startTourneyWait() {
        boolean hasCooldown = getTourneyHelper().isTourneyAvailable() & (canHaveCooldown());

        if (hasCooldown) {
            getTourneyHelper().startTourneyWait();
        }
    }
    /**
     * Ends a tourney in this order: reports buy intentions under the tourney label, stops the
     * tourney, bumps the played count, handles a win, sets or clears the wait, settles magic use,
     * may sync, then logs the result.
     */
    public void tourneyFinished(boolean didWin) {
        Logger.d(" didWin " + didWin);

        onConsumeBuyIntentions(false);

        getTourneyHelper().setTourneyStarted(false);
        int num = getTourneyHelper().getTotalTourneyPlayed();

        // num still holds the count before this tourney, so 0 means the first tourney ever has
        // just finished. The conversion report also depends on the version first installed.
        if (num == 0) {
            int firstVersionCode = StatsHelper.getFirstLaunchVersionCode(this);

            if (Config.available(FeatureDef.FT_ADWORDS_TRACKING, firstVersionCode)) {
                //AdWords conversion snippet
                AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
                        "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "1.000000", true);
            }
        }

        // The pre-increment stores the new count, so 0 becomes 1 after the first tourney.
        getTourneyHelper().setTotalTourneyPlayed(++num);

        if (didWin) {
            onTourneyWin();
        }

        // A win clears the wait for dolphin users and in world-tour cities. Every other finish
        // goes to startTourneyWait, which may still skip the cooldown.
        if (didWin && getMagicHelper().isUserDolphin()) {
            getTourneyHelper().clearWait();
        } else {
            if (didWin && tourneyHelper.getSelectedCity() > 0){
                getTourneyHelper().clearWait();
            }else {
                startTourneyWait();
            }
        }

        //compute Magic used to win/lose
        getMagicHelper().onTourneyFinished(didWin);


        String userId = user.getFacebookId();
        // Upload sync needs a Facebook id registered for sync, the upload feature, a network and a
        // live connection. When the has-data value is 0, a validation request is sent first;
        // otherwise a normal request is sent, but only when the helper allows it.
        if (!TextUtils.isEmpty(userId) && MobileSyncHelper.isUserRegistered(userId, getApplicationContext()) &&
            (Config.enabled(FeatureDef.FT_FACEBOOK_DATA_SYNC_UPLOAD) && (ConnectivityUtils.hasNetworkConnection(this)) && (user.isFacebookConnected()))) {

            int userHasData = MobileSyncHelper.getUserHasData(getApplicationContext());
            if(userHasData == 0) {
                mobileSyncHelper.makeMobileSyncRequestValidation();
            }
            else if(mobileSyncHelper.canMakeRequest == true) {
                mobileSyncHelper.makeMobileSyncRequest();
            }
        }

        AnalyticsHelper.logEvent("EV_TOURNAMENT_END", AnalyticsHelper.getWinParams(didWin));

        GoogleAnalyticsHandler.trackTournament(EventDefinitions.ActionTournament.end,
                didWin ? EventDefinitions.LabelTournament.win : EventDefinitions.LabelTournament.lose);
    }
    /**
     * With the store version check on, the sales refresh is left to onUpdateAvailable; otherwise
     * sales start at once. The CDN control object is refreshed separately when that feature is on.
     */
    public void startSync() {
        Logger.d("has network? " + ConnectivityUtils.hasNetworkConnection(this));

        if (Config.enabled(FeatureDef.FT_NAGGING_STORE_CHECK)) {
            GooglePlayStoreHelper.checkUpdatedVersion(getPackageName(), Utils.getAppVersionName(this));
        } else if (getSalesHelper() != null) {
            getSalesHelper().onAppStart();
        }

        if (Config.enabled(FeatureDef.FT_CDN_CONTROL)) {
            ConfigHandler cHandler = getControlHandler();
            if (cHandler != null) {
                cHandler.refreshControlObject();
            }
        }
    }
    public PlayGamesHelper getAchievementHelper() {
        return achievementsHelper;
    }
    public ShuffleIdHelper getShuffleHelper() {
        return shuffleHelper;
    }

    /**
     * Only events sent by FacebookHelper, for a user with an id, update analytics and promo
     * conditions.
     */
    @Subscribe
    public void onUserDetailsChanged(UserDetailsChangedEvent event) {
        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
            if (event.sender instanceof FacebookHelper) {
                GoogleAnalyticsHandler.onUserSignIn(user);
                refreshXPromoParams();
            }
        }
    }
    /**
     * A failed update is logged and ignored, so sales still refresh afterwards.
     */
    @Subscribe
    public void onUpdateAvailable(UpdateAvailableEvent event) {
        try {
            GooglePlayStoreHelper.updateLiveVersion(this, event.sender);
        } catch (Exception e) {
            Logger.e(e);
        }
        /* always refresh sales after the update check */
        if (getSalesHelper() != null) {
            getSalesHelper().onAppStart();
        }
    }
    /**
     * Clicks and views are counted separately. Nothing is sent until onConsumeBuyIntentions runs.
     */
    public void onBuyIntention(boolean clickedBuyButton) {
        if (clickedBuyButton) {
            buyIntentionCountClick++;
        } else {
            buyIntentionCountView++;
        }
    }
    /**
     * Reports each non-zero counter once and sets it to zero. cooldown true (tourney start) uses
     * count_cooldown, and false (tourney end) uses count_tourney. Example: 2 views and 1 click
     * send two events, and both counters end at 0. Zero counters send nothing.
     */
    public void onConsumeBuyIntentions(boolean cooldown) {
        EventDefinitions.ActionBuyIntention val = cooldown ? EventDefinitions.ActionBuyIntention.count_cooldown : EventDefinitions.ActionBuyIntention.count_tourney;

        if (buyIntentionCountClick > 0) {
            GoogleAnalyticsHandler.trackBuyIntention(true, val, buyIntentionCountClick);
            buyIntentionCountClick = 0;
        }
        if (buyIntentionCountView > 0) {
            GoogleAnalyticsHandler.trackBuyIntention(false, val, buyIntentionCountView);
            buyIntentionCountView = 0;
        }
    }
    public WorldTour getWorldTour() {
        return worldTour;
    }

    /**
     * Needs the container view to exist. Before Honeycomb the container's window token is used.
     * Later versions hide the keyboard through the focused view with HIDE_NOT_ALWAYS and do
     * nothing when no view has focus.
     */
    public void hideSoftKeyboard() {
        View dummy = findViewById(R.id.container);
        if (dummy != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    imm.hideSoftInputFromWindow(dummy.getWindowToken(), 0);
                } else {
                    if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }
        }
    }

    /**
     * Bus handler for keyboard-hide requests posted elsewhere. A NullPointerException from hiding
     * is caught and dropped.
     */
    @Subscribe
    public void onHideSoftKeyboard(HideSoftKeyboardEvent event) {
        try {
            hideSoftKeyboard();
        } catch (NullPointerException npe) {
        }
    }
    public MobileAppTracker getMobileTracker(){
        return this.mobileAppTracker;
    }


}
