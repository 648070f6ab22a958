/*
 * Drives remote tuning through Dimension.putByDimensionId with resources built from name/value
 * pairs. It covers integer clamping and bad input, navigation flows that must name only known
 * screens, a plain string value, and localized text that falls back from the device language to
 * English to the bundled string. SavedConfig restores every dimension after each test, since the
 * values are static.
 */
package com.solvavex.build.custom.dimension;

import android.content.Context;

import com.solvavex.solitaire.helpers.ApiHelper;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.ui.modals.InviteFriendsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.solvavex.build.custom.dimension.SavedConfig.resource;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Remote tuning of dimensions as SwrveHelper hands it on: Dimension.putByDimensionId. */
@RunWith(RobolectricTestRunner.class)
public class DimensionTest {

    private SavedConfig saved;

    @Before
    public void save() {
        saved = SavedConfig.save();
    }

    @After
    public void restore() {
        saved.restore();
    }

    @Test
    public void remoteIntegersAreClampedPerIdAndBadValuesKeepTheCurrentOne() {
        IntegerDimension ftueWins = TourneyHelper.MIN_TOURNEYS_WON_FTUE_DURATION;
        assertEquals(1, ftueWins.get());
        // true means the id was known. The default 1 becomes 10 because 25 is clamped to the top
        // of this key's range.
        assertTrue(Dimension.putByDimensionId("ftueTourney", resource("minTourneysWon", "25")));
        assertEquals(10, ftueWins.get());
        // -3 is clamped to the floor, 0.
        Dimension.putByDimensionId("ftueTourney", resource("minTourneysWon", "-3"));
        assertEquals(0, ftueWins.get());
        // "many" is not a number, so the value stays 0; the extra pair other=4 is not this key and
        // changes nothing.
        Dimension.putByDimensionId("ftueTourney", resource("minTourneysWon", "many", "other", "4"));
        assertEquals(0, ftueWins.get());
        // the same key under another id keeps its own value
        assertEquals(10, new IntegerDimension(DimensionDef.DimensionId.engagementInactiveUser, DimensionDef.IntegerKey.minTourneysWon).get());
        // An unknown resource id is rejected with false.
        assertFalse(Dimension.putByDimensionId("noSuchResource", resource("minTourneysWon", "5")));
    }

    @Test
    public void aRemoteFlowNamingAnUnknownScreenIsRejected() {
        String[] before = NavDef.FLOW_TOURNEY_END_WIN.getArray();
        // One unknown screen name rejects the whole flow and keeps the old array.
        Dimension.putByDimensionId("navigationFlow", resource("tourneyEndFlowWin", "share,no_such_screen"));
        assertArrayEquals(before, NavDef.FLOW_TOURNEY_END_WIN.getArray());

        // Square brackets and spaces around names are accepted, and one resource can set two
        // flows: gameEndFlow writes FLOW_ROUND_END.
        Dimension.putByDimensionId("navigationFlow", resource("tourneyEndFlowWin", "[tourney_win, share]",
                "gameEndFlow", "round_1_ad,share"));
        assertArrayEquals(new NavDef.Event[]{NavDef.Event.tourney_win, NavDef.Event.share},
                NavDef.Event.fromArray(NavDef.FLOW_TOURNEY_END_WIN.getArray()));
        assertArrayEquals(new NavDef.Event[]{NavDef.Event.round_1_ad, NavDef.Event.share},
                NavDef.Event.fromArray(NavDef.FLOW_ROUND_END.getArray()));

        assertEquals("default", ApiHelper.PARAM_SEGMENT.get());
        // A plain string dimension takes the remote text as it is.
        Dimension.putByDimensionId("stats_segment", resource("statsSegment", "whales"));
        assertEquals("whales", ApiHelper.PARAM_SEGMENT.get());
    }

    @Test
    public void localizedTextFallsBackFromDeviceLanguageToEnglishToTheBundledString() {
        Context context = RuntimeEnvironment.getApplication();
        LocalizedStringDimension title = InviteFriendsFragment.TEXT_TITLE;
        assertEquals(context.getString(com.solvavex.solitaire.R.string.invite_friends_title), title.get(context));

        // The escaped \n in the remote text comes back as a real newline.
        Dimension.putByDimensionId("text_invite_friends_title", resource("text_en", "Bring\\nfriends"));
        assertEquals("Bring\nfriends", title.get(context));

        // Under a French locale with no text_fr yet, the English text is used.
        RuntimeEnvironment.setQualifiers("fr");
        assertEquals("Bring\nfriends", title.get(RuntimeEnvironment.getApplication()));
        Dimension.putByDimensionId("text_invite_friends_title", resource("text_fr", "Invitez\\tvos amis"));
        assertEquals("Invitez\tvos amis", title.get(RuntimeEnvironment.getApplication()));
        // A dimension with no remote text and no bundled string yields an empty string.
        assertEquals("no text and no bundled string", "", new LocalizedStringDimension(DimensionDef.DimensionId.adsBetweenRounds).get(context));
    }
}
