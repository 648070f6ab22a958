/*
 * Handles app-level navigation events by switching on the event at the head of the TransitionQueue
 * and acting on the main activity through the NavManager. It returns true for the events it knows
 * and false otherwise, so callers and subclasses can fall back to other handling. The ad events
 * either set up between-round ads with a round number or load an interstitial for a tourney win or
 * loss placement, and app exit starts the tourney wait only while a game is running.
 */
package com.solvavex.solitaire.navigation.event;

import com.solvavex.solitaire.ads.AdsPlacementDef;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.NavManager;
import com.solvavex.solitaire.navigation.Node;
import com.solvavex.solitaire.navigation.TransitionQueue;

import net.mready.android.utils.Logger;

public class AppEventHandler extends EventHandler {
    @Override
    public boolean onEvent(TransitionQueue queue, NavManager manager) {
        boolean eventHandled = true;

        switch (queue.peek()) {
            case app_exit: {
                // The wait is started only when a game is in progress; otherwise exiting does
                // nothing here but still counts as handled.
                if (manager.mainActivity.isGameStarted())
                    manager.mainActivity.startTourneyWait();
                break;
            }
            case video_ad_win:
            case video_ad_lose: {
                boolean videoShown = false;
                boolean eventValid = true;

                // When NavDef has a node for this video event, its validity check runs against the
                // manager, and the outcome is only logged; the event is reported as handled either
                // way.
                Node n = NavDef.getNode(queue.peek());
                if (n != null) {
                    eventValid = n.isValid(manager);
                }

                Logger.d(queue.peek() + " videoShown " + videoShown + " event valid " + eventValid);
                break;
            }
            case round_1_ad: {
                Node n = NavDef.getNode(queue.peek());
                boolean eventValid = !(n != null && !n.isValid(manager));
                // Between-round ads are set up for round 1 here and for round 2 in the next case.
                manager.mainActivity.setupAdsBetweenRounds(manager.mainActivity, 1);
                break;
            }
            case round_2_ad: {
                Node n = NavDef.getNode(queue.peek());
                boolean eventValid = !(n != null && !n.isValid(manager));
                manager.mainActivity.setupAdsBetweenRounds(manager.mainActivity, 2);
                break;
            }
            case tourney_win_ad: {
                // The placement id is looked up by ad unit type and tourney result, so a win and a
                // loss can load different interstitials.
                String adPlacementId = manager.mainActivity.getAdPlacementZone(AdsPlacementDef.AdUnitType.MOBILE_INTERSTITIAL, AdsPlacementDef.AdUnitPlacement.TOURNEY_WIN);
                manager.mainActivity.setupInterstitialAd(adPlacementId);
                break;
            }
            case tourney_lose_ad: {
                String adPlacementId = manager.mainActivity.getAdPlacementZone(AdsPlacementDef.AdUnitType.MOBILE_INTERSTITIAL, AdsPlacementDef.AdUnitPlacement.TOURNEY_LOSE);
                manager.mainActivity.setupInterstitialAd(adPlacementId);
                break;
            }
            default: {
                // Returning false tells the caller this handler did not consume the event.
                eventHandled = false;
                break;
            }
        }

        return eventHandled;
    }
}
