package com.solvavex.solitaire.tourney.avatar.handler;

import android.widget.ImageView;

import com.squareup.picasso.Callback;

/**
 * One source of a player's avatar picture.
 */
public interface IAvatar {

    enum ProfileSize {
        small, large
    }

    /**
     * Shows the avatar in the view; the callback, which may be null, hears the outcome.
     */
    void load(ImageView target, Callback callback);
}
