/*
 * A prompt whose title, message and button text come from string resources, and whose action
 * claims the daily magic through the nav manager's MagicHelper and then closes.
 */
package com.solvavex.solitaire.ui.modals;

import com.solvavex.solitaire.R;

/**
 * The daily free magic: claiming gives today's magic (MagicHelper.claimFreeMagic).
 */
public class FreeMagicFragment extends PromptFragment {

    @Override
    public String getScreenName() {
        return "Free Magic Daily";
    }

    @Override
    protected int getTitleRes() {
        return R.string.scr_free_magic_title;
    }

    @Override
    protected String getMessage() {
        return getString(R.string.scr_free_magic_text);
    }

    @Override
    protected int getActionRes() {
        return R.string.scr_free_magic_claim;
    }

    @Override
    protected void onAction() {
        // The claim is made first; the prompt closes afterwards in every case, since the claim
        // returns nothing to check.
        getNavManager().getMagicHelper().claimFreeMagic();
        onClose();
    }
}
