/*
 * Decides whether a view is drawn with one of a fixed set of orange drawable backgrounds. It does
 * this by looking up the background resource id a BaseView reports in a set filled once when the
 * class loads.
 */
package com.solvavex.build;

import android.view.View;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ui.views.BaseView;

import java.util.HashSet;
import java.util.Set;

public class GuiConfig {
    /**
     * Filled only by the static block below, and hasOrangeBackground only reads it.
     */
    private static Set<Integer> orangeResIds = new HashSet<>();

    static {
        orangeResIds.add(R.drawable.bg_button_usemagic_orange);
        orangeResIds.add(R.drawable.bg_button_addmagic_orange);
        orangeResIds.add(R.drawable.bg_button_addmagic_sale_orange);
        orangeResIds.add(R.drawable.bg_button_suggestion_orange);
        orangeResIds.add(R.drawable.bg_button_undo_orange);
        orangeResIds.add(R.drawable.bg_button_orange_universal);
        orangeResIds.add(R.drawable.bg_button_orange_universal_rounded_left);
    }

    public static boolean hasOrangeBackground(View v) {
        boolean isOrange = false;
        // A view that is not a BaseView, including null, fails instanceof and yields false.
        if (v instanceof BaseView) {
            BaseView base = (BaseView) v;
            int resId = base.getBackgroundId();
            isOrange = orangeResIds.contains(resId);
        }
        return isOrange;
    }
}
