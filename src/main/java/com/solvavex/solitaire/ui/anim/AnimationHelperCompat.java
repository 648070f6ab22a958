package com.solvavex.solitaire.ui.anim;

import android.view.animation.Animation;

/**
 * View-animation helpers.
 */
public class AnimationHelperCompat {

    /**
     * An animation listener that only needs the end.
     */
    public abstract static class AnimationCompleteListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
