/*
 * Shows the remaining tourney wait as mm:ss text and as a circular progress view. Each resume
 * calls setupCountdown, which reads the wait from the tourney helper, shows it at once and starts
 * a one-second CountDownTimer whose ticks update both views. onPause cancels that timer, so the
 * countdown is rebuilt from the current remaining wait on the next resume. setupCountdown looks up
 * the label through getView(), so it relies on the view having been created first.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavex.android.util.IDManager;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.ui.BaseFragment;
import com.solvavex.solitaire.ui.views.MainMenuCooldownCircle;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.mready.android.utils.Logger;

/**
 * Cooldown modal that counts down the tourney wait on a text label and a circular progress view,
 * restarting from the remaining wait on every resume.
 */
public class MainMenuCooldown extends BaseFragment {

    /**
     * Looked up again on every setupCountdown call, so it always points at the current view's
     * label.
     */
    TextView txtCountdown;

    @Override
    protected int getLayoutId() {
        return R.layout.main_menu_cooldown;
    }

    ImageView btnCloseCooldownModal;
    View btnCooldownStartTourney;
    MainMenuCooldownCircle countdownCircle;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        countdownCircle = (MainMenuCooldownCircle) v.findViewById(R.id.countdownCircle);

        btnCooldownStartTourney = v.findViewById(R.id.btnCooldownStartTourney);
        btnCooldownStartTourney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btnCloseCooldownModal = (ImageView) v.findViewById(R.id.btnCloseCooldownModal);
        btnCloseCooldownModal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        idManager = new IDManager(getNavManager());
        String deviceId = idManager.getUniqueDeviceID(IDManager.Strategy.FALLBACK);
        Logger.d("Device id is " + deviceId);
        return v;
    }

    private IDManager idManager;

    @Override
    public void onResume() {
        super.onResume();
        setupCountdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume starts it again from the remaining wait.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    private CountDownTimer countDownTimer;

    private void setupCountdown() {
        txtCountdown = (TextView) getView().findViewById(R.id.mainMenuCooldownCountdownText);
        // Cancels any earlier timer first, so two timers never update the same views.
        if (countDownTimer != null)
            countDownTimer.cancel();
        // Negative waits are clamped to 0; a zero-length CountDownTimer goes straight to onFinish,
        // which shows "00:00" and an empty circle.
        long milis = Math.max(0, getNavManager().getTourneyHelper().getTourneyWaitTime());
        // CountDownTimer delivers its first onTick only after start, so the remaining time is
        // shown right away.
        setCountdownText(milis);//show at the first time the text with the maxim time
        countDownTimer = new CountDownTimer(milis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setCountdownText(millisUntilFinished);
                float delta = millisUntilFinished * 1F;
                // Converts the remaining time to degrees of a full circle; the float math avoids
                // integer truncation. For example, half of TOURNEY_WAIT_MS remaining gives 180.
                float progress = delta * 360 / TourneyHelper.TOURNEY_WAIT_MS;
                countdownCircle.setCircleAnimationProgress(progress);
            }

            @Override
            public void onFinish() {
                onCounterFinished();
                // Clears the circle, because the last tick may still have left part of an arc
                // drawn.
                countdownCircle.setCircleAnimationProgress(0);
            }
        };
        countDownTimer.start();
    }

    protected void setCountdownText(long milis) {
        // Skips the update when the fragment is not attached to its activity.
        if (isAdded()) {
            // The seconds are what is left after whole minutes. For example, 125000 ms gives 2
            // minutes and 125 - 120 = 5 seconds, shown as "02:05". Minutes are not capped, so
            // 3700000 ms shows "61:40".
            String text = String.format(Locale.getDefault(), "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(milis),
                    TimeUnit.MILLISECONDS.toSeconds(milis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milis)));

            txtCountdown.setText(text);
        }
    }

    protected void onCounterFinished() {
        // The last tick can fire with about a second still left, so the final text is set
        // explicitly.
        txtCountdown.setText("00:00");
    }

    private void setResources() {

    }

}
