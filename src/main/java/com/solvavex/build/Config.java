/*
 * Keeps one shared, process-wide table of named feature flags, keyed by name. The static block
 * seeds the defaults the first time the class is used, so they are in place before any query. On
 * Amazon builds it then overwrites a set of those defaults with false. At run time, onConfig
 * replaces entries by name and posts a ConfigChangeEvent so listeners can react. Callers query
 * through enabled, available and getFeature. An unknown name gives false or null from these, never
 * an exception.
 */
package com.solvavex.build;

import android.content.Context;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.ReleaseConfig;
import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.events.ConfigChangeEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.mready.android.utils.Logger;

public class Config {

    /**
     * This is a compile-time constant. It gates ENABLE_LDB, ENABLE_INVITE and isEvoEnabled.
     */
    public static final boolean DEBUG = false;

    /**
     * The | on two constants folds at compile time, so while DEBUG is false both flags are false.
     * They change only by editing DEBUG or the literal.
     */
    public static final boolean ENABLE_LDB = DEBUG | false;
    public static final boolean ENABLE_INVITE = DEBUG | false;


    /**
     * Holds one Feature per name, keyed by Feature.getName(), and a later put with the same name
     * replaces the earlier one. Every query and update in this class works on this single shared
     * map, and because it is public, other code can also read or change it directly.
     */
    public static final Map<String, Feature> sfMap = new HashMap<>();

    static {
        // Seeds the defaults. Order matters only where a name repeats, because the later put wins.
        addFeature(new Feature(FeatureDef.FT_OFFER_UPSELL, true));
        addFeature(new Feature(FeatureDef.FT_OFFER_ZERO_M, true));
        // This is the three-argument form, which also passes an int into Feature. What that int
        // controls is decided inside Feature.
        addFeature(new Feature(FeatureDef.FT_ADWORDS_TRACKING, 16, true));
        addFeature(new Feature(FeatureDef.FT_FB_OG_STORY, false));
        addFeature(new Feature(FeatureDef.FT_FB_OG_STORY_EXPLICIT_FLOW, false));
        addFeature(new Feature(FeatureDef.FT_FB_OG_STORY_IMPLICIT_FLOW, false));
        addFeature(new Feature(FeatureDef.FT_OG_STORY_INVITE, false));
        addFeature(new Feature(FeatureDef.FT_OG_STORY_INVITE_REWARD, false));

        addFeature(new Feature(FeatureDef.FT_OG_STORY_LEADERBOARD_WIN, false));
        addFeature(new Feature(FeatureDef.FT_OG_STORY_LEADERBOARD_LOSE, false));
        addFeature(new Feature(FeatureDef.FT_OG_STORY_TOURNEY_WIN, false));
        addFeature(new Feature(FeatureDef.FT_OG_STORY_TOURNEY_LOSE, false));


        addFeature(new Feature(FeatureDef.FT_PARSE, false));
        addFeature(new Feature(FeatureDef.FT_PARSE_SEND_ON_TW, true));

        addFeature(new Feature(FeatureDef.FT_STATISTICS, true));
        addFeature(new Feature(FeatureDef.FT_STATISTICS_LOCAL_STATS, true));

        addFeature(new Feature(FeatureDef.FT_LEADERBOAR_API, false));
        addFeature(new Feature(FeatureDef.FT_LEADERBOARD_WEEK_PRE_RESET_NOTIFICATIONS, false));
        addFeature(new Feature(FeatureDef.FT_LEADERBOARD_WEEK_RESET_NOTIFICATION, false));
        addFeature(new Feature(FeatureDef.FT_LEADERBOARD_REWARD, true));
        addFeature(new Feature(FeatureDef.FT_LEADERBOARD_LOCAL_WINS, false));
        addFeature(new Feature(FeatureDef.FT_LEADERBOARD_WEEK_RESET, false));

        addFeature(new Feature(FeatureDef.FT_FREE_MAGIC_DISPERSED, true));
        addFeature(new Feature(FeatureDef.FT_SALE_CHECK_RESOURCE, true));
        addFeature(new Feature(FeatureDef.FT_SALE_CLEAN_UP, true));

        addFeature(new Feature(FeatureDef.FT_VIDEO_VUNGLE, false));
        addFeature(new Feature(FeatureDef.FT_VIDEO_ADCOLONY, false));
        addFeature(new Feature(FeatureDef.FT_VIDEO_ADMOB, true));
        addFeature(new Feature(FeatureDef.FT_SDK_APPLOVIN_VIDEO, true));
        addFeature(new Feature(FeatureDef.FT_BANNER_ADMOB, true));
        addFeature(new Feature(FeatureDef.FT_BANNER_FAN, false));
        addFeature(new Feature(FeatureDef.FT_BANNER_APPLOVIN, false));
        addFeature(new Feature(FeatureDef.FT_INTERSTITIAL_ADMOB, true));
        addFeature(new Feature(FeatureDef.FT_INTERSTITIAL_FAN, false));
        addFeature(new Feature(FeatureDef.FT_INTERSTITIAL_CHARTBOOST, false));
        addFeature(new Feature(FeatureDef.FT_INTERSTITIAL_APPLOVIN, true));
        addFeature(new Feature(FeatureDef.FT_UI_TABLET, true));
        addFeature(new Feature(FeatureDef.FT_ORIENTATION_CHANGE, false));
        addFeature(new Feature(FeatureDef.FT_ORIENTATION_CHANGE_OVERRIDE, true));
        addFeature(new Feature(FeatureDef.FT_CARDS_PACK_TABLET, false));

        addFeature(new Feature(FeatureDef.FT_STORE_AI_PAUSE_SIMULATION, false));

        addFeature(new Feature(FeatureDef.FT_EVO_DRAWER, false));
        addFeature(new Feature(FeatureDef.FT_APPSEE, false));

        addFeature(new Feature(FeatureDef.FT_AI_PLAY_TIME_BOOST, true));
        addFeature(new Feature(FeatureDef.FT_GAME_RUNNING_IN_BACKGROUND, true));

        addFeature(new Feature(FeatureDef.FT_NAGGING_STORE_CHECK, false));
        addFeature(new Feature(FeatureDef.FT_NAGGING_CDN_CONTROL, true));
        addFeature(new Feature(FeatureDef.FT_NAGGING_DISPLAY_ENDGAME, false));

        addFeature(new Feature(FeatureDef.FT_SOUNDS, true));
        addFeature(new Feature(FeatureDef.FT_SWRVE, false));

        addFeature(new Feature(FeatureDef.FT_KOCHAVA, false));
        addFeature(new Feature(FeatureDef.FT_TUNE, true));

        addFeature(new Feature(FeatureDef.FT_FIKSU, false));
        addFeature(new Feature(FeatureDef.FT_NEWRELIC, false));
        addFeature(new Feature(FeatureDef.FT_CDN_CONTROL, true));
        addFeature(new Feature(FeatureDef.FT_CDN_AVATAR_ONTHEFLY, true));

        addFeature(new Feature(FeatureDef.FT_UPDATE_BLOCK, false));

        addFeature(new Feature(FeatureDef.FT_CDN_AVATAR_EXCLUSIVE, false));
        addFeature(new Feature(FeatureDef.FT_THEME_MANAGER, false));
        addFeature(new Feature(FeatureDef.FT_THEME_HALLOWEEN, false));


        // set returns a Feature, so the properties chain inside the one addFeature call.
        // payingStatus stores the enum constant's name() string, not the enum itself.
        addFeature(new Feature(FeatureDef.FT_XPROMO_S3A_COHORT, false)
                .set(FeatureProperty.start, 1417996800L)
                .set(FeatureProperty.end, 1451520000L)
                .set(FeatureProperty.payingStatus, EventDefinitions.PayingStatus.non_payer.name())
                .set(FeatureProperty.minTimeSpent, 604800L));

        // Same shape as the cohort entry, plus maxVersion, which is stored as a dotted string
        // rather than a number.
        addFeature(new Feature(FeatureDef.FT_XPROMO_S3A_NON_PAYERS, false)
                .set(FeatureProperty.start, 1418601600L)
                .set(FeatureProperty.end, 1451520000L)
                .set(FeatureProperty.payingStatus, EventDefinitions.PayingStatus.non_payer.name())
                .set(FeatureProperty.minTimeSpent, 604800L)
                .set(FeatureProperty.maxVersion, "1.0.21"));

        addFeature(new Feature(FeatureDef.FT_XPROMO_S3A_PAYERS, false)
                .set(FeatureProperty.start, 1419811200L)
                .set(FeatureProperty.end, 1451520000L)
                .set(FeatureProperty.payingStatus, EventDefinitions.PayingStatus.payer.name())
                .set(FeatureProperty.minTimeSpent, 604800L)
                .set(FeatureProperty.maxVersion, "1.0.21"));

        addFeature(new Feature(FeatureDef.FT_XPROMO_S3A_COHORT_SELECT_DAU, false));


        addFeature(new Feature(FeatureDef.FT_GROWMOBILE, true));
        addFeature(new Feature(FeatureDef.FT_STATS_LOCAL, true));
        addFeature(new Feature(FeatureDef.FT_STATS_SEND_TOURNEY_WIN, false));
        addFeature(new Feature(FeatureDef.FT_STATS_SEND_WIN, false));
        addFeature(new Feature(FeatureDef.FT_STATS_SEND_ANY, false));
        addFeature(new Feature(FeatureDef.FT_STATS_SEND_RESULTS_ONLY_ON_TOURNEY_END, false));
        addFeature(new Feature(FeatureDef.FT_STATS_SEND_EMPTY_ON_FB_LOGIN, true));


        addFeature(new Feature(FeatureDef.FT_ANIM_TOURNEY_TREE, true));
        addFeature(new Feature(FeatureDef.FT_GUI_TOURNEY_TREE_FLAG, true));

        addFeature(new Feature(FeatureDef.FT_ANIM_FOUNDATION_SLOW, false));
        addFeature(new Feature(FeatureDef.FT_ANIM_CARD_SPEED_DYNAMIC, 35, true));

        addFeature(new Feature(FeatureDef.FT_GUI_PENDING_FRAGMENT_DURING_PAUSED, false));
        addFeature(new Feature(FeatureDef.FT_GUI_WIN_SHARE_ROUND_CORNERS, false));
        addFeature(new Feature(FeatureDef.FT_GUI_WIN_SHARE_HEADER, true));

        addFeature(new Feature(FeatureDef.FT_FEEDBACK_FLOW, true));

        addFeature(new Feature(FeatureDef.FT_AI_INITIAL_ESTIMATION, true));

        addFeature(new Feature(FeatureDef.FT_TEST_SELECTION, false));

        addFeature(new Feature(FeatureDef.FT_COOLDOWN_ON_PROCESS_KILL, false));
        addFeature(new Feature(FeatureDef.FT_COOLDOWN_OFF_IN_FTUE, false));

        addFeature(new Feature(FeatureDef.FT_FTUE_TOURNEY_WIN_BASED, true));

        addFeature(new Feature(FeatureDef.FT_GCM, true));
        addFeature(new Feature(FeatureDef.FT_ID_USE_GOOGLE_ADVERTISING, true));
        addFeature(new Feature(FeatureDef.FT_NOTIFICATION_SEVEN_DAYS, true));
        addFeature(new Feature(FeatureDef.FT_NOTIFICATION_INACTIVE_USER, false));

        addFeature(new Feature(FeatureDef.FT_NOTIFICATION_SALE, false));

        addFeature(new Feature(FeatureDef.FT_INVITE_FRIENDS, false));
        addFeature(new Feature(FeatureDef.FT_INVITE_FRIENDS_REWARD, false));
        addFeature(new Feature(FeatureDef.FT_INVITE_FRIENDS_COOLDOWN_ON_INVITE, true));

        addFeature(new Feature(FeatureDef.FT_SYNC_COUNTRY_ID, true));

        addFeature(new Feature(FeatureDef.FT_NAVIGATION_SHARE_SCREEN, true));
        addFeature(new Feature(FeatureDef.FT_NAVIGATION_INVITE_ON_WIN, false));
        addFeature(new Feature(FeatureDef.FT_NAVIGATION_INVITE_ON_LOSE, false));

        addFeature(new Feature(FeatureDef.FT_ECHO_TOURNEY_WINS, false));

        addFeature(new Feature(FeatureDef.FT_BANNER_ADS_AVAILABLE_DURING_NP_SALE, false));

        addFeature(new Feature(FeatureDef.FT_MH_ANALYTICS, true));

        addFeature(new Feature(FeatureDef.FT_STORE_BUY_INTENTION, false));

        addFeature(new Feature(FeatureDef.FT_FACEBOOK_APP_EVENTS, true));

        addFeature(new Feature(FeatureDef.FT_FACEBOOK_DATA_SYNC_UPLOAD, false));
        addFeature(new Feature(FeatureDef.FT_FACEBOOK_DATA_SYNC_DOWNLOAD, false));

        addFeature(new Feature(FeatureDef.FT_SHUFFLE_FROM_FILE, false));

        addFeature(new Feature(FeatureDef.FT_INTERSTITIAL_ADS_AVAILABLE_FOR_PAYERS, false));

        addFeature(new Feature(FeatureDef.FT_FACEBOOK_APP_INVITE_BETA, false));

        addFeature(new Feature(FeatureDef.FT_WORLD_TOUR, false));
        addFeature(new Feature(FeatureDef.FT_WORLD_TOUR_FACEBOOK_LOGIN_MANDATORY, true));
        addFeature(new Feature(FeatureDef.FT_WORLD_TOUR_AUTO_LOGIN, true));
        addFeature(new Feature(FeatureDef.FT_WORLD_TOUR_LOCAL_SLICES, false));
        addFeature(new Feature(FeatureDef.FT_WORLD_TOUR_LOCALE_EN_ONLY, true));
        addFeature(new Feature(FeatureDef.FT_BTN_CLOSE_COOLDOWN, true));
        addFeature(new Feature(FeatureDef.FT_WORLD_TOUR_GENERATED_OPPONENT, true));
        addFeature(new Feature(FeatureDef.FT_WORLD_TOUR_PLAYED_BEFORE, false));
        addFeature(new Feature(FeatureDef.FT_WORLD_TOUR_COMING_SOON, false));

        addFeature(new Feature(FeatureDef.FT_ENABLE_NATIVE_SALE_BUTTON, false));
        addFeature(new Feature(FeatureDef.FT_ENABLE_DOLPHIN_SALE_PACKAGE, false));
        addFeature(new Feature(FeatureDef.FT_ENABLE_CHURNING_OFFER, true));
        addFeature(new Feature(FeatureDef.FT_ENABLE_NATIVE_FEEDBACK_MODAL, true));

        addFeature(new Feature(FeatureDef.FT_ADS_BETWEEN_ROUNDS, true));
        addFeature(new Feature(FeatureDef.FT_XPROMO_BETWEEN_ROUNDS, true));
        addFeature(new Feature(FeatureDef.FT_XPROMO_ALWAYS, false));

        // This runs last in the static block, so the Amazon values overwrite the same-named
        // defaults above. For example, FT_ADS_BETWEEN_ROUNDS is seeded true but ends false on
        // Amazon builds.
        if (ReleaseConfig.isAmazon()) {
            addFeature_AMAZON();
        }

    }

    /**
     * Every entry here re-adds a name already seeded above and sets it to false. This method can
     * therefore only switch features off, and it has to run after the defaults for its values to
     * stick.
     */
    private static void addFeature_AMAZON() {
        addFeature(new Feature(FeatureDef.FT_ENABLE_DOLPHIN_SALE_PACKAGE, false));

        addFeature(new Feature(FeatureDef.FT_ADS_BETWEEN_ROUNDS, false));
        addFeature(new Feature(FeatureDef.FT_XPROMO_BETWEEN_ROUNDS, false));
        addFeature(new Feature(FeatureDef.FT_XPROMO_ALWAYS, false));

        addFeature(new Feature(FeatureDef.FT_BANNER_ADS_AVAILABLE_DURING_NP_SALE, false));

        addFeature(new Feature(FeatureDef.FT_INTERSTITIAL_ADMOB, false));
        addFeature(new Feature(FeatureDef.FT_INTERSTITIAL_ADMOB, false));

        addFeature(new Feature(FeatureDef.FT_VIDEO_ADMOB, false));
        addFeature(new Feature(FeatureDef.FT_VIDEO_VUNGLE, false));
        addFeature(new Feature(FeatureDef.FT_VIDEO_ADCOLONY, false));

        addFeature(new Feature(FeatureDef.FT_SDK_APPLOVIN_VIDEO, false));

    }

    /**
     * Returns the map's live key view, not a copy. Later addFeature or onConfig calls show through
     * it, and removing a key from the view removes that feature from the map.
     */
    static public Set<String> getKeys() {
        return sfMap.keySet();
    }

    /**
     * Puts the feature under its own name, replacing any feature already stored under that name.
     * It is the single write path used by the static block, onConfig and addFeature_AMAZON.
     */
    public static void addFeature(Feature f) {
        sfMap.put(f.getName(), f);
    }

    /**
     * Only toggles features that already exist. An unknown name is ignored without logging, so set
     * can never add a feature; use addFeature or onConfig for that.
     */
    public static void set(String feature, boolean val) {
        if (sfMap.containsKey(feature)) {
            Logger.d("set feature " + feature + " " + val);
            sfMap.get(feature).setEnable(val);
        }
    }

    /**
     * Reads only the plain isEnabled() flag, without the context check done by the overload that
     * takes a Context. An unknown name gives false.
     */
    static public boolean enabled(String feature) {
        boolean res = false;
        if (sfMap.containsKey(feature))
            res = sfMap.get(feature).isEnabled();
        return res;
    }

    /**
     * Looks up by the string from FeatureDef.get(), so it matches only a feature stored under
     * exactly that name.
     */
    static public boolean enabled(FeatureDef feature) {
        return enabled(feature.get());
    }


    /**
     * The answer comes wholly from Feature.validate(context) rather than isEnabled(). An unknown
     * name gives false, and validate is not called for it.
     */
    static public boolean enabled(String feature, Context context) {
        boolean res = false;
        if (sfMap.containsKey(feature)) {
            Feature f = sfMap.get(feature);
            res = f.validate(context);
        }

        return res;
    }

    /**
     * This is the FeatureDef form of the context check and keys the lookup through
     * FeatureDef.get() as the other overloads do.
     */
    static public boolean enabled(FeatureDef feature, Context context) {
        return enabled(feature.get(), context);
    }




    /**
     * Delegates to Feature.isAvailable with installVersion passed through unchanged. An unknown
     * name gives false.
     */
    static public boolean available(String feature, int installVersion) {
        boolean res = false;
        if (sfMap.containsKey(feature)) {
            Feature f = sfMap.get(feature);
            res = f.isAvailable(installVersion);
        }
        return res;
    }

    static public boolean available(FeatureDef feature, int installVersion) {
        return available(feature.get(), installVersion);
    }


    /**
     * Null entries are skipped, and every other entry replaces the stored feature of the same name
     * or adds a new one. An incoming list can therefore define features that no default declared.
     * The event is posted once, after all replacements, with the list as received, nulls included.
     * Listeners on GlobalEventBus thus see the map already updated.
     */
    public static void onConfig(List<Feature> lFeatures) {
        for (Feature f : lFeatures) {
            if (f != null) {
                Config.addFeature(f);
                Logger.d("replaced " + f.toString());
            }
        }
        // The event is posted even for an empty list. A null list throws in the for-each before
        // this line is reached.
        GlobalEventBus.get().post(new ConfigChangeEvent(lFeatures));
    }


	/**
	 * The array form follows the same steps as the List overload, so a change to one should be
	 * made to both.
	 */
	public static void onConfig(Feature[] lFeatures) {
		for(Feature f: lFeatures) {
			if (f != null) {
    			Config.addFeature(f);
    			Logger.d("replaced " + f.toString());
			}
		}
        GlobalEventBus.get().post(new ConfigChangeEvent(lFeatures));
	}


    /**
     * Because && short-circuits, the Utils size checks run only when FT_UI_TABLET is enabled. The
     * same 720 bound is passed for both height and width. Unlike isUiTablet, this never calls
     * Utils.isTablet.
     */
    static public boolean isUiTabletLarge(Context context) {
        return enabled(FeatureDef.FT_UI_TABLET) &&
                Utils.hasHeightLargerThan(720, context) &&
                Utils.hasWidthLargerThan(720, context);
    }

    /**
     * Checks the device first and then the flag. It does not look at pixel size, so a tablet
     * smaller than the isUiTabletLarge bound still passes.
     */
    static public boolean isUiTablet(Context context) {
        return Utils.isTablet(context) && Config.enabled(FeatureDef.FT_UI_TABLET);
    }

    /**
     * With the defaults, this returns false and the override below returns true on tablets, unless
     * onConfig replaces either feature.
     */
    static public boolean isUiTabletOrientation(Context context) {
        return Utils.isTablet(context) && enabled(FeatureDef.FT_ORIENTATION_CHANGE);
    }

    static public boolean isUiTabletOrientationOverride(Context context) {
        return Utils.isTablet(context) && enabled(FeatureDef.FT_ORIENTATION_CHANGE_OVERRIDE);
    }

    /**
     * While DEBUG is the constant false, this returns false and enabled() is never reached,
     * whatever onConfig sets for FT_EVO_DRAWER.
     */
    public static boolean isEvoEnabled() {
        return DEBUG && enabled(FeatureDef.FT_EVO_DRAWER);
    }

    /**
     * Returns the stored Feature itself, or null for an unknown name. Calls such as setEnable on
     * the returned object change the shared map entry.
     */
    public static Feature getFeature(String name) {
        return sfMap.get(name);
    }

    /**
     * Keys the lookup through FeatureDef.get(), like the other FeatureDef overloads.
     */
    public static Feature getFeature(FeatureDef featureDef) {
        return getFeature(featureDef.get());
    }
}
