package com.solvavex.solitaire.ui.modals;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.navigation.NavDef;

/**
 * The cooldown screen of cooldown_options and start_free. For a winner below the paying threshold
 * while the wait runs (cooldown_options) it is CooldownFragment's countdown with the magic skip;
 * otherwise (start_free: a tourney is available, or a paying winner) it offers the next tourney
 * for free.
 */
@SuppressLint("ValidFragment")
public class CooldownOptionsFragment extends CooldownFragment {

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
        boolean free = isFreeStart();
        ((TextView) findViewById(R.id.txtCooldownTitle)).setText(free ? R.string.cooldown_free_title
                : isTourneyWon() ? R.string.cooldown_winner_title : R.string.cooldown_title);
        findViewById(R.id.btnStartTourney).setVisibility(free ? View.GONE : View.VISIBLE);
        findViewById(R.id.txtCountdown).setVisibility(free ? View.GONE : View.VISIBLE);
        View btnStartFree = findViewById(R.id.btnStartFree);
        btnStartFree.setVisibility(free ? View.VISIBLE : View.GONE);
        btnStartFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackSkipCooldown("free", true);
                GoogleAnalyticsHandler.trackTournament(EventDefinitions.ActionTournament.start, isTourneyWon() ? EventDefinitions.LabelTournament.win : EventDefinitions.LabelTournament.lose);
                startNewTourney();
            }
        });
    }

    /**
     * The start_free validator's rule: a non-winner starts free while a tourney is available, a
     * winner when paying at or above the threshold.
     */
    private boolean isFreeStart() {
        return NavDef.navMap.get(NavDef.Event.start_free.name()).isValid(getNavManager().getNavigation());
    }

    @Override
    public boolean isTourneyWon() {
        return getNavManager() != null && getNavManager().getTourneyHelper().isTourneyWon();
    }

    @Override
    protected boolean shouldStartCountDown() {
        return !isFreeStart() && super.shouldStartCountDown();
    }

    @Override
    public String getScreenName() {
        return "Cooldown Options";
    }
}
