/*
 * Drives a main-menu button that slides and spins to open a bottom menu drawer and slides back to
 * close it. moveAndRotate records the button's position, moves it right and rotates it, and then
 * calls openMenu. openMenu slides the drawer in and reveals the icon and label pairs one after
 * another. closeMenu slides the drawer out, hides the items, spins the button back and returns it
 * to a saved position. Both menu containers stay disabled while a sequence runs and are enabled
 * again in its last callback, which also records the menu state and runs the registered open or
 * close Runnable.
 */
package com.solvavex.solitaire.ui.anim;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.helpers.GameConfigHelper;
import com.solvavex.solitaire.ui.views.MainMenuIconsImageView;

public class MainMenuAnimationHelper {

	static final int ICON_FILL_ANIMATION_DURATION_MS = 50;
	static final int ROTATE_ANIMATION_DURATION_MS = 240;
	static final int MENU_DRAWER_TRANSLATION_DURATION_MS = 400;
	static final int MENU_BUTTON_TRANSLATION_DURATION_MS = 240;
	public ViewAnimator animationHelper;
	public Context context;
	/**
	 * Button position saved by moveAndRotate, so an animated close returns the button to where it
	 * started; it stays {0, 0} until moveAndRotate runs.
	 */
	private int[] locationCoordinates = new int[2];
	/**
	 * Button position captured on a non-animated close; it is used as that close's return target.
	 */
	private int[] defaultSettingsBtnCoordinates = new int[2];
	final boolean ROTATE_FORWARDS = true;
	final boolean ROTATE_BACKWARDS = false;
	
	public MainMenuAnimationHelper(Context context) {
		this.context = context;
		animationHelper = new ViewAnimator(null);
		magnetActive = GameConfigHelper.isMagnetActive(context);
	}
	
	/**
	 * Field initializers run before the constructor body, so this false is replaced by the value
	 * the constructor reads from GameConfigHelper.
	 */
	private boolean magnetActive = false;
	
	public boolean isMagnetActive() {
		return magnetActive;
	}
	
	/**
	 * Updates the in-memory flag and also persists it through GameConfigHelper.
	 */
	public void setMagnetActive(boolean magnetActive) {
		this.magnetActive = magnetActive;
		GameConfigHelper.setMagnetActive(context, magnetActive);
	}
	
	private Runnable onOpened;
	
	/**
	 * Holds a single callback; a later call replaces the earlier one, and null disables it.
	 */
	public void registerOnOpen(Runnable onOpened) {
		this.onOpened = onOpened;
	}
	
	private Runnable onClosed;
	
	public void registerOnClosed(Runnable onClosed) {
		this.onClosed = onClosed;
	}
	
	public void closeMenu(final boolean animate, final View viewToRotateContainer, final View viewToRotate, 
			final View menuContainer, final MainMenuIconsImageView[] bottomMenuIconsViews,
			final TextView[] bottomMenuTextViews, final View screenContainer) {
		// Input stays blocked until the final nested callback re-enables both views.
		viewToRotateContainer.setEnabled(false);
		menuContainer.setEnabled(false);
		// Without animation the drawer is hidden at once and the button's current place becomes
		// the return target.
		if (!animate) {
			menuContainer.setVisibility(View.INVISIBLE);
			defaultSettingsBtnCoordinates = AnimationUtils.getViewLocation(viewToRotateContainer, screenContainer);
		}
		
		// A target margin equal to the screen container's width moves the drawer past its right
		// edge; the duration is 0 when not animating.
		animationHelper.getHelper().translateLeftMargin(menuContainer, screenContainer.getWidth(), 
				animate ? MENU_DRAWER_TRANSLATION_DURATION_MS : 0, 
				new Runnable() {

					@Override
					public void run() {
						menuContainer.setVisibility(View.INVISIBLE);
						rotate(animate, ROTATE_BACKWARDS, viewToRotate);
						// Iterates over the text views but indexes the icon array too, so both
						// arrays must have the same length.
						for (int i = 0; i < bottomMenuTextViews.length; i++) {
							bottomMenuIconsViews[i].setVisibility(View.INVISIBLE);
							bottomMenuTextViews[i].setVisibility(View.INVISIBLE);
						}
						viewToRotateContainer.setVisibility(View.VISIBLE);
						animationHelper.getHelper().translateLeftMargin(viewToRotateContainer, 
								animate ? locationCoordinates[0] : defaultSettingsBtnCoordinates[0], 
										MENU_BUTTON_TRANSLATION_DURATION_MS, new Runnable() {

											@Override
											public void run() {
												// State 2 marks the menu closed; openMenu writes 1.
												GameConfigHelper.setMenuState(context, 2);
												menuContainer.setVisibility(View.INVISIBLE);
												if (onClosed != null) {
													onClosed.run();
												}
												viewToRotateContainer.setEnabled(true);
												menuContainer.setEnabled(true);
											}

					
				}, new DecelerateInterpolator(1.f));					
					}

				}, new DecelerateInterpolator(1.f)
			);
	}


	
	public void openMenu(final View viewToRotateContainer, final View menuContainer,
			final MainMenuIconsImageView[] bottomMenuIconsViews, final TextView[] bottomMenuTextViews) {
		// Slides the drawer to the margin from the bottom_menu_margin_left dimension resource.
		animationHelper.getHelper().translateLeftMargin(menuContainer, context.getResources()
				.getDimensionPixelSize(R.dimen.bottom_menu_margin_left), MENU_DRAWER_TRANSLATION_DURATION_MS, new Runnable() {

			@Override
			public void run() {
				// A no-argument Handler posts to the calling thread's Looper, so the reveals run
				// on the same thread as this callback.
				Handler mHandler = new Handler();		
				for (int i = 0; i < bottomMenuTextViews.length; i++) {			
					final int index = i;
					// Each pair is delayed by index * 50 ms, so with four items they appear at 0,
					// 50, 100 and 150 ms.
					mHandler.postDelayed(new Runnable() {					
					@Override
					public void run() {
						bottomMenuIconsViews[index].setVisibility(View.VISIBLE);
						bottomMenuTextViews[index].setVisibility(View.VISIBLE);
						bottomMenuIconsViews[index].resetAnimation();
						// Only the last reveal finishes opening, so the callback and re-enabling
						// happen after every item is shown.
						if (index == bottomMenuIconsViews.length - 1) {
							GameConfigHelper.setMenuState(context, 1);
							
							if (onOpened != null) {
								onOpened.run();
							}
							viewToRotateContainer.setEnabled(true);
							menuContainer.setEnabled(true);
						}
					}
				}, index * ICON_FILL_ANIMATION_DURATION_MS);
				}
			}
		}, new DecelerateInterpolator(1.8f));
	}
	
	public void moveAndRotate(boolean animate, final View viewToRotateContainer, final View viewToRotate, 
			final View menuContainer, final MainMenuIconsImageView[] bottomMenuIconsViews,
			final TextView[] bottomMenuTextViews, View screenContainer) {		
		viewToRotateContainer.setEnabled(false);
		menuContainer.setEnabled(false);
		// Stores the button's start position for a later animated closeMenu.
		locationCoordinates = AnimationUtils.getViewLocation(viewToRotateContainer, screenContainer);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;		
		// The target margin is twice the current left offset plus the button width, capped at the
		// display width; for example, x=20 and width=60 give 100, well under 1080.
		animationHelper.getHelper().translateLeftMargin(viewToRotateContainer, 
				Math.min(locationCoordinates[0] * 2 + viewToRotateContainer.getWidth(), screenWidth), MENU_BUTTON_TRANSLATION_DURATION_MS, new Runnable() {
			@Override
			public void run() {
				viewToRotateContainer.setVisibility(View.INVISIBLE);			
				menuContainer.setVisibility(View.VISIBLE);
				openMenu(viewToRotateContainer, menuContainer, 
						bottomMenuIconsViews, bottomMenuTextViews);				
			}
		});
		// Rotation starts right away, in parallel with the slide; animate affects only the spin,
		// and the slide always takes 240 ms.
		rotate(animate, ROTATE_FORWARDS, viewToRotate);
	}
	
	/**
	 * Spins the view through one full turn about its centre, with positive degrees when direction
	 * is true and negative degrees otherwise.
	 */
	public void rotate(boolean animate, boolean direction, View viewToRotate) {		
		AnimationSet animSet = new AnimationSet(true);
		animSet.setInterpolator(new LinearInterpolator());
		RotateAnimation animRotate = new RotateAnimation(0.0f, direction ? 360.0f : -360.0f,
		    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animRotate.setDuration(animate ? ROTATE_ANIMATION_DURATION_MS : 0);
		// Keeps the end state after the run; a full turn ends where it began, so the view looks
		// unchanged.
		animRotate.setFillAfter(true);
		animRotate.setInterpolator(new DecelerateInterpolator(1.8f));
		animSet.addAnimation(animRotate);
		viewToRotate.startAnimation(animSet);		
	}
}
