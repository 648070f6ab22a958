/*
 * Turns app events into category/action/label/value hits and keeps a process-wide set of custom
 * dimensions that is appended to the log line of every hit. Every public method is static and ends
 * in one of two private calls: send for a hit, setDimension for a dimension change. Dimensions
 * live in a static TreeMap for the life of the process, so a hit carries whatever was set before
 * it, printed in name order, and a later set under the same name replaces the earlier value.
 * trackAiEstimateStart records a timestamp that trackAiEstimateSuccess reads, so start must come
 * first for the elapsed time to mean anything.
 */
package com.solvavex.solitaire.analytics;

import android.content.Context;
import android.view.View;

import com.solvavex.solitaire.game.Shuffle;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.models.User;

import java.util.Map;
import java.util.TreeMap;

import net.mready.android.utils.ConnectivityUtils;
import net.mready.android.utils.Logger;

/**
 * Category / action / label / value hits with the user's custom dimensions. No analytics service
 * can be reached, so every hit is recorded through Logger together with the current dimensions.
 */
public class GoogleAnalyticsHandler {

    /** Custom dimensions sent with every hit, by name. */
    private static final Map<String, String> sDimensions = new TreeMap<>();

    /**
     * Stays zero until trackAiEstimateStart runs, and zero is read as "never started". Nothing
     * resets it, so each later success measures from the most recent start.
     */
    private static long sAiEstimateStartMs;

    /**
     * Concatenation prints any null category or label as "null"; trackAiEstimateStart and
     * trackBaseClick can pass one.
     */
    private static void send(String category, String action, String label, long value) {
        Logger.i("GA", category + "/" + action + "/" + label + "/" + value + " " + sDimensions);
    }

    /**
     * String.valueOf stores numbers as their decimal text and a null value as "null", so the map
     * never holds a null value.
     */
    private static void setDimension(String name, Object value) {
        sDimensions.put(name, String.valueOf(value));
        Logger.i("GA", "dimension " + name + "=" + value);
    }

    /**
     * The int value widens to the long that send takes.
     */
    public static void track(EventDefinitions.Category category, String action, String label, int value) {
        send(category.name(), action, label, value);
    }

    /**
     * The label reflects connectivity at the moment of the call, not when the app actually
     * started.
     */
    public static void trackAppStart(Context context) {
        send("app", "start", ConnectivityUtils.hasNetworkConnection(context) ? "online" : "offline", 0);
    }

    public static void onUserSignIn(User user) {
        // The user id becomes a dimension before the sign-in hit is sent, so that hit already
        // carries it; user must not be null.
        setDimension("user_id", user.getUserId());
        send("user", "sign_in", user.getFacebookId(), 0);
    }

    public static void setPayingStatus(EventDefinitions.PayingStatus status) {
        setDimension("paying_status", status.name());
    }

    public static void setFacebookStatus(EventDefinitions.FacebookStatus status) {
        setDimension("facebook_status", status.name());
    }

    public static void setTourneyWins(int wins) {
        setDimension("tourney_wins", wins);
    }

    public static void setUserLevel(int level) {
        setDimension("user_level", level);
    }

    public static void setUserValidation(EventDefinitions.UserValidation validation) {
        setDimension("user_validation", validation.name());
    }

    public static void doTrackPurchaseValidation(String sku, boolean valid) {
        send("purchase", valid ? "valid" : "invalid", sku, 0);
    }

    public static void trackAiEstimate(int estimateIndex, int level, int shuffle, boolean estimated, int durationSec) {
        // Example: index 2, level 5, shuffle 7, estimated true, 40 s gives
        // ai_estimate/estimated/level_5_shuffle_7_index_2/40.
        send("ai_estimate", estimated ? "estimated" : "game", "level_" + level + "_shuffle_" + shuffle + "_index_" + estimateIndex, durationSec);
    }

    public static void trackAiEstimateStart() {
        sAiEstimateStartMs = System.currentTimeMillis();
        send("ai_estimate", "start", null, 0);
    }

    public static void trackAiEstimateSuccess(int estimated, int savedLevel, int durationSec) {
        // Whole seconds, truncated: a start at 10,000 ms and a success at 75,500 ms give 65,500 /
        // 1000 = 65. Without a start the value is 0.
        long sinceStart = sAiEstimateStartMs > 0 ? (System.currentTimeMillis() - sAiEstimateStartMs) / 1000 : 0;
        send("ai_estimate", "success", "estimated_" + estimated + "_saved_" + savedLevel + "_since_start_" + sinceStart, durationSec);
    }

    public static void trackAiStuck(int round, int aiLevel, int seconds) {
        send("ai", "stuck", "round_" + round + "_level_" + aiLevel, seconds);
    }

    public static void trackAiStuckDelayed(int round, int aiLevel, int delaySeconds) {
        send("ai", "stuck_delayed", "round_" + round + "_level_" + aiLevel, delaySeconds);
    }

    public static void trackBaseClick(EventDefinitions.Category category, EventDefinitions.ActionButton button, View view) {
        // Same hit with value 0.
        trackBaseClick(category, button, view, 0);
    }

    /**
     * The label tells whether the button was enabled when it was tapped.
     */
    public static void trackBaseClick(EventDefinitions.Category category, EventDefinitions.ActionButton button, View view, int value) {
        // A null view gives a null label; otherwise the enabled state is read now, so the call
        // must come before anything changes that state.
        String label = view == null ? null : (view.isEnabled() ? "enabled" : "disabled");
        // Category may be null, but button must not be, since its name is always read.
        send(category == null ? null : category.name(), button.name(), label, value);
    }

    public static void trackBuyIntention(boolean clicked, EventDefinitions.ActionBuyIntention action, int count) {
        // The count travels as the hit's value, and clicked picks the label "click" or "view".
        send("buy_intention", action.name(), clicked ? "click" : "view", count);
    }

    public static void trackEndGameConnectivity(Context context) {
        send(EventDefinitions.Category.game.name(), "end_connectivity",
                ConnectivityUtils.hasNetworkConnection(context) ? "online" : "offline", 0);
    }

    public static void trackFacebook(EventDefinitions.ActionFacebook action, String label, int value) {
        send(EventDefinitions.Category.facebook.name(), action.name(), label, value);
    }

    public static void trackFeedback(EventDefinitions.ActionFeedback action, EventDefinitions.LabelFeedback label) {
        send("feedback", action.name(), label.name(), 0);
    }

    public static void trackRate(EventDefinitions.ActionFeedback action, EventDefinitions.LabelFeedback label) {
        send("rate", action.name(), label.name(), 0);
    }

    public static void trackFtueGame(EventDefinitions.ActionGame action, int round) {
        // The round appears twice: inside the label and as the numeric value.
        send("ftue_game", action.name(), "round_" + round, round);
    }

    public static void trackGame(EventDefinitions.ActionGame action, int round) {
        send(EventDefinitions.Category.game.name(), action.name(), "round_" + round, round);
    }

    public static void trackGame(GameResultEvent result, boolean draw) {
        // The label joins the game status, round and AI level, e.g. "<status>_round_3_level_4";
        // the magic used is the value, and draw picks the action "draw" over "end".
        send(EventDefinitions.Category.game.name(), draw ? "draw" : "end",
                result.getGameStatus() + "_round_" + result.getRound() + "_level_" + result.getAiLevel(), result.getMagicUsed());
    }

    public static void trackGameOrientation(EventDefinitions.LabelOrientation orientation, int round) {
        send(EventDefinitions.Category.game.name(), "orientation", orientation.name(), round);
    }

    public static void trackInactiveUser(int daysInactive, int totalTourneyWins) {
        // The day count sits in both the action and the value, so the action name differs for
        // every day count.
        send("inactive_user", "days_" + daysInactive, "wins_" + totalTourneyWins, daysInactive);
    }

    public static void trackLeaderboard(EventDefinitions.LabelLeaderboard label, EventDefinitions.FacebookStatus status) {
        send("leaderboard", status.name(), label.name(), 0);
    }

    public static void trackStats(EventDefinitions.LabelLeaderboard label) {
        send("stats", "open", label.name(), 0);
    }

    public static void trackMagicInFree(EventDefinitions.LabelMagicIn label, int amount) {
        send("magic_in_free", "credit", label.name(), amount);
    }

    public static void trackMagicOut(EventDefinitions.Category category, int round, int amount) {
        send(category.name(), "out", "round_" + round, amount);
    }

    public static void trackMagicOut(EventDefinitions.Category category, EventDefinitions.LabelMagicOut label, int amount) {
        send(category.name(), "out", label.name(), amount);
    }

    public static void trackMagicStore(int round, EventDefinitions.ActionStore action, EventDefinitions.LabelStore label, int availableMagic) {
        // The round is part of the category, e.g. round 2 gives "store_round_2"; the available
        // magic is the value.
        send("store_round_" + round, action.name(), label.name(), availableMagic);
    }

    public static void trackMagicUsed(int round, int aiLevel, int magicUsed) {
        send(EventDefinitions.Category.magic.name(), "used_round_" + round, "level_" + aiLevel, magicUsed);
    }

    public static void trackNotification(EventDefinitions.ActionNotification action, EventDefinitions.LabelNotification label) {
        send("notification", action.name(), label.name(), 0);
    }

    public static void trackShareEndGame(int round, EventDefinitions.ActionShare action, EventDefinitions.LabelShare label) {
        send("share", action.name(), label.name(), round);
    }

    public static void trackShuffle(Shuffle shuffle, int magicUsed) {
        // The action is the shuffle number as text, and the label tells whether it is a 4k
        // shuffle.
        send("shuffle", String.valueOf(shuffle.getShuffle()), shuffle.is4K() ? "4k" : "normal", magicUsed);
    }

    public static void trackShuffleFile(String fileName) {
        send("shuffle", "file", fileName, 0);
    }

    public static void trackSwrveAttribute(String name, String value) {
        // Only sets a dimension with a "swrve_" prefix and sends no hit, so the value goes out
        // with later hits.
        setDimension("swrve_" + name, value);
    }

    public static void trackTournament(EventDefinitions.ActionTournament action, EventDefinitions.LabelTournament label) {
        send("tournament", action.name(), label.name(), 0);
    }

    public static void trackTutorial(EventDefinitions.ActionTutorial action, int page, int seconds, boolean closed) {
        // closed picks the label prefix, e.g. page 3 closed gives "closed_page_3", open gives
        // "page_3"; the seconds are the value.
        send("tutorial", action.name(), (closed ? "closed_page_" : "page_") + page, seconds);
    }
}
