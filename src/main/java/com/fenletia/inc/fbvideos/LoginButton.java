/*
 * An image button that drives a Facebook session. A click opens the authorize dialog when no valid
 * session exists, or logs out asynchronously when one does, and either path first checks
 * connectivity. init must run before any click, since it supplies the Facebook object, handler,
 * preferences and listeners that every path uses. After login the token is stored, the profile id
 * and name are fetched, and a picture URL is built and saved. Then MainActivity starts and the
 * current activity finishes, while session events update the button image through the shared
 * SessionListener.
 */
package com.fenletia.inc.fbvideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.androidquery.AQuery;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginButton extends ImageButton {

	private Facebook mFb;
	private Handler mHandler;
	private String[] mPermissions;
	String token,user_image_fb;
	private Activity mActivity;
	private SharedPreferences mPrefs;	
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * A single instance is registered for both auth and logout events in init, so both kinds of
	 * session change reach the same handler.
	 */
	private final SessionListener mSessionListener = new SessionListener();
	String name ;
	AQuery aq;
	ImageView user_image;
	ConnectionDetector cd;
	SharedPreferences sp ;

	public LoginButton(Context context) {
		super(context);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Wires the button to its session, runner, handler and stores. mHandler is created on the
	 * calling thread, which is where later posted UI updates run.
	 */
	public void init(Activity activity, Facebook fb, String[] permissions, ImageView user_image, SharedPreferences preferences) {
		this.user_image = user_image;
		mAsyncRunner = new AsyncFacebookRunner(fb);

		mActivity = activity;
		mFb = fb;
		mPermissions = permissions;
		mHandler = new Handler();
		mPrefs = preferences;
		// isinternet present method will test for internet connection

		cd = new ConnectionDetector(mActivity);
		// Set Background Transparent to Login Button 
		this.setBackgroundColor(Color.TRANSPARENT);
		setAdjustViewBounds(true);

		// Shows the logout image when the session is already valid, so a restored session shows up
		// without a click.
		setImageResource(mFb.isSessionValid() ? R.drawable.facebook_logout : R.drawable.facebook_btn);
		drawableStateChanged();

		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);
		setOnClickListener(new ButtonOnClickListener());
		aq = new AQuery(activity);

		// A second store, separate from mPrefs, that receives only the profile picture URL.
		sp = mActivity.getSharedPreferences("videourl", Context.MODE_PRIVATE);


	}
	/**
	 * The status flag only picks the icon: true gives the logout image and false the login image.
	 * Every caller here passes false.
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting alert dialog icon
		alertDialog.setIcon((status) ? R.drawable.facebook_logout : R.drawable.facebook_btn);

		// Showing Alert Message
		alertDialog.show();
	}


	private final class ButtonOnClickListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Both branches show the same no-internet dialog when offline and start no request.
			if (mFb.isSessionValid()) {
				// check for internet connection
				if(cd.isConnectingToInternet()){
					SessionEvents.onLogoutBegin();        	

					AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFb);

					// Logout runs off the UI thread. Its completion goes to LogoutRequestListener,
					// which moves back to mHandler.
					asyncRunner.logout(getContext(), new LogoutRequestListener());	
				}else {
					// Internet Connection is not present
					String inernetError = getResources().getString(R.string.No_Internet_Connection);
					String inernetErrorMsg = getResources().getString(R.string.You_do_not_have_internet_connection);
					showAlertDialog(mActivity, inernetError, inernetErrorMsg,false);

				}

			} else {            
				//check for internet connection
				if(cd.isConnectingToInternet()){	
					// The result of the dialog is delivered to LoginDialogListener.
					mFb.authorize(mActivity, mPermissions, -1, new LoginDialogListener());	

				}else {
					// Internet Connection is not present
					String inernetError = getResources().getString(R.string.No_Internet_Connection);
					String inernetErrorMsg = getResources().getString(R.string.You_do_not_have_internet_connection);
					showAlertDialog(mActivity, inernetError, inernetErrorMsg,false);

				}

			}
		}
	}

	private final class LoginDialogListener implements Facebook.DialogListener {
		/**
		 * Signals success and starts the asynchronous profile request, then saves the token under
		 * "access_token" in the store passed to init.
		 */
		public void onComplete(Bundle values) {


			SessionEvents.onLoginSuccess();
			getProfileInformation();

			SharedPreferences.Editor editor = mPrefs.edit();

			editor.putString("access_token", mFb.getAccessToken());
			editor.commit();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
			System.out.println("Facebook error :");
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
			System.out.println("Facebook dialog error :");
		}

		/**
		 * A cancel is reported as a login error with a fixed message.
		 */
		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}

		private void getProfileInformation() {
			String graphPath = "me";
			Bundle params = new Bundle();

			// Only id and name are read below. If either key is missing, getString throws
			// JSONException, which is caught, so nothing is saved and no navigation happens.
			params.putString("fields", "cover,name,birthday");

			mAsyncRunner.request(graphPath, params ,new AsyncFacebookRunner.RequestListener() {

				@Override
				public void onIOException(IOException e, Object state) {			
					e.printStackTrace();

				}

				@Override
				public void onFileNotFoundException(FileNotFoundException e,
						Object state) {
					e.printStackTrace();

				}

				@Override
				public void onMalformedURLException(MalformedURLException e,
						Object state) {
					e.printStackTrace();

				}

				// Facebook errors on the profile request are ignored, so the user stays on the
				// current screen.
				@Override
				public void onFacebookError(FacebookError e, Object state) {

				}

				public void onComplete(String response, Object state) {

					Log.d("Profile", response);			
					try {				
						String id = new JSONObject(response).getString("id");
						String name = new JSONObject(response).getString("name");
						LoginButton.this.name =   name;

						// Builds the picture URL as the graph base, then the id, then
						// "/picture?type=large". For id "42" that gives the base followed by
						// "42/picture?type=large".
						user_image_fb = Facebook.graphUrl();			
						user_image_fb += id;
						user_image_fb += "/picture?type=large"; 

						// Save the user image url and name in preferences
						SharedPreferences.Editor editor = mPrefs.edit();
						editor.putString("user_pic_url",user_image_fb); 						
						editor.putString("username",name); 
						editor.commit();

						SharedPreferences.Editor editor1 = sp.edit();
						editor1.putString("user_pic_url",user_image_fb); 
						editor1.commit();


						// set profile image on UI thread
						mHandler.post(new Runnable() {
							public void run() {  
								// Runs on mHandler's thread, because the request callback may
								// arrive on a background thread.
								aq.id(user_image).image(user_image_fb);
							}
						});
						// Replaces mPrefs with the activity's private preferences. From here on,
						// the token and username are read from that store, with "" when a key is
						// absent, and later uses of mPrefs also hit it.
						mPrefs = mActivity.getPreferences(Activity.MODE_PRIVATE);	        	

						token = mPrefs.getString("access_token","");
						LoginButton.this.name =  mPrefs.getString("username","");
						Intent i = new Intent(mActivity,MainActivity.class);
						i.putExtra("access_token",token);
						i.putExtra("user_pic_url", user_image_fb);
						i.putExtra("username", LoginButton.this.name);
						// Hands token, picture URL and name to MainActivity as extras, then
						// finishes this activity so it leaves the back stack.
						mActivity.startActivity(i);
						mActivity.finish();

					} catch (JSONException e) {
						e.printStackTrace();
					}           
				}       

			});
		}
	}

	private class LogoutRequestListener extends BaseRequestListener {
		public void onComplete(String response, final Object state) {

			// callback should be run in the original thread, not the background thread


			mHandler.post(new Runnable() {
				// Fires the logout-finish event, so SessionListener clears the stored session and
				// restores the login image, then resets the profile picture.
				public void run() {
					SessionEvents.onLogoutFinish();
					user_image.setImageResource(R.drawable.fb_user_image);

				}
			});
		}

		public void onFacebookError(FacebookError e, final Object state) {
		}
	}

	/**
	 * Keeps the button image and the persisted session in step: a successful auth saves the
	 * session, and a finished logout clears it.
	 */
	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

		public void onAuthFail(String error) {
			System.out.println("Error message on Facebook Auth Fail :"+ error);
		}

		public void onAuthSucceed() {
			setImageResource(R.drawable.logout);
			SessionStore.save(mFb, getContext());				
		}

		public void onLogoutBegin() {
		}

		public void onLogoutFinish() {			
			SessionStore.clear(getContext());
			setImageResource(R.drawable.facebook_btn);

		}		
	}	
}
