package com.solvavex.solitaire.ui.modals;

import com.solvavex.solitaire.R;

/**
 * The store offered as an upsell (flag upSellOffer).
 */
public class MagicStoreUpsellFragment extends MagicStoreFragment {

    @Override
    public String getScreenName() {
        return "Magic Store Upsell";
    }

    @Override
    protected int getTitleRes() {
        return R.string.scr_store_upsell_title;
    }
}
