/*
 * Wraps a TransitionQueue in a bus event; NavManager.onNavigationEvent runs this same queue and
 * polls it, so the queue is emptied as its screens are shown.
 */
package com.solvavex.solitaire.navigation.event;

import com.solvavex.solitaire.events.BaseEvent;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.TransitionQueue;

import java.util.Arrays;

/**
 * A navigation request: the events to run, in order.
 */
public class NavEvent extends BaseEvent {
    private final TransitionQueue queue;

    public NavEvent(Object sender, NavDef.Event... events) {
        this(sender, new TransitionQueue(events));
    }

    public NavEvent(Object sender, TransitionQueue queue) {
        super(sender);
        this.queue = queue;
    }

    /**
     * Appends after the events already queued and returns this, so calls can chain before the
     * event is posted.
     */
    public NavEvent add(NavDef.Event... events) {
        queue.addAll(Arrays.asList(events));
        return this;
    }

    public TransitionQueue getQueue() {
        return queue;
    }
}
