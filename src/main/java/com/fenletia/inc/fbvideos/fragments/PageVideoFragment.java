/*
 * Lists the videos of one Facebook page and opens a download dialog for the chosen one. onCreate
 * reads page_id from the arguments and starts an async Graph API request for that page's videos.
 * If the fragment is still added when the callback runs, it passes the JSON text to getDataByJson,
 * which turns each item into a VideoEntry in myEntryList and then calls prepareListView to hide
 * the loading view and bind FBUserVideosAdapter. prepareListView uses lv and the loading view that
 * onCreateView sets. Tapping a row reads myEntryList at that position and, when a network is
 * present, shows a DialogDownload wired to the host activity's listener.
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
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenletia.inc.fbvideos.AsyncFacebookRunner;
import com.fenletia.inc.fbvideos.ConnectionDetector;
import com.fenletia.inc.fbvideos.DialogDownload;
import com.fenletia.inc.fbvideos.FacebookError;
import com.fenletia.inc.fbvideos.LargeAddShow;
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

public class PageVideoFragment extends Fragment {

	private SharedPreferences mPrefs;
	View rootView;
	String videoid, minutes, seconds;
	ListView lv;
	private DownloadManager mgr;
	SharedPreferences mPref_normal, mPref_hd;

	/**
	 * Static, and replaced by a new ImageLoader each time an FBUserVideosAdapter is built.
	 */
	public static ImageLoader imageLoader;
	/**
	 * The adapters get this same list, so click positions index it directly. getDataByJson only
	 * appends to it, so a second parse adds the items again.
	 */
	ArrayList<VideoEntry> myEntryList = new ArrayList<VideoEntry>();
	FBUserVideosAdapter adapter;
	VideoEntry entry;

	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * Static so that the adapter's getView can apply it. It is loaded in onCreate and must be set
	 * before any row is bound.
	 */
	static Typeface tf;

	String videourl;
	String display_url, videotitle;
	String Titlefilename;
	boolean addchaeck;

	AQuery aq;
	ActionBar actionBar;
	BroadcastReceiver onComplete;
	BroadcastReceiver onNotificationClick;
	String token;
	String url;

	String page_id;

	String new_title, new_download_title;
	String videothumbnail;
	private long lastDownload;

	String real_owner_id;
	boolean on_normal, on_hd;

	// Progress Wheel
	private ProgressBar pDialog;
	/**
	 * Faded in and out by showProgress and hidden once prepareListView runs.
	 */
	private View mLodingStatusView;
	private int shortAnimTime;

	int previous, turn;

	ConnectionDetector cd;

	DialogDownload dialogDownload;

	/**
	 * Set in onAttach from the host activity and handed to every DialogDownload the click handler
	 * creates.
	 */
	DialogDownload.DialogActionListener actionListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement DialogActionListener fails here, with its name in the
			// message.
			actionListener = (DialogDownload.DialogActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement DialogActionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new LargeAddShow(getActivity());

		Bundle arg = getArguments();
		// The fragment needs an arguments bundle holding page_id. Without a bundle, arg is null
		// and this line throws.
		page_id = arg.getString("page_id");

		cd = new ConnectionDetector(getActivity().getApplicationContext());

		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"AlteHaasGroteskRegular.ttf");

		// The Graph path is "<page_id>/videos", asking only for the listed fields and up to 100
		// items. Only this one response is read, because no paging link is followed.
		String fqlQuery = page_id + "/videos";
		Bundle params = new Bundle();
		params.putString("fields",
				"name,description,picture,source,created_time,embed_html");
		params.putString("limit", "100");
		/* make the API call */
		GraphRequest req = new GraphRequest(AccessToken.getCurrentAccessToken(),
				fqlQuery, params, HttpMethod.GET,
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {

						// If the response has no JSON body, the concatenation yields the text
						// "null", and new JSONObject("null") throws a JSONException, which
						// getDataByJson catches. An answer that comes after the fragment has left
						// its activity is dropped.
						String jsonresponse = "" + response.getJSONObject();

						if (isAdded()) {
							getDataByJson(jsonresponse);
						}

						// This runs after the isAdded check, so it also logs responses that were
						// dropped.
						Log.e("reqestt", jsonresponse + "");

					}
				});
		// The request runs off the calling thread, and the callback comes later. Until then the
		// list is empty and the loading view shows.
		req.executeAsync();

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fb_user_uploaded_videos,
				container, false);

		AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
		// The builder marks the emulator and one more device id as test devices.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("TEST_DEVICE_ID").build();
		mAdView.loadAd(adRequest);

		// The number of milliseconds it takes for an animation to complete.
		shortAnimTime = getResources().getInteger(
				android.R.integer.config_shortAnimTime);

		mLodingStatusView = rootView.findViewById(R.id.recents_loading_view);

		lv = (ListView) rootView.findViewById(R.id.list_fb_user_videos);

		// Its onPreExecute shows the loading view, which stays up until prepareListView runs after
		// the Graph response.
		new FetchResultFromFB().execute();

		// OnItemClick picture show
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
									long id) {

				// Positions match myEntryList because the adapter wraps that same list. A null
				// title falls back to a fixed label for the dialog.
				videourl = myEntryList.get(position).getVideo_url();
				videotitle = myEntryList.get(position).getVideo_title();
				if (videotitle == null) {
					videotitle = "Facebook Videos";
				}

				// With no network the dialog is not built, and only a toast is shown.
				if (cd.haveNetworkConnection()) {
					dialogDownload = new DialogDownload(getActivity(),
							videotitle, Uri.parse(videourl), actionListener);
					dialogDownload.showDialog();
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
	 * Sends the same query as onCreate through AsyncFacebookRunner and hands the text to
	 * getDataByJson. Each error callback is empty, so on failure nothing changes on screen.
	 */
	private void getUsersVideos(final String page_id) {

		String fqlQuery = page_id + "/videos";
		Bundle params = new Bundle();
		params.putString("fields",
				"name,description,picture,source,created_time,embed_html");
		params.putString("limit", "100");

		mAsyncRunner.request(fqlQuery, params, new AsyncFacebookRunner.RequestListener() {

			@Override
			public void onMalformedURLException(MalformedURLException exception,
												Object state) {

			}

			@Override
			public void onIOException(IOException exception, Object state) {

			}

			@Override
			public void onFileNotFoundException(FileNotFoundException exception,
												Object state) {

			}

			@Override
			public void onFacebookError(FacebookError error, Object state) {

			}

			@Override
			public void onComplete(String response, Object state) {
				Log.d("Profile", response);

				getDataByJson(response);

			}
		});
	}

	// Prepare Array From Json
	private void getDataByJson(String jsonresponse) {

		// Parses the response and appends entries. Every path through it ends in prepareListView,
		// including a null response, so the loading view is always hidden.
		try {
			if (jsonresponse != null) {

				JSONObject json = new JSONObject(jsonresponse);
				JSONArray pages = json.getJSONArray("data");

				// An empty data array appends nothing. It shows "No Videos", and prepareListView
				// then hides the list because the adapter count is zero.
				if (pages.length() > 0) {
					for (int i = 0; i < pages.length(); i++) {

						JSONObject pageDetail = pages.getJSONObject(i);
						String pages_name, descrition, picture, embeded_html, embeded_video_id;

						// name and description are optional, and each falls back to "Facebook
						// Videos" when absent.
						if (pages.getJSONObject(i).has("name")) {
							pages_name = pageDetail.getString("name");
						}

						else {
							pages_name = "Facebook Videos";
						}

						if (pages.getJSONObject(i).has("description")) {
							descrition = pageDetail.getString("description");
						}

						else {
							descrition = "Facebook Videos";
						}
						System.out.println("Facebook User Pages Category :"
								+ descrition);

						// picture, embed_html, source and created_time are read with getString. An
						// item missing any of them throws JSONException, ending the loop; the
						// entries added before it are listed and the user is told.
						picture = pageDetail.getString("picture");
						System.out.println("Facebook User Pages id :" + picture);

						embeded_html = pageDetail.getString("embed_html");
						System.out
								.println("Facebook User Videos embeded html :"
										+ embeded_html);

						// Each cut keeps the text after the first "=", and the next step keeps the
						// text before the first quote. For a"=b=C"rest this gives b=C"rest, then
						// C"rest, then the id C. With no "=", indexOf gives -1, so the cut starts
						// at 0 and keeps the whole string.
						embeded_html = embeded_html.substring(embeded_html
								.indexOf("=") + 1);
						embeded_html = embeded_html.substring(embeded_html
								.indexOf("=") + 1);
						// If no quote is left, indexOf returns -1 and substring throws
						// StringIndexOutOfBoundsException, which the JSONException handler below
						// does not catch.
						embeded_video_id = embeded_html.substring(0,
								embeded_html.indexOf("\""));
						System.out.println(" Embeded Video Id : "
								+ embeded_video_id);

						entry = new VideoEntry();

						// source is the video URL that the click handler passes to the download
						// dialog. picture is read a second time as the thumbnail URL.
						videourl = pageDetail.getString("source");
						display_url = pageDetail.getString("picture");

						entry.setVid(embeded_video_id);
						entry.setVideo_title(pages_name);
						entry.setVideo_url(videourl);
						entry.setVideo_desc(descrition);
						entry.setDisplay_url(display_url);
						entry.setUpdated_time(pageDetail.getString("created_time"));

						// A fresh VideoEntry is created for each item, so the list never holds the
						// same object twice.
						myEntryList.add(entry);

					}
				}

				else {

					try {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {

								Toast.makeText(getActivity(), "No Videos", Toast.LENGTH_LONG)
										.show();
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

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
	 * Binds a new adapter over myEntryList on the UI thread. Unlike prepareListView, it leaves the
	 * loading view and the list's visibility as they are.
	 */
	public void setList() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {

				adapter = new FBUserVideosAdapter(getActivity(),
						getActivity().getApplicationContext(), myEntryList);
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Works on the view and duration stored by this fragment's onCreateView. It must not run
	 * before onCreateView has set them.
	 */
	private void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// The view is made visible before animating, so a fade-out starts from a shown view.
			// The end listener sets GONE only after alpha reaches 0.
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
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mLodingStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Used only to show the loading view before the Graph response arrives.
	 */
	class FetchResultFromFB extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgress(true);

		}

		@Override
		protected Boolean doInBackground(Void... voids) {

			// Always returns false, so onPostExecute never calls prepareListView. Binding comes
			// from the Graph callback instead.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				prepareListView();
			}
		}
	}

	private void prepareListView() {
		// getActivity() is null once the fragment is detached, so this needs the fragment to be
		// attached, as the request's callback checks. runOnUiThread lets the parse callback call
		// it from any thread.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				adapter = new FBUserVideosAdapter(getActivity(),
						getActivity(), myEntryList);

				showProgress(false);

				// With no entries, the list is hidden and the adapter is never set on it.
				if (adapter.getCount() == 0) {
					lv.setVisibility(View.GONE);
				} else {
					lv.setAdapter(adapter);
					if (lv.getVisibility() != View.VISIBLE) {
						lv.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	// Facebook FBUserVideosAdapter
	public class FBUserVideosAdapter extends BaseAdapter {

		Activity activity;
		private Context context;

		ArrayList<VideoEntry> arrayList;
		private LayoutInflater mInflater;

		/**
		 * prepareListView passes the activity for both context arguments. The inflater uses the
		 * second one.
		 */
		public FBUserVideosAdapter(Activity activity, Context applicationContext,
								   ArrayList<VideoEntry> arrayList) {

			this.context = applicationContext;
			this.activity = activity;
			this.mInflater = mInflater.from(context);
			this.arrayList = arrayList;

			// Replaces the static loader shared by every adapter of this fragment.
			imageLoader = new ImageLoader(activity.getApplicationContext());

		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		/**
		 * The click handler reads myEntryList itself, so these two return placeholder values.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated and their child views looked up once. A recycled row gets its
			// holder back from the tag.
			if (view == null) {
				view = mInflater.inflate(R.layout.fb_user_group_row, null);
				holder = new ViewHolder();

				holder.user_videos_name = (TextView) view
						.findViewById(R.id.fb_user_pages_name);

				holder.user_videos_picture = (ImageView) view
						.findViewById(R.id.fb_user_pages_picture);

				holder.user_videos_description = (TextView) view
						.findViewById(R.id.fb_user_pages_category);

				holder.time = (TextView) view
						.findViewById(R.id.unixtimestamp);

				holder.video_length = (TextView) view
						.findViewById(R.id.time);

				// The typeface is set only on new rows, because recycled rows keep theirs.
				holder.user_videos_name.setTypeface(tf);
				holder.user_videos_description.setTypeface(tf);
				holder.time.setTypeface(tf);
				holder.video_length.setTypeface(tf);

				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();

			}

			holder.user_videos_name
					.setText(arrayList.get(position).getVideo_title());

			holder.user_videos_description
					.setText(arrayList.get(position).getVideo_desc());

			// Keeps the first ten characters of created_time, which is the year-month-day part of
			// an ISO 8601 timestamp. A shorter string throws here.
			holder.time.setText(arrayList.get(position).getUpdated_time()
					.subSequence(0, 10));

			// The image is set on every bind, so a recycled row shows the picture for its current
			// position.
			imageLoader.DisplayImage(arrayList.get(position).getDisplay_url(),
					holder.user_videos_picture);

			return view;
		}

	}

	// ViewHolder Class of Name and Other Entities
	static class ViewHolder {

		/**
		 * Filled once per inflated row and stored as the row's tag, so binding needs no further
		 * findViewById calls.
		 */
		TextView user_videos_name;

		TextView user_videos_description;

		ImageView user_videos_picture;

		TextView time, video_length;

	}

}
