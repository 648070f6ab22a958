/*
 * Supplies the lime drawables to BubbleResource, which picks the down or up arrow from the tip's
 * direction.
 */
package com.solvavex.solitaire.ui.views.ftue;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.ftue.FtueEntity;

/**
 * The lime tip bubble.
 */
public class LimeBubble extends BubbleResource {

    public LimeBubble(FtueEntity entity) {
        super(entity);
    }

    @Override
    public int getBackgroundResource() {
        return R.drawable.bg_bubble_lime;
    }

    @Override
    protected int getArrowDown() {
        // Used when the bubble sits above its target.
        return R.drawable.bubble_arrow_lime_down;
    }

    @Override
    protected int getArrowUp() {
        // Used when the bubble is not above its target.
        return R.drawable.bubble_arrow_lime_up;
    }
}
