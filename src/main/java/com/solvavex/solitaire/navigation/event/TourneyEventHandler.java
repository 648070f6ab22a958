/*
 * Drives the tourney flow on top of AppEventHandler, reacting to the event at the head of the
 * queue by entering, starting, forfeiting or finishing a tourney and posting follow-up NavEvents
 * with the next screens. Events it does not know go to the superclass, so app-level events still
 * work through this handler. World-tour entry sets the world-tour flag and then falls into the
 * common tourney_flow branch with its own next queue. On finish, the result and round number are
 * read before tourneyFinished is called, and they pick the end sequence that is followed by the
 * tourney loop.
 */
package com.solvavex.solitaire.navigation.event;

import com.solvavex.build.custom.dimension.StringArrayDimension;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.NavManager;
import com.solvavex.solitaire.navigation.TransitionQueue;
import com.solvavex.solitaire.ui.modals.SharingFragment;
import com.solvavex.solitaire.ui.modals.TourneyRoundFragment;

public class TourneyEventHandler extends AppEventHandler {
    @Override
    public boolean onEvent(TransitionQueue queue, NavManager manager) {
        boolean eventHandled = true;
        TransitionQueue nextQueue = null;

        switch (queue.peek()) {
            case tourney_flow_wt: {
                manager.mainActivity.setWorldTour(true);
                // NavDef.Event values are enum constants, so the args copied here stay on
                // standard_map_wt for whoever handles that event next.
                NavDef.Event.standard_map_wt.setArgs(NavDef.Event.tourney_flow_wt.getArgs());
                nextQueue = new TransitionQueue(NavDef.Event.standard_map_wt);
                // falls through to the common tourney flow
            }
            case tourney_flow: {
                // The tourney wait is cleared only when no cooldown is possible and no tourney is
                // available.
                if (!manager.mainActivity.canHaveCooldown() && !manager.mainActivity.getTourneyHelper().isTourneyAvailable())
                    manager.mainActivity.getTourneyHelper().clearWait();
                manager.clearAll();

                // A null nextQueue means the event was tourney_flow itself, so the default
                // pre-tourney screens are queued in this order, ending with tourney_start.
                if (nextQueue == null) {
                    nextQueue = new TransitionQueue(
                            NavDef.Event.nagging,
                            NavDef.Event.store_sale,
                            NavDef.Event.free_magic_daily,
                            NavDef.Event.free_magic_invite,
                            NavDef.Event.cooldown_options,
                            NavDef.Event.cooldown,
                            NavDef.Event.tourney_start
                    );
                }

                // This queue is handed straight to the manager, while the other branches go
                // through NavManager.post.
                manager.onNavigationEvent(new NavEvent(this, nextQueue));
                break;
            }
            case tourney_start: {
                manager.mainActivity.clearAll();
                manager.mainActivity.startNewTourney();

                // The tourney tree opens at round 1 and is followed by the game screen.
                NavManager.post(new NavEvent(this, NavDef.Event.tourney_tree.setArgs(TourneyRoundFragment.getArgs(1)), NavDef.Event.game));
                break;
            }
            case tourney_forfeit: {
                // A forfeit is recorded as a loss, and navigation is reinitialised instead of
                // showing an end sequence.
                manager.mainActivity.tourneyFinished(false);
                manager.init();
                break;
            }
            case tourney_finish: {
                GameResultEvent gameResult = manager.mainActivity.getGameResult();
                // A missing game result counts as a loss.
                boolean win = gameResult != null && gameResult.isTourneyWin();
                // The round is read before tourneyFinished is called and is used only for the
                // share screen arguments.
                int roundNumber = manager.mainActivity.getCurrentTourney().getCurrentRound();
                manager.mainActivity.tourneyFinished(win);
                manager.clearAll();
                manager.getStack().clear();

                // A selected city above 0 marks a world tour, which only changes the flow on a
                // win; every loss uses the same lose flow.
                boolean isWorldTour = manager.mainActivity.getTourneyHelper().getSelectedCity() > 0;
                StringArrayDimension events = win ?
                        isWorldTour ? NavDef.FLOW_TOURNEY_WT_END_WIN : NavDef.FLOW_TOURNEY_END_WIN :
                        NavDef.FLOW_TOURNEY_END_LOSE;

                NavDef.Event[] seq = NavDef.Event.fromArray(events.getArray());
                setEventParams(seq, win, roundNumber);

                NavEvent event = new NavEvent(this, seq);

                NavDef.Event[] loop = NavDef.Event.fromArray(NavDef.FLOW_TOURNEY_LOOP.getArray());
                event.add(loop);

                // When the configured end sequence is empty, the loop is not posted either and
                // navigation restarts through init.
                if (seq.length != 0)
                    NavManager.post(event);
                else
                    manager.init();
                break;
            }
            default: {
                eventHandled = super.onEvent(queue, manager);
                break;
            }
        }

        return eventHandled;
    }

    /**
     * Puts win and round sharing arguments on each share event in the array. Because the events
     * are enum constants, this changes shared state, and the same array is returned for chaining.
     */
    public NavDef.Event[] setEventParams(NavDef.Event[] events, boolean win, int round) {
        for (NavDef.Event e : events) {
            if (NavDef.Event.share.equals(e)) {
                e.setArgs(SharingFragment.getArgs(win, round));
            }
        }
        return events;
    }
}
