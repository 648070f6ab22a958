/*
 * Holds the state the game's screens share across the activity: navigation screens keyed by event
 * in the order shown, one modal outside the navigation, one dialog, and the helpers and lifecycle
 * modules built in onCreate. show, clear and the modal and dialog methods keep screens,
 * modalFragment and dialogFragment in step with the fragment transactions they commit, and
 * onBackPressed offers the key to the dialog, then the modal, then the main screen. Across a
 * configuration change, onRetainCustomNonConfigurationInstance passes a GameState to the next
 * instance, whose onCreate rebuilds these references from fragment tags and keeps the same
 * end-game countdown. Subclasses handle the sign-in outcome, which onStart and
 * beginUserInitiatedSignIn report.
 */
package com.solvavex.solitaire.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.mobileapptracker.MobileAppTracker;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.SolitaireApp;
import com.solvavex.solitaire.feedback.FeedbackFragment;
import com.solvavex.solitaire.game.GameState;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.helpers.GooglePlayStoreHelper;
import com.solvavex.solitaire.magic.GoogleMagicHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.modules.AvatarPackageHandler;
import com.solvavex.solitaire.modules.ConfigHandler;
import com.solvavex.solitaire.modules.CountryHelper;
import com.solvavex.solitaire.modules.EndGameTimer;
import com.solvavex.solitaire.modules.IModule;
import com.solvavex.solitaire.modules.PurchaseValidator;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.TransitionQueue;
import com.solvavex.solitaire.sales.SalesHelper;
import com.solvavex.solitaire.sounds.SoundPoolManager;
import com.solvavex.solitaire.tourney.Tourney;
import com.solvavex.solitaire.tourney.stats.StatsHandler;
import com.solvavex.solitaire.ui.gameboard.GameFragment;

import net.mready.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the game's activity: hosts the main screen (root or game), a stack of modal screens and
 * one dialog; owns the helpers and modules the screens share; signs in to Play Games on request
 * and again on each start once signed in.
 */
public abstract class GameFragmentActivity extends FragmentActivity {
    protected FrameLayout modalContainer;
    protected FrameLayout dialogContainer;
    protected User user;
    protected Tourney currentTourney;
    protected GameFragment gameFragment;
    /**
     * The top modal: either the most recent navigation modal or one shown through
     * showModalFragment.
     */
    protected BaseFragment modalFragment;
    protected MobileAppTracker mobileAppTracker;

    /**
     * Insertion order is the show order, which getShown returns and topModal uses to find the top
     * modal.
     */
    private final Map<NavDef.Event, BaseFragment> screens = new LinkedHashMap<NavDef.Event, BaseFragment>();
    /**
     * Not final, because onCreate takes the retained map after a recreation; getWaiting hands out
     * this same map.
     */
    private Map<NavDef.Event, TransitionQueue> waiting = new HashMap<NavDef.Event, TransitionQueue>();
    private BaseFragment dialogFragment;
    private final List<IModule> modules = new ArrayList<IModule>();
    private MagicHelper magicHelper;
    private SalesHelper salesHelper;
    private SoundPoolManager soundManager;
    private ConfigHandler controlHandler;
    private CountryHelper countryHelper;
    private PurchaseValidator purchaseValidator;
    private AvatarPackageHandler avatarPackageHandler;
    private EndGameTimer endGameTimer;
    private StatsHandler statsHandler;
    /**
     * Non-null only after a recreation that retained state, until onGameEnded drops it.
     */
    private GameState lastGameState;
    private GameResultEvent gameResult;
    private boolean gameStarted;
    private GoogleApiClient apiClient;
    /**
     * Set only by beginUserInitiatedSignIn.
     */
    private boolean signInError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns what the previous instance returned from onRetainCustomNonConfigurationInstance;
        // on a fresh start it is null and nothing is rebuilt.
        lastGameState = (GameState) getLastCustomNonConfigurationInstance();
        if (lastGameState != null) {
            currentTourney = lastGameState.getTourney();
            gameResult = lastGameState.getGameResult();
            waiting = lastGameState.getWaiting();
            // the screens the fragment manager brought back over the configuration change
            for (NavDef.Event e : NavDef.Event.values()) {
                // show tags each fragment with its event name, so the tag finds the screen again.
                Fragment f = getSupportFragmentManager().findFragmentByTag(e.name());
                if (f == null) continue;
                // Entries are added in enum order, so after a recreation screens follows the enum
                // rather than the original show order.
                screens.put(e, (BaseFragment) f);
                // The game screen goes to gameFragment, root to neither field, and any other
                // screen becomes the modal; the last one found in enum order wins.
                if (e == NavDef.Event.game) gameFragment = (GameFragment) f;
                else if (e != NavDef.Event.root) modalFragment = (BaseFragment) f;
            }
            // and the modal and the dialog shown outside the navigation
            Fragment modal = getSupportFragmentManager().findFragmentByTag("modal");
            // A modal shown outside the navigation takes priority over a navigation modal.
            if (modal != null) modalFragment = (BaseFragment) modal;
            dialogFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("dialog");
        }
        // Modules are stored in the order added, which is the order they receive every lifecycle
        // call.
        controlHandler = addModule(new ConfigHandler(this));
        // The configuration is applied before the other modules and helpers are created.
        controlHandler.applyConfiguration();
        countryHelper = addModule(new CountryHelper(this));
        purchaseValidator = addModule(new PurchaseValidator(this));
        avatarPackageHandler = addModule(new AvatarPackageHandler(this));
        // a countdown running over a configuration change goes on
        endGameTimer = addModule(lastGameState != null ? lastGameState.getEndGameTimer() : new EndGameTimer());
        salesHelper = new SalesHelper(this);
        magicHelper = new GoogleMagicHelper(this);
        // The sales helper must exist first, because its scheduled SKUs are passed to the magic
        // helper.
        magicHelper.init(salesHelper.getScheduledSkus());
        soundManager = new SoundPoolManager(this);
        statsHandler = new StatsHandler(this);
        if (Config.enabled(FeatureDef.FT_TUNE)) {
            mobileAppTracker = MobileAppTracker.init(getApplicationContext());
        }
        apiClient = new GoogleApiClient.Builder(this).build();
        // Modules get onCreate only after every module and helper has been created.
        for (IModule m : modules) m.onCreate();
    }

    /**
     * Returns the module with its own type, so creation, registration and assignment fit in one
     * statement.
     */
    private <T extends IModule> T addModule(T module) {
        modules.add(module);
        return module;
    }

    /**
     * Tries the Play Games sign-in that the device keeps from an earlier launch; a player who never
     * signed in stays out quietly.
     */
    @Override
    protected void onStart() {
        super.onStart();
        apiClient.connect();
        // Each start reports the outcome to one of the two subclass handlers.
        if (apiClient.isConnected()) onSignInSucceeded();
        else onSignInFailed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Modules resume after the activity and pause before it.
        for (IModule m : modules) m.onResume();
    }

    @Override
    protected void onPause() {
        for (IModule m : modules) m.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (IModule m : modules) {
            // During a configuration change the countdown is not destroyed, because the same
            // instance is retained and reused by the next activity.
            if (m != endGameTimer || !isChangingConfigurations()) m.onDestroy();
        }
        // Unregistering stops the stats handler from receiving bus events after this activity is
        // gone.
        if (statsHandler != null) statsHandler.unregister();
        if (soundManager != null) soundManager.release();
        super.onDestroy();
    }

    /**
     * Kept over a configuration change: the running game, tourney, last result, end countdown and
     * the navigation waiting behind the shown screens.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        GameState state = new GameState();
        // The board is saved only while a game is added and still running; the tourney, result,
        // timer and waiting navigation are always kept.
        if (gameFragment != null && gameFragment.isAdded() && !gameFragment.isGameOver()) gameFragment.saveGameState(state);
        state.setTourney(currentTourney);
        state.setGameResult(gameResult);
        state.setEndGameTimer(endGameTimer);
        state.setWaiting(waiting);
        return state;
    }

    @Override
    public void onBackPressed() {
        // The main screen is the game while the game screen is shown, otherwise root, and null if
        // neither is shown.
        BaseFragment main = screens.get(NavDef.Event.game) != null ? gameFragment : screens.get(NavDef.Event.root);
        for (BaseFragment f : new BaseFragment[]{dialogFragment, modalFragment, main}) {
            // The first fragment that consumes the key ends the search; the system handles it only
            // when none does.
            if (f != null && f.onBackPressed()) return;
        }
        super.onBackPressed();
    }

    // ---- screens

    /**
     * Shows a navigation screen: root and game take the main area and close every modal, the
     * others stack up in the modal container.
     */
    public void show(NavDef.Event event) {
        BaseFragment fragment;
        try {
            // Needs a public no-argument constructor; any failure is rethrown as
            // IllegalStateException naming the event.
            fragment = event.getFragmentClass().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot show " + event, e);
        }
        if (event.getArgs() != null) fragment.setArguments(event.getArgs());
        // An earlier instance of the same screen is removed first, so showing it again replaces it
        // and moves it to the end of screens.
        clear(event);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        if (event == NavDef.Event.root || event == NavDef.Event.game) {
            // The keys are copied because clear removes entries from screens during the loop; a
            // main screen closes every navigation modal.
            for (NavDef.Event e : new ArrayList<NavDef.Event>(screens.keySet())) clear(e);
            t.replace(R.id.container, fragment, event.name());
            if (event == NavDef.Event.game) gameFragment = (GameFragment) fragment;
        } else {
            t.add(R.id.modalContainer, fragment, event.name());
            modalFragment = fragment;
        }
        // Committing with state loss allowed means a show after onSaveInstanceState does not
        // throw.
        t.commitAllowingStateLoss();
        screens.put(event, fragment);
    }

    /**
     * The screens shown now, in the order they were shown.
     */
    public List<NavDef.Event> getShown() {
        return new ArrayList<NavDef.Event>(screens.keySet());
    }

    /**
     * The navigation queued behind each shown screen (the navigation's own map).
     */
    public Map<NavDef.Event, TransitionQueue> getWaiting() {
        // Returns the live map rather than a copy, so changes made by the navigation are retained
        // across a recreation.
        return waiting;
    }

    public boolean isShown(NavDef.Event event) {
        return screens.containsKey(event);
    }

    /**
     * Removes the screen of that event, if shown.
     */
    public void clear(NavDef.Event event) {
        BaseFragment fragment = screens.remove(event);
        if (fragment == null) return;
        remove(fragment);
        if (fragment == gameFragment) gameFragment = null;
        // When the top modal goes, the most recently shown remaining navigation modal takes its
        // place.
        if (fragment == modalFragment) topModal();
    }

    /** The modal on top becomes the last navigation modal still shown. */
    private void topModal() {
        modalFragment = null;
        // The last non-main entry wins. Example: with root, A and B shown, clearing B leaves A on
        // top. A modal outside the navigation is not in screens, so it is dropped here.
        for (Map.Entry<NavDef.Event, BaseFragment> e : screens.entrySet()) {
            if (e.getKey() != NavDef.Event.root && e.getKey() != NavDef.Event.game) modalFragment = e.getValue();
        }
    }

    /**
     * Removes the game, every modal and the dialog.
     */
    public void clearAll() {
        for (NavDef.Event e : new ArrayList<NavDef.Event>(screens.keySet())) clear(e);
        // After every navigation screen is cleared, the only modal that can remain is one from
        // showModalFragment.
        if (modalFragment != null) remove(modalFragment);
        modalFragment = null;
        hideDialogFragment();
    }

    private void remove(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /**
     * Shows a modal outside the navigation (debug and feedback screens).
     */
    public void showModalFragment(BaseFragment fragment) {
        // Replaces an earlier modal from outside the navigation but leaves any navigation modal
        // underneath.
        if (modalFragment != null && !screens.containsValue(modalFragment)) remove(modalFragment);
        modalFragment = fragment;
        getSupportFragmentManager().beginTransaction().add(R.id.modalContainer, fragment, "modal").commitAllowingStateLoss();
    }

    /**
     * Closes a modal shown outside the navigation; false for a navigation screen, which closes
     * through the navigation.
     */
    public boolean closeModal(BaseFragment fragment) {
        // Returns false for any fragment that is not the top modal or that belongs to the
        // navigation.
        if (fragment != modalFragment || screens.containsValue(fragment)) return false;
        remove(fragment);
        topModal();
        return true;
    }

    public void showDialogFragment(BaseFragment fragment) {
        // Only one dialog is shown at a time; a new one removes the old one.
        hideDialogFragment();
        dialogFragment = fragment;
        getSupportFragmentManager().beginTransaction().add(R.id.dialogContainer, fragment, "dialog").commitAllowingStateLoss();
    }

    public void hideDialogFragment() {
        if (dialogFragment == null) return;
        remove(dialogFragment);
        dialogFragment = null;
    }

    public boolean hasModalOrDialog() {
        return modalFragment != null || dialogFragment != null;
    }

    // ---- game state

    public GameResultEvent getGameResult() {
        return gameResult;
    }

    public void setGameResult(GameResultEvent gameResult) {
        this.gameResult = gameResult;
    }

    public boolean isGameStarted() {
        return gameStarted;
    }

    public void onGameStarted(boolean is4K) {
        Logger.d("game started, 4K shuffle " + is4K);
        gameStarted = true;
        // A new game clears the previous game's result.
        gameResult = null;
    }

    public void onGameEnded() {
        gameStarted = false;
        // After this, getLastGameState returns null.
        lastGameState = null;
    }

    public GameState getLastGameState() {
        return lastGameState;
    }

    // ---- helpers and modules

    public MagicHelper getMagicHelper() {
        return magicHelper;
    }

    public SalesHelper getSalesHelper() {
        return salesHelper;
    }

    public SoundPoolManager getSoundManager() {
        return soundManager;
    }

    public ConfigHandler getControlHandler() {
        return controlHandler;
    }

    public CountryHelper getCountryHelper() {
        return countryHelper;
    }

    public PurchaseValidator getPurchaseValidator() {
        return purchaseValidator;
    }

    public AvatarPackageHandler getAvatarPackageHandler() {
        return avatarPackageHandler;
    }

    public EndGameTimer getEndGameTimer() {
        return endGameTimer;
    }

    public SolitaireApp getSolitaireApp() {
        return (SolitaireApp) getApplication();
    }

    public MobileAppTracker getMobileTracker() {
        return mobileAppTracker;
    }

    // ---- store and feedback

    public void showAppStore() {
        GooglePlayStoreHelper.goToAppStore(this);
    }

    public void showFeedback() {
        showModalFragment(new FeedbackFragment());
    }

    public void showOldFeedback() {
        // A mailto SENDTO intent addressed to the feedback e-mail, with the app name as the
        // subject.
        Intent mail = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:" + getString(R.string.feedback_email)));
        mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        try {
            startActivity(mail);
        } catch (android.content.ActivityNotFoundException e) {
            // When no app can handle the intent, the error is only logged.
            Logger.e("no e-mail app: " + e.getMessage());
        }
    }

    // ---- Play Games sign-in

    protected boolean isSignedIn() {
        return apiClient.isConnected();
    }

    protected GoogleApiClient getApiClient() {
        return apiClient;
    }

    protected void beginUserInitiatedSignIn() {
        apiClient.signIn();
        // The error flag is true when the client is not connected right after the sign-in call.
        signInError = !apiClient.isConnected();
        if (signInError) onSignInFailed();
        else onSignInSucceeded();
    }

    protected boolean hasSignInError() {
        return signInError;
    }

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();
}
