/*
 * Declares the registry of remotely tunable values: each DimensionId constant owns a list of
 * Dimension objects built with their keys and default values, and its constructor writes its own
 * name onto each of them as the id. Dimension.putByDimensionId updates those same objects in place
 * when it applies a SwrveResource, so the lists act as process-wide shared state. Handles made
 * elsewhere with only an id and a key reach the registered value through getDimension, which
 * matches on that id and key. Localized text constants instead hold a string resource id plus one
 * empty StringDimension per locale key.
 */
package com.solvavex.build.custom.dimension;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.navigation.NavDef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public interface DimensionDef {


    /**
     * Keys whose StringDimensions hold per-language text; the int DimensionId constructor creates
     * one empty dimension for each, and LocalizedStringDimension only considers keys in this set.
     */
    public static final Set<StringKey> LocaleKeys = new HashSet<>(
        Arrays.asList(
                StringKey.text_en,
                StringKey.text_de,
                StringKey.text_es,
                StringKey.text_fr,
                StringKey.text_it
        )
    );


    enum DimensionClass {
        none,
        feature
    }


    /**
     * Integer dimensions store these as ordinals, so IGNORE is 0, FALSE is 1 and TRUE is 2;
     * reordering the constants changes every default built from them.
     */
    enum FeatureIntegerValue {
        IGNORE,
        FALSE,
        TRUE;
    }





    /**
     * Attribute names for string dimensions; apply reads the remote attribute by the constant's
     * name(), so renaming a constant changes which attribute is looked up.
     */
    enum StringKey {

        text_en("en"),
        text_fr("fr"),
        text_de("de"),
        text_es("es"),
        text_it("it"),

        // stat dimension
        statsSegment,
        // sync dimension
        syncSegment,
        // facebook stories
        objectUrl,
        action,
        objectType,
        objectId,

        // flows key
        tourneyEndFlowWin, // end flow
        tourneyWTEndFlowWin, // world tour
        tourneyEndFlowLose,
        gameEndFlow,

        // shuffle key
        filename,

        app_link_url,
        data,
        tourneyStartFlow,
        tourneyLoopFlow,
        rootFlow;

        /**
         * Language code for the locale keys, which LocalizedStringDimension matches as a prefix of
         * the device language; it stays null for every other constant.
         */
        String value;
        private StringKey(String value) {
            this.value = value;
        }
        private StringKey() {
        }

        public String getValue() {
            return value;
        }
    }



    /**
     * Attribute names for integer dimensions, looked up on the resource by name(); one key may
     * appear under several DimensionId constants because every lookup pairs it with the owning id.
     */
    enum IntegerKey {
        startingLevelAlteration,
        useDefaultValue,
        selectionTestAlgorithm,
        selectionIntervalSeconds,
        minPackValueDolphinCents,
        animDurationMsPlayerWinTranslate,
        animDurationMsPlayerWinScale,
        minTourneysWon,
        cooldownOffInFtue,
        minDaysInactive,
        batch,
        minDp,
        cooldownSeconds,
        counter,
        payingStatus,
        seconds,
        minScoreDifference,
        webview_enabled,
        facebook_connected,
        randomSeconds,
        round_1,
        round_2,
        round_3,
        video_ad_win,
        video_ad_lose,
        start_tourney_on_video_completion,
        minStarsPerCountry, // world tour
        resolutionDownScalePercent, // world tour
        minCountryOpps,
        selection_value,
        world_tour_stage,
        days_since_last_purchase, // churning
        max_magic_inventory,
        cooldown_days,
        getBtnArrow,
        churning_view,
        churning_purchase,
        // mediation fill rates
        fbRate,
        iAdRate,
        fbRateInter,
        chartboostRate,
        appLovinRate,
        adMobRate,
        adColonyRate,
        vungleRate,
        adFanRate,
        // mediation between rounds
        round_1_ad,
        round_2_ad,
        interRateR1,
        interRateR2,
        videoRateR1,
        videoRateR2,
        xpromoRateR1,
        xpromoRateR2,
    }


    /**
     * Each constant is one remote resource id; putByDimensionId finds it with valueOf, so a
     * constant's name must equal the resource id exactly.
     */
    enum DimensionId {

        // just for default purpose
        none,

        // parameters for ai
        ai_level(
                new IntegerDimension(IntegerKey.startingLevelAlteration, 0),
                new IntegerDimension(IntegerKey.useDefaultValue, 0)
        ),

        // segmentation of stats
        stats_segment(
                new StringDimension(StringKey.statsSegment, "default")
        ),

        sync_segment(
                new StringDimension(StringKey.syncSegment, "default")
        ),
        /**
         * Defaults are 0 and 180; with no bounds given, any integer the resource supplies is
         * stored unchanged.
         */
        selection_test(
                new IntegerDimension(IntegerKey.selectionTestAlgorithm, 0),
                new IntegerDimension(IntegerKey.selectionIntervalSeconds, 180)
        ),

        dolphin_conversion(
                new IntegerDimension(IntegerKey.minPackValueDolphinCents, 850)
        ),

        // durations of the player win results animation
        animation_tourney(
                new IntegerDimension(IntegerKey.animDurationMsPlayerWinTranslate, 600),
                new IntegerDimension(IntegerKey.animDurationMsPlayerWinScale, 300)
        ),

        // facebook stories
        resultTourneyWinOGStory(
                new StringDimension(StringKey.objectUrl, "mobile_win_tournament/1"),
                new StringDimension(StringKey.action, "win"),
                new StringDimension(StringKey.objectType, "tournament"),
                new StringDimension(StringKey.objectId, "1533944766875042")
        ),

        /**
         * Same four string keys as the win story; getDimension matches on both id and key, so each
         * story keeps its own values even though the keys repeat.
         */
        resultTourneyLoseOGStory(
                new StringDimension(StringKey.objectUrl, "mobile_tournament_lose/1"),
                new StringDimension(StringKey.action, "lose"),
                new StringDimension(StringKey.objectType, "tournament"),
                new StringDimension(StringKey.objectId, "1746354555589699")
        ),
        inviteFriendsOGStory(
                new StringDimension(StringKey.objectUrl, "mobile_invite_action/1"),
                new StringDimension(StringKey.action, "invite"),
                new StringDimension(StringKey.objectType, "friends"),
                new StringDimension(StringKey.objectId, "1374544089512854")
        ),
        inviteRewardOGStory(
                new StringDimension(StringKey.objectUrl, "mobile_invite_claim/1"),
                new StringDimension(StringKey.action, "invite"),
                new StringDimension(StringKey.objectType, "friends"),
                new StringDimension(StringKey.objectId, "594715390674007")
        ),
        leaderboardResetOGStory(
                new StringDimension(StringKey.objectUrl, "mobile_weekly_lb_reset_lose/1"),
                new StringDimension(StringKey.action, "rank_in"),
                new StringDimension(StringKey.objectType, "weekly_leaderboard"),
                new StringDimension(StringKey.objectId, "752136368169640")
        ),
        leaderboardWinOGStory(
                new StringDimension(StringKey.objectUrl, "mobile_weekly_lb_reset_win/1"),
                new StringDimension(StringKey.action, "rank_in"),
                new StringDimension(StringKey.objectType, "weekly_leaderboard"),
                new StringDimension(StringKey.objectId, "312217135637980")
        ),


        /**
         * minTourneysWon is clamped into 0..10 when a remote value differs from the current one,
         * so a remote 25 is stored as 10; cooldownOffInFtue defaults to FALSE.ordinal(), which is
         * 1.
         */
        ftueTourney(
                new IntegerDimension(IntegerKey.minTourneysWon, 1, 0, 10),
                new IntegerDimension(IntegerKey.cooldownOffInFtue, DimensionDef.FeatureIntegerValue.FALSE.ordinal())
                ),

        /**
         * Each flow is one comma-joined string that StringArrayDimension splits on commas; the
         * single-event world tour flow ends in a comma, and because String.split drops trailing
         * empty strings it yields a one-element array. gameEndFlow mixes in IntegerKey constants,
         * whose string form is the constant name, such as round_1_ad. A remote replacement is kept
         * only when its EventValidator accepts the split array.
         */
        navigationFlow(

                new StringArrayDimension(StringKey.tourneyWTEndFlowWin, NavDef.Event.tourney_win_wt + ",")
                    .setValidator(new EventValidator()),

                new StringArrayDimension(StringKey.tourneyEndFlowWin,
                                NavDef.Event.share + ","
                                        + NavDef.Event.tourney_win + ","
                                        + NavDef.Event.tourney_win_ad+ ","
                                        + NavDef.Event.leaderboard_update + ","
                                        + NavDef.Event.invite_disconnect + ","
                                        + NavDef.Event.invite_facebook_friends + ","
                                        + NavDef.Event.feedback_flow_like

                    )
                    .setValidator(new EventValidator()),

                new StringArrayDimension(StringKey.tourneyEndFlowLose,
                            NavDef.Event.share + ","
                                    + NavDef.Event.tourney_lose_ad + ","
                                    + NavDef.Event.leaderboard + ","
                                    + NavDef.Event.invite_disconnect + ","
                                    + NavDef.Event.invite_facebook_friends

                    )

                    .setValidator(new EventValidator()),

                new StringArrayDimension(StringKey.gameEndFlow,
                            IntegerKey.round_1_ad + "," +
                                    IntegerKey.round_2_ad + "," +
                                    NavDef.Event.share + ","
                                    + NavDef.Event.nagging_counter

                    )
                    .setValidator(new EventValidator()),

                new StringArrayDimension(StringKey.tourneyStartFlow,
                        NavDef.Event.nagging + ","
                                + NavDef.Event.store_sale + ","
                                + NavDef.Event.free_magic_daily + ","
                                + NavDef.Event.free_magic_invite + ","
                                + NavDef.Event.cooldown_options + ","
                                + NavDef.Event.cooldown + ","
                                + NavDef.Event.tourney_start
                )
                        .setValidator(new EventValidator()),
                new StringArrayDimension(StringKey.tourneyLoopFlow,
                        NavDef.Event.nagging + ","
                                + NavDef.Event.store_sale + ","
                                + NavDef.Event.free_magic_daily + ","
                                + NavDef.Event.free_magic_invite + ","
                                + NavDef.Event.start_free + ","
                                + NavDef.Event.cooldown_options + ","
                                + NavDef.Event.cooldown + ","
                                + NavDef.Event.tourney_start
                )
                        .setValidator(new EventValidator())


    ),

        /**
         * minTourneysWon appears here and under nonPayerEngagement with different defaults and
         * bounds; each is a separate object, found through its own id.
         */
        engagementInactiveUser(
                new IntegerDimension(IntegerKey.minDaysInactive, 5, 1, 60),
                new IntegerDimension(IntegerKey.minTourneysWon, 10, 0, 500)
        ),

        nonPayerEngagement(
                new IntegerDimension(IntegerKey.minTourneysWon, 15, 0, 500),
                new IntegerDimension(IntegerKey.batch, 0, 0, 100)
        ),

        // localized strings
        text_leaderboard_reset_notification(
                R.string.leaderboard_notification_reset_generic_simple
        ),
        /**
         * Text constants use the int constructor: resId keeps the bundled string, and the list is
         * filled with one empty StringDimension per locale key.
         */
        text_invite_friends_title(
                R.string.invite_friends_title
        ),

        /**
         * The default equals the lower bound, so a remote 400 is clamped back to 533 but is still
         * reported as a change, because apply compares against the current value before clamping.
         */
        ui_min_dp_tablet(
                new IntegerDimension(IntegerKey.minDp, 533, 533, 960)
        ),

        // shuffle order file
        shuffle_ids(
                new StringDimension(StringKey.filename, "")
        ),

        /**
         * cooldownSeconds defaults to TimeUnit.HOURS.toSeconds(24), which is 86400, cast to int.
         */
        buy_intention(
                new IntegerDimension(IntegerKey.counter, 1),
                new IntegerDimension(IntegerKey.cooldownSeconds, (int)TimeUnit.HOURS.toSeconds(24))
        ),

        /**
         * payingStatus is bounded by 0 and the last ordinal of EventDefinitions.PayingStatus, so
         * its range follows that enum's size; its default is 2.
         */
        cooldown_winners(
            new IntegerDimension(IntegerKey.payingStatus, 2, 0, (EventDefinitions.PayingStatus.values().length - 1)),
            new IntegerDimension(IntegerKey.video_ad_lose, 0),
            new IntegerDimension(IntegerKey.video_ad_win, 0),
            new IntegerDimension(IntegerKey.start_tourney_on_video_completion, 0)
        ),

        text_ldb_weekly_reward(R.string.ldb_weekly_reward),
        text_ldb_faq_question(R.string.faq_question_ldb),
        text_ldb_faq_answer(R.string.faq_answer_ldb),
        /**
         * The slot texts use the same localized layout, with R.string.empty as the bundled
         * fallback.
         */
        text_faq_question_slot_1(R.string.empty),
        text_faq_question_slot_2(R.string.empty),
        text_faq_answer_slot_1(R.string.empty),
        text_faq_answer_slot_2(R.string.empty),

        ai_forfeit_min_seconds(
                new IntegerDimension(IntegerKey.seconds, 0),
                new IntegerDimension(IntegerKey.randomSeconds, 0)
        ),

        /**
         * cooldownSeconds appears again here with default 20; apply looks it up by the same
         * attribute name, but this object belongs only to game_hint.
         */
        game_hint(
                new IntegerDimension(IntegerKey.minScoreDifference, 5),
                new IntegerDimension(IntegerKey.cooldownSeconds, 20)
        ),

        /**
         * webview_enabled and facebook_connected default to TRUE.ordinal(), which is 2, and have
         * no bounds, so a remote 7 would be stored as 7.
         */
        facebook_app_invite(
                new StringDimension(StringKey.app_link_url, ""),
                new StringDimension(StringKey.data, ""),
                new IntegerDimension(IntegerKey.webview_enabled, FeatureIntegerValue.TRUE.ordinal()),// other values IGNORE, FALSE
                new IntegerDimension(IntegerKey.facebook_connected, DimensionDef.FeatureIntegerValue.TRUE.ordinal()) //other values IGNORE, FALSE
        ),

        churning_offers(
                // day limit
                new IntegerDimension(IntegerKey.days_since_last_purchase, 15),
                // magic limit
                new IntegerDimension(IntegerKey.max_magic_inventory, 10),
                // cooldown days
                new IntegerDimension(IntegerKey.cooldown_days, 3)
        ),

        /**
         * Each round value is clamped into 0..100 on its own; the defaults are 26, 26 and 0.
         */
        tourney_shuffle_distribution_4k(
                // 4k shuffle rounds distribution
                new IntegerDimension(IntegerKey.round_1, 26, 0, 100),
                new IntegerDimension(IntegerKey.round_2, 26, 0, 100),
                new IntegerDimension(IntegerKey.round_3, 0, 0, 100)
        ),

        world_tour(
                new IntegerDimension(IntegerKey.minStarsPerCountry, 20),
                new IntegerDimension(IntegerKey.resolutionDownScalePercent, 100, 0, 100)
        ),

        /**
         * selection_value defaults to IGNORE.ordinal(), which is 0, the lower bound of its 0..100
         * range.
         */
        rollout_world_tour(
                new IntegerDimension(
                        IntegerKey.selection_value,
                        DimensionDef.FeatureIntegerValue.IGNORE.ordinal(),
                        0, 100
                        )
        ),

        wtOpponents(
                new IntegerDimension(IntegerKey.minCountryOpps, 120)
        ),


        rollout_stages(
                new IntegerDimension(
                        IntegerKey.world_tour_stage,
                        DimensionDef.FeatureIntegerValue.IGNORE.ordinal(),
                        0, 100
                )
        ),

        /**
         * getBtnArrow defaults to TRUE.ordinal(), which is 2.
         */
        churningOfferGfx(
                new IntegerDimension(IntegerKey.getBtnArrow, FeatureIntegerValue.TRUE.ordinal())
        ),
        /**
         * Built with the int constructor, so it gets per-locale dimensions and a bundled fallback
         * string.
         */
        churningOfferText(
                R.string.store_magic_upsell_buy
        ),


        // mediation fill rates
        bannerFillRate(
                new IntegerDimension(IntegerKey.adMobRate, 33, 0, 1000),
                new IntegerDimension(IntegerKey.adFanRate, 33, 0, 1000),
                new IntegerDimension(IntegerKey.appLovinRate, 33, 0, 1000)
        ),
        /**
         * Fill rates are clamped into 0..1000 one key at a time; the four defaults of 25 add up to
         * 100, while the three banner defaults of 33 add up to 99.
         */
        interFillRate(
                new IntegerDimension(IntegerKey.adFanRate, 25, 0, 1000),
                new IntegerDimension(IntegerKey.adMobRate, 25, 0, 1000),
                new IntegerDimension(IntegerKey.chartboostRate, 25, 0, 1000),
                new IntegerDimension(IntegerKey.appLovinRate, 25, 0, 1000)

        ),
        videoFillRate(
                new IntegerDimension(IntegerKey.adMobRate, 25, 0, 1000),
                new IntegerDimension(IntegerKey.adColonyRate, 25, 0, 1000),
                new IntegerDimension(IntegerKey.appLovinRate, 25, 0, 1000),
                new IntegerDimension(IntegerKey.vungleRate, 25, 0, 1000)
        ),

        /**
         * All between-round rates default to 0 within 0..1000.
         */
        adsBetweenRounds(
                new IntegerDimension(IntegerKey.interRateR1, 0, 0, 1000),
                new IntegerDimension(IntegerKey.interRateR2, 0, 0, 1000),
                new IntegerDimension(IntegerKey.videoRateR1, 0, 0, 1000),
                new IntegerDimension(IntegerKey.videoRateR2, 0, 0, 1000),
                new IntegerDimension(IntegerKey.xpromoRateR1, 0, 0, 1000),
                new IntegerDimension(IntegerKey.xpromoRateR2, 0, 0, 1000)
        )
        ;


        /**
         * Live list returned to every caller of getDimensions; apply changes the objects inside
         * it, not the list itself.
         */
        private List<Dimension> dimensionList = new ArrayList<>();

        /**
         * Bundled string resource for text constants; constants built from dimensions never assign
         * it, so it stays 0.
         */
        public int resId;

        private DimensionId(int resId) {

            this.resId = resId;

            // one string dimension per supported locale
            for (StringKey lKey :  DimensionDef.LocaleKeys) {
                StringDimension d =  new StringDimension(lKey, "");
                // setId is needed because these locale dimensions are created here rather than
                // passed in; without it getDimension and putByDimensionId could not match them to
                // this constant.
                d.setId(this.name());
                dimensionList.add(d);
            }
        }

        /**
         * Null arrays and null entries are skipped, and a constant written with no arguments, such
         * as none, receives an empty array and so an empty list.
         */
        private DimensionId(Dimension... dimensions) {

            if (dimensions != null) {
                for (Dimension d : dimensions) {
                    if (d != null) {
                        // The id is the constant's name(), the same string putByDimensionId
                        // receives as resId.
                        d.setId(this.name());
                        dimensionList.add(d);
                    }
                }
            }
        }

        public List<Dimension> getDimensions() {
            return dimensionList;
        }

        /**
         * Scans every constant and its dimensions and returns the first registered dimension with
         * the same id and an equal key, or null when none matches. Called on a registered
         * dimension, it finds that same object, since no list here repeats a key.
         */
        public static Dimension getDimension(Dimension dim) {
            for (DimensionId id : DimensionId.values()) {
                // Requires dim to have an id; a null getId() here throws NullPointerException.
                if (dim.getId().equals(id.name())) {
                    for (Dimension d : id.getDimensions()) {
                        if (d.getKey().equals(dim.getKey())) {
                            return d;
                        }
                    }
                }
            }
            return null;
        }

        public int getResId() {
            return resId;
        }
    }

}
