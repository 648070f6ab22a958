/*
 * Moves a temporary profile view across a FrameLayout overlay from a source view to a destination
 * view, using the overlay as the coordinate space. One of the two add methods creates the view at
 * the source's place, and animateProfile then moves it onto the destination. It either moves and
 * scales in one step, or moves to the destination's centre and then scales. The finishing step
 * removes the temporary view, shows the destination and runs the caller's Runnable. Durations come
 * from the animation_tourney dimension keys.
 */
package com.solvavex.solitaire.ui.anim;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.solitaire.ui.views.LayedoutRelativeLayout;
import com.solvavex.solitaire.ui.views.ProfileView;

/** 
 * Will apply tourneyAnimations
 *
 */
public class TourneyAnimator extends BaseAnimator {
  
  public TourneyAnimator(FrameLayout viewOverlay) {
    super(viewOverlay);
  }

	
	/**
	 * Both durations are read through get() on every animation, not fixed when the class loads.
	 */
	public static final IntegerDimension DURATION_PLAYER_WIN_TRANSLATE  = new IntegerDimension(DimensionDef.DimensionId.animation_tourney, DimensionDef.IntegerKey.animDurationMsPlayerWinTranslate);
	public static final IntegerDimension DURATION_PLAYER_WIN_SCALE      = new IntegerDimension(DimensionDef.DimensionId.animation_tourney, DimensionDef.IntegerKey.animDurationMsPlayerWinScale);
	
	
	/**
	 * Sizes the new view to the source's area inside its padding, placed over it; a source at
	 * (100, 200) with 8 px padding and an 80x80 measure gives a 64x64 view at (108, 208).
	 */
	public ProfileView addAnimatedImage(final View source) {
		int[] startLocation = AnimationUtils.getViewLocation(source, getOverlay());
	  ProfileView animatedView = new ProfileView(source.getContext());
		int imageWidth     = source.getMeasuredWidth() - source.getPaddingLeft() - source.getPaddingRight();
		int imageHeight    = source.getMeasuredHeight() - source.getPaddingTop() - source.getPaddingBottom();
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				imageWidth, imageHeight);
		// Top-left gravity makes the margins act as absolute x and y offsets within the overlay.
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		layoutParams.topMargin = startLocation[1] + source.getPaddingTop();
		layoutParams.leftMargin = startLocation[0] + source.getPaddingLeft();
		
		animatedView.setLayoutParams(layoutParams);
		
		getOverlay().addView(animatedView);
		return animatedView;
	}
	
	/**
	 * Like addAnimatedImage, but it covers the source's full measured box, padding included.
	 */
	public ProfileView addAnimatedLayout(final View source) {
		int[] startLocation = AnimationUtils.getViewLocation(source, getOverlay());
	  ProfileView animatedView = new ProfileView(source.getContext());
		int imageWidth     = source.getMeasuredWidth();
		int imageHeight    = source.getMeasuredHeight();
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				imageWidth, imageHeight);
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		layoutParams.topMargin = startLocation[1];
		layoutParams.leftMargin = startLocation[0];
		
		animatedView.setLayoutParams(layoutParams);
		
		getOverlay().addView(animatedView);
		return animatedView;
	}
	
	public void animateProfile(final View animatedView, final View source, final View destination, final boolean scaleAlong, final Runnable completeHandler) {
	  // Measurements are zero until layout, so a LayedoutRelativeLayout that has not been laid out
	  // yet defers the whole animation to its next global layout.
	  if (animatedView instanceof LayedoutRelativeLayout && !((LayedoutRelativeLayout)animatedView).isLayoutDone() && animatedView.getViewTreeObserver() != null) {
      animatedView.getViewTreeObserver().addOnGlobalLayoutListener(
              new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                  // The listener is removed before retrying so it fires only once; API 16 renamed
                  // the removal method, which is why the older name is kept for earlier releases.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    animatedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                  } else {
                    animatedView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                  }
                  animateProfile(animatedView, source, destination, scaleAlong, completeHandler);
                }
              });
      // Requesting a layout of the overlay makes sure a layout pass happens, so the listener gets
      // called.
      getOverlay().requestLayout();
      getOverlay().invalidate();
      return;
    }
		final int[] endLocation = AnimationUtils.getViewLocation(destination, getOverlay());    
	  // Centres the view on the destination; a destination at x=300 that is 120 wide, with an
	  // 80-wide view, gives endX = 300 + 20 = 320.
	  final int endX     = endLocation[0] + (destination.getMeasuredWidth() - animatedView.getMeasuredWidth()) / 2;
	  final int endY     = endLocation[1] + (destination.getMeasuredHeight() - animatedView.getMeasuredHeight()) / 2;
	  
	  if (scaleAlong) {
	    // The axes scale separately so the view ends at the destination's exact size, and it moves
	    // to the destination's top-left rather than its centre.
	    float scaleX = (float)destination.getMeasuredWidth()/(float)animatedView.getMeasuredWidth();
	    float scaleY = (float)destination.getMeasuredHeight()/(float)animatedView.getMeasuredHeight();
  	  getHelper().translateLayoutWithScale(animatedView, source, destination, endLocation[0], endLocation[1], scaleX, scaleY, DURATION_PLAYER_WIN_TRANSLATE.get(), new Runnable() {
        @Override
        public void run() {
          onProfileAnimationFinished(animatedView, destination, completeHandler);
        }
      });
	  }  else {
  	  getHelper().translateView(animatedView, endX, endY, DURATION_PLAYER_WIN_TRANSLATE.get(), new Runnable() {
        @Override
        public void run() {
          AnimationUtils.clearAnimation(animatedView);
          
          // One factor taken from the destination's inner width is used for both axes, which keeps
          // the aspect ratio; a 120-wide destination with 10 px side padding and an 80-wide view
          // gives 1.25.
          float scaleX = (float) (destination.getMeasuredWidth()-destination.getPaddingLeft()-destination.getPaddingRight())/animatedView.getMeasuredWidth();
          float scaleY = scaleX;
          getHelper().scaleLayout(animatedView, scaleX, scaleY, DURATION_PLAYER_WIN_SCALE.get(), new Runnable() {
            @Override
            public void run() {
              onProfileAnimationFinished(animatedView, destination, completeHandler);
            }
  
          });
        }
  
      });
	  }
	}
	
	/**
	 * Removes the temporary view from the overlay and makes the destination visible before the
	 * callback runs, so the callback sees the final layout; completeHandler may be null.
	 */
	private void onProfileAnimationFinished(final View animatedView, View destination, final Runnable completeHandler) {
	  AnimationUtils.clearAnimation(animatedView);
    getOverlay().removeView(animatedView);
    destination.setVisibility(View.VISIBLE);
    if (completeHandler != null) {
      completeHandler.run();
    }
	}
	
	
}
