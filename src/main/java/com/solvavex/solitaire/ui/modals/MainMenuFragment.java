package com.solvavex.solitaire.ui.modals;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.ui.BaseFragment;

/**
 * The home screen (NavDef root): Play starts the tourney flow, World Tour the world-tour flow as
 * its flags allow, and the secondary buttons open settings, store, stats, leaderboard, Facebook
 * connect and help. While no tourney is available the cooldown ring shows the wait.
 */
public class MainMenuFragment extends BaseFragment {

    private static final IntegerDimension ROLLOUT_WORLD_TOUR = new IntegerDimension(DimensionDef.DimensionId.rollout_world_tour, DimensionDef.IntegerKey.selection_value);
    /**
     * Values of the rollout dimension: 0 leaves the feature flag in charge, 1 is off, 2 is on.
     */
    private static final int ROLLOUT_IGNORE = 0;
    private static final int ROLLOUT_TRUE = 2;
    private static final String TAG_COOLDOWN = "main_menu_cooldown";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_menu;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onClick(R.id.btnPlay, new Runnable() {
            public void run() {
                navigationEvent(NavDef.Event.tourney_flow);
            }
        });
        View btnWorldTour = findViewById(R.id.btnWorldTour);
        btnWorldTour.setVisibility(isWorldTourAvailable() ? View.VISIBLE : View.GONE);
        onClick(R.id.btnWorldTour, new Runnable() {
            public void run() {
                onWorldTour();
            }
        });
        onClick(R.id.btnSettings, new Runnable() {
            public void run() {
                navigationEvent(NavDef.Event.settings);
            }
        });
        onClick(R.id.btnStore, new Runnable() {
            public void run() {
                getNavManager().showMagicStore(true);
            }
        });
        onClick(R.id.btnStats, new Runnable() {
            public void run() {
                openIfEnabled(FeatureDef.FT_STATISTICS, NavDef.Event.stats, R.string.stats_not_available);
            }
        });
        onClick(R.id.btnLeaderboard, new Runnable() {
            public void run() {
                openIfEnabled(FeatureDef.FT_LEADERBOAR_API, NavDef.Event.leaderboard, R.string.leaderboard_not_available);
            }
        });
        onClick(R.id.btnFacebook, new Runnable() {
            public void run() {
                navigationEvent(NavDef.Event.facebook_connect);
            }
        });
        onClick(R.id.btnHelp, new Runnable() {
            public void run() {
                navigationEvent(NavDef.Event.tutorial);
            }
        });
    }

    /**
     * Back on the main menu is not consumed, so it leaves the app.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        findViewById(R.id.btnFacebook).setVisibility(getNavManager().getCurrentUser().isFacebookConnected() ? View.GONE : View.VISIBLE);
        showCooldown(!getNavManager().getTourneyHelper().isTourneyAvailable());
    }

    /**
     * Shows or removes the cooldown ring (a MainMenuCooldown in the cooldown container).
     */
    private void showCooldown(boolean show) {
        Fragment cooldown = getChildFragmentManager().findFragmentByTag(TAG_COOLDOWN);
        findViewById(R.id.mainMenuCooldownContainer).setVisibility(show ? View.VISIBLE : View.GONE);
        if (show && cooldown == null) {
            getChildFragmentManager().beginTransaction().add(R.id.mainMenuCooldownContainer, new MainMenuCooldown(), TAG_COOLDOWN).commit();
        } else if (!show && cooldown != null) {
            getChildFragmentManager().beginTransaction().remove(cooldown).commit();
        }
    }

    private boolean isWorldTourAvailable() {
        int rollout = ROLLOUT_WORLD_TOUR.get();
        return rollout == ROLLOUT_IGNORE ? Config.enabled(FeatureDef.FT_WORLD_TOUR) : rollout == ROLLOUT_TRUE;
    }

    /**
     * "Coming soon" while so flagged; the Facebook login first where the world tour requires it;
     * otherwise the world-tour tutorial (skipped after its first run) and the map.
     */
    private void onWorldTour() {
        if (Config.enabled(FeatureDef.FT_WORLD_TOUR_COMING_SOON)) {
            Toast.makeText(getNavManager(), R.string.world_tour_coming_soon, Toast.LENGTH_SHORT).show();
        } else if (Config.enabled(FeatureDef.FT_WORLD_TOUR_FACEBOOK_LOGIN_MANDATORY) && !getNavManager().getCurrentUser().isFacebookConnected()) {
            navigationEvent(NavDef.Event.facebook_connect);
        } else {
            navigationEvent(NavDef.Event.tutorial_world_tour, NavDef.Event.tourney_flow_wt);
        }
    }

    private void openIfEnabled(FeatureDef feature, NavDef.Event event, int notAvailableResId) {
        if (Config.enabled(feature)) {
            navigationEvent(event);
        } else {
            Toast.makeText(getNavManager(), notAvailableResId, Toast.LENGTH_SHORT).show();
        }
    }

    private void onClick(int id, final Runnable action) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
    }
}
