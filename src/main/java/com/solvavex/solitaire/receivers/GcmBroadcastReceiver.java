/*
 * Reads a push's extras into a GCMHelper notification and, for the two known ids, passes its text
 * to doNotify with the matching analytics label and request code.
 */
package com.solvavex.solitaire.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.helpers.GCMHelper;
import com.solvavex.solitaire.ui.RequestCode;

import net.mready.android.utils.Logger;

/**
 * Receives the GCM push messages (com.google.android.c2dm.intent.RECEIVE) and shows those that
 * carry a message as notifications; silent, update and unknown pushes show nothing.
 */
public class GcmBroadcastReceiver extends BaseBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        Logger.d("push received " + extras);
        if (extras == null) return;
        GCMHelper.UserNotification notification = GCMHelper.getNotificationMessage(context, extras);
        // Debug pushes are only logged above and are never shown.
        if (!notification.hasMessage() || notification.isDebug()) return;
        // Only these two ids are shown; any other id falls through with nothing done.
        if (notification.getNotificationId() == NotificationId.leaderboardPass) {
            // The text comes from the push itself rather than from a string resource.
            doNotify(context, notification.getNotificationId().get(), notification.getMessage(),
                    EventDefinitions.LabelNotification.leaderboard_pass, RequestCode.leaderboardPass);
        } else if (notification.getNotificationId() == NotificationId.inviteFriend) {
            doNotify(context, notification.getNotificationId().get(), notification.getMessage(),
                    EventDefinitions.LabelNotification.invite_friend, RequestCode.inviteFriend);
        }
    }
}
