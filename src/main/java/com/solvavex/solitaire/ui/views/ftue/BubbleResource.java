package com.solvavex.solitaire.ui.views.ftue;

import com.solvavex.solitaire.game.ftue.FtueEntity;

/**
 * The drawables of a tip bubble: its background and the arrow for the tip's direction.
 */
public abstract class BubbleResource {

    protected final FtueEntity entity;

    public BubbleResource(FtueEntity entity) {
        this.entity = entity;
    }

    /**
     * The arrow points down at the target when the bubble sits above it, up otherwise.
     */
    public int getArrowResource() {
        return entity.getDirection() == FtueEntity.PositionType.ABOVE ? getArrowDown() : getArrowUp();
    }

    public abstract int getBackgroundResource();

    protected abstract int getArrowDown();

    protected abstract int getArrowUp();
}
