package com.solvavex.solitaire.tourney.stats;

/**
 * Totals of local game results (see GamesDbHelper.getGameResults). A tourney counts as played at
 * its first round and as won at a round-3 win.
 */
public class GameResults {

    int played;
    int won;
    int won4k;
    int tourneysPlayed;
    int tourneysWon;
    /** Row id of the newest game counted, so that exactly these rows can be marked sent. */
    long lastId;

    public int getPlayedTotal() {
        return played;
    }

    public int wonTotal() {
        return won;
    }

    public int won4kTotal() {
        return won4k;
    }

    public int getTourneysPlayed() {
        return tourneysPlayed;
    }

    public int wonRound3() {
        return tourneysWon;
    }

    public long getLastId() {
        return lastId;
    }

    /**
     * The wire form of the totals inside GameStats; the names are those of StatsApiHelper.StatsKey.
     */
    public static class Results {
        public int games_played;
        public int games_won;
        public int games_won_4k;
        public int tourneys_played;
        public int tourneys_won;

        public Results(GameResults gr) {
            games_played = gr.played;
            games_won = gr.won;
            games_won_4k = gr.won4k;
            tourneys_played = gr.tourneysPlayed;
            tourneys_won = gr.tourneysWon;
        }
    }
}
