package com.solvavex.solitaire.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.receivers.BaseBroadcastReceiver;

import net.mready.android.utils.Logger;

public class GCMHelper {

    private String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String FILE_NAME = "gcm";

    private GoogleCloudMessaging gcm;
    private String regid;

    /**
     * Builds the notification for a push payload. Without a push_type key, or with a value that
     * does not parse, the result has a null message and the gcmDebug id.
     */
    public static UserNotification getNotificationMessage(Context context, Bundle extras) {
        // Stays gcmDebug for silent, update and parse failures, so isDebug() reports true for
        // every payload that should not be shown.
        BaseBroadcastReceiver.NotificationId notificationId = BaseBroadcastReceiver.NotificationId.gcmDebug;
        String message = null;
        if (extras.containsKey(GCMHelper.Keys.push_type.name())) {
            try {
                final PushType pushType = PushType.valueOf(extras.getString(GCMHelper.Keys.push_type.name()));
                switch (pushType) {
                    case silent:
                    case update:
                        //silent and update show no notification
                        message = null;
                        break;
                    case leaderboard_pass:
                        // A missing message_id falls back to anonymous. An unknown message_id
                        // throws below and drops the whole notification, not just the name.
                        MessageId userFilter = MessageId.anonymous; // default name of user to pass
                        if (extras.containsKey(GCMHelper.Keys.message_id.name())) {
                            userFilter = MessageId.valueOf(extras.getString(GCMHelper.Keys.message_id.name()));
                        }
                        // the passing user is either anonymous or a friend
                        message = context.getResources().getString(userFilter.getResId());
                        notificationId = BaseBroadcastReceiver.NotificationId.leaderboardPass;
                        break;
                    case invite_friend:
                        message = context.getResources().getString(R.string.notification_invite_friend);
                        notificationId = BaseBroadcastReceiver.NotificationId.inviteFriend;
                        break;
                    default:
                        break;
                }
            } catch (IllegalArgumentException e) {
                AnalyticsHelper.logCrashlyticsException(e);
                message = null;
            }
        }
        return new UserNotification(message, notificationId);
    }

    /**
     * Registers only when no usable ID is stored. That includes after an app version change,
     * because getRegistrationId returns empty then.
     */
    public void init(Context context){
        if (Utils.checkPlayServices(context)) {
            gcm = GoogleCloudMessaging.getInstance(context);
            regid = getRegistrationId(context);

            if (TextUtils.isEmpty(regid)) {
                registerInBackground(context);
            }
        } else {
            Logger.d("No valid Google Play Services APK found.");
        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    public String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Logger.d("Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Logger.d("App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app looks up its own package, so this wraps the checked exception rather than
            // returning a fallback version.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground(final Context context) {
        // Runs register off the main thread. On any failure nothing is stored, so the next init
        // call tries again.
        new AsyncTask<Void, String, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String msg;
                try {
                    if (gcm == null) { // create if not exists
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered";
                    Logger.d(msg);

                    // The ID is stored only after register returns. A failed register therefore
                    // leaves the preferences unchanged.
                    sendRegistrationIdToBackend(regid);

                    // Persist the regID - no need to register again.
                    storeRegistrationId(context, regid);
                } catch (Exception ex) {
                    msg = "Error :" + ex.getMessage();
                    AnalyticsHelper.logCrashlyticsException(ex);
                }
                return null;
            }

        }.execute(null, null, null);
    }

    /**
     * Only logs; the registration ID is not sent anywhere.
     */
    private void sendRegistrationIdToBackend(String regId) {
        Logger.d("Sending registration id to backend");
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        // The version saved here is the one getRegistrationId compares against. apply() writes
        // asynchronously, so a read right after may still see the old values.
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Logger.d("Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    /**
     * A null message means nothing should be shown; hasMessage() is the check for that.
     */
    public static class UserNotification {

        public UserNotification(String message, BaseBroadcastReceiver.NotificationId notificationId) {
            this.message = message;
            this.notificationId = notificationId;
        }

        String message;
        BaseBroadcastReceiver.NotificationId notificationId;

        public String getMessage() {
            return message;
        }


        public boolean hasMessage() {
            return message != null;
        }

        public boolean isDebug() {
            return notificationId == BaseBroadcastReceiver.NotificationId.gcmDebug;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public BaseBroadcastReceiver.NotificationId getNotificationId() {
            return notificationId;
        }

        public void setNotificationId(BaseBroadcastReceiver.NotificationId notificationId) {
            this.notificationId = notificationId;
        }
    }

    /**
     * Constant names must equal the message_id values sent in pushes. Renaming one makes those
     * payloads fail to parse.
     */
    public enum MessageId {
        anonymous(R.string.notification_passed_by_someone), friend(R.string.notification_passed_by_friend);

        int resId;

        MessageId(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }
    }

    /**
     * Constant names must equal the push_type strings exactly. An unlisted value fails valueOf and
     * shows nothing.
     */
    public enum PushType {
        silent,
        leaderboard_pass,
        update,
        invite_friend
    }

    /**
     * name() of each constant is used as the bundle key, so renaming a constant changes which key
     * is read.
     */
    public enum Keys {
        push_type, message_id, name
    }
}
