/*
 * Measures as a normal ImageView, then sets the width equal to the measured height, so the view is
 * square.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.widget.ImageView;

/**
 * Square ImageView sized from its measured height (used in landscape).
 */
public class HeightImageView extends ImageView {

    public HeightImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a 120 px height gives 120 × 120, whatever width the parent offered.
        int size = getMeasuredHeight();
        setMeasuredDimension(size, size);
    }
}
