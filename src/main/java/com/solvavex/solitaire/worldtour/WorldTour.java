package com.solvavex.solitaire.worldtour;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.solitaire.worldtour.model.CityInfo;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.mready.android.utils.Logger;

/**
 * The world tour: its cities and per-country opponent names (assets/worldtour.json), and the stars
 * won per city. A round won by finishing the deal (WON4K) earns that round's star.
 */
public class WorldTour {

    private static final String ASSET = "worldtour.json";
    private static final String PREFS = "world_tour";
    private static final String PREF_STARS = "stars_";

    /**
     * The shape of assets/worldtour.json; names are keyed by ISO2 country code.
     */
    static class Data {
        List<CityInfo> cities = new ArrayList<>();
        Map<String, List<String>> names = new HashMap<>();
    }

    private final Context context;
    private final User user;
    private final TourneyHelper tourneyHelper;
    private final List<CityInfo> cities = new ArrayList<>();
    private final Map<Integer, List<String>> namesByCountry = new HashMap<>();
    private final Random random = new Random();

    public WorldTour(MainActivity context, User user, TourneyHelper tourneyHelper) {
        this.context = context;
        this.user = user;
        this.tourneyHelper = tourneyHelper;
        load(context);
        GlobalEventBus.get().register(this);
    }

    private void load(MainActivity activity) {
        try {
            InputStreamReader in = new InputStreamReader(activity.getAssets().open(ASSET), "UTF-8");
            Data data = new Gson().fromJson(in, Data.class);
            in.close();
            for (CityInfo city : data.cities) {
                int id = activity.getCountryHelper().getCountryIdIso2(city.country);
                city.setCountryId(id > 0 ? id : null);
                cities.add(city);
            }
            for (Map.Entry<String, List<String>> e : data.names.entrySet()) {
                namesByCountry.put(activity.getCountryHelper().getCountryIdIso2(e.getKey()), e.getValue());
            }
            Logger.d("world tour cities " + cities.size());
        } catch (IOException e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }

    public List<CityInfo> getCities() {
        return cities;
    }

    public CityInfo getCityForId(int cityId) {
        for (CityInfo city : cities) {
            if (city.id == cityId) {
                return city;
            }
        }
        return null;
    }

    /**
     * @return whether opponents can be given generated names of this country
     */
    public boolean randomNamesAvailable(int countryId) {
        List<String> names = namesByCountry.get(countryId);
        return Config.enabled(FeatureDef.FT_WORLD_TOUR_GENERATED_OPPONENT) && names != null && !names.isEmpty();
    }

    /**
     * Gives the opponents the country and names of that country, each name once while enough are
     * left. A negative country leaves them as they are.
     */
    public void paintOpponents(List<Player> opponents, int countryId) {
        List<String> names = namesByCountry.get(countryId);
        if (countryId < 0 || names == null || names.isEmpty()) {
            return;
        }
        List<String> pool = new ArrayList<>();
        for (Player opponent : opponents) {
            if (pool.isEmpty()) {
                pool.addAll(names);
                Collections.shuffle(pool, random);
            }
            opponent.setName(pool.remove(0));
            opponent.setCountry(countryId);
        }
    }

    /**
     * Records the star of a world-tour round the player won by finishing the deal, on the tourney
     * and in the city's total (once, though the end screen may post the result again).
     */
    @Subscribe
    public void onGameResult(GameResultEvent event) {
        int city = tourneyHelper.getSelectedCity();
        if (city <= 0 || event.getTourney() == null || event.getGameStatus() != GameResultEvent.GameStatus.WON4K
                || event.getTourney().getStarForRound(event.getRound()) == 1) {
            return;
        }
        event.getTourney().setStarsForRound(event.getRound(), true);
        getPrefs().edit().putInt(PREF_STARS + city, getStars(city) + 1).apply();
        Logger.d("world tour star " + user.getName() + " city " + city + " round " + event.getRound());
    }

    /**
     * @return stars won in this city so far
     */
    public int getStars(int cityId) {
        return getPrefs().getInt(PREF_STARS + cityId, 0);
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void onDestroy() {
        try {
            GlobalEventBus.get().unregister(this);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }
}
