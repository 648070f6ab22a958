/*
 * Shows a speech bubble for a first-time tutorial step, pointing at a target point held by an
 * FtueEntity. getBubble inflates the bubble layout, then init sets the text, the colour scheme and
 * the arrow image and stamps the step's start time. setInitialMargins then places the bubble in
 * the parent according to the entity's direction. On each measure pass, side bubbles are
 * re-centred vertically on the target, and bubbles above or below get their arrow slid
 * horizontally under the target. init must run before placement, since both steps read the entity
 * it stores.
 */
package com.solvavex.solitaire.ui.views.ftue;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.ftue.FtueEntity;

public class BubbleMessageView extends FrameLayout {

	/**
	 * Chosen in init from the entity's view id; supplies the background and arrow drawables.
	 */
	BubbleResource bubbleResource;
	
	/**
	 * A default entity that init replaces.
	 */
	FtueEntity entity = new FtueEntity(R.id.btnExit, R.string.ftue_message_button_help, "asd");
	
	public BubbleMessageView(Context context) {
		super(context);
	}

	public BubbleMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	
	public FtueEntity getEntity() {
		return entity;
	}
	
	/**
	 * Only the two score targets get the lime scheme; every other id gets red.
	 */
	private BubbleResource getBubbleResource(FtueEntity entity) {
		if (entity.getViewId() == R.id.ftueSingleScore || entity.getViewId() == R.id.ftueDoubleScore) {
			return new LimeBubble(entity);
		}
		else return new RedBubble(entity);	
	}

	/**
	 * Expects the bubbleText and imgBubbleArrow children from the inflated layout to be present
	 * already.
	 */
	public void init(FtueEntity entity, String message) {

		this.entity = entity;

		bubbleResource = getBubbleResource(entity);
		
		setText(message);
		
		getTextView().setBackgroundResource(getDrawableResourceId());
		getImageView().setImageResource(getArrowResource());
		
		// Brings the arrow in front of the text so its background does not cover it.
		getImageView().bringToFront();

		entity.setStartTime(System.currentTimeMillis());
		
	}
	
	private void setText(String text) {
		getTextView().setText(text);
	}
	
	private TextView getTextView() {
		return ((TextView) this.findViewById(R.id.bubbleText));
	}
	
	private ImageView getImageView() {
		return ((ImageView) this.findViewById(R.id.imgBubbleArrow));
	}

	/**
	 * Relies on the FrameLayout.LayoutParams installed by setInitialMargins and on the measured
	 * height from the super call.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		Resources r = this.getContext().getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		// Bubble leftMargin is relative to bubble position
		// you need to perform calculations here
		// and adjust parent layout offsets/margins for the arrow
		// pixel position
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		switch (entity.getDirection()) {
		case LEFT:
		case RIGHT:
			// Example: target Y 500 and a measured height of 120 give topMargin 440, which centres
			// the bubble on the target.
			lp.topMargin = (entity.getTargetY() - (h / 2));
			break;

		case ABOVE:
			// A bubble above the target carries its arrow on its bottom edge; a bubble below
			// carries it on its top edge.
			setArrowOffset(lp.leftMargin, Gravity.BOTTOM | Gravity.LEFT);
			getImageView().setVisibility(VISIBLE);
			break;
		case BELOW:
			setArrowOffset(lp.leftMargin, Gravity.TOP | Gravity.LEFT);
			getImageView().setVisibility(VISIBLE);
			break;
		default:
			break;
		}

		// when you adjust margins,
		// you need to tell the parent to relayout its children
		// because they are getting pushed around.
		requestLayout();

	}

	/**
	 * Reads the parent's measured size, so the parent must already have been measured. Fresh
	 * parameters are built each time, and TOP|LEFT is the default gravity.
	 */
	public void setInitialMargins(View parent) {

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int widthParent = parent.getMeasuredWidth();
		int heightParent = parent.getMeasuredHeight();

		lp.gravity = Gravity.TOP | Gravity.LEFT;

		switch (entity.getDirection()) {
		case LEFT:
			lp.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_bubble_left);
			// Example: parent width 1080 and target X 700 give rightMargin 380, so the bubble ends
			// at the target.
			lp.rightMargin = widthParent - entity.getTargetX();
			break;
		case RIGHT:
			// A right-side bubble starts at the target X.
			lp.leftMargin = entity.getTargetX();
			lp.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_bubble_right);
			break;
		case ABOVE:
			// Example: parent height 1920 and target Y 1500 give bottomMargin 420, measured from
			// the bottom because gravity is BOTTOM.
			lp.bottomMargin = heightParent - entity.getTargetY();
			lp.gravity = Gravity.BOTTOM;
			lp.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_bubble_left);
			lp.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_bubble_right);
			break;
		case BELOW:
			lp.gravity = Gravity.TOP;
			// The bubble's top edge sits at the target Y.
			lp.topMargin = entity.getTargetY();
			lp.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_bubble_left);
			lp.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_bubble_right);
			break;
		}

		setLayoutParams(lp); // causes layout update

	}

	/**
	 * The margin converts the target X into bubble coordinates by subtracting the bubble's own
	 * left margin.
	 */
	private void setArrowOffset(int leftMargin, int gravity) {

		ImageView arrow = getImageView();
		FrameLayout.LayoutParams lpArrow = (FrameLayout.LayoutParams) arrow.getLayoutParams();
		// center the arrow on the target, clamped to the bubble width
		lpArrow.leftMargin = (entity.getTargetX() - leftMargin) - arrow.getMeasuredWidth() / 2;
		lpArrow.gravity = gravity;
		// Example: target 300, bubble margin 40 and arrow width 30 give 245; a target at 20 would
		// give -35, which is clamped to 0.
		if (lpArrow.leftMargin < 0)
			lpArrow.leftMargin = 0;
		if (lpArrow.leftMargin > this.getMeasuredWidth() - arrow.getMeasuredWidth())
			lpArrow.leftMargin = this.getMeasuredWidth() - arrow.getMeasuredWidth();

		arrow.setLayoutParams(lpArrow);
		arrow.requestLayout();
	}

	

	private int getArrowResource() {
		return bubbleResource.getArrowResource();
	}

	public int getDrawableResourceId() {
		return bubbleResource.getBackgroundResource();
	}

	/**
	 * Inflates with no root, so this layout's parameters come only from setInitialMargins; the
	 * layout's root must be a BubbleMessageView for the cast to hold.
	 */
	public static View getBubble(ViewGroup parent, FtueEntity ftueEntity, String message) {
		BubbleMessageView bubble = (BubbleMessageView) ((LayoutInflater) parent.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ftue_bubble, null, false);
		bubble.init(ftueEntity, message);
		bubble.setInitialMargins(parent);
		return bubble;
	}
}
