/*
 * Lists the signed-in user's Facebook groups and opens a group's videos when its row is tapped.
 * onCreate restores the saved session into an async runner. onCreateView builds the view, loads a
 * banner ad and starts FetchResultFromFB, which shows the loading view and asks the Graph API path
 * me/groups for up to 500 groups. getDataByJson parses the answer into myEntryList, the list
 * FBUserVideosAdapter shows, and prepareListView binds it on the UI thread; each request or parse
 * error ends in showFailure. Tapping a row adds a GroupsVideoFragement for that group's id on top
 * of the container, on the back stack.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import com.fenletia.inc.fbvideos.Facebook;
import com.fenletia.inc.fbvideos.FacebookError;
import com.fenletia.inc.fbvideos.MainActivity;
import com.fenletia.inc.fbvideos.R;
import com.fenletia.inc.fbvideos.SessionStore;
import com.fenletia.inc.fbvideos.Utilsone;
import com.fenletia.inc.fbvideos.bean.GroupEntry;
import com.fenletia.inc.fbvideos.image.ImageLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupFragment extends Fragment {
	JSONArray fb_user_videos;
	/**
	 * Static so the adapter's rows can use it; it is set in onCreate, so rows must not be built
	 * before that runs.
	 */
	static Typeface tf;
	/**
	 * The loading view of this fragment's current view, which showProgress fades in and out.
	 */
	private View mLodingStatusView;
	/**
	 * Fade duration in milliseconds for showProgress, read from the platform's short animation
	 * time in onCreateView.
	 */
	private int shortAnimTime;
	int increase;
	private AsyncFacebookRunner mAsyncRunner;
	ConnectionDetector cd;
	ListView lv;
	AQuery aq;
	String real_owner_id;
	SharedPreferences mPref_hd, mPref_normal;
	BroadcastReceiver onComplete, onNotificationClick;
	private ProgressBar pDialog;
	String new_title, seconds, minutes, new_download_title;
	ActionBar actionBar;
	boolean addchaeck, on_hd, on_normal;

	private AdView mAdView;
	int turn, previous;
	View rootView;
	JSONObject json;
	String group_id_new, Titlefilename, url;
	private SharedPreferences mPrefs;
	private long lastDownload;
	private DownloadManager mgr;
	String token;
	GroupEntry entry;
	public static ImageLoader imageLoader;

	String videothumbnail;
	/**
	 * Filled by getDataByJson and read by both the adapter and the row click listener; the adapter
	 * keeps this same list object, so list view positions are indices into it.
	 */
	ArrayList<GroupEntry> myEntryList = new ArrayList<GroupEntry>();
	String videoid;
	String videotitle;
	String videourl;
	FBUserVideosAdapter adapter;
	String display_url;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The runner wraps a Facebook object whose stored session is restored from SessionStore,
		// so getUsersVideos sends its request with the saved login.
		Facebook facebook = new Facebook(MainActivity.APP_ID);
		mAsyncRunner = new AsyncFacebookRunner(facebook);
		SessionStore.restore(facebook, getActivity());

		cd = new ConnectionDetector(getActivity());
		mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		// The token is read from the private preferences file Token under the key a_token, and is
		// null when absent.
		mPrefs = getActivity().getSharedPreferences("Token", Context.MODE_PRIVATE);
		token = mPrefs.getString("a_token", null);
		tf = Typeface.createFromAsset(getActivity().getAssets(), "AlteHaasGroteskRegular.ttf");

	}

	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fb_user_uploaded_videos, container, false);
		// ----------------------------- Ad View stuff
		// --------------------------------
		AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
		// Requests from the emulator and from the listed test device are marked as test requests.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("TEST_DEVICE_ID").build();
		mAdView.loadAd(adRequest);

		// ----------------------Progress bar stuff
		// -------------------------
		shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		mLodingStatusView = rootView.findViewById(R.id.recents_loading_view);

		lv = (ListView) rootView.findViewById(R.id.list_fb_user_videos);

		// Started only after mLodingStatusView and lv are found, because the task's callbacks use
		// both.
		new FetchResultFromFB().execute();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Boolean isInternetPresent = cd.haveNetworkConnection();
				if (isInternetPresent) {

					// The position indexes myEntryList directly, since the adapter shows that list
					// in the same order.
					group_id_new = myEntryList.get(position).getId();

					GroupsVideoFragement newFragment = new GroupsVideoFragement();
					Bundle args = new Bundle();
					args.putString("group_id", group_id_new);

					newFragment.setArguments(args);
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					// With this back stack entry, Back removes the group video fragment; add
					// rather than replace keeps this list's view beneath it.
					transaction.addToBackStack(null);

					// Add this fragment on top of the container view;
					// the transaction is kept on the back stack
					transaction.add(R.id.container, newFragment).commit();

				} else {
					Toast.makeText(getActivity().getApplicationContext(),
							"Please try again & check internet connection!", Toast.LENGTH_LONG).show();
				}

			}
		});
		return rootView;
	}

	/**
	 * Shows or hides the loading view.
	 */
	private void showProgress(final boolean show) {
		// Older versions skip the fade and switch visibility at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

			// Made visible first so a fade-in can be seen; when hiding, the end listener sets GONE
			// so the view no longer takes space.
			mLodingStatusView.setVisibility(View.VISIBLE);
			mLodingStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
			.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mLodingStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});
		} else {

			mLodingStatusView.setVisibility(show ? View.VISIBLE : View.GONE);

		}
	}

	private void prepareListView() {

		try {
			getActivity().runOnUiThread(new Runnable() {

				public void run() {

					// A new adapter is built on every call, but over the same myEntryList, so it
					// shows the list's current contents.
					adapter = new FBUserVideosAdapter(getActivity(), getActivity(), myEntryList);

					// When empty, only the list is hidden and the loading view keeps its state, so
					// the early call from onPostExecute leaves the spinner up until groups are
					// parsed.
					if (adapter.getCount() == 0) {
						lv.setVisibility(View.GONE);
					} else {
						showProgress(false);
						lv.setAdapter(adapter);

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

	private void getUsersVideos() {
		// Asks for exactly the fields getDataByJson reads, icons of size 68 and at most 500
		// groups; only this one page is read, since no paging data is used.
		String grapPath = "me/groups";
		Bundle params = new Bundle();
		params.putString("fields", "icon,description,name,id,owner,updated_time");
		params.putString("icon_size", "68");
		params.putString("limit", "500");
		mAsyncRunner.request(grapPath, params, new AsyncFacebookRunner.RequestListener() {

			// Every failure kind is handled the same way: the loading view is hidden and a toast
			// is shown.
			@Override
			public void onMalformedURLException(MalformedURLException e, Object state) {
				showFailure();
			}

			@Override
			public void onIOException(IOException e, Object state) {
				showFailure();
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e, Object state) {
				showFailure();
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
				showFailure();
			}

			@Override
			public void onComplete(final String response, Object state) {
				Log.d("Profile", response);

				// The answer is parsed on the UI thread, where the adapter reads myEntryList, and
				// only while this fragment is in its activity.
				Utilsone.runWhileAdded(GroupFragment.this, new Runnable() {
					public void run() {
						getDataByJson(response);
					}
				});

			}
		});
	}

	private void getDataByJson(String response) {
		// A null response does nothing, which leaves the loading view on screen.
		if (response != null) {
			try {

				JSONObject json = new JSONObject(response);
				JSONArray jarray = json.getJSONArray("data");

				// Each answer replaces the list, so a view created again does not list it twice.
				myEntryList.clear();

				if (jarray.length() > 0) {

					// desc only ever holds "" or "No Description found"; actual description text
					// goes into owner_name instead.
					String desc = "";

					for (int i = 0; i < jarray.length(); i++) {
						JSONObject object = jarray.getJSONObject(i);
						String owner_name;

						// Example: a group with owner name Owner and no description stores owner
						// Owner and desc No Description found; with description Hi it stores owner
						// Hi and an empty desc.
						if (!jarray.getJSONObject(i).has("owner")) {
							owner_name = "";
						} else {
							owner_name = jarray.getJSONObject(i).getJSONObject("owner").getString("name");
						}

						// A description, when present, is shown in place of the owner name
						if (!jarray.getJSONObject(i).has("description")) {
							desc = "No Description found";
						}

						else {
							desc = "";
							owner_name = object.getString("description");

						}

						// getString throws JSONException for a missing key, which ends the whole
						// parse; the entries added before that are listed and the user is told.
						String image_url = object.getString("icon");
						String id = object.getString("id");
						String name = object.getString("name");
						String updated_time = object.getString("updated_time");

						// A new GroupEntry for each item, so entries already in the list are not
						// changed through the shared field entry.
						entry = new GroupEntry();

						entry.setName(name);
						entry.setUpdated_time(updated_time);
						entry.setId(id);
						entry.setPic_url(image_url);
						entry.setDesc(desc);
						entry.setOwner(owner_name);
						myEntryList.add(entry);
						Log.v("Length", "Length " + object.length());

					}

					// prepareListView posts its work to the UI thread, whatever thread runs this.
					prepareListView();
				} else {

					// An empty data array means no groups: the loading view is hidden and the
					// toast is shown.
					getActivity().runOnUiThread(new Runnable() {

						public void run() {
							showProgress(false);
							Toast.makeText(getActivity(), "No Videos", Toast.LENGTH_LONG).show();
						}
					});

				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Binds the entries parsed before the error, or hides the list view if there are
				// none, then hides the loading view and tells the user.
				prepareListView();
				showFailure();
			}
		}

	}

	/**
	 * Hides the loading view and tells the user that the groups could not be fetched.
	 */
	private void showFailure() {
		// Run through runWhileAdded, like the parse in getUsersVideos, because the toast needs
		// getActivity.
		Utilsone.runWhileAdded(this, new Runnable() {
			public void run() {
				showProgress(false);
				Toast.makeText(getActivity(), "Please try again & check internet connection!",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	class FetchResultFromFB extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread, so the loading view can be faded in here.
			showProgress(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// true means only that getUsersVideos returned without throwing; the list is
				// filled when the listener's onComplete runs.
				getUsersVideos();
				return true;
			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Binds whatever myEntryList holds at this moment.
			if (result) {
				prepareListView();
			}

		}
	}

	/**
	 * Rebinds the list view to a fresh adapter over myEntryList on the UI thread; unlike
	 * prepareListView it changes neither the list's visibility nor the loading view.
	 */
	public void setList() {

		getActivity().runOnUiThread(new Runnable() {

			public void run() {
				adapter = new FBUserVideosAdapter(getActivity(), getActivity().getApplicationContext(),
						myEntryList);
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			}
		});

	}

	public static final PageVideoFragment newInstance() {
		return new PageVideoFragment();
	}

	/**
	 * Row adapter over GroupEntry items; it keeps the list it is given, not a copy made here.
	 */
	public class FBUserVideosAdapter extends BaseAdapter {

		private Context context;

		private LayoutInflater mInflater;

		Activity activity;

		ArrayList<GroupEntry> arrayList;

		public FBUserVideosAdapter(Activity act, Context context, ArrayList<GroupEntry> _pageList) {
			this.context = context;

			this.activity = act;
			mInflater = LayoutInflater.from(context); // inflater to inflate
			// our custom layout.
			this.arrayList = _pageList;

			// Each new adapter replaces the static imageLoader shared by all instances of this
			// fragment.
			imageLoader = new ImageLoader(activity.getApplicationContext());
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// The click listener reads myEntryList by position rather than through getItem or
			// getItemId.
			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is passed; the holder stored in the tag
			// saves the view lookups, and the typeface and hidden length field are set once here.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fb_user_group_row, null);
				holder = new ViewHolder();

				holder.user_videos_name = (TextView) convertView.findViewById(R.id.fb_user_pages_name);

				holder.user_videos_picture = (ImageView) convertView.findViewById(R.id.fb_user_pages_picture);
				holder.user_videos_description = (TextView) convertView.findViewById(R.id.fb_user_pages_category);
				holder.time = (TextView) convertView.findViewById(R.id.unixtimestamp);
				holder.video_length = (TextView) convertView.findViewById(R.id.time);

				holder.user_videos_name.setTypeface(tf);
				holder.user_videos_description.setTypeface(tf);
				holder.time.setTypeface(tf);
				holder.video_length.setVisibility(View.GONE);
				holder.video_length.setTypeface(tf);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.user_videos_name.setText(arrayList.get(position).getName());
			// The owner field holds the group's description when it had one, otherwise the owner's
			// name or an empty string.
			holder.user_videos_description.setText(arrayList.get(position).getOwner());

			// updated_time is shown as the raw string from the response.
			holder.time.setText(arrayList.get(position).getUpdated_time());

			imageLoader.DisplayImage(arrayList.get(position).getPic_url(), holder.user_videos_picture);

			return convertView;

		}

	}

	/**
	 * Holds a row's child views so getView can rebind a recycled row without looking them up
	 * again.
	 */
	static class ViewHolder {

		TextView user_videos_name, user_videos_description, time, video_length;

		ImageView user_videos_picture;

	}

}
