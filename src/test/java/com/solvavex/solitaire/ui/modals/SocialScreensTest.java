/*
 * Drives the Facebook screens through a MainActivity started with the Screens base class's launch.
 * Each test clicks or posts navigation events and idles the main looper so the posted work runs.
 * It then checks the user's Facebook state and which event top reports. Work that completes after
 * the click, such as the login and the friend list, is polled with await and asserted true, so a
 * flow that never completes fails the test. Feature flags are set through Config before launch.
 */
package com.solvavex.solitaire.ui.modals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import com.facebook.Session;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.MoneyKit;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.navigation.NavDef.Event;
import com.solvavex.solitaire.social.facebook.SelectableFriend;
import com.solvavex.solitaire.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static com.solvavex.solitaire.MoneyKit.await;
import static org.junit.Assert.*;

/** Facebook connect, the settings' Facebook row, friend invites and sharing, through the stand-in's local account. */
@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest extends Screens {
    /**
     * The Facebook id the connect flow is expected to store for the local account;
     * StoreScreensTest keys its accepted invites by the same id in its server data.
     */
    private static final String LOCAL_ID = "100000000000001";

    @Test
    public void connectFromTheMenuLogsInTheLocalAccountAndCloses() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.btnFacebook).performClick();
        // Runs the work the click posted; the connection itself may complete later, which is why
        // it is awaited below.
        ShadowLooper.idleMainLooper();
        User user = new User(activity);
        assertTrue(await(() -> user.isFacebookConnected()));
        assertEquals(LOCAL_ID, user.getFacebookId());
        assertEquals("Local Player", user.getName());
        assertEquals(Event.root, top(activity));
    }

    @Test
    public void settingsFacebookRowConnectsThenDisconnects() throws Exception {
        MainActivity activity = launch();
        post(Event.settings);
        SettingsFragment settings = (SettingsFragment) modal(activity);
        ToggleButton toggle = settings.findViewById(R.id.btnFbToggle, ToggleButton.class);
        assertFalse(toggle.isChecked());
        click(settings, R.id.btnFbToggleContainer);
        assertTrue(await(() -> top(activity) == Event.settings));
        assertTrue(activity.getCurrentUser().isFacebookConnected());
        leaveAndReturn(); // from Facebook's login screen
        // The toggle is checked only after leaveAndReturn, so the test relies on the row
        // refreshing on return rather than right after the tap.
        assertTrue("the row shows the connection", toggle.isChecked());

        // The second tap disconnects at once, with no login screen in between, so settings stays
        // on top.
        click(settings, R.id.btnFbToggleContainer);
        assertFalse(activity.getCurrentUser().isFacebookConnected());
        assertFalse(toggle.isChecked());
        assertEquals(Event.settings, top(activity));
    }

    @Test
    public void inviteAfterAGameLogsInGetsFriendsAndInvitesTheChosenOnes() throws Exception {
        Config.set(FeatureDef.FT_INVITE_FRIENDS.get(), true);
        Config.set(FeatureDef.FT_NAVIGATION_INVITE_ON_LOSE.get(), true);
        MainActivity activity = launch();
        // Two events are posted; only the first shows until the connect, after which the friends
        // screen follows.
        post(Event.invite_disconnect, Event.invite_facebook_friends);
        assertEquals(Event.invite_disconnect, top(activity));
        click(modal(activity), R.id.btnFbConnect);
        assertTrue(await(() -> top(activity) == Event.invite_facebook_friends));
        assertTrue(Session.getActiveSession().getPermissions().contains("user_friends"));

        InviteFriendsFragment invite = (InviteFriendsFragment) modal(activity);
        ViewPager pager = invite.findViewById(R.id.pager, ViewPager.class);
        List<String> invited = new ArrayList<>();
        // Two passes: with 4 friends one is picked (1/4) and invited, leaving 3; with 3 one more
        // is picked (1/3), leaving the 2 that the checks after the loop expect.
        for (int left = 4; left >= 3; left--) {
            // The friends load after the screen opens, so each pass waits for the pager's first
            // grid to have rows.
            assertTrue(await(() -> pager.getChildCount() > 0 && ((GridView) pager.getChildAt(0)).getChildCount() > 0));
            GridView grid = (GridView) pager.getChildAt(0);
            assertEquals(left, grid.getAdapter().getCount());
            for (int i = 0; i < left; i++) {
                assertFalse("invited friends leave the list", invited.contains(((SelectableFriend) grid.getAdapter().getItem(i)).getName()));
            }
            CheckBox friend = (CheckBox) grid.getChildAt(0);
            friend.performClick();
            ShadowLooper.idleMainLooper();
            // The first word of the counter reads selected/total.
            assertEquals("1/" + left, invite.findViewById(R.id.txtSelected, TextView.class).getText().toString().split(" ")[0]);
            // The checkbox's text is recorded as the friend's name, which the check above compares
            // with SelectableFriend.getName.
            invited.add(friend.getText().toString());
            click(invite, R.id.btnGet);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, ((GridView) pager.getChildAt(0)).getAdapter().getCount());
        assertEquals("0/2", invite.findViewById(R.id.txtSelected, TextView.class).getText().toString().split(" ")[0]);
    }

    @Test
    public void sharingAWonRoundPostsToFacebookAndClosesAndAWonTourneyHasItsOwnLook() {
        MainActivity activity = launch();
        // getArgs(true, 1) gives the plain won layout, while getArgs(true, 3) below gives the
        // tourney one.
        post(Event.share.setArgs(SharingFragment.getArgs(true, 1)));
        assertEquals(Event.share, top(activity));
        SharingFragment share = (SharingFragment) modal(activity);
        assertEquals(View.VISIBLE, share.findViewById(R.id.container_won).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.container_lost).getVisibility());
        click(share, R.id.btnShareFacebook);
        ShadowLooper.idleMainLooper();
        assertEquals(Event.root, top(activity));

        post(Event.share.setArgs(SharingFragment.getArgs(true, 3)));
        share = (SharingFragment) modal(activity);
        assertEquals("a won tourney has its own look", View.VISIBLE, share.findViewById(R.id.container_won_torunament).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.container_won).getVisibility());
        click(share, R.id.btnClose);
        assertEquals(Event.root, top(activity));
    }

    @Test
    public void aLostRoundWithStoriesOnHoldsBackUntilContinueSharesTheStoryThenCloses() {
        // With both story flags on, a lost round's screen has no Close button and its share box
        // starts checked.
        Config.set(FeatureDef.FT_FB_OG_STORY_EXPLICIT_FLOW.get(), true);
        Config.set(FeatureDef.FT_OG_STORY_TOURNEY_LOSE.get(), true);
        MainActivity activity = launch();
        post(Event.share.setArgs(SharingFragment.getArgs(false, 1)));
        SharingFragment share = (SharingFragment) modal(activity);
        assertEquals(View.VISIBLE, share.findViewById(R.id.container_lost).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.btnClose).getVisibility());
        assertTrue(share.findViewById(R.id.unCheckShareOnFb, CheckBox.class).isChecked());
        // Back is ignored here: the share screen stays on top, so Continue is the only way out.
        back(activity);
        assertEquals(Event.share, top(activity));
        click(share, R.id.btnContinue);
        ShadowLooper.idleMainLooper();
        // The posted story is checked through MoneyKit.logged, which looks for the open graph
        // dialog line.
        assertTrue(MoneyKit.logged("Facebook stand-in: dialog open graph action"));
        assertEquals("the posted story closes the screen", Event.root, top(activity));
    }
}
