package com.solvavex.solitaire.ui.gameboard;

import android.view.View;

import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.ui.views.CardPileLayout;
import com.solvavex.solitaire.ui.views.PlayingCardView;

/**
 * Bridge between the board screen and its views and animator: builds card views and floating
 * piles, and locks or intercepts touches while something animates.
 */
public interface CardViewManager {

    /**
     * Builds the view of a card; the view stores itself on the card (card.getCardView()).
     */
    PlayingCardView buildViewForCard(Card card);

    CardImageManager getCardImageManager();

    void setDisableTouchEvents(boolean disable);

    /**
     * Null restores the listener set before the last one.
     */
    void setTouchInterceptListener(View.OnTouchListener listener);

    /**
     * A pile for the animation overlay, placed over originalView (a card view or a pile layout).
     */
    CardPileLayout createPileLayout(View originalView);
}
