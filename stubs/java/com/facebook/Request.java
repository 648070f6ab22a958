// Stand-in for the Facebook SDK 3.x Request: Graph requests answered from the local account (LocalAccount).
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import net.mready.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Answers the Graph paths the app asks for: {@code me}, {@code me/permissions},
 * {@code me/invitable_friends} and {@code fql} (need user_friends), {@code me/apprequests}, and
 * Open Graph action posts {@code me/<namespace>:<action>} (need publish_actions; logged). Any
 * other path, or a session that is not open, gets an error. Callbacks come on the main thread.
 */
public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private static final String USER_FRIENDS = "user_friends";
    private static final String PUBLISH_ACTIONS = "publish_actions";

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private GraphObject graphObject;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    GraphObject o = response.getGraphObject();
                    callback.onCompleted(o == null ? null : GraphObject.Factory.create(o.getInnerJSONObject(), GraphUser.class), response);
                }
            }
        });
    }

    /**
     * Each request is run and answered on its own here, while the SDK sends them together as one
     * HTTP batch request.
     */
    public static void executeBatchAsync(Request... requests) {
        for (Request r : requests) r.executeAsync();
    }

    public void executeAsync() {
        // The answer is built on the main thread itself, whereas the SDK runs the request on a
        // background task and only calls back on the main thread.
        Session.MAIN.post(new Runnable() {
            @Override
            public void run() {
                Response response = execute();
                if (callback != null) callback.onCompleted(response);
            }
        });
    }

    /** The POST body of an Open Graph action. */
    public void setGraphObject(GraphObject graphObject) {
        this.graphObject = graphObject;
    }

    public Bundle getParameters() {
        return parameters;
    }

    private Response execute() {
        Response response;
        try {
            response = answer();
        } catch (JSONException e) {
            response = error(1, e.getMessage());
        }
        Logger.d("Facebook stand-in:", httpMethod, graphPath, parameters, graphObject, "->", response);
        return response;
    }

    private Response answer() throws JSONException {
        if (session == null || !session.isOpened() || session.getAccount() == null) {
            return error(190, "An active access token must be used to query information about the current user.");
        }
        LocalAccount account = session.getAccount();
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        JSONObject result = new JSONObject();
        if (path.equals("me")) {
            result.put("id", account.id).put("name", account.name);
        } else if (path.equals("me/permissions")) {
            JSONArray data = new JSONArray();
            for (String p : session.getPermissions()) data.put(new JSONObject().put("permission", p).put("status", "granted"));
            for (String p : session.getDeclinedPermissions()) data.put(new JSONObject().put("permission", p).put("status", "declined"));
            result.put("data", data);
        } else if (path.equals("me/invitable_friends") || path.equals("fql")) {
            if (!session.getPermissions().contains(USER_FRIENDS)) {
                return error(200, "(#200) Requires user_friends permission");
            }
            int limit = parameters.containsKey("limit") ? Integer.parseInt(String.valueOf(parameters.get("limit"))) : Integer.MAX_VALUE;
            JSONArray data = new JSONArray();
            for (int i = 0; i < account.friends.length() && i < limit; i++) {
                JSONObject f = account.friends.getJSONObject(i);
                // The fql path ignores any query in the parameters and always lists the account's
                // friends as uid and name, unlike the Graph API, which runs the query it is given.
                data.put(path.equals("fql") ? new JSONObject().put("uid", f.optString("id")).put("name", f.optString("name")) : f);
            }
            result.put("data", data);
        } else if (path.equals("me/apprequests")) {
            result.put("request", newId()).put("to", parameters.getString("to"));
        } else if (path.startsWith("me/") && path.contains(":") && httpMethod == HttpMethod.POST) {
            if (!session.getPermissions().contains(PUBLISH_ACTIONS)) {
                return error(200, "(#200) Requires extended permission: publish_actions");
            }
            result.put("id", newId());
        } else {
            return error(803, "Unknown path: " + graphPath);
        }
        return new Response(this, GraphObject.Factory.create(result, GraphObject.class), null);
    }

    private Response error(int code, String message) {
        return new Response(this, null, new FacebookRequestError(code, message));
    }

    static String newId() {
        return String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits() % 1000000000000000L));
    }
}
