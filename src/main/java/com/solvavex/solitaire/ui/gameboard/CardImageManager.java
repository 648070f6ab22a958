package com.solvavex.solitaire.ui.gameboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.solvavex.solitaire.game.cards.Card;

/**
 * Loads and caches the card pack's bitmaps: faces (card_[suit initial][rank], e.g. card_h10),
 * the back (card_back) and the empty-pile backgrounds (pile_*).
 */
public class CardImageManager {

    private final Context context;
    private final SparseArray<Bitmap> cache = new SparseArray<>();

    public CardImageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Appended to every drawable name of this pack.
     */
    protected String getSuffix() {
        return "";
    }

    public int getDrawableId(String name) {
        return context.getResources().getIdentifier(name + getSuffix(), "drawable", context.getPackageName());
    }

    public Bitmap getCardBitmap(Card card) {
        return getBitmap("card_" + Character.toLowerCase(card.getSuit().name().charAt(0)) + card.getValue().intValue);
    }

    public Bitmap getBackBitmap() {
        return getBitmap("card_back");
    }

    /**
     * Width over height of the pack's cards.
     */
    public float getSizeRatio() {
        Bitmap back = getBackBitmap();
        return (float) back.getWidth() / back.getHeight();
    }

    private Bitmap getBitmap(String name) {
        int id = getDrawableId(name);
        Bitmap bitmap = cache.get(id);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), id);
            cache.put(id, bitmap);
        }
        return bitmap;
    }

    /**
     * Frees the cached bitmaps.
     */
    public void recycle() {
        for (int i = 0; i < cache.size(); i++) {
            cache.valueAt(i).recycle();
        }
        cache.clear();
    }
}
