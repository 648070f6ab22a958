package com.solvavex.solitaire.ui.modals;

import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.magic.MagicHelper;

/**
 * The reward for invited friends who joined: claiming gives the pending invite rewards
 * (MagicHelper.claimRewardInvite), then shares the invite-reward story (flag ogStoryInviteReward).
 */
public class InviteRewardFragment extends PromptFragment {

    @Override
    public String getScreenName() {
        return "Invite Reward";
    }

    @Override
    protected int getTitleRes() {
        return R.string.scr_invite_reward_title;
    }

    @Override
    protected String getMessage() {
        return getString(R.string.scr_invite_reward_text, MagicHelper.getPendingRewardInvite(getNavManager()));
    }

    @Override
    protected int getActionRes() {
        return R.string.scr_free_magic_claim;
    }

    @Override
    protected void onAction() {
        getNavManager().getMagicHelper().claimRewardInvite();
        closeSharing(FeatureDef.FT_OG_STORY_INVITE_REWARD, DimensionDef.DimensionId.inviteRewardOGStory);
    }
}
