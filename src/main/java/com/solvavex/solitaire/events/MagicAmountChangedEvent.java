package com.solvavex.solitaire.events;

/**
 * Posted when the magic amount changed; purchased tells a credited purchase from spending or gifts.
 */
public class MagicAmountChangedEvent extends BaseEvent {

    private final boolean purchased;

    public MagicAmountChangedEvent(Object sender, boolean purchased) {
        super(sender);
        this.purchased = purchased;
    }

    public boolean isPurchased() {
        return purchased;
    }
}
