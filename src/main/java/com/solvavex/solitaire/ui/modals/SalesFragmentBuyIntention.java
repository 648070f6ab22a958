package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;

import com.solvavex.solitaire.models.MagicStoreItem;

/**
 * The sale offered when the user leaves the store without buying (flag storeBuyIntention); its
 * views and buy taps are counted by MainActivity.onBuyIntention.
 */
public class SalesFragmentBuyIntention extends SalesFragment {

    @Override
    public String getScreenName() {
        return "Sale Buy Intention";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getNavManager().onBuyIntention(false);
    }

    @Override
    protected void buy(MagicStoreItem item) {
        getNavManager().onBuyIntention(true);
        super.buy(item);
    }
}
