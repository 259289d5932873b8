/*
 * Lists the videos of the Facebook group whose id arrives in the "group_id" argument and opens a
 * download dialog for a tapped video. Creating the view shows the loading view and starts
 * FetchResultFromFB, which issues a Graph request for that id's videos. The listener parses the
 * answer into myEntryList, and prepareListView then shows or hides the list. The list adapter
 * reads myEntryList itself, not a copy. Failures and empty answers hide the loading view with a
 * toast. onAttach requires the host activity to implement DialogActionListener, which each
 * download dialog reports through.
 */
package com.fenletia.inc.fbvideos.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenletia.inc.fbvideos.AsyncFacebookRunner;
import com.fenletia.inc.fbvideos.ConnectionDetector;
import com.fenletia.inc.fbvideos.DialogDownload;
import com.fenletia.inc.fbvideos.Facebook;
import com.fenletia.inc.fbvideos.FacebookError;
import com.fenletia.inc.fbvideos.LargeAddShow;
import com.fenletia.inc.fbvideos.MainActivity;
import com.fenletia.inc.fbvideos.R;
import com.fenletia.inc.fbvideos.SessionStore;
import com.fenletia.inc.fbvideos.Utilsone;
import com.fenletia.inc.fbvideos.VideoEntry;
import com.fenletia.inc.fbvideos.image.ImageLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsVideoFragement extends Fragment {
	View rootView;
	ListView lv;

	DialogDownload.DialogActionListener actionListener;
	VideoEntry entry;
	FBUserVideosAdapter adapter;
	private AsyncFacebookRunner mAsyncRunner;
	ConnectionDetector cd;
	private SharedPreferences mPrefs;
	/**
	 * The loading view of this fragment's current view, which showProgress fades in and out.
	 */
	private View mLodingStatusView;
	private int shortAnimTime;
	boolean on_hd,on_normal,addchaeck;
	AQuery aq;
	

	String page_id, new_title, page_id_new, display_url, videothumbnail,
			videoid, videotitle, videourl,real_owner_id,minutes,seconds, token;
	/**
	 * Lives as long as the fragment instance, so it survives a re-created view. Each adapter built
	 * in prepareListView keeps this same list object, so clearing or filling it changes what the
	 * adapter counts.
	 */
	ArrayList<VideoEntry> myEntryList = new ArrayList<VideoEntry>();
	ActionBar actionBar;
	/**
	 * Static, and replaced whenever an FBUserVideosAdapter is constructed, so rows use the loader
	 * of the newest adapter.
	 */
	public static ImageLoader imageLoader;
	DialogDownload dialogDownload;
	/**
	 * Loaded in onCreate and applied in getView when a row is inflated, so onCreate must run
	 * before any row is built.
	 */
	static Typeface tf;
	private ProgressBar pDialog;
	private DownloadManager mgr;
	private long lastDownload;
	BroadcastReceiver onNotificationClick, onComplete;

	int turn, previous;

	String url;
	SharedPreferences mPref_hd,mPref_normal;

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A host that does not implement the listener fails here at attach time with a clearer
		// message, rather than later when a dialog needs it.
		try {
			actionListener = (DialogDownload.DialogActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement DialogActionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Facebook facebook = new Facebook(MainActivity.APP_ID);

		mAsyncRunner = new AsyncFacebookRunner(facebook);
		// Restores any stored session into the Facebook object before mAsyncRunner sends requests
		// with it.
		SessionStore.restore(facebook, getActivity());

		// The fragment must be created with an arguments bundle. Without a "group_id" key, page_id
		// is null and the request path becomes "null/videos".
		page_id = this.getArguments().getString("group_id");

		cd = new ConnectionDetector(getActivity().getApplicationContext());
		mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);

		// Replaces the activity preferences assigned just above; only the "Token" file is read
		// from here on.
		mPrefs = getActivity().getSharedPreferences("Token", Context.MODE_PRIVATE);
		// token is null when no "a_token" was stored, and the log line prints only whether one is
		// present.
		token = mPrefs.getString("a_token",null);
		System.out.println("Access Token Fb Groups :" + (token != null));
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"AlteHaasGroteskRegular.ttf");
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fb_user_uploaded_videos, container, false);

		// Create the adView
				AdView adView = (AdView) rootView
						.findViewById(R.id.adView);
				// Builds the banner request with the emulator marked as a test device.
				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
						.addTestDevice("TEST_DEVICE_ID").build();
				// Load Medition in adView
				adView.loadAd(adRequest);
				
				
		// showProgress uses this duration for its fade.
		shortAnimTime = getResources().getInteger(
				android.R.integer.config_shortAnimTime);
		mLodingStatusView = (View) rootView
				.findViewById(R.id.recents_loading_view);
		lv = (ListView) rootView.findViewById(R.id.list_fb_user_videos);

		// Started only after mLodingStatusView and lv are set, because onPreExecute calls
		// showProgress and onPostExecute calls prepareListView, which use them.
		new FetchResultFromFB().execute();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
								// The adapter shows this same list and its getItem returns null,
								// so the row position indexes myEntryList directly.
								videourl = myEntryList.get(position).getVideo_url();
				videotitle = myEntryList.get(position).getVideo_title();

				if (videotitle == null)
					videotitle = "Facebook Videos";

				// Without a connection no dialog or large ad is shown, only the toast.
				if (cd.haveNetworkConnection()) {
					dialogDownload = new DialogDownload(getActivity(),
							videotitle, Uri.parse(videourl), actionListener);
					dialogDownload.showDialog();
					
					new LargeAddShow(getActivity());
				} else {
					Toast.makeText(getActivity().getApplicationContext(),
							"Please try again & check internet connection!",
							Toast.LENGTH_LONG).show();
				}
			}
		});
			return rootView;
	}

	/**
	 * Function to fetch videos
	 * */
	private void getUsersVideos(String id) {
		// For an id of "123" the path is "123/videos".
		String page_path = id + "/videos";
		Bundle paramsnew = new Bundle();
		paramsnew
				.putString("fields",
						"name,description,picture,source,created_time,embed_html");
		// Asks for up to 100 videos in the one answer that getDataByJson reads.
		paramsnew.putString("limit", "100");
		// request returns before the answer arrives; exactly one listener callback below handles
		// the outcome later.
		mAsyncRunner.request(page_path, paramsnew,
				new AsyncFacebookRunner.RequestListener() {

					// On failure the loading view is hidden and the user is told.
					@Override
					public void onIOException(IOException e, Object state) {
						showFailure();
					}

					@Override
					public void onFileNotFoundException(
							FileNotFoundException e, Object state) {
						showFailure();
					}

					@Override
					public void onMalformedURLException(
							MalformedURLException e, Object state) {
						showFailure();
					}

					@Override
					public void onFacebookError(FacebookError e, Object state) {
						showFailure();
					}

					@Override
					public void onComplete(final String response, Object state) {
						Log.d("Profile", response);
						// This callback runs on the runner's thread, so the answer is parsed on the
						// UI thread, where the adapter reads myEntryList.
						Utilsone.runWhileAdded(GroupsVideoFragement.this, new Runnable() {
							public void run() {
								getDataByJson(response);
							}
						});
					}
				});
	}

	/**
	 * Storing JSON response to ArrayList
	 * */

	private void getDataByJson(String response)  {

		try {
			// A null response changes nothing, and the loading view stays up.
			if (response != null) {
				JSONObject jsonObj = new JSONObject(response);
				JSONArray arr = jsonObj.getJSONArray("data");
				// Each answer replaces the list, so a view created again does not list it twice.
				myEntryList.clear();
				if (arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject JasonObject = arr.getJSONObject(i);

						String name;
						String description;

						// A video without a name or description gets "Facebook Videos" for it
						// instead.
						if (!arr.getJSONObject(i).has("name")) {
							name = "Facebook Videos";
						} else {
							name = JasonObject.getString("name");
						}

						if (!arr.getJSONObject(i).has("description")) {
							description = "Facebook Videos";
						} else {
							description = JasonObject.getString("description");
						}

						System.out.println("Facebook User Pages Category :"
								+ description);

						// picture, embed_html, source and created_time are required. A missing one
						// throws JSONException, which ends the loop; the entries added before it are
						// listed and the user is told.
						String picture = JasonObject.getString("picture");
						System.out.println("Facebook User Pages id :"
								+ picture);
						
						String videoembeded_id = JasonObject
								.getString("embed_html");
						System.out.println("Facebook User Videos embeded html :" + videoembeded_id);
						
						// Video id is the value of the second attribute in the embed html
						videoembeded_id = videoembeded_id.substring(videoembeded_id.indexOf("=") + 1);
						videoembeded_id = videoembeded_id.substring(videoembeded_id.indexOf("=") + 1);
						videoembeded_id = videoembeded_id.substring(0, videoembeded_id.indexOf("\""));
					
						
						System.out.println(" Embeded Video Id : " + videoembeded_id);
						entry = new VideoEntry();

						// source becomes the URL the download dialog opens on tap. picture becomes
						// the thumbnail address that getView loads.
						videourl = JasonObject.getString("source");
						display_url = JasonObject.getString("picture");
						entry.setVid(videoembeded_id);						
						entry.setVideo_title(name);
						entry.setVideo_url(videourl);
						entry.setVideo_desc(description);
						entry.setDisplay_url(display_url);
						entry.setUpdated_time(JasonObject
								.getString("created_time"));
						myEntryList.add(entry);
					}
				} else {
					// Only an empty "data" array reaches here. The list stays cleared, and
					// prepareListView below then hides it.
					try {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showProgress(false);
								Toast.makeText(getActivity(), "No Videos",
										Toast.LENGTH_LONG).show();
								
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs for full and empty answers alike, and decides from the list size whether
				// the list or nothing is shown.
				prepareListView();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Shows the entries parsed before the failing one, then hides the loading view and
			// tells the user.
			prepareListView();
			showFailure();
		}
	}

	/**
	 * Hides the loading view and tells the user that the videos could not be fetched.
	 */
	private void showFailure() {
		// Shared by the four error callbacks of the request and by the parse failure.
		Utilsone.runWhileAdded(this, new Runnable() {
			public void run() {
				showProgress(false);
				Toast.makeText(getActivity(), "Please try again & check internet connection!",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Updating parsed JSON data into ListView
	 * */
	public void setList() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				adapter = new FBUserVideosAdapter(getActivity(), getActivity()
						.getApplicationContext(), myEntryList);
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// Made visible before animating, so a fade-in starts from a view that can be seen even
			// if it was GONE.
			mLodingStatusView.setVisibility(View.VISIBLE);
			mLodingStatusView.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// After a fade-out the view becomes GONE and stops taking layout
							// space; after a fade-in it stays VISIBLE.
							mLodingStatusView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});
		} else {
			// Before Honeycomb MR2 the view switches at once, without a fade.
			mLodingStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Updating parsed JSON data into ListView
	 * */
	private void prepareListView() {
		Utilsone.runWhileAdded(this, new Runnable() {
			public void run() {
				// The activity serves as both the activity and the context of the adapter.
				adapter = new FBUserVideosAdapter(getActivity(), getActivity(),
						myEntryList);
				// With no entries the list is hidden and the loading view is left as it is, as this
				// also runs before the answer; an empty answer hides it with its toast.
				if (adapter.getCount() == 0) {
					lv.setVisibility(View.GONE);
				} else {
					// Only a list with entries hides the loading view here; the empty case is left
					// to the toast paths.
					showProgress(false);
					lv.setAdapter(adapter);
					if (lv.getVisibility() != View.VISIBLE) {
						lv.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Builds one row per entry of the list it was given. Clicks are handled through myEntryList,
	 * so getItem and getItemId are not used for them.
	 */
	public class FBUserVideosAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;
		
		ArrayList<VideoEntry> arrayList;
		Activity activity;
		
		public FBUserVideosAdapter(Activity act, Context context,
				ArrayList<VideoEntry> results) {
			this.context = context;
			activity = act;
			mInflater = LayoutInflater.from(context);
			arrayList = results;
			imageLoader = new ImageLoader(activity.getApplicationContext());
		}
		
		@Override
		public int getCount() {
			// Reads the size of the shared list each time, so it follows every clear and add on
			// myEntryList.
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated and given the typeface once, and their views are cached in a
			// ViewHolder tag. Recycled rows reuse those views and only get new text and image.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fb_user_group_row, null);
				holder = new ViewHolder();
				holder.user_videos_name = (TextView) convertView
						.findViewById(R.id.fb_user_pages_name);
				holder.user_videos_picture = (ImageView) convertView
						.findViewById(R.id.fb_user_pages_picture);
				holder.user_videos_description = (TextView) convertView
						.findViewById(R.id.fb_user_pages_category);

				holder.time = (TextView) convertView
						.findViewById(R.id.unixtimestamp);
				holder.video_length = (TextView) convertView
						.findViewById(R.id.time);
				holder.user_videos_name.setTypeface(tf);
				holder.user_videos_description.setTypeface(tf);
				holder.time.setTypeface(tf);
				holder.video_length.setTypeface(tf);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.user_videos_name.setText(arrayList.get(position)
					.getVideo_title());
			holder.user_videos_description.setText(arrayList.get(position)
					.getVideo_desc());

			// Shows the first ten characters of created_time. A value shorter than ten characters
			// makes subSequence throw.
			holder.time.setText(arrayList.get(position).getUpdated_time()
					.subSequence(0, 10));

			// Called for every bind, so a recycled row is pointed at the thumbnail of its new
			// position.
			imageLoader.DisplayImage(arrayList.get(position).getDisplay_url(),
					holder.user_videos_picture);

			return convertView;
		}

	}

	/**
	 * Caches the views of one row so getView does not search for them again on reuse.
	 */
	static class ViewHolder {
		ImageView user_videos_picture;
		TextView user_videos_name;
		TextView user_videos_description;
		TextView time;
		TextView video_length;
	}

	/**
	 * Wraps the request so the loading view appears before it and the list is prepared once it has
	 * been issued.
	 */
	class FetchResultFromFB extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean flag;
			try {
				// getUsersVideos only queues the request, so true means it was issued without
				// throwing, not that videos arrived.
				getUsersVideos(page_id);
				flag = true;
			} catch (Exception ex) {
				Log.e("Error: ", ex.getMessage());
				flag = false;
			}

			return flag;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {
				// This can run before the answer arrives. With myEntryList still empty it hides
				// the list and leaves the loading view up. Entries kept from an earlier view are
				// shown at once until the new answer replaces them.
				prepareListView();
				
			}
		}
	}

}
