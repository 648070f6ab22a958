package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.social.facebook.og.StoryHandler;

/**
 * Base of the small offer and notice screens (layout fragment_offer_prompt): an icon, a title,
 * a message, an action button and a close button.
 */
public abstract class PromptFragment extends AnalyticsFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_offer_prompt;
    }

    protected abstract int getTitleRes();

    protected abstract String getMessage();

    protected abstract int getActionRes();

    protected abstract void onAction();

    protected int getIconRes() {
        return R.drawable.scr_icon_magic;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewById(R.id.imgIcon, ImageView.class).setImageResource(getIconRes());
        findViewById(R.id.txtTitle, TextView.class).setText(getTitleRes());
        setMessage(getMessage());
        Button btnAction = findViewById(R.id.btnAction, Button.class);
        btnAction.setText(getActionRes());
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction();
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected void setMessage(String message) {
        findViewById(R.id.txtMessage, TextView.class).setText(message);
    }

    /**
     * Closes the screen; when the flag is on and a story can be published, the Open Graph story
     * of the dimension is shared first (the story flow closes the screen when it posts silently).
     */
    protected void closeSharing(FeatureDef storyFlag, DimensionDef.DimensionId story) {
        if (Config.enabled(storyFlag) && StoryHandler.canPublishExplicitStory(getNavManager())) {
            boolean dialogShown = StoryHandler.doPublishExplicitImplicitFlow(getNavManager(), story, new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        onClose();
                    }
                }
            });
            if (!dialogShown) {
                return;
            }
        }
        onClose();
    }
}
