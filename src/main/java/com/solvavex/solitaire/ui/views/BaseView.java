package com.solvavex.solitaire.ui.views;

/**
 * A view that reports the drawable id of its background.
 */
public interface BaseView {

    int getBackgroundId();
}
