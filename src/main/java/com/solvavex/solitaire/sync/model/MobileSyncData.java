package com.solvavex.solitaire.sync.model;

/**
 * The sync payload, sent as JSON by Gson: device totals or the sums of pending events.
 */
public class MobileSyncData {
    public String device_id;
    public int magic_free;
    public int magic_purchased;
    public int tourney_wins;
    public int games_played;
    public int paying_status;
    public int ai_level;
    public int first_install_version;
    public long time_since_install;
}
