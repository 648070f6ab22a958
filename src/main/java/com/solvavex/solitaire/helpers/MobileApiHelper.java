/*
 * Builds URLs, web requests and the shared POST parameters for calls to the game API.
 * createBaseUrl joins the service name to the versioned base path, the two request factories wrap
 * that URL, and putBasePostParams fills a caller's map with client and user fields.
 */
package com.solvavex.solitaire.helpers;

import android.content.Context;

import com.solvavex.android.util.ReleaseConfig;
import com.solvavex.android.util.Utils;
import com.solvavex.build.ApiKeys;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.UrlConfig;
import com.solvavex.solitaire.models.User;

import java.util.HashMap;
import java.util.Locale;

import net.mready.android.net.webrequest.WebRequest;
import net.mready.android.utils.PlatformUtils;

/**
 * API requests helper - pulls the needed params together in a unified way.
 */
public class MobileApiHelper {

    private static final String BASE_URL = UrlConfig.GAME_API.get() + "api/v1/";

    /**
     * The result always ends with "?" so callers can append query pairs; e.g. service "scores"
     * gives the base plus "api/v1/scores?". On QA devices the debug pair follows that "?"
     * directly.
     */
    public static String createBaseUrl(String apiService) {
        String url = String.format(Locale.US, "%s%s?", BASE_URL, apiService);
        if (Config.enabled(FeatureDef.FT_QA_DEVICE)) {
            url = String.format(Locale.US, "%sdebug=YOUR_DEBUG_KEY", url);
        }
        return url;
    }

    /**
     * context is not used here; the request gets null as its first argument.
     */
    public static WebRequest createBaseRequestPost(Context context, String apiService) {
        return new WebRequest(null,
                createBaseUrl(apiService),
                WebRequest.Method.POST);
    }

    public static WebRequest createBaseRequestGet(Context context, String apiService) {
        return new WebRequest(null,
                createBaseUrl(apiService),
                WebRequest.Method.GET);
    }

    /**
     * Puts into params, replacing existing keys. userID is added only for a Facebook-connected
     * user whose id parses as a long; otherwise it is left out. user must not be null.
     * client_timestamp is whole seconds, e.g. 12,345,678 ms gives 12345.
     */
    public static void putBasePostParams(final Context context, final HashMap<String, Object> params, final User user) {
        if(user.isFacebookConnected()){
            try{
                Long userIdWeb = Long.parseLong(user.getUserId());
                params.put("userID", userIdWeb);
            } catch(NumberFormatException nfe){
                //do nothing
            }
        }
        String clientID = ReleaseConfig.getPlatform();
        params.put("client_identifier", clientID);
        String clientVersion = Utils.getAppVersionName(context);
        params.put("client_version", clientVersion);
        Integer clientTs = (int) (System.currentTimeMillis()/1000);
        params.put("client_timestamp", clientTs);
        String clientSessionId = user.getSessionId();
        params.put("client_session", clientSessionId);
        params.put("apikey", ApiKeys.getWebKey());
        params.put("client_version_code", PlatformUtils.getApplicationVersionCode(context));
    }


}
