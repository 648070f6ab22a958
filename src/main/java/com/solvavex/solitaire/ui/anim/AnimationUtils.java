package com.solvavex.solitaire.ui.anim;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Static view helpers for the animations.
 */
public class AnimationUtils {

    /**
     * @return {x, y} of v's top left corner relative to relativeTo's (both in the same window)
     */
    public static int[] getViewLocation(View v, View relativeTo) {
        int[] loc = new int[2];
        int[] rel = new int[2];
        v.getLocationInWindow(loc);
        relativeTo.getLocationInWindow(rel);
        return new int[]{loc[0] - rel[0], loc[1] - rel[1]};
    }

    /**
     * Stops the view's running animations.
     */
    public static void clearAnimation(View v) {
        if (v != null) {
            v.clearAnimation();
            v.animate().cancel();
        }
    }

    /**
     * Starts the frame animation shown by the view (an ImageView's image, else its background).
     */
    public static void startAnimationDrawable(View v) {
        if (v == null) {
            return;
        }
        Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
        if (!(d instanceof AnimationDrawable)) {
            d = v.getBackground();
        }
        if (d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).start();
        }
    }
}
