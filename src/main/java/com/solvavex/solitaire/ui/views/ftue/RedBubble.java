/*
 * Supplies the red drawables to BubbleResource, which picks the down or up arrow from the tip's
 * direction.
 */
package com.solvavex.solitaire.ui.views.ftue;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.ftue.FtueEntity;

/**
 * The red tip bubble.
 */
public class RedBubble extends BubbleResource {

    public RedBubble(FtueEntity entity) {
        super(entity);
    }

    @Override
    public int getBackgroundResource() {
        return R.drawable.bg_bubble_red;
    }

    @Override
    protected int getArrowDown() {
        // Used when the bubble sits above its target.
        return R.drawable.bubble_arrow_red_down;
    }

    @Override
    protected int getArrowUp() {
        // Used when the bubble is not above its target.
        return R.drawable.bubble_arrow_red_up;
    }
}
