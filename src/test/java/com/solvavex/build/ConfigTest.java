/*
 * Checks the feature-flag gates. enabled(def) looks only at the stored flag. enabled(def, ctx)
 * also needs the remote entry's time window, paying status, time since first launch and maximum
 * version to match. available(def, installVersion) adds the first-install version and the flag.
 * SavedConfig snapshots the static flag and dimension state before each test and puts it back
 * after.
 */
package com.solvavex.build;

import android.content.Context;

import com.solvavex.build.custom.dimension.SavedConfig;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.magic.MagicHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The flag gates: enabled(def) against enabled(def, ctx) and available(def, installVersion). */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /**
     * The one flag whose remote entry the tests rewrite again and again.
     */
    private static final FeatureDef XPROMO = FeatureDef.FT_XPROMO_S3A_PAYERS;
    private SavedConfig saved;
    private Context context;

    @Before
    public void save() {
        saved = SavedConfig.save();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void restore() {
        saved.restore();
    }

    /** Applies one remote flag entry for XPROMO, as ConfigHandler does with the control file. */
    private void remote(String properties) throws Exception {
        // Builds a flag entry that is always enabled, with the extra JSON properties appended
        // after it, and applies it as a one-element config update.
        Config.onConfig(Collections.singletonList(Feature.make(new JSONObject(
                "{\"name\":\"" + XPROMO.get() + "\",\"enabled\":true" + properties + "}"))));
    }

    @Test
    public void contextGatesNeedTheWindowThePayingStatusTheTimeSpentAndTheVersion() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // A window that opened a minute ago and closes in an hour. Each later case appends one
        // more constraint to it.
        String open = ",\"start\":" + (now - 60) + ",\"end\":" + (now + 3600);
        assertFalse(Config.enabled(XPROMO, context));

        // A window that has already closed: the plain gate still says true, but the context gate
        // checks the window and says false.
        remote(",\"start\":1417996800,\"end\":1451520000");
        assertTrue(Config.enabled(XPROMO));
        assertFalse("window in the past", Config.enabled(XPROMO, context));
        remote(",\"start\":" + (now + 3600));
        assertFalse("window not yet open", Config.enabled(XPROMO, context));
        remote(open);
        assertTrue(Config.enabled(XPROMO, context));

        // Adding payingStatus payer turns the gate off until the stored paying status is 1.
        remote(open + ",\"payingStatus\":\"payer\"");
        assertFalse("a non-payer is not a payer", Config.enabled(XPROMO, context));
        MagicHelper.setUserPayingStatus(context, 1);
        assertTrue(Config.enabled(XPROMO, context));

        remote(open + ",\"minTimeSpent\":604800");
        // 604800 s is 7 days. A first launch just now fails; back-dating it 8 days passes, since 8
        // > 7.
        StatsHelper.setAppLaunch(System.currentTimeMillis(), context);
        assertFalse("installed just now", Config.enabled(XPROMO, context));
        StatsHelper.setPrefMiliFirstAppLaunch(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8), context);
        assertTrue(Config.enabled(XPROMO, context));

        remote(open + ",\"maxVersion\":\"0.9.5\"");
        // The version gate compares the app's 1.0 with maxVersion: 0.9.5 is older and turns it
        // off, while 1.0.21 is newer and passes.
        assertFalse("this version (1.0) is newer", Config.enabled(XPROMO, context));
        remote(open + ",\"maxVersion\":\"1.0.21\"");
        assertTrue(Config.enabled(XPROMO, context));
    }

    @Test
    public void eachFlagHasItsOwnKeySoAdsAndCrossPromotionBetweenRoundsSwitchApart() {
        Set<String> keys = new HashSet<>();
        // add returns false on a repeated key, so a duplicate fails with that key as the message.
        for (FeatureDef def : FeatureDef.values()) assertTrue(def.get(), keys.add(def.get()));
        // Switching ads between rounds off must leave cross-promotion between rounds on.
        Config.set(FeatureDef.FT_ADS_BETWEEN_ROUNDS.get(), false);
        assertTrue(Config.enabled(FeatureDef.FT_XPROMO_BETWEEN_ROUNDS));
    }

    @Test
    public void adwordsTrackingNeedsAFirstInstallFromVersion16() {
        // A first install from version 15 is refused and one from 16 is accepted. Turning the flag
        // off refuses even 20, and an unknown feature name is never available.
        assertFalse(Config.available(FeatureDef.FT_ADWORDS_TRACKING, 15));
        assertTrue(Config.available(FeatureDef.FT_ADWORDS_TRACKING, 16));
        Config.set(FeatureDef.FT_ADWORDS_TRACKING.get(), false);
        assertFalse(Config.available(FeatureDef.FT_ADWORDS_TRACKING, 20));
        assertFalse(Config.available("noSuchFeature", 20));
    }
}
