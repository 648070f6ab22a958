/*
 * Stacks card views along one axis so that each card overlaps the one before it by a computed
 * offset, forming a solitaire pile. setCardContainer binds a CardContainer, turns its cards into
 * child views through the CardViewManager, and then follows the container through event-bus events
 * for added, removed and invalidated cards. onMeasure works out each visible child's offset,
 * stores it in the child's LayoutParams, and sums the offsets into the pile size and
 * nextChildStart. onLayout only reads those stored offsets, so a measure pass must come before it.
 * An optional background view sits at child index 0, and the card stacking skips it.
 */
package com.solvavex.solitaire.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavex.build.Config;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.events.CardAddedEvent;
import com.solvavex.solitaire.game.events.CardRemovedEvent;
import com.solvavex.solitaire.game.events.InvalidateEvent;
import com.solvavex.solitaire.ui.gameboard.CardViewManager;
import com.squareup.otto.Subscribe;

public class CardPileLayout extends ViewGroup {

    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    /**
     * Fractions of a card's measured height (vertical) or width (horizontal), used as
     * childrenOffsetPercent.
     */
    public static final float DEFAULT_CHILD_OFFSET_PERCENT = 0.1875f;
    public static final float DEFAULT_CHILD_OFFSET_PERCENT_LANDSCAPE = 0.1875f;
    public static final float DEFAULT_CHILD_OFFSET_PERCENT_PORTRAIT = 0.21875f;

    protected View backgroundView;

    private CardViewManager cardViewManager;
    private CardContainer cardContainer;

    // cached container width and height
    private int contentWidth;
    private int contentHeight;
    /**
     * The specs from the most recent onMeasure, which forceLayoutRefresh replays.
     */
    private int lastWidthSpec;
    private int lastHeightSpec;

    /**
     * These are only stored here and exposed through isGlow and getGlowPaint.
     */
    private boolean glow;
    private Paint glowPaint;

    private int orientation = VERTICAL;
    /**
     * -1 means no limit; otherwise only the last maxVisibleChildren cards are measured and laid
     * out.
     */
    private int maxVisibleChildren = -1;
    /**
     * When set, onMeasure overwrites childrenOffset from the available width.
     */
    private boolean fillContainer = false;
    private boolean lockAddedCards = false;
    private boolean useConstantOffset = false;
    private boolean reverse = false;
    /**
     * The base gap in pixels; the face-down, face-up and percentage rules in onMeasure scale it.
     */
    private float childrenOffset = 20;
    /**
     * Takes effect only while both this and childrenOffset are positive (see hasPercentageOffset).
     */
    private float childrenOffsetPercent = 0f;
    /**
     * The position along the stacking axis where a card appended to this pile would start;
     * onMeasure recomputes it.
     */
    private int nextChildStart = 0;

    protected boolean layoutDone = false;

    public CardPileLayout(Context context) {
        super(context);
        init(context);
    }

    public CardPileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The finally block recycles the TypedArray even if reading an attribute throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CardPileLayout, 0, 0);
        try {
            // attribute indices: 0 = orientation, 1 = card spacing, 2 = max visible cards
            childrenOffset = a.getDimension(R.styleable.CardPileLayout_cardSpacing, 20);
            orientation = a.getInt(R.styleable.CardPileLayout_android_orientation, VERTICAL);
            maxVisibleChildren = a.getInt(R.styleable.CardPileLayout_maxVisibleCards, -1);
        } finally {
            a.recycle();
        }

        // init runs after the attributes are read and only touches the glow fields and
        // childrenOffsetPercent, so the attribute values survive.
        init(context);
    }

    public void setChildOffsetPercent(float offsetPercent) {
        this.childrenOffsetPercent = offsetPercent;
    }

    private void init(Context context) {

        glow = false;
        glowPaint = new Paint();
        glowPaint.setColor(0x99CC);
        glowPaint.setAlpha(100);

        // On tablets, percentage offsets are switched on; they still need childrenOffset > 0 to
        // apply.
        if(Config.isUiTablet(context)) {
            setChildOffsetPercent(DEFAULT_CHILD_OFFSET_PERCENT);
        }
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setMaxVisibleChildren(int maxVisibleChildren) {
        this.maxVisibleChildren = maxVisibleChildren;
    }

    public void setFillContainer(boolean fillContainer) {
        this.fillContainer = fillContainer;
    }

    public void setUseConstantOffset(boolean useConstantOffset) {
        this.useConstantOffset = useConstantOffset;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public int getMaxVisibleChildren() {
        return maxVisibleChildren;
    }

    public boolean isFillContainer() {
        return fillContainer;
    }

    public void setLockAddedCards(boolean lockAddedCards) {
        this.lockAddedCards = lockAddedCards;
    }

    public void setGlow(boolean glow) {
        this.glow = glow;
    }

    /**
     * The view must be non-null, because it is dereferenced. Inserting at index 0 is what lets
     * onMeasure and onLayout treat the first child as the background.
     */
    public void setBackgroundView(View view) {
        if(backgroundView != null) {
            removeView(backgroundView);
        }

        backgroundView = view;
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(view, 0);
    }

    public float getChildrenOffset() {
        return childrenOffset;
    }

    public void setChildrenOffset(float offset) {
        childrenOffset = offset;
    }

    public void setCardViewManager(CardViewManager cardViewManager) {
        this.cardViewManager = cardViewManager;
    }

    public CardContainer getCardContainer() {
        return cardContainer;
    }

    /**
     * cardViewManager must already be set, because addCard may build views. The event bus is
     * registered last, so events arrive only after the existing cards are children. With no bus,
     * the layout stops tracking the container.
     */
    public void setCardContainer(CardContainer cardContainer) {
        this.cardContainer = cardContainer;
        this.cardContainer.setView(this);

        // add existing cards
        for(Card card : cardContainer.getAllCards()) {
            addCard(card);
        }
        if(cardContainer.getEventBus() != null) {
            cardContainer.getEventBus().register(this);
        }
    }

    @Subscribe
    public void onCardAdded(CardAddedEvent e) {
        // With lockAddedCards, every card in the container is locked. The event's card is then
        // unlocked, which happens in every case, leaving the newly added card unlocked.
        if(lockAddedCards) {
            for(Card card : cardContainer.getAllCards()) {
                card.setLocked(true);
            }
        }
        e.card.setLocked(false);
        addCard(e.card);
    }

    @Subscribe
    public void onCardRemoved(CardRemovedEvent e) {
        // Unlocks the removed card and, if any remain, the container's new last card so it can be
        // moved again. The size check keeps getLast off an empty list.
        if(lockAddedCards) {
            e.card.setLocked(false);
            if(cardContainer.getAllCards().size() > 0) {
                cardContainer.getAllCards().getLast().setLocked(false);
            }
        }
        removeView(e.card.getCardView());
    }

    @Subscribe
    public void onContainerInvalidated(InvalidateEvent e) {
        // addCard detaches each view first, so this re-appends every card view in container order.
        for(Card card : cardContainer.getAllCards()) {
            addCard(card);
        }
    }

    /**
     * The view is built lazily. It is detached first because a View can have only one parent; if
     * it is already a child here, it moves to the end.
     */
    private void addCard(Card card) {
        if(card.getCardView() == null) {
            cardViewManager.buildViewForCard(card);
        }
        card.getCardView().removeFromParent();

        addView(card.getCardView());
    }

    public int getNextChildStart() {
        return nextChildStart;
    }

    public boolean isLayoutDone() {
        return layoutDone;
    }

    @SuppressLint("WrongCall")
    public void forceLayoutRefresh() {
        onMeasure(lastWidthSpec, lastHeightSpec);
        onLayout(true, 0, 0, 0, 0);
        requestLayout();
    }

    /**
     * A hook that chooses the child height mode in vertical orientation; the default UNSPECIFIED
     * lets each card take its own height.
     */
    protected int childHeightModeUnspecified(int parentHeightSpec) {
        return MeasureSpec.UNSPECIFIED;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        lastWidthSpec = widthMeasureSpec;
        lastHeightSpec = heightMeasureSpec;

        int widthSizeMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSizeMode = MeasureSpec.getMode(heightMeasureSpec);

        int paddingHeight = getPaddingTop() + getPaddingBottom();
        int paddingWidth = getPaddingLeft() + getPaddingRight();

        int maxWidth = 0;
        int maxHeight = 0;

        // The space left for children after padding.
        int measuredWidthCorrected = MeasureSpec.getSize(widthMeasureSpec) - paddingWidth;
        int measuredHeightCorrected = MeasureSpec.getSize(heightMeasureSpec) - paddingHeight;

        int childWMeasureSpec;
        int childHMeasureSpec;

        // Vertical piles pass on the parent's width mode. Horizontal piles cap the width with
        // AT_MOST and force the height with EXACTLY.
        if(orientation == VERTICAL) {
            childWMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidthCorrected, widthSizeMode);
            childHMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeightCorrected, childHeightModeUnspecified(heightMeasureSpec));
        } else {
            childWMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidthCorrected, MeasureSpec.AT_MOST);
            childHMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeightCorrected, MeasureSpec.EXACTLY);
        }

        int childSize = 0;
        int childIndex = 0;

        int childCount = getChildCount();

        // background image
        if(backgroundView != null) {
            backgroundView.measure(childWMeasureSpec, childHMeasureSpec);
            maxWidth = Math.max(maxWidth, backgroundView.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, backgroundView.getMeasuredHeight());
            // The background counts toward the measured size, but the index moves past it so the
            // card logic starts at the first card.
            childIndex++;
        }
        int firstCardIndex = childIndex;

        // we need to remove cards above the limit at the beginning
        if((childrenOffset != 0 || fillContainer) && maxVisibleChildren != -1) {
            childIndex = Math.max(firstCardIndex, childCount - maxVisibleChildren);
        }
        // Tracks whether the next face-up card is the first one after face-down cards; that card
        // gets the larger gap. fillContainer and useConstantOffset turn this off.
        boolean isFirstFaceUp = !fillContainer && !useConstantOffset;
        View lastChild = null;
        nextChildStart = (orientation == VERTICAL) ? getPaddingTop() : getPaddingLeft();

        // move children to allow next pile to be layout
        for(int i=childIndex; i<childCount; i++) {

            View child;

            // Example: with childCount 5 and firstCardIndex 1, i = 1 picks child 4 and i = 4 picks
            // child 1.
            if(reverse) {
                // In reverse mode, the first card index maps to the last child, so the stack is
                // built from the end of the child list.
                child = getChildAt(childCount - i - 1 + firstCardIndex);
            } else {
                child = getChildAt(i);
            }

            if(child == null || child.getVisibility() == GONE) {
                continue;
            }

            child.measure(childWMeasureSpec, childHMeasureSpec);

            if(fillContainer && maxVisibleChildren > 1) {
                // Spreads maxVisibleChildren cards across the width, and the result persists in
                // childrenOffset. Example: width 300, card 100, max 5 gives (200 / 4) * 2 = 100.
                // The division is integer, so a width of 301 gives the same value.
                childrenOffset = ((measuredWidthCorrected - child.getMeasuredWidth()) / (maxVisibleChildren - 1)) * 2f;
            }

            LayoutParams layoutParams = (LayoutParams)child.getLayoutParams();

            if (childrenOffset == 0 && !hasPercentageOffset()) {
                layoutParams.offset = 0;
            } else if (lastChild != null) {
                if(lastChild instanceof PlayingCardView) {
                    // The gap depends on the previous card. Example with childrenOffset 20 and no
                    // percentage: after a face-down card 4 (unless constant offset), the first
                    // face-up card 20, later face-up cards 10.
                    if (((PlayingCardView) lastChild).isFaceDown() && !useConstantOffset) {
                        layoutParams.offset = childrenOffset * 0.2f;
                    }
                    else if (isFirstFaceUp) {
                        isFirstFaceUp = false;
                        if(hasPercentageOffset()) {
                            if(orientation == VERTICAL) {
                                layoutParams.offset = 2 * childrenOffsetPercent * child.getMeasuredHeight();
                            } else {
                                layoutParams.offset = 2 * childrenOffsetPercent * child.getMeasuredWidth();
                            }
                        } else {
                            layoutParams.offset = childrenOffset;
                        }
                    }
                    else {
                        if(hasPercentageOffset()) {
                            if(orientation == VERTICAL) {
                                layoutParams.offset = childrenOffsetPercent * child.getMeasuredHeight();
                            } else {
                                layoutParams.offset = childrenOffsetPercent * child.getMeasuredWidth();
                            }
                        } else {
                            layoutParams.offset = childrenOffset * 0.5f;
                        }
                    }
                } else {
                    // A previous child that is not a playing card gives the full offset.
                    layoutParams.offset = childrenOffset;
                }
            } else {
                // FIXME handle margins
                // The padding is where onLayout starts, so the first child needs no offset.
                layoutParams.offset = 0;
            }
            // childSize is the running sum of offsets; the pile's extent is childSize plus the
            // current child's measured size.
            childSize += layoutParams.offset;

            if(orientation == VERTICAL) {
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
                maxHeight = Math.max(maxHeight, childSize + child.getMeasuredHeight());
            } else {
                maxWidth = Math.max(maxWidth, childSize + child.getMeasuredWidth());
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            }

            lastChild = child;
        }

        // Adds one more offset as if another card followed the last one, using the same rules, so
        // nextChildStart points where an appended card would sit.
        if(childrenOffset == 0 && !hasPercentageOffset()) {
            childSize = 0;
        } else if(lastChild != null) {
            if(lastChild instanceof PlayingCardView) {
                if (((PlayingCardView) lastChild).isFaceDown() && !useConstantOffset) {
                    childSize += childrenOffset * 0.2f;
                }
                else if (isFirstFaceUp) {
                    if(hasPercentageOffset()) {
                        if(orientation == VERTICAL) {
                            childSize += 2 * childrenOffsetPercent * lastChild.getMeasuredHeight();
                        } else {
                            childSize += 2 * childrenOffsetPercent * lastChild.getMeasuredWidth();
                        }
                    } else {
                        childSize += childrenOffset;
                    }
                }
                else {
                    if(hasPercentageOffset()) {
                        if(orientation == VERTICAL) {
                            childSize += childrenOffsetPercent * lastChild.getMeasuredHeight();
                        } else {
                            childSize += childrenOffsetPercent * lastChild.getMeasuredWidth();
                        }
                    } else {
                        childSize += childrenOffset * 0.5f;
                    }
                }
            } else {
               childSize += childrenOffset;
            }
        }

        nextChildStart += childSize;

        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();

        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());

        contentWidth = maxWidth;
        contentHeight = maxHeight;
        // resolveSize keeps the content size under AT_MOST unless it exceeds the spec, and uses
        // the spec size under EXACTLY.
        setMeasuredDimension(
                resolveSize(maxWidth, widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec)
        );
    }

    private boolean hasPercentageOffset() {
        // Because both values must be positive, setting childrenOffset to 0 also turns off
        // percentage mode.
        return childrenOffsetPercent > 0 && childrenOffset > 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int currentChildStart;
        int childIndex = 0;
        int childCount = getChildCount();

        if(orientation == VERTICAL) {
            currentChildStart = getPaddingTop();
        } else {
            currentChildStart = getPaddingLeft();
        }

        // background image
        if(backgroundView != null) {
            backgroundView.layout(
                getPaddingLeft(),
                getPaddingTop(),
                getPaddingLeft() + backgroundView.getMeasuredWidth(),
                getPaddingTop() + backgroundView.getMeasuredHeight()
            );
            childIndex++;
        }
        int firstCardIndex = childIndex;

        // we need to remove cards above the limit at the beginning
        if(childrenOffset != 0 && maxVisibleChildren != -1) {
            childIndex = Math.max(firstCardIndex, childCount - maxVisibleChildren);
        }

        // move children to allow next pile to be layout
        for(int i = childIndex; i<childCount; i++) {

            View child;

            if(reverse) {
                child = getChildAt(childCount - i - 1 + firstCardIndex);
            } else {
                child = getChildAt(i);
            }

            if(child == null || child.getVisibility() == GONE) {
                continue;
            }

            LayoutParams layoutParams = (LayoutParams)child.getLayoutParams();
            currentChildStart += (int)layoutParams.offset;

            if(orientation == VERTICAL) {
                int childLeft = getPaddingLeft();
                child.layout(childLeft, currentChildStart, childLeft + child.getMeasuredWidth(), currentChildStart + child.getMeasuredHeight());
            } else {
                int childTop = getPaddingTop();
                child.layout(currentChildStart, childTop, currentChildStart + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            }
        }
        // Marks that at least one layout pass has completed.
        layoutDone = true;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting foreign params makes ViewGroup convert them with generateLayoutParams(p),
        // which starts with offset 0.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public boolean isGlow() {
        return glow;
    }

    public Paint getGlowPaint() {
        return glowPaint;
    }

    /**
     * offset is the distance from the previous visible child's start to this one's, along the
     * stacking axis; onMeasure writes it.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public float offset;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

}
