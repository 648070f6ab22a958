package com.solvavex.solitaire.ui.modals;

import com.solvavex.solitaire.R;

/**
 * The store shown when the user has no magic left (flag zeroMagicOffer).
 */
public class MagicStoreZeroFragment extends MagicStoreFragment {

    @Override
    public String getScreenName() {
        return "Magic Store Zero";
    }

    @Override
    protected int getTitleRes() {
        return R.string.scr_store_zero_title;
    }

    @Override
    protected String getMessage() {
        return getString(R.string.scr_store_zero_text);
    }
}
