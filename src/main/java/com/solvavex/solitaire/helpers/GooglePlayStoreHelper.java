/*
 * Checks whether a newer build of the app is live on the Google Play store, and opens the store
 * for the user. checkUpdatedVersion runs an OutdatedRequest through GenericTask. requestVersion
 * downloads the store page, reads the version text and compares it with the installed version, and
 * the result is posted on GlobalEventBus as an UpdateAvailableEvent. updateLiveVersion accepts
 * such a response and keeps the store version in shared preferences only when it counts as newer.
 * isOutdated and canShowNagging later read that stored value without going to the network.
 */
package com.solvavex.solitaire.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.ReleaseConfig;
import com.solvavex.android.util.Utils;
import com.solvavex.async.AsyncCallback;
import com.solvavex.async.AsyncRequest;
import com.solvavex.async.AsyncResponse;
import com.solvavex.async.GenericTask;
import com.solvavex.build.UrlConfig;
import com.solvavex.solitaire.events.UpdateAvailableEvent;
import com.solvavex.solitaire.ui.RequestCode;

import net.mready.android.utils.ConnectivityUtils;
import net.mready.android.utils.Logger;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class GooglePlayStoreHelper {

    public static final String PREFS_GOOGLE_PLAY = "prefs_app_version";
    public static final String PREF_APP_VERSION_LIVE = "app_version_live";
    /**
     * With this false, a store version that differs from the installed one counts as OUTDATED only
     * when Utils.isVersionNewer says so; any other difference gives ERROR.
     */
    public static final boolean APP_STORE_VERSION_OLDER_COUNTS_AS_OUTDATED = false;
    public static final String URL_BASE_PLAY_STORE = "https://play.google.com/store/apps/details?id=";
    public static final String SUFFIX_EN = "&hl=en";
    public static final int TIMEOUT_MS = 16000;
    /**
     * CSS selector for the store page element whose own text holds the version; requestVersion
     * uses only the first match.
     */
    public static final String HTML_VERSION_TAG = "div[itemprop=softwareVersion]";

    public enum AppStatus{
        UP_TO_DATE, OUTDATED, ERROR
    }

    /**
     * The URL is the base passed through UrlConfig.local, then the package name, then "&hl=en"
     * when english is true; requestVersion always passes false.
     */
    private static String getAppUrl(String packageName, boolean english) {
        StringBuffer url = new StringBuffer();
        url.append(UrlConfig.local(URL_BASE_PLAY_STORE));
        url.append(packageName);
        if(english){
            url.append(SUFFIX_EN);
        }
        return url.toString();
    }

    /**
     * Stores "", which isOutdated reads as ERROR, so the app stops counting as outdated until a
     * newer version is stored again.
     */
    public static void clearLiveVersion(Context context){
        setLiveVersion(context, "");
    }

    /**
     * object must be an OutdatedResponse or the cast throws ClassCastException. The store version
     * is compared again with the installed version name; only OUTDATED is saved, while UP_TO_DATE
     * and ERROR both clear the saved value.
     */
    public static void updateLiveVersion(Context context, Object object) {
        OutdatedResponse outdatedResponse = (OutdatedResponse) object;
        String thisVersion = Utils.getAppVersionName(context);
        AppStatus appStatus = isVersionNewer(outdatedResponse.getAppVersion(), thisVersion,
                APP_STORE_VERSION_OLDER_COUNTS_AS_OUTDATED);
        if(appStatus == AppStatus.OUTDATED){
            setLiveVersion(context, outdatedResponse.getAppVersion());
        } else {
            clearLiveVersion(context);
        }
    }

    private static void setLiveVersion(Context context, final String liveVersion) {
        final SharedPreferences appPreferences = context.getSharedPreferences(PREFS_GOOGLE_PLAY, Context.MODE_PRIVATE);
        appPreferences.edit().putString(PREF_APP_VERSION_LIVE, liveVersion).apply();
    }

    private static String getLiveAppVersion(Context context) {
        final SharedPreferences appPreferences = context.getSharedPreferences(PREFS_GOOGLE_PLAY, Context.MODE_PRIVATE);
        return appPreferences.getString(PREF_APP_VERSION_LIVE, "");
    }

    /**
     * All three must hold, checked in this order: a Play release build, a network connection, and
     * a cached store version newer than the installed one.
     */
    public static boolean canShowNagging(Context context) {
        return ReleaseConfig.isPlay() && ConnectivityUtils.hasNetworkConnection(context) && isOutdated(context);
    }

    /**
     * Reads only the value cached by setLiveVersion; an empty cache gives ERROR and so false.
     */
    public static boolean isOutdated(Context context) {
        String thisVersion = Utils.getAppVersionName(context);
        String playStoreVersion = getLiveAppVersion(context);
        AppStatus appStatus = isVersionNewer(playStoreVersion, thisVersion, APP_STORE_VERSION_OLDER_COUNTS_AS_OUTDATED);
        Logger.d("isOutdated " + appStatus + " current = " + thisVersion + " playStore " + playStoreVersion);
        return appStatus == AppStatus.OUTDATED;
    }

    /**
     * Returns a three-way status. Null or empty input on either side gives ERROR. Strings equal
     * after trimming give UP_TO_DATE, e.g. "2.1 " against "2.1". Otherwise the result is OUTDATED
     * if Utils.isVersionNewer(thisVersion, playStoreVersion) is true or olderCountsAsOutdated is
     * set, and ERROR in any other case.
     */
    private static AppStatus isVersionNewer(String playStoreVersion, String thisVersion, boolean olderCountsAsOutdated) {
        AppStatus status;
        if (playStoreVersion == null || thisVersion == null || playStoreVersion.isEmpty() || thisVersion.isEmpty()) {
            status = AppStatus.ERROR;
        } else {
            if(playStoreVersion.trim().equals(thisVersion.trim())){
                status = AppStatus.UP_TO_DATE;
            } else if(Utils.isVersionNewer(thisVersion, playStoreVersion) || olderCountsAsOutdated){
                status = AppStatus.OUTDATED;
            } else {
                status = AppStatus.ERROR;
            }
        }
        return status;
    }

    private static OutdatedResponse requestVersion(String packageName, String thisVersion) {
        String url = getAppUrl(packageName, false);
        OutdatedResponse response;
        try {
            Document doc = Jsoup
                    .connect(url)
                    .timeout(TIMEOUT_MS)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .get();
            // first() returns null when nothing matches; the NullPointerException that follows,
            // like any network or parse failure, lands in the catch below and gives ERROR with an
            // empty version.
            String playStoreVersion = doc.select(HTML_VERSION_TAG).first().ownText();
            response = new OutdatedResponse(isVersionNewer(playStoreVersion, thisVersion, APP_STORE_VERSION_OLDER_COUNTS_AS_OUTDATED), playStoreVersion);
        } catch (Exception e) {
            e.printStackTrace();
            response = new OutdatedResponse(AppStatus.ERROR, "");
        }
        return response;
    }

    /**
     * The callback posts every non-null result, ERROR ones included, so subscribers must check
     * getStatus themselves.
     */
    public static void checkUpdatedVersion(String packageName, String currentAppVersion) {
        GenericTask<OutdatedResponse> outdatedTask = new GenericTask<>(new AsyncCallback<OutdatedResponse>() {
            @Override
            public void onFinish(OutdatedResponse result) {
                if (result != null) {
                    Logger.d("checkOutdatedApp " + result.getStatus());
                    GlobalEventBus.get().post(new UpdateAvailableEvent(result));
                }
            }
        });
        outdatedTask.execute(new OutdatedRequest(packageName, currentAppVersion));
    }

    static class OutdatedRequest implements AsyncRequest<OutdatedResponse> {

        String packageName;
        String thisVersion;

        public OutdatedRequest(String packageName, String currentAppVersion) {
            this.packageName = packageName;
            this.thisVersion = currentAppVersion;
        }

        @Override
        public OutdatedResponse execute() {
            return requestVersion(packageName, thisVersion);
        }
    }

    /**
     * The version text is empty when the fetch failed.
     */
    static class OutdatedResponse extends AsyncResponse {

        public OutdatedResponse(AppStatus status, String playStoreVersion) {
            mStatus = status;
            mAppVersion = playStoreVersion;
        }

        private AppStatus mStatus;

        private String mAppVersion;

        public AppStatus getStatus() {
            return mStatus;
        }

        public void setStatus(AppStatus status) {
            this.mStatus = status;
        }

        public String getAppVersion() {
            return mAppVersion;
        }

        public void setAppVersion(String appVersion) {
            this.mAppVersion = appVersion;
        }
    }

    public static void goToAppStore(Activity act, String packageName){
        String url;
        if(ReleaseConfig.isAmazon()){
            url = "amzn://apps/android?p=";
            try{
                act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url + packageName)), RequestCode.REQUEST_CODE_RATE_APP.get());
            } catch (Exception e){ //catch any exception, e.g. ActivityNotFoundException
                url = "http://www.amazon.com/gp/mas/dl/android?p=";
                act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url + packageName)), RequestCode.REQUEST_CODE_RATE_APP.get());
            }
        } else {
            try{
                url = "market://details?id=";
                act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url + packageName)), RequestCode.REQUEST_CODE_RATE_APP.get());
            } catch (Exception e){ //catch any exception, e.g. ActivityNotFoundException
                url = "https://play.google.com/store/apps/details?id=";
                act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url + packageName)), RequestCode.REQUEST_CODE_RATE_APP.get());
            }
        }
    }

    public static void goToAppStore(Activity act) {
        goToAppStore(act, act.getPackageName());
    }
}
