package com.solvavex.solitaire.worldtour.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ui.modals.AnalyticsFragment;

/**
 * The world tour's one-time explanation (NavDef tutorial_world_tour); Continue finishes it and the
 * flow goes on to the map.
 */
public class WorldTourTutorialFragment extends AnalyticsFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_world_tour_tutorial;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
    }

    @Override
    public String getScreenName() {
        return "World Tour Tutorial";
    }
}
