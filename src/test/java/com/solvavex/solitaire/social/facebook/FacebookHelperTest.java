/*
 * Checks that a Facebook login through FacebookHelper ends in the listener's onSuccess and leaves
 * the returned id and name on User, and how FacebookInviteFriends.canShowAppInvites combines a
 * beta flag, a dimension value and the connected state. GameServer runs for the whole class. Each
 * test starts from a SavedConfig snapshot and a fresh Activity. Afterwards it closes any active
 * Session, drains the main looper and restores the snapshot, so flags and dimensions set in one
 * test don't carry into the next.
 */
package com.solvavex.solitaire.social.facebook;

import android.app.Activity;

import com.facebook.Session;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.Dimension;
import com.solvavex.build.custom.dimension.SavedConfig;
import com.solvavex.solitaire.models.User;
import com.solvavex.standin.GameServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Facebook login of the stand-in's local account, and the app-invite gate that rests on it. */
@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest {

    /**
     * The Facebook id the login is expected to store on User, compared as it stands against
     * getFacebookId.
     */
    private static final String LOCAL_ID = "100000000000001";
    private SavedConfig saved;
    private Activity activity;
    /**
     * Set only by the listener below. JUnit makes a new instance per test, so this starts false
     * and assertTrue(succeeded) proves this test's own login reached onSuccess.
     */
    private boolean succeeded;

    private final FacebookHelper.FacebookConnectListener listener = new FacebookHelper.FacebookConnectListener() {
        @Override
        public void onSuccess() {
            succeeded = true;
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
    }

    @AfterClass
    public static void stopServer() {
        GameServer.stop();
    }

    @Before
    public void save() {
        saved = SavedConfig.save();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void restore() {
        // Clearing the token means the next test's login starts with no active session and none of
        // this one's permissions.
        if (Session.getActiveSession() != null) Session.getActiveSession().closeAndClearTokenInformation();
        // Runs whatever the close queued on the main looper before the snapshot is put back.
        ShadowLooper.idleMainLooper();
        saved.restore();
    }

    @Test
    public void loginSetsTheUsersFacebookIdAndNameAndOpensAppInvites() {
        Config.set(FeatureDef.FT_FACEBOOK_APP_INVITE_BETA.get(), true);
        assertFalse("app invites need a connected user", FacebookInviteFriends.canShowAppInvites(activity));
        // With the beta flag on, facebook_connected "1" opens the gate although nobody is logged
        // in. The value "2" below puts the connection requirement back, so the check after login
        // shows that the login itself opened it.
        Dimension.putByDimensionId("facebook_app_invite", SavedConfig.resource("facebook_connected", "1"));
        assertTrue("unless the dimension says they don't", FacebookInviteFriends.canShowAppInvites(activity));
        Dimension.putByDimensionId("facebook_app_invite", SavedConfig.resource("facebook_connected", "2"));

        FacebookHelper.performFacebookLogin(activity, listener);
        // The login finishes through main-looper callbacks, so the looper is idled before User and
        // succeeded are read.
        ShadowLooper.idleMainLooper();
        User user = new User(activity);
        assertTrue(succeeded);
        assertEquals(LOCAL_ID, user.getFacebookId());
        assertEquals("Local Player", user.getName());
        assertTrue(FacebookInviteFriends.canShowAppInvites(activity));

        // Turning the beta flag off closes the gate even for a connected user, so the flag
        // outranks the connection.
        Config.set(FeatureDef.FT_FACEBOOK_APP_INVITE_BETA.get(), false);
        assertFalse(FacebookInviteFriends.canShowAppInvites(activity));
    }

    @Test
    public void withOpenGraphStoriesOnLoginGetsPublishingFirst() {
        // With the Open Graph story flag on, the active session must hold publish_actions after
        // login, and the login must still succeed and store the id.
        Config.set(FeatureDef.FT_FB_OG_STORY.get(), true);
        FacebookHelper.performFacebookLogin(activity, listener);
        ShadowLooper.idleMainLooper();
        assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
        assertTrue(succeeded);
        assertEquals(LOCAL_ID, new User(activity).getFacebookId());
    }
}
