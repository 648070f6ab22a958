/*
 * Runs AiPlayer on Robolectric's main looper, alone on a board and inside a Game, and checks its
 * end results, pausing, forfeit timing and the level estimate from PlaySequence. Deal ids come
 * from shuffle_index.csv, split into the 4K part and the rest. The Boards.Events field records bus
 * events with their elapsedRealtime times, which the tests filter by the opponent board as sender.
 * Time moves only when a test idles the looper, so each idle call stands for that much play.
 */
package com.solvavex.solitaire.game.ai;

import android.os.Looper;
import android.os.SystemClock;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.game.Boards;
import com.solvavex.solitaire.game.Game;
import com.solvavex.solitaire.game.PlaySequence;
import com.solvavex.solitaire.game.Shuffle;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.Deck;
import com.solvavex.solitaire.game.events.GameStateChangedEvent;
import com.solvavex.solitaire.game.events.ScoreChangedEvent;
import com.solvavex.solitaire.models.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AiPlayerTest {

    private final Boards.Events events = new Boards.Events();
    private final Game game = new Game();

    @After
    public void end() {
        events.stop();
        // endGame is skipped when the game has no opponent board, as in the tests that never call
        // startGame.
        if (game.getOpponentBoard() != null)
            game.endGame();
    }

    /** The first ids of the shipped deal list, of the 4K part (deals the AI wins) or the rest. */
    private static List<Integer> shuffleIds(boolean fourK, int count) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(RuntimeEnvironment.getApplication().getAssets().open("shuffle_index.csv")));
        // The first line is skipped and the second holds the size of the 4K part.
        reader.readLine();
        int num4k = Integer.parseInt(reader.readLine());
        List<Integer> ids = new ArrayList<Integer>();
        String line;
        // Line i belongs to the 4K part when i < num4k, so comparing that with fourK keeps only
        // lines of the asked part; e.g. with num4k 10 and fourK false, collection starts at the
        // eleventh id and stops at count or the end of file.
        for (int i = 0; (line = reader.readLine()) != null && ids.size() < count; i++)
            if (i < num4k == fourK)
                ids.add(Integer.parseInt(line));
        return ids;
    }

    /** A time-run AI alone on the deal; it must end once within 2000 steps and move no more. */
    private static boolean playAlone(int shuffleId) {
        // The board is built from a Deck without a Game, so only the AI plays on it.
        Deck deck = new Deck();
        deck.shuffle(shuffleId);
        SolitaireBoard board = new SolitaireBoard(new Player("AI"));
        board.initBoard(deck);
        final List<Boolean> results = new ArrayList<Boolean>();
        // The callback collects each end result; exactly one is expected.
        AiPlayer ai = new AiPlayer(board, 17).setTimeRun(true).setCallback((won, sender) -> results.add(won));
        ai.start();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs queued tasks one at a time until an end result, an idle looper or 2000 steps; the
        // full idle after it flushes what is left so a second callback would show up in results.
        for (int step = 0; step < 2000 && results.isEmpty() && !looper.isIdle(); step++)
            looper.runOneTask();
        ShadowLooper.idleMainLooper();
        ai.endGame();
        assertEquals("deal " + shuffleId + " ends once", 1, results.size());
        // The reported result must agree with the board's own win check.
        assertEquals(board.checkWin(), results.get(0));
        return results.get(0);
    }

    @Test
    public void aiPlaysEachDealToItsEndAndWinsThe4KDeals() throws Exception {
        // The first three 4K deals must be won and the first three others lost.
        for (int id : shuffleIds(true, 3))
            assertEquals("4K deal " + id, true, playAlone(id));
        for (int id : shuffleIds(false, 3))
            assertEquals("other deal " + id, false, playAlone(id));
    }

    private SolitaireBoard startGame(int shuffleId) {
        Player ai = new Player("AI");
        ai.setLevel(17);
        game.init(new Player("me"), ai, new Shuffle(false, shuffleId));
        game.setStart(SystemClock.elapsedRealtime());
        // The game is resumed before the board is returned, and the tests below expect the AI to
        // be playing from here.
        game.resume();
        return game.getOpponentBoard();
    }

    private void playToEnd(SolitaireBoard opponent) {
        // Idles in one-minute slices for at most an hour, stopping once the opponent board has
        // posted a state change.
        for (int minute = 0; minute < 60 && events.of(GameStateChangedEvent.class, opponent).isEmpty(); minute++)
            ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
    }

    @Test
    public void inAGameTheAiPausesThenPostsStuckThenForfeitsOnceThePlayerStops() throws Exception {
        SolitaireBoard opponent = startGame(shuffleIds(false, 1).get(0));
        String start = Boards.snapshot(opponent);
        // After 100 ms the board is unchanged; after 20 s more it has moved; while paused for 10
        // minutes it must not change.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("it thinks first", start, Boards.snapshot(opponent));
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        game.pause();
        String paused = Boards.snapshot(opponent);
        assertNotEquals(start, paused);
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        assertEquals(paused, Boards.snapshot(opponent));
        game.resume();
        playToEnd(opponent);
        List<GameStateChangedEvent> states = events.of(GameStateChangedEvent.class, opponent);
        // A deal outside the 4K part ends stuck, and the player board, never played, still shows
        // the deal.
        assertEquals(GameStateChangedEvent.GameState.STATE_STUCK, states.get(0).state);
        assertEquals(start, Boards.snapshot(game.getPlayerBoard()));

        // After the player board posts STOP, the opponent posts nothing for 19 s and posts STOP as
        // its second state within 12 s more, so the forfeit falls between 19 and 31 s.
        GlobalEventBus.get().post(new GameStateChangedEvent(game.getPlayerBoard(), GameStateChangedEvent.GameState.STATE_STOP));
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        assertEquals(1, events.of(GameStateChangedEvent.class, opponent).size());
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        states = events.of(GameStateChangedEvent.class, opponent);
        assertEquals(2, states.size());
        assertEquals(GameStateChangedEvent.GameState.STATE_STOP, states.get(1).state);
    }

    @Test
    public void anAiBuiltOnASavedForfeitDeadlineKeepsItWhenThePlayerStops() throws Exception {
        Deck deck = new Deck();
        deck.shuffle(shuffleIds(false, 1).get(0));
        SolitaireBoard board = new SolitaireBoard(new Player("AI"));
        board.initBoard(deck);
        // The deadline is saved 5 s ahead before the AI is built; the STOP is posted with the test
        // as sender, and over 40 s exactly one state event may come from the board.
        board.getPlayer().setScheduledForfeitUTC(System.currentTimeMillis() + 5000);
        AiPlayer ai = new AiPlayer(board, 17);
        GlobalEventBus.get().post(new GameStateChangedEvent(this, GameStateChangedEvent.GameState.STATE_STOP));
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        ai.endGame();
        assertEquals("one forfeit, at the saved deadline", 1, events.of(GameStateChangedEvent.class, board).size());
    }

    @Test
    public void levelEstimateGivesBackTheLevelOfAnAiThePlayerMatched() throws Exception {
        int id = shuffleIds(true, 1).get(0);
        SolitaireBoard opponent = startGame(id);
        playToEnd(opponent);
        assertEquals(GameStateChangedEvent.GameState.STATE_WIN, events.of(GameStateChangedEvent.class, opponent).get(0).state);
        List<Long> cardTimes = events.timesOf(ScoreChangedEvent.class, opponent);
        // duration runs from the game start to the end of play; tenthCard is the time from the
        // start to the opponent's tenth ScoreChangedEvent.
        long duration = SystemClock.elapsedRealtime() - game.getStart();
        float tenthCard = cardTimes.get(9) - game.getStart();

        // A PlaySequence on the same deal, run to idle, gives timings from which the match's own
        // times must estimate 17 from the 10th or the 52nd card; a 1.5 times slower tenth card
        // gives less, and 1 ms gives MAX_LEVEL.
        PlaySequence sequence = new PlaySequence(id, 1, 100, null);
        sequence.start();
        ShadowLooper.idleMainLooper();
        AiPlayTimingResult result = sequence.getResult();
        assertEquals(52, result.getFoundationCards());
        assertEquals(17, result.getEstimatedAiLevel(duration, 10, tenthCard));
        assertEquals(17, result.getEstimatedAiLevel(duration, 52, cardTimes.get(51) - game.getStart()));
        assertTrue("slower is lower", result.getEstimatedAiLevel(duration, 10, tenthCard * 1.5f) < 17);
        assertEquals("faster than any", AiLevel.MAX_LEVEL, result.getEstimatedAiLevel(duration, 10, 1));
    }
}
