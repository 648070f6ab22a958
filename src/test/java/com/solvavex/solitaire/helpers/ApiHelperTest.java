/*
 * Exercises ApiHelper against the local GameServer, which is started once for the class and
 * cleared before each test. The sync test checks that the request is asynchronous, that the
 * server's user id is stored and announced with UserIdAvailable, and that a later failing sync
 * leaves the stored id alone. The results test checks the form fields derived from two GameResults
 * and the tourney stage. The stats test checks that posting game results registers the user and
 * that the leaderboard then ranks them.
 */
package com.solvavex.solitaire.helpers;

import android.content.Context;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.game.ActionScore;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.models.GameResult;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.tourney.Tourney;
import com.solvavex.solitaire.tourney.stats.GamesDbHelper;
import com.solvavex.solitaire.worldtour.event.UserIdAvailable;
import com.solvavex.standin.Await;
import com.solvavex.standin.GameServer;
import com.squareup.otto.Subscribe;

import net.mready.android.net.webrequest.WebRequest;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by onUserId, but only while the test is registered on the global bus.
     */
    private final List<Object> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
    }

    @AfterClass
    public static void stopServer() {
        GameServer.stop();
    }

    @Before
    public void setUp() {
        GameServer.clear();
        // Resetting the server records and the bus before each test keeps getPosted(...).get(0)
        // and events.size() about this test alone.
        GlobalEventBus.onDestroy();
    }

    @Subscribe
    public void onUserId(UserIdAvailable e) {
        events.add(e);
    }

    @Test
    public void syncStoresTheServersUserIdAndAnErrorAnswerChangesNothing() {
        GlobalEventBus.get().register(this);
        User user = new User(context);
        user.setFacebookId("4242");
        user.setFacebookToken("token");
        ApiHelper.makeSyncRequest(context, user);
        // Pending is still true right after the call because the answer arrives asynchronously.
        assertTrue(ApiHelper.isMethodPending(ApiHelper.ApiMethod.sync));
        // Waits for both the pending flag to clear and the event to arrive, since either can come
        // last. A fresh User then reads back the id "1001" that the server returned and the app
        // stored.
        Await.until(() -> !ApiHelper.isMethodPending(ApiHelper.ApiMethod.sync) && !events.isEmpty());
        assertEquals("1001", new User(context).getUserId());
        assertEquals("token", GameServer.getPosted("/api-sync").get(0).get("access_token"));

        // With an empty id the second sync gets an error answer. The stored id stays "1001" and no
        // second UserIdAvailable is posted.
        user.setFacebookId("");
        ApiHelper.makeSyncRequest(context, user);
        Await.until(() -> !ApiHelper.isMethodPending(ApiHelper.ApiMethod.sync));
        assertEquals("1001", new User(context).getUserId());
        assertEquals(1, events.size());
    }

    /**
     * Builds an ActionScore from base points, bonus points and win bonus.
     */
    private static ActionScore score(int base, int bonus, int win) {
        ActionScore s = new ActionScore();
        s.basePoints = base;
        s.bonusPoints = bonus;
        s.winBonus = win;
        return s;
    }

    @Test
    public void resultPostsTheRoundsPointsAndOnlyAFinalWinWinsTheTourney() {
        User user = new User(context);
        user.setFacebookId("4242");
        Tourney tourney = new Tourney(context, user, null, false, -1, false);
        GameResult me = new GameResult(user, score(300, 20, 100));
        GameResult opponent = new GameResult(user, score(200, 40, 0));
        // points_total is 300 + 20 + 100 = 420. points_king is the win bonus, 100, and opp_bonus
        // is the opponent's bonus, 40. The last argument, 2, is posted as magic. The tourney is
        // still at stage 1, so tournament_won is "0".
        ApiHelper.makeResultsRequest(context, user, me, opponent, true, tourney, 95, 2);
        Await.until(() -> GameServer.getPosted("/api-result").size() == 1);
        // These two calls move the tourney to stage 3, the final match. There a winning result
        // posts tournament_won "1".
        tourney.setupSecondRound();
        tourney.setupFinalMatch();
        ApiHelper.makeResultsRequest(context, user, me, opponent, true, tourney, 80, 0);
        Await.until(() -> GameServer.getPosted("/api-result").size() == 2);

        Map<String, String> first = GameServer.getPosted("/api-result").get(0);
        assertEquals("420", first.get("points_total"));
        assertEquals("100", first.get("points_king"));
        assertEquals("40", first.get("opp_bonus"));
        assertEquals("0", first.get("is_draw"));
        assertEquals("2", first.get("magic"));
        assertEquals("1", first.get("tournament_stage"));
        assertEquals("0", first.get("tournament_won"));
        Map<String, String> last = GameServer.getPosted("/api-result").get(1);
        assertEquals("3", last.get("tournament_stage"));
        assertEquals("1", last.get("tournament_won"));
    }

    @Test
    public void statsPostRegistersTheUserAndTheLeaderboardRanksThem() throws Exception {
        User user = new User(context);
        user.setFacebookId("4242");
        user.setName("Ann");
        String session = user.getSessionId();
        GamesDbHelper db = new GamesDbHelper(context);
        // Stores one game won in round 3 under the session. The posted stats count it as one
        // tourney won.
        db.addGameResult(session, new GameResultEvent(this).setGameStatus(GameResultEvent.GameStatus.WON).setRound(3));
        // A one-element array lets the anonymous listener, and later the lambda, set a value that
        // Await can read.
        final boolean[] done = new boolean[1];
        ApiHelper.makeStatsApiPost(context, session, db.getGameResults(session), null, new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                done[0] = true;
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
            }
        });
        Await.until(() -> done[0]);
        // A successful stats post marks the user with this id as registered.
        assertTrue(MobileSyncHelper.isUserRegistered("4242", context));
        JSONObject data = new JSONObject(GameServer.getPosted("/api/v1/MobileStats").get(0).get("data"));
        assertEquals("Ann", data.getString("display_name"));
        assertEquals("non_payer", data.getString("payingStatus"));
        assertEquals(1, data.getJSONObject("game_results").getInt("tourneys_won"));

        final WebRequest.Response[] board = new WebRequest.Response[1];
        // The call returns true when the request is started, and its callback gets the Response.
        // As the only user, with one win, they are ranked first.
        assertTrue(ApiHelper.makeLeaderboardRequest(context, session, "4242", 0, 0, false, r -> board[0] = (WebRequest.Response) r));
        Await.until(() -> board[0] != null);
        assertEquals(WebRequest.Response.Status.OK, board[0].getStatus());
        JSONObject me = ((JSONObject) board[0].getJSON()).getJSONObject("user");
        assertEquals(1, me.getInt("rank"));
        assertEquals(1, me.getInt("wins"));
        assertFalse(ApiHelper.isMethodPending(ApiHelper.ApiMethod.leaderboard));
    }
}
