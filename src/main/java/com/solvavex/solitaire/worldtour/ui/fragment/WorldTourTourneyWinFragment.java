/*
 * Fills the world-tour win screen from the nav manager's state: the title is the current
 * world-tour city's name, a line gives that city's total stars, and up to three gold stars show
 * the current tourney's rounds. Continue leaves through onClose.
 */
package com.solvavex.solitaire.worldtour.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ui.modals.AnalyticsFragment;
import com.solvavex.solitaire.worldtour.model.CityInfo;
import com.solvavex.solitaire.worldtour.ui.view.StarsHelper;

/**
 * The world-tour tournament win (NavDef tourney_win_wt): the city, the stars of this tourney and
 * the city's total; Continue finishes it.
 */
public class WorldTourTourneyWinFragment extends AnalyticsFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_world_tour_tourney_win;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One inherited id serves both as the city lookup key and as the key for the star total.
        int cityId = getCityIndexWT();
        CityInfo city = getNavManager().getWorldTour().getCityForId(cityId);
        // An id with no matching city leaves the title blank rather than failing.
        findViewById(R.id.mainMenuPlayTv, TextView.class).setText(city != null ? city.name : "");
        findViewById(R.id.txtCityStars, TextView.class).setText(getString(R.string.world_tour_city_stars,
                getNavManager().getWorldTour().getStars(cityId)));
        // Round 3 puts all three round stars in range. Each star shows only if getStarForRound
        // returns 1 for its round, and a null tourney hides them all.
        StarsHelper.setNumberOfStars(3, findViewById(R.id.goldStarsContainer), getNavManager().getCurrentTourney());
        findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
    }

    @Override
    public String getScreenName() {
        return "World Tour Win";
    }
}
