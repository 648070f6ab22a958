package com.solvavex.solitaire.ui.anim;

import android.widget.FrameLayout;

/**
 * Base of the animators: an optional overlay where temporary views fly, and the helper that runs
 * the animations.
 */
public class BaseAnimator {

    private static final AnimationHelper SHARED_HELPER = new AnimationHelper();

    private final FrameLayout overlay;

    public BaseAnimator(FrameLayout overlay) {
        this.overlay = overlay;
    }

    protected FrameLayout getOverlay() {
        return overlay;
    }

    /**
     * A helper for animations that need no overlay.
     */
    public static AnimationHelper get() {
        return SHARED_HELPER;
    }

    public AnimationHelper getHelper() {
        return SHARED_HELPER;
    }
}
