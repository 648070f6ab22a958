package com.solvavex.solitaire.navigation;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.navigation.event.EventHandler;
import com.solvavex.solitaire.navigation.event.NavEvent;
import com.solvavex.solitaire.navigation.event.TourneyEventHandler;
import com.solvavex.solitaire.ui.MainActivity;
import com.squareup.otto.Subscribe;

import net.mready.android.utils.Logger;

import java.util.LinkedList;
import java.util.Map;

/**
 * Runs navigation queues. A screen event is shown when its node allows it (else skipped); the rest
 * of its queue waits until that screen posts finish. A signal event goes to the handler of the
 * screen on top (or a plain tourney handler). An unhandled finish closes the top screen; closing
 * the last one shows the root again.
 */
public class NavManager {
    public MainActivity mainActivity;
    private final LinkedList<NavDef.Event> stack = new LinkedList<NavDef.Event>();
    private final Map<NavDef.Event, TransitionQueue> waiting;
    private final EventHandler defaultHandler = new TourneyEventHandler();
    private boolean started;

    public NavManager(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.waiting = mainActivity.getWaiting();
        GlobalEventBus.get().register(this);
    }

    public static void post(NavEvent event) {
        GlobalEventBus.get().post(event);
    }

    /**
     * Closes every screen and shows the root again; the first call keeps the screens an activity
     * recreated over a configuration change brought back, and what waited behind them.
     */
    public void init() {
        if (!started && !mainActivity.getShown().isEmpty()) {
            // the activity came back after a configuration change with its screens: keep them
            started = true;
            stack.addAll(mainActivity.getShown());
            return;
        }
        started = true;
        clearAll();
        onNavigationEvent(new NavEvent(this, NavDef.Event.root));
    }

    public void clearAll() {
        mainActivity.clearAll();
        stack.clear();
        waiting.clear();
    }

    /**
     * The screens shown now, the top last.
     */
    public LinkedList<NavDef.Event> getStack() {
        // screens the activity removed on its own (clear, a new game or root) leave the stack
        for (NavDef.Event e : new LinkedList<NavDef.Event>(stack)) {
            if (!mainActivity.isShown(e)) {
                stack.remove(e);
                waiting.remove(e);
            }
        }
        return stack;
    }

    @Subscribe
    public void onNavigationEvent(NavEvent event) {
        run(event.getQueue());
    }

    private void run(TransitionQueue queue) {
        while (!queue.isEmpty()) {
            NavDef.Event event = queue.peek();
            Logger.d("navigation: " + event + " stack " + getStack());
            if (event.isEvent()) {
                NavDef.Event top = getStack().isEmpty() ? null : stack.getLast();
                boolean handled = handlerOf(top).onEvent(queue, this);
                queue.poll();
                if (event == NavDef.Event.finish && !handled && top != null && getStack().contains(top)) {
                    // close the top screen; what waited behind it runs after this queue
                    stack.remove(top);
                    TransitionQueue rest = waiting.remove(top);
                    mainActivity.clear(top);
                    if (rest != null) queue.addAll(rest);
                    // nothing left to show (the world-tour map, shown on its own): back to the root
                    if (stack.isEmpty() && queue.isEmpty()) init();
                }
                continue;
            }
            queue.poll();
            Node node = NavDef.getNode(event);
            if (node != null && !node.isValid(this)) {
                Logger.d("navigation: skipped " + event);
                continue;
            }
            stack.remove(event);
            stack.add(event);
            waiting.put(event, new TransitionQueue(queue.toArray(new NavDef.Event[queue.size()])));
            mainActivity.show(event);
            handlerOf(event).onEvent(new TransitionQueue(NavDef.Event.begin), this);
            return;
        }
    }

    private EventHandler handlerOf(NavDef.Event screen) {
        Node node = screen == null ? null : NavDef.getNode(screen);
        return node != null && node.getEventHandler() != null ? node.getEventHandler() : defaultHandler;
    }

    public void onDestroy() {
        GlobalEventBus.get().unregister(this);
    }
}
