/*
 * Asks bus listeners to hide the soft keyboard.
 */
package com.solvavex.solitaire.events;

public class HideSoftKeyboardEvent extends BaseEvent {

    public HideSoftKeyboardEvent(Object sender) {
        super(sender);
    }
}
