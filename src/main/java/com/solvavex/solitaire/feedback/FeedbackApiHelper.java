/*
 * Collects device, app and user details plus a feedback message into a FeedbackData and posts it
 * as a JSON string to the MobileFeedback call. Callers build the data with getData and pass it to
 * makeFeedbackRequest, which builds the request through getFeedbackDataRequest and sends it
 * asynchronously. The pending and finished states go out on the global event bus. The email and
 * message drafts kept by FeedbackFragment are cleared on success and written back on failure.
 */
package com.solvavex.solitaire.feedback;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.IDManager;
import com.solvavex.android.util.Utils;
import com.solvavex.build.UrlConfig;
import com.solvavex.solitaire.game.events.RequestPending;
import com.solvavex.solitaire.helpers.MobileApiHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.models.User;

import java.util.HashMap;
import java.util.Locale;

import net.mready.android.net.webrequest.WebRequest;
import net.mready.android.utils.Logger;
import net.mready.android.utils.PlatformUtils;

import org.json.JSONObject;

public class FeedbackApiHelper {

	/**
	 * Method name passed to MobileApiHelper.createBaseRequestPost to select the feedback call.
	 */
	public static final String MobileFeedback = "MobileFeedback";
	/**
	 * Built once, when the class loads, from the configured game API root.
	 */
	public static final String BASE_URL = UrlConfig.GAME_API.get() + "api/v1/";


	/**
	 * Holds no state: the context is ignored and every method is static.
	 */
	public FeedbackApiHelper (Context ctx){

	}
	/**
	 * Fills every field from the user, the context and the platform info. A missing Facebook id is
	 * sent as "0" and a missing version name as an empty string.
	 */
	public static FeedbackData getData(User user, Context context, String message, String email){
		FeedbackData data = new FeedbackData();
		data.facebookId = user.getFacebookId() != null ? user.getFacebookId() : "0";
		data.sessionId = user.getSessionId();
		data.userId = user.getUserId();
		String versionName = Utils.getAppVersionName(context);
		data.appVersion = (versionName != null) ? versionName : "";
		data.deviceId = new IDManager (context).getUniqueDeviceID(IDManager.Strategy.FALLBACK);
		data.appPackageName = context.getPackageName();
		int height = Utils.getPortraitHeightPixels(context);
		int width = Utils.getPortraitWidthPixels(context);
		// Height comes first, so a 1080 by 1920 portrait screen reads "1920x1080".
		data.screenResolution = Integer.toString(height) + "x" +  Integer.toString(width);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenDensity = dm.densityDpi;
		data.screenDensity = Integer.toString(screenDensity);
		data.payingStatus = MagicHelper.getStatus(context).toString();
		data.deviceLanguage = Locale.getDefault().getLanguage();
		data.userEmail = email;
		data.messageContent = message;
		PlatformUtils.PlatformInfo platformInfo = PlatformUtils.getPlatformInfo(context);
		data.androidId = platformInfo.getAndroidId();
		// Sent as the text "yes" or "no" rather than as a boolean.
		if (platformInfo.isRooted()) data.isRooted = "yes"; else data.isRooted = "no";
		data.phoneModel = platformInfo.getPhoneModel();
		data.phoneBrand = platformInfo.getPhoneBrand();
		data.product = platformInfo.getProduct();
		data.device = platformInfo.getDevice();
		data.androidVersion = platformInfo.getAndroidVersion();
		data.maxMemory = platformInfo.getMaxMemory();
		data.networkType = platformInfo.getNetworkMode();
		return data;
	}

	public static WebRequest getFeedbackDataRequest(Context context, FeedbackData feedbackData){
		User user = new User(context);
		WebRequest mRequest = MobileApiHelper.createBaseRequestPost(context, MobileFeedback);
		HashMap<String, Object> params = new HashMap<String, Object>();
		Gson gson = new GsonBuilder().create();
		// The whole FeedbackData goes out as one JSON string under the single key "data",
		// alongside the base post parameters added below.
		String dataJson = gson.toJson(feedbackData, FeedbackData.class);
		params.put("data", dataJson);
		MobileApiHelper.putBasePostParams(context, params, user);
		mRequest.setParams(params);
		Logger.d( " feedback request is " + mRequest);
		Logger.d( "feedback request params are " + params.toString());
		return mRequest;
	}
	public static void makeFeedbackRequest(final Context context, final FeedbackData data){
		Logger.d("breakpoint here");
		WebRequest request = getFeedbackDataRequest(context, data);
		Logger.d("feedback request url " + request.getUrl());
		// Announces the pending request before sending it. The result later posts a second
		// RequestPending with true and a success flag.
		GlobalEventBus.get().post(new RequestPending(context,false));
		request.makeRequestAsync(new WebRequest.WebRequestListener() {
			@Override
			public void onRequestSuccessful(WebRequest.Response response) {
				// Success clears the stored drafts, so the next form starts empty.
				FeedbackFragment.saveUserEmail(context, "");
				FeedbackFragment.saveUserMessage(context, "");
				GlobalEventBus.get().post(new RequestPending(context, true, true));
				Logger.d("feedback request successful and the response" + response.getJSON().toString());
				if (response.getJSON() instanceof JSONObject){
				}
			}

			@Override
			public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
				try{
					Logger.d("feedback request failed");
					// Keep the unsent feedback so the user can retry
					FeedbackFragment.saveUserEmail(context, data.userEmail);
					FeedbackFragment.saveUserMessage(context, data.messageContent);
					GlobalEventBus.get().post(new RequestPending(context, true, false));
				} catch(NullPointerException npe){
					Logger.d(npe.getMessage());
				}


			}
		});
	}
}
