package com.fenletia.inc.fbvideos;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.AccessToken;

import java.util.Arrays;

/**
 * The app's Facebook session: the access token with its expiry, and the sign-in dialog that issues
 * them. The Graph and sign-in addresses are settings, the system properties fbvideos.graph_url and
 * fbvideos.dialog_url, that default to Facebook's own.
 */
public class Facebook {

	public static final String REDIRECT_URI = "fbconnect://success";

	private final String mAppId;
	private String mAccessToken;
	private long mAccessExpires;
	private String[] mPermissions = new String[0];

	public Facebook(String appId) {
		mAppId = appId;
	}

	public static String graphUrl() {
		return System.getProperty("fbvideos.graph_url", "https://graph.facebook.com/");
	}

	static String dialogUrl() {
		return System.getProperty("fbvideos.dialog_url", "https://m.facebook.com/dialog/oauth");
	}

	/**
	 * Shows the sign-in page in a dialog. The page ends by sending its WebView to REDIRECT_URI with
	 * the token, or with an error, and the listener is told which.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode,
			final DialogListener listener) {
		mPermissions = permissions;
		String url = Uri.parse(dialogUrl()).buildUpon()
				.appendQueryParameter("client_id", mAppId)
				.appendQueryParameter("scope", TextUtils.join(",", permissions))
				.appendQueryParameter("redirect_uri", REDIRECT_URI)
				.appendQueryParameter("response_type", "token")
				.appendQueryParameter("display", "touch").build().toString();

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(REDIRECT_URI)) {
					return false;
				}
				dialog.dismiss();
				onRedirect(url, listener);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				dialog.dismiss();
				listener.onError(new DialogError(description, errorCode, failingUrl));
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				listener.onCancel();
			}
		});
		dialog.setContentView(webView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(url);
		dialog.show();
	}

	/** The redirect carries its values in the query (errors) or the fragment (the token). */
	private void onRedirect(String url, DialogListener listener) {
		Uri uri = Uri.parse(url);
		Bundle values = new Bundle();
		for (String part : new String[] { uri.getEncodedQuery(), uri.getEncodedFragment() }) {
			Uri params = Uri.parse("?" + (part == null ? "" : part));
			for (String name : params.getQueryParameterNames()) {
				values.putString(name, params.getQueryParameter(name));
			}
		}
		String error = values.getString("error");
		if (error == null) {
			setAccessToken(values.getString("access_token"));
			String expiresIn = values.getString("expires_in");
			if (expiresIn != null) {
				long seconds = Long.parseLong(expiresIn);
				setAccessExpires(seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000);
			}
			if (isSessionValid()) {
				listener.onComplete(values);
			} else {
				listener.onFacebookError(new FacebookError("Failed to receive access token."));
			}
		} else if (error.equals("access_denied")) {
			listener.onCancel();
		} else {
			String description = values.getString("error_description");
			listener.onFacebookError(new FacebookError(description == null ? error : description));
		}
	}

	/** A token whose expiry is 0 never expires. */
	public boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	/** The fragments that use the Facebook SDK read its current token, so it follows this one. */
	public void setAccessToken(String token) {
		mAccessToken = token;
		AccessToken.setCurrentAccessToken(token == null ? null
				: new AccessToken(token, Arrays.asList(mPermissions)));
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	/**
	 * Callbacks of the sign-in dialog.
	 */
	public interface DialogListener {

		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
