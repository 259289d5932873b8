/*
 * Shows a list of videos fetched from the Facebook Graph API and opens a download dialog for the
 * video the user taps. onCreate builds the Facebook client and reads the saved token. onCreateView
 * lays out the list and starts FetchResultFromFB, which shows the spinner and sends the
 * "me/interests" request. The answer goes to getDataByJson, which collects every interest's videos
 * into myEntryList; prepareListView then binds that list through FBUserVideosAdapter on the UI
 * thread. The adapter and the click handler share myEntryList, so a tapped position indexes the
 * same entries that are drawn.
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
import com.google.android.gms.ads.InterstitialAd;
import com.fenletia.inc.fbvideos.AsyncFacebookRunner;
import com.fenletia.inc.fbvideos.ConnectionDetector;
import com.fenletia.inc.fbvideos.DialogDownload;
import com.fenletia.inc.fbvideos.Facebook;
import com.fenletia.inc.fbvideos.FacebookError;
import com.fenletia.inc.fbvideos.FbUserUploadedVideos_New;
import com.fenletia.inc.fbvideos.R;
import com.fenletia.inc.fbvideos.SessionStore;
import com.fenletia.inc.fbvideos.Utilsone;
import com.fenletia.inc.fbvideos.VideoEntry;
import com.fenletia.inc.fbvideos.image.ImageLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads no data until onCreateView runs. Every failure of the request or of parsing ends in
 * showFailure, which hides the spinner and shows a toast.
 */
public class MyTimeLineVideosFragment extends Fragment {


	View rootView;

	String videoid;

	/**
	 * Read in onCreate from the "Token" preferences under "a_token". It is null when no token was
	 * stored.
	 */
	String token;

	ListView lv;
	FBUserVideosAdapter adapter;

	/**
	 * Built in onCreate from the app id and the restored session. getUsersVideos sends its single
	 * Graph request through it.
	 */
	private AsyncFacebookRunner mAsyncRunner;

	JSONObject json;

	private static final String TAG_DATA = "data";


	/**
	 * Static, so all instances share one loader. Each new FBUserVideosAdapter replaces it.
	 */
	public static ImageLoader imageLoader;



	private DownloadManager mgr;
	boolean on_hd, on_normal;
	SharedPreferences mPref_hd, mPref_normal;
	/**
	 * Loaded from assets in onCreate and applied by the adapter to newly inflated rows, so
	 * onCreate must run before any row is drawn.
	 */
	static Typeface tf;



	ConnectionDetector cd;
	VideoEntry entry;
	
	HashMap<?, ?> compare;
	List<String> compare_id, compare_name;
	protected static JSONArray jsonArray;



	/**
	 * Taken from the host activity in onAttach and passed to each DialogDownload the click handler
	 * opens.
	 */
	DialogDownload.DialogActionListener actionListener;
	DialogDownload dialogDownload;

	ActionBar actionBar;
	private InterstitialAd interstitialAds;
	private ProgressBar pDialog;

	BroadcastReceiver onComplete, onNotificationClick;
	private long lastDownload;



	/************************* STRING AND INTEGERS ****************************************************/



	int previous;
	int increase;
	String videotitle,videourl,videothumbnail;
	String real_owner_id;

	// ListView item position
	int click_position;
	boolean addchaeck;

	String page_id_new;

	int turn;

	String Titlefilename, cleanName, new_title, new_download_title;
	String minutes, seconds;
	String url;


	/****************** LISTS *********************/

	List<String> fb_user_videos_uploaded_list_name;
	List<String> fb_user_videos_uploaded_list_description;
	List<String> fb_user_videos_uploaded_list_picture;


	List<String> fb_user_videos_uploaded_list_url;
	
	List<String> fb_user_videos_uploaded_vid;
	
	List<String> friends_video_length;
	JSONArray fb_user_videos_uploaded,fb_user_videos;
	String fb_user_videos_uploaded_url;
	


	//fb response
	String display_url;
	

	List<String> fb_user_videos_uploaded_list_url_hd;
	List<String> fb_user_videos_uploaded_time;
	
	// AQuery
	AQuery aq;



	private View mLodingStatusView;
	/**
	 * The loading view of this fragment's current view and its fade time, used by showProgress.
	 */
	private int shortAnimTime;

	/**
	 * Any host that does not implement the listener fails here with a ClassCastException naming
	 * the activity, rather than failing later on a tap.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try
		{ actionListener = (DialogDownload.DialogActionListener) activity; }
		catch (ClassCastException e)
		{ throw new ClassCastException(activity.toString() + "must implement DialogActionListener"); }
	}


	/**
	 * The adapter keeps this same list object, so position n in the list view is element n here.
	 * getDataByJson clears and refills it.
	 */
	ArrayList<VideoEntry> myEntryList = new ArrayList<VideoEntry>();

	/**
	 * Runs each time the view is created and starts a fresh fetch each time. The answer replaces
	 * myEntryList rather than appending to it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable android.view.ViewGroup container, @Nullable
							 Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fb_user_uploaded_videos, container, false);

		//admob
		AdView adView = (AdView) rootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("TEST_DEVICE_ID")
				.build();
		adView.loadAd(adRequest);

		// Read before the fetch starts, because showProgress needs the fade length as soon as the
		// task begins.
		shortAnimTime = getResources().getInteger( android.R.integer.config_shortAnimTime);
		mLodingStatusView = rootView.findViewById(R.id.recents_loading_view);
		lv = (ListView) rootView.findViewById(R.id.list_fb_user_videos);

		// execute() runs onPreExecute on this thread straight away, so mLodingStatusView must
		// already be found above.
		new FetchResultFromFB().execute();

		lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// An entry with no "source" carries the empty string, as set in getDataByJson.
				videourl = myEntryList.get(position).getVideo_url();
				videotitle = myEntryList.get(position).getVideo_title();
				
				if(videotitle==null) {
					videotitle = "Facebook Videos";
				}
				// The dialog opens only when the detector reports a connection; otherwise only a
				// toast is shown.
				if (cd.haveNetworkConnection()) {
					dialogDownload = new DialogDownload(getActivity(),videotitle, Uri.parse(videourl), actionListener);
					dialogDownload.showDialog();
				} else {
					Toast.makeText(getActivity().getApplicationContext(),"Please try again & check internet connection!",Toast.LENGTH_LONG).show();
				}

			}

		});


		return rootView;
	}

	private AdView mAdView;

	/**
	 * Prepares what the view and adapter rely on: the API runner, the typeface in tf, the
	 * connection detector used by the click handler, and the token. It runs before onCreateView,
	 * so all of these are set when the fetch starts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * Create the Facebook Object using the app id.
		 */
		Facebook facebook = new Facebook(getResources().getString(
				R.string.facebook_app_id));
		/*
		 * Instantiate the AsyncRunner object for asynchronous api calls.
		 */
		mAsyncRunner = new AsyncFacebookRunner(facebook);

		// Restores the stored session into the Facebook object before any request goes through
		// mAsyncRunner.
		SessionStore.restore(facebook, getActivity());

		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"AlteHaasGroteskRegular.ttf");


		// For checking Internet Connection
		cd = new ConnectionDetector(getActivity().getApplicationContext());

		mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		// Read the stored access token
		mPrefs = getActivity().getSharedPreferences("Token",
				Context.MODE_PRIVATE);
		token = mPrefs.getString("a_token", null);
		System.out.println("Access Token Fb Groups :" + (token != null));


	}

	private SharedPreferences mPrefs;


	/**
	 * The runner answers on a callback off the main thread, which is why the answer is handed to
	 * the UI thread.
	 */
	private void getUsersVideos() {

		// Asks for the user's interests with each interest's videos nested under it, limited to
		// the listed fields. getDataByJson expects this nesting.
		String grapPath = "me/interests";
		Bundle params = new Bundle();
		params.putString("fields", "videos{id,source,created_time,picture,name}");

		mAsyncRunner.request(grapPath, params, new AsyncFacebookRunner.RequestListener() {
			// Every error callback ends the same way, so the spinner never stays up after a failed
			// request.
			@Override
			public void onIOException(IOException e, Object state) {
				showFailure();
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
												Object state) {
				showFailure();
			}

			@Override
			public void onMalformedURLException(MalformedURLException e,
												Object state) {
				showFailure();
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
				showFailure();
			}

			@Override
			public void onComplete(final String response, Object state) {
				Log.d("Profile", response);
				Utilsone.runWhileAdded(MyTimeLineVideosFragment.this, new Runnable() {
					@Override
					public void run() {
						getDataByJson(response);
					}
				});
			}
		});

	}

	/**
	 * Lists the videos of every interest. A null response is ignored. A body without "data"
	 * throws JSONException, which is caught below and told to the user.
	 */
	private void getDataByJson(String response) {

		try {
			// Check for empty response
			if (response != null)

			{
				JSONObject jsonObject = new JSONObject(response);
				// The items are interests, each with its own videos; their videos are listed.
				JSONArray interests = jsonObject.getJSONArray(TAG_DATA);
				JSONArray dataArray = new JSONArray();
				// Example: data holding two interests, the first with videos v1 and v2 and the
				// second with no "videos" key, gives dataArray [v1, v2]. optJSONObject returns
				// null for the missing key, and an empty array is used in its place.
				for (int i = 0; i < interests.length(); i++) {
					JSONObject videos = interests.getJSONObject(i).optJSONObject("videos");
					JSONArray interestVideos = videos == null ? new JSONArray() : videos.getJSONArray(TAG_DATA);
					for (int j = 0; j < interestVideos.length(); j++) {
						dataArray.put(interestVideos.get(j));
					}
				}
				// Each answer replaces the list, so a view created again does not list it twice.
				myEntryList.clear();

				// An empty result does not call prepareListView, so the list keeps its current
				// adapter; only the spinner is hidden and a toast is shown.
				if (dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {

						JSONObject obj = dataArray.getJSONObject(i);

						String title;

						if (!dataArray.getJSONObject(i).has("name")) {
							title = "Facebook Videos";
						} else {
							title = obj.getString("name");
						}

						if (!dataArray.getJSONObject(i).has("picture")) {
							// display_url and videourl are fields used as scratch for each item.
							// After the loop they hold the last item's values, and the click
							// handler overwrites videourl on each tap.
							display_url = "";
						} else {
							display_url = obj.getString("picture");
						}

						if (!dataArray.getJSONObject(i).has("source")) {
							videourl = "";
						} else {
							videourl = obj.getString("source");
						}


						System.out.println("Facebook User Pages id :" + display_url);

						entry = new VideoEntry();
						entry.setVideo_title(title);
						entry.setVideo_url(videourl);
						entry.setDisplay_url(display_url);
						// created_time has no default. If it is absent, getString throws and the
						// loop stops; the entries before it are listed and the user is told.
						entry.setUpdated_time(obj.getString("created_time"));
						myEntryList.add(entry);

					}

					// Called once after the loop, so the adapter is built over the complete list.
					prepareListView();


				} else {
					getActivity().runOnUiThread (new Runnable() {
						@Override
						public void run() {
							showProgress(false);
							Toast.makeText(getActivity(), "No Videos", Toast.LENGTH_LONG).show();

						}
					});
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Shows any entries added before the failure, then the failure toast. If the error
			// came before the list was cleared, the previous list is shown again.
			prepareListView();
			showFailure();
		}
	}

	/**
	 * Hides the spinner and tells the user that the videos could not be fetched.
	 */
	private void showFailure() {
		// Uses the same Utilsone.runWhileAdded wrapper as the answer, because it is reached from
		// the runner's error callbacks as well as from getDataByJson.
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
	 * Builds a new adapter over myEntryList on the UI thread. An empty list hides the list view
	 * and leaves the spinner as it is. A non-empty list hides the spinner, binds the adapter and
	 * shows the list.
	 */
	private void prepareListView() {
		// The try covers only posting the Runnable, for example when getActivity() returns null
		// after the fragment has left its activity. An exception inside run() is not caught here.
		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					adapter = new FBUserVideosAdapter(
							getActivity(), getActivity(),
							myEntryList);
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


	/**
	 * Binds a new adapter over myEntryList on the UI thread without changing the spinner or the
	 * list's visibility, unlike prepareListView.
	 */
	public void setList() {

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Getting adapter by passing the entry list
				adapter = new FBUserVideosAdapter(getActivity(),
						getActivity(), myEntryList);

				// Binding data to listview
				lv.setAdapter(adapter);

			}
		});
	}


	/**
	 * Stores a row's subviews in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder {

		TextView user_videos_name;

		ImageView user_videos_picture;

		TextView user_videos_description;


		TextView video_length;
		TextView time;

	}

	/**
	 * On API 13 and above the view is made visible first so a fade-in can be seen. It then fades
	 * to alpha 1 or 0 over shortAnimTime and is set to VISIBLE or GONE when the fade ends. Older
	 * APIs only switch visibility. Call it on the UI thread, after mLodingStatusView is found.
	 */
	private void showProgress(boolean show) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			mLodingStatusView.setVisibility(View.VISIBLE);
			mLodingStatusView.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mLodingStatusView.setVisibility(show ? View.VISIBLE: View.GONE);

						}
					});
		} else {
			mLodingStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}


	/**
	 * doInBackground only sends the request, and the answer arrives later through the runner's
	 * callbacks. So true means the request was sent, not that videos were found, and onPostExecute
	 * has nothing to do.
	 */
	class FetchResultFromFB extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true);
		}

		@Override
		protected Boolean doInBackground(Void... values) {
			boolean apiResult;


			try {
				getUsersVideos();
				apiResult = true;
			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
				apiResult = false;
			}

			return apiResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {

		}
	}


	/**
	 * Holds the list object it is given, so changes to myEntryList appear on the next getView.
	 * getItem and getItemId return fixed values, so callers index myEntryList by position, as the
	 * click handler does.
	 */
	public class FBUserVideosAdapter extends BaseAdapter {
		FbUserUploadedVideos_New fbUserUploadedVideos_New;
		private Context context;
		private LayoutInflater mInflater;
		ArrayList<VideoEntry> arrayList;
		Activity activity;

		public FBUserVideosAdapter(Activity act,Context context,
								   ArrayList<VideoEntry> entries) {
			this.context = context;
			this.activity=act;
			mInflater = LayoutInflater.from(context);
			this.arrayList = entries;
			// Each adapter replaces the shared static imageLoader with a new one built on the
			// application context.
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
		public View getView(final int position, View convertView,
							ViewGroup parent) {

			ViewHolder holder;

			// A recycled row already carries its holder and typefaces, so only a new row is
			// inflated, looked up and styled.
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

				holder.time = (TextView) convertView.findViewById(R.id.unixtimestamp);

				holder.video_length = (TextView) convertView.findViewById(R.id.time);

				holder.user_videos_name.setTypeface(tf);
				holder.user_videos_description.setTypeface(tf);
				holder.time.setTypeface(tf);
				holder.video_length.setTypeface(tf);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// The name field shows a fixed label; the video title goes into the description field.
			holder.user_videos_name.setText("Facebook Videos");
			holder.user_videos_description.setText(arrayList.get(position).getVideo_title());
			// Shows the first ten characters of created_time. The stored value must be at least
			// ten characters long, or subSequence throws.
			holder.time.setText(arrayList.get(position).getUpdated_time().subSequence(0, 10));
			// Loads the thumbnail from the picture URL into the row's image view. Entries without
			// a picture pass the empty string.
			imageLoader.DisplayImage(arrayList.get(position).getDisplay_url(), holder.user_videos_picture);

			return convertView;

		}

	}



}
