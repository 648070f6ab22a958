/*
 * Describes one tutorial hint tied to a view id: its label, string resource, the side it is placed
 * on in portrait and landscape, timing, and a consumed flag. Only the non-transient fields reach
 * Gson: the label, landscape type, landscape flag, start time and consumed flag. FtueHelper
 * matches saved entries back to its own by label. A touch counter reports true from the second
 * consumeTouch call after each reset.
 */
package com.solvavex.solitaire.game.ftue;

import com.google.gson.annotations.SerializedName;

public class FtueEntity {
    public enum PositionType {
        LEFT, RIGHT, ABOVE, BELOW, COMPUTE};

    private String mLabel;
    private transient int mViewId;
    private PositionType mTypeLandscape;
    private boolean mLandscape = false;
    /**
     * Defaults to ABOVE; field initializers run before constructor bodies, so the three-argument
     * constructor copies ABOVE into mTypeLandscape.
     */
    private transient PositionType mType = PositionType.ABOVE;

    private transient int touchEventCounter = 2;

    private long startTime;
    private transient int duration = 0;

    private transient int targetX;
    private transient int targetY;

    public int getTargetY() {
        return targetY;
    }

    public void setTargetY(int targetY) {
        this.targetY = targetY;
    }

    public int getTargetX() {
        return targetX;
    }

    public void setTargetX(int targetX) {
        this.targetX = targetX;
    }

    // Persisted JSON key stays "e" so previously saved progress is still read
    @SerializedName("e")
    boolean consumed = false;

    public FtueEntity(int viewId, int stringResId, String label) {
        mViewId = viewId;
        mStringResId = stringResId;
        this.mLabel = label;
        mTypeLandscape = mType;
    }

    public FtueEntity(int viewId, int stringResId, String label, PositionType type) {
        mViewId = viewId;
        mStringResId = stringResId;
        this.mLabel = label;
        this.mType = type;
        mTypeLandscape = type;
    }

    public FtueEntity(int viewId, int stringResId, String label, PositionType type, PositionType typeLandscape) {
        mViewId = viewId;
        mStringResId = stringResId;
        this.mLabel = label;
        this.mType = type;
        mTypeLandscape = typeLandscape;
    }

    /**
     * Declared after the constructors but still assigned by all three, and transient, so the
     * resource id is never written to JSON.
     */
    private transient int mStringResId;

    /**
     * Counts down from 2: the first call after a reset leaves 1 and returns false, the second
     * reaches 0 and returns true, and further calls go negative and keep returning true.
     */
    public boolean consumeTouch() {
        touchEventCounter--;
        return touchEventCounter <= 0;
    }

    public void resetTouchCounter() {
        touchEventCounter = 2;
    }


    public int getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Landscape mode returns the landscape type, otherwise the portrait type; the one-argument
     * setDirection changes only the portrait side.
     */
    public PositionType getDirection() {
        return mLandscape ? mTypeLandscape : mType;
    }

    public void setLandscape(boolean value) {
        mLandscape = value;
    }
    public void setDirection(PositionType type) {
        this.mType = type;
    }

    public void setDirection(PositionType type, PositionType landscapeType) {
        this.mType = type;
        this.mTypeLandscape = landscapeType;
    }

    public int getViewId() {
        return mViewId;
    }

    public void setViewId(int viewId) {
        this.mViewId = viewId;
    }

    public int getStringResId() {
        return mStringResId;
    }

    public void setStringResId(int stringResId) {
        this.mStringResId = stringResId;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean value) {
        this.consumed = value;
    }

    /**
     * Reads only the portrait type, even when landscape mode is on.
     */
    public boolean isAbove() {
        return mType == PositionType.ABOVE;
    }
}
