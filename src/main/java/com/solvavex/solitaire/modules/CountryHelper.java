/*
 * Loads a table of country codes to numeric IDs from the bundled asset countries_formatted.json
 * when constructed, and answers lookups by two-letter or three-letter ISO code. The three-letter
 * map is derived from the two-letter keys through Locale and carries the same IDs. Both lookups
 * return -1 for unknown codes or when loading failed, and the lifecycle callbacks do nothing.
 */
package com.solvavex.solitaire.modules;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.solvavex.solitaire.analytics.AnalyticsHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import net.mready.android.utils.Logger;

public class CountryHelper implements IModule {
    Map<String, Integer> countryMapIso2;
    Map<String, Integer> countryMapIso3;

    public CountryHelper(Context c) {
        load(c);
    }

    public void load(Context c) {
        AssetManager assets = c.getAssets();
        try (InputStream countryStream = assets.open("countries_formatted.json")) {
            Type typeOfHashMap = new TypeToken<Map<String, Integer>>() {
            }.getType();
            Gson gson = new GsonBuilder().create();
            // Gson reads the asset as a flat JSON object mapping each code to an integer ID.
            countryMapIso2 = gson.fromJson(new BufferedReader(new InputStreamReader(countryStream)), typeOfHashMap);

            countryMapIso3 = new HashMap<>(countryMapIso2.size());

            Iterator it = countryMapIso2.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Integer> pairs = (Map.Entry<String, Integer>) it.next();
                try {
                    // A Locale with only the country part set lets getISO3Country translate the
                    // key, for example "FR" into "FRA".
                    Locale locale = new Locale("", pairs.getKey());
                    countryMapIso3.put(locale.getISO3Country(), pairs.getValue());
                } catch (MissingResourceException ignored) {
                }
            }

            Logger.d("loaded ok");
        } catch (IOException e) {
            // After a read failure the maps may stay null, and both lookups then return -1.
            e.printStackTrace();

            AnalyticsHelper.logCrashlyticsException(e);
        }
    }

    public int getCountryIdIso2(String iso) {
        int countryId = -1;
        if (countryMapIso2 != null) {
            Integer id = countryMapIso2.get(iso);
            if (id != null) {
                countryId = id;
            }
        }
        return countryId;
    }

    public int getCountryIdIso3(String iso) {
        int countryId = -1;
        if (countryMapIso3 != null) {
            Integer id = countryMapIso3.get(iso);
            if (id != null) {
                countryId = id;
            }
        }

        return countryId;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean isGlobal() {
        return true;
    }
}
