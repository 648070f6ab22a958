/*
 * Shows a fixed drawable stretched to fill a box measured like a card, using
 * PlayingCardView.measureCard, so an empty pile's mark matches the cards. It stays square (ratio
 * 1) until setCardSizeRatio is given the cards' width over height.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.widget.ImageView;

/**
 * The mark of an empty pile, sized like a card.
 */
public class BackgroundCardView extends ImageView {

    private float cardSizeRatio = 1f;

    public BackgroundCardView(Context context, int drawableResId) {
        super(context);
        setImageResource(drawableResId);
        setScaleType(ScaleType.FIT_XY);
    }

    /**
     * Width over height of the cards.
     */
    public void setCardSizeRatio(float cardSizeRatio) {
        this.cardSizeRatio = cardSizeRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no drawable the natural width is 0; measureCard only uses it when the width spec is
        // unspecified.
        int natural = getDrawable() != null ? getDrawable().getIntrinsicWidth() : 0;
        int[] size = PlayingCardView.measureCard(widthMeasureSpec, heightMeasureSpec, cardSizeRatio, natural);
        setMeasuredDimension(size[0], size[1]);
    }
}
