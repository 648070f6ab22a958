/*
 * Sets one typeface on every instance. The first button created loads it from the asset, and a
 * static field keeps it for later buttons.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button drawn with the game's button font (assets/fonts/button_font.ttf), loaded once and shared.
 */
public class FontButton extends Button {

    private static final String FONT_PATH = "fonts/button_font.ttf";
    /**
     * Static, so it is shared by all buttons and kept for the life of the process.
     */
    private static Typeface sTypeface;

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // In the layout editor preview, the asset is not loaded and the default font stays.
        if (isInEditMode()) {
            return;
        }
        if (sTypeface == null) {
            sTypeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
        }
        setTypeface(sTypeface);
    }
}
