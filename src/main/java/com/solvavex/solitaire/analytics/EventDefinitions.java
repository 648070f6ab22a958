package com.solvavex.solitaire.analytics;

/**
 * Names of the analytics categories, actions and labels. The constant names are what gets sent.
 */
public class EventDefinitions {

    public enum Category {
        facebook, game, grant_fb, invite_fb, magic, magic_wt, ui
    }

    public enum ActionButton {
        hint, magic, magnet, mega_sale, new_game, plus, undo
    }

    public enum ActionBuyIntention {
        count_cooldown, count_tourney
    }

    public enum ActionFacebook {
        disconnect
    }

    public enum ActionFeedback {
        close, display, like
    }

    public enum ActionGame {
        start
    }

    public enum ActionInvite {
        send
    }

    public enum ActionNotification {
        click, display
    }

    public enum ActionShare {
        display, post, close
    }

    public enum ActionStore {
        open
    }

    public enum ActionTournament {
        start, end
    }

    public enum ActionTutorial {
        ftue, help
    }

    public enum FacebookStatus {
        logged_in, disconnected
    }

    public enum LabelFeedback {
        cancel, no, sent, store, yes
    }

    public enum LabelFriends {
        fail, success;

        /**
         * Buckets a friend count into a label: the count itself up to 5, then "6-10", "11-20",
         * "21-50" and "50+".
         */
        public static String getNumValue(int count) {
            if (count <= 5) {
                return String.valueOf(Math.max(count, 0));
            } else if (count <= 10) {
                return "6-10";
            } else if (count <= 20) {
                return "11-20";
            } else if (count <= 50) {
                return "21-50";
            }
            return "50+";
        }
    }

    public enum LabelLeaderboard {
        cooldown, settings
    }

    public enum LabelMagicIn {
        register
    }

    public enum LabelMagicOut {
        start_tourney_won, start_tourney_lost
    }

    /**
     * One label per notification the app shows; the name travels as the notification's extra.
     */
    public enum LabelNotification {
        free_magic, tourney_ready, seven_days, leaderboard_week_reset, leaderboard_pre_reset,
        leaderboard_pass, invite_friend, inactive_user, sale, mega_sale
    }

    public enum LabelOrientation {
        landscape, portrait
    }

    public enum LabelShare {
        facebook, success, error, cancel
    }

    public enum LabelStore {
        zeromagic, normal, user_endgame, ai_stuck
    }

    public enum LabelTournament {
        win, lose, with_magic
    }

    /**
     * Ordered from the lowest tier: the ordinal is compared and sent to the server.
     */
    public enum PayingStatus {
        non_payer, payer, dolphin
    }

    public enum UserValidation {
        cheater
    }
}
