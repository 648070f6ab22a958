/*
 * Shows the countdown until a free tourney can start, using the wait time from the nav manager's
 * tourney helper. onResume starts a CountDownTimer when no tourney is available. Each one-second
 * tick rewrites an mm:ss label and counts down an ad timeout that requests an interstitial ad.
 * When the timer finishes, the screen navigates to start_free unless cancelTimer has flagged it as
 * canceled, and onPause does exactly that. In onViewCreated, the start button lets the player skip
 * the wait by spending magic or else opens the magic store; the same method wires the banner ad,
 * the bottom menu and an optional close button. Subclasses adjust behaviour through isTourneyWon,
 * shouldStartCountDown, winTourney and trackSkipCooldown.
 */
package com.solvavex.solitaire.ui.modals;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ads.AdsPlacementDef;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.modules.AvatarPackageHandler;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.event.NavEvent;
import com.solvavex.solitaire.sales.cdn.SaleInfo;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.ui.views.CustomWebView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.mready.evo.drawer.annotations.Debug;

/**
 * Cooldown fragment.
 **/
@SuppressLint("ValidFragment")
public class CooldownFragment extends BasicSharingFragment {
    private RelativeLayout adContainer;
    private RelativeLayout adContainerParent;
    private SaleInfo availableSale;

    protected TextView txtCountdown;

    /**
     * Used for analytics only.
     * Label of the last skip attempt that did not skip the cooldown; null otherwise.
     */
    protected String mSkipLabel;
    private CountDownTimer countDownTimer;
    /**
     * Starts at ADS_TIMEOUT_SECONDS and drops by one per tick while not paused. The interstitial
     * is requested when it reaches 0, and nothing shown resets it, so this happens at most once
     * per instance.
     */
    private int adsTimeoutSeconds = ADS_TIMEOUT_SECONDS;
    private boolean adsTimeoutPaused;
    private static final int ADS_TIMEOUT_SECONDS = 10;
    /**
     * Set from the show_sale argument; it stays true when that key is absent.
     */
    private boolean firstShowSale = true;
    private View btnSaleContainer;
    protected CustomWebView mButtonWebView;
    /**
     * The time of the last magic use in milliseconds, where 0 means magic has not been used yet.
     */
    protected long tsMagicUsed = 0;
    private static final long MAGIC_USE_COOLDOWN_MS = 1000;

    /**
     * Set by cancelTimer. While true, onCounterFinished updates the label but neither tracks nor
     * navigates.
     */
    boolean isCanceled = false;
    private View adPlaceholder;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_tourney;
    }

    @Override
    protected void setParams(Bundle params) {
        super.setParams(params);
        if (params.containsKey("show_sale")) {
            firstShowSale = params.getBoolean("show_sale");
        }
    }

    /**
     * Returns true only when the nav manager and tourney helper both exist and the helper reports
     * a positive wait time.
     */
    public boolean isCooldownRunning() {
        return getNavManager() != null && getNavManager().getTourneyHelper() != null
                && getNavManager().getTourneyHelper().getTourneyWaitTime() > 0;
    }

    public static CooldownFragment get(boolean showSale) {
        Bundle b = new Bundle();
        b.putBoolean("show_sale", showSale);
        CooldownFragment cf = new CooldownFragment();
        cf.setArguments(b);
        return cf;
    }

    /**
     * The base returns false, which selects the "lost" magic labels and the cooldown ad placement
     * for a lost tourney.
     */
    public boolean isTourneyWon(){
        return false;
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        final View btnStartTourney = getView().findViewById(R.id.btnStartTourney);
        if (btnStartTourney != null ) {
            btnStartTourney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stopping the timer first keeps its onFinish from also navigating. In the
                    // store branch the countdown stays stopped until setupCountdown runs again.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }

                    if (getNavManager().getMagicHelper().getAvailableMagic() > 0) {
                        // Forcing 1 second cooldown between using magic.
                        if (tsMagicUsed > 0 && System.currentTimeMillis() - tsMagicUsed < MAGIC_USE_COOLDOWN_MS)
                            return;
                        tsMagicUsed = System.currentTimeMillis();

                        // Magic is spent first; the skip and analytics are recorded before
                        // startNewTourney posts tourney_start.
                        getNavManager().getMagicHelper().useMagic();

                        trackSkipCooldown("magic", true);
                        GoogleAnalyticsHandler.trackMagicOut(EventDefinitions.Category.magic, isTourneyWon() ? EventDefinitions.LabelMagicOut.start_tourney_won : EventDefinitions.LabelMagicOut.start_tourney_lost, 1);
                        if (isWorldTour()) {
                            GoogleAnalyticsHandler.trackMagicOut(EventDefinitions.Category.magic_wt, isTourneyWon() ? EventDefinitions.LabelMagicOut.start_tourney_won : EventDefinitions.LabelMagicOut.start_tourney_lost, 1);
                        }
                        GoogleAnalyticsHandler.trackTournament(EventDefinitions.ActionTournament.start, EventDefinitions.LabelTournament.with_magic);

                        startNewTourney();
                        AnalyticsHelper.logEvent("EV_MAGIC_USED", AnalyticsHelper.getMagicUsedParams(true));
                    } else {
                        // A failed skip records "magic" as mSkipLabel before the store opens.
                        trackSkipCooldown("magic", false);
                        getNavManager().showMagicStore(true);
                    }
                }
            });
        }

        adContainer = (RelativeLayout)findViewById(R.id.adContainer);
        adPlaceholder = findViewById(R.id.adPlaceholder);
        if (Config.enabled(FeatureDef.FT_ENABLE_NATIVE_SALE_BUTTON)) {
            adContainerParent = (RelativeLayout)findViewById(R.id.adContainerParent);
        }

        // The banner placement depends on isTourneyWon, so subclasses that report a win get a
        // different zone.
        final String placementZone = getNavManager().getAdPlacementZone(
                AdsPlacementDef.AdUnitType.MOBILE_BANNER,
                AdsPlacementDef.AdUnitPlacement.getCooldown(isTourneyWon()));
        getNavManager().setupAdContainer(adContainer, placementZone, this);
        setupBottomMenu();

        final View btnClose = findViewById(R.id.btnClose);
        if (btnClose != null) {
            // When the feature is on, close behaves like back and then requests an interstitial ad
            // for the cooldown placement.
            if (Config.enabled(FeatureDef.FT_BTN_CLOSE_COOLDOWN)) {
                btnClose.setVisibility(View.VISIBLE);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                        final String placementZone = getNavManager().getAdPlacementZone(
                                AdsPlacementDef.AdUnitType.MOBILE_INTERSTITIAL,
                                AdsPlacementDef.AdUnitPlacement.getCooldown(isTourneyWon()));
                        getNavManager().setupInterstitialAd(placementZone);
                    }
                });
            } else {
                btnClose.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each button is optional in the layout. Leaderboard and statistics show a toast instead of
     * navigating when their feature flag is off.
     */
    private void setupBottomMenu() {
        if (getView() != null) {
            View btnLeaderboard = getView().findViewById(R.id.btnLeaderboardsContainer);
            if(btnLeaderboard != null) {
                btnLeaderboard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(Config.enabled(FeatureDef.FT_LEADERBOAR_API)) {
                            navigationEvent(NavDef.Event.leaderboard);
                        } else {
                            Toast.makeText(getNavManager(), getString(R.string.leaderboard_not_available), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            //SETTINGS
            View btnSettings = getView().findViewById(R.id.btnSettingsContainer);
            if(btnSettings != null) {
                btnSettings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigationEvent(NavDef.Event.settings);
                    }
                });
            }

            //STATISTICS
            View btnStatistics = getView().findViewById(R.id.btnStatsContainer);
            if(btnStatistics != null) {
                btnStatistics.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(Config.enabled(FeatureDef.FT_STATISTICS)) {
                            navigationEvent(NavDef.Event.stats);
                        }else{
                            Toast.makeText(getNavManager(), getString(R.string.stats_not_available), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing true sets isCanceled and stops the timer, so no stale finish navigates while the
        // screen is paused.
        cancelTimer(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A countdown is set up only while no tourney is available, as decided by
        // shouldStartCountDown.
        if(shouldStartCountDown()) {
            setupCountdown();
        }

        if (getNavManager() != null) {
            AvatarPackageHandler aph = getNavManager().getAvatarPackageHandler();
            if (aph != null) {
                aph.checkQueue();
            }
        }
    }

    protected boolean shouldStartCountDown(){
        return !(getNavManager().getTourneyHelper().isTourneyAvailable());
    }

    @Override
    protected String getSharingMessage(String code) {
        return "";
    }

    private void setupCountdown(){
        txtCountdown = (TextView) getView().findViewById(R.id.txtCountdown);
        // If the wait has already elapsed, the flag is cleared and the finish path runs at once,
        // so the free tourney starts without a timer.
        if (getNavManager().getTourneyHelper().getTourneyWaitTime() <= 0) {
            // Already finished. Start free tourney right away.
            isCanceled = false;
            onCounterFinished();
        } else {
            // One second is added to the helper's wait. For example, 59,400 ms becomes 60,400 and
            // shows as "01:00". The total is capped at TourneyHelper.TOURNEY_WAIT_MS.
            long waitTime = getNavManager().getTourneyHelper().getTourneyWaitTime() + 1000;
            // Cap this just in case. If we allow an endless countdown, that could be a bug.
            if (waitTime > TourneyHelper.TOURNEY_WAIT_MS)
                waitTime = TourneyHelper.TOURNEY_WAIT_MS;

            setCountdownText(waitTime);

            countDownTimer = new CountDownTimer(waitTime, 1000) {
                public void onTick(long millisUntilFinished) {
                    setCountdownText(millisUntilFinished);

                    if (adsTimeoutSeconds > 0 && !adsTimeoutPaused) {
                        adsTimeoutSeconds--;
                        if (adsTimeoutSeconds == 0) {
                            showInterstitialAd();
                        }
                    }
                }

                public void onFinish() {
                    onCounterFinished();
                }
            };

            countDownTimer.start();
            // The flag is cleared only after the timer starts, so a fresh countdown can navigate
            // on finish again.
            isCanceled = false;
        }
    }

    /**
     * A finish reached here counts as a successful "timer" skip, which clears mSkipLabel before
     * navigating.
     */
    protected void onCounterFinished() {
        txtCountdown.setText("00:00");
        if (!isCanceled) {
            trackSkipCooldown("timer", true);
            navigationEvent(NavDef.Event.start_free);
        }
    }

    /**
     * Passing false only clears the flag; it does not restart a stopped timer.
     */
    protected void cancelTimer(boolean cancel) {
        isCanceled = cancel;
        if (isCanceled && countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    protected void setAdsTimeoutPaused(boolean paused) {
        adsTimeoutPaused = paused;
    }

    protected void showInterstitialAd() {
        // Ad setup needs the nav manager, so a tick arriving after detach returns early.
        if(getNavManager() == null || this.isDetached()){
            return;
        }
        final String placementZone = getNavManager().getAdPlacementZone(
                AdsPlacementDef.AdUnitType.MOBILE_INTERSTITIAL,
                AdsPlacementDef.AdUnitPlacement.getCooldown(isTourneyWon()));
        getNavManager().setupInterstitialAd(placementZone);
    }

    protected void setCountdownText(long time) {
        // Ticks can arrive after the fragment is removed, so the label is touched only while the
        // fragment is added.
        if (!isAdded()) {
            return;
        }

        // Whole minutes, then the seconds left over. For example, 125,000 ms gives 2 minutes and
        // 125 − 120 = 5 seconds, shown as "02:05".
        txtCountdown.setText(String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(time),
                TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(time))));
    }

    @Debug.Action
    protected void startNewTourney(){
        // Posts the tourney_start navigation event on the global bus rather than navigating
        // directly.
        GlobalEventBus.get().post(new NavEvent(this, NavDef.Event.tourney_start));
    }

    @Debug.Action
    protected void appStore() {
        getNavManager().showAppStore();
    }

    @Debug.Action
    protected void cooldownWinner(){
        // Marks the tourney as won on the helper before opening cooldown_options.
        getNavManager().getTourneyHelper().setTourneyWon(true);
        navigationEvent(NavDef.Event.cooldown_options);
    }

    @Debug.Action
    protected void winATourney(){
        winTourney();
    }

    @Debug.Action
    protected void goToRound3(){}

    @Debug.Action
    protected void showWTMap(){
        navigationEvent(NavDef.Event.tourney_flow_wt);
    }

    /**
     * A no-op hook in this class; winATourney calls it.
     */
    protected void winTourney(){}

    @Override
    protected void trackEvent(EventDefinitions.ActionShare action, EventDefinitions.LabelShare label) {}

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public String getScreenName() {
        return "Cooldown";
    }

    /**
     * A successful skip clears mSkipLabel, and a failed one stores its label. The base always
     * returns false.
     */
    protected boolean trackSkipCooldown(String label, boolean skipped) {
        if (skipped) {
            mSkipLabel = null;
        } else {
            mSkipLabel = label;
        }
        return false;
    }
}
