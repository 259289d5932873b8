/*
 * Lists the signed-in Facebook user's uploaded videos and opens a download dialog for a tapped
 * one. onCreate sends a Graph request for me/videos/uploaded. Its callback passes the JSON text to
 * getDataByJson, which appends VideoEntry objects to myEntryList and then calls prepareListView to
 * bind an adapter on the UI thread and hide the loading view. onCreateView shows that loading view
 * through FetchResultFromFB and sends list taps to DialogDownload, using the host activity as
 * listener; onAttach requires the activity to implement DialogActionListener. myEntryList is the
 * shared state: the adapter reads it in place, and tap positions index into it.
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
import android.support.v7.widget.Toolbar;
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
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenletia.inc.fbvideos.AsyncFacebookRunner;
import com.fenletia.inc.fbvideos.ConnectionDetector;
import com.fenletia.inc.fbvideos.DialogDownload;
import com.fenletia.inc.fbvideos.FacebookError;
import com.fenletia.inc.fbvideos.FbUserUploadedVideos_New;
import com.fenletia.inc.fbvideos.R;
import com.fenletia.inc.fbvideos.VideoEntry;
import com.fenletia.inc.fbvideos.image.ImageLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUploadVideosFragment extends Fragment {
	ListView lv;
	int previous;
	int turn;
	/**
	 * Shared by the parser, the adapter and the click handler. Entries are only appended, and a
	 * row's position is its index here, so any adapter must be built over this same list.
	 */
	ArrayList<VideoEntry> myEntryList;
	String display_url, videoid, videotitle, Titlefilename, videourl,
			videothumbnail, real_owner_id, new_download_title, new_title,
			page_id_new;
	private SharedPreferences mPrefs;
	private DownloadManager mgr;
	static Typeface tf;
	/**
	 * Scratch fields: getDataByJson overwrites entry, videourl and videotitle for each item, and
	 * the click handler overwrites videourl and videotitle again for the tapped row.
	 */
	VideoEntry entry;
	private Toolbar mToolbar;
	ActionBar actionBar;
	private AsyncFacebookRunner mAsyncRunner;
	AQuery aq;
	private ProgressBar pDialog;
	public static ImageLoader imageLoader;
	/**
	 * Set in onAttach from the host activity and handed to every DialogDownload the click handler
	 * opens.
	 */
	DialogDownload.DialogActionListener actionListener;

	protected static JSONArray jsonArray;
	FBUserVideosAdapter adapter;
	String url;
	boolean addchaeck;

	ConnectionDetector cd;
	SharedPreferences mPref_hd;
	String token;
	ImageView novideos;
	String minutes;
	String seconds;

	boolean on_hd;
	boolean on_normal;
	BroadcastReceiver onComplete;
	BroadcastReceiver onNotificationClick;
	SharedPreferences mPref_normal;
	DialogDownload dialogDownload;
	private View mLodingStatusView;
	/**
	 * Fade length in milliseconds, read from the platform in onCreateView before the first
	 * showProgress call uses it.
	 */
	private int shortAnimTime;
	View rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails at attach time, so a host without the listener crashes here rather
			// than on the first tap; the rethrown exception names the activity.
			actionListener = (DialogDownload.DialogActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement DialogActionListener");
		}

	}

	public MyUploadVideosFragment() {
		myEntryList = new ArrayList<VideoEntry>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		FacebookSdk.sdkInitialize(getActivity());

		// Permissions
		AccessToken accesstoken = AccessToken.getCurrentAccessToken();
		// getPermissions is called on the current token, so a user must be logged in before this
		// fragment is created.
		boolean isPermissionGranted = accesstoken.getPermissions().contains(
				"user_videos");
		Bundle parameters = new Bundle();
		// The fields that getDataByJson reads; Graph leaves out any field not asked for.
		parameters.putString("fields", "source,name,length,picture,embed_html,created_time");

		// This is the path that fills the list: the callback hands the response text to
		// getDataByJson once the answer arrives.
		GraphRequest request = new GraphRequest(
				AccessToken.getCurrentAccessToken(), "me/videos/uploaded",
				parameters, HttpMethod.GET, new GraphRequest.Callback() {
					public void onCompleted(
							GraphResponse response) {
						// A failed request has no JSON object and reaches getDataByJson as null,
						// which hides the loader and shows "No Videos". An answer that comes after
						// the fragment has left its activity is dropped.
						String jsonresponse = response.getJSONObject() == null ? null
								: "" + response.getJSONObject();
						if (isAdded()) {
							getDataByJson(jsonresponse);
						}
						Log.e("reqestt", jsonresponse + "");
					}
				});

		request.executeAsync();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fb_user_uploaded_videos,container, false);
		AdView adView = (AdView) rootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("TEST_DEVICE_ID").build();
		adView.loadAd(adRequest);
		shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		// mLodingStatusView must be assigned before the task below starts, because execute runs
		// onPreExecute, and so showProgress, at once on this thread.
		mLodingStatusView=rootView.findViewById(R.id.recents_loading_view);
		
		lv = (ListView)rootView.findViewById(R.id.list_fb_user_videos);
		new FetchResultFromFB().execute();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes myEntryList directly; this holds because the adapter was built
				// over that same list and does not reorder it.
				videourl = myEntryList.get(position).getVideo_url();
				videotitle = myEntryList.get(position).getVideo_title();

				// The title is the placeholder set by getDataByJson, and the URI is the item's
				// source field.
				dialogDownload = new DialogDownload(getActivity(), videotitle,
						Uri.parse(videourl), actionListener);
				dialogDownload.showDialog();

			}
		});
		return rootView;
	}

	
	/**
	 * Fades this fragment's loading view. The view is made visible before fading, so a fade-in can
	 * be seen. The end listener sets GONE only after a fade-out finishes.
	 */
	private void showProgress(final boolean show) {

		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs to fade the loading view
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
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
			// Before Honeycomb MR2 there is no fade, and visibility switches at once.
			mLodingStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Rebuilds the adapter over the whole list on the UI thread, so it may be called from any
	 * thread. If the fragment has no activity, getActivity returns null, and the resulting
	 * exception is caught and printed.
	 */
	private void prepareListView() {
		try {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					adapter = new FBUserVideosAdapter(getActivity(),
							getActivity(), myEntryList);

					// With no entries the list is hidden; the loading view is hidden either way.
					showProgress(false);
					if (adapter.getCount() == 0)

					{
						// Only visibility changes here, so an adapter set by an earlier call stays
						// attached.
						lv.setVisibility(View.GONE);
					}

					else {
						lv.setAdapter(adapter);

						if (lv.getVisibility() != View.VISIBLE) {
							lv.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Loads the same edge through mAsyncRunner. A completed response goes to getDataByJson, as
	 * with the Graph callback, and each error callback only logs.
	 */
	private void getUsersVideos() {

		mAsyncRunner.request("me/videos/uploaded", new AsyncFacebookRunner.RequestListener() {
			public void onIOException(IOException e, Object state) {
				e.printStackTrace();
			}

			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
				e.printStackTrace();
			}

			public void onMalformedURLException(MalformedURLException e,
					Object state) {
				e.printStackTrace();
			}

			public void onFacebookError(FacebookError e, Object state) {
				Log.e("  FB Error  ", "var1 " + e.toString());
			}

			public void onComplete(String response, Object state) {
				Log.d("Profile", response);
				getDataByJson(response);
			}
		});

	}

	/**
	 * Expects an object whose "data" array holds items with picture, source, embed_html and
	 * created_time. A missing field throws on that item: the entries added before it are listed
	 * and the user is told. Each call appends to the list, so parsing the same response twice
	 * duplicates rows.
	 */
	private void getDataByJson(String user_uploaded_videos) {
		try {

			if (user_uploaded_videos != null) {
				JSONObject jsonObj = new JSONObject(user_uploaded_videos);
				JSONArray jArray = jsonObj.getJSONArray("data");

				Log.e("kutta", jArray.toString());
				
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json_data = jArray.getJSONObject(i);
					String picture = json_data.getString("picture");
					System.out.println("Facebook User Pages id :"
							+ picture);
					json_data.getString("source");
					String videoIframe =json_data.getString("embed_html");
			        System.out.println("Facebook User Videos embeded html :"+videoIframe);
			        // the video id is the value after the second '=' up to the next quote
			        int a=videoIframe.indexOf("=");
					videoIframe =videoIframe.substring(a+1);
					int b=videoIframe.indexOf("=");
					videoIframe =videoIframe.substring(b+1);
					int c=videoIframe.indexOf("\"");
					videoIframe =videoIframe.substring(0,c);
		        	System.out.println(" Embeded Video Id : "+videoIframe);
					entry = new VideoEntry();
					videourl = json_data.getString("source");
					Log.e("video url", videourl);
					// Every entry gets the same placeholder title. The row shows it as its
					// description, and the click handler passes it to DialogDownload.
					videotitle = "no title";
					display_url = json_data.getString("picture");
	
					entry.setVid(videoIframe);
					entry.setVideo_url(videourl);
					entry.setVideo_title(videotitle);
					entry.setDisplay_url(display_url);
					// Stored as the raw timestamp string; getView cuts it to its first ten
					// characters.
					entry.setUpdated_time(json_data.getString("created_time"));

					myEntryList.add(entry);
	
				}
			} else {

				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						showProgress(false);
						Toast.makeText(getActivity(), "No Videos", Toast.LENGTH_LONG)
								.show();
					}
				});
			}
			// Runs in both branches, so a null response also ends with the list hidden, unless an
			// earlier call already filled the list.
			prepareListView();
		} catch (JSONException e) {
			e.printStackTrace();
			// prepareListView hides the loading view and lists what was read before the fault.
			prepareListView();
			Toast.makeText(getActivity(), "Please try again & check internet connection!",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Holds a reference to the fragment's list, so getCount follows appends at once. getItem and
	 * getItemId return null and 0, so callers index myEntryList themselves, as the click handler
	 * does.
	 */
	public class FBUserVideosAdapter extends BaseAdapter {
		FbUserUploadedVideos_New fbUserUploadedVideos_New;
		Activity activity;
		private Context context;
		private LayoutInflater mInflater;
		ArrayList<VideoEntry> arrayList;

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		public FBUserVideosAdapter(Activity act, Context context,
				ArrayList<VideoEntry> arrayList) {
			this.context = context;
			activity = act;
			mInflater = LayoutInflater.from(context);
			this.arrayList = arrayList;

			// Each new adapter replaces the static imageLoader, which getView then uses for every
			// row.
			imageLoader = new ImageLoader(activity.getApplicationContext());

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Views are looked up once per inflated row and kept in the ViewHolder tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fb_user_group_row,
						null);
				viewHolder = new ViewHolder();
				viewHolder.user_videos_name = (TextView) convertView
						.findViewById(R.id.fb_user_pages_name);
				viewHolder.user_videos_picture = (ImageView) convertView
						.findViewById(R.id.fb_user_pages_picture);
				viewHolder.user_videos_description = (TextView) convertView
						.findViewById(R.id.fb_user_pages_category);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.unixtimestamp);
				viewHolder.video_length = (TextView) convertView
						.findViewById(R.id.time);
				viewHolder.user_videos_name.setTypeface(tf);
				viewHolder.user_videos_description.setTypeface(tf);
				viewHolder.time.setTypeface(tf);
				viewHolder.video_length.setTypeface(tf);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Every row gets the same fixed heading.
			viewHolder.user_videos_name.setText("Facebook Videos");
			viewHolder.user_videos_description.setText(arrayList.get(position)
					.getVideo_title());
			
			try {

				// Keeps the first ten characters, which is the YYYY-MM-DD part of an ISO 8601
				// created_time. A shorter or null value throws and the exception is swallowed, so
				// a recycled row keeps the date of the row it last showed.
				viewHolder.time.setText(arrayList.get(position)
						.getUpdated_time().substring(0, 10));
			} catch (Exception e) {

			}

			imageLoader.DisplayImage(arrayList.get(position).getDisplay_url(),
					viewHolder.user_videos_picture);

			return convertView;
		}

	}

	static class ViewHolder {
		TextView user_videos_name;
		ImageView user_videos_picture;
		TextView user_videos_description;
		TextView time;
		TextView video_length;
	}
	/**
	 * Loads nothing: doInBackground returns false, so onPostExecute skips prepareListView. The
	 * task's only effect is to show the loading view in onPreExecute, and the Graph callback's
	 * path is what hides it.
	 */
	class FetchResultFromFB extends AsyncTask<Void,Void,Boolean>   {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true);
		}
		
		@Override
		protected Boolean doInBackground(Void... voids) {
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean s) {
			if(s) {
				prepareListView();
			}
		}
	}
	/**
	 * Binds a fresh adapter without prepareListView's empty check and without changing the list's
	 * visibility, so a list hidden earlier stays hidden.
	 */
	public void setList() {

		getActivity().runOnUiThread(new Runnable() {
			public void run() {

				showProgress(false);
				adapter = new FBUserVideosAdapter(getActivity(), getActivity(),
						myEntryList);
				lv.setAdapter(adapter);

			}

		});

	}

}
