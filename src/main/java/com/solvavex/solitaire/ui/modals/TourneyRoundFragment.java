/*
 * Shows the tourney bracket before a match in rounds one to three, fills each slot with a player
 * avatar and country flag, and counts down to the game. onActivityCreated fetches the current
 * tourney and sets up the shown rounds. When the bracket animation feature is on, the round is
 * past the first and the logic state is zero, the previous round's winners fly from their old
 * slots to their new ones. The countdown then starts once both players of the user's match have
 * arrived; otherwise it starts at once. Each tick writes the remaining time into milis, which is
 * saved with the logic state, and the end of the timer sends a finish navigation event.
 */
package com.solvavex.solitaire.ui.modals;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.modules.AvatarPackageHandler;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.tourney.Tourney;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.tourney.avatar.AvatarHelper;
import com.solvavex.solitaire.tourney.avatar.handler.IAvatar;
import com.solvavex.solitaire.ui.anim.AnimationUtils;
import com.solvavex.solitaire.ui.anim.TourneyAnimator;
import com.solvavex.solitaire.ui.views.ProfileView;
import com.solvavex.solitaire.worldtour.model.CityInfo;
import com.solvavex.solitaire.worldtour.ui.view.StarsHelper;

import java.util.ArrayList;
import java.util.List;

import net.mready.android.utils.Logger;

@SuppressLint("ValidFragment")
public class TourneyRoundFragment extends AnalyticsFragment {

    /**
     * This is the default countdown length in milliseconds, used when no milis argument is given.
     */
    public static final int TOURNEY_WAIT_TIME = 4000;
    TextView txtCountdown;

    private int round;

    private boolean skip;
    private Tourney tourney;
    private View goldStarsContainer;

    /**
     * There is one layout per round, indexed by round minus one.
     */
    private final int[] layoutDefaultResIds = new int[]{R.layout.fragment_tourney_1, R.layout.fragment_tourney_2, R.layout.fragment_tourney_3};
    private final int[] layoutWorldTourResIds = new int[]{R.layout.fragment_world_tour_tourney_1, R.layout.fragment_world_tour_tourney_2, R.layout.fragment_world_tour_tourney_3};
    private int[] layoutResIds = layoutDefaultResIds;

    /**
     * The player at list position i goes into slot ids[i], so the players at positions 2 and 3
     * land in slots 7 and 8, and those at 6 and 7 in slots 3 and 4.
     */
    private final int[] firstRoundIds = new int[]{R.id.imgRound1Player1, R.id.imgRound1Player2, R.id.imgRound1Player7, R.id.imgRound1Player8,
            R.id.imgRound1Player5, R.id.imgRound1Player6, R.id.imgRound1Player3, R.id.imgRound1Player4};

    private final int[] secondRoundIds = new int[]{R.id.imgRound2Player1, R.id.imgRound2Player2, R.id.imgRound2Player3, R.id.imgRound2Player4};
    private final int[] finalRoundIds = new int[]{R.id.imgRound3Player1, R.id.imgRound3Player2};

    private CountDownTimer countDownTimer;

    /**
     * These hold the winner views in the earlier round (start) and their slots in the current
     * round (end). Both are queued in roundAnimations so that setupRound fills them in order.
     */
    List<ProfileView> animatedViewsStart;
    List<ProfileView> animatedViewsEnd;
    List<List<ProfileView>> roundAnimations;
    List<Player> connectedPlayers;
    private TourneyAnimator animator;

    /**
     * Holds the remaining countdown time, updated on each tick so a saved state keeps what is
     * left.
     */
    private long milis = TOURNEY_WAIT_TIME;

    /**
     * Queues the winner animations and their random delays; onDetach clears every pending post.
     */
    private Handler delayHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        animatedViewsStart = new ArrayList<>();
        animatedViewsEnd = new ArrayList<>();
        roundAnimations = new ArrayList<>();
        connectedPlayers = new ArrayList<>();
    }

    public static Bundle getArgs(int round) {
        Bundle b = new Bundle();
        b.putInt("round", round);
        b.putLong("milis", TOURNEY_WAIT_TIME);
        return b;
    }

    @Override
    protected void setParams(Bundle bundle) {
        super.setParams(bundle);
        // Each key is read only when present, so a bundle without it keeps the current value;
        // round stays 0 until a round is given.
        if (bundle != null) {
            if (bundle.containsKey("round")) {
                round = bundle.getInt("round", 0);
            }
            if (bundle.containsKey("milis")) {
                milis = bundle.getLong("milis", TOURNEY_WAIT_TIME);
            }
            Logger.d("getParams " + round + " " + milis);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("milis", milis);
        // A value of 1 means the countdown has already been created.
        outState.putInt("logic_state", countDownTimer != null ? 1 : 0);
    }

    @Override
    protected int getLayoutId() {
        if (isWorldTour()) {
            layoutResIds = layoutWorldTourResIds;
        }
        // round must be 1 to 3, and round 3 picks the third layout. Once the world tour set is
        // chosen, it replaces the default for this and later calls.
        return layoutResIds[round - 1];
    }

    @Override
    protected boolean hasAnimationOverlay() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        txtCountdown = findViewById(R.id.txtCountdown, TextView.class);
        txtCountdown.setText("");

        if (!getNavManager().getCurrentUser().isFacebookConnected()) {
            findViewById(R.id.txtFooter, TextView.class).setText(R.string.tourney_connect_facebook);
        } else {
            findViewById(R.id.txtFooter, TextView.class).setText(R.string.tourney_wait);
        }

        // The animator draws on the animation overlay, which hasAnimationOverlay turns on.
        animator = new TourneyAnimator(getAnimationOverlay());

        // A positive city index marks a world tour city: the gold stars container is looked up and
        // the city name shown, or the name is hidden if the city is unknown.
        int currentCity = getCityIndexWT();
        if (currentCity > 0) {
            goldStarsContainer = findViewById(R.id.goldStarsContainer);
            findViewById(R.id.txt_wt_hint).setVisibility(View.VISIBLE);
            TextView txtCityName = (TextView) findViewById(R.id.mainMenuPlayTv);
            CityInfo cityInfo = getNavManager().getWorldTour().getCityForId(currentCity);
            if (cityInfo != null) {
                txtCityName.setText(cityInfo.name);
            } else {
                txtCityName.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setLoading(boolean visible) {
        View v = getView();
        if (v != null) {
            ImageView imgLoading;
            if (isWorldTour()) {
                imgLoading = (ImageView) findViewById(R.id.imgLoadingWhite);
            } else {
                imgLoading = (ImageView) findViewById(R.id.imgLoading);
            }
            if (imgLoading != null) {
                // The drawable animation is started in both cases; only the visibility changes.
                AnimationUtils.startAnimationDrawable(imgLoading);
                if (visible) {
                    imgLoading.setVisibility(View.VISIBLE);
                } else {
                    imgLoading.setVisibility(View.GONE);
                }
            }
        }
    }

    private void startWinnerAnimations() {
        connectedPlayers.clear();
        for (final ProfileView source : animatedViewsStart) {
            if (source != null && source.getTag() != null) {
                final Player player = (Player) source.getTag();
                // Each tagged start view is matched with the first end view tagged with an equal
                // player, and the break stops the search after that one.
                for (final ProfileView dest : animatedViewsEnd) {
                    if (dest != null && dest.getTag() != null && player.equals(dest.getTag())
                            ) {
                        // Opponents start after a random 0 to just under 10000 ms, for example
                        // 2500 ms when random returns 0.25. The user's own avatar starts at once.
                        int delay = (int) (0 + Math.random() * 10000.0);
                        if (player instanceof User) {
                            delay = 0;
                        }
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                        // The user's avatar moves as a full layout that also scales; other players
                        // move as an image only.
                        final boolean scaleAlongTranslation = player instanceof User;

                        final ProfileView animatedView;
                        if (scaleAlongTranslation) {
                            animatedView = animator.addAnimatedLayout(source);
                        } else {
                            animatedView = animator.addAnimatedImage(source);
                        }
                        setImageResource(animatedView, (Player) source.getTag());
                        animator.animateProfile(animatedView, source, dest, scaleAlongTranslation, new Runnable() {
                            @Override
                            public void run() {
                                onPlayerAnimated((Player) source.getTag());
                            }
                        });
                            }
                        }, delay);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Records an arrived player once. When both the first and second players of the user's current
     * match are in, the countdown is set up; later arrivals change nothing because setupTimer
     * creates only one timer.
     */
    private void onPlayerAnimated(Player player) {
        if (!connectedPlayers.contains(player)) {
            connectedPlayers.add(player);
        }
        Player user = tourney.getCurrentUserMatch().getPlayers().get(0);
        Player opponent = tourney.getCurrentUserMatch().getPlayers().get(1);

        if (connectedPlayers.contains(user) && connectedPlayers.contains(opponent)) {
            //at this point ready to start count down to match
            setupTimer();
        }
    }

    private boolean setupCurrentRound() {
        boolean setup = false;
        // setupRound takes these lists front first: its first call gets the end list, its second
        // gets the start list, and any later call gets none.
        roundAnimations.add(animatedViewsEnd);
        roundAnimations.add(animatedViewsStart);

        if (tourney != null) {
            setup = true;
            // Cases fall through, so round 3 sets up the final, second and first rounds in that
            // order. In round 3 the final-round winners become end views, the second-round winners
            // become start views, and the first round is drawn without animation. In round 2 the
            // second-round winners are end views and the first-round winners are start views.
            switch (tourney.getCurrentRound()) {
                case 3:
                    setupRound(finalRoundIds, tourney.getThirdRound().getPlayers());
                case 2:
                    setupRound(secondRoundIds, tourney.getSecondRoundPlayers());
                case 1:
                    setupRound(firstRoundIds, tourney.getFirstRoundPlayers());
                    break;
                default:
                    break;
            }
            // Animations run only with the tree feature on, past round one, and while the logic
            // state is still 0. The end slots are made invisible before the animations are posted,
            // and the loader shows meanwhile.
            if (Config.enabled(FeatureDef.FT_ANIM_TOURNEY_TREE) && round != 1 && getLogicState()==0) {
                for (ProfileView c : animatedViewsEnd) {
                    c.setVisibility(View.INVISIBLE);
                }

                delayHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startWinnerAnimations();
                    }
                });
                setLoading(true);

            } else {
                setupTimer();

            }
        }
        return setup;
    }

    private void setupRound(int[] ids, List<Player> players) {
        // animationList is null once both lists are used. Players are read by slot index, so the
        // list needs at least ids.length entries.
        List<ProfileView> animationList = roundAnimations.isEmpty() ? null : roundAnimations.remove(0);
        for (int i = 0; i < ids.length; i++) {
            Player player = players.get(i);
            ProfileView imageView = findViewById(ids[i], ProfileView.class);

            if (setImageResource(imageView, player)) {
                // Only players whose image was set and who won in the current round are tagged and
                // queued for animation.
                if (animationList != null && tourney.isWinnerInCurrentRound(player)) {


                    imageView.setTag(player);
                    animationList.add(imageView);
                }
            }
        }
    }

    /**
     * Returns false only when the view is null or there is no nav manager, logging a report in
     * either case; otherwise it fills the avatar and returns true.
     */
    private boolean setImageResource(final ProfileView profileView, final Player player) {
        boolean ret = false;
        int placeholder;
        if (player instanceof User) {
            placeholder = R.drawable.drawing_avatar_player;
        } else {
            placeholder = R.drawable.drawing_avatar_opponent;
        }

        if (profileView == null) {
            AnalyticsHelper.logCrashlyticsException(new RuntimeException("null profileView "));
        } else if (getNavManager() == null) {
            AnalyticsHelper.logCrashlyticsException(new RuntimeException("no  context "));
        } else {
            ret = true;

            // With Facebook connected, the avatar loads through Picasso at a size chosen by screen
            // class, and the outline is set when loading succeeds or fails.
            if (getNavManager().getCurrentUser().isFacebookConnected()) {
                IAvatar.ProfileSize size;
                if (Config.isUiTabletLarge(getNavManager())) {
                    size = IAvatar.ProfileSize.large;
                } else {
                    size = IAvatar.ProfileSize.small;
                }
                AvatarHelper.getHandler(player, getNavManager(),size).
                        load(profileView.getImageView(), new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        profileView.setProfileOutline(true, player instanceof User);
                                    }

                                    @Override
                                    public void onError() {
                                        profileView.setProfileOutline(false);
                                    }
                                }
                        );
                if (player instanceof User) {
                    // The user's flag comes from the player's country, or else the SIM country as
                    // ISO2, or else the locale's ISO3 country, and is set only when positive.
                    // Opponents get their flag whenever it is non-zero.
                    Object telephonyService = getNavManager().getSystemService(Context.TELEPHONY_SERVICE);
                    int flagCode = player.getCountry();
                    if (flagCode < 0 && telephonyService != null) {
                        flagCode = getNavManager().getCountryHelper().getCountryIdIso2(((TelephonyManager) telephonyService).getSimCountryIso().toUpperCase());
                    }
                    if (flagCode < 0) {
                        flagCode = getNavManager().getCountryHelper().getCountryIdIso3(getResources().getConfiguration().locale.getISO3Country());
                    }
                    if (flagCode > 0) {
                        profileView.setCountry(flagCode);
                    }
                } else {
                    if (player.getCountry() != 0) {
                        profileView.setCountry(player.getCountry());
                    }
                }
            } else {
                // Without Facebook, every slot shows the user or opponent placeholder drawable and
                // no flag.
                profileView.setProfileOutline(false, player instanceof User);
                profileView.getImageView().setImageResource(placeholder);
            }
        }


        return ret;
    }

    /**
     * Returns true and never calls the base handler.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * This text shows in the last second of the countdown; it is replaced by the localized string
     * once a tourney is present.
     */
    String textGO = "GO";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Rotation stays off until setupTimer turns it back on.
        setCanRotate(false);

        tourney = getNavManager().getCurrentTourney();

        if (tourney == null) {
            // Without a current tourney the navigation is reinitialized and nothing else is set
            // up.
            getNavManager().getNavigation().init();

        } else {
            textGO = getString(R.string.go_start);
            TourneyHelper th = getNavManager().getTourneyHelper();
            if (th != null) {
                th.setTourneyWon(false);
            }
            if (isWorldTour()) {
                StarsHelper.setNumberOfStars(round, goldStarsContainer, getNavManager().getCurrentTourney());
            }
            setupCurrentRound();

        }

    }

    /**
     * This is the posted form of setupTimer; setupTimer removes any pending copy of it.
     */
    Runnable startTimer = new Runnable() {
        @Override
        public void run() {
            setupTimer();
        }
    };

    private void setupTimer() {
        // The null check means only the first call creates a timer; later calls from animation
        // callbacks do nothing.
        if (!isDetached() && countDownTimer == null) {
            setCanRotate(true);
            if (delayHandler != null) {
                delayHandler.removeCallbacks(startTimer);
            }
            // The timer ticks every 500 ms, counting down from milis. The int cast applies before
            // the division, so 3500 ms left shows 3 and 800 ms shows the GO text.
            countDownTimer = new CountDownTimer(milis, 500L) {
                @Override
                public void onTick(long l) {
                    milis = l;
                    int sec = (int) l / 1000;
                    if (txtCountdown != null) {
                        if (sec > 0) {
                            txtCountdown.setText(String.valueOf(sec));
                        } else {
                            txtCountdown.setText(textGO);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // Zero is stored so a saved state holds no remaining time.
                    milis = 0;
                    Logger.d("starting game");
                    navigationEvent(NavDef.Event.finish);
                }
            };
            setLoading(false);
            countDownTimer.start();
            // With logic state 1, setupCurrentRound no longer takes the animation path.
            setLogicState(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getNavManager() != null) {
            AvatarPackageHandler aph = getNavManager().getAvatarPackageHandler();
            if (aph != null) {
                // Each return to the screen asks the avatar package handler to process its queue.
                aph.checkQueue();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling stops onFinish from sending the navigation event after the fragment is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // and the winner animations still waiting to start
        delayHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public String getScreenName() {
        return "Pre Game";
    }
}
