/*
 * On each resume, unless a subclass returns false from trackScreenView, one "screen_view" event
 * with value 0 goes to GoogleAnalyticsHandler under the subclass's category (ui by default) and
 * screen name.
 */
package com.solvavex.solitaire.ui.modals;

import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.ui.BaseFragment;

/**
 * A screen that reports its views to analytics under its screen name.
 */
public abstract class AnalyticsFragment extends BaseFragment {

    public String getScreenName() {
        // Runtime class name, so every subclass reports its own name unless it overrides this.
        return getClass().getSimpleName();
    }

    protected boolean trackScreenView() {
        return true;
    }

    protected EventDefinitions.Category getCategory() {
        return EventDefinitions.Category.ui;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (trackScreenView()) {
            GoogleAnalyticsHandler.track(getCategory(), "screen_view", getScreenName(), 0);
        }
    }
}
