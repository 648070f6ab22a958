package com.solvavex.solitaire.statistics;

import android.content.Context;

import com.solvavex.async.IOnFinish;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.helpers.ApiHelper;
import com.solvavex.solitaire.models.User;

import net.mready.android.net.webrequest.WebRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the user's statistics from the server (MobileStats GET; the cached copy when offline) as
 * a map from StatsKey names to values. The map is empty when nothing could be read.
 */
public class StatsApiHelper {

    /**
     * The rows of the statistics screen, in display order (a separator follows the fourth).
     */
    public enum StatsKey {
        games_played(R.string.stats_key_games_played),
        games_won(R.string.stats_key_games_won),
        tourneys_played(R.string.stats_key_tourneys_played),
        tourneys_won(R.string.stats_key_tourneys_won),
        games_won_4k(R.string.stats_key_games_won_4k),
        tourneys_played_month_0(R.string.stats_key_tourneys_played_month_0),
        tourneys_won_month_0(R.string.stats_key_tourneys_won_month_0),
        tourneys_played_week_0(R.string.stats_key_tourneys_played_week_0),
        tourneys_won_week_0(R.string.stats_key_tourneys_won_week_0);

        private final int resId;

        StatsKey(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }
    }

    public static void make(Context context, final IOnFinish<Map<String, Integer>> onFinish) {
        User user = new User(context);
        boolean started = ApiHelper.makeStatsApiGET(context, user.getSessionId(), user.getFacebookId(), new IOnFinish<WebRequest.Response>() {
            @Override
            public void onFinish(WebRequest.Response response) {
                onFinish.onFinish(parse(response.getJSON()));
            }
        });
        if (!started) {
            onFinish.onFinish(new HashMap<String, Integer>());
        }
    }

    /**
     * Takes every StatsKey the body holds as a number; anything else gives an empty map.
     */
    static Map<String, Integer> parse(Object json) {
        Map<String, Integer> result = new HashMap<String, Integer>();
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            for (StatsKey key : StatsKey.values()) {
                int value = object.optInt(key.name(), Integer.MIN_VALUE);
                if (value != Integer.MIN_VALUE) {
                    result.put(key.name(), value);
                }
            }
        }
        return result;
    }
}
