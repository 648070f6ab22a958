package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.ui.gameboard.CardImageManager;
import com.solvavex.solitaire.ui.gameboard.CardViewManager;

/**
 * Draws one card, its face or its back, from the manager's card pack, keeping the pack's aspect
 * ratio. It stores itself on its card.
 */
public class PlayingCardView extends View {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect bounds = new Rect();
    private CardViewManager cardViewManager;
    private Card card;
    private boolean drawnFaceDown;
    private int[] detachedLocation;

    public PlayingCardView(Context context) {
        super(context);
    }

    public void setCardViewManager(CardViewManager cardViewManager) {
        this.cardViewManager = cardViewManager;
    }

    public void setCard(Card card) {
        this.card = card;
        card.setCardView(this);
        invalidate();
    }

    public Card getCard() {
        return card;
    }

    /**
     * A card turned in its pile is redrawn here: its pile asks every card while it lays out.
     */
    public boolean isFaceDown() {
        boolean faceDown = card != null && !card.isFaceUp();
        if (faceDown != drawnFaceDown) {
            invalidate();
        }
        return faceDown;
    }

    /**
     * Detaches the view from its current parent, if any.
     */
    public void removeFromParent() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private CardImageManager getImages() {
        return cardViewManager.getCardImageManager();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Bitmap back = getImages().getBackBitmap();
        int[] size = measureCard(widthMeasureSpec, heightMeasureSpec, getImages().getSizeRatio(), back.getWidth());
        setMeasuredDimension(size[0], size[1]);
    }

    /**
     * The size of a card of the given ratio (width / height) for the given specs: the width
     * decides unless only the height is exact; with no limit, the natural width.
     */
    static int[] measureCard(int widthSpec, int heightSpec, float ratio, int naturalWidth) {
        int wMode = MeasureSpec.getMode(widthSpec), wSize = MeasureSpec.getSize(widthSpec);
        int hMode = MeasureSpec.getMode(heightSpec), hSize = MeasureSpec.getSize(heightSpec);
        int w, h;
        if (wMode == MeasureSpec.EXACTLY && hMode == MeasureSpec.EXACTLY) {
            return new int[]{wSize, hSize};
        } else if (hMode == MeasureSpec.EXACTLY) {
            h = hSize;
            w = Math.round(h * ratio);
            if (wMode == MeasureSpec.AT_MOST && w > wSize) {
                w = wSize;
            }
            return new int[]{w, h};
        }
        w = wMode == MeasureSpec.UNSPECIFIED ? naturalWidth : wSize;
        h = Math.round(w / ratio);
        if (hMode == MeasureSpec.AT_MOST && h > hSize) {
            h = hSize;
            w = Math.round(h * ratio);
        }
        return new int[]{w, h};
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // a card usually changes side while it moves between piles
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // still in its old parent here: where the card left is where its move animation starts
        detachedLocation = new int[2];
        getLocationInWindow(detachedLocation);
        super.onDetachedFromWindow();
    }

    /**
     * The window location the view had when it last left a pile, once; null when taken already.
     */
    public int[] takeDetachedLocation() {
        int[] location = detachedLocation;
        detachedLocation = null;
        return location;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (card == null || cardViewManager == null) {
            return;
        }
        drawnFaceDown = !card.isFaceUp();
        Bitmap bitmap = drawnFaceDown ? getImages().getBackBitmap() : getImages().getCardBitmap(card);
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(bitmap, null, bounds, paint);
    }
}
