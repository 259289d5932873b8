/*
 * Shows a scrollable list of the videos posted by one Facebook user and lets the user pick one to
 * download. onCreateView starts FetchResultFromFB, which shows the loading view and sends an
 * asynchronous Graph request for "<friend_id>/videos". The JSON answer is parsed into myEntryList,
 * and prepareListView wraps that list in FBUserVideosAdapter. A tap on a row opens DialogDownload
 * with that entry's source URL and title. The host activity must implement
 * DialogDownload.DialogActionListener, and the fragment arguments must carry "friend_id".
 */
package com.fenletia.inc.fbvideos.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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

public class FriendsVideoFragment extends Fragment {

	/**
	 * Replaced by a new adapter on every prepareListView or setList call.
	 */
	FBUserVideosAdapter adapter;
	ListView lv;
	String new_title, new_download_title, Titlefilename, token,
	videotitle, url, videoid, videothumbnail, videourl, real_owner_id,
	display_url, page_id_new, seconds, minutes, friend_id;

	VideoEntry entry;
	public static ImageLoader imageLoader;
	AQuery aq;
	ConnectionDetector cd;
	boolean addchaeck, on_normal, on_hd;
	/**
	 * Shared by reference with every adapter, the row click listener and the JSON parser, so it is
	 * read and cleared only on the UI thread.
	 */
	ArrayList<VideoEntry> myEntryList = new ArrayList<VideoEntry>();
	ActionBar actionBar;
	private SharedPreferences mPrefs;

	SharedPreferences mPref_hd, mPref_normal;
	int turn, previous;

	// Download
	private long lastDownload;

	BroadcastReceiver onComplete;
	BroadcastReceiver onNotificationClick;
	private DownloadManager mgr;

	// Dialog Button
	DialogDownload.DialogActionListener actionListener;

	private ProgressBar pDialog;
	/**
	 * Static so the inner adapter can reuse the font loaded once in onCreate.
	 */
	static Typeface tf;

	DialogDownload dialogDownload;

	View rootView;
	private View mLodingStatusView;
	private AsyncFacebookRunner mAsyncRunner;

	// Progressbar animation duration
	private int shortAnimTime;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails fast if the host activity does not implement the listener that
			// DialogDownload needs later.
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
		SessionStore.restore(facebook, getActivity());
		// getArguments() must hold "friend_id", or the request path becomes "null/videos".
		friend_id = getArguments().getString("friend_id");
		cd = new ConnectionDetector(getActivity().getApplicationContext());
		mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		// This replaces the activity-private preferences from the line above, so the token is read
		// from the shared "Token" file; it is null when "a_token" was never stored.
		mPrefs = getActivity().getSharedPreferences("Token",
				Context.MODE_PRIVATE);
		token = mPrefs.getString("a_token", null);
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"AlteHaasGroteskRegular.ttf");

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fb_user_uploaded_videos,
				container, false);
		AdView adView = (AdView) rootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("TEST_DEVICE_ID").build();
		adView.loadAd(adRequest);

		shortAnimTime = getResources().getInteger(
				android.R.integer.config_shortAnimTime);

		mLodingStatusView = rootView.findViewById(R.id.recents_loading_view);

		lv = (ListView) rootView.findViewById(R.id.list_fb_user_videos);
		// The fetch starts before the click listener is set, but rows only appear after the answer
		// is parsed, so no click can arrive first.
		new FetchResultFromFB().execute();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The position indexes myEntryList directly, because the adapter's getItem returns
				// null.
				videourl = myEntryList.get(position).getVideo_url();
				videotitle = myEntryList.get(position).getVideo_title();
				if (videotitle == null) {
					videotitle = "Facebook Videos";
				}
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

	private void getUsersVideos(String page_id) {
		String fqlQuery = page_id + "/videos";
		Bundle params = new Bundle();
		params.putString("fields",
				"name,description,picture,source,created_time,embed_html");
		// A single request returns at most 100 videos; no further pages are fetched.
		params.putString("limit", "100");
		mAsyncRunner.request(fqlQuery, params, new AsyncFacebookRunner.RequestListener() {

			public void onMalformedURLException(MalformedURLException e,
					Object state) {
				// All four error callbacks end the same way: the loading view is hidden and a
				// retry toast is shown.
				showFailure();
			}

			public void onIOException(IOException e, Object state) {
				showFailure();
			}

			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
				showFailure();
			}

			public void onFacebookError(FacebookError e, Object state) {
				showFailure();
			}

			@Override
			public void onComplete(final String response, Object state) {
				Log.d("Profile", response);

				// Parsed on the UI thread, where the adapter reads myEntryList.
				Utilsone.runWhileAdded(FriendsVideoFragment.this, new Runnable() {
					@Override
					public void run() {
						getDataByJson(response);
					}
				});
			}
		});

	}

	/**
	 * A null result skips parsing but still calls prepareListView, so the list keeps whatever
	 * entries it already had.
	 */
	private void getDataByJson(String result) {
		String name, description, picture, embed_html, video_id, updated_time;
		try {
			if (result != null) {
				JSONObject json = new JSONObject(result);

				JSONArray data = json.getJSONArray("data");
				// Each answer replaces the list, so a view created again does not list it twice.
				myEntryList.clear();

				// An empty "data" array hides the loading view and shows "No Videos";
				// prepareListView then hides the list.
				if (data.length() > 0) {
					for (int i = 0; i < data.length(); i++) {
						JSONObject jsonobject = data.getJSONObject(i);

						// A missing name or description falls back to "Facebook Videos". The
						// picture, embed_html, source and created_time fields are required, and
						// one missing field ends the loop through the JSONException.
						if (!data.getJSONObject(i).has("name")) {
							name = "Facebook Videos";
						} else {
							name = jsonobject.getString("name");

						}
						if (!data.getJSONObject(i).has("description")) {
							description = "Facebook Videos";
						} else {
							description = jsonobject.getString("description");
						}
						System.out.println("Facebook User Pages Category :"
								+ description);
						picture = jsonobject.getString("picture");
						System.out.println("Facebook User Pages id :" + picture);
						embed_html = jsonobject.getString("embed_html");
						System.out
								.println("Facebook User Videos embeded html :"
										+ embed_html);
						// The video id is the quoted value after the second '='
						String afterFirst = embed_html.substring(embed_html
								.indexOf("=") + 1);
						String afterSecond = afterFirst.substring(afterFirst
								.indexOf("=") + 1);
						video_id = afterSecond.substring(0,
								afterSecond.indexOf("\""));
						System.out.println(" Embeded Video Id : " + video_id);
						entry = new VideoEntry();
						videourl = jsonobject.getString("source");
						display_url = jsonobject.getString("picture");
						updated_time = jsonobject.getString("created_time");
						entry.setVid(video_id);
						entry.setVideo_title(name);
						entry.setVideo_url(videourl);
						entry.setVideo_desc(description);
						entry.setDisplay_url(display_url);
						entry.setUpdated_time(updated_time);
						myEntryList.add(entry);
					}
				} else {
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
			}
			// Runs after a full parse and also after an empty answer, in both cases on the UI
			// thread.
			prepareListView();

		} catch (JSONException e) {
			e.printStackTrace();
			// Entries parsed before the failing one stay in myEntryList and are still shown,
			// because the list was cleared before the loop.
			prepareListView();
			showFailure();
		}
	}

	/**
	 * Hides the ProgressBar and tells the user that the videos could not be fetched.
	 */
	private void showFailure() {
		Utilsone.runWhileAdded(this, new Runnable() {
			@Override
			public void run() {
				showProgress(false);
				Toast.makeText(getActivity(), "Please try again & check internet connection!",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Builds the adapter with the application context for inflation, unlike prepareListView, which
	 * uses the activity.
	 */
	public void setList() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adapter = new FBUserVideosAdapter(getActivity(),
						getActivity().getApplicationContext(), myEntryList);
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Shows or hides the ProgressBar()
	 * 
	 * @param show
	 */
	private void showProgress(final boolean show) {
		// Animate only on API level 13 and above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// The view is made visible before the fade, so a fade-in can be seen; when hiding, the
			// end listener sets GONE so the hidden view stops taking up layout space.
			mLodingStatusView.setVisibility(View.VISIBLE);
			mLodingStatusView.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {

						@Override
						public void onAnimationEnd(Animator animation) {
							mLodingStatusView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});
		} else {
			// Before API 13 the view switches at once, without animation.
			mLodingStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Initialize the listView
	 */
	private void prepareListView() {

		try {

			// If the fragment is detached, getActivity() returns null; the exception that follows
			// is caught below and only printed.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Create the Adapter object
					adapter = new FBUserVideosAdapter(getActivity(),
							getActivity(), myEntryList);
					// With no entries the list is hidden and the progress view is left showing, as
					// this also runs before the answer; an empty answer hides it with its toast.
					if (adapter.getCount() == 0) {
						lv.setVisibility(View.GONE);
					} else {
						showProgress(false);
						lv.setAdapter(adapter);
						// The list is shown again after an earlier empty pass set it to GONE.
						if (lv.getVisibility() != View.VISIBLE) {
							lv.setVisibility(View.VISIBLE);
						}
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adapter class to supply the views to the listView
	 */
	public class FBUserVideosAdapter extends BaseAdapter {

		private Context context;

		Activity activity;
		private LayoutInflater mInflater;
		/**
		 * The same list object as myEntryList, not a copy, so clearing or adding entries there
		 * changes what getCount reports.
		 */
		ArrayList<VideoEntry> arrayList;

		public FBUserVideosAdapter(Activity act, Context cotext,
				ArrayList<VideoEntry> entries) {
			this.context = cotext;
			activity = act;
			mInflater = LayoutInflater.from(context);
			arrayList = entries;
			// Replaces the static imageLoader each time an adapter is built; the last adapter's
			// loader is the one every row uses.
			imageLoader = new ImageLoader(activity.getApplicationContext());
		}

		@Override
		public int getCount() {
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
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated and its views are looked up once, then
			// stored in the tag for later reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fb_user_group_row,
						null);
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
			// Shows the first ten characters of created_time, the yyyy-MM-dd part of an ISO-8601
			// timestamp; a shorter value would throw.
			holder.time.setText(arrayList.get(position).getUpdated_time()
					.subSequence(0, 10));

			// The thumbnail comes from the "picture" field, which is stored as the display URL.
			imageLoader.DisplayImage(
					arrayList.get(position).getDisplay_url(),
					holder.user_videos_picture);
			return convertView;

		}
	}

	static class ViewHolder {
		TextView user_videos_name, user_videos_description, video_length, time;
		ImageView user_videos_picture;

	}

	class FetchResultFromFB extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// onPreExecute runs on the UI thread, so the loading view can be shown here.
			showProgress(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean flag = false;
			try {
				// This only sends the request; the videos arrive later in the listener's
				// onComplete, not before this method returns.
				getUsersVideos(friend_id);
				flag = true;
			} catch (Exception e) {
				// Only an exception thrown while sending the request lands here; errors in the
				// answer go to the listener's callbacks.
				Log.e("Error: ", e.getMessage());
				flag = false;
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Usually runs before the answer arrives, so the list is empty, stays hidden and
				// the loading view keeps showing.
				prepareListView();
			}
		}
	}
}
