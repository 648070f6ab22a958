package com.solvavex.solitaire.ui.gameboard;

import android.content.Context;

/**
 * The tablet card pack: the same drawables with the "_large" suffix.
 */
public class CardImageManagerLarge extends CardImageManager {

    public CardImageManagerLarge(Context context) {
        super(context);
    }

    @Override
    protected String getSuffix() {
        return "_large";
    }
}
