/*
 * Fetches the signed-in user's tagged videos from the Graph API, turns each JSON item into a
 * VideoEntry, lists them with a thumbnail, title and creation time, and opens a download dialog
 * for a tapped row. onCreate sets up the Facebook SDK and the shared typeface before onCreateView
 * sends the request and shows the spinner. When the response arrives, getDataByJson refills
 * myEntryList and prepareListView, posted to the UI thread, hides the spinner and binds a new
 * adapter. The adapter, the click listener and the parser all share myEntryList, so a row's
 * position is also its index in that list. The hosting activity must implement
 * DialogDownload.DialogActionListener.
 */
package com.fenletia.inc.fbvideos.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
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

public class TaggedVideosFragment extends Fragment{
	
	ActionBar actionBar;
	/**
	 * Static so the adapter's rows can use it; it is loaded in onCreate, before any row is built.
	 */
	static Typeface tf;
	FBUserVideosAdapter adapter;
	ListView lv;
	private View mLodingStatusView;
	View rootView;
	private int shortAnimTime;
	String videoid,videotitle,videourl,videothumbnail;
	SharedPreferences mPref_hd,mPref_normal;
	VideoEntry entry;
	/**
	 * Filled by getDataByJson and read by reference by every adapter and by the click listener, so
	 * changing it changes what rows and clicks see.
	 */
	ArrayList<VideoEntry> myEntryList = new ArrayList<VideoEntry>();
	String display_url;
	private AsyncFacebookRunner mAsyncRunner;
    private SharedPreferences mPrefs;
    protected static JSONArray jsonArray;
    ConnectionDetector cd;
    String token,real_owner_id,url,page_id_new;
    int previous;
    String new_title,new_download_title,seconds,minutes;
    boolean on_normal,on_hd,addchaeck;
	/**
	 * Static, and replaced each time an adapter is constructed.
	 */
	public static ImageLoader imageLoader;
	int turn;
	DialogDownload dialogDownload;
	DialogDownload.DialogActionListener actionListener;
	AQuery aq;
	String Titlefilename;
	BroadcastReceiver onComplete;
	BroadcastReceiver onNotificationClick;

	@Override
	public void onAttach(Activity activity)
	{
	super.onAttach(activity);

	// The dialog reports back through the activity, so attaching to an activity without the
	// listener fails here at once with a clear message instead of later on a tap.
	try {
		actionListener = (DialogDownload.DialogActionListener) activity;

	} catch (ClassCastException e) {
		throw new ClassCastException(activity.toString()
				+ "must implement DialogActionListener");
	}
	}
	 @Override
	    public View onCreateView(LayoutInflater inflater,
	            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		 rootView = inflater.inflate(R.layout.fb_user_uploaded_videos,
					container, false);

			AdView mAdView = (AdView) rootView.findViewById(R.id.adView);

			// Emulators and the listed test device get test ads rather than live ones.
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("TEST_DEVICE_ID")
					.build();
			mAdView.loadAd(adRequest);
			
			 GraphRequest request;
			 Bundle params = new Bundle();
			 // One request asks for up to 500 tagged videos with only the fields the parser reads.
			 params.putString("type","tagged");
			 params.putString("fields", "name,description,picture,source,created_time,embed_html");
			 params.putString("limit","500");
			 request = new GraphRequest(AccessToken.getCurrentAccessToken(),"me/videos",params,HttpMethod.GET, new GraphRequest.Callback() {
				 @Override
					public void onCompleted(GraphResponse response) 
					{	
					   // A missing body becomes the text "null", which does not parse as an
					   // object, so the spinner is hidden and the user is told. An answer that
					   // comes after the fragment has left its activity is dropped.
					   String jsonresponse = response.getJSONObject()+""; 
					   if (isAdded()) {
						   getDataByJson(jsonresponse);
					   }
					   Log.e("reqestt",jsonresponse+"");
					   
					}
				 });
					request.executeAsync();
		
			// These must be set before FetchResultFromFB runs, because its onPreExecute calls
			// showProgress, which uses both.
			shortAnimTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime);
			mLodingStatusView = rootView.findViewById(R.id.recents_loading_view);
			 lv = (ListView) rootView.findViewById(R.id.list_fb_user_videos);
			 // Only shows the spinner: doInBackground returns false, so onPostExecute does nothing
			 // and the spinner is hidden by prepareListView once the Graph response is parsed.
			 new FetchResultFromFB().execute();
			 
			 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// getItem returns null, so the entry is read from myEntryList by the
						// clicked position.
						videourl =
						 myEntryList.get(position).getVideo_url();
						videotitle =
						 myEntryList.get(position).getVideo_title();
						// A null title becomes the same "Facebook Videos" text the parser uses for
						// a missing name.
						if(videotitle == null)
						{
							videotitle ="Facebook Videos";
						}
						dialogDownload = new DialogDownload(getActivity(),videotitle,Uri.parse(videourl),actionListener);
						dialogDownload.showDialog();	
					}
				});

	        return rootView;
	    }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new LargeAddShow(getActivity());
		// Runs in onCreate so the SDK is ready before onCreateView builds and sends the
		// GraphRequest.
		FacebookSdk.sdkInitialize(getActivity());
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"AlteHaasGroteskRegular.ttf");
	}

	/**
	 * Asks for the same tagged-video data through AsyncFacebookRunner and hands the raw response
	 * string to getDataByJson; the error callbacks leave the list and spinner as they are.
	 */
	private void getUsersVideos() {
		String grapPath = "me/videos";
		Bundle params = new Bundle();
		 params.putString("type","tagged");
		 params.putString("fields", "name,description,picture,source,created_time,embed_html");
		 params.putString("limit","500");
		mAsyncRunner.request(grapPath, params,
				new AsyncFacebookRunner.RequestListener() {

					@Override
					public void onMalformedURLException(
							MalformedURLException e, Object state) {

					}

					@Override
					public void onIOException(IOException e, Object state) {

					}

					@Override
					public void onFileNotFoundException(
							FileNotFoundException e, Object state) {

					}

					@Override
					public void onFacebookError(FacebookError e,
							Object state) {
						
					}

					@Override
					public void onComplete(String response, Object state) {
						Log.d("Tagged Video ", response);
						
						getDataByJson(response);
						
					}

				});
	}
	
	
/**
 * Each response replaces the entries held. A JSONException from any item stops the loop: earlier
 * items are listed and the user is told.
 */
private void getDataByJson(String response) {
	try {
		if (response != null) {
			// If the body has no "data" array, the exception comes before the clear, so the
			// entries from an earlier response stay listed.
			JSONObject jobj = new JSONObject(response);
			JSONArray array = jobj.getJSONArray("data");
			myEntryList.clear();

			String name, desc, videoid;

			for (int i = 0; i < array.length(); i++) {
				// getting single object from the array
				JSONObject json = array.getJSONObject(i);
				
				 // A missing name or description is replaced by "Facebook Videos"; picture,
				 // source, embed_html and created_time have no default, and a missing one throws
				 // JSONException and ends the loop.
				 if (!array.getJSONObject(i).has("name")) {
						 name = "Facebook Videos";		
					} else {
						 name = json.getString("name");
						 
					}
				 if (!array.getJSONObject(i).has("description")) {
					 desc = "Facebook Videos";		
					} else {
					 desc = json.getString("description");
					 
				}
		
				 String picture = json.getString("picture");		
				 System.out.println("Facebook User Pages id :" + picture);
				 json.getString("source");
				 
				 String embed = json.getString("embed_html");
				 System.out.println("Facebook User Videos embeded html :" +embed);
				 // the video id is the value after the second '=', up to the next quote
				 String afterFirst = embed.substring(embed.indexOf("=") + 1);
				 String afterSecond = afterFirst.substring(afterFirst.indexOf("=") + 1);
				 videoid = afterSecond.substring(0, afterSecond.indexOf("\""));
				 System.out.println(" Embeded Video Id : "+videoid);
				 
				 // The entry and the videourl and display_url fields are overwritten on each item;
				 // the click listener sets videourl again from the list before use.
				 entry = new VideoEntry();
				 videourl = json.getString("source");
				 display_url = json.getString("picture");
				 entry.setVid(videoid);
				 entry.setVideo_title(name);
				 entry.setVideo_url(videourl);
				 entry.setVideo_desc(desc);
				 entry.setDisplay_url(display_url);
				 entry.setUpdated_time(json.getString("created_time"));
				 myEntryList.add(entry);
				Log.v("Length", "Length " + json.length());

			}
			
		}
		// Also reached with a null response, which skips parsing and redisplays whatever
		// myEntryList already holds.
		prepareListView();
	} catch (JSONException e) {
		e.printStackTrace();
		// prepareListView hides the spinner and lists what was read before the fault.
		prepareListView();
		Toast.makeText(getActivity(), "Please try again & check internet connection!",
				Toast.LENGTH_LONG).show();
	}
}

	/**
	 * Binds a new adapter over myEntryList on the UI thread without touching the spinner or the
	 * list's visibility.
	 */
	public void setList() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter = new FBUserVideosAdapter(getActivity(),
						getActivity(), myEntryList);
				lv.setAdapter(adapter);
			}
		});

	}
	/**
	 * Fades this fragment's loading view. That view is made visible before the fade, so a fade-in
	 * can be seen; it is set to GONE only when a hide finishes.
	 */
	private void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			mLodingStatusView.setVisibility(View.VISIBLE);
			// With show set to false the view fades to alpha 0 and the end listener then removes
			// it from layout.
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
	 * Runs on the UI thread because it is reached from network callbacks. With no entries, the
	 * list and the spinner are hidden.
	 */
	private void prepareListView() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The adapter wraps myEntryList itself, so getCount reflects the entries parsed so
				// far.
				adapter = new FBUserVideosAdapter(getActivity(),
						getActivity(), myEntryList);
				showProgress(false);
				// Hidden rather than bound, so an empty answer shows no list at all.
				if (adapter.getCount() == 0) {
					lv.setVisibility(View.GONE);
				} else {
					lv.setAdapter(adapter);
					if (lv.getVisibility() != View.VISIBLE)
						lv.setVisibility(View.VISIBLE);
				}
			}
		});
	}
/**
 * Binds myEntryList entries to rows of fb_user_group_row; constructing it also creates the shared
 * image loader from the application context.
 */
public class FBUserVideosAdapter extends BaseAdapter {

		Activity activity;
		private LayoutInflater mInflater;
		FbUserUploadedVideos_New fbUserUploadedVideos_New;
		ArrayList<VideoEntry> arrayList;

		public FBUserVideosAdapter(Activity act,
				Context context,
				ArrayList<VideoEntry> arrayList1) {
			activity = act;
			mInflater = LayoutInflater.from(context);
			this.arrayList = arrayList1;
			imageLoader = new ImageLoader(activity.getApplicationContext());

		}

		public int getCount() {
			return arrayList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int postion, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated and looked up once per row layout; recycled views get their
			// holder back from the tag and only have their contents rebound.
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
				holder.time = (TextView)convertView.findViewById(R.id.unixtimestamp);
				holder.video_length = (TextView)convertView.findViewById(R.id.time);

				holder.user_videos_name.setTypeface(tf);
				holder.user_videos_description.setTypeface(tf);
				holder.time.setTypeface(tf);
				holder.video_length.setTypeface(tf);
				

				// Attach the holder to the layout.
				convertView.setTag(holder);
			} else {
				// Get the holder back...
				holder = (ViewHolder) convertView.getTag();

			}
			// The name view always shows the fixed label, while the video's title goes into the
			// description view and created_time is shown as received.
			holder.user_videos_name.setText("Facebook Videos");
			holder.user_videos_description.setText(arrayList.get(postion)
					.getVideo_title());
			holder.time.setText(arrayList.get(postion)
					.getUpdated_time());

			// Thumbnails are loaded by the shared image loader from the picture URL stored during
			// parsing.
			imageLoader.DisplayImage(arrayList.get(postion).getDisplay_url(),
					holder.user_videos_picture);
			

			return convertView;
		}

	}

	/**
	 * Caches a row's child views so getView avoids repeated findViewById calls on recycled rows.
	 */
	static class ViewHolder {
		 TextView user_videos_name;
		 ImageView user_videos_picture;
		 TextView user_videos_description;
		 TextView video_length,time;
	

	}
	/**
	 * Used only for its onPreExecute, which shows the spinner on the UI thread before the network
	 * answer arrives.
	 */
	class FetchResultFromFB extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgress(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) prepareListView();
		}

	}
	
	

}
