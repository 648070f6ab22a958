/*
 * Maps each feature constant to a fixed string key that callers read through get(). Each constant
 * passes its key to the constructor, which stores it in a private field. That happens once when
 * the enum class initializes, and nothing in this enum changes the field afterwards. The Java
 * identifier and the key are separate strings: name() gives FT_PARSE while get() gives
 * parseIntegration.
 */
package com.solvavex.build;

/**
 * Constant names do not predict their keys, so search by the literal. FT_INTERSTITIAL_APPLOVIN
 * holds sdkAppLovinInterstitial and FT_INTERSTITIAL_FAN holds interstitial_applovin. Suffixes such
 * as _v2 in sounds_v2 or statsLocal_v2, and the 2 in parseLeaderboard2, belong to the key itself.
 * Editing a literal changes the string get() returns for that constant while its identifier stays
 * the same.
 */
public enum FeatureDef {
    /**
     * Declaration order fixes ordinal() and the order of values(), so inserting a constant in the
     * middle shifts the ordinal of every constant after it. Each later constant line starts with a
     * comma. A constant appended at the end therefore needs its own leading comma and must sit
     * before the lone semicolon that closes the list.
     */
    FT_ENABLE_DOLPHIN_SALE_PACKAGE("dolphinSalePackage")
    , FT_ENABLE_NATIVE_SALE_BUTTON("nativeSaleButtonEnable")
    , FT_ENABLE_CHURNING_OFFER("churningOffer")
    , FT_ENABLE_NATIVE_FEEDBACK_MODAL("nativeFeedbackModal")
    , FT_FACEBOOK_DATA_SYNC_UPLOAD("syncDataOnServerV2")
    , FT_FACEBOOK_DATA_SYNC_DOWNLOAD("syncDataOnDeviceV2")
    , FT_OFFER_UPSELL("upSellOffer")
    , FT_OFFER_ZERO_M("zeroMagicOffer")
    , FT_PARSE("parseIntegration")
    , FT_LEADERBOARD("parseLeaderboard2")
    , FT_STATISTICS("parseStatistics")
    , FT_LEADERBOAR_API("leaderboardApi")
    , FT_LEADERBOARD_WEEK_PRE_RESET_NOTIFICATIONS("leaderboardApiPreResetNotifications")
    , FT_LEADERBOARD_WEEK_RESET_NOTIFICATION("leaderboardApiResetNotification")
    , FT_LEADERBOARD_REWARD("leaderboardReward")
    , FT_LEADERBOARD_LOCAL_WINS("leaderboardLocalWins")
    , FT_LEADERBOARD_WEEK_RESET("leaderboardWeekReset")
    , FT_PARSE_SEND_ON_TW("parseSendScoreOnTW")
    , FT_ADWORDS_TRACKING("adwordsTracking")
    , FT_UI_TABLET("uiTablet")
    , FT_FREE_MAGIC_DISPERSED("freeMagicDispersed")
    , FT_ORIENTATION_CHANGE("orientationChange")
    , FT_ORIENTATION_CHANGE_OVERRIDE("orientationChangeOverride")
    , FT_VIDEO_VUNGLE("video_svungle")
    , FT_VIDEO_ADCOLONY("video_adcolony")
    , FT_VIDEO_ADMOB("video_admob")
    , FT_BANNER_ADMOB("banner_admob")
    , FT_BANNER_FAN("banner_fan")
    , FT_BANNER_APPLOVIN("banner_applovin")
    , FT_INTERSTITIAL_ADMOB("interstitial_admob")
    , FT_INTERSTITIAL_FAN("interstitial_applovin")
    , FT_INTERSTITIAL_CHARTBOOST("interstitial_chartboost")
    , FT_STORE_AI_PAUSE_SIMULATION("ai_pause_simulation")
    , FT_STORE_PAUSE("store_pause")
    , FT_NAVIGATION_INVITE_ON_WIN("inviteFriendsOnTourneyWin")
    , FT_NAVIGATION_INVITE_ON_LOSE("inviteFriendsOnTourneyLose")
    , FT_INVITE_FRIENDS("inviteFriends")
    , FT_INVITE_FRIENDS_REWARD("inviteFriendsReward")
    , FT_INVITE_FRIENDS_COOLDOWN_ON_INVITE("inviteFriendsCooldownOnInvite")
    , FT_EVO_DRAWER("evoDrawer")
    , FT_APPSEE("appsee")
    , FT_CARDS_PACK_TABLET("cardsPackTablet")
    , FT_UPDATE_BLOCK("updateBlocking")
    , FT_AI_PLAY_TIME_BOOST("aiPlayTimeBoost")
    , FT_SWRVE("swrveIntegration")
    , FT_NEWRELIC("newRelicIntegration")
    , FT_GAME_RUNNING_IN_BACKGROUND("gameRunningInBackground")
    , FT_NAGGING_CDN_CONTROL("cdnAutoUpdate")
    , FT_NAGGING_STORE_CHECK("storeBasedNagging")
    , FT_NAGGING_DISPLAY_ENDGAME("displayNaggingOnEndGame")
    , FT_CDN_CONTROL("cdnControl")
    , FT_SOUNDS("sounds_v2")
    , FT_KOCHAVA("kochava")
    , FT_FIKSU("fiksu")
    , FT_TUNE("tuneTracking")
    , FT_CDN_AVATAR_ONTHEFLY("avatarsRecycle")
    , FT_CDN_AVATAR_EXCLUSIVE("avatarCdnExclusive")
    , FT_INTERSTITIAL_APPLOVIN("sdkAppLovinInterstitial")
    , FT_SDK_APPLOVIN_VIDEO("sdkAppLovinVideo")
    , FT_THEME_MANAGER("themeManager")
    , FT_THEME_HALLOWEEN("halloweenTheme")
    , FT_XPROMO_S3A_COHORT("xPromoS3ACohort")
    , FT_XPROMO_S3A_NON_PAYERS("xPromoS3ANonPayers")
    , FT_XPROMO_S3A_PAYERS("xPromoS3APayers")
    , FT_XPROMO_ALWAYS("xPromoAlways")
    , FT_XPROMO_S3A_COHORT_SELECT_DAU("xPromoS3ACohortSelectionDAU")
    , FT_GROWMOBILE("growMobile")
    , FT_STATS_LOCAL("statsLocal_v2")
    , FT_STATS_SEND_TOURNEY_WIN("statsSendTourneyWin_v2")
    , FT_STATS_SEND_WIN("statsSendWin_v2")
    , FT_STATS_SEND_ANY("statsSendAny_v2")
    , FT_STATS_SEND_RESULTS_ONLY_ON_TOURNEY_END("statsSendOnlyOnTourneyEnd_v2")
    , FT_STATS_SEND_EMPTY_ON_FB_LOGIN("statsSendEmptyResultsOnFbLogIn_v2")
    , FT_ANIM_TOURNEY_TREE("animTourneyTree")
    , FT_GUI_TOURNEY_TREE_FLAG("guiTourneyTreeFlag")
    , FT_GUI_PENDING_FRAGMENT_DURING_PAUSED("guiPendingFragmentTransitionDuringPaused")
    , FT_FEEDBACK_FLOW("feedbackFlow")
    , FT_ANIM_FOUNDATION_SLOW("animFoundationSlow")
    , FT_ANIM_CARD_SPEED_DYNAMIC("animCardSpeedDynamic")
    , FT_AI_INITIAL_ESTIMATION("aiInitialEstimation")
    , FT_TEST_SELECTION("testSelectionAlgo")
    , FT_COOLDOWN_ON_PROCESS_KILL("cooldownOnProcessKill")
    , FT_COOLDOWN_OFF_IN_FTUE("cooldownOffInFtue")
    , FT_SALE_CHECK_RESOURCE("saleCheckResource")
    , FT_SALE_CLEAN_UP("saleCleanUp")
    , FT_ID_USE_GOOGLE_ADVERTISING ("idUseGoogleAdvertisingId")
    , FT_GCM("gcmIntegration")
    , FT_QA_DEVICE("qaDevice")
    , FT_FB_OG_STORY("openGraphStory")
    , FT_FB_OG_STORY_EXPLICIT_FLOW("openGraphStoryExplicitFlow")
    , FT_FB_OG_STORY_IMPLICIT_FLOW("openGraphStoryImplicitFlow")
    , FT_FB_LOCATION("fbLocation")
    , FT_SYNC_COUNTRY_ID("apiSyncCountryId")
    , FT_NAVIGATION_START_TOURNEY_AFTER_TUTORIAL("navigationStartTourneyAfterTutorial")
    , FT_NAVIGATION_MANAGER("navigationManager")
    , FT_NAVIGATION_SHARE_SCREEN("navigationShareScreen")
    , FT_FTUE_TOURNEY_WIN_BASED("tourneyWonBasedFtue")
    , FT_NOTIFICATION_SEVEN_DAYS("notificationSevenDays")
    , FT_NOTIFICATION_INACTIVE_USER("notificationInactiveUser")
    , FT_ENGAGED_NON_PAYER_OFFER("engagedNonPayerOffer")
    , FT_ECHO_TOURNEY_WINS("echoTourneyWins")
    , FT_BANNER_ADS_AVAILABLE_DURING_NP_SALE("adsAvailableDuringNonPayerSale")
    , FT_INTERSTITIAL_ADS_AVAILABLE_FOR_PAYERS("interstitialAdsAvailableForPayers")
    , FT_NOTIFICATION_SALE("notificationSale")
    , FT_STATISTICS_LOCAL_STATS("statisticsSumWithLocal")
    , FT_MH_ANALYTICS("mhAnalytics")
    , FT_GUI_WIN_SHARE_HEADER("guiWinShareHeader")
    , FT_GUI_WIN_SHARE_ROUND_CORNERS("guiWinShareRoundImage")
    , FT_STORE_BUY_INTENTION("storeBuyIntention")
    , FT_FACEBOOK_APP_EVENTS("facebookAppEvents")
    , FT_SHUFFLE_FROM_FILE("shuffleFromFile")
    , FT_FACEBOOK_APP_INVITE_BETA("facebookAppInviteBeta")
    , FT_WORLD_TOUR("worldTour")
    , FT_WORLD_TOUR_FACEBOOK_LOGIN_MANDATORY("worldTourFacebookLoginMandatory")
    , FT_WORLD_TOUR_AUTO_LOGIN("worldTourFacebookAutoLogin")
    , FT_WORLD_TOUR_LOCAL_SLICES("worldTourLocalSlices")
    , FT_WORLD_TOUR_LOCALE_EN_ONLY("worldTourLocaleEnOnly")
    , FT_WORLD_TOUR_COMING_SOON("worldTourComingSoon")
    , FT_BTN_CLOSE_COOLDOWN("btnCloseCooldown")
    , FT_WORLD_TOUR_GENERATED_OPPONENT("worldTourGeneratedOpponent")
    , FT_WORLD_TOUR_PLAYED_BEFORE("worldTourAvailableForPreviousPlay")
    , FT_OG_STORY_INVITE("ogStoryInvite")
    , FT_OG_STORY_INVITE_REWARD("ogStoryInviteReward")
    , FT_OG_STORY_LEADERBOARD_LOSE("ogStoryLeaderboardLose")
    , FT_OG_STORY_LEADERBOARD_WIN("ogStoryLeaderboardWin")
    , FT_OG_STORY_TOURNEY_LOSE("ogStoryTourneyLose")
    , FT_OG_STORY_TOURNEY_WIN("ogStoryTourneyWin")
    , FT_ADS_BETWEEN_ROUNDS("adsBetweenRounds")
    , FT_XPROMO_BETWEEN_ROUNDS("xPromoBetweenRounds")

    ;


    /**
     * Holds the key passed to the constructor. It is private to this enum and assigned only in the
     * constructor, so each constant keeps the same key for as long as the class is loaded.
     */
    private String def;

    /**
     * Enum constructors are implicitly private and run once per constant, in declaration order,
     * while the enum class initializes. Each constant's key is therefore set before any other code
     * can reach the constant.
     */
    FeatureDef(String name) {
        // Stores the reference as given, and because a String is immutable, get() later hands back
        // the same text.
        this.def = name;
    }

    /**
     * Hands back the stored key with no prefix, trimming or case change. FT_PARSE.get() is
     * parseIntegration, while FT_PARSE.name() and toString() give FT_PARSE, since toString() is
     * not overridden here.
     */
    public String get() {
        // No constant passes null, so each one returns its declared literal.
        return def != null ? def : "";
    }
}
