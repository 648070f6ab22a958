/*
 * Runs one round of a two-board solitaire match. It builds a Game from the current tourney's
 * opponent, shuffle and round, or restores a saved GameState, then renders the piles, both sides'
 * foundations and the deck as card pile layouts. The player drags card sets with one shared touch
 * listener. The model reports back over the global Otto bus, and the subscribed handlers update
 * scores, buttons and countdowns and end the round through finishGame. Views are bound in
 * onViewCreated before onActivityCreated registers on the bus and starts the game, and
 * activeAction and undoLocked keep one move or undo animating at a time.
 */
package com.solvavex.solitaire.ui.gameboard;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.PausableTimer;
import com.solvavex.android.util.TimeUtil;
import com.solvavex.android.util.Utils;
import com.solvavex.async.AsyncCallback;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ads.AdsPlacementDef;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.churning_offers.FragmentChurningOffer;
import com.solvavex.solitaire.churning_offers.PurchaseData;
import com.solvavex.solitaire.churning_offers.PurchaseHistory;
import com.solvavex.solitaire.events.BuySuccessfulEvent;
import com.solvavex.solitaire.events.MagicAmountChangedEvent;
import com.solvavex.solitaire.events.MegaSaleEvent;
import com.solvavex.solitaire.events.SoundChangedEvent;
import com.solvavex.solitaire.events.TimerEvent;
import com.solvavex.solitaire.events.UserDetailsChangedEvent;
import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.Game;
import com.solvavex.solitaire.game.GameState;
import com.solvavex.solitaire.game.Hint;
import com.solvavex.solitaire.game.PlaySequence;
import com.solvavex.solitaire.game.PlayerAction;
import com.solvavex.solitaire.game.Shuffle;
import com.solvavex.solitaire.game.ai.AiLevel;
import com.solvavex.solitaire.game.ai.AiPlayTimingResult;
import com.solvavex.solitaire.game.ai.AiPlayer;
import com.solvavex.solitaire.game.board.CardPile;
import com.solvavex.solitaire.game.board.Foundation;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.events.ActionHistoryChangedEvent;
import com.solvavex.solitaire.game.events.CardMovedEvent;
import com.solvavex.solitaire.game.events.ConfirmDialogEvent;
import com.solvavex.solitaire.game.events.DeckEmptyEvent;
import com.solvavex.solitaire.game.events.DeckResetEvent;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.game.events.GameStateChangedEvent;
import com.solvavex.solitaire.game.events.LockBoardEvent;
import com.solvavex.solitaire.game.events.ObviousMovesEvent;
import com.solvavex.solitaire.game.events.ScoreChangedEvent;
import com.solvavex.solitaire.game.ftue.FirstTimeUxHandler;
import com.solvavex.solitaire.game.ftue.FtueEntity;
import com.solvavex.solitaire.game.ftue.FtueOnClickListener;
import com.solvavex.solitaire.game.helpers.GameConfigHelper;
import com.solvavex.solitaire.game.helpers.HintHelper;
import com.solvavex.solitaire.helpers.MobileSyncHelper;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.models.GameResult;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.modules.EndGameTimer;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.sales.SalesHelper;
import com.solvavex.solitaire.sales.cdn.SaleInfo;
import com.solvavex.solitaire.social.facebook.FacebookHelper;
import com.solvavex.solitaire.social.facebook.og.StoryHandler;
import com.solvavex.solitaire.sounds.SoundPoolManager;
import com.solvavex.solitaire.sync.MobileSyncHistory;
import com.solvavex.solitaire.targeting.EchoTourney;
import com.solvavex.solitaire.tourney.Tourney;
import com.solvavex.solitaire.tourney.avatar.AvatarHelper;
import com.solvavex.solitaire.tourney.avatar.handler.IAvatar;
import com.solvavex.solitaire.tourney.stats.GamesDbHelper;
import com.solvavex.solitaire.ui.anim.AnimationUtils;
import com.solvavex.solitaire.ui.anim.GameAnimator;
import com.solvavex.solitaire.ui.anim.MainMenuAnimationHelper;
import com.solvavex.solitaire.ui.gameboard.theme.ThemeManager;
import com.solvavex.solitaire.ui.modals.AnalyticsFragment;
import com.solvavex.solitaire.ui.modals.ConfirmDialogFragment;
import com.solvavex.solitaire.ui.modals.MainMenuFragment;
import com.solvavex.solitaire.ui.modals.SalesFragment;
import com.solvavex.solitaire.ui.views.BackgroundCardView;
import com.solvavex.solitaire.ui.views.CardPileLayout;
import com.solvavex.solitaire.ui.views.CustomWebView;
import com.solvavex.solitaire.ui.views.InterceptRelativeLayout;
import com.solvavex.solitaire.ui.views.MainMenuIconsImageView;
import com.solvavex.solitaire.ui.views.PlayingCardView;
import com.solvavex.solitaire.worldtour.ui.fragment.WorldTourTourneyWinFragment;
import com.squareup.otto.Subscribe;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.mready.android.utils.Logger;
import net.mready.android.utils.Notifier;
import net.mready.android.views.SplitLayout;
import net.mready.evo.drawer.annotations.Debug;

/**
 * Acts as the CardViewManager for every pile and card view it creates, so card views get the
 * shared touch listener and drag layouts are placed over the animation overlay; as the
 * FirstTimeUxHandler it lets the first-time guidance claim clicks through consumeClick before the
 * normal action runs.
 */
public class GameFragment extends AnalyticsFragment implements CardViewManager, FirstTimeUxHandler {

    /**
     * Fade lengths used when the menu hides or shows the ad container and the native sale button.
     */
    public static final int ANIMATION_FADE_IN_DURATION_MS = 340;
    public static final int ANIMATION_FADE_OUT_DURATION_MS = 340;
    /**
     * Ten seconds: openMenu and a saved menu state of 1 start the auto-close timer with this
     * length, after which a menu still open closes itself.
     */
    public static final long DELAY_AUTO_CLOSE_MENU_MS = 10000;
    private static final boolean AI_DEBUG = true;

    private static final String TAG_DECK_FACE_UP = "DECK_FACE_UP";
    private static final String TAG_DECK_FACE_DOWN = "DECK_FACE_DOWN";
    /**
     * Icon ids of the five bottom menu entries; index i here and in bottomMenuTextResIds names the
     * same entry, and setupMenuBar hides both views of each pair until the first layout pass.
     */
    public static final int[] bottomMenuIconsResIds = {R.id.iconMainMenuBottomSettings, R.id.iconMainMenuBottomStore, R.id.iconMainMenuBottomMagnet,
            R.id.iconMainMenuBottomHelp, R.id.iconMainMenuBottomQuit};
    public static final int[] bottomMenuTextResIds = {R.id.textViewBottomMenuSettings, R.id.textViewBottomMenuStore, R.id.textViewBottomMenuMagnet,
            R.id.textViewBottomMenuHelp, R.id.textViewBottomMenuQuit};
    /**
     * Filled in onViewCreated from the current view hierarchy.
     */
    public final MainMenuIconsImageView[] bottomMenuIconsViews = new MainMenuIconsImageView[5];
    /**
     * Filled alongside bottomMenuIconsViews; both arrays are handed to the menu animation helper
     * whenever the menu opens or closes.
     */
    public final TextView[] bottomMenuTextViews = new TextView[5];
    /**
     * Read in onGameStateChanged: when the opponent gets stuck before this many seconds of play,
     * the stuck countdown is held back until that mark is reached; zero or less turns the
     * hold-back off.
     */
    public static final IntegerDimension AI_FORFEIT_CONSTRAINT_MIN_SECONDS = new IntegerDimension(DimensionDef.DimensionId.ai_forfeit_min_seconds,
            DimensionDef.IntegerKey.seconds);
    /**
     * Extra random delay, in seconds, added to that hold-back; it is read from the same dimension
     * id as the minimum, under the randomSeconds key.
     */
    public static final IntegerDimension AI_FORFEIT_CONSTRAINT_RANDOM_SECONDS = new IntegerDimension(DimensionDef.DimensionId.ai_forfeit_min_seconds,
            DimensionDef.IntegerKey.randomSeconds);

    LinearLayout mLeftPane;
    LinearLayout mRightPane;
    LinearLayout mDeckRowContainer;
    LinearLayout mGameContainer;
    private FrameLayout animationOverlay;
    private GameAnimator animationHelper;
    private Handler handler;
    /**
     * Starts true; initMenuState closes the menu for saved states 0 and 2 and leaves it open for
     * state 1, and every open or close keeps this flag in step with the menu buttons' enabled
     * state.
     */
    private boolean menuVisible = true;
    private View menuContainer;
    private View btnOpenMenu;
    private View iconSettings;
    private Player opponent;
    //listener for events on the cards inside this container
    private View.OnTouchListener cardTouchListener;
    /**
     * The drag in progress; non-null from ACTION_DOWN until a drop starts its animation or a
     * revert finishes, and while set, new drags, undo and deck turns are refused.
     */
    private PlayerAction activeAction;
    private boolean aiSequence = false;
    private Game game;
    private HintHelper hintHelper;
    /**
     * The game's player board; the touch, undo, magic and deck handlers act on it and ignore
     * events whose sender is any other object.
     */
    private SolitaireBoard playerBoard;
    //layout views
    private TextView txtPlayerScore;
    private TextView txtOpScore;
    private Button btnNewGame;
    private ImageButton btnUndo;
    private Button btnMagic;
    private ImageButton btnAddMagic;
    private TextView txtCountdown;
    private InterceptRelativeLayout adContainer;
    private RelativeLayout adContainerParent;
    private ImageButton btnHint;
    /**
     * Set while an undo or a drop animates; the undo button does nothing while it is true.
     */
    private boolean undoLocked = false;
    private AiPlayer autoPlayer;
    @Debug.Editable
    private boolean autoPlay = false;
    private ToggleButton btnAutoplay;
    private View btnMegaSale;
    private ImageButton btnSound;
    private TextView txtMegaSaleCountdown;
    private CountDownTimer saleCountDownTimer;
    /**
     * Play duration at the player's last score change, passed to the GameResultEvent in
     * finishGame.
     */
    private long mLastFoundationTime;
    /**
     * updates the hint button depending on whether a hint is available
     */
    private Runnable findHintRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows the lit icon only when the hint returned by HintHelper is marked to glow,
            // otherwise the inactive icon; the runnable is posted after each history change.
            if (hintHelper.getHint().isGlow()) {
                btnHint.setImageResource(R.drawable.icon_suggestion);
            } else {
                btnHint.setImageResource(R.drawable.icon_suggestion_inactive);
            }
        }
    };
    private User player;
    ViewGroup container;
    private Shuffle shuffle;
    private PlaySequence playSequence;

    public void setOpponent(Player opponent) {
        this.opponent = opponent;


    }

    public void setShuffle(Shuffle shuffle) {
        Logger.d("shuffle " + shuffle);
        this.shuffle = shuffle;
    }

    public void setAiSequence(boolean on) {
        this.aiSequence = on;

    }

    /**
     * Foundation backgrounds indexed by each Foundation's getFoundationIndex, so that index must
     * lie between 0 and 3; index 1, for instance, draws the ace of spades background.
     */
    private PileBackground[] foundationBackgroundRes = new PileBackground[]{PileBackground.ACE_HEARTS, PileBackground.ACE_SPADES, PileBackground.ACE_DIAMONDS, PileBackground.ACE_CLUBS};
    private CardImageManager cardImageManager;
    private View viewRoot;
    private SoundPoolManager mSoundPoolManager;
    LayoutInflater inflater;
    private CustomWebView mButtonWebView;
    private View btnMagnet;
    /**
     * Created in onActivityCreated; it holds the magnet setting and runs the menu open and close
     * animations.
     */
    MainMenuAnimationHelper menuAnimationHelper;
    private View containerMagicButton;
    /**
     * At most one auto-close timer exists, because startAutoCloseTimer cancels the old one before
     * creating a new one.
     */
    private CountDownTimer menuAutoCloseTimer;
    private View btnSaleContainer;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        this.viewRoot = inflater.inflate(R.layout.fragment_game_board, container, false);
        return this.viewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        menuAnimationHelper = new MainMenuAnimationHelper(getNavManager());
        // btnMagnet is found in setupMenuBar during onViewCreated, which runs before this method.
        setMagnetIcon(menuAnimationHelper.isMagnetActive());
        GlobalEventBus.get().register(this);
        Tourney tourney = getNavManager().getCurrentTourney();
        setOpponent(tourney.getCurrentUserMatch().getPlayers().get(1));
        setShuffle(tourney.getCurrentShuffle());
        setAiSequence(tourney.isAiSequence());
        setRoundNumber(tourney.getCurrentRound());
        GameState state = getNavManager().getLastGameState();
        mSoundPoolManager = getNavManager().getSoundManager();
        setupSoundButton();
        // A saved game is restored. Otherwise a new screen starts a new game and the nav manager
        // is told whether it is a 4K shuffle; a screen rebuilt over a change after its game ended
        // starts none, as the round's result shows on top and the next round builds a new screen.
        if (state != null && state.hasSavedGame()) {
            setupPreviousGame(state);
        } else if (savedInstanceState == null) {
            setupGame();
            getNavManager().onGameStarted(shuffle.is4K());
        }
        // After a rebuild while an end timer runs, shows the countdown again with its stored
        // message and remaining time.
        restoreCountDown();


        if (Config.enabled(FeatureDef.FT_ECHO_TOURNEY_WINS)) {
            new EchoTourney(getNavManager()).echo(getNavManager().getTourneyHelper().getTotalTourneyWins());
        }
        setCanRotate(true);

        // ad control

        String adType = getNavManager().getAdPlacementZone(AdsPlacementDef.AdUnitType.MOBILE_BANNER, getAdUnit());

        getNavManager().setupAdContainer(adContainer, adType, this);

    }

    /**
     * A missing game counts as over, so sound, lifecycle and back handling treat the screen as
     * finished before setupGame has run and after the game ends.
     */
    public boolean isGameOver() {
        return game == null || game.isOver();

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("onResume ");
        if (!isGameOver() && getNavManager() != null) {
            if (!getNavManager().hasModalOrDialog()) {
                if (!Config.enabled(FeatureDef.FT_GAME_RUNNING_IN_BACKGROUND)) {
                    resumeGame();
                }
            }

            if (getNavManager() != null) {
                getNavManager().refreshXPromoParams();
            }
            GameConfigHelper.setMenuState(getNavManager(), 2);
            cancelAutoCloseTimer();

        }


    }

    @Override
    protected EventDefinitions.Category getCategory() {
        return EventDefinitions.Category.game;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d("onPause ");
        if (!isGameOver()) {
            if (!Config.enabled(FeatureDef.FT_GAME_RUNNING_IN_BACKGROUND)) {
                pauseGame();
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d("onStop()");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d("onStart");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pauseGame();
        if (saleCountDownTimer != null) {
            saleCountDownTimer.cancel();
            saleCountDownTimer = null;
        }


        GameConfigHelper.setMenuState(getNavManager(), 2);
        cancelAutoCloseTimer();

        getNavManager().clearTouchInterceptListeners();
        setDisableTouchEvents(false);


        // Any failure from unregistering is logged to crash reporting rather than thrown, so
        // detaching always completes.
        try {
            GlobalEventBus.get().unregister(this);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }

    }

    @Override
    public boolean onBackPressed() {
        if (!isGameOver() && getActivity() != null) {
            if (animationHelper != null && animationHelper.hasBubbleMessage()) {
                animationHelper.hideBubbleMessage();
            } else {
                GameConfigHelper.setMenuState(getNavManager(), 2);
                forfeitGame();
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean trackScreenView() {
        return true;
    }

    @Override
    public String getScreenName() {
        if (getRoundNumber() > 0 && getRoundNumber() <= 3) {
            return String.format(Locale.US, "Game %d", getRoundNumber());
        }
        return "Game";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTouchListener();
    }

    /**
     * Binds every view and click handler; onActivityCreated, which runs next, builds the game on
     * top of them. Most buttons are wrapped in FtueOnClickListener so the first-time guidance sees
     * each click before the action runs.
     */
    @Override

    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fills the icon and text arrays pairwise from the resource id tables, so the menu
        // animation gets the five entries in the same order.
        for (int i = 0; i < bottomMenuIconsViews.length; i++) {
            bottomMenuIconsViews[i] = (MainMenuIconsImageView) view.findViewById(bottomMenuIconsResIds[i]);
        }

        for (int i = 0; i < bottomMenuTextViews.length; i++) {
            bottomMenuTextViews[i] = (TextView) view.findViewById(bottomMenuTextResIds[i]);
        }


        // Created here on the main thread, so everything posted to it, such as the menu close, the
        // hint refresh and the magic button rebuild, runs on the UI thread.
        handler = new Handler();

        // A rebuilt view gets a fresh image manager after the previous one is recycled; large
        // tablets with the tablet card pack feature get the large variant.
        if (cardImageManager != null) {
            cardImageManager.recycle();
        }
        if (Config.isUiTabletLarge(getActivity()) && Config.enabled(FeatureDef.FT_CARDS_PACK_TABLET)) {
            cardImageManager = new CardImageManagerLarge(getActivity());
        } else {
            cardImageManager = new CardImageManager(getActivity());
        }

        animationOverlay = (FrameLayout) findViewById(R.id.animationOverlay);
        animationHelper = new GameAnimator(animationOverlay, this);
        // The countdown stays hidden until startCountdown or restoreCountDown shows it.
        findViewById(R.id.countdownContainer).setVisibility(View.GONE);

        txtPlayerScore = (TextView) findViewById(R.id.txtPlayerScore);
        txtOpScore = (TextView) findViewById(R.id.txtOpScore);
        btnNewGame = (Button) findViewById(R.id.btnNewGame);
        btnUndo = (ImageButton) findViewById(R.id.btnUndo);
        btnMagic = (Button) findViewById(R.id.btnMagic);
        btnAddMagic = (ImageButton) findViewById(R.id.btnAddMagic);
        btnSound = (ImageButton) findViewById(R.id.soundButton);
        btnMegaSale = findViewById(R.id.btnMegaSale);
        btnHint = (ImageButton) findViewById(R.id.btnHint);
        btnOpenMenu = findViewById(R.id.btnOpenMenu);
        iconSettings = findViewById(R.id.iconMainMenuSettingsBig);
        containerMagicButton = findViewById(R.id.magicButtonContainer);
        adContainer = (InterceptRelativeLayout) findViewById(R.id.adContainer);

        // The parent of the ad container is only looked up when the native sale button feature is
        // on.
        if (Config.enabled(FeatureDef.FT_ENABLE_NATIVE_SALE_BUTTON)) {
            adContainerParent = (RelativeLayout) findViewById(R.id.adContainerParent);
        }

        mLeftPane = findViewById(R.id.leftPaneContainer, LinearLayout.class);
        mRightPane = findViewById(R.id.rightPaneContainer, LinearLayout.class);
        mDeckRowContainer = findViewById(R.id.deckRowContainer, LinearLayout.class);
        mGameContainer = findViewById(R.id.gameContainer, LinearLayout.class);

        //init listeners
        btnNewGame.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopGame shows a dialog only when no end timer runs or the opponent is stuck;
                // otherwise the click is only tracked.
                stopGame();
                try {
                    GoogleAnalyticsHandler.trackBaseClick(getCategory(), EventDefinitions.ActionButton.new_game, btnNewGame);
                } catch (Exception e) {
                    AnalyticsHelper.logCrashlyticsException(e);
                }
            }
        }));

        // Undo runs only when the board can undo, no undo or drop is animating and no drag is
        // held. Touch is disabled and undoLocked set for the length of the animation, and the
        // completion callback restores both and plays the shuffle sound. The click is tracked even
        // when undo is refused.
        btnUndo.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerBoard != null && playerBoard.canUndo() && !undoLocked && activeAction == null) {

                    setDisableTouchEvents(true);
                    undoLocked = true;
                    playerBoard.performUndoAnimated(new Runnable() {
                        @Override
                        public void run() {
                            setDisableTouchEvents(false);
                            undoLocked = false;
                            playSound("cards_shuffle_mono");
                        }
                    });

                    if (getNavManager().getCurrentUser() != null && getNavManager().getCurrentUser().isFacebookConnected()) {
                        StoryHandler.doPublishStory(getActivity(), "undo");
                    }

                }

                try {
                    GoogleAnalyticsHandler.trackBaseClick(getCategory(), EventDefinitions.ActionButton.undo, btnUndo);

                } catch (Exception e) {
                    AnalyticsHelper.logCrashlyticsException(e);
                }
            }
        }));

        // Shows the current hint only once setupGame or setupPreviousGame has created the helper;
        // the click is tracked either way.
        btnHint.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
            public void onClick(View v) {
                if (hintHelper != null) {
                    showHint(hintHelper.getHint());
                    if (getNavManager().getCurrentUser() != null && getNavManager().getCurrentUser().isFacebookConnected()) {
                        StoryHandler.doPublishStory(getActivity(), "hint");
                    }
                }

                try {
                    GoogleAnalyticsHandler.trackBaseClick(getCategory(), EventDefinitions.ActionButton.hint, btnHint);
                } catch (Exception e) {
                    AnalyticsHelper.logCrashlyticsException(e);
                }
            }
        }));
        findViewById(R.id.btnFbConnect).setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
            public void onClick(View v) {
                navigationEvent(NavDef.Event.facebook_connect);
            }
        }));
        // The free magic button exists only in some layouts, so it is null-checked; like the
        // connect button it leads to the Facebook connect flow.
        View btnFreeMagic = findViewById(R.id.btnFreeMagic);
        if (btnFreeMagic != null) {
            btnFreeMagic.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
                public void onClick(View v) {
                    navigationEvent(NavDef.Event.facebook_connect);
                }
            }));

        }
        btnMegaSale.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
            public void onClick(View v) {
                // The store's second flag is true while the end timer runs and the opponent is not
                // stuck, and the third passes the stuck state itself, so opponent must already be
                // set.
                getNavManager().showMagicStore(false, isEndTimerRunning() && !opponent.isStuck(), opponent.isStuck());
                try {
                    GoogleAnalyticsHandler.trackBaseClick(getCategory(), EventDefinitions.ActionButton.mega_sale, btnMegaSale, getNavManager().getMagicHelper().getAvailableMagic());
                } catch (Exception e) {
                    AnalyticsHelper.logCrashlyticsException(e);
                }
            }
        }));
        btnAddMagic.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the store from the plus button stops the attention animation on the
                // magic button container.
                if (animationHelper != null) {
                    animationHelper.clearAnimation(containerMagicButton);
                }
                getNavManager().showMagicStore(false, isEndTimerRunning() && !opponent.isStuck(), opponent.isStuck());
                AnalyticsHelper.logEvent("EV_PRESS_PLUS_MAGIC", AnalyticsHelper.getMagicOwnedParams(getNavManager().getMagicHelper().getAvailableMagic()));

                try {
                    GoogleAnalyticsHandler.trackBaseClick(getCategory(), EventDefinitions.ActionButton.plus, btnAddMagic, getNavManager().getMagicHelper().getAvailableMagic());
                } catch (Exception e) {
                    AnalyticsHelper.logCrashlyticsException(e);
                }
            }
        }));
        animationOverlay.setVisibility(View.VISIBLE);
        // Any touch on the overlay clears the temporary hint indicators; returning false lets the
        // touch continue to the views below.
        animationOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                animationHelper.clearIndicators(GameAnimator.IndicatorTemp.class);
                return false;
            }
        });


        btnOpenMenu.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
            public void onClick(View v) {
                // The toggle is posted to the button's message queue, so it runs after the current
                // click has been dispatched.
                btnOpenMenu.post(new Runnable() {


                    public void run() {
                        toggleMenu();
                    }
                });
            }
        }));
        btnSound.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sound menu is placed at the sound button's vertical position, measured
                // within the animation overlay.
                int[] location = AnimationUtils.getViewLocation(btnSound, animationOverlay);
                int topMargin = location[1];
                getNavManager().showSoundMenu(topMargin);
            }
        }));
        txtCountdown = findViewById(R.id.txtCountdown, TextView.class);
        // Magic button, menu bar and sale state are set up last, once every button they use has
        // been found.
        setupMagicButton();
        setupMenuBar();
        reloadSaleState();
        if (Config.enabled(FeatureDef.FT_THEME_MANAGER)) {
            final FrameLayout container = (FrameLayout) findViewById(R.id.container);
            final FrameLayout themeContainer = (FrameLayout) findViewById(R.id.themeContainer);
            // Themes are applied once, on the first layout pass when the containers have sizes;
            // the listener removes itself first, with the method name that matches the API level.
            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    ThemeManager themeManager = new ThemeManager(container, themeContainer);
                    themeManager.applyThemes();
                }
            });
        }

    }

    public boolean hasOpenedSale() {
        return hasOpenedSale;
    }

    public void setHasOpenedSale(boolean hasOpenedSale) {
        this.hasOpenedSale = hasOpenedSale;
    }

    boolean hasOpenedSale = false;


    /**
     * Maps rounds from 1 onto the placement order: round 1 takes the first placement, round 3 the
     * third. A round below 1 or above the number of placements indexes outside the array and
     * throws.
     */
    public AdsPlacementDef.AdUnitPlacement getAdUnit() {
        return AdsPlacementDef.AdUnitPlacement.values()[getRoundNumber() - 1];

    }

    /**
     * Does nothing while the fragment is not added. The click listener is chosen from the stock at
     * setup time, so onMagicAmountChanged calls this again to swap between the use-magic and
     * open-store handlers.
     */
    private void setupMagicButton() {
        if (isAdded() && getActivity() != null) {
            //add magic button
            int magicAmount = getNavManager().getMagicHelper().getAvailableMagic();
            // Tablets show the count followed by the use-magic string on one line; phones show the
            // bold count over a small label.
            if (Config.isUiTablet(getActivity())) {
                btnMagic.setText(String.format(Locale.US, "%d %s", magicAmount, getString(R.string.button_use_magic)));
            } else {
                btnMagic.setText(Html.fromHtml("<b>" + magicAmount + "</b><br/><small>Magic</small>"));
            }

            // The plus button is enabled, with its filled icon, only after magic has been used in
            // this game.
            boolean showPlusButton = getNavManager().getMagicHelper().hasUsedMagicInGame();
            btnAddMagic.setEnabled(showPlusButton);
            if (!btnAddMagic.isEnabled()) {
                btnAddMagic.setImageResource(R.drawable.icon_plus_padding_empty);
            } else {
                btnAddMagic.setImageResource(R.drawable.icon_plus_padding);
            }

            if (magicAmount > 0) {
                btnMagic.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
                    public void onClick(View v) {

                        if (animationHelper != null) {
                            //clear magic plus button animation when used
                            animationHelper.clearAnimation(containerMagicButton);
                        }
                        // Availability is checked again at click time, since the board may not
                        // accept magic now or the stock may have dropped since this listener was
                        // set. The round counter and used flag change before the animation, while
                        // the stock itself is spent by useMagic only in the completion callback,
                        // which also re-enables touch.
                        if (playerBoard != null && playerBoard.canUseMagic() && getNavManager().getMagicHelper().getAvailableMagic() > 0) {
                            setDisableTouchEvents(true);
                            getNavManager().getMagicHelper().incrementCurrentRoundMagic(1);
                            getNavManager().getMagicHelper().setMagicUsedInGame(true);

                            playerBoard.performMagicAnimated(new Runnable() {
                                @Override
                                public void run() {
                                    getNavManager().getMagicHelper().useMagic();


                                    GoogleAnalyticsHandler.trackMagicOut(EventDefinitions.Category.magic, getRoundNumber(), 1);
                                    if (isWorldTour()) {
                                        GoogleAnalyticsHandler.trackMagicOut(EventDefinitions.Category.magic_wt, getRoundNumber(), 1);
                                    }

                                    setDisableTouchEvents(false);
                                    playSound("cards_shuffle_mono");
                                }
                            });
                            if (getNavManager().getCurrentUser() != null && getNavManager().getCurrentUser().isFacebookConnected()) {
                                StoryHandler.doPublishStory(getActivity(), "magic");
                            }

                        }

                        try {
                            // magicAmount is the stock captured when this listener was set up, not
                            // the stock at click time.
                            GoogleAnalyticsHandler.trackBaseClick(getCategory(), EventDefinitions.ActionButton.magic, btnMagic, magicAmount);

                        } catch (Exception e) {
                            AnalyticsHelper.logCrashlyticsException(e);
                        }
                    }
                }));
            } else {

                // With no magic left the button opens the store with its first flag true, unlike
                // the plus and sale buttons, which pass false.
                btnMagic.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
                    public void onClick(View v) {
                        getNavManager().showMagicStore(true, (isEndTimerRunning() && !opponent.isStuck()), opponent.isStuck());
                        try {
                            GoogleAnalyticsHandler.trackBaseClick(getCategory(), EventDefinitions.ActionButton.magic, btnMagic, 0);
                        } catch (Exception e) {
                            AnalyticsHelper.logCrashlyticsException(e);
                        }
                    }
                }));
            }
        }
    }

    /**
     * Without a sound manager or with the sounds feature off, the button is disabled and shows the
     * off icon; otherwise the icon follows whether the volume is at its minimum.
     */
    private void setupSoundButton() {
        if (mSoundPoolManager != null && Config.enabled(FeatureDef.FT_SOUNDS)) {
            if (mSoundPoolManager.isMinVolume()) {
                btnSound.setImageResource(R.drawable.icon_sound_off_board);
            } else {
                btnSound.setImageResource(R.drawable.icon_sound_on_board);
            }
        } else {
            btnSound.setEnabled(false);
            btnSound.setImageResource(R.drawable.icon_sound_off_board);
        }
    }

    @Subscribe
    public void onSoundChanged(SoundChangedEvent event) {
        try {
            setupSoundButton();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Both the dot colour and the icon drawable follow the given state; btnMagnet must already
     * have been found by setupMenuBar.
     */
    private void setMagnetIcon(boolean active) {
        MainMenuIconsImageView iconMagnet = (MainMenuIconsImageView) btnMagnet.findViewById(R.id.iconMainMenuBottomMagnet);
        iconMagnet.setDotColorId(active ? R.color.magnet_on : R.color.magnet_off);
        iconMagnet.setIconResource(active ? getResources().getDrawable(R.drawable.btn_menu_bar_magnet_on) : getResources().getDrawable(R.drawable.btn_menu_bar_magnet_off));
    }

    /**
     * Wires the bottom menu and hides it, with every icon and label, until the first layout pass,
     * when initMenuState shows it and applies the saved menu state. Tapping the placeholder itself
     * toggles the menu.
     */
    private void setupMenuBar() {
        menuContainer = findViewById(R.id.bottomMenuPlaceholder);
        btnMagnet = findViewById(R.id.btnMagnet);
        menuContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleMenu();
            }
        });

        btnMagnet.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
            public void onClick(View v) {
                // The magnet flag lives in the menu animation helper and is copied to the board
                // when one exists; half a second later the menu closes itself if still open.
                menuAnimationHelper.setMagnetActive(!menuAnimationHelper.isMagnetActive());
                setMagnetIcon(menuAnimationHelper.isMagnetActive());

                if (playerBoard != null) {
                    playerBoard.setMagnetActive(menuAnimationHelper.isMagnetActive());
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (menuVisible) {
                            closeMenu(true);
                        }
                    }
                }, 500);

                try {
                    GoogleAnalyticsHandler.trackBaseClick(getCategory(), EventDefinitions.ActionButton.magnet, btnMagnet);
                } catch (Exception e) {
                    AnalyticsHelper.logCrashlyticsException(e);
                }
            }
        }));
        findViewById(R.id.btnSettings).setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
            public void onClick(View v) {
                toggleMenu();
                navigationEvent(NavDef.Event.settings);
            }
        }));
        findViewById(R.id.btnHelp).setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
            public void onClick(View v) {
                toggleMenu();
                navigationEvent(NavDef.Event.tutorial);
            }
        }));
        // The store entry is optional in the layout, so its listener is set only when the view
        // exists.
        View magicStoreButtonInOptions = findViewById(R.id.btnStore);

        if (magicStoreButtonInOptions != null) {
            magicStoreButtonInOptions.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleMenu();
                    getNavManager().showMagicStore(false);
                }
            }));
        }

        findViewById(R.id.btnExit).setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
            public void onClick(View v) {
                toggleMenu();
                forfeitGame();
            }
        }));


        menuContainer.setVisibility(View.INVISIBLE);

        for (int i = 0; i < bottomMenuIconsResIds.length; i++) {
            findViewById(bottomMenuIconsResIds[i]).setVisibility(View.INVISIBLE);
            findViewById(bottomMenuTextResIds[i]).setVisibility(View.INVISIBLE);
        }
        menuContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    menuContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    menuContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // When initOrientation is set, the menu stays hidden and its state is applied 500
                // ms after layout instead of at once.
                if (initOrientation) {
                    //trying to set a delay for the menu after the positions are set :(
                    menuContainer.setVisibility(View.INVISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initMenuState();
                        }
                    }, 500);
                } else {
                    initMenuState();
                }


            }
        });
    }

    /**
     * Shows the menu container, then applies the saved menu state: 0 snaps the menu shut and opens
     * it with animation two seconds later, 2 snaps it shut, 1 leaves it open with the ten second
     * auto-close timer, and any other value leaves it as it is. Without an activity it stops after
     * making the container visible.
     */
    private void initMenuState() {
        menuContainer.setVisibility(View.VISIBLE);
        if (getActivity() == null) {
            return;
        }
        int menuState = GameConfigHelper.getMenuState(getActivity());
        if (menuState == 0) {
            //close menu with no animation first
            closeMenu(false);
            //open the menu after a small delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //open the menu
                    if (getActivity() != null) {
                        openMenu(true);
                    }
                }
            }, 2000);

        } else if (menuState == 2) {
            closeMenu(false);
        } else if (menuState == 1) {
            startAutoCloseTimer(DELAY_AUTO_CLOSE_MENU_MS);
        }

    }

    private void toggleMenu() {
        if (menuVisible) {
            closeMenu(true);
        } else {
            openMenu(true);
        }
    }


    /**
     * Hides the ad and the native sale button while the menu is up, disabling the ad container so
     * it takes no clicks, then animates the menu in. The open callback clears the left and right
     * padding of the overlay buttons container and keeps its top and bottom. The auto-close timer
     * restarts with each opening, and the menu buttons are enabled only now.
     */
    private void openMenu(boolean animate) {
        menuAnimationHelper.registerOnOpen(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    findViewById(R.id.overlayButtonsContainer).setPadding(0, findViewById(R.id.overlayButtonsContainer).getPaddingTop(), 0, findViewById(R.id.overlayButtonsContainer).getPaddingBottom());
                }

            }
        });
        adContainer.setEnabled(false);
        animationHelper.getHelper().fadeOutView(adContainer, ANIMATION_FADE_OUT_DURATION_MS, null);
        if (Config.enabled(FeatureDef.FT_ENABLE_NATIVE_SALE_BUTTON)) {
            if (btnSaleContainer != null) {
                animationHelper.getHelper().fadeOutView(btnSaleContainer, ANIMATION_FADE_OUT_DURATION_MS, null);
            }
        }
        menuAnimationHelper.moveAndRotate(animate, btnOpenMenu, iconSettings, menuContainer, bottomMenuIconsViews, bottomMenuTextViews, animationOverlay);


        //set auto close timer
        startAutoCloseTimer(DELAY_AUTO_CLOSE_MENU_MS);


        // Below API level 16 the parent is invalidated to force a redraw after the menu moves.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            ((View) menuContainer.getParent()).invalidate();
        }
        menuVisible = true;
        setMenuButtonsEnabled(menuVisible);
    }

    /**
     * Cancels the auto-close timer and removes the magnet step 2 indicator, which points into the
     * open menu. The ad container fades back in at once but is re-enabled only when the close
     * callback runs. A bubble message tied to the menu is hidden, and the menu buttons are
     * disabled.
     */
    private void closeMenu(boolean animate) {
        cancelAutoCloseTimer();
        if (animationHelper != null) {
            animationHelper.clearIndicatorsOfType(GameAnimator.IndicatorTemp.MAGNET_STEP_2);
        }
        //hide menu in case its not fully inited
        if (!animate) {
            menuContainer.setVisibility(View.INVISIBLE);

        }

        menuAnimationHelper.registerOnClosed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    findViewById(R.id.overlayButtonsContainer).setPadding(0, findViewById(R.id.overlayButtonsContainer).getPaddingTop(), 0, findViewById(R.id.overlayButtonsContainer).getPaddingBottom());
                    adContainer.setEnabled(true);
                }
            }
        });
        menuAnimationHelper.closeMenu(animate, btnOpenMenu, iconSettings, menuContainer, bottomMenuIconsViews, bottomMenuTextViews, animationOverlay);

        animationHelper.getHelper().fadeInView(adContainer, ANIMATION_FADE_IN_DURATION_MS, null);
        if (Config.enabled(FeatureDef.FT_ENABLE_NATIVE_SALE_BUTTON)) {
            if (btnSaleContainer != null) {
                animationHelper.getHelper().fadeInView(btnSaleContainer, ANIMATION_FADE_IN_DURATION_MS, null);

            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            ((View) menuContainer.getParent()).invalidate();
        }
        menuVisible = false;
        if (animationHelper.hasBubbleMessageOnMenu(getNavManager().getmFtueHelper())) {
            animationHelper.hideBubbleMessage();
        }

        setMenuButtonsEnabled(menuVisible);
    }


    /**
     * enables or disables the menu buttons
     *
     * @param on whether the buttons are enabled
     */
    private void setMenuButtonsEnabled(boolean on) {

        // Keeping these in step with menuVisible stops taps on buttons of a closed menu.
        btnMagnet.setEnabled(on);
        findViewById(R.id.btnExit).setEnabled(on);
        findViewById(R.id.btnSettings).setEnabled(on);
        findViewById(R.id.btnHelp).setEnabled(on);
        findViewById(R.id.btnStore).setEnabled(on);
    }


    /**
     * Pauses first so the game, end timer and sound are paused before the game's state is written
     * into gameState.
     */
    public void saveGameState(GameState gameState) {
        Logger.d("saveGame ");
        pauseGame();
        gameState.save(game);
    }

    /**
     * Rebuilds a saved game against a fresh User and the current opponent. The board gets its
     * animation helper before rendering, the game and end timer resume, and the new-game button
     * shows when the deck has made at least the minimum passes or the opponent is stuck, still
     * subject to updateNewGameButton's timer rule. Undo starts disabled, and the magnet setting
     * reaches the board after the first layout pass.
     */
    private void setupPreviousGame(GameState gameState) {
        player = new User(getActivity());
        player.setDefaultName(getString(R.string.player_name_anonymous));
        Logger.i("User level:", player.getLevel(), "Opponent level:", opponent.getLevel());
        game = new Game();
        game.init(gameState, player, opponent);
        game.getPlayerBoard().setAnimationHelper(animationHelper);
        renderPlayers();
        hintHelper = new HintHelper(game);
        playerBoard = game.getPlayerBoard();
        renderBoard();
        game.resume();
        if (getEndTimer() != null) {
            getEndTimer().resume();
        }
        setSoundEnabled(true);
        boolean newGameVisible = game.getPlayerBoard().getWorkingDeck().getPasses() >= GameConfigHelper.getMinDeckPasses();
        newGameVisible |= opponent.isStuck();
        updateNewGameButton(newGameVisible);
        btnUndo.setEnabled(false);
        // Level 0 AI player bound to the restored board; only this restore path creates it.
        autoPlayer = new AiPlayer(playerBoard, 0);
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getView() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    playerBoard.setMagnetActive(menuAnimationHelper.isMagnetActive());

                }

            }
        });

    }

    /**
     * Starts a fresh round. Sound stays off during setup and comes back, with the shuffle sound,
     * after the first layout pass. A round still recorded as open by GameConfigHelper is reported
     * as abandoned before this round is recorded as started; finishGame later clears that record
     * to -1.
     */
    private void setupGame() {
        setSoundEnabled(false);

        if (game != null) {
            game.pause();
        }
        player = new User(getActivity());
        player.setDefaultName(getString(R.string.player_name_anonymous));
        int gamesPlayed = getNavManager().getTourneyHelper().getGamesPlayed();
        Logger.d("games played until now " + gamesPlayed);
        // Foundation card animation timing is set from the stored games-played count.
        GameAnimator.setFoundationCardDuration(getNavManager(), gamesPlayed);


        // A missing opponent gets a default Player, and the stuck flag is reset for every new
        // round.
        if (opponent == null) {
            opponent = new Player("Opponent A");
        }

        Logger.i("User level:", player.getLevel(), "Opponent level:", opponent.getLevel());
        opponent.setStuck(false);

        renderPlayers();
        game = new Game();

        // Without a shuffle from the tourney, the shuffle helper's entry at index round minus one
        // is used and a non-fatal exception is logged to record it.
        if (shuffle == null) {
            shuffle = getNavManager().getShuffleHelper().getShuffleValues()[getRoundNumber() - 1];
            AnalyticsHelper.logCrashlyticsException(new RuntimeException("Random shuffle was generated in setupGame !"));
        }

        game.init(player, opponent, shuffle);
        game.getPlayerBoard().setAnimationHelper(animationHelper);

        hintHelper = new HintHelper(game);
        playerBoard = game.getPlayerBoard();
        renderBoard();
        //if we start a game before closing the previous one, report it as abandoned
        int startedRound = GameConfigHelper.getStartedRound(getActivity());
        // A stored round of 0 or more means a game was started and never finished; -1 means none
        // is open.
        if (startedRound >= 0) {
            try {
                AnalyticsHelper.logEvent("EV_GAME_UNFINISHED", AnalyticsHelper.getRoundParams(startedRound));
                GlobalEventBus.get().post(new GameResultEvent(this).
                        setGameStatus(GameResultEvent.GameStatus.ABBANDON).
                        setRound(startedRound));
            } catch (Exception e) {
                AnalyticsHelper.logCrashlyticsException(e);
            }

        }
        //start recording game
        GameConfigHelper.setGameStarted(getActivity(), getRoundNumber());
        game.resume();

        // At the start the new-game button shows only if the minimum deck passes is zero or less;
        // deck events reveal it later.
        boolean newGameVisible = GameConfigHelper.getMinDeckPasses() <= 0;
        updateNewGameButton(newGameVisible);
        btnUndo.setEnabled(false);
        // The start time comes from SystemClock.elapsedRealtime, which keeps counting through deep
        // sleep and does not follow wall-clock changes.
        game.setStart(SystemClock.elapsedRealtime());
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getView() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    playerBoard.setMagnetActive(menuAnimationHelper.isMagnetActive());
                    setSoundEnabled(true);
                    playSound("cards_shuffle_mono");


                }

            }
        });


        // The per-round magic counter starts at zero; the magic click increments it and finishGame
        // reports it.
        getNavManager().getMagicHelper().setCurrentRoundMagic(0);

        try {
            AnalyticsHelper.logEvent("EV_GAME_START", AnalyticsHelper.getRoundParams(getRoundNumber()));
            GoogleAnalyticsHandler.trackGame(EventDefinitions.ActionGame.start, getRoundNumber());
            if (getNavManager().isFTUE()) {
                GoogleAnalyticsHandler.trackFtueGame(EventDefinitions.ActionGame.start, getRoundNumber());
            }
            GoogleAnalyticsHandler.trackGameOrientation(Utils.isLandscape(getNavManager()) ? EventDefinitions.LabelOrientation.landscape : EventDefinitions.LabelOrientation.portrait, getRoundNumber());

        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }

        // With initial AI estimation on and the player's AI sequence unfinished, a PlaySequence
        // runs on this shuffle with no callback; finishGame attaches it to the result event.
        if (Config.enabled(FeatureDef.FT_AI_INITIAL_ESTIMATION)) {

            if (!player.getAiSequence().isFinished()) {
                playSequence = new PlaySequence(shuffle.getShuffle(), 1, 100, null);
                playSequence.start();
            }
        }


        // The game is marked ready only after the board, counters and analytics are in place.
        game.set(Game.State.ready);


    }

    /**
     * Shows the button only when asked to and either no end timer runs or the opponent is stuck.
     * For example, a request to show while the end timer runs and the opponent is not stuck leaves
     * the button invisible.
     */
    private void updateNewGameButton(boolean newGameVisible) {
        boolean canBeVisible = (!isEndTimerRunning() || opponent.isStuck());

        if (newGameVisible && canBeVisible) {
            btnNewGame.setVisibility(View.VISIBLE);
        } else {
            btnNewGame.setVisibility(View.INVISIBLE);
        }

    }

    public void cancelAutoCloseTimer() {
        if (menuAutoCloseTimer != null) {
            menuAutoCloseTimer.cancel();
            menuAutoCloseTimer = null;
        }
    }

    /**
     * Replaces any earlier timer. The five second tick does nothing; only the finish matters, and
     * it closes the menu only if the fragment is still added, has a nav manager and the menu is
     * still open.
     */
    public void startAutoCloseTimer(long timer) {
        cancelAutoCloseTimer();
        menuAutoCloseTimer = new CountDownTimer(timer, 5000) {
            @Override
            public void onTick(long millis) {

            }

            @Override
            public void onFinish() {
                if (isAdded() && getNavManager() != null && menuVisible) {
                    closeMenu(true);
                }
            }
        };
        menuAutoCloseTimer.start();
    }


    /**
     * Null when the nav manager holds no EndGameTimer; callers check for null before pausing,
     * resuming or reading it.
     */
    private PausableTimer getEndTimer() {
        EndGameTimer timer = getNavManager().getEndGameTimer();
        return (timer != null ? timer.getTimer() : null);
    }

    /**
     * Tolerates a missing nav manager and a missing timer; otherwise calls the timer's onDestroy.
     */
    private void stopEndTimer() {
        EndGameTimer endGameTimer;
        if (getNavManager() != null) {
            endGameTimer = getNavManager().getEndGameTimer();
        } else {
            endGameTimer = null;
        }
        if (endGameTimer != null) {
            endGameTimer.onDestroy();
        }
    }

    /**
     * Does nothing without a game. Otherwise it pauses the game, cancels an active hint animation,
     * pauses the end timer and silences sound; resumeGame undoes all of this except the hint.
     */
    public void pauseGame() {
        if (game != null) {
            game.pause();

            if (animationHelper != null) {
                animationHelper.resetHintIfActive();
            }
            if (getEndTimer() != null) {
                getEndTimer().pause();
            }
            setSoundEnabled(false);
        }
    }

    public void resumeGame() {
        if (game != null) {
            game.resume();

            if (getEndTimer() != null) {
                getEndTimer().resume();
            }
            setSoundEnabled(true);

        }
    }


    @Subscribe
    public void onConfirmDialogResult(ConfirmDialogEvent event) {
        getNavManager().hideDialogFragment();
        switch (event.getAction()) {
            case show_score:
                finishGame(true);
                break;
            case forfeit:
                finishGame(false);
                break;
            case store:


                boolean hasMagic = getNavManager().getMagicHelper().getAvailableMagic() > 0;
                if (!hasMagic) {
                    getNavManager().showMagicStore(false, (isEndTimerRunning() && !opponent.isStuck()), opponent.isStuck());
                }
                break;
            case start_timer:
                GlobalEventBus.get().post(new GameStateChangedEvent(playerBoard, GameStateChangedEvent.GameState.STATE_STOP));
                btnNewGame.setVisibility(View.INVISIBLE);
                break;
        }

    }

    /**
     * Offers to end the round only when no end timer runs or the opponent is stuck. Ahead, the
     * prompt asks about a new game; behind, it suggests magic and giving up leads to the score
     * screen; level, it suggests magic. Ahead or level with the opponent not stuck, the give-up
     * action starts the countdown instead, so 40 points against 35 with the opponent still playing
     * gives start_timer.
     */
    private void stopGame() {
        if (getEndTimer() == null || !getEndTimer().isRunning() || opponent.isStuck()) {
            int playerPoints = game.getPlayerBoard().getBoardScore().getTotalPoints();
            int opponentPoints = game.getOpponentBoard().getBoardScore().getTotalPoints();
            if (playerPoints > opponentPoints) {
                showNewGameDialog(getString(R.string.prompt_title_new_game), getString(R.string.prompt_not_finished), getString(R.string.prompt_end_game), !opponent.isStuck());
            } else if (playerPoints < opponentPoints) {
                showNewGameDialog(getString(R.string.prompt_title_forfeit), getString(R.string.prompt_suggest_magic), getString(R.string.prompt_give_up), false);
            } else {
                showNewGameDialog(getString(R.string.prompt_title_draw), getString(R.string.prompt_suggest_magic), getString(R.string.prompt_give_up), !opponent.isStuck());
            }

        }


    }


    /**
     * Asks for confirmation; the dialog carries only the forfeit action, which
     * onConfirmDialogResult turns into finishGame(false).
     */
    private void forfeitGame() {
        ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.get(R.string.prompt_title_forfeit, R.string.prompt_are_you_sure, R.string.prompt_continue_playing, R.string.prompt_give_up,
                R.drawable.icon_modal_sadface, 0, null, ConfirmDialogEvent.Action.forfeit);
        getNavManager().showDialogFragment(confirmDialogFragment);


    }

    /**
     * Without magic in stock the continue label gains a small "+1" and the use-magic text. The
     * dialog carries store as one action and, as its last, start_timer when startTimer is set or
     * show_score otherwise.
     */
    private void showNewGameDialog(String title, String message, String negativeMessage, boolean startTimer) {
        boolean hasMagic = getNavManager().getMagicHelper().getAvailableMagic() > 0;
        ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.get(title, message, (hasMagic ? getString(R.string.prompt_continue_playing) :
                        String.format(Locale.US, "%s <small>+1 %s</small>", getString(R.string.prompt_continue_playing), getString(R.string.button_use_magic))), negativeMessage,
                R.drawable.icon_magic, 0, ConfirmDialogEvent.Action.store,
                (startTimer ? ConfirmDialogEvent.Action.start_timer : ConfirmDialogEvent.Action.show_score));
        getNavManager().showDialogFragment(confirmDialogFragment);


    }


    @Override
    protected void playSound(String sound) {
        if (!isGameOver()) {
            super.playSound(sound);
        }
    }


    /**
     * Marks the game over first, which mutes playSound and makes isGameOver true for the lifecycle
     * methods. It then counts the game, stops the end timer, clears the started-round record so
     * the next setupGame reports no abandon, and builds one GameResultEvent from both boards'
     * scores. With the score screen the event goes to the nav manager before the end_game
     * navigation; otherwise it is posted on the bus before tourney_forfeit. Needs game, shuffle
     * and a current tourney.
     */
    public void finishGame(boolean showScoreScreen) {
        game.set(Game.State.over);

        //increase games played
        int gamesPlayed = getNavManager().getTourneyHelper().getGamesPlayed();
        getNavManager().getTourneyHelper().setGamesPlayed(gamesPlayed + 1);
        MobileSyncHistory.getInstance(getNavManager()).sendEvent("gamesPlayed", 1);
        //count ftue games played
        if (Config.enabled(FeatureDef.FT_COOLDOWN_OFF_IN_FTUE)) {
            if (getNavManager().isFTUE()) {
                int gamesPlayedFtue = getNavManager().getTourneyHelper().getGamesPlayed_FTUE();
                getNavManager().getTourneyHelper().setGamesPlayed_FTUE(gamesPlayedFtue + 1);
            }
        }
        getNavManager().onGameEnded();
        getNavManager().clearTouchInterceptListeners();
        stopEndTimer();
        game.endGame();
        GameResult playerScore = game.getPlayerBoard().getBoardScore();
        GameResult opponentScore = game.getOpponentBoard().getBoardScore();

        //log magic used
        int magicUsedThisRound = getNavManager().getMagicHelper().getCurrentRoundMagic();
        if (magicUsedThisRound > 0 && getNavManager().getCurrentTourney() != null) {
            AnalyticsHelper.logEvent("EV_MAGIC_USED", AnalyticsHelper.getMagicUsedParams(getNavManager().getCurrentTourney().getCurrentRound(), magicUsedThisRound));
            GoogleAnalyticsHandler.trackMagicUsed(getNavManager().getCurrentTourney().getCurrentRound(), opponentScore.getPlayer().getLevel(), magicUsedThisRound);

        }
        //mark end of the game, clear started round
        GameConfigHelper.setGameStarted(getNavManager(), -1);

        long gameDurationMs = game.getPlayDuration();
        //count cards on foundation
        int cardsSentToFoundation = 0;
        // Sums the cards on all player foundations; foundations holding 13, 13, 5 and 0 cards give
        // 31.
        for (Foundation f : game.getPlayerBoard().getFoundations()) {
            cardsSentToFoundation += f.getAllCards().size();
        }
        int magicUsed = getNavManager().getMagicHelper().getCurrentRoundMagic();
        // The status is FORFEIT on both exits; the AI level and stuck flag come from the
        // opponent's result, and the 4K flag is true when the opponent's win bonus is positive.
        GameResultEvent gameEvent = new GameResultEvent(this).
                setGameStatus(GameResultEvent.GameStatus.FORFEIT).
                setMagicUsed(magicUsed).
                setRound(getNavManager().getCurrentTourney().getCurrentRound()).
                setTime(gameDurationMs).
                setOpponentResult(opponentScore).
                setPlayerResult(playerScore).
                setAiLevel(opponentScore.getPlayer().getLevel()).
                setAiStuck(opponentScore.getPlayer().isStuck()).
                setAiFinished4K((opponentScore.getWinBonus() > 0)).
                setSentToFoundation(cardsSentToFoundation).
                setLastFoundationTime(mLastFoundationTime).
                setShuffle(shuffle.getShuffle()).
                setFirstTourney(getNavManager().getTourneyHelper().getTotalTourneyPlayed() == 0).
                setFtue(getNavManager().isFTUE()).
                setTourney(getNavManager().getCurrentTourney()).
                setWorldTour(isWorldTour());

        // Attached when setupGame started a PlaySequence for the initial AI estimation.
        if (playSequence != null) {

            gameEvent.setPlaySequence(playSequence);
        }

        if (showScoreScreen) {
            getNavManager().setGameResult(gameEvent);
            navigationEvent(NavDef.Event.end_game);
        } else {
            if (gameEvent != null) {
                GlobalEventBus.get().post(gameEvent);

            }

            navigationEvent(NavDef.Event.tourney_forfeit);
        }
        GoogleAnalyticsHandler.trackEndGameConnectivity(getNavManager());
        //shuffle
        GoogleAnalyticsHandler.trackShuffle(shuffle, magicUsed);
    }


    /**
     * Runs once per round: marking the opponent stuck makes later calls skip, as does a running
     * end timer. The countdown length comes from GameConfigHelper based on play time so far, and
     * the message is the same whichever side leads.
     */
    private void startStuckCountdown() {
        if (!opponent.isStuck() && !isEndTimerRunning()) {
            opponent.setStuck(true);
            int playerPoints = game.getPlayerBoard().getBoardScore().getTotalPoints();
            int opponentPoints = game.getOpponentBoard().getBoardScore().getTotalPoints();
            int timerMils = GameConfigHelper.getTimerMils(game.getPlayDuration());

            if (playerPoints > opponentPoints) {

                startCountdown(timerMils, R.string.game_opponent_stuck);
            } else {
                startCountdown(timerMils, R.string.game_opponent_stuck);
            }

            Logger.d("duration: " + game.getPlayDuration());
        }

    }


    /**
     * Starts the wait-for-opponent countdown with a length based on play time; it does not check
     * for a running timer, and startCountdown replaces any current one.
     */
    private void startNewGameCountdown() {
        int timerMils = GameConfigHelper.getTimerMils(game.getPlayDuration());
        startCountdown(timerMils, R.string.game_wait_opponent);
    }


    private boolean isEndTimerRunning() {
        return (getEndTimer() != null) && getEndTimer().isRunning();
    }

    //restore the countdown of a running end timer
    private void restoreCountDown() {
        if (isEndTimerRunning()) {
            findViewById(R.id.countdownContainer).setVisibility(View.VISIBLE);
            // The message is read back from the EndGameTimer, where startCountdown stored it,
            // because the rebuilt view holds no copy.
            findViewById(R.id.txtCountdownMessage, TextView.class).setText(getNavManager().getEndGameTimer().getMessage());
            updateCountDownText(getEndTimer().getRemaining());
        }
    }

    /**
     * Shows the countdown, destroys the previous timer before initialising one of the given length
     * so only one runs, stores the message text on the timer for restoreCountDown and starts it
     * with the countdown sound. TimerEvents sent by EndGameTimer are handled in onTimerEvent.
     */
    private void startCountdown(int duration, int message) {


        findViewById(R.id.countdownContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.txtCountdownMessage, TextView.class).setText(message);
        EndGameTimer endTimer = getNavManager().getEndGameTimer();
        endTimer.onDestroy();
        endTimer.initTimer(duration);
        endTimer.setMessage(getResources().getString(message));
        endTimer.getTimer().start();
        this.playSound("countdown");
    }

    /**
     * Formats minutes and leftover seconds: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds,
     * shown as "02:05". Minutes are not capped, so an hour shows as "60:00". Skipped once the
     * fragment is not added.
     */
    private void updateCountDownText(long remaining) {
        if (isAdded()) {
            txtCountdown.setText(String.format(Locale.US, "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(remaining),
                    TimeUnit.MILLISECONDS.toSeconds(remaining) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remaining))));

        }
    }

    @Subscribe
    public void onAiFinishedObviousMoves(ObviousMovesEvent ev) {
        if (ev.sender instanceof AiPlayer) {
            if (!isGameOver()) {
                Logger.d("obvious moves");
            }
        }
    }

    @Subscribe
    public void onTimerEvent(TimerEvent event) {
        if (event.sender instanceof EndGameTimer) {
            long remaining = event.getRemaining();
            Logger.d("remaining " + remaining + " " + this);

            if (remaining == 0) {
                finishGame(true);
            } else {
                updateCountDownText(remaining);
            }

        }

    }


    @Subscribe
    public void onCardMoved(CardMovedEvent event) {
        if (event.sender == game.getPlayerBoard()) {
            playSound("cards_shuffle_mono");
        }
    }

    /**
     * Turns a Hint into a visual cue by type. DECK shakes the face-down deck, found by the id
     * renderBoard gives it last, and falls back to indicators on its container view. MAGNET points
     * at the magnet button when the menu is open, else at the open-menu button first. MOVE
     * animates from the container of the set's first card to the target and needs a card set.
     */
    private void showHint(Hint hint) {
        if (hint.getCardSet() != null) {
            Logger.i(getActivity(), hint.getHintType(), hint.getCardSet(), '>', hint.getTargetContainer());
        } else {
            Logger.i(getActivity(), hint.getHintType());
        }
        switch (hint.getHintType()) {
            case DECK:
                View deckView = findViewById(R.id.deckFaceDownReservedId);
                if (deckView != null) {
                    animationHelper.shakeHorizontally(deckView, null);
                } else {
                    animationHelper.showIndicators(GameAnimator.IndicatorTemp.DEFAULT, playerBoard.getWorkingDeck().getFaceDownContainer().getView(), true, false, false);
                }
                break;
            case MAGIC:
                animationHelper.wiggleView(containerMagicButton, GameAnimator.IndicatorTemp.DEFAULT);
                break;
            case NEW_GAME:
                animationHelper.showIndicators(GameAnimator.IndicatorTemp.DEFAULT, btnNewGame, false, true, false);
                break;
            case MAGNET:
                if (menuVisible) {
                    animationHelper.showIndicators(GameAnimator.IndicatorTemp.MAGNET_STEP_2, btnMagnet, true, false, false);
                } else {
                    animationHelper.showIndicators(GameAnimator.IndicatorTemp.MAGNET_STEP_1, btnOpenMenu, true, false, false);
                }
                break;
            case MOVE:
                animationHelper.showCardsHint(hint.getCardSet().getFirst().getCardContainer(), hint.getTargetContainer(), hint.getCardSet());
                break;
        }
    }

    /**
     * While a sale runs, shows the sale button with a minute:second countdown to the sale end and
     * the sale style on the plus button; at the end the button is hidden but keeps its space and
     * the plus button turns orange. Without a sale the button leaves the layout and the plain plus
     * background returns. A running countdown is cancelled before a new one starts.
     */
    private void reloadSaleState() {
        if (getNavManager().getMagicHelper().isSaleActive()) {
            // A sale end already past gives a zero or negative length, and CountDownTimer then
            // finishes at once without ticking.
            long remaining = getNavManager().getMagicHelper().getSaleEnd() - System.currentTimeMillis();
            btnMegaSale.setVisibility(View.VISIBLE);
            btnAddMagic.setBackgroundResource(R.drawable.bg_button_plus_megasale);

            if (saleCountDownTimer != null) {
                saleCountDownTimer.cancel();
            }
            saleCountDownTimer = new CountDownTimer(remaining, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Ticks after the fragment is no longer added are ignored.
                    if (isAdded()) {
                        txtMegaSaleCountdown = (TextView) btnMegaSale.findViewById(R.id.tvMegaSaleCountdown);

                        txtMegaSaleCountdown.setText(String.format(Locale.US, "%02d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                    }
                }

                public void onFinish() {
                    btnMegaSale.setVisibility(View.INVISIBLE);
                    btnAddMagic.setBackgroundResource(R.drawable.bg_button_addmagic_orange);
                }
            };
            saleCountDownTimer.start();
        } else {
            btnMegaSale.setVisibility(View.GONE);
            btnAddMagic.setBackgroundResource(R.drawable.bg_button_plus);
        }
    }


    @Subscribe
    public void onBuyOccured(BuySuccessfulEvent bse) {
        if (getNavManager() != null) {
            getNavManager().refreshXPromoParams();
        }
    }

    @Subscribe
    public void onUserDetailsChanged(UserDetailsChangedEvent event) {
        if (event.sender instanceof FacebookHelper) {
            renderPlayers();
        }
    }


    @Subscribe
    public void onMagicAmountChanged(MagicAmountChangedEvent e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupMagicButton();
            }
        });

    }

    @Subscribe
    public void onGameStateChanged(GameStateChangedEvent e) {
        if (getNavManager() != null) {
            final long gameDuration = game.getPlayDuration();

            if (e.sender == game.getPlayerBoard()) {
                switch (e.state) {
                    case STATE_WIN:
                        finishGame(true);
                        break;
                    case STATE_STOP:
                        startNewGameCountdown();
                        break;
                    case STATE_STUCK:
                        Notifier.toastLong(getActivity(), "No moves left");
                        break;
                }
            } else if (e.sender == game.getOpponentBoard()) {
                switch (e.state) {
                    case STATE_WIN:
                    case STATE_STOP:
                        finishGame(true);
                        break;


                    case STATE_STUCK:
                        // Worked case: a 60 second minimum and 45 seconds of play give
                        // forfeitDelay 15000 ms, and with 10 random seconds the countdown starts
                        // 15 to 25 seconds later. With 70 seconds of play, or a minimum of zero,
                        // it starts at once.
                        long minMillis = TimeUnit.SECONDS.toMillis(AI_FORFEIT_CONSTRAINT_MIN_SECONDS.get());
                        final long forfeitDelay = minMillis - gameDuration;
                        if (minMillis > 0 && gameDuration < minMillis) {//stuck early
                            Logger.d("real stuck: " + gameDuration + "will forfeit in " + (forfeitDelay));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again after the delay, since the round may have
                                    // ended or a countdown may have started meanwhile.
                                    if (!isGameOver() && !isEndTimerRunning()) {
                                        startStuckCountdown();
                                        GoogleAnalyticsHandler.trackAiStuckDelayed(getNavManager().getCurrentTourney().getCurrentRound(), opponent.getLevel(), (int) forfeitDelay / 1000);
                                    }
                                }
                            }, (int) (Math.random() * TimeUnit.SECONDS.toMillis(AI_FORFEIT_CONSTRAINT_RANDOM_SECONDS.get())) + forfeitDelay);
                        } else {
                            startStuckCountdown();
                            GoogleAnalyticsHandler.trackAiStuck(getNavManager().getCurrentTourney().getCurrentRound(), opponent.getLevel(), (int) game.getPlayDuration() / 1000);
                        }

                        break;
                }
            }
        }

    }


    @Subscribe
    public void onScoreChanged(ScoreChangedEvent e) {
        if (!isDetached() && getView() != null) {

            if (e.sender == game.getPlayerBoard()) {
                txtPlayerScore.setText(String.valueOf(e.score));

                mLastFoundationTime = game.getPlayDuration();

                //check ftue for score
                View root = getView();
                if (e.addedScore == 1) {
                    View v = root.findViewById(R.id.txtPlayerScore);
                    consumeClick(v, R.id.ftueSingleScore, false);
                } else if (e.addedScore == 2) {
                    View v = root.findViewById(R.id.txtPlayerScore);
                    consumeClick(v, R.id.ftueDoubleScore, false);
                }
                if (e.addedScore > 0) {
                    playSound("cards_success_low_mono");
                }

            } else if (e.sender == game.getOpponentBoard()) {
                txtOpScore.setText(String.valueOf(e.score));
                if (e.addedScore > 0) {
                    playSound("enemy_destination_mono");
                }
            }
            //check if should show magic button
            if (hintHelper.shouldIndicateMagic()) {
                //wiggle
                if (!animationHelper.hasPersistentAnimation(containerMagicButton)) {
                    animationHelper.wiggleView(containerMagicButton, GameAnimator.IndicatorPersistent.DEFAULT);
                }
            } else {
                animationHelper.clearPersistentAnimation(containerMagicButton);
            }
        }

    }

    @Subscribe
    public void onDeckReset(DeckResetEvent e) {
        if (e.sender == playerBoard.getWorkingDeck() && e.passes >= GameConfigHelper.getMinDeckPasses()) {
            //set new game button visible
            updateNewGameButton(true);
        }
    }

    @Subscribe
    public void onWorkingDeckEmpty(DeckEmptyEvent e) {
        if (e.sender == playerBoard.getWorkingDeck()) {
            if (playerBoard.getWorkingDeck().isEmpty()) {//show new game
                updateNewGameButton(true);
            }
        }
    }


    @Subscribe
    public void onActionHistoryChange(ActionHistoryChangedEvent e) {
        if (e.sender == playerBoard) {
            btnUndo.setEnabled(playerBoard.canUndo());
            btnMagic.setEnabled(playerBoard.canUseMagic());
            handler.post(findHintRunnable);
        }
    }

    @Subscribe
    public void onLockBoard(LockBoardEvent e) {
        setDisableTouchEvents(e.lock);
    }


    @Subscribe
    public void onMegaSale(MegaSaleEvent e) {
        reloadSaleState();
    }


    /**
     * Fills names, avatars and scores. Without a Facebook connection the connect and free magic
     * buttons show and both players get default avatars and the generic opponent label; with one,
     * avatars load through AvatarHelper and the opponent's own name shows. Scores are filled only
     * when the game and its boards' scores exist.
     */
    private void renderPlayers() {
        //show hide facebook button
        findViewById(R.id.btnFbConnect).setVisibility(player.isFacebookConnected() ? View.INVISIBLE : View.VISIBLE);
        TextView btnFreeMagic = (TextView) findViewById(R.id.btnFreeMagic);
        if (btnFreeMagic != null) {
            btnFreeMagic.setVisibility(!player.isFacebookConnected() ? View.VISIBLE : View.INVISIBLE);
            // Spaces in the free magic label become line breaks, so a two-word label takes two
            // lines; running it again finds no spaces left.
            String editedString = btnFreeMagic.getText().toString().replaceAll(" ", "\n");
            btnFreeMagic.setText(editedString);
        }
        findViewById(R.id.txtPlayerName, TextView.class).setText(player.getName());
        if (player.isFacebookConnected()) {
            AvatarHelper.getHandler(player, getNavManager(), IAvatar.ProfileSize.small).load(findViewById(R.id.imgPlayer, ImageView.class), null);
            AvatarHelper.getHandler(opponent, getNavManager(), IAvatar.ProfileSize.small).load(findViewById(R.id.imgOpponent, ImageView.class), null);
            findViewById(R.id.txtOpName, TextView.class).setText(opponent.getName());
        } else {
            findViewById(R.id.imgPlayer, ImageView.class).setImageResource(R.drawable.avatar_orange);
            findViewById(R.id.imgOpponent, ImageView.class).setImageResource(R.drawable.avatar_blue);
            findViewById(R.id.txtOpName, TextView.class).setText(R.string.label_opponent);
        }

        //inject initial scores
        if (game != null && game.getPlayerBoard() != null && game.getPlayerBoard().getBoardScore() != null) {
            txtPlayerScore.setText(String.valueOf(game.getPlayerBoard().getBoardScore().getTotalPoints()));
        }
        if (game != null && game.getOpponentBoard() != null && game.getOpponentBoard().getBoardScore() != null) {
            txtOpScore.setText(String.valueOf(game.getOpponentBoard().getBoardScore().getTotalPoints()));
        }

    }

    /**
     * Clears and rebuilds every pile view from the model, so it can run again for a restored or
     * new game. Tableau piles share the width equally over a king background, each side's
     * foundations use the ace background for their index, and the deck row splits 57 to 43 between
     * face-up and face-down cards. Tablets in landscape are then resized by setLandscapeParams.
     */
    protected void renderBoard() {
        //set tableaux
        SplitLayout container = (SplitLayout) findViewById(R.id.pileContainer);
        container.removeAllViews();
        for (CardPile cardPile : game.getPlayerBoard().getPiles()) {
            CardPileLayout cardPileLayout = createPileView(cardPile);

            //set background
            BackgroundCardView backgroundCardView = new BackgroundCardView(getActivity(), PileBackground.KING.getResId(getCardImageManager()));
            backgroundCardView.setCardSizeRatio(getCardImageManager().getSizeRatio());
            cardPileLayout.setBackgroundView(backgroundCardView);
            SplitLayout.LayoutParams lp = new SplitLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            cardPileLayout.setLayoutParams(lp);
            //add to view
            container.addView(cardPileLayout);
        }


        //set foundations
        ViewGroup foundationContainer = (ViewGroup) findViewById(R.id.foundationContainer);
        foundationContainer.removeAllViews();
        for (Foundation foundation : game.getPlayerBoard().getFoundations()) {
            CardPileLayout cardPileLayout = createPileView(foundation);

            //set background
            BackgroundCardView backgroundCardView = new BackgroundCardView(getActivity(), foundationBackgroundRes[foundation.getFoundationIndex()].getResId(getCardImageManager()));

            backgroundCardView.setCardSizeRatio(getCardImageManager().getSizeRatio());
            cardPileLayout.setBackgroundView(backgroundCardView);
            cardPileLayout.setChildrenOffset(0f);

            cardPileLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            foundationContainer.addView(cardPileLayout);

        }

        //set foundations opponent
        ViewGroup opFoundationContainer = (ViewGroup) findViewById(R.id.opFoundationContainer);
        opFoundationContainer.removeAllViews();
        for (Foundation foundation : game.getOpponentBoard().getFoundations()) {
            CardPileLayout cardPileLayout = createPileView(foundation);

            //set background
            BackgroundCardView backgroundCardView = new BackgroundCardView(getActivity(), foundationBackgroundRes[foundation.getFoundationIndex()].getResId(getCardImageManager()));
            backgroundCardView.setCardSizeRatio(getCardImageManager().getSizeRatio());
            cardPileLayout.setBackgroundView(backgroundCardView);
            cardPileLayout.setChildrenOffset(0f);

            SplitLayout.LayoutParams lp = new SplitLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            cardPileLayout.setLayoutParams(lp);
            opFoundationContainer.addView(cardPileLayout);

        }
        //set deck container
        ViewGroup deckContainer = (ViewGroup) findViewById(R.id.deckContainer);
        deckContainer.removeAllViews();

        // The face-up pile shows at most three cards laid out horizontally; the id set last,
        // deckFaceUpContainer, is the one createPileLayout looks up to size deck drags.
        CardPileLayout deckFaceUp = createPileView(game.getPlayerBoard().getWorkingDeck().getFaceUpContainer());
        deckFaceUp.setId(R.id.deckFaceUpReservedId);
        CardPileLayout deckFaceDown = createPileView(game.getPlayerBoard().getWorkingDeck().getFaceDownContainer());
        deckFaceUp.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.57f));
        deckFaceDown.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.43f));


        BackgroundCardView backgroundCardView = new BackgroundCardView(getActivity(), PileBackground.DECK_REFRESH.getResId(getCardImageManager()));
        backgroundCardView.setCardSizeRatio(getCardImageManager().getSizeRatio());
        deckFaceDown.setBackgroundView(backgroundCardView);

        deckFaceUp.setOrientation(LinearLayout.HORIZONTAL);
        deckFaceUp.setMaxVisibleChildren(3);
        deckFaceUp.setFillContainer(true);
        deckFaceUp.setLockAddedCards(true);
        deckFaceUp.setTag(TAG_DECK_FACE_UP);
        deckFaceUp.setId(R.id.deckFaceUpContainer);
        deckFaceDown.setChildrenOffset(0);
        deckFaceDown.setTag(TAG_DECK_FACE_DOWN);
        deckFaceDown.setId(R.id.deckFaceDownContainer);
        deckContainer.addView(deckFaceUp);
        deckContainer.addView(deckFaceDown);
        // This id replaces deckFaceDownContainer set above; showHint finds the face-down deck by
        // it.
        deckFaceDown.setId(R.id.deckFaceDownReservedId);
        deckFaceDown.setSoundEffectsEnabled(false);

        // Tapping the face-down deck turns a card only while no drag is held.
        deckFaceDown.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeAction == null) {
                    playerBoard.getWorkingDeck().turnCard(true);
                    playSound("cards_shuffle_mono");

                }

            }
        }));

        //check if landscape
        if (Config.isUiTablet(getActivity()) && (Config.isUiTabletOrientation(getActivity()) || Config.isUiTabletOrientationOverride(getActivity())) && Utils.isLandscape(getActivity())) {
            setLandscapeParams();
        }


    }

    /**
     * Derives card margins and pane weights from portrait metrics. Example: a portrait width of
     * 1176 plus a 24 px status bar gives 1200, and with 24 px of side margins the card width is
     * (1200 - 24) / 7 = 168 in integer division. With a portrait height of 1920 and 32 px
     * landscape margins, each card margin is (1920 - 64 - 1512) / 18 = 19, the space left by nine
     * cards split into 18 margins.
     */
    private void setLandscapeParams() {
        int marginLateralContainerPortrait = getActivity().getResources().getDimensionPixelSize(R.dimen.margin_game_normal) * 2;
        int marginLateralContainerLandscape = getActivity().getResources().getDimensionPixelSize(R.dimen.margin_game_medium) * 2;

        int widthPixels = Utils.getPortraitWidthPixels(getActivity()) + Utils.getStatusBarHeight(getActivity());


        float portraitCardWidth = (widthPixels - marginLateralContainerPortrait) / 7;
        Logger.d("portraitCardWidth " + portraitCardWidth);


        int portraitHeightPixels = Utils.getPortraitHeightPixels(getActivity());
        int cardMargins = (int) ((portraitHeightPixels - (marginLateralContainerLandscape * 2) - (portraitCardWidth * 9)) / 18f);
        Logger.d("cardMargins " + cardMargins);

        // Continuing the example, the left panel is (168 + 38) * 7 + 32 = 1474 px, 0.768 of the
        // portrait height; that share of the container's weight sum goes to the left pane and the
        // rest to the right.
        float leftPanel = (portraitCardWidth + (cardMargins * 2)) * 7 + marginLateralContainerLandscape;
        float leftWeight = leftPanel / portraitHeightPixels;
        float weightSum = mGameContainer.getWeightSum();
        float leftPanelWeight = leftWeight * weightSum;
        ((LinearLayout.LayoutParams) mLeftPane.getLayoutParams()).weight = leftPanelWeight;
        ((LinearLayout.LayoutParams) mRightPane.getLayoutParams()).weight = (1.0f - leftWeight) * weightSum;

        float leftPaneWeight = ((LinearLayout.LayoutParams) mLeftPane.getLayoutParams()).weight;
        float rightPaneWeight = ((LinearLayout.LayoutParams) mRightPane.getLayoutParams()).weight;
        weightSum = mDeckRowContainer.getWeightSum();
        // The deck container weight is 2 * left * sum / (7 * right); with pane weights 0.768 and
        // 0.232 and a sum of 1 that is about 0.95.
        float deckContainerWeight = 2 * leftPaneWeight * weightSum / (7.f * rightPaneWeight);
        SplitLayout deckContainer = (SplitLayout) findViewById(R.id.deckContainer);
        ((LinearLayout.LayoutParams) deckContainer.getLayoutParams()).weight = deckContainerWeight;
        // Every child of each container then gets cardMargins on its left and right.
        SplitLayout.LayoutParams lpmMatch = new SplitLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lpmMatch.setMargins(cardMargins, 0, cardMargins, 0);
        setParamsToChildren((SplitLayout) findViewById(R.id.pileContainer), lpmMatch);
        SplitLayout.LayoutParams lpmWrap = new SplitLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        lpmWrap.setMargins(cardMargins, 0, cardMargins, 0);

        setParamsToChildren((SplitLayout) findViewById(R.id.foundationContainer), lpmWrap);
        setParamsToChildren((SplitLayout) findViewById(R.id.opFoundationContainer), lpmWrap);
        setParamsToChildren((SplitLayout) findViewById(R.id.deckContainer), lpmWrap);


    }

    /**
     * Assigns the one LayoutParams object to every child, so a later change to it reaches all of
     * them.
     */
    private void setParamsToChildren(SplitLayout container, SplitLayout.LayoutParams lpm) {
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setLayoutParams(lpm);
        }
    }


    /**
     * Builds an empty pile layout for a model container with the standard child offset and no
     * padding, and registers this fragment as its card view manager so its cards come from
     * buildViewForCard.
     */
    private CardPileLayout createPileView(CardContainer cardContainer) {

        CardPileLayout cardPileLayout = new CardPileLayout(getActivity());
        cardPileLayout.setChildrenOffset(getResources().getDimensionPixelSize(R.dimen.card_pile_child_offset));
        getResources().getDimensionPixelSize(R.dimen.card_pile_padding);
        cardPileLayout.setPadding(0, 0, 0, 0);
        cardPileLayout.setCardViewManager(this);
        cardPileLayout.setCardContainer(cardContainer);
        return cardPileLayout;
    }

    @Override
    public PlayingCardView buildViewForCard(Card card) {
        PlayingCardView cardView = new PlayingCardView(getActivity());
        cardView.setCardViewManager(this);
        cardView.setOnTouchListener(cardTouchListener);
        cardView.setCard(card);
        return cardView;

    }

    @Override
    public CardImageManager getCardImageManager() {
        return cardImageManager;
    }


    @Override
    public void setDisableTouchEvents(boolean disable) {
        getNavManager().setDisableTouchEvents(disable);
    }

    @Override
    public void setTouchInterceptListener(View.OnTouchListener listener) {
        getNavManager().setTouchInterceptListener(listener);
    }


    @Override
    public CardPileLayout createPileLayout(View originalView) {
        CardPileLayout draggingPileLayout = new CardPileLayout(getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(originalView.getWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT;
        int[] floatingViewLocation = new int[2];
        animationOverlay.getLocationInWindow(floatingViewLocation);
        int[] originalLocation = new int[2];
        originalView.getLocationInWindow(originalLocation);
        //set margin relative to floating view coordinates
        lp.leftMargin = originalLocation[0] - floatingViewLocation[0];
        lp.topMargin = originalLocation[1] - floatingViewLocation[1];
        int pileRightPadding = originalView instanceof CardPileLayout ? getResources().getDimensionPixelSize(R.dimen.card_pile_padding) : 0;

        draggingPileLayout.setPadding(0, 0, pileRightPadding, 0);
        if (originalView instanceof CardPileLayout) {
            //cards dragged from the deck are laid out horizontally
            if (TAG_DECK_FACE_UP.equals(originalView.getTag()) || TAG_DECK_FACE_DOWN.equals(originalView.getTag())) {
                lp.width = findViewById(R.id.deckFaceUpContainer).getWidth();
                lp.height = originalView.getHeight();
                draggingPileLayout.setChildOffsetPercent(0.1f);
                draggingPileLayout.setOrientation(LinearLayout.HORIZONTAL);
                draggingPileLayout.setMaxVisibleChildren(3);
                draggingPileLayout.setUseConstantOffset(true);
            } else {
                float childrenOffset = ((CardPileLayout) originalView).getChildrenOffset();
                draggingPileLayout.setChildrenOffset(childrenOffset);
            }
        } else {
            int childrenOffset = getResources().getDimensionPixelSize(R.dimen.card_pile_child_offset);
            draggingPileLayout.setChildrenOffset(childrenOffset);
        }


        draggingPileLayout.setLayoutParams(lp);
        return draggingPileLayout;
    }


    /**
     * Checks foundations before piles and skips containers that are not attached. Coordinates are
     * on screen, matching the raw touch coordinates, and edges are exclusive, so a view at x 100
     * with width 150 holds x from 101 to 249. Returns null when no container holds the point.
     */
    private CardContainer getContainerAtPoint(int x, int y) {
        int[] viewLocation = new int[2];
        List<CardContainer> allContainers = new ArrayList<CardContainer>(playerBoard.getFoundations());
        allContainers.addAll(playerBoard.getPiles());
        for (CardContainer container : allContainers) {
            if (!container.isAttached()) {
                continue;
            }
            container.getView().getLocationOnScreen(viewLocation);
            if (viewLocation[0] < x && viewLocation[1] < y && (viewLocation[0] + container.getView().getWidth()) > x && (viewLocation[1] + container.getView().getHeight()) > y) {
                return container;
            }
        }
        return null;
    }

    /**
     * handles the main game flow movement of cards
     */
    private void initTouchListener() {
        // One listener instance serves every card, so its touch fields describe a single gesture,
        // and activeAction keeps a second drag from starting meanwhile.
        cardTouchListener = new View.OnTouchListener() {

            private int prevTouchX, prevTouchY;
            private double touchStart;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PlayingCardView cardView = (PlayingCardView) v;
                // Face-down cards, an open bubble message or a missing activity reject the touch
                // outright.
                if (cardView.isFaceDown()) {
                    return false;
                }
                if (animationHelper.hasBubbleMessage()) {
                    return false;
                }
                if (getActivity() == null) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A touch during a drag or its revert animation is refused.
                        if (activeAction != null) {
                            Logger.d("action ongoing");
                            return false;
                        }
                        if ((cardView.getCard().isLocked()) || (cardView.getCard().getCardContainer().isLocked())) {
                            Logger.d("card  or container locked ");


                            return false;
                        }


                        //ignore foundations
                        if (cardView.getCard().getCardContainer() instanceof Foundation) {
                            return false;
                        }


                        //create dragging view
                        CardPileLayout draggingPileLayout = createPileLayout(cardView);

                        //take cards
                        Card card = cardView.getCard();
                        // The first-time guidance may consume the touch on a card, which then
                        // starts no drag.
                        if (card.getCardContainer().getAllCards().size() > 0) {
                            if (consumeClick(cardView, false)) {
                                Logger.d("ftue ");
                                return false;
                            }
                        }
                        // takeCards returns the cards to move from the touched one; an empty set
                        // means nothing can be moved and the drag is refused.
                        CardSet cards = card.getCardContainer().takeCards(cardView.getCard());


                        if (cards.size() == 0) {
                            Logger.d("no cards ");
                            return false;
                        }

                        //start drag action
                        activeAction = PlayerAction.getDrag(card.getCardContainer(), cards);


                        //lock and add to the running pile

                        card.getCardContainer().setLocked(true);
                        // Origin and moving cards stay locked until the drop or revert is handled,
                        // so other touches cannot take them.
                        activeAction.getCards().setCardsLocked(true);
                        draggingPileLayout.setCardContainer(activeAction.getTransferContainer());
                        animationOverlay.addView(draggingPileLayout);


                        //record coordinate so we can move it around
                        prevTouchX = (int) event.getRawX();
                        prevTouchY = (int) event.getRawY();
                        //check time for click
                        touchStart = System.currentTimeMillis();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        //mark the new position as current
                        CardPileLayout container = (CardPileLayout) activeAction.getTransferContainer().getView();
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
                        // Moves the floating pile by the finger's raw movement since the last
                        // event; moving 12 px right and 5 px up adds 12 to the left margin and -5
                        // to the top.
                        lp.leftMargin += (int) event.getRawX() - prevTouchX;
                        lp.topMargin += (int) event.getRawY() - prevTouchY;


                        container.setLayoutParams(lp);
                        prevTouchX = (int) event.getRawX();
                        prevTouchY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A release within the tap timeout counts as a tap and sends the cards to
                        // the board's best fitting container; a longer touch drops them on
                        // whatever container lies under the last touch point. With a 100 ms
                        // timeout, lifting after 80 ms is a tap and after 400 ms a drop.
                        CardContainer targetContainer;
                        //Record click
                        if ((System.currentTimeMillis() - touchStart) <= GameConfigHelper.getTapTimeout(ViewConfiguration.getTapTimeout())) {
                            targetContainer = playerBoard.findFittingContainer(activeAction.getCards());
                        } else {
                            //get the view under the activeAction
                            targetContainer = getContainerAtPoint(prevTouchX, prevTouchY);
                        }

                        // Undo waits until the revert or move animation below has finished.
                        undoLocked = true;
                        //drop
                        //check if target container has not been marked as locked

                        boolean shouldRevert = (targetContainer == null || targetContainer.isLocked());
                        // A foundation target is never rejected for being locked; every target
                        // still has to accept the cards through canAddCards.
                        shouldRevert = targetContainer instanceof Foundation ? false : shouldRevert;
                        // When shouldRevert is false the target is non-null, so canAddCards is
                        // only called on a real container.
                        if (shouldRevert || !targetContainer.canAddCards(activeAction.getCards())) {
                            //revert
                            animationHelper.animateActionReverse(activeAction, new Runnable() {
                                @Override
                                public void run() {
                                    // Only this revert callback clears activeAction on this path,
                                    // so new drags stay blocked until the cards are back.
                                    activeAction.revertAction();
                                    activeAction.getCards().setCardsLocked(false);
                                    activeAction.getOriginContainer().setLocked(false);
                                    //now set false
                                    activeAction = null;
                                    undoLocked = false;
                                }
                            });
                        } else {
                            //add the cards to the target container
                            activeAction.getCards();
                            // The target stays locked until the move animation ends, while
                            // activeAction is cleared at once so a drag from another container may
                            // start.
                            targetContainer.setLocked(true);
                            activeAction.setTargetContainer(targetContainer);
                            Logger.d("Adding action " + activeAction);
                            final CardContainer dropTarget = targetContainer;
                            playerBoard.performActionAnimated(activeAction, new Runnable() {
                                @Override
                                public void run() {
                                    dropTarget.setLocked(false);
                                    undoLocked = false;
                                    playSound("cards_shuffle_mono");
                                }
                            });

                            activeAction = null;


                        }

                }
                return true;
            }

        };

    }

    /**
     * Lets the first-time guidance claim a click. Card views all map to one shared card id, whose
     * touch counter resets, and a card on the face-up deck gets its bubble placed below; the free
     * magic button reports as the Facebook connect button. The guidance is always asked, and the
     * result is true when it consumes the id or confirm is set, in which case a bubble shows for
     * an id it knows. Without nav manager, view or guidance helper it returns false.
     */
    public boolean consumeClick(View v, int id, boolean confirm) {

        boolean shouldConfirm = false;
        if (getNavManager() != null &&
                v != null &&
                getNavManager().getmFtueHelper() != null) {

            if (v instanceof PlayingCardView) {
                id = R.id.anyCardViewReservedId;
                if (getNavManager().getmFtueHelper().getEntity(id) != null) {
                    getNavManager().getmFtueHelper().getEntity(id).resetTouchCounter();
                    PlayingCardView cardView = (PlayingCardView) v;

                    if (cardView.getCard().getCardContainer() == playerBoard.getWorkingDeck().getFaceUpContainer()) {
                        (getNavManager().getmFtueHelper().getEntity(id)).setDirection(FtueEntity.PositionType.BELOW, FtueEntity.PositionType.BELOW);
                    }
                }
            }

            if (v.getId() == R.id.btnFreeMagic) {
                id = R.id.btnFbConnect;

            }

            shouldConfirm = getNavManager().getmFtueHelper().consumeClick(id) || confirm;


            if (shouldConfirm && getNavManager().getmFtueHelper().getEntity(id) != null) {
                animationHelper.showBubbleMessage(v, getNavManager().getmFtueHelper(), id);
            }
        }


        return shouldConfirm;

    }

    @Override
    public boolean consumeClick(View v, boolean confirm) {
        if (v == null) {
            return false;
        }
        int id = v.getId();
        return consumeClick(v, id, confirm);
    }

    //debug

    @Debug.Action
    private void logDB() {
        GamesDbHelper helper = new GamesDbHelper(getNavManager());
        Notifier.alert(getNavManager(), helper.log());
    }

    @Debug.Action
    private void cardSpeedTest() {
        GameAnimator.test(getNavManager());
    }

    @Debug.Action
    private void AiDebug() {

    }


    @Debug.Action
    public void displayDimensions() {
        StringBuilder sb = new StringBuilder();
        sb.append(AiLevel.MODIFIER_FINAL_ESTIMATE.name()).append(" : ").append(String.valueOf(AiLevel.MODIFIER_FINAL_ESTIMATE.get())).append("\n");
        sb.append(AiLevel.FIXED_FINAL_ESTIMATE.name()).append(" : ").append(String.valueOf(AiLevel.FIXED_FINAL_ESTIMATE.get())).append("\n");
        Notifier.alert(getNavManager(), sb.toString());
    }


    /**
     * Set from the tourney before the game is built; getAdUnit, setupGame's shuffle fallback and
     * the screen name all read it.
     */
    public void setRoundNumber(int roundNumber) {
        this.roundNumber = roundNumber;
    }

    public int getRoundNumber() {
        return roundNumber;
    }

    private int roundNumber;


    @Debug.Action
    public void addMagic() {
        getNavManager().getMagicHelper().addTestMagic(100);
    }

    @Debug.Action
    public void showInviteFriends() {
        navigationEvent(NavDef.Event.invite_disconnect, NavDef.Event.invite_facebook_friends);
    }

    @Debug.Action
    public void runPlaySequence() {
        new AiLevel(1).listAllTables();
        PlaySequence ps = new PlaySequence(shuffle.getShuffle(), getNavManager().getCurrentUser().getLevel(), 100, new AsyncCallback<AiPlayTimingResult>() {
            @Override
            public void onFinish(AiPlayTimingResult results) {
                Logger.d(" results found " + results);

            }
        });
        ps.start();
    }


    @Debug.Action
    public void testAnim() {
        animationHelper.shakeHorizontally(findViewById(R.id.deckFaceDownReservedId), null);
        animationHelper.animateViewOutside(containerMagicButton);
    }


    @Debug.Action
    public void testSingle() {
        getNavManager().getShuffleHelper().testSingle();
    }

    @Debug.Action
    public void testAllShuffles() {
        getNavManager().getShuffleHelper().test();
    }

    @Debug.Action
    public void finishGame() {
        this.finishGame(true);
    }


    @Debug.Action
    public void finishGame_WIN() {
        // Debug ending that writes 8 base points for the player against 7 for the opponent into
        // the total score objects, then shows the score screen.
        game.getPlayerBoard().getBoardTotalScore().basePoints = 8;
        game.getPlayerBoard().getBoardTotalScore().bonusPoints = 0;
        game.getPlayerBoard().getBoardTotalScore().winBonus = 0;

        game.getOpponentBoard().getBoardTotalScore().basePoints = 7;
        game.getOpponentBoard().getBoardTotalScore().bonusPoints = 0;
        game.getOpponentBoard().getBoardTotalScore().winBonus = 0;
        this.finishGame(true);
    }

    @Debug.Action
    public void finishGame_WIN_4K() {
        // Writes 52 base, 52 bonus and a 50 win bonus for the player against 98 base points for
        // the opponent.
        game.getPlayerBoard().getBoardTotalScore().basePoints = 52;
        game.getPlayerBoard().getBoardTotalScore().bonusPoints = 52;
        game.getPlayerBoard().getBoardTotalScore().winBonus = 1 * 50;

        game.getOpponentBoard().getBoardTotalScore().basePoints = 98;
        game.getOpponentBoard().getBoardTotalScore().bonusPoints = 0;
        game.getOpponentBoard().getBoardTotalScore().winBonus = 0;
        this.finishGame(true);
    }

    @Debug.Action
    public void finishGame_LOSE() {
        // Writes 0 points for the player against 1 base point for the opponent.
        game.getPlayerBoard().getBoardTotalScore().basePoints = 0;
        game.getPlayerBoard().getBoardTotalScore().bonusPoints = 0;
        game.getPlayerBoard().getBoardTotalScore().winBonus = 0;

        game.getOpponentBoard().getBoardTotalScore().basePoints = 1;
        game.getOpponentBoard().getBoardTotalScore().bonusPoints = 0;
        game.getOpponentBoard().getBoardTotalScore().winBonus = 0;
        this.finishGame(true);
    }

    @Debug.Action
    public void megaSale() {
        getNavManager().getMagicHelper().updateSale();
    }

    @Debug.Action
    public void salesJson() {
    }

    @Debug.Action
    public void showRequests() {

    }

    @Debug.Action
    public void showResponses() {

    }

    @Debug.Action
    public void salesInfo() {
    }

    @Debug.Action
    public void showDebugSaleBanner() {
        // Turns sales debug mode on and fetches the day-10 non-payer sale info without showing it.
        getNavManager().getSalesHelper().setDebug(true);
        getNavManager().getSalesHelper().getAssetSaleInfo(SalesHelper.NonPayerSale.Day10, StatsHelper.getAppInstallUtcTimeSeconds(getNavManager()));
    }

    @Debug.Action
    public void showDebugSale() {


        getNavManager().getSalesHelper().setDebug(true);
        // Shows the day-10 non-payer sale in the debug display type; showSale1 and showSale2 show
        // days 10 and 16 in the end-of-tourney display with debug off.
        SaleInfo saleInfo = getNavManager().getSalesHelper().getAssetSaleInfo(SalesHelper.NonPayerSale.Day10, StatsHelper.getAppInstallUtcTimeSeconds(getNavManager()));
        getNavManager().showModalFragment(SalesFragment.get(SalesFragment.DisplayType.Debug, saleInfo));

    }

    @Debug.Action
    public void showSale1() {


        getNavManager().getSalesHelper().setDebug(false);
        SaleInfo saleInfo = getNavManager().getSalesHelper().getAssetSaleInfo(SalesHelper.NonPayerSale.Day10, StatsHelper.getAppInstallUtcTimeSeconds(getNavManager()));
        getNavManager().showModalFragment(new SalesFragment().setParams(SalesFragment.DisplayType.EndTourney, saleInfo));

    }


    @Debug.Action
    public void showSale2() {


        getNavManager().getSalesHelper().setDebug(false);
        SaleInfo saleInfo = getNavManager().getSalesHelper().getAssetSaleInfo(SalesHelper.NonPayerSale.Day16, StatsHelper.getAppInstallUtcTimeSeconds(getNavManager()));
        getNavManager().showModalFragment(new SalesFragment().setParams(SalesFragment.DisplayType.EndTourney, saleInfo));

    }

    @Debug.Action
    public void showChurningOffer() {
        navigationEvent(NavDef.Event.churning_offer);
    }

    @Debug.Action
    public void showBuyIntentionSale() {
        navigationEvent(NavDef.Event.store_sale_buy_intention);


    }

    @Debug.Action
    public void makeNonPayer() {
        // Clears both the buyer and dolphin flags; makeBuyer sets only the buyer flag.
        getNavManager().getMagicHelper().setUserBuyer(false);
        getNavManager().getMagicHelper().setUserDolphin(false);
    }

    @Debug.Action
    public void makeBuyer() {
        getNavManager().getMagicHelper().setUserBuyer(true);
    }

    @Debug.Action
    public void testFbSync() {
        MobileSyncHelper mobileSyncHelper = new MobileSyncHelper(getNavManager().getMagicHelper());
        mobileSyncHelper.makeMobileSyncRequest();
    }

    @Debug.Action
    private void showMainMenu() {
        getNavManager().showModalFragment(new MainMenuFragment());
    }

    @Debug.Action
    private void showWorldTourWinTournament() {
        getNavManager().showModalFragment(new WorldTourTourneyWinFragment());
    }

    @Debug.Action
    private void showChurning() {
        getNavManager().showModalFragment(new FragmentChurningOffer());
    }


    @Debug.Action
    private void lastPurchase() {
        // Logs the last purchase's transaction date, taken as milliseconds, as day, month, year
        // and 12-hour time with zone in the default locale.
        PurchaseHistory purchaseHistory = PurchaseHistory.getInstance(getNavManager());
        PurchaseData data = purchaseHistory.getLastPurchase();
        Long ts = data.transactionDate;

        TimeUtil.getFormattedTime(TimeUtil.msToSeconds(ts));
        Date d = new Date(ts);
        DateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss zzz");
        Logger.d("last purchase date " + df.format(d));
    }

    /**
     * The shuffle this round was built from; null until set from the tourney or picked in
     * setupGame.
     */
    public Shuffle getShuffle() {
        return shuffle;
    }
}
