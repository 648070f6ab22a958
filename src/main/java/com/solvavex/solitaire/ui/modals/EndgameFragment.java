/*
 * Shows the end-of-game screen: it counts both players' scores up, decides win, loss or draw,
 * reports the result, then counts down to navigation. Entry is onActivityCreated, which loads the
 * GameResultEvent through setEvent and then calls setupUi. setupUi resumes at the stage held in
 * the logic state: INIT runs the score count-up, and later states skip straight to the outcome. A
 * draw spins imgSpinner and randomly resolves into a win or loss. Both outcomes start the continue
 * timer, whose finish sends results, updates the user's AI level and fires the win or lose
 * navigation event.
 */
package com.solvavex.solitaire.ui.modals;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.ReleaseConfig;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.game.PlaySequence;
import com.solvavex.solitaire.game.ai.AiLevel;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.helpers.ApiHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.models.GameResult;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.tourney.avatar.AvatarHelper;
import com.solvavex.solitaire.tourney.avatar.handler.IAvatar;
import com.solvavex.solitaire.ui.anim.AnimationHelperCompat;
import com.solvavex.solitaire.worldtour.ui.view.StarsHelper;

import net.mready.android.utils.ConnectivityUtils;
import net.mready.android.utils.Logger;

@SuppressLint("ValidFragment")
public class EndgameFragment extends AnalyticsFragment {

    public static final int LOGIC_STATE_INIT = 0;
    public static final int LOGIC_STATE_COUNTDOWN = 1;
    public static final int LOGIC_STATE_WIN = 2;
    public static final int LOGIC_STATE_LOSE = 3;
    private static final int DRAW_SPINNER_TURNS = 7;
    private static final int TIME_PER_POINT = 50;
    private static final int COUNTDOWN_TIME = 3000;
    private static final float DRAW_WIN_RATE = 0.7f;
    private static final int DRAW_SPIN_TIME = 5000;
    private final int defaultEndGameLayoutId = R.layout.fragment_endgame;
    private final int worldTourEndGameLayoutId = R.layout.fragment_endgame_world_tour;

    TextView txtOpScore;
    TextView txtPlayerScore;
    TextView txtOpPoints;
    TextView txtPlayerPoints;
    TextView txtOpBonus;
    TextView txtPlayerBonus;
    TextView txtOpKing;
    TextView txtPlayerKing;
    private TextView txtPlayerName;
    private TextView txtOpName;
    /**
     * Set by showPlayerWin and showPlayerLose, saved under "is_win", and used at the continue
     * timer's finish to pick the navigation event and results payload.
     */
    private boolean playerWin;
    /**
     * Stays true after a draw is resolved by the spinner, so AI detection still runs for a tie
     * that resolved into a loss.
     */
    private boolean playerDraw;
    private View imgProfileOverlay;

    private ImageView imgSpinner;
    private ImageView imgPlayer;
    private ImageView imgOpponent;
    private Integer currentRound;
    private Boolean tourneyWin;
    private TextView txtFooter;
    private GameResult playerResult;
    private GameResult opponentResult;
    View goldStarsContainer;
    private ImageView winnerFrame;
    private RelativeLayout.LayoutParams winnerFrameParams;
    private long gameDurationMs;
    private int layoutId = R.layout.fragment_endgame;
    /**
     * Milliseconds left on the continue countdown; each tick updates it, so a saved state restores
     * only the time that remained.
     */
    private long milis = COUNTDOWN_TIME;
    private GameResultEvent gameResultEvent;
    /**
     * Holds whichever timer is running, first the score count-up and then the continue countdown,
     * so onDetach can cancel either one.
     */
    private CountDownTimer countDownTimer;
    private TextView txtVS;

    /**
     * Must run before setupUi, which reads playerResult and opponentResult without null checks.
     */
    public void setEvent(GameResultEvent event) {
        this.gameResultEvent = event;
        playerResult = gameResultEvent.getPlayerResult();
        opponentResult = gameResultEvent.getOpponentResult();
        gameDurationMs = gameResultEvent.getTime();
    }

    @Override
    protected int getLayoutId() {
        // World tour games get their own layout; otherwise the default endgame layout is returned.
        if (isWorldTour())
            layoutId = worldTourEndGameLayoutId;
        return layoutId;
    }


    @Override
    protected void setParams(Bundle params) {
        super.setParams(params);
        // These keys match the ones written in onSaveInstanceState; if "milis" is absent, the
        // countdown keeps its three-second default.
        if (params.containsKey("is_win")) {
            playerWin = params.getBoolean("is_win");
        }
        if (params.containsKey("milis"))
            milis = params.getLong("milis", COUNTDOWN_TIME);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState == null)
            return;
        outState.putBoolean("is_win", playerWin);
        outState.putLong("milis", milis);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    private void setupUi() {

        txtFooter = findViewById(R.id.txtFooter, TextView.class);
        txtPlayerScore = (TextView) findViewById(R.id.txtPlayerScore);
        txtOpScore = (TextView) findViewById(R.id.txtOpScore);
        txtPlayerPoints = (TextView) findViewById(R.id.txtPlayerPoints);
        txtOpPoints = (TextView) findViewById(R.id.txtOpPoints);
        txtPlayerBonus = (TextView) findViewById(R.id.txtPlayerBonus);
        txtOpBonus = (TextView) findViewById(R.id.txtOpBonus);
        txtPlayerKing = (TextView) findViewById(R.id.txtPlayerKing);
        txtOpKing = (TextView) findViewById(R.id.txtOpKing);
        txtPlayerName = findViewById(R.id.txtPlayerName, TextView.class);
        txtOpName = findViewById(R.id.txtOpName, TextView.class);
        txtVS = findViewById(R.id.txtVS, TextView.class);

        // Without a Facebook connection the screen falls back to bundled avatars and a generic
        // opponent label instead of loading profile pictures.
        txtPlayerName.setText(playerResult.getPlayer().getName());

        imgSpinner = findViewById(R.id.imgSpinner, ImageView.class);
        imgProfileOverlay = findViewById(R.id.imgProfileOverlay);
        imgPlayer = findViewById(R.id.imgPlayer, ImageView.class);
        imgOpponent = findViewById(R.id.imgOpponent, ImageView.class);

        if (getNavManager().getCurrentUser().isFacebookConnected()) {
            AvatarHelper.getHandler(playerResult.getPlayer(), getNavManager(), IAvatar.ProfileSize.large)
                    .load(imgPlayer, null);

            AvatarHelper.getHandler(opponentResult.getPlayer(), getNavManager(), IAvatar.ProfileSize.large)
                    .load(imgOpponent, null);

            txtOpName.setText(opponentResult.getPlayer().getName());
        } else {
            imgPlayer.setImageResource(R.drawable.drawing_avatar_player);
            imgOpponent.setImageResource(R.drawable.drawing_avatar_opponent);
            txtOpName.setText("Opponent");
        }

        txtFooter = findViewById(R.id.txtFooter, TextView.class);
        imgSpinner.setVisibility(View.GONE);
        imgProfileOverlay.setVisibility(View.INVISIBLE);
        winnerFrame = (ImageView) findViewById(R.id.imgWinnerFrame);
        goldStarsContainer = findViewById(R.id.goldStarsContainer);
        if (isWorldTour())
            StarsHelper.setNumberOfStars(currentRound, goldStarsContainer, getNavManager().getCurrentTourney());

        // Any state past INIT means the count-up already ran, so the final numbers are written at
        // once rather than animated again.
        if (getLogicState() > 0) {
            setFinalScores();
        }
        // COUNTDOWN re-derives the outcome from the totals, so a tied game starts a fresh random
        // spin; WIN and LOSE redraw the stored outcome, and their reported flag keeps events from
        // being sent twice.
        switch (getLogicState()) {
            case LOGIC_STATE_INIT:
                setupCountDown();
                break;
            case LOGIC_STATE_COUNTDOWN:
                onCountDownComplete();
                break;
            case LOGIC_STATE_WIN:
                showPlayerWin();
                break;
            case LOGIC_STATE_LOSE:
                showPlayerLose();
                break;
            default:
                setupCountDown();
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Zeroes every score field first, because each tick parses the current text and adds one to
     * it.
     */
    private void setupCountDown() {
        txtFooter.setText(R.string.endgame_label_calculating);
        txtPlayerScore.setText("0");
        txtOpScore.setText("0");
        txtPlayerPoints.setText("0");
        txtOpPoints.setText("0");
        txtPlayerBonus.setText("0");
        txtOpBonus.setText("0");
        txtPlayerKing.setText("0");
        txtOpKing.setText("0");

        // The count-up lasts 50 ms per point of the higher total, e.g. totals 40 and 25 give 2000
        // ms, about 40 ticks; with both totals at zero the timer finishes at once.
        int totalTime = Math.max(playerResult.getTotalPoints(), opponentResult.getTotalPoints()) * TIME_PER_POINT;
        countDownTimer = new CountDownTimer(totalTime, TIME_PER_POINT) {
            public void onTick(long millisUntilFinished) {
                try {
                    // The total climbs by one per tick and is capped at its final value, so the
                    // lower total stops early while the other keeps counting.
                    txtPlayerScore.setText(String.valueOf(Math.min(Integer.valueOf(txtPlayerScore.getText().toString()) + 1, playerResult.getTotalPoints())));
                    txtOpScore.setText(String.valueOf(Math.min(Integer.valueOf(txtOpScore.getText().toString()) + 1, opponentResult.getTotalPoints())));


                    // Only one breakdown column grows per tick, filling points first, then the
                    // first bonus, then the win bonus, e.g. 30 points and a 5 first bonus fill
                    // points over 30 ticks and the bonus over the next 5.
                    if (Integer.valueOf(txtPlayerPoints.getText().toString()) < playerResult.getPoints()) {
                        txtPlayerPoints.setText(String.valueOf(Integer.valueOf(txtPlayerPoints.getText().toString()) + 1));
                    } else if (Integer.valueOf(txtPlayerBonus.getText().toString()) < playerResult.getFirstBonus()) {
                        txtPlayerBonus.setText(String.valueOf(Integer.valueOf(txtPlayerBonus.getText().toString()) + 1));
                    } else if (Integer.valueOf(txtPlayerKing.getText().toString()) < playerResult.getWinBonus()) {
                        txtPlayerKing.setText(String.valueOf(Integer.valueOf(txtPlayerKing.getText().toString()) + 1));
                    }

                    if (Integer.valueOf(txtOpPoints.getText().toString()) < opponentResult.getPoints()) {
                        txtOpPoints.setText(String.valueOf(Integer.valueOf(txtOpPoints.getText().toString()) + 1));
                    } else if (Integer.valueOf(txtOpBonus.getText().toString()) < opponentResult.getFirstBonus()) {
                        txtOpBonus.setText(String.valueOf(Integer.valueOf(txtOpBonus.getText().toString()) + 1));
                    } else if (Integer.valueOf(txtOpKing.getText().toString()) < opponentResult.getWinBonus()) {
                        txtOpKing.setText(String.valueOf(Integer.valueOf(txtOpKing.getText().toString()) + 1));
                    }

                } catch (NumberFormatException ne) {
                    // Text that fails to parse ends the animation early by jumping to the final
                    // values.
                    setFinalScores();
                }
            }

            public void onFinish() {
                // Marking COUNTDOWN before resolving means a rebuilt view skips the count-up and
                // goes straight to the outcome.
                setLogicState(LOGIC_STATE_COUNTDOWN);
                onCountDownComplete();
            }
        };

        countDownTimer.start();
    }

    private void setFinalScores() {
        txtPlayerScore.setText(String.valueOf(playerResult.getTotalPoints()));
        txtPlayerPoints.setText(String.valueOf(playerResult.getPoints()));
        txtPlayerBonus.setText(String.valueOf(playerResult.getFirstBonus()));
        txtPlayerKing.setText(String.valueOf(playerResult.getWinBonus()));

        txtOpScore.setText(String.valueOf(opponentResult.getTotalPoints()));
        txtOpPoints.setText(String.valueOf(opponentResult.getPoints()));
        txtOpBonus.setText(String.valueOf(opponentResult.getFirstBonus()));
        txtOpKing.setText(String.valueOf(opponentResult.getWinBonus()));
    }

    private void onCountDownComplete() {
        // Writes the exact final values, covering any column the ticks did not fill before the
        // timer ended.
        setFinalScores();

        // The outcome compares total points only; a tie goes to the draw spinner instead of a
        // direct result.
        if (playerResult.getTotalPoints() > opponentResult.getTotalPoints()) {
            showPlayerWin();
        } else if (playerResult.getTotalPoints() < opponentResult.getTotalPoints()) {
            showPlayerLose();
        } else {
            showDraw();
        }

    }

    private void showPlayerWin() {

        // A rebuilt view finds the result already reported and only shows it again.
        boolean reported = getLogicState() == LOGIC_STATE_WIN;
        setLogicState(LOGIC_STATE_WIN);
        // Rotation was blocked in onActivityCreated and is allowed again once a result is on
        // screen.
        setCanRotate(true);


        playerWin = true;

        int currentRound = this.currentRound != null ? this.currentRound : 0;
        // A win with any win bonus is reported as WON4K; otherwise it is a plain WON.
        GameResultEvent.GameStatus gameStatus = playerResult.getWinBonus() > 0 ? GameResultEvent.GameStatus.WON4K : GameResultEvent.GameStatus.WON;

        try {
            gameResultEvent.setGameStatus(gameStatus);
            // The event is posted only on the first display; a restored WIN state only redraws the
            // screen.
            if (!reported) GlobalEventBus.get().post(gameResultEvent);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
        if (isWorldTour())
            StarsHelper.setNumberOfStars(currentRound, goldStarsContainer, getNavManager().getCurrentTourney());

        // The loser's avatar is washed out with the colour filter while both names and the VS
        // label are hidden.
        imgOpponent.setColorFilter(Color.parseColor("#CCFFFFFF"));
        txtOpName.setVisibility(View.GONE);
        txtPlayerName.setVisibility(View.GONE);
        txtVS.setVisibility(View.GONE);

        imgSpinner.setVisibility(View.GONE);
        imgProfileOverlay.setVisibility(View.INVISIBLE);

        // World tour layouts show the winner frame and swap the neutral crown for the player's
        // crown; the default layout swaps its header instead.
        if (isWorldTour()) {
            winnerFrame.setVisibility(View.VISIBLE);
            findViewById(R.id.crown_on_neutral_state).setVisibility(View.INVISIBLE);
            findViewById(R.id.crown_on_player_win).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.header).setVisibility(View.GONE);
            findViewById(R.id.headerWin).setVisibility(View.VISIBLE);
        }

        // Magic and achievement updates follow the same first-report rule as the event post, so a
        // rebuilt view does not count the win twice.
        if (!reported && getNavManager().getMagicHelper() != null) {
            getNavManager().getMagicHelper().onGameFinished(true);
        }

        if (!reported && ReleaseConfig.isPlay() && getNavManager().isSignedIn())
            getNavManager().getAchievementHelper()
                    .onGameFinished(gameStatus, currentRound, getNavManager().getApiClient());

        // Starts the continue countdown that ends with navigation.
        setupContinueTimer();
        playSound("game_win_mono");
    }

    private void showPlayerLose() {

        // Same first-report guard as showPlayerWin, keyed on the LOSE state.
        boolean reported = getLogicState() == LOGIC_STATE_LOSE;
        setLogicState(LOGIC_STATE_LOSE);
        setCanRotate(true);


        playerWin = false;

        try {
            gameResultEvent.setGameStatus(GameResultEvent.GameStatus.LOST);
            if (!reported) GlobalEventBus.get().post(gameResultEvent);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }

        if (isWorldTour()) {
            ((LinearLayout) findViewById(R.id.containerWinnerFrame)).setGravity(Gravity.RIGHT);
            winnerFrame.setVisibility(View.VISIBLE);
            findViewById(R.id.crown_on_neutral_state).setVisibility(View.INVISIBLE);
            findViewById(R.id.crown_on_opponent_win).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.header).setVisibility(View.GONE);
            findViewById(R.id.headerWin).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.txtLostLabel).setVisibility(View.VISIBLE);
        // World tour dims only the player's avatar; the default layout dims both avatars.
        if (isWorldTour())
            imgPlayer.setColorFilter(Color.parseColor("#CCFFFFFF"));
        else {
            imgOpponent.setColorFilter(Color.parseColor("#CCFFFFFF"));
            imgPlayer.setColorFilter(Color.parseColor("#CCFFFFFF"));
        }
        txtOpName.setVisibility(View.GONE);
        txtPlayerName.setVisibility(View.GONE);
        txtVS.setVisibility(View.GONE);

        imgSpinner.setVisibility(View.GONE);
        imgProfileOverlay.setVisibility(View.INVISIBLE);

        setupContinueTimer();
        playSound("game_lost_mono");
    }

    private void showDraw() {

        // Recorded before the spin so AI detection at the end still treats the game as a tie.
        this.playerDraw = true;

        txtFooter.setText(R.string.endgame_label_draw);
        imgProfileOverlay.setVisibility(View.VISIBLE);

        // The draw is tracked here, before the spin settles into a win or loss.
        GoogleAnalyticsHandler.trackGame(gameResultEvent, true);

        // A draw resolves as a win 70% of the time.
        boolean didNavToWin = Math.random() < DRAW_WIN_RATE;

        // The resting angle encodes the outcome: 0 to 179 degrees for a loss, 180 to 359 for a
        // win, e.g. a roll of 100 ends at 100 for a loss or 280 for a win.
        int finalRotation = (int) (Math.random() * 180);
        if (didNavToWin) {
            finalRotation += 180;
        }

        // Seven full turns are added before the resting angle, e.g. 7 × 360 + 280 = 2800 degrees,
        // pivoting about the image centre.
        RotateAnimation spin = new RotateAnimation(0f, DRAW_SPINNER_TURNS * 360 + finalRotation, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);

        spin.setDuration(DRAW_SPIN_TIME);
        // The spin slows to a stop over five seconds, and its end hands off to the normal win or
        // lose display.
        spin.setInterpolator(new DecelerateInterpolator());
        spin.setAnimationListener(new AnimationHelperCompat.AnimationCompleteListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (didNavToWin) {
                    showPlayerWin();
                } else {
                    showPlayerLose();
                }
            }
        });

        imgSpinner.setVisibility(View.VISIBLE);
        imgSpinner.startAnimation(spin);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rotation stays blocked until showPlayerWin or showPlayerLose allows it again.
        setCanRotate(false);
        // Leftover touch interceptors are cleared and touches are re-enabled so the endgame screen
        // can be used.
        getNavManager().clearTouchInterceptListeners();
        getNavManager().setDisableTouchEvents(false);

        // The result must be loaded and currentRound read before setupUi, which uses both;
        // currentRound stays null outside a tourney.
        setEvent(getNavManager().getGameResult());
        if (getNavManager().getCurrentTourney() != null)
            currentRound = getNavManager().getCurrentTourney().getCurrentRound();
        setupUi();
    }

    private void setupContinueTimer() {
        // The label shows whole seconds, e.g. the default 3000 ms shows 3.
        txtFooter.setText(getResources().getString(R.string.endgame_label_countdown, milis / 1000));

        countDownTimer = new CountDownTimer(milis, 100) {
            public void onTick(long millisUntilFinished) {
                // getResources needs an attached fragment, so ticks arriving after detach change
                // nothing.
                if (isAdded()) {
                    txtFooter.setText(getResources().getString(R.string.endgame_label_countdown, (int) millisUntilFinished / 1000));
                    milis = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Results are sent only for Facebook-connected users with a network connection,
                // for a tourney's game. Game duration is sent in whole seconds.
                if (getNavManager().getCurrentUser().isFacebookConnected() && ConnectivityUtils.hasNetworkConnection(getNavManager()) && getNavManager().getCurrentTourney() != null) {
                    // Game duration is sent in whole seconds, e.g. 95400 ms is sent as 95.
                    ApiHelper.makeResultsRequest(getActivity(), getNavManager().getCurrentUser(), playerResult, opponentResult, playerWin, getNavManager().getCurrentTourney(), gameDurationMs / 1000, MagicHelper.getAvailableMagic(getActivity()));
                }

                boolean aiUpdated = false;

                try {
                    // AI detection runs only when the feature is enabled and the game ended in a
                    // win or a draw; its failures are logged and treated as no update.
                    if (Config.enabled(FeatureDef.FT_AI_INITIAL_ESTIMATION) && (playerWin || playerDraw)) {
                        aiUpdated = handleAiDetection(getNavManager().getCurrentUser());
                    }
                } catch (Exception e) {
                    AnalyticsHelper.logCrashlyticsException(e);
                }

                // apply 17 as level for tourney
                if (Config.enabled(FeatureDef.FT_AI_INITIAL_ESTIMATION) && !getNavManager().getShuffleHelper().hasFixedShuffle() && getNavManager().getCurrentTourney() != null && getNavManager().getCurrentTourney().isAiSequence()) {
                    getNavManager().getCurrentUser().setLevel(AiLevel.DEFAULT);
                    // track tourney 17 levels
                    GoogleAnalyticsHandler.trackAiEstimate(0, gameResultEvent.getAiLevel(), gameResultEvent.getShuffle(), false, (int) (gameDurationMs / 1000));
                    aiUpdated = true;
                }

                // When neither path above set the level, the normal step for a win or loss is
                // applied.
                if (!aiUpdated) {
                    getNavManager().getCurrentUser().updateLevel(AiLevel.update(playerWin));
                }

                // A tourney win is counted only for a win in round 3.
                tourneyWin = playerWin && currentRound != null && currentRound == 3;
                handleNavigation();
            }
        };
        countDownTimer.start();
    }


    private void handleNavigation() {
        if (getNavManager() != null) {
            // Navigation follows playerWin, so a resolved draw navigates as whichever side the
            // spinner chose.
            navigationEvent(playerWin ? NavDef.Event.win : NavDef.Event.lose);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public String getScreenName() {
        return "Endgame";
    }

    /**
     * Feeds this game into the user's AI estimate sequence and returns true only when that call
     * completes the sequence and sets the level; otherwise the caller applies the normal win or
     * loss step.
     */
    private boolean handleAiDetection(User user) {

        boolean updated = false;

        float lastCardDuration = gameResultEvent.getLastFoundationTime();
        int foundationCards = gameResultEvent.getSentToFoundation();
        boolean sequenceFinished = getNavManager().getCurrentUser().getAiSequence().isFinished();
        // One-based index of the estimate being made, read before onAiEstimate advances the
        // sequence.
        int est = getNavManager().getCurrentUser().getAiSequence().getCurrentEstimateIndex() + 1;
        int level = getNavManager().getCurrentUser().getLevel();
        PlaySequence sequence = gameResultEvent.getPlaySequence();
        // Nothing happens once the sequence is finished or when the game has no play sequence
        // result.
        if (!sequenceFinished && sequence != null && sequence.getResult() != null) {
            Logger.d("gameDuration " + gameDurationMs + " lastCardDuration " + lastCardDuration + " foundationCards " + foundationCards);
            int aiLevel = gameResultEvent.getPlaySequence().getResult().getEstimatedAiLevel(gameDurationMs, foundationCards, lastCardDuration);

            Logger.d("estimated initial ai level " + aiLevel);
            // The estimate for this game is combined with the user's current level before the
            // sequence records it.
            int estimated = AiLevel.estimated(level, aiLevel);
            // add estimate
            estimated = getNavManager().getCurrentUser().getAiSequence().onAiEstimate(estimated);
            Logger.d("saved estimated ai level " + estimated);
            int trackEstimated = estimated;
            // For the third estimate, analytics receives the sequence's last estimate instead of
            // the value just returned.
            if (est == 3) {
                trackEstimated = getNavManager().getCurrentUser().getAiSequence().getLastEstimate();
            }
            GoogleAnalyticsHandler.trackAiEstimate(est, trackEstimated, gameResultEvent.getShuffle(), true, (int) (gameDurationMs / 1000));

            // Checked again after onAiEstimate, because recording this estimate may have finished
            // the sequence.
            if (getNavManager().getCurrentUser().getAiSequence().isFinished()) {
                // clamp the estimate to the 17..50 level range
                estimated = Math.max(AiLevel.DEFAULT, Math.min(estimated, AiLevel.MAX_LEVEL_ESTIMATE));
                updated = true;
                int finalEstimate = estimated;
                // A positive fixed final estimate overrides the computed one; otherwise the
                // modifier is added after clamping, e.g. a clamped 30 with a modifier of 2 gives
                // level 32.
                if (AiLevel.FIXED_FINAL_ESTIMATE.get() > 0) {
                    finalEstimate = AiLevel.FIXED_FINAL_ESTIMATE.get();
                } else {
                    // apply correction
                    finalEstimate += AiLevel.MODIFIER_FINAL_ESTIMATE.get();
                }
                user.setLevel(finalEstimate);
                int durationSec = (int) (gameDurationMs / 1000);
                GoogleAnalyticsHandler.trackAiEstimateSuccess(estimated, getNavManager().getCurrentUser().getAiSequence().savedLevel(), durationSec);
                // track Swrve
                GoogleAnalyticsHandler.trackSwrveAttribute(AiLevel.FIXED_FINAL_ESTIMATE.name(), String.valueOf(AiLevel.FIXED_FINAL_ESTIMATE.get()));
                GoogleAnalyticsHandler.trackSwrveAttribute(AiLevel.MODIFIER_FINAL_ESTIMATE.name(), String.valueOf(AiLevel.MODIFIER_FINAL_ESTIMATE.get()));
            }
        }
        return updated;
    }
}
