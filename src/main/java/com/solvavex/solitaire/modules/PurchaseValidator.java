/*
 * Sends a completed in-app purchase to a server for validation and reports the verdict to
 * analytics and to an optional callback. validatePurchase gathers a user ID (the Facebook ID, or
 * "0") and a device ID, then makeRequest builds the request through ApiHelper and runs it
 * asynchronously. The Context is held weakly and cleared in onDestroy, so calls after that, or
 * after the Context has been collected, return without doing anything. The callback fires only
 * when the server answers OK with a readable true or false; errors and unreadable replies are only
 * logged.
 */
package com.solvavex.solitaire.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.solvavex.android.util.IDManager;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.helpers.ApiHelper;
import com.solvavex.solitaire.magic.googleiabutils.Purchase;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.models.User;

import java.lang.ref.WeakReference;

import net.mready.android.net.webrequest.WebRequest;
import net.mready.android.utils.Logger;

import org.json.JSONObject;

public class PurchaseValidator implements IModule {
    private IDManager idManager;

    /**
     * Held weakly, so this module does not by itself keep the Context from being collected.
     */
    private final WeakReference<Context> mContext;

    public PurchaseValidator(Context c) {
        mContext = new WeakReference<Context>(c);
        idManager = new IDManager(c);
    }

    private Context getContext() {
        return mContext.get();
    }

    public static void setAdvertisingId(Context c, String value) {
        // Writes to a separate "purchase_valid" preferences file under the key "id"; nothing in
        // this class reads it back.
        SharedPreferences sharedPreferences = c.getSharedPreferences("purchase_valid", 0);
        sharedPreferences.edit().putString("id", value).apply();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        mContext.clear();
    }

    @Override
    public boolean isGlobal() {
        return true;
    }

    public void validatePurchase(MagicStoreItem item, Purchase purchaseInfo, final Callback cb) {
        if (getContext() != null) {
            // A fresh User over the same Context reads the stored profile from preferences, so no
            // shared instance is needed.
            User user = new User(getContext());
            String userId = user.isFacebookConnected() ? user.getFacebookId() : "0";
            // An empty result from IDManager with the FALLBACK strategy is replaced by "0".
            String deviceId = idManager.getUniqueDeviceID(IDManager.Strategy.FALLBACK);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = "0";
            }
            makeRequest(item, purchaseInfo, userId, deviceId, cb);
        }
    }

    private void makeRequest(final MagicStoreItem item, final Purchase purchaseInfo, final String userId, String deviceId, final Callback cb) {
        if (getContext() == null) {
            return;
        }

        try {
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getDefaultDeviceId();
            }

            String user = userId;
            if (TextUtils.isEmpty(user)) {
                user = "0";
            }

            WebRequest request = ApiHelper.getValidationRequest(getContext(), item, purchaseInfo, user, deviceId);
            request.makeRequestAsync(new WebRequest.WebRequestListener() {
                @Override
                public void onRequestSuccessful(WebRequest.Response response) {
                    // Only an OK status is examined; a success callback with any other status is
                    // ignored.
                    if (response != null && response.getStatus() == WebRequest.Response.Status.OK) {
                        Object json = response.getJSON();
                        Logger.d("resp: " + response.getResponseCode() + " " + json);
                        if (json == null) {
                            return;
                        }
                        // Stays null when no verdict can be read, and then neither analytics nor
                        // the callback is told anything.
                        Boolean valid = null;
                        //the response is either an object with a "success" field or a plain boolean
                        if (json instanceof JSONObject) {
                            JSONObject obj = (JSONObject) json;
                            try {
                                // A missing or non-boolean "success" field is reported to
                                // Crashlytics and leaves the verdict null.
                                valid = obj.getBoolean("success");
                            } catch (Exception ignored) {
                                AnalyticsHelper.logCrashlyticsException(ignored);
                            }
                        }
                        if (json instanceof Boolean) {
                            valid = (Boolean) json;
                        }
                        if (valid != null) {
                            GoogleAnalyticsHandler.doTrackPurchaseValidation(item.getId(), valid);

                            if (!valid) {
                                // A false verdict also tags the user in analytics with the cheater
                                // validation value.
                                GoogleAnalyticsHandler.setUserValidation(EventDefinitions.UserValidation.cheater);
                            }

                            // The verdict is tracked even when no callback was supplied.
                            if (cb != null) {
                                cb.onValidated(valid);
                            }
                        }
                    }
                }

                @Override
                public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                    // Failures are only logged; the callback is never invoked, so callers cannot
                    // rely on hearing back.
                    if (status != null && response != null) {
                        Logger.d("status :" + status.toString() + " " + response.getResponseCode() + " ");
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions while building or starting the request are reported, not thrown, and the
            // callback is not invoked.
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }

    private String getDefaultDeviceId() {
        // Reads the system ANDROID_ID setting, replaced by "0" when it is empty.
        String device_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(device_id)) {
            device_id = "0";
        }
        Logger.d("device_id" + device_id);
        return device_id;
    }

    public interface Callback {
        public void onValidated(boolean success);
    }
}
