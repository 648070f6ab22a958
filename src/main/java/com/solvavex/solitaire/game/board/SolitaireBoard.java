package com.solvavex.solitaire.game.board;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.game.ActionScore;
import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.PlayerAction;
import com.solvavex.solitaire.game.ai.AiAction;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.cards.Deck;
import com.solvavex.solitaire.game.events.ActionHistoryChangedEvent;
import com.solvavex.solitaire.game.events.CardMovedEvent;
import com.solvavex.solitaire.game.events.GameStateChangedEvent;
import com.solvavex.solitaire.game.events.LockBoardEvent;
import com.solvavex.solitaire.game.events.ScoreChangedEvent;
import com.solvavex.solitaire.game.helpers.ScoreHelper;
import com.solvavex.solitaire.models.GameResult;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.ui.anim.GameAnimator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One side's Klondike table (7 piles, 4 foundations, stock and waste) and its rules engine: moves,
 * scoring, undo history, magnet, magic move and the win check. With a GameAnimator set, moves are
 * animated after they take effect; without one they complete at once.
 */
public class SolitaireBoard {

    private static final int PILES = 7;
    private static final int CARDS_PER_SUIT = 13;

    private Player player;
    private final List<CardPile> piles = new ArrayList<CardPile>();
    private final List<Foundation> foundations = new ArrayList<Foundation>();
    private final WorkingDeck workingDeck = new WorkingDeck(this);
    private final LinkedList<PlayerAction> history = new LinkedList<PlayerAction>();
    private final ActionScore totalScore = new ActionScore();
    private ScoreHelper scoreHelper;
    private GameAnimator animationHelper;
    private boolean magnetActive;
    private boolean magnetRunning;
    private boolean paused;
    private boolean winPosted;

    public SolitaireBoard(Player player) {
        this.player = player;
        for (int i = 0; i < PILES; i++)
            piles.add(new CardPile());
        for (int i = 0; i < 4; i++)
            foundations.add(new Foundation(i));
    }

    /**
     * Deals: pile i gets i + 1 cards, only its top face up; the other 24 go to the stock.
     */
    public void initBoard(Deck deck) {
        CardSet cards = new CardSet(deck.getCards());
        List<CardSet> dealt = new ArrayList<CardSet>();
        for (int i = 0; i < PILES; i++)
            dealt.add(new CardSet());
        for (int row = 0; row < PILES; row++) {
            for (int p = row; p < PILES; p++) {
                Card card = cards.removeFirst();
                card.setFaceUp(p == row);
                dealt.get(p).add(card);
            }
        }
        for (int p = 0; p < PILES; p++)
            piles.get(p).addCards(dealt.get(p), true);
        workingDeck.getFaceDownContainer().addCards(cards, true);
    }

    /**
     * Copies the cards (as new Card objects), passes, score and magnet into target. The undo
     * history is not copied.
     */
    public void saveState(SolitaireBoard target) {
        for (int i = 0; i < PILES; i++)
            target.piles.get(i).addCards(copy(piles.get(i).getAllCards()), true);
        for (int i = 0; i < foundations.size(); i++)
            target.foundations.get(i).addCards(copy(foundations.get(i).getAllCards()), true);
        target.workingDeck.getFaceDownContainer().addCards(copy(workingDeck.getFaceDownContainer().getAllCards()), true);
        target.workingDeck.getFaceUpContainer().addCards(copy(workingDeck.getFaceUpContainer().getAllCards()), true);
        target.workingDeck.setPasses(workingDeck.getPasses());
        target.totalScore.add(totalScore, 1);
        target.magnetActive = magnetActive;
        target.winPosted = winPosted;
    }

    private static CardSet copy(CardSet cards) {
        CardSet copy = new CardSet();
        for (Card card : cards)
            copy.add(new Card(card));
        return copy;
    }

    /**
     * Performs the action, scores it, records it for undo (player moves, not AiActions), animates
     * it when an animator is set, then runs onDone, and posts the win or applies the magnet.
     */
    public void performActionAnimated(PlayerAction action, Runnable onDone) {
        perform(action, onDone, !(action instanceof AiAction));
    }

    private void perform(final PlayerAction action, final Runnable onDone, final boolean playerMove) {
        action.performAction();
        ActionScore score = scoreHelper != null ? scoreHelper.getScoreForAction(this, action) : new ActionScore();
        action.setScore(score);
        totalScore.add(score, 1);
        if (playerMove) {
            history.add(action);
            GlobalEventBus.get().post(new ActionHistoryChangedEvent(this));
        }
        // only on a change: GameFragment takes each player score event as the time of a foundation card
        if (score.getTotal() != 0)
            GlobalEventBus.get().post(new ScoreChangedEvent(this, totalScore.getTotal(), score.getTotal()));
        GlobalEventBus.get().post(new CardMovedEvent(this, action.getCards().getFirst()));
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                if (onDone != null)
                    onDone.run();
                if (checkWin()) {
                    endMagnet();
                    if (!winPosted) {
                        winPosted = true;
                        GlobalEventBus.get().post(new GameStateChangedEvent(SolitaireBoard.this, GameStateChangedEvent.GameState.STATE_WIN));
                    }
                } else if (playerMove) {
                    applyMagnet();
                }
            }
        };
        if (animationHelper != null)
            animationHelper.animateAction(action, finish);
        else
            finish.run();
    }

    public boolean checkWin() {
        for (Foundation foundation : foundations)
            if (foundation.getAllCards().size() < CARDS_PER_SUIT)
                return false;
        return true;
    }

    public boolean canUndo() {
        return !history.isEmpty();
    }

    /**
     * Undoes the last player move: takes its cards back (animated when an animator is set),
     * turns back an auto-flipped card, a pass, and the points the move scored.
     */
    public void performUndoAnimated(final Runnable onDone) {
        if (history.isEmpty()) {
            if (onDone != null)
                onDone.run();
            return;
        }
        final PlayerAction action = history.removeLast();
        action.prepareUndo();
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                action.performUndo();
                if (action.getTargetContainer() == workingDeck.getFaceDownContainer())
                    workingDeck.setPasses(workingDeck.getPasses() - 1);
                ActionScore score = action.getScore();
                GlobalEventBus.get().post(new ActionHistoryChangedEvent(SolitaireBoard.this));
                if (score != null && score.getTotal() != 0) {
                    totalScore.add(score, -1);
                    GlobalEventBus.get().post(new ScoreChangedEvent(SolitaireBoard.this, totalScore.getTotal(), -score.getTotal()));
                }
                if (onDone != null)
                    onDone.run();
            }
        };
        if (animationHelper != null)
            animationHelper.animateActionReverse(action, finish);
        else
            finish.run();
    }

    /**
     * Magic is possible while a face-down tableau card would fit its foundation.
     */
    public boolean canUseMagic() {
        return findMagicAction() != null;
    }

    /**
     * The magic move: puts the fitting face-down tableau card onto its foundation (scored as a
     * foundation move). It cannot be undone, and it clears the undo history.
     */
    public void performMagicAnimated(Runnable onDone) {
        PlayerAction action = findMagicAction();
        if (action == null) {
            if (onDone != null)
                onDone.run();
            return;
        }
        history.clear();
        perform(action, onDone, false);
        GlobalEventBus.get().post(new ActionHistoryChangedEvent(this));
    }

    private PlayerAction findMagicAction() {
        for (CardPile pile : piles) {
            for (Card card : pile.getFaceDownCards()) {
                Foundation foundation = findFittingFoundation(CardSet.withCard(card));
                if (foundation != null)
                    return foundationAction(pile, foundation, card);
            }
        }
        return null;
    }

    private static PlayerAction foundationAction(CardContainer origin, Foundation foundation, Card card) {
        PlayerAction action = PlayerAction.getFoundation(origin, foundation, CardSet.withCard(card));
        action.setTakeCards(true);
        return action;
    }

    /**
     * With the magnet on, moves one pile top or the waste top that fits a foundation, and again
     * after that move, until none fits. The board is locked while it runs.
     */
    private void applyMagnet() {
        if (!magnetActive || paused) {
            endMagnet();
            return;
        }
        List<CardContainer> origins = new ArrayList<CardContainer>(piles);
        origins.add(workingDeck.getFaceUpContainer());
        for (CardContainer origin : origins) {
            Card top = origin.peekTopCard();
            if (top == null || !top.isFaceUp() || top.isLocked() || origin.isLocked())
                continue;
            Foundation foundation = findFittingFoundation(CardSet.withCard(top));
            if (foundation != null) {
                if (!magnetRunning) {
                    magnetRunning = true;
                    GlobalEventBus.get().post(new LockBoardEvent(this, true));
                }
                perform(foundationAction(origin, foundation, top), null, true);
                return;
            }
        }
        endMagnet();
    }

    private void endMagnet() {
        if (magnetRunning) {
            magnetRunning = false;
            GlobalEventBus.get().post(new LockBoardEvent(this, false));
        }
    }

    /**
     * The first foundation, then the first pile (other than the cards' own) that takes the cards.
     */
    public CardContainer findFittingContainer(CardSet cards) {
        Foundation foundation = findFittingFoundation(cards);
        if (foundation != null)
            return foundation;
        CardContainer own = cards.getFirst() != null ? cards.getFirst().getCardContainer() : null;
        for (CardPile pile : piles)
            if (pile != own && pile.canAddCards(cards))
                return pile;
        return null;
    }

    public Foundation findFittingFoundation(CardSet cards) {
        for (Foundation foundation : foundations)
            if (foundation.canAddCards(cards))
                return foundation;
        return null;
    }

    public boolean isMagnetActive() {
        return magnetActive;
    }

    public void setMagnetActive(boolean magnetActive) {
        this.magnetActive = magnetActive;
        if (magnetActive)
            applyMagnet();
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        applyMagnet();
    }

    public void setAnimationHelper(GameAnimator animationHelper) {
        this.animationHelper = animationHelper;
    }

    public void setScoreHelper(ScoreHelper scoreHelper) {
        this.scoreHelper = scoreHelper;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public List<CardPile> getPiles() {
        return piles;
    }

    public List<Foundation> getFoundations() {
        return foundations;
    }

    public WorkingDeck getWorkingDeck() {
        return workingDeck;
    }

    public int getBoardTotalPoints() {
        return totalScore.getTotal();
    }

    /**
     * Live total; its fields may be set directly.
     */
    public ActionScore getBoardTotalScore() {
        return totalScore;
    }

    /**
     * A snapshot of this side's score with its player.
     */
    public GameResult getBoardScore() {
        return new GameResult(player, totalScore);
    }
}
