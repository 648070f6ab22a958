/*
 * Lays out a CardPileLayout and a MainMenuIconsImageView by hand, outside any activity, and checks
 * where cards land and which icon views show. Piles are measured 100 wide with an open height, so
 * their measured height is what their own stacking adds up to.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;

import com.solvavex.solitaire.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The board's own views: how a card pile stacks its cards, and the menu icons' fill. */
@RunWith(RobolectricTestRunner.class)
public class BoardViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private View card(CardPileLayout pile, int height) {
        View card = new View(context);
        // The minimum height is what a plain View measures to when its height is left open.
        card.setMinimumHeight(height);
        pile.addView(card);
        return card;
    }

    private static void layout(View view) {
        // Requested first so a call after a setting changes measures again instead of reusing the
        // last pass.
        view.requestLayout();
        view.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Test
    public void aPileStacksOnlyItsCardsOverItsBackgroundInEitherOrderAndWithinItsLimit() {
        CardPileLayout pile = new CardPileLayout(context);
        pile.setBackgroundView(new View(context));
        pile.setMaxVisibleChildren(3);
        View first = card(pile, 140);
        View second = card(pile, 150);
        layout(pile);
        assertEquals(0, first.getTop());
        assertEquals("one spacing down", 20, second.getTop());
        // 170 is one 20 spacing plus the 150 of the last card; the first card is overlapped, not
        // added.
        assertEquals(170, pile.getMeasuredHeight());

        pile.setMaxVisibleChildren(-1);
        pile.setReverse(true);
        layout(pile);
        assertEquals("the last card first", 0, second.getTop());
        assertEquals(150, second.getHeight());
        assertEquals(20, first.getTop());

        // the deck's fill mode with a single visible card
        CardPileLayout deck = new CardPileLayout(context);
        deck.setOrientation(LinearLayout.HORIZONTAL);
        deck.setFillContainer(true);
        deck.setMaxVisibleChildren(1);
        card(deck, 140);
        View top = card(deck, 140);
        // With one visible card, the top card sits at the left edge rather than one spacing in.
        deck.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(140, MeasureSpec.EXACTLY));
        deck.layout(0, 0, 100, 140);
        assertEquals(0, top.getLeft());
    }

    @Test
    public void menuIconsFillWhenAskedAndDrawWithoutTheirAttributes() {
        MainMenuIconsImageView icon = new MainMenuIconsImageView(context, Robolectric.buildAttributeSet().setStyleAttribute("@style/BoardMenuIcon").build());
        icon.setAnimateOnLayout(true);
        layout(icon);
        // Right after layout with animateOnLayout on, the final icon is still hidden.
        assertEquals("the fill runs first", View.INVISIBLE, icon.findViewById(R.id.animatedIconViewFinal).getVisibility());

        MainMenuIconsImageView plain = new MainMenuIconsImageView(context);
        layout(plain);
        // Passes if drawing a view built without attributes throws nothing.
        plain.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }
}
