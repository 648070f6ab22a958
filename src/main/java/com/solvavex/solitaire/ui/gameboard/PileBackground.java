package com.solvavex.solitaire.ui.gameboard;

/**
 * What an empty pile shows: the ace slot of each suit on the foundations, the king slot on the
 * tableau and the refresh mark on the empty stock.
 */
public enum PileBackground {
    ACE_HEARTS("pile_ace_hearts"), ACE_SPADES("pile_ace_spades"), ACE_DIAMONDS("pile_ace_diamonds"),
    ACE_CLUBS("pile_ace_clubs"), KING("pile_king"), DECK_REFRESH("pile_deck_refresh");

    private final String drawableName;

    PileBackground(String drawableName) {
        this.drawableName = drawableName;
    }

    /**
     * The drawable of this background in the given card pack.
     */
    public int getResId(CardImageManager manager) {
        return manager.getDrawableId(drawableName);
    }
}
