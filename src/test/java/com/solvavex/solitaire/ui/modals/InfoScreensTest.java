/*
 * Exercises the modal screens over a launched MainActivity, using the launch, post, modal, click
 * and back helpers inherited from Screens. Each test opens a screen, taps its views and then
 * checks the navigation stack's top, the fragment in modalContainer, toasts or started intents. In
 * one test the class registers itself on GlobalEventBus to record ConfirmDialogEvent actions. The
 * feedback and leaderboard tests also check what reached GameServer. The base class's teardown
 * restores the flags and dimensions changed here.
 */
package com.solvavex.solitaire.ui.modals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.Dimension;
import com.solvavex.build.custom.dimension.SavedConfig;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.feedback.FeedbackFragment;
import com.solvavex.solitaire.game.events.ConfirmDialogEvent;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.game.events.GameResultEvent.GameStatus;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.navigation.NavDef.Event;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.standin.GameServer;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static com.solvavex.solitaire.MoneyKit.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings, FAQ, feedback, tutorial, the confirm dialog, the feedback flow's feedback and rate steps and the leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest extends Screens {
    /**
     * Filled by onConfirm only after a test registers this instance on the bus, in the order the
     * actions arrive.
     */
    private final List<ConfirmDialogEvent.Action> actions = new ArrayList<>();

    @Subscribe
    public void onConfirm(ConfirmDialogEvent e) {
        // Otto calls this for each ConfirmDialogEvent posted while this instance is registered.
        actions.add(e.getAction());
    }

    @Test
    public void settingsRowsOpenFaqStatsLeaderboardStoreAndPlayGames() {
        MainActivity activity = launch();
        post(Event.settings);
        Fragment settings = modal(activity);
        // Parallel arrays: the row at index i must open screen opened[i], and back must return to
        // settings each time.
        Event[] opened = {Event.faq, Event.stats, Event.store};
        int[] rows = {R.id.btnFaqContainer, R.id.btnStatsContainer, R.id.btnMagicStoreContainer};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            assertEquals(opened[i], top(activity));
            back(activity);
            assertEquals(Event.settings, top(activity));
        }
        // With the leaderboard API flag off, the row only shows a toast and settings stays on top.
        // With it on, the same row opens the leaderboard.
        click(settings, R.id.btnLeaderboardsContainer);
        assertEquals(activity.getString(R.string.leaderboard_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(Event.settings, top(activity));
        Config.set(FeatureDef.FT_LEADERBOAR_API.get(), true);
        click(settings, R.id.btnLeaderboardsContainer);
        assertEquals(Event.leaderboard, top(activity));
        back(activity);

        // The same row does two jobs: signed out, a tap signs in; signed in, a tap starts another
        // activity for the achievements.
        click(settings, R.id.btnPlayGamesContainer);
        assertTrue("the first tap signs in", activity.isSignedIn());
        click(settings, R.id.btnPlayGamesContainer);
        assertTrue("then it shows the achievements", shadowOf(activity).getNextStartedActivity() != null);
    }

    @Test
    public void faqAnswersEveryQuestionAndItsEmailButtonOpensFeedback() {
        // remote extra slots: a question without its answer shows neither
        Dimension.putByDimensionId("text_faq_question_slot_1", SavedConfig.resource("text_en", "Unanswered?"));
        Dimension.putByDimensionId("text_faq_question_slot_2", SavedConfig.resource("text_en", "Where?"));
        Dimension.putByDimensionId("text_faq_answer_slot_2", SavedConfig.resource("text_en", "Here."));
        MainActivity activity = launch();
        post(Event.faq);
        FaqFragment faq = (FaqFragment) modal(activity);
        ExpandableListView list = faq.findViewById(R.id.lstFaq, ExpandableListView.class);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Expected groups: the built-in questions, then the leaderboard question at index builtIn,
        // then slot 2 at builtIn + 1. Slot 1 is left out because it has no answer.
        int builtIn = activity.getResources().getStringArray(R.array.faq_questions).length;
        assertEquals("the built-in questions, the leaderboard one and slot 2", builtIn + 2, adapter.getGroupCount());
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Child 0 of each group is its answer view, and every one must have text.
            TextView answer = (TextView) adapter.getChildView(i, 0, true, null, list);
            assertFalse(answer.getText().toString().isEmpty());
        }
        assertEquals("Here.", ((TextView) adapter.getChildView(builtIn + 1, 0, true, null, list)).getText().toString());

        click(faq, R.id.btnEmail);
        assertTrue(modal(activity) instanceof FeedbackFragment);
        back(activity);
        assertEquals(Event.faq, top(activity));
        // With the native feedback modal flag off, the email button sends an ACTION_SENDTO mailto
        // intent to feedback_email instead of opening the form.
        Config.set(FeatureDef.FT_ENABLE_NATIVE_FEEDBACK_MODAL.get(), false);
        click(faq, R.id.btnEmail);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.feedback_email), mail.getDataString());
    }

    @Test
    public void feedbackFormRefusesAnEmptyMessageKeepsAnUnsentDraftAndSendsToTheServer() throws Exception {
        GameServer.clear();
        MainActivity activity = launch();
        activity.showFeedback();
        ShadowLooper.idleMainLooper();
        FeedbackFragment form = (FeedbackFragment) modal(activity);
        // An empty message is refused with a status text and nothing is sent.
        click(form, R.id.btnSend);
        assertEquals(activity.getString(R.string.scr_feedback_empty), text(form, R.id.txtStatus));

        form.findViewById(R.id.editMessage, EditText.class).setText("Nice game");
        form.findViewById(R.id.editEmail, EditText.class).setText("ann@mail.test");
        // The server is stopped so the send fails and shows the error status. The finally block
        // restarts it even when the assertion fails, so later tests still have a server.
        GameServer.stop();
        try {
            click(form, R.id.btnSend);
            assertTrue(await(() -> text(form, R.id.txtStatus).equals(activity.getString(R.string.scr_feedback_error))));
        } finally {
            GameServer.start();
        }
        back(activity);
        // The failed send left no post on the server.
        assertTrue(GameServer.getPosted("/api/v1/MobileFeedback").isEmpty());

        activity.showFeedback();
        ShadowLooper.idleMainLooper();
        FeedbackFragment again = (FeedbackFragment) modal(activity);
        // The unsent message is kept as a draft and comes back when the form reopens.
        assertEquals("the draft is back", "Nice game", again.findViewById(R.id.editMessage, EditText.class).getText().toString());
        click(again, R.id.btnSend);
        // A successful send closes the form. The post's JSON carries the message and the email,
        // and the stack returns to root.
        assertTrue(await(() -> !again.isAdded()));
        JSONObject data = new JSONObject(GameServer.getPosted("/api/v1/MobileFeedback").get(0).get("data"));
        assertEquals("Nice game", data.getString("messageContent"));
        assertEquals("ann@mail.test", data.getString("userEmail"));
        assertEquals(Event.root, top(activity));
    }

    @Test
    public void tutorialPagesAdvanceOnNextAndTheLastOneCloses() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btnHelp).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Event.tutorial, top(activity));
        TutorialFragment tutorial = (TutorialFragment) modal(activity);
        ViewPager pager = tutorial.findViewById(R.id.pager, ViewPager.class);
        // Four pages, each with a Next button. The tag is FragmentPagerAdapter's
        // "android:switcher:<pager id>:<position>", which finds the fragment shown on each page.
        // Next on the last page closes the tutorial.
        for (int page = 0; page < 4; page++) {
            assertEquals(page, pager.getCurrentItem());
            Fragment shown = tutorial.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
            click(shown, R.id.btnNext);
        }
        assertEquals(Event.root, top(activity));
    }

    @Test
    public void confirmDialogPostsItsActionsAndBackHidesIt() {
        MainActivity activity = launch();
        GlobalEventBus.get().register(this);
        // The last two arguments give the confirm action, store, and the cancel action, forfeit.
        // Tapping cancel and then confirm therefore records forfeit first, then store.
        ConfirmDialogFragment dialog = ConfirmDialogFragment.get(R.string.app_name, R.string.app_name, R.string.yes, R.string.no,
                0, 0, ConfirmDialogEvent.Action.store, ConfirmDialogEvent.Action.forfeit);
        activity.showDialogFragment(dialog);
        ShadowLooper.idleMainLooper();
        click(dialog, R.id.btnCancel);
        click(dialog, R.id.btnConfirm);
        assertEquals(List.of(ConfirmDialogEvent.Action.forfeit, ConfirmDialogEvent.Action.store), actions);
        assertNull("confirm hides the dialog", activity.getSupportFragmentManager().findFragmentById(R.id.dialogContainer));

        // Built with no actions, so back hides it and posts nothing: the count stays at 2.
        activity.showDialogFragment(ConfirmDialogFragment.get(R.string.app_name, R.string.app_name, R.string.yes, R.string.no, 0));
        ShadowLooper.idleMainLooper();
        back(activity);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.dialogContainer));
        assertEquals(2, actions.size());
        assertEquals(Event.root, top(activity));
    }

    @Test
    public void feedbackFlowYesOpensTheFormAndGoesOnAndTheRateStepOpensTheStorePageAndMarksTheAppRated() {
        MainActivity activity = launch();
        // Two events at once: the feedback question on top with the rate step beneath. After yes
        // opens the form and back closes it, the rate step comes up.
        post(Event.feedback_flow_feedback, Event.feedback_flow_rate);
        click(modal(activity), R.id.btnConfirm);
        assertTrue(modal(activity) instanceof FeedbackFragment);
        back(activity);
        assertEquals("the question is answered", Event.feedback_flow_rate, top(activity));
        click(modal(activity), R.id.btnConfirm);
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The rate step opens the store page for this package and marks the app as rated.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertFalse("rated: the flow is not offered again", StatsHelper.shouldShowFeedbackFlow(activity));
        assertEquals(Event.root, top(activity));
    }

    /** Another player's stats, posted as the app posts them (form field data). */
    private static void postStats(String data) throws Exception {
        // Sends to the server's base address the way the app does, as a form-encoded data field,
        // and needs a 200 reply.
        HttpURLConnection c = (HttpURLConnection) new URL(GameServer.getBaseAddress() + "api/v1/MobileStats").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void leaderboardRanksThePostedTourneyWinsAndMarksTheUsersRow() throws Exception {
        GameServer.clear();
        Config.set(FeatureDef.FT_LEADERBOAR_API.get(), true);
        // Ana, with id 42, has two tourney wins. The user's round-3 WON below is posted by the app
        // as the second stats post and counts as one win.
        postStats("{\"facebook_id\":\"42\",\"display_name\":\"Ana\",\"game_results\":{\"tourneys_won\":2}}");
        MainActivity activity = launch();
        GlobalEventBus.get().post(new GameResultEvent(this).setGameStatus(GameStatus.WON).setRound(3));
        // Waits for the app's own stats post before the leaderboard is opened.
        assertTrue(await(() -> GameServer.getPosted("/api/v1/MobileStats").size() == 2));

        activity.findViewById(R.id.btnLeaderboard).performClick();
        ShadowLooper.idleMainLooper();
        Fragment board = modal(activity);
        ListView list = (ListView) board.getView().findViewById(R.id.listView);
        assertTrue(await(() -> list.getAdapter() != null));
        // The user is ranked #2 with 1 win. There are two rows, Ana's first, and only the user's
        // row gets the scr_row_selected color.
        assertEquals("#2  1 wins", text(board, R.id.txtRank));
        assertEquals(2, list.getAdapter().getCount());
        View ana = list.getAdapter().getView(0, null, list);
        assertEquals("Ana", ((TextView) ana.findViewById(R.id.txtName)).getText().toString());
        assertEquals("2 wins", ((TextView) ana.findViewById(R.id.txtWins)).getText().toString());
        int marked = activity.getResources().getColor(R.color.scr_row_selected);
        assertNotEquals(marked, ((ColorDrawable) ana.getBackground()).getColor());
        assertEquals(marked, ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());
    }
}
