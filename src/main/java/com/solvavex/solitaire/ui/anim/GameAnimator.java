package com.solvavex.solitaire.ui.anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.PlayerAction;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.ftue.FtueEntity;
import com.solvavex.solitaire.game.ftue.FtueHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.ui.gameboard.CardViewManager;
import com.solvavex.solitaire.ui.views.CardPileLayout;
import com.solvavex.solitaire.ui.views.PlayingCardView;
import com.solvavex.solitaire.ui.views.ftue.BubbleMessageView;

import net.mready.android.utils.Notifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The board's animations on the player's side: card moves (the views slide from where they left
 * to where they landed), reverts and undos (the cards fly back in a pile on the overlay), hints,
 * indicators, wiggles, shakes and the first-time tip bubbles.
 */
public class GameAnimator extends BaseAnimator {

    /**
     * Indicators that go on the next touch of the board (or after a few seconds).
     */
    public enum IndicatorTemp {DEFAULT, MAGNET_STEP_1, MAGNET_STEP_2}

    /**
     * Indicators that stay until cleared.
     */
    public enum IndicatorPersistent {DEFAULT}

    private static final int FOUNDATION_CARD_DURATION_MS = 250;
    private static final int FOUNDATION_CARD_SLOW_DURATION_MS = 400;
    /**
     * Extra duration of a foundation move in the very first game, shrinking to 0 over the first
     * User.FTUE_CARD_SPEED_GAMES games.
     */
    private static final int FTUE_CARD_EXTRA_MS = 300;
    private static final int INDICATOR_MS = 5000;
    private static final int HINT_MS = 600;

    private static int cardAnimationDelay = FOUNDATION_CARD_DURATION_MS;

    private final CardViewManager manager;
    private final Map<View, Enum<?>> indicators = new HashMap<>();
    private final Set<View> persistentAnimations = new HashSet<>();
    private ValueAnimator hintAnimator;
    private BubbleMessageView bubble;

    public GameAnimator(FrameLayout overlay, CardViewManager manager) {
        super(overlay);
        this.manager = manager;
    }

    /**
     * Duration of a card move onto a foundation, set by setFoundationCardDuration.
     */
    public static int getCardAnimationDelay() {
        return cardAnimationDelay;
    }

    /**
     * Foundation moves are slower with FT_ANIM_FOUNDATION_SLOW, and, with
     * FT_ANIM_CARD_SPEED_DYNAMIC, slower still in the player's first games.
     */
    public static void setFoundationCardDuration(Context context, int gamesPlayed) {
        cardAnimationDelay = getFoundationCardDuration(gamesPlayed);
    }

    private static int getFoundationCardDuration(int gamesPlayed) {
        int duration = Config.enabled(FeatureDef.FT_ANIM_FOUNDATION_SLOW) ? FOUNDATION_CARD_SLOW_DURATION_MS : FOUNDATION_CARD_DURATION_MS;
        if (Config.enabled(FeatureDef.FT_ANIM_CARD_SPEED_DYNAMIC) && gamesPlayed < User.FTUE_CARD_SPEED_GAMES) {
            duration += FTUE_CARD_EXTRA_MS * (User.FTUE_CARD_SPEED_GAMES - Math.max(0, gamesPlayed)) / User.FTUE_CARD_SPEED_GAMES;
        }
        return duration;
    }

    /**
     * Debug: shows the foundation move duration for each number of games played.
     */
    public static void test(Context context) {
        StringBuilder sb = new StringBuilder();
        for (int games = 0; games <= User.FTUE_CARD_SPEED_GAMES; games++) {
            sb.append(games).append(" games: ").append(getFoundationCardDuration(games)).append(" ms\n");
        }
        Notifier.alert(context, sb.toString());
    }

    // ---------------------------------------------------------------- card moves

    /**
     * Animates a performed action: each moved card view slides from where it left its old pile to
     * its place in the new one over the action's duration. At the end the origin and the cards,
     * locked while a card is dragged, are unlocked, then onEnd runs.
     */
    public void animateAction(final PlayerAction action, final Runnable onEnd) {
        final List<PlayingCardView> views = new ArrayList<>();
        final List<int[]> offsets = new ArrayList<>();
        Set<CardPileLayout> piles = new HashSet<>();
        for (Card card : action.getCards()) {
            PlayingCardView view = card.getCardView();
            int[] start = view != null ? view.takeDetachedLocation() : null;
            if (start != null && view.getParent() instanceof CardPileLayout) {
                views.add(view);
                offsets.add(start);
                piles.add((CardPileLayout) view.getParent());
            }
        }
        removeEmptyPiles();
        for (CardPileLayout pile : piles) {
            if (pile.isLayoutDone()) {
                pile.forceLayoutRefresh();
            }
        }
        for (int i = 0; i < views.size(); i++) {
            PlayingCardView view = views.get(i);
            view.setTranslationX(0);
            view.setTranslationY(0);
            int[] end = new int[2];
            view.getLocationInWindow(end);
            offsets.get(i)[0] -= end[0];
            offsets.get(i)[1] -= end[1];
        }
        slide(views, offsets, action.getDuration(), new Runnable() {
            @Override
            public void run() {
                action.getOriginContainer().setLocked(false);
                action.getCards().setCardsLocked(false);
                GameAnimator.run(onEnd);
            }
        });
    }

    /**
     * Flies the action's cards back to the end of their origin pile, then runs onEnd (which puts
     * them back there). Works for a dragged pile on the overlay and for cards just taken from
     * their target (undo).
     */
    public void animateActionReverse(PlayerAction action, final Runnable onEnd) {
        final CardPileLayout pile = getFloatingPile(action.getCards());
        View origin = action.getOriginContainer().getView();
        if (pile == null || !(origin instanceof CardPileLayout)) {
            run(onEnd);
            removeEmptyPiles();
            return;
        }
        int[] end = getNextChildLocation((CardPileLayout) origin);
        getHelper().translateView(pile, end[0], end[1], action.getDuration(), new Runnable() {
            @Override
            public void run() {
                GameAnimator.run(onEnd);
                removeEmptyPiles();
            }
        });
    }

    /**
     * Where the next card added to the pile goes, relative to the overlay.
     */
    private int[] getNextChildLocation(CardPileLayout pile) {
        int[] location = AnimationUtils.getViewLocation(pile, getOverlay());
        location[pile.getOrientation() == CardPileLayout.VERTICAL ? 1 : 0] += pile.getNextChildStart();
        return location;
    }

    /**
     * The overlay pile holding the cards: the dragged one, or a new one where the cards were last
     * shown when they have no parent.
     */
    private CardPileLayout getFloatingPile(CardSet cards) {
        Card first = cards.getFirst();
        PlayingCardView firstView = first != null ? first.getCardView() : null;
        if (firstView == null) {
            return null;
        }
        if (firstView.getParent() instanceof CardPileLayout && ((View) firstView.getParent()).getParent() == getOverlay()) {
            return (CardPileLayout) firstView.getParent();
        }
        int[] start = firstView.takeDetachedLocation();
        if (firstView.getParent() != null || start == null) {
            return null;
        }
        int[] overlayLocation = new int[2];
        getOverlay().getLocationInWindow(overlayLocation);
        CardPileLayout pile = new CardPileLayout(getOverlay().getContext());
        pile.setChildrenOffset(getOverlay().getResources().getDimensionPixelSize(R.dimen.card_pile_child_offset));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(firstView.getWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT;
        lp.leftMargin = start[0] - overlayLocation[0];
        lp.topMargin = start[1] - overlayLocation[1];
        pile.setLayoutParams(lp);
        for (Card card : cards) {
            if (card.getCardView() != null) {
                card.getCardView().takeDetachedLocation();
                card.getCardView().removeFromParent();
                pile.addView(card.getCardView());
            }
        }
        getOverlay().addView(pile);
        return pile;
    }

    private void removeEmptyPiles() {
        for (int i = getOverlay().getChildCount() - 1; i >= 0; i--) {
            View child = getOverlay().getChildAt(i);
            if (child instanceof CardPileLayout && ((CardPileLayout) child).getChildCount() == 0) {
                getOverlay().removeViewAt(i);
            }
        }
    }

    /**
     * Moves each view from its offset back to its place.
     */
    private void slide(final List<? extends View> views, final List<int[]> offsets, int duration, final Runnable onEnd) {
        if (views.isEmpty()) {
            run(onEnd);
            return;
        }
        getHelper().interpolateValue(null, 1f, 0f, duration, new AnimationHelper.Callback<Float>() {
            @Override
            public void onProgress(Float f) {
                offset(views, offsets, f);
            }

            @Override
            public void onFinished() {
                run(onEnd);
            }
        });
    }

    /**
     * Moves each view by the share f of its offset.
     */
    private static void offset(List<? extends View> views, List<int[]> offsets, float f) {
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setTranslationX(offsets.get(i)[0] * f);
            views.get(i).setTranslationY(offsets.get(i)[1] * f);
        }
    }

    private static void run(Runnable r) {
        if (r != null) {
            r.run();
        }
    }

    // ---------------------------------------------------------------- hints and indicators

    /**
     * Shows a move: the cards slide towards the target pile and back, twice.
     */
    public void showCardsHint(CardContainer from, CardContainer to, CardSet cards) {
        resetHintIfActive();
        View target = to.getView();
        if (!(target instanceof CardPileLayout)) {
            return;
        }
        int[] end = getNextChildLocation((CardPileLayout) target);
        final List<View> views = new ArrayList<>();
        final List<int[]> offsets = new ArrayList<>();
        int[] first = null;
        for (Card card : cards) {
            View view = card.getCardView();
            if (view != null && view.getParent() != null) {
                int[] location = AnimationUtils.getViewLocation(view, getOverlay());
                if (first == null) {
                    first = location;
                }
                views.add(view);
                offsets.add(new int[]{end[0] - first[0], end[1] - first[1]});
            }
        }
        if (views.isEmpty()) {
            return;
        }
        hintAnimator = ValueAnimator.ofFloat(0f, 1f);
        hintAnimator.setDuration(HINT_MS);
        hintAnimator.setRepeatCount(3);
        hintAnimator.setRepeatMode(ValueAnimator.REVERSE);
        hintAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset(views, offsets, (Float) animation.getAnimatedValue());
            }
        });
        hintAnimator.start();
    }

    /**
     * Stops a running move hint and puts its cards back in place.
     */
    public void resetHintIfActive() {
        if (hintAnimator != null) {
            hintAnimator.setCurrentPlayTime(0);
            hintAnimator.cancel();
            hintAnimator = null;
        }
    }

    /**
     * Marks a view on the overlay: a blinking arrow above it (below with flip) and/or a blinking
     * circle around it.
     */
    public void showIndicators(IndicatorTemp type, View anchor, boolean arrow, boolean circle, boolean flip) {
        if (anchor == null) {
            return;
        }
        clearIndicatorsOfType(type);
        int[] location = AnimationUtils.getViewLocation(anchor, getOverlay());
        int w = anchor.getWidth(), h = anchor.getHeight();
        if (circle) {
            int size = (int) (Math.max(w, h) * 1.2f);
            addIndicator(type, R.drawable.indicator_circle, location[0] + (w - size) / 2, location[1] + (h - size) / 2, size, size, 0);
        }
        if (arrow) {
            int size = dp(40);
            int top = flip ? location[1] + h : location[1] - size;
            addIndicator(type, R.drawable.indicator_arrow, location[0] + (w - size) / 2, top, size, size, flip ? 180 : 0);
        }
    }

    private void addIndicator(final IndicatorTemp type, int drawable, int left, int top, int w, int h, float rotation) {
        final ImageView view = new ImageView(getOverlay().getContext());
        view.setImageResource(drawable);
        view.setRotation(rotation);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h, Gravity.LEFT | Gravity.TOP);
        lp.leftMargin = left;
        lp.topMargin = top;
        getOverlay().addView(view, lp);
        AlphaAnimation blink = new AlphaAnimation(1f, 0.3f);
        blink.setDuration(400);
        blink.setRepeatCount(Animation.INFINITE);
        blink.setRepeatMode(Animation.REVERSE);
        view.startAnimation(blink);
        indicators.put(view, type);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeIndicator(view);
            }
        }, INDICATOR_MS);
    }

    private void removeIndicator(View view) {
        if (indicators.remove(view) != null) {
            view.clearAnimation();
            getOverlay().removeView(view);
        }
    }

    /**
     * Clears every indicator of the enum type (e.g. IndicatorTemp.class); for the temporary ones,
     * the move hint too.
     */
    public void clearIndicators(Class<?> type) {
        if (type == IndicatorTemp.class) {
            resetHintIfActive();
        }
        for (View view : new ArrayList<>(indicators.keySet())) {
            if (indicators.get(view).getDeclaringClass() == type) {
                removeIndicator(view);
            }
        }
    }

    public void clearIndicatorsOfType(IndicatorTemp type) {
        for (View view : new ArrayList<>(indicators.keySet())) {
            if (indicators.get(view) == type) {
                removeIndicator(view);
            }
        }
    }

    /**
     * A short wiggle.
     */
    public void wiggleView(View v, IndicatorTemp type) {
        v.startAnimation(wiggle(0));
    }

    /**
     * A wiggle that repeats until clearPersistentAnimation or clearAnimation.
     */
    public void wiggleView(View v, IndicatorPersistent type) {
        persistentAnimations.add(v);
        v.startAnimation(wiggle(Animation.INFINITE));
    }

    private Animation wiggle(int repeat) {
        RotateAnimation wiggle = new RotateAnimation(-6f, 6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        wiggle.setInterpolator(new CycleInterpolator(3));
        wiggle.setDuration(900);
        wiggle.setRepeatCount(repeat);
        return wiggle;
    }

    public boolean hasPersistentAnimation(View v) {
        return persistentAnimations.contains(v);
    }

    public void clearPersistentAnimation(View v) {
        if (persistentAnimations.remove(v)) {
            v.clearAnimation();
        }
    }

    public void clearAnimation(View v) {
        persistentAnimations.remove(v);
        AnimationUtils.clearAnimation(v);
    }

    public void shakeHorizontally(View v, final Runnable onEnd) {
        TranslateAnimation shake = new TranslateAnimation(0, dp(8), 0, 0);
        shake.setInterpolator(new CycleInterpolator(4));
        shake.setDuration(500);
        shake.setAnimationListener(new AnimationHelperCompat.AnimationCompleteListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                run(onEnd);
            }
        });
        v.startAnimation(shake);
    }

    /**
     * Moves the view out past the overlay's right edge and back.
     */
    public void animateViewOutside(View v) {
        int[] location = AnimationUtils.getViewLocation(v, getOverlay());
        TranslateAnimation out = new TranslateAnimation(0, getOverlay().getWidth() - location[0], 0, 0);
        out.setDuration(400);
        out.setRepeatCount(1);
        out.setRepeatMode(Animation.REVERSE);
        v.startAnimation(out);
    }

    private int dp(int dp) {
        return Math.round(dp * getOverlay().getResources().getDisplayMetrics().density);
    }

    // ---------------------------------------------------------------- first-time tips

    /**
     * Shows the tip of the entity id next to the anchor. The second touch after it hides it.
     */
    public void showBubbleMessage(View anchor, FtueHelper helper, int id) {
        hideBubbleMessage();
        final FtueEntity entity = helper.getEntity(id);
        if (entity == null || anchor == null) {
            return;
        }
        entity.setLandscape(Utils.isLandscape(anchor.getContext()));
        int[] location = AnimationUtils.getViewLocation(anchor, getOverlay());
        int w = anchor.getWidth(), h = anchor.getHeight();
        switch (entity.getDirection()) {
            case LEFT:
                entity.setTargetX(location[0]);
                entity.setTargetY(location[1] + h / 2);
                break;
            case RIGHT:
                entity.setTargetX(location[0] + w);
                entity.setTargetY(location[1] + h / 2);
                break;
            case BELOW:
                entity.setTargetX(location[0] + w / 2);
                entity.setTargetY(location[1] + h);
                break;
            default:
                entity.setTargetX(location[0] + w / 2);
                entity.setTargetY(location[1]);
                break;
        }
        bubble = (BubbleMessageView) BubbleMessageView.getBubble(getOverlay(), entity, helper.getMessage(entity));
        getOverlay().addView(bubble);
        manager.setTouchInterceptListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && entity.consumeTouch()) {
                    hideBubbleMessage();
                    return true;
                }
                return false;
            }
        });
    }

    public boolean hasBubbleMessage() {
        return bubble != null;
    }

    public boolean hasBubbleMessageOnMenu(FtueHelper helper) {
        return bubble != null && helper != null && helper.isAttachedToMenu(bubble.getEntity());
    }

    public void hideBubbleMessage() {
        if (bubble != null) {
            getOverlay().removeView(bubble);
            bubble = null;
            manager.setTouchInterceptListener(null);
        }
    }
}
