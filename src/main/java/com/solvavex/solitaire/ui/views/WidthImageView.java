package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.widget.ImageView;

/**
 * Square ImageView sized from its measured width (used in portrait).
 */
public class WidthImageView extends ImageView {

    public WidthImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = getMeasuredWidth();
        setMeasuredDimension(size, size);
    }
}
