package com.solvavex.solitaire.receivers;

import android.content.Context;
import android.content.Intent;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.ui.RequestCode;

import net.mready.android.utils.Logger;

/**
 * Target of the alarm TourneyHelper.setupNotification arms for the end of the cooldown: tells the
 * player that the next tournament is ready. TourneyHelper.clearNotification removes it again.
 */
public class TourneyReadyReceiver extends BaseBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("tourney ready");
        doNotify(context, NotificationId.tourneyReady.get(), R.string.notification_tourney_ready,
                EventDefinitions.LabelNotification.tourney_ready, RequestCode.tourneyReady);
    }
}
