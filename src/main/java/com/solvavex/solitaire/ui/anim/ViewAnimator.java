package com.solvavex.solitaire.ui.anim;

import android.widget.FrameLayout;

/**
 * A plain animator, used for its helper alone.
 */
public class ViewAnimator extends BaseAnimator {

    public ViewAnimator(FrameLayout overlay) {
        super(overlay);
    }
}
