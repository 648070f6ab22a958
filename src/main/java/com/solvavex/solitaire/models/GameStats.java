package com.solvavex.solitaire.models;

import com.solvavex.solitaire.tourney.stats.GameResults;

/**
 * The MobileStats payload, sent as JSON by Gson under "data" (see ApiHelper.getStatsRequest).
 */
public class GameStats {
    public String app_version;
    public String platform_id;
    public GameResults.Results game_results;
    public String facebook_id;
    public String display_name;
    public String session_id;
    public String payingStatus;
    public String timestamp;
    public String segment;
    public String push_token;
    public String udid;
    public long timezone;
}
