/*
 * Shows the world-tour cities as a list and starts a tourney in the one picked. Each CityInfo from
 * the nav manager's WorldTour becomes one text row with its name, its country's display name and
 * the stars won there. A tap stores that city's id on the nav manager and fires the tourney_flow
 * event. The close button leaves through onClose.
 */
package com.solvavex.solitaire.worldtour.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.ui.modals.AnalyticsFragment;
import com.solvavex.solitaire.worldtour.WorldTour;
import com.solvavex.solitaire.worldtour.model.CityInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The world-tour map (NavDef standard_map_wt): the cities with the stars won in each. Picking one
 * makes it the tourney's city and starts the tourney flow there.
 */
public class WorldTourFragment extends AnalyticsFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_world_tour;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final WorldTour worldTour = getNavManager().getWorldTour();
        // Kept final because the click listener below indexes this same list by row position.
        final List<CityInfo> cities = worldTour.getCities();
        List<String> rows = new ArrayList<>();
        for (CityInfo city : cities) {
            // A null country code gives an empty country column. Otherwise the code is turned into
            // a country name in the device's default language through a country-only Locale.
            String country = city.country == null ? "" : new Locale("", city.country).getDisplayCountry();
            // One row per city, in list order, so row position n is city n. Stars are looked up by
            // city id, not by position.
            rows.add(getString(R.string.world_tour_city_row, city.name, country, worldTour.getStars(city.id)));
        }
        ListView list = findViewById(R.id.listCities, ListView.class);
        // The nav manager serves as the adapter's Context. Each row inflates item_world_tour_city
        // and puts its string into txtCity.
        list.setAdapter(new ArrayAdapter<>(getNavManager(), R.layout.item_world_tour_city, R.id.txtCity, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The picked city's id is stored before tourney_flow is fired.
                getNavManager().setWorldTour(cities.get(position).id);
                navigationEvent(NavDef.Event.tourney_flow);
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
    }

    @Override
    public String getScreenName() {
        return "World Tour Map";
    }
}
