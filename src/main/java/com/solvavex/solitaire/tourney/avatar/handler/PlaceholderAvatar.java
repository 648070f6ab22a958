/*
 * Shows a drawable bundled with the app as a player's avatar by setting it directly on the view,
 * then reports success at once to a non-null callback.
 */
package com.solvavex.solitaire.tourney.avatar.handler;

import android.widget.ImageView;

import com.squareup.picasso.Callback;

/**
 * An avatar the app ships as a drawable.
 */
public class PlaceholderAvatar implements IAvatar {

    private final int resId;

    public PlaceholderAvatar(int resId) {
        this.resId = resId;
    }

    @Override
    public void load(ImageView target, Callback callback) {
        target.setImageResource(resId);
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
