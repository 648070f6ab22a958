/*
 * While disabled, takes every touch before the children see it and consumes it itself; while
 * enabled, it acts as a plain RelativeLayout.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that keeps every touch from its children while it is disabled.
 */
public class InterceptRelativeLayout extends RelativeLayout {

    public InterceptRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting sends the rest of the gesture to this layout's onTouchEvent instead of to
        // the children.
        return !isEnabled() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the touch here, so it is not passed to the views behind.
        return !isEnabled() || super.onTouchEvent(event);
    }
}
