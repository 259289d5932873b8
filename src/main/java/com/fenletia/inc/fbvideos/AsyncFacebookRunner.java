package com.fenletia.inc.fbvideos;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends Graph requests with the session's token off the main thread. The listener is called on
 * that background thread, so UI work must be posted to the main thread.
 */
public class AsyncFacebookRunner {

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), listener);
	}

	/** A Graph error body, {"error":{...}}, goes to onFacebookError. */
	public void request(String graphPath, Bundle params, RequestListener listener) {
		start(graphPath, params, false, listener);
	}

	/** Asks the server to end the token, then clears the session, whatever the server answered. */
	public void logout(Context context, RequestListener listener) {
		start("me/permissions", new Bundle(), true, listener);
	}

	private void start(final String graphPath, final Bundle params, final boolean logout,
			final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					String response = send(graphPath, params, logout ? "DELETE" : "GET");
					FacebookError error = logout ? null : graphError(response);
					if (logout) {
						fb.setAccessToken(null);
						fb.setAccessExpires(0);
					}
					if (error == null) {
						listener.onComplete(response, null);
					} else {
						listener.onFacebookError(error, null);
					}
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, null);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				}
			}
		}.start();
	}

	private String send(String graphPath, Bundle params, String method) throws IOException {
		Uri.Builder url = Uri.parse(Facebook.graphUrl() + graphPath).buildUpon()
				.appendQueryParameter("format", "json");
		for (String key : params.keySet()) {
			url.appendQueryParameter(key, String.valueOf(params.get(key)));
		}
		if (fb.getAccessToken() != null) {
			url.appendQueryParameter("access_token", fb.getAccessToken());
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url.build().toString())
				.openConnection();
		connection.setRequestMethod(method);
		InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : null;
		if (in == null) {
			// throws FileNotFoundException for a missing page, IOException for other failures
			in = connection.getInputStream();
		}
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		try {
			return scanner.hasNext() ? scanner.next() : "";
		} finally {
			scanner.close();
		}
	}

	private static FacebookError graphError(String response) {
		try {
			JSONObject error = new JSONObject(response).optJSONObject("error");
			return error == null ? null : new FacebookError(error.optString("message"));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Callbacks of a request, called on the request's background thread.
	 */
	public interface RequestListener {

		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
