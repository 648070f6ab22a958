/*
 * Draws a menu icon over a circular badge that can fill up as a short animation. Two stacked icon
 * children (initial and final) are built from the XML attributes, and circles are painted beneath
 * them in dispatchDraw: a background ring, a fill circle whose radius follows progress on a 0 to
 * 100 scale, and a centre dot. When layout-triggered animation is enabled, the next layout change
 * interpolates progress from 0 to 100 and redraws on each step. It then fades in the final icon
 * and hides the initial one. Children must exist before an animation starts, because the callbacks
 * change the visibility of both icons.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ui.anim.AnimationHelper;
import com.solvavex.solitaire.ui.anim.BaseAnimator;
import com.solvavex.solitaire.ui.anim.ViewAnimator;

import net.mready.android.utils.Logger;

public class MainMenuIconsImageView extends RelativeLayout {

	/**
	 * Bounds of the progress scale; the fill radius is progress / SCALE_END of the maximum radius.
	 */
	public static final int SCALE_START = 0;
	public static final int SCALE_END = 100;
	public static final int ANIMATION_FILL_DURATION_MS = 250;
	public static final int ANIMATION_FADE_IN_DURATION_MS = 250;

	Paint mPaint;
	ImageView iconInit;
	ImageView iconFinal;

	int iconInitBackground;
	private int iconFinalBackground;
	int animatedLayerColor;
	private int iconBackgroundColor;
	private int iconMultiplyColor;
	private int dotBackgroundColor;

	/**
	 * The -1 sentinel is replaced during construction, because init always calls
	 * setAnimateOnLayout; dispatchDraw also clamps negative values to 0.
	 */
	private float progress = -1.0f;

	BaseAnimator animator = new ViewAnimator(null);
	
	private boolean animateOnLayout = false;

	public MainMenuIconsImageView(Context context) {
		super(context);
		init(null);
	}

	public MainMenuIconsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public MainMenuIconsImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	/**
	 * A zero resource id means the attribute was absent, and each later use skips that icon, tint
	 * or circle. The flag field is still false here, so the closing call sets progress to
	 * SCALE_END and the badge starts in its finished state.
	 */
	public void init(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MainMenuIconsImageView, 0, 0);
			iconInitBackground = ta.getResourceId(R.styleable.MainMenuIconsImageView_menuIcon, 0);
			iconFinalBackground = ta.getResourceId(R.styleable.MainMenuIconsImageView_menuIconDone, 0);

			animatedLayerColor = ta.getResourceId(R.styleable.MainMenuIconsImageView_menuIconRingFill, 0);
			iconBackgroundColor = ta.getResourceId(R.styleable.MainMenuIconsImageView_menuIconRing, 0);

			iconMultiplyColor = ta.getResourceId(R.styleable.MainMenuIconsImageView_menuIconTint, 0);

			dotBackgroundColor = ta.getResourceId(R.styleable.MainMenuIconsImageView_menuIconTopDot, 0);
			// The TypedArray has to be recycled once the ids are copied out.
			ta.recycle();
		}

		mPaint = new Paint();
		setResources();
		
		setAnimateOnLayout(animateOnLayout);
	}
	
	/**
	 * It will trigger the animation once layout change is detected. The animation will use current view state.
	 * If false then the icon will be displayed as a final icon without any animation progress.
	 * @param animateOnLayout
	 */
	public void setAnimateOnLayout(boolean animateOnLayout) {
		// Each call with true registers another listener; a listener acts only while the flag is
		// set and clears it first, so one enable produces one animation.
		this.animateOnLayout = animateOnLayout;
		if (this.animateOnLayout) {
			// Not started, so the next layout change runs the fill.
			progress = SCALE_START;
			addOnLayoutChangeListener(new OnLayoutChangeListener() {
				
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
						int oldTop, int oldRight, int oldBottom) {
					if ( MainMenuIconsImageView.this.animateOnLayout ) {
						MainMenuIconsImageView.this.animateOnLayout = false;
						initAnimation();
					}
				}
			});
		}
		else {
			// Disabling shows the finished state immediately, with a full fill and no animation.
			progress = SCALE_END;
		}
	}

	/**
	 * The initial icon is added before the final one, so the final icon draws on top; both use the
	 * same multiply tint when one is given.
	 */
	private void setResources() {
		if (iconInitBackground != 0) {
			iconInit = new ImageView(getContext());
			iconInit.setId(R.id.animatedIconViewInit);

			iconInit.setImageResource(iconInitBackground);
			if (iconMultiplyColor != 0)
				iconInit.setColorFilter(getResources().getColor(iconMultiplyColor), PorterDuff.Mode.MULTIPLY);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			addView(iconInit, params);
		}

		if (iconFinalBackground != 0) {
			iconFinal = new ImageView(getContext());
			iconFinal.setId(R.id.animatedIconViewFinal);

			iconFinal.setImageResource(iconFinalBackground);
			if (iconMultiplyColor != 0)
				iconFinal.setColorFilter(getResources().getColor(iconMultiplyColor), PorterDuff.Mode.MULTIPLY);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			addView(iconFinal, params);
		}
	}

	private void initAnimation() {
		// Only a progress of 0 or -1 starts the fill, so calls made while an animation is running
		// or after it has finished are ignored.
		if (!(progress > 0)) { // is the progress equals 0 or -1

			iconFinal.setVisibility(View.INVISIBLE);
			iconInit.setVisibility(View.VISIBLE);
			animator.getHelper().interpolateValue(new AccelerateDecelerateInterpolator(), SCALE_START, SCALE_END, ANIMATION_FILL_DURATION_MS,
					new AnimationHelper.Callback<Float>() {

						@Override
						public void onProgress(Float value) {
							// The value is capped at SCALE_END before redrawing, so the fill never
							// exceeds the maximum radius.
							progress = Math.min(value, SCALE_END);
							invalidate();
						}

						@Override
						public void onFinished() {
							Logger.d("onFinished ");
							// Progress is forced to exactly SCALE_END so the last frame is full
							// whatever the final interpolated value was; the initial icon is
							// hidden only after the fade-in completes.
							progress = SCALE_END;
							iconFinal.setVisibility(View.VISIBLE);
							animator.getHelper().fadeInView(iconFinal,  ANIMATION_FADE_IN_DURATION_MS, new Runnable() {

								@Override
								public void run() {
									iconInit.setVisibility(View.INVISIBLE);

								}
							});
						}
					});
		}

	}

	/**
	 * Progress is reset to 0 first, because initAnimation refuses to run once progress is above 0.
	 */
	public void resetAnimation() {
		progress = SCALE_START;
		initAnimation();
	}

	/**
	 * Takes a colour resource id; 0 stops the dot from being drawn.
	 */
	public void setDotColorId(int dotColorId) {
		dotBackgroundColor = dotColorId;
		invalidate();
	}

	/**
	 * Only the final icon's image changes; the initial icon keeps its attribute image.
	 */
	public void setIconResource(Drawable drawable) {
		iconFinal.setImageDrawable(drawable);
		invalidate();

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		Logger.d("onDraw called in initAnimation");

		int canvasXSize = canvas.getWidth();
		int canvasYSize = canvas.getHeight();

		// Example: on a 200x160 canvas maxCircleRadius is 80, and progress 50 gives 80 * 50 / 100
		// = 40.
		int maxCircleRadius = Math.min(canvasXSize, canvasYSize) / 2;
		int circleRadius = (int) (maxCircleRadius * Math.max(0f, Math.min(progress, SCALE_END)) / SCALE_END);
		
		mPaint.setStyle(Paint.Style.FILL);

		// Once the fill reaches the full radius, the background circle is skipped.
		// Circles without a colour (a view built without attributes) are not drawn.
		if (circleRadius < maxCircleRadius && iconBackgroundColor != 0) { // background circle while the fill is not complete
			mPaint.setColor(getResources().getColor(iconBackgroundColor));
			// The background circle is inset by 4 pixels from the maximum radius.
			canvas.drawCircle(canvasXSize / 2, canvasYSize / 2, maxCircleRadius - 4, mPaint);
		}

		if (animatedLayerColor != 0) {
			mPaint.setColor(getResources().getColor(animatedLayerColor));
			// The fill circle uses the same 4-pixel inset, applied to the current animated radius.
			canvas.drawCircle(canvasXSize / 2, canvasYSize / 2, circleRadius - 4, mPaint);
		}
		if (dotBackgroundColor != 0) {

			// The dot is a quarter of the maximum radius, for example 20 when maxCircleRadius is
			// 80.
			float dotRadius = 0.25f * maxCircleRadius;
			mPaint.setColor(getResources().getColor(dotBackgroundColor));
			canvas.drawCircle(canvasXSize / 2, canvasYSize / 2, dotRadius, mPaint);

		}

		// The children are drawn after the circles so that the icons appear on top of the badge.
		super.dispatchDraw(canvas);

	}

}
