package com.solvavex.solitaire.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Runs the animations of the animators: margins and sizes of views in margin layouts, fades, and
 * plain value interpolation.
 */
public class AnimationHelper {

    /**
     * Receives each interpolated value, then the end.
     */
    public interface Callback<T> {
        void onProgress(T value);

        void onFinished();
    }

    public void translateLeftMargin(View v, int leftMargin, int duration, Runnable onEnd) {
        translateLeftMargin(v, leftMargin, duration, onEnd, new AccelerateDecelerateInterpolator());
    }

    /**
     * Moves the view by animating its layout left margin to leftMargin.
     */
    public void translateLeftMargin(final View v, int leftMargin, int duration, Runnable onEnd, Interpolator interpolator) {
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        animateLayout(v, lp.leftMargin, leftMargin, lp.topMargin, lp.topMargin, 1f, 1f, duration, interpolator, onEnd);
    }

    /**
     * Moves a view of the overlay: its margins go to endX, endY.
     */
    public void translateView(View v, int endX, int endY, int duration, Runnable onEnd) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        animateLayout(v, lp.leftMargin, endX, lp.topMargin, endY, 1f, 1f, duration, null, onEnd);
    }

    /**
     * Moves a view of the overlay to endX, endY while its size scales by scaleX, scaleY.
     */
    public void translateLayoutWithScale(View animated, View source, View destination, int endX, int endY, float scaleX, float scaleY, int duration, Runnable onEnd) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) animated.getLayoutParams();
        animateLayout(animated, lp.leftMargin, endX, lp.topMargin, endY, scaleX, scaleY, duration, null, onEnd);
    }

    /**
     * Scales the view's layout size in place.
     */
    public void scaleLayout(View v, float scaleX, float scaleY, int duration, Runnable onEnd) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        animateLayout(v, lp.leftMargin, lp.leftMargin, lp.topMargin, lp.topMargin, scaleX, scaleY, duration, null, onEnd);
    }

    private void animateLayout(final View v, final int x0, final int x1, final int y0, final int y1, float scaleX, float scaleY,
                               int duration, Interpolator interpolator, final Runnable onEnd) {
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        final int w0 = v.getMeasuredWidth(), h0 = v.getMeasuredHeight();
        final int w1 = (int) (w0 * scaleX), h1 = (int) (h0 * scaleY);
        final boolean resize = scaleX != 1f || scaleY != 1f;
        interpolateValue(interpolator, 0f, 1f, duration, new Callback<Float>() {
            @Override
            public void onProgress(Float f) {
                lp.leftMargin = x0 + Math.round((x1 - x0) * f);
                lp.topMargin = y0 + Math.round((y1 - y0) * f);
                if (resize) {
                    lp.width = w0 + Math.round((w1 - w0) * f);
                    lp.height = h0 + Math.round((h1 - h0) * f);
                }
                v.setLayoutParams(lp);
            }

            @Override
            public void onFinished() {
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
    }

    /**
     * Interpolates from to to over duration ms; a duration of 0 gives the end value at once.
     */
    public void interpolateValue(Interpolator interpolator, float from, float to, int duration, final Callback<Float> callback) {
        if (duration <= 0) {
            callback.onProgress(to);
            callback.onFinished();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                callback.onProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onFinished();
            }
        });
        animator.start();
    }

    /**
     * Fades the view to opaque; its visibility stays as its owner set it (an ad space hidden for
     * want of an ad stays hidden).
     */
    public void fadeInView(View v, int duration, Runnable onEnd) {
        v.setAlpha(0f);
        fade(v, 1f, duration, onEnd);
    }

    /**
     * Fades the view to transparent; it stays VISIBLE.
     */
    public void fadeOutView(View v, int duration, Runnable onEnd) {
        fade(v, 0f, duration, onEnd);
    }

    private void fade(View v, float alpha, int duration, Runnable onEnd) {
        v.animate().cancel();
        v.animate().alpha(alpha).setDuration(duration).setListener(null);
        if (onEnd != null) {
            v.animate().withEndAction(onEnd);
        }
    }
}
