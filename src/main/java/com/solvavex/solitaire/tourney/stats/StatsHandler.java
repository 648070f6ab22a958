package com.solvavex.solitaire.tourney.stats;

import android.content.Context;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.events.UserDetailsChangedEvent;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.helpers.ApiHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.models.User;
import com.squareup.otto.Subscribe;

import net.mready.android.net.webrequest.WebRequest;
import net.mready.android.utils.Logger;

/**
 * Consumes the GameResultEvents that rounds post: stores each game in GamesDbHelper, then posts
 * the session's pending totals to the server (MobileStats). A good post marks those games sent
 * and tells the sync (UserDetailsChangedEvent with this as sender) that the user's stats changed.
 * Registers itself on the bus when created.
 */
public class StatsHandler {

    private final Context context;
    private final GamesDbHelper db;

    public StatsHandler(Context context) {
        this.context = context.getApplicationContext();
        this.db = new GamesDbHelper(this.context);
        GlobalEventBus.get().register(this);
    }

    public void unregister() {
        GlobalEventBus.get().unregister(this);
    }

    @Subscribe
    public void onGameResult(GameResultEvent event) {
        db.addGameResult(new User(context).getSessionId(), event);
        sendPendingResults();
    }

    /**
     * Posts the pending totals of the current session, unless a post is still in flight.
     */
    public void sendPendingResults() {
        if (ApiHelper.isMethodPending(ApiHelper.ApiMethod.MobileStats)) {
            return;
        }
        final String sessionId = new User(context).getSessionId();
        final GameResults gr = db.getGameResults(sessionId);
        if (gr.getPlayedTotal() == 0) {
            return;
        }
        ApiHelper.makeStatsApiPost(context, sessionId, gr, MagicHelper.getStatus(context), new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                db.markSent(sessionId, gr.getLastId());
                GlobalEventBus.get().post(new UserDetailsChangedEvent(StatsHandler.this));
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                Logger.d("stats post failed " + status);
            }
        });
    }
}
