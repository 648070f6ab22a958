package com.solvavex.solitaire.worldtour.ui.view;

import android.view.View;
import android.view.ViewGroup;

import com.solvavex.solitaire.tourney.Tourney;

/**
 * Lights the gold stars of a world-tour screen: the container's children are the stars of rounds
 * 1..3, and a star shows when its round, up to the given one, earned it.
 */
public class StarsHelper {

    public static void setNumberOfStars(int round, View goldStarsContainer, Tourney tourney) {
        if (!(goldStarsContainer instanceof ViewGroup)) {
            return;
        }
        ViewGroup stars = (ViewGroup) goldStarsContainer;
        for (int i = 0; i < stars.getChildCount(); i++) {
            boolean lit = tourney != null && i < round && tourney.getStarForRound(i + 1) == 1;
            stars.getChildAt(i).setVisibility(lit ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
