// Stand-in for mReady's WebRequest: real HTTP through HttpURLConnection, answered on the main thread.
package net.mready.android.net.webrequest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request. Params go form-urlencoded in the body of a POST, or after the query of a GET
 * (null values are left out). The listener is called on the main thread.
 */
public class WebRequest {
    private static final int TIMEOUT_MS = 15000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public enum Method { GET, POST }

    public interface WebRequestListener {
        void onRequestSuccessful(Response response);

        void onError(Response.Status status, Response response);
    }

    public static class Response {
        public enum Status { OK, CONNECTION_ERROR, HTTP_ERROR }

        private Status status;
        private String body;
        private int responseCode;

        public Response() {
        }

        public Response setStatus(Status status, String body) {
            this.status = status;
            this.body = body;
            return this;
        }

        public Status getStatus() {
            return status;
        }

        public int getResponseCode() {
            return responseCode;
        }

        /** The body parsed as a JSONObject, JSONArray or Boolean; null when it is none of them. */
        public Object getJSON() {
            if (body == null) return null;
            try {
                Object value = new JSONTokener(body).nextValue();
                return value instanceof JSONObject || value instanceof JSONArray || value instanceof Boolean ? value : null;
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public String toString() {
            return "Response{" + status + " " + responseCode + " " + body + "}";
        }
    }

    private final String url;
    private final Method method;
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public WebRequest(Context context, String url, Method method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void setParams(HashMap<String, Object> values) {
        params.clear();
        params.putAll(values);
    }

    private String encodedParams() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() == null) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    /** Sends the request on a background thread. */
    public void makeRequestAsync(final WebRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = execute();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) return;
                        if (response.getStatus() == Response.Status.OK) {
                            listener.onRequestSuccessful(response);
                        } else {
                            listener.onError(response.getStatus(), response);
                        }
                    }
                });
            }
        }, "WebRequest").start();
    }

    private Response execute() {
        Response response = new Response();
        HttpURLConnection c = null;
        try {
            String query = encodedParams();
            String target = url;
            if (method == Method.GET && query.length() > 0) {
                target += (url.contains("?") ? "&" : "?") + query;
            }
            c = (HttpURLConnection) new URL(target).openConnection();
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            c.setRequestMethod(method.name());
            if (method == Method.POST) {
                byte[] data = query.getBytes("UTF-8");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                c.setFixedLengthStreamingMode(data.length);
                OutputStream out = c.getOutputStream();
                out.write(data);
                out.close();
            }
            response.responseCode = c.getResponseCode();
            boolean ok = response.responseCode < 400;
            response.setStatus(ok ? Response.Status.OK : Response.Status.HTTP_ERROR, read(ok ? c.getInputStream() : c.getErrorStream()));
        } catch (IOException e) {
            response.setStatus(Response.Status.CONNECTION_ERROR, null);
        } finally {
            if (c != null) c.disconnect();
        }
        return response;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    @Override
    public String toString() {
        return "WebRequest{" + method + " " + url + " " + params + "}";
    }
}
