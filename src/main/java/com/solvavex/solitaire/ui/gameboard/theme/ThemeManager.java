/*
 * Clears the theme container and, only when the Halloween theme flag is enabled, adds one
 * decoration image stretched to the board container's full width and one eighth of its height,
 * pinned to the bottom.
 */
package com.solvavex.solitaire.ui.gameboard.theme;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;

/**
 * Puts the seasonal theme's decoration into the board's theme container.
 */
public class ThemeManager {

    private final FrameLayout container;
    private final FrameLayout themeContainer;

    public ThemeManager(FrameLayout container, FrameLayout themeContainer) {
        this.container = container;
        this.themeContainer = themeContainer;
    }

    /**
     * Needs the container laid out: the decoration spans its width.
     */
    public void applyThemes() {
        // Clearing first means repeated calls replace the decoration instead of stacking copies.
        themeContainer.removeAllViews();
        if (Config.enabled(FeatureDef.FT_THEME_HALLOWEEN)) {
            ImageView decoration = new ImageView(themeContainer.getContext());
            decoration.setImageResource(R.drawable.theme_halloween);
            decoration.setScaleType(ImageView.ScaleType.FIT_XY);
            // Sizes are read at call time; for a 1080x1920 board this gives a 1080x240 strip.
            themeContainer.addView(decoration, new FrameLayout.LayoutParams(container.getWidth(), container.getHeight() / 8, Gravity.BOTTOM));
        }
    }
}
