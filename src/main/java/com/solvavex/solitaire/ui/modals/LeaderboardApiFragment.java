/*
 * setParams reads the update flag, which picks the screen name and whether load forces a fresh
 * request. onViewCreated shows the loading message and calls load. When the answer comes back,
 * setData either shows the not-available message or fills the user's rank line and the list. load
 * is static and package-visible; LeaderboardResetFragment also uses it, with the old-rank option.
 */
package com.solvavex.solitaire.ui.modals;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvavex.async.IOnFinish;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.helpers.ApiHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.ui.anim.AnimationUtils;

import net.mready.android.net.webrequest.WebRequest;
import net.mready.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The weekly leaderboard from the game server (ApiHelper.makeLeaderboardRequest, read as
 * {"leaderboard":[{"id","name","wins","rank"}...],"user":{"rank","wins"}}, the id being the
 * Facebook id or, without one, the session id): the user's rank and the players around it, the
 * user's row marked. After a tourney win (getArgs(true)) the board is fetched anew; otherwise a
 * cached board may answer.
 */
public class LeaderboardApiFragment extends AnalyticsFragment {

    private static final String ARG_UPDATE = "update";
    /**
     * Passed to the request as the number of players to include above and below the user's rank.
     */
    private static final int EXTRA_ABOVE = 5;
    private static final int EXTRA_BELOW = 5;

    private boolean update;

    public static Bundle getArgs(boolean update) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_UPDATE, update);
        return args;
    }

    /**
     * Requests the leaderboard of the current user; gives the parsed body, or null when there is
     * none (no session, no answer and nothing cached).
     */
    static void load(Context context, boolean forceRefresh, boolean oldRank, final IOnFinish<JSONObject> onFinish) {
        // The session and Facebook ids are read from a User built on the given context.
        User user = new User(context);
        ApiHelper.makeLeaderboardRequest(context, user.getSessionId(), user.getFacebookId(), forceRefresh,
                EXTRA_ABOVE, EXTRA_BELOW, oldRank, new IOnFinish<WebRequest.Response>() {
                    @Override
                    public void onFinish(WebRequest.Response response) {
                        // A missing response, or JSON that is not an object, both end up as null
                        // for the caller.
                        Object json = response == null ? null : response.getJSON();
                        Logger.d("leaderboard " + response);
                        onFinish.onFinish(json instanceof JSONObject ? (JSONObject) json : null);
                    }
                });
    }

    @Override
    protected void setParams(Bundle params) {
        super.setParams(params);
        // Null params, or a missing key, mean no update.
        update = params != null && params.getBoolean(ARG_UPDATE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_leaderboard;
    }

    @Override
    public String getScreenName() {
        return update ? "Leaderboard Update" : "Leaderboard";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        showMessage(getString(R.string.com_facebook_loading), true);
        load(getNavManager(), update, false, new IOnFinish<JSONObject>() {
            @Override
            public void onFinish(JSONObject board) {
                // The answer can arrive after the fragment has left, and setData needs its views
                // and resources.
                if (isAdded()) {
                    setData(board);
                }
            }
        });
    }

    private void showMessage(String message, boolean loading) {
        // A null message hides the whole message box.
        findViewById(R.id.messageContainer).setVisibility(message == null ? View.GONE : View.VISIBLE);
        findViewById(R.id.txtMessage, TextView.class).setText(message);
        // INVISIBLE rather than GONE keeps the spinner's space, so the text does not shift.
        findViewById(R.id.imgLoading).setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        if (loading) {
            AnimationUtils.startAnimationDrawable(findViewById(R.id.imgLoading));
        }
    }

    private void setData(JSONObject board) {
        // A null board, or one without the "leaderboard" array, gives the not-available message
        // and leaves the list empty.
        JSONArray rows = board == null ? null : board.optJSONArray("leaderboard");
        if (rows == null) {
            showMessage(getString(R.string.leaderboard_not_available), false);
            return;
        }
        showMessage(null, false);
        JSONObject me = board.optJSONObject("user");
        // Without a "user" object, the rank line keeps its layout text.
        if (me != null) {
            findViewById(R.id.txtRank, TextView.class).setText(getString(R.string.scr_leaderboard_rank, me.optInt("rank"))
                    + "  " + getString(R.string.scr_leaderboard_wins, me.optInt("wins")));
        }
        List<JSONObject> entries = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            entries.add(rows.optJSONObject(i));
        }
        User user = getNavManager().getCurrentUser();
        // Built the same way as the row ids: the Facebook id, or the session id when there is
        // none.
        final String myId = TextUtils.isEmpty(user.getFacebookId()) ? user.getSessionId() : user.getFacebookId();
        findViewById(R.id.listView, ListView.class).setAdapter(new ArrayAdapter<JSONObject>(getActivity(), R.layout.item_leaderboard, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused; every field below is set again, so nothing from the
                // previous entry remains.
                View v = convertView != null ? convertView
                        : getActivity().getLayoutInflater().inflate(R.layout.item_leaderboard, parent, false);
                JSONObject entry = getItem(position);
                ((TextView) v.findViewById(R.id.txtRank)).setText(getString(R.string.scr_leaderboard_rank, entry.optInt("rank")));
                ((TextView) v.findViewById(R.id.txtName)).setText(entry.optString("name"));
                ((TextView) v.findViewById(R.id.txtWins)).setText(getString(R.string.scr_leaderboard_wins, entry.optInt("wins")));
                // A row without "id" gives "", so it matches only if myId is "" too. With myId
                // "123", the row whose id is "123" is highlighted.
                boolean mine = entry.optString("id").equals(myId);
                // Both backgrounds are set, so a recycled highlighted row is cleared for other
                // players.
                v.setBackgroundResource(mine ? R.color.scr_row_selected : R.color.transparrent);
                return v;
            }
        });
    }
}
