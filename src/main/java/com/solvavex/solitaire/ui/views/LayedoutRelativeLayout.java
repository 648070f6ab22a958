package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that remembers whether it has been laid out at least once, so animations can
 * wait for real measured sizes.
 */
public class LayedoutRelativeLayout extends RelativeLayout {

    private boolean layoutDone;

    public LayedoutRelativeLayout(Context context) {
        super(context);
    }

    public LayedoutRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayedoutRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutDone = true;
    }

    public boolean isLayoutDone() {
        return layoutDone;
    }
}
