/*
 * Builds a profile picture with an optional outline behind it and a country flag in its corner,
 * all added as children in code. The outline and the flag are placed with RelativeLayout rules
 * that refer to the profile image's id, so they follow its bounds. The image class depends on
 * screen orientation, and it takes its picture from android:src when that attribute is given.
 * setCountry shows a flag drawable chosen by number when the feature flag is on. setProfileOutline
 * toggles the outline and insets the picture so that the outline stays visible around it.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;

import java.util.Locale;

import net.mready.android.utils.Logger;

public class ProfileView extends LayedoutRelativeLayout {

	ImageView mProfileImage;
	ImageView mFlagImage;
	ImageView mProfileOutline;

	public ProfileView(Context context) {
		super(context);
		init(context);
	}

	public ProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ProfileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * The code-only constructor passes no attributes, so no src image is set.
	 */
	private void init(Context context) {
		init(context, null);
	}

	private void init(Context context, AttributeSet attributeSet) {

		// android:src is read directly from the raw attribute set; the value stays 0 when the
		// attribute is absent.
		int src_resource = 0;
		if (attributeSet != null)
			src_resource = attributeSet.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
					"src", 0);
		
		
		// set up profile outline view
		mProfileOutline = new ImageView(context);
		// MATCH_PARENT is narrowed by the four ALIGN rules to the profile image's bounds; the
		// rules match on the id, so it does not matter that the image is added afterwards.
		LayoutParams rlpOutline = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// The outline stays GONE until setProfileOutline(true) is called.
		mProfileOutline.setVisibility(View.GONE);
		mProfileOutline.setId(R.id.imgProfileOutline);
		
		rlpOutline.addRule(ALIGN_BOTTOM, R.id.imgProfileImage);
		rlpOutline.addRule(ALIGN_TOP, R.id.imgProfileImage);
		rlpOutline.addRule(ALIGN_LEFT, R.id.imgProfileImage);
		rlpOutline.addRule(ALIGN_RIGHT, R.id.imgProfileImage);
		
		addView(mProfileOutline, rlpOutline);
		
		// setup profile image view
		if (Utils.isLandscape(context)) {
			mProfileImage = new HeightImageView(context);
		}
		else {
			mProfileImage = new WidthImageView(context);
		}

		mProfileImage.setId(R.id.imgProfileImage);

		LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rlp.addRule(CENTER_IN_PARENT);
		if (src_resource != 0)
			mProfileImage.setImageResource(src_resource);

		// Added after the outline, so the picture draws over it; the padding set in
		// setProfileOutline leaves a band of outline visible.
		addView(mProfileImage, rlp);

		// setup flag image
		int padding = getResources().getDimensionPixelSize(R.dimen.padding_flag);
		int height = getResources().getDimensionPixelSize(R.dimen.height_flag);
		int width = getResources().getDimensionPixelSize(R.dimen.width_flag);

		mFlagImage = new ImageView(context);
		mFlagImage.setBackgroundResource(R.drawable.holder_flag);
		mFlagImage.setPadding(padding, padding, padding, padding);

		// The flag has a fixed size taken from dimensions and is pinned to the bottom-left corner
		// of the profile image.
		LayoutParams rlpFlag = new LayoutParams(width, height);
		rlpFlag.addRule(ALIGN_BOTTOM, R.id.imgProfileImage);
		rlpFlag.addRule(ALIGN_LEFT, R.id.imgProfileImage);

		// Hidden until setCountry finds a matching drawable.
		mFlagImage.setVisibility(View.INVISIBLE);

		addView(mFlagImage, rlpFlag);

	}

	public void setCountry(int countryCode) {

		// With the feature off, the flag is left exactly as it was.
		if (!Config.enabled(FeatureDef.FT_GUI_TOURNEY_TREE_FLAG)) {
			Logger.d("flags are disabled in tourney tree");
			return;
		}

		// Example: code 40 looks up drawable "flag_40"; Locale.US keeps the digits ASCII on any
		// device. getIdentifier returns 0 for an unknown name, which leaves the flag unchanged.
		int countryFlagResourceId = getResources().getIdentifier(String.format(Locale.US, "flag_%d", countryCode),
				"drawable", getContext().getPackageName());
		if (countryFlagResourceId != 0) {
			mFlagImage.setImageResource(countryFlagResourceId);
			mFlagImage.setVisibility(View.VISIBLE);
		}

	}
	
	public void setProfileOutline(boolean enable) {
		// The single-argument form uses the opponent outline.
		setProfileOutline(enable, false);
	}
	
	public void setProfileOutline(boolean enable, boolean isUser) {
		
		if (mProfileImage == null || mProfileOutline == null) {
			return;
		}
		
		int padding = getResources().getDimensionPixelSize(R.dimen.padding_profile_image);
		
		// Enabling pads the picture inward and shows the player or opponent drawable; disabling
		// removes the padding and hides the outline.
		if (enable){
			if (isUser) {
				mProfileOutline.setImageResource(R.drawable.bg_profile_player);
			}
			else {
				mProfileOutline.setImageResource(R.drawable.bg_profile_opponent);
			}
			
			mProfileOutline.setVisibility(VISIBLE);
		}
		else {
			padding = 0;
			mProfileOutline.setVisibility(GONE);
		}
		
		mProfileImage.setPadding(padding, padding, padding, padding);
		
	}

	public ImageView getImageView() {
		return mProfileImage;
	}

}
