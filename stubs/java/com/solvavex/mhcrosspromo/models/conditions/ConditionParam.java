// Stand-in for the maker's cross-promotion targeting parameters.
package com.solvavex.mhcrosspromo.models.conditions;

public class ConditionParam {
    public enum Name {
        lifetime, device_type, sdk_version, magic, paying_status, tournaments_played, tournament_wins,
        tournaments_lost, ai_level, megasale_on, has_facebook
    }
}
