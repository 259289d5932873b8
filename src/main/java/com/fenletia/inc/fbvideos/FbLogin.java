/*
 * Entry screen that either goes straight to MainActivity or offers Facebook login. onCreate first
 * logs a digest of the app's signing certificates. It then builds a Facebook client from the app
 * id resource and restores any saved session into it. With a valid session it passes the saved
 * token, picture URL and username to MainActivity and finishes. Otherwise it gives the client, the
 * permission list, the header image and the preferences to the login button.
 */
package com.fenletia.inc.fbvideos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FbLogin extends ActionBarActivity {
	Facebook facebook;
	public static String APP_ID;
	LoginButton authButton;
	Boolean isInternetPresent;
	ConnectionDetector cd;
	private SharedPreferences mPrefs;
	private AsyncFacebookRunner mAsyncRunner;
	String name, title, uid, user_image_fb, access_token, UpdateDate,
			mainversion, version, Appname, token, Bbody, newBodymian, mFilename;
	ActionBar actionbar;
	TextView textView;
	ProgressDialog mProgressDialog;
	static boolean for_add = false, notfacebook = false;
	int i = 0;

	String[] newbody;
	static LoginButton header_login_button;
	static ImageView header_image;
	static String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*********** THIS TO GET KEY HASH *****************/
		try {
			// Each signing certificate's bytes are digested with SHA and the digest is
			// Base64-encoded; the result is only logged. Every failure is caught and logged, so
			// the screen still loads.
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String something = new String(Base64.encode(md.digest(), Base64.DEFAULT));
				Log.e("hash key", something);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("name not found", e.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("no such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("exception", e.toString());
		}
		setContentView(R.layout.facebookloggin);

		// Static, so any code can read it once onCreate has run.
		APP_ID = getResources().getString(R.string.facebook_app_id);
		header_login_button = (LoginButton) findViewById(R.id.facebook_header_login_button);
		header_image = (ImageView) findViewById(R.id.facebook_header_image);

		facebook = new Facebook(APP_ID);
		mAsyncRunner = new AsyncFacebookRunner(facebook);
		String[] PERMISSIONS = new String[] {

		"user_videos", "user_groups", "user_likes", "friends_photos",
				"friends_likes", "friends_videos", "read_friendlists",
				"read_stream", "publish_actions" };
		mPrefs = getPreferences(MODE_PRIVATE);
		access_token = mPrefs.getString("access_token", null);
		// Loads any saved session into the client; isSessionValid then decides which branch runs.
		SessionStore.restore(facebook, this);
		if (facebook.isSessionValid()) {

			// onCreate already runs on the UI thread, so this task runs at once. finish removes
			// this screen, so back does not return to it. Values missing from preferences arrive
			// as empty strings, or as null for the token.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPrefs = getPreferences(MODE_PRIVATE);
					String user_pic_url = mPrefs.getString(
							"user_pic_url", "");
					token = mPrefs.getString("access_token", null);
					name = mPrefs.getString("username", "");
					Intent authenticate = new Intent(FbLogin.this,
							MainActivity.class);
					authenticate.putExtra("access_token", token);

					authenticate.putExtra("user_pic_url",
							user_pic_url);
					authenticate.putExtra("username", name);

					startActivity(authenticate);
					finish();
				}
			});

		} else {
			header_login_button.init(this, facebook, PERMISSIONS, header_image,
					mPrefs);
		}

	}
}
