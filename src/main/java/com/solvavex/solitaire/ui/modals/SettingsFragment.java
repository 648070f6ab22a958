/*
 * Builds the settings modal and wires each row: Facebook connect toggle, FAQ, magic store, Play
 * Games achievements, leaderboards, stats and close. Amazon builds inflate a reduced layout, and
 * the rest inflate the full one. The Facebook toggle shows the connection state stored on User and
 * is refreshed when the view is created, on each resume and right after a disconnect. Leaderboards
 * and stats open only when their feature flag is enabled; otherwise a short toast says they are
 * not available.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.games.Games;
import com.solvavex.android.util.ReleaseConfig;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.social.facebook.FacebookHelper;

public class SettingsFragment extends AnalyticsFragment {
    /**
     * Request code passed with the achievements intent in onGameServices.
     */
    public final static int REQUEST_LEADERBOARD = 0;

    private ToggleButton fbToggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if(ReleaseConfig.isAmazon()) {
            return inflater.inflate(R.layout.fragment_settings_reduced, container,
                    false);
        } else {
            return inflater.inflate(R.layout.fragment_settings, container,
                    false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        fbToggle = findViewById(R.id.btnFbToggle, ToggleButton.class);

        // The click is handled on the container, not the toggle, and the toggle's current checked
        // state decides between connect and disconnect.
        findViewById(R.id.btnFbToggleContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the toggle mirrors the stored connection, unchecked means not connected,
                // so a connect navigation event is fired. Checked means connected, so the app
                // disconnects, reads the state again into the toggle and tracks the disconnect.
                if (!fbToggle.isChecked()) {
                    // btn not checked -> so we need to log in
                    navigationEvent(NavDef.Event.facebook_connect);
                } else {
                    // user disconnects
                    FacebookHelper.disconnectFacebook(getActivity());
                    setFacebookStatus();
                    GoogleAnalyticsHandler.trackFacebook(EventDefinitions.ActionFacebook.disconnect, null, 0);
                }
            }
        });
        findViewById(R.id.btnFaqContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationEvent(NavDef.Event.faq);
            }
        });
        findViewById(R.id.btnMagicStoreContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNavManager().showMagicStore(false);
            }
        });
        findViewById(R.id.btnPlayGamesContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only Play builds act on the Play Games row; in other builds the tap does
                // nothing.
                if (ReleaseConfig.isPlay()) {
                    onGameServices();
                }
            }
        });
        findViewById(R.id.btnLeaderboardsContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FT_LEADERBOAR_API decides between navigating to the leaderboard and showing a
                // toast.
                if (Config.enabled(FeatureDef.FT_LEADERBOAR_API)) {
                    navigationEvent(NavDef.Event.leaderboard);
                } else {
                    Toast.makeText(getNavManager(), getString(R.string.leaderboard_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.btnStatsContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.enabled(FeatureDef.FT_STATISTICS)) {
                    navigationEvent(NavDef.Event.stats);
                } else {
                    Toast.makeText(getNavManager(), getString(R.string.stats_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close goes through this fragment's own back handling.
                onBackPressed();
            }
        });


        // Sets the toggle's first state from the stored connection before any click can happen.
        setFacebookStatus();
    }

    /**
     * start the google play game services activity
     */
    public void onGameServices() {
        // When signed in, it launches the achievements screen with REQUEST_LEADERBOARD. A
        // SecurityException from building the intent ends the method early.
        if (getNavManager().isSignedIn()) {
            try {
                startActivityForResult(Games.Achievements.getAchievementsIntent(getNavManager().getApiClient()), REQUEST_LEADERBOARD);
            } catch (SecurityException se) {
                //ignore because we are not signed in
                return;
            }
        }
        // Starts the user-initiated sign-in. The only path that skips this line is the
        // SecurityException return.
        getNavManager().beginUserInitiatedSignIn();
    }

    @Override
    public void onResume() {
        // Reads the state again so that a connection made or lost while another screen was shown
        // appears on return.
        super.onResume();
        // set connect status
        setFacebookStatus();
    }

    /**
     * sets the connect status of the settings view
     */
    public void setFacebookStatus() {
        // A new User is built from the activity on each call, so the toggle always reflects the
        // current stored Facebook flag.
        User user = new User(getActivity());
        fbToggle.setChecked(user.isFacebookConnected());
    }


    @Override
    public String getScreenName() {
        return "Settings";
    }

}
