/*
 * Shows a volume slider and a mute box bound to the app's SoundPoolManager. The panel is placed so
 * its bottom meets the topMargin argument. The slider maps 0..100 onto the manager's 0..1 volume,
 * and only moves made by the user are written back. Releasing the slider plays a shuffle sound as
 * a sample. A tap on the root view and the back key both hide the dialog through the nav manager.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.sounds.SoundPoolManager;

/**
 * The sound dialog of the board: volume and mute, shown just above the sound button (argument
 * "topMargin": the button's top); a tap outside closes it.
 */
public class SoundFragment extends AnalyticsFragment {

    private int topMargin;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sound;
    }

    @Override
    protected void setParams(Bundle params) {
        super.setParams(params);
        // Without a bundle, topMargin stays 0 and the panel stays at the top.
        if (params != null) {
            topMargin = params.getInt("topMargin");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final SoundPoolManager sounds = getNavManager().getSoundManager();
        final View panel = findViewById(R.id.soundPanel);
        // the panel ends where the sound button starts
        panel.post(new Runnable() {
            @Override
            public void run() {
                // For example, topMargin 900 and a 300 px panel move the panel down 600; a panel
                // taller than topMargin stays at 0 rather than going above the top.
                panel.setTranslationY(Math.max(0, topMargin - panel.getHeight()));
            }
        });

        SeekBar seekVolume = findViewById(R.id.seekVolume, SeekBar.class);
        seekVolume.setMax(100);
        // For example, a volume of 0.754 becomes progress 75.
        seekVolume.setProgress(Math.round(sounds.getVolume() * 100));
        seekVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are written back, so progress set from code leaves the volume
                // alone.
                if (fromUser) {
                    sounds.setVolume(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                playSound("cards_shuffle_mono");
            }
        });

        CheckBox chkMute = findViewById(R.id.chkMute, CheckBox.class);
        chkMute.setChecked(sounds.isMuteSetting());
        chkMute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sounds.setMuteSetting(isChecked);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNavManager().hideDialogFragment();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        getNavManager().hideDialogFragment();
        // True marks back as handled once the dialog is hidden.
        return true;
    }

    @Override
    public String getScreenName() {
        return "Sound";
    }
}
