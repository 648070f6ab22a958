/*
 * Shows a prompt with a loading message, then asks the leaderboard for last week's rank through
 * LeaderboardApiFragment.load. It replaces the message with that rank, formatted by
 * getRankMessageRes, which subclasses override. The action closes through closeSharing with this
 * screen's story flag and dimension.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;

import com.solvavex.async.IOnFinish;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.solitaire.R;

import org.json.JSONObject;

/**
 * The notice that the weekly leaderboard started over, with the user's rank of last week (the
 * leaderboard asked with old_rank); closing shares the reset story (flag ogStoryLeaderboardLose).
 */
public class LeaderboardResetFragment extends PromptFragment {

    @Override
    public String getScreenName() {
        return "Leaderboard Reset";
    }

    @Override
    protected int getTitleRes() {
        return R.string.scr_leaderboard_reset_title;
    }

    @Override
    protected String getMessage() {
        // Placeholder until the load in onViewCreated answers.
        return getString(R.string.com_facebook_loading);
    }

    /** The message for last week's rank. */
    protected int getRankMessageRes() {
        return R.string.scr_leaderboard_reset_text;
    }

    @Override
    protected int getActionRes() {
        return R.string.scr_ok;
    }

    @Override
    protected int getIconRes() {
        return R.drawable.scr_icon_cup;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Forces a fresh request and asks for the old rank instead of the current one.
        LeaderboardApiFragment.load(getNavManager(), true, true, new IOnFinish<JSONObject>() {
            @Override
            public void onFinish(JSONObject board) {
                // The answer may come after the prompt closed.
                if (!isAdded()) {
                    return;
                }
                // A failed request, or an answer without "user", gives the not-available text
                // instead of a rank.
                JSONObject me = board == null ? null : board.optJSONObject("user");
                setMessage(me == null ? getString(R.string.leaderboard_not_available)
                        : getString(getRankMessageRes(), me.optInt("rank")));
            }
        });
    }

    @Override
    protected void onAction() {
        // Subclasses override this to share a different story.
        closeSharing(FeatureDef.FT_OG_STORY_LEADERBOARD_LOSE, DimensionDef.DimensionId.leaderboardResetOGStory);
    }
}
