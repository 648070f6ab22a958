package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvavex.solitaire.R;

/**
 * The tournament-win screen of the standard tour (NavDef tourney_win): the cup, the player's
 * total of won tournaments, and Continue, which finishes it.
 */
public class TourneyWinFragment extends AnalyticsFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tourney_win;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewById(R.id.txtTourneyWins, TextView.class).setText(getString(R.string.tourney_win_total,
                getNavManager().getTourneyHelper().getTotalTourneyWins()));
        findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
    }

    @Override
    public String getScreenName() {
        return "Tourney Win";
    }
}
