// Stand-in for the Facebook SDK 4's GraphRequest (see AccessToken): it requests the Graph address
// setting (system property fbvideos.graph_url, by default Facebook's own) with the token, off the
// main thread, and hands the answer to the callback on the main thread, as the SDK does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    /**
     * executeAsync returns nothing in this stub, unlike the SDK, where it returns the
     * GraphRequestAsyncTask running the request.
     */
    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final GraphResponse response = new GraphResponse(execute());
            if (callback != null) {
                main.post(() -> callback.onCompleted(response));
            }
        }).start();
    }

    private JSONObject execute() {
        try {
            StringBuilder url = new StringBuilder(System.getProperty("fbvideos.graph_url",
                    "https://graph.facebook.com/")).append(graphPath).append("?format=json");
            for (String key : parameters.keySet()) {
                url.append('&').append(key).append('=')
                        .append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
            }
            if (accessToken != null) {
                url.append("&access_token=").append(URLEncoder.encode(accessToken.getToken(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestMethod(httpMethod.name());
            InputStream in = connection.getResponseCode() >= 400
                    ? connection.getErrorStream() : connection.getInputStream();
            String body;
            try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                body = scanner.hasNext() ? scanner.next() : "";
            }
            JSONObject json = new JSONObject(body);
            // An answer holding an error, like any failure caught below, yields null and only a
            // log line here, unlike the SDK, whose GraphResponse carries the error as a
            // FacebookRequestError.
            return json.has("error") ? null : json;
        } catch (IOException | JSONException | RuntimeException e) {
            Log.e("GraphRequest", graphPath + ": " + e);
            return null;
        }
    }
}
