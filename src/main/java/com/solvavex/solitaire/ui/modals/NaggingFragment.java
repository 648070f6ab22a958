/*
 * Supplies the title, text, icon and action for the update prompt that PromptFragment lays out;
 * the action opens the store page. The counter argument, read in setParams, only changes the
 * analytics screen name. Whether the prompt can be closed is asked of Nagging each time it
 * matters. The close button is hidden in onViewCreated and back is swallowed in onBackPressed.
 * Because PromptFragment's close button calls onBackPressed, both ways out go through the same
 * check.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.behaviour.update.Nagging;

/**
 * The update prompt: Update opens the app's store page (the return from it posts app_return);
 * with updateBlocking the prompt can't be closed.
 */
public class NaggingFragment extends PromptFragment {

    private static final String ARG_COUNTER = "counter";

    private boolean counter;

    /** Arguments for the prompt shown after games (counter) or at a tourney start. */
    public static Bundle get(boolean counter) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_COUNTER, counter);
        return args;
    }

    @Override
    protected void setParams(Bundle params) {
        super.setParams(params);
        // A missing bundle or a missing key both give false, so the screen is named plain
        // "Nagging".
        counter = params != null && params.getBoolean(ARG_COUNTER);
    }

    @Override
    public String getScreenName() {
        return counter ? "Nagging Counter" : "Nagging";
    }

    @Override
    protected int getTitleRes() {
        return R.string.scr_nagging_title;
    }

    @Override
    protected String getMessage() {
        return getString(R.string.scr_nagging_text);
    }

    @Override
    protected int getActionRes() {
        return R.string.scr_nagging_update;
    }

    @Override
    protected int getIconRes() {
        return R.drawable.icon_modal_happyface;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isBlocking()) {
            findViewById(R.id.btnClose).setVisibility(View.GONE);
        }
    }

    private boolean isBlocking() {
        return Nagging.get(getNavManager()).isBlocking();
    }

    @Override
    protected void onAction() {
        getNavManager().showAppStore();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true without calling super keeps the prompt open while Nagging reports
        // blocking.
        return isBlocking() || super.onBackPressed();
    }
}
