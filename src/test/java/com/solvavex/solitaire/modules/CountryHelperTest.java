/*
 * Checks that CountryHelper, built on the Robolectric application context, gives a country's
 * two-letter and three-letter codes the same positive id. It also checks that different countries
 * get different ids and that an unknown code gets -1.
 */
package com.solvavex.solitaire.modules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Country codes to the app's country ids, from assets/countries_formatted.json. */
@RunWith(RobolectricTestRunner.class)
public class CountryHelperTest {

    @Test
    public void isoTwoAndIsoThreeCodesGiveTheSameIdAndUnknownCodesMinusOne() {
        CountryHelper countries = new CountryHelper(RuntimeEnvironment.getApplication());
        int france = countries.getCountryIdIso2("FR");
        assertTrue(france > 0);
        assertEquals(france, countries.getCountryIdIso3("FRA"));
        assertEquals(countries.getCountryIdIso2("RO"), countries.getCountryIdIso3("ROU"));
        assertTrue(countries.getCountryIdIso2("RO") != france);
        assertEquals(-1, countries.getCountryIdIso2("ZZ"));
        // A valid two-letter code passed to the three-letter lookup is not matched, so neither
        // lookup falls back on the other's table.
        assertEquals(-1, countries.getCountryIdIso3("FR"));
    }
}
