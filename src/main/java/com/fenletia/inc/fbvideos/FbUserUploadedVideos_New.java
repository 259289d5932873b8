/*
 * Lists the videos the signed-in user has uploaded and opens one in an external player on tap.
 * onCreate restores the saved Facebook session, loads the font and starts an asynchronous Graph
 * request. Its success callback parses the JSON on the UI thread into VideoEntry objects in
 * myEntryList. After each parsed entry, setList attaches a new adapter over that same list, and
 * the click listener reads the same list by row position.
 */
package com.fenletia.inc.fbvideos;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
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
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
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

public class FbUserUploadedVideos_New extends ActionBarActivity {

	int click_position;
	String token;
	/**
	 * Shared with the adapter, which applies it to every newly inflated row. It is set in onCreate
	 * before any adapter exists.
	 */
	static Typeface tf;
	ConnectionDetector cd;
	private SharedPreferences mPrefs,mPref_hd,mPref_normal;
	private AsyncFacebookRunner mAsyncRunner;
	List<String> fb_user_videos_uploaded_list_description,
			fb_user_videos_uploaded_list_picture, fb_user_videos_uploaded_list_url,fb_user_videos_uploaded_list_url_hd,fb_user_videos_uploaded_list_name,fb_user_videos_uploaded_time,friends_video_length,fb_user_videos_uploaded_vid,compare_id,compare_name;
	JSONArray fb_user_videos_uploaded;
	JSONArray fb_user_videos;
	String fb_user_videos_uploaded_url;
	ListView lv;
	protected static JSONArray jsonArray;
	FBUserVideosAdapter adapter;
	HashMap<?, ?> compare;
	String display_url, videoid, seconds, minutes, videourl,
	new_title, url, cleanName, new_download_title, Titlefilename, real_owner_id, page_id_new;
	AQuery aq;
	private DownloadManager mgr;
	private static final String TAG_DATA = "data";
	private long lastDownload;
	int increase, previous, turn;
	/**
	 * Static and replaced by each new adapter, so it holds the loader of the most recent one.
	 */
	public static ImageLoader imageLoader ;
	private ProgressBar pDialog;
	JSONObject json;
	boolean addchaeck;
	boolean on_hd, on_normal;
	BroadcastReceiver  onComplete, onNotificationClick;
	ActionBar actionBar;
	VideoEntry entry;
	String videotitle;
	
	/**
	 * The single source for both the adapter rows and the click handler: row n in the list view is
	 * element n here.
	 */
	ArrayList<VideoEntry> myEntryList = new ArrayList<VideoEntry>();
	
	private InterstitialAd interstitialAds;
	private AdView mAdView;
	

   
	/**
	 * Binds each VideoEntry in the given list to one row. getCount reads the list's current size.
	 */
	public class FBUserVideosAdapter extends BaseAdapter {
		public FBUserVideosAdapter(Activity a, Context context, ArrayList<VideoEntry> dataList){
		  
		   activity = a;
		   this.context = context;
		   mInflater = LayoutInflater.from(context);
		   arrayList = dataList;
		   imageLoader = new ImageLoader(activity.getApplicationContext());
		  
		 }
		 
		public int getCount(){
		    return arrayList.size();
		 }
		 
		 public Object getItem(int position){
		  return null;
		 }
		 
		 public long getItemId(int position){
		  return 0;
		 }
		 
		 @Override
		    public View getView( final int position, View convertView, ViewGroup parent) {
			 	
			 	final ViewHolder holder;
		   
			 	// Rows are recycled. A new row is inflated and its child views are cached in a
			 	// ViewHolder tag once. A reused row takes them from the tag, which avoids repeated
			 	// findViewById calls.
			 	if (convertView == null) {
			     convertView = mInflater.inflate(R.layout.fb_user_group_row, null);
			     holder = new ViewHolder();
			     holder.user_videos_name = (TextView) convertView.findViewById(R.id.fb_user_pages_name);
			     holder.user_videos_picture = (ImageView) convertView.findViewById(R.id.fb_user_pages_picture);
			     holder.user_videos_description = (TextView) convertView.findViewById(R.id.fb_user_pages_category);
			     holder.time = (TextView) convertView.findViewById(R.id.unixtimestamp);
			     holder.video_length =   (TextView) convertView.findViewById(R.id.time);
			     
			     holder.user_videos_name.setTypeface(tf);
			     holder.user_videos_description.setTypeface(tf);
			     holder.time.setTypeface(tf);
			     holder.video_length.setTypeface(tf);
			     
			     convertView.setTag(holder);
		  
			  }else{
				  holder = (ViewHolder) convertView.getTag();
		  }
		  
		  // Each row shows a fixed heading, the video title on the second line and the creation
		  // time string exactly as received.
		  holder.user_videos_name.setText("Facebook Videos");
		  holder.user_videos_description.setText(arrayList.get(position).getVideo_title());	
		  holder.time.setText(arrayList.get(position).getUpdated_time());
		  
		  // The shared ImageLoader loads the picture URL into the row's image view.
		  imageLoader.DisplayImage(arrayList.get(position).getDisplay_url(), holder.user_videos_picture);
		  return convertView;
		  
		 } 
		FbUserUploadedVideos_New fbUserUploadedVideos_New;
		private Context context;
		   Activity activity;
		   private LayoutInflater mInflater;
		   ArrayList<VideoEntry> arrayList;
		   

	} 
	/**
	 * Caches one row's child views; getView keeps it in the row's tag.
	 */
	static class ViewHolder
	{
		 TextView user_videos_name,user_videos_description,time,video_length;
		 ImageView user_videos_picture;


	}	 	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fb_user_uploaded_videos);


		Facebook facebook = new Facebook(MainActivity.APP_ID);
		mAsyncRunner = new AsyncFacebookRunner(facebook);
		// Restores the saved session into the client before the runner sends any request.
		SessionStore.restore(facebook,FbUserUploadedVideos_New.this);

		aq = new AQuery(this);
		cd = new ConnectionDetector(getApplicationContext());
		mPrefs = getPreferences(MODE_PRIVATE);
		// The token comes from the "Token" preferences file under the key "a_token". It is null if
		// it was never saved, and only its presence is printed.
		mPrefs = getSharedPreferences("Token", MODE_PRIVATE);
		token = mPrefs.getString("a_token", null);

		System.out.println("Access Token Fb Groups :" + (token != null));
		
		tf = Typeface.createFromAsset(getAssets(),"AlteHaasGroteskRegular.ttf");

		lv = (ListView) findViewById(R.id.list_fb_user_videos);
		fb_user_videos_uploaded_list_name = new ArrayList<String>();
		fb_user_videos_uploaded_list_description = new ArrayList<String>();
		fb_user_videos_uploaded_list_picture = new ArrayList<String>();
		fb_user_videos_uploaded_list_url = new ArrayList<String>();
		fb_user_videos_uploaded_list_url_hd = new ArrayList<String>();
		fb_user_videos_uploaded_time = new ArrayList<String>();
		friends_video_length = new ArrayList<String>();
		fb_user_videos_uploaded_vid = new ArrayList<String>();
		compare_id = new ArrayList<String>();
		compare_name = new ArrayList<String>();
		compare = new HashMap<String, String>();

		// The answer comes through callbacks, so entries appear after onCreate returns.
		getUsersVideos();


		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				videourl = myEntryList.get(position).getVideo_url();
				if (cd.haveNetworkConnection()) {
				
					Uri uri = Uri.parse(videourl);
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(uri, "video/*");
					startActivity(i);

				} else {
					Toast.makeText(getApplicationContext(),
							"Please try again & check internet connection!",
							Toast.LENGTH_LONG).show();
				}
				
			}
		});
	}
		
	private void getUsersVideos() {

		// Failures are only logged, and the list stays empty. The fields are those that
		// getDataByJson reads; Graph leaves out any field not asked for.
		Bundle params = new Bundle();
		params.putString("fields", "description,picture,source,embed_html,created_time");
		mAsyncRunner.request("me/videos/uploaded", params,
				new AsyncFacebookRunner.RequestListener() {

			@Override
			public void onComplete(final String response, Object state) {
				Log.d("Profile", response);
				
				// Parsed on the UI thread, where the list view reads myEntryList.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getDataByJson(response);
					}
				});

			}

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

			@Override
			public void onFacebookError(FacebookError e, Object state) {
				Log.e("  FB Error  ", "var1 " + e.toString());
			}

		});
	}
	  
	/**
	 * Expects {"data":[...]} where every item has picture, source, embed_html and created_time; a
	 * missing description is shown as "Facebook Videos". A missing key throws JSONException, which
	 * ends the loop but keeps the entries already added. A null response does nothing.
	 */
	private void getDataByJson(String response) {
		try {
			if (response != null) {
				JSONArray jsonArray = new JSONObject(response)
				.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject dataObject = jsonArray.getJSONObject(i);

					String description = dataObject.optString("description", "Facebook Videos");
					System.out
					.println("Facebook User Pages Category :" + description);

					String picture = dataObject.getString("picture");
					System.out.println("Facebook User Pages id :" + picture);
					
					dataObject.getString("source");
					
					
					String embed_url = dataObject.getString("embed_html");
					System.out.println("Facebook User Videos embeded html :"
							+ embed_url);
					
					// The video id is the quoted value after the second '=' in the embed html
					String partone = embed_url.substring(embed_url.indexOf("=")+ 1);
					String parttwo = partone.substring(partone.indexOf("=")+ 1);
					String actualid = parttwo.substring(0,parttwo.indexOf("\""));
					System.out.println(" Embeded Video Id : " + actualid);
					
					// entry is a field, but each item gets a new object, so every list element is
					// distinct.
					entry = new VideoEntry();
					
					videourl = dataObject.getString("source");
					videotitle = description;
					display_url = dataObject.getString("picture");
							
					entry.setVid(actualid);
					entry.setVideo_url(videourl);
					entry.setVideo_title(videotitle);
					entry.setDisplay_url(display_url);
					// created_time is kept as the raw string, and the row shows it unchanged.
					entry.setUpdated_time(dataObject.getString("created_time"));
									
					myEntryList.add(entry);
					Log.v("Length", "Length " + dataObject.length());

					// Runs inside the loop, so a new adapter over myEntryList is set once per
					// parsed item.
					setList();
				}

			} else {
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the adapter on the UI thread, where the parsing that calls this runs.
	 */
	public void setList(){

		// Called from the UI thread, runOnUiThread runs the task immediately, so the adapter is in
		// place before the next item is parsed.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter = new FBUserVideosAdapter(FbUserUploadedVideos_New.this,FbUserUploadedVideos_New.this,myEntryList);
				// Setting a new adapter makes the list show the current contents of myEntryList.
				lv.setAdapter(adapter);
			}
		});

	}

}
