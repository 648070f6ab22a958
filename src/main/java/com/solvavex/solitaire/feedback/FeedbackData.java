/*
 * A plain holder of the feedback fields, each of them a string so Gson writes them as JSON
 * strings; a field left null is left out of Gson's default output.
 */
package com.solvavex.solitaire.feedback;

/**
 * The feedback payload, sent as JSON by Gson under "data" (see FeedbackApiHelper.getData).
 */
public class FeedbackData {
    /**
     * The field names become the JSON keys, so renaming one changes the payload.
     */
    public String facebookId;
    public String sessionId;
    public String userId;
    public String appVersion;
    public String deviceId;
    public String appPackageName;
    public String screenResolution;
    public String screenDensity;
    public String payingStatus;
    public String deviceLanguage;
    public String userEmail;
    public String messageContent;
    public String isRooted;
    public String androidId;
    public String phoneModel;
    public String phoneBrand;
    public String product;
    public String device;
    public String androidVersion;
    public String maxMemory;
    public String networkType;
}
