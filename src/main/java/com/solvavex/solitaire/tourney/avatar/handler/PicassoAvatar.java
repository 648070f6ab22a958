package com.solvavex.solitaire.tourney.avatar.handler;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * An avatar picture at an address (a Facebook profile picture, or a file the avatar packages
 * stored), loaded by Picasso over a placeholder.
 */
public class PicassoAvatar implements IAvatar {

    private final Context context;
    private final String path;
    private final int placeholderResId;

    public PicassoAvatar(Context context, String path, int placeholderResId) {
        this.context = context.getApplicationContext();
        this.path = path;
        this.placeholderResId = placeholderResId;
    }

    @Override
    public void load(ImageView target, Callback callback) {
        Picasso.with(context).load(path).placeholder(placeholderResId).error(placeholderResId).into(target, callback);
    }
}
