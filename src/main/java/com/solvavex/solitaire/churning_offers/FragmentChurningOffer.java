package com.solvavex.solitaire.churning_offers;

import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.build.custom.dimension.LocalizedStringDimension;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ui.modals.MagicStoreFragment;

/**
 * The offer for buyers who have not bought for a while (ChurningOfferHelper decides when): the
 * store with the text of the churningOfferText dimension and the churningOfferGfx art.
 */
public class FragmentChurningOffer extends MagicStoreFragment {

    private static final LocalizedStringDimension TEXT =
            new LocalizedStringDimension(DimensionDef.DimensionId.churningOfferText);
    private static final IntegerDimension BTN_ARROW =
            new IntegerDimension(DimensionDef.DimensionId.churningOfferGfx, DimensionDef.IntegerKey.getBtnArrow);

    @Override
    public String getScreenName() {
        return "Churning Offer";
    }

    @Override
    protected int getTitleRes() {
        return R.string.scr_churning_title;
    }

    @Override
    protected String getMessage() {
        return TEXT.get(getActivity());
    }

    @Override
    protected boolean showBuyArrow() {
        return BTN_ARROW.get() == DimensionDef.FeatureIntegerValue.TRUE.ordinal();
    }
}
