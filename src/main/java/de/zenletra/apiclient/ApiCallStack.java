package de.zenletra.apiclient;

import de.zenletra.apiclient.enities.Method;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects API calls and sends them all in one request: apiKey, apiToken, apiVersion and calls (a
 * JSON array of {"method", "params"}) as query string (GET) or form body (POST).
 */
public class ApiCallStack {

    private String mApiKey;
    private String mApiToken;
    private String mApiVersion;
    private String mBaseUrl;
    /**
     * Calls are never removed, so calling loadData again sends the same calls again.
     */
    private JSONArray mCalls = new JSONArray();

    public ApiCallStack(String apiKey, String apiToken, String apiVersion, String baseUrl) {
        mApiKey = apiKey;
        mApiToken = apiToken;
        mApiVersion = apiVersion;
        mBaseUrl = baseUrl;
    }

    public void addCallToStackWithMethod(Method method) {
        JSONObject call = new JSONObject();
        try {
            call.put("method", method.getName());
            // An exception here is only logged, and the call is still appended below, possibly
            // without its params.
            call.put("params", new JSONObject(method.getParams()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCalls.put(call);
    }

    /**
     * Sends the collected calls and waits for the answer: the envelope of a single call, or
     * {"array": [...]} for several. A failed request gives {"error": message}, never null.
     *
     * @param isPost        send as form body instead of query string
     * @param bypassVarnish ask the server not to answer from its cache
     */
    public JSONObject loadData(boolean isPost, boolean bypassVarnish) {
        HttpURLConnection connection = null;
        try {
            // One encoded string serves as both the GET query and the POST body. A null key, token
            // or version makes encode throw, which ends in the error object.
            String query = "apiKey=" + URLEncoder.encode(mApiKey, "UTF-8")
                    + "&apiToken=" + URLEncoder.encode(mApiToken, "UTF-8")
                    + "&apiVersion=" + URLEncoder.encode(mApiVersion, "UTF-8")
                    + "&calls=" + URLEncoder.encode(mCalls.toString(), "UTF-8");
            connection = (HttpURLConnection) new URL(isPost ? mBaseUrl : mBaseUrl + "?" + query).openConnection();
            if (bypassVarnish) {
                // Request headers must be set before the connection is made or the body is
                // written.
                connection.setRequestProperty("Cache-Control", "no-cache");
            }
            if (isPost) {
                connection.setRequestMethod("POST");
                // Output must be enabled before getOutputStream, which also starts the request.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            // From status 400 on, the body comes from the error stream, so a JSON error envelope
            // from the server is still returned. If there is no error body, the resulting
            // exception becomes the error object.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                body.write(buffer, 0, n);
            }
            in.close();
            // A body that is not a JSON object, such as an HTML page, throws and is turned into
            // the error object below.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            JSONObject error = new JSONObject();
            try {
                error.put("error", e.toString());
            } catch (Exception ignored) {
            }
            return error;
        } finally {
            // Runs on success and on failure, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
