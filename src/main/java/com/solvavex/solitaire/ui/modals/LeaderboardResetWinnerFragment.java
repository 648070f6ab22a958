package com.solvavex.solitaire.ui.modals;

import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.solitaire.R;

/**
 * The weekly leaderboard reset for a user who finished among the winners; closing shares the
 * winner story (flag ogStoryLeaderboardWin).
 */
public class LeaderboardResetWinnerFragment extends LeaderboardResetFragment {

    @Override
    public String getScreenName() {
        return "Leaderboard Reset Winner";
    }

    @Override
    protected int getTitleRes() {
        return R.string.scr_leaderboard_winner_title;
    }

    @Override
    protected int getRankMessageRes() {
        return R.string.scr_leaderboard_winner_text;
    }

    @Override
    protected void onAction() {
        closeSharing(FeatureDef.FT_OG_STORY_LEADERBOARD_WIN, DimensionDef.DimensionId.leaderboardWinOGStory);
    }
}
