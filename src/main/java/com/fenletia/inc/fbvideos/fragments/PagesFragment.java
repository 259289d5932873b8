/*
 * Loads the pages the signed-in user has liked, through the Graph API path "me/likes", and shows
 * them in a list with name, category, creation time and cover image. Tapping a row opens a
 * PageVideoFragment for that page. onCreate sends the request, and its callback hands the body to
 * getDataByJson, which fills myEntryList. prepareListView then builds an adapter over that list on
 * the UI thread and hides the loading view that FetchResultFromFB shows. myEntryList is shared
 * state: the parser appends to it, each adapter reads the same list object, and the row click
 * handler indexes it by position.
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
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenletia.inc.fbvideos.AsyncFacebookRunner;
import com.fenletia.inc.fbvideos.ConnectionDetector;
import com.fenletia.inc.fbvideos.FacebookError;
import com.fenletia.inc.fbvideos.PageEntry;
import com.fenletia.inc.fbvideos.R;
import com.fenletia.inc.fbvideos.image.ImageLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagesFragment extends Fragment {
private AsyncFacebookRunner mAsyncRunner;
	
	/**
	 * Static, and replaced each time an FBUserVideosAdapter is constructed, so all rows share the
	 * loader of the newest adapter.
	 */
	public static ImageLoader imageLoader;
	private SharedPreferences mPrefs;
	SharedPreferences mPref_hd;
	SharedPreferences mPref_normal;
	JSONObject json;
	AQuery aq;
	
	
	FBUserVideosAdapter adapter;
	 JSONArray fb_user_videos;

	
	
	String token;
	View rootView;
	/**
	 * Appended to by getDataByJson and not cleared anywhere in this class, so a second parse adds
	 * its entries after the first. Adapters keep a reference to this list rather than a copy.
	 */
	ArrayList<PageEntry> myEntryList=new ArrayList<PageEntry>(); 
	PageEntry entry;
	ConnectionDetector cd;
	boolean on_hd,on_normal;
	boolean addchaeck;
	
	ListView lv;
	ActionBar actionBar;
	private ProgressBar pDialog;
	
	private AdView mAdView;
	
	
	private long lastDownload;
	
	private DownloadManager mgr;
	
	BroadcastReceiver onComplete, onNotificationClick;
	
	/**
	 * Static, so the font loaded in onCreate is reachable from FBUserVideosAdapter.getView for
	 * every row.
	 */
	static Typeface tf;
    String page_id_new;
    String real_owner_id;
    String Titlefilename;
    String display_url;
    String minutes;
    String seconds;
    String new_download_title;
    String new_title;
    String url;
    String videoid;
    String videothumbnail;
    String videotitle;
    String videourl;
    int increase;
    int previous;
    int turn;
	
	/**
	 * Set in onCreateView; showProgress fades it in or out.
	 */
	private View mLodingStatusView;
	
	/**
	 * The system "short" animation time duration, in milliseconds. This
	 * duration is ideal for subtle animations or animations that occur very
	 * frequently.
	 */
	private int shortAnimTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        tf = Typeface.createFromAsset(getActivity().getAssets(), "AlteHaasGroteskRegular.ttf");
		
		// Checked on every row tap before the next fragment is opened.
		cd=new ConnectionDetector(getActivity().getApplicationContext());
		
		Bundle parameters = new Bundle();
		// Asks for the five fields that getDataByJson reads, up to 500 pages in one response; only
		// that response's "data" array is parsed.
		parameters.putString("fields", "id,name,cover,category,created_time");
		parameters.putString("limit", "500");
		
		
		GraphRequest request = new GraphRequest(
		    AccessToken.getCurrentAccessToken(),
		    "me/likes",
		    parameters,
		    HttpMethod.GET,
		    new GraphRequest.Callback() {
		        @Override
		        public void onCompleted(GraphResponse response) {
		            // Concatenating with "" turns a null body into the text "null", which
		            // getDataByJson cannot parse; the spinner is then hidden and the user is told.
		            // An answer that comes after the fragment has left its activity is dropped.
		            String jsonresponse=""+response.getJSONObject();
		            if (isAdded()) {
		                getDataByJson(jsonresponse);
		            }
		            Log.e("reqestt",""+jsonresponse);
		        }
		    });
		request.executeAsync();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fb_user_uploaded_videos,container, false);
		
		// Emulators and the listed device ID receive test ads.
		AdView adView = (AdView) rootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)        // All emulators
		    .addTestDevice("TEST_DEVICE_ID")                      // An example device ID
		    .build();
			adView.loadAd(adRequest);
		
		

		
		// Cached here so showProgress can use it without going back to the resources.
		shortAnimTime = getResources().getInteger(
				android.R.integer.config_shortAnimTime);
		mLodingStatusView = rootView.findViewById(R.id.recents_loading_view);
		lv = (ListView) rootView.findViewById(R.id.list_fb_user_videos);
		// In this task only onPreExecute has a visible effect, the spinner; the list itself is
		// filled by the Graph callback.
		new FetchResultFromFB().execute();
		
		
		// The position indexes myEntryList directly, because the adapter's getCount is that list's
		// size and getItem always returns null.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(cd.haveNetworkConnection()){
					page_id_new=myEntryList.get(position).getId();
					
					PageVideoFragment pageVideoFragment = new PageVideoFragment();
					Bundle b=new Bundle();
            		b.putString("page_id", page_id_new);
            		pageVideoFragment.setArguments(b);
            		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            		// With addToBackStack and add (not replace), Back removes PageVideoFragment
            		// and this fragment's view, which stayed beneath it, shows again.
            		fragmentTransaction.addToBackStack(null);
            		fragmentTransaction.add(R.id.container, pageVideoFragment).commit();
					
				}else{
					Toast.makeText(getActivity().getApplicationContext(), "Please try again & check internet connection!", Toast.LENGTH_LONG).show();
				}
				
			}
			});

			return rootView;
		}
	
	
	/**
	 * Uses the view and duration from this fragment's onCreateView, so it must not run before
	 * onCreateView.
	 */
	private void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// The view is made visible before the fade so a fade-out can be seen too. With show
			// false, alpha goes to 0 over shortAnimTime, and only then does the listener set GONE.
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
	 * Wraps its work in runOnUiThread so that callers on any thread can use it. Each call creates
	 * a new adapter over the whole myEntryList.
	 */
	private void prepareListView() {
		try {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					adapter = new FBUserVideosAdapter(getActivity(), getActivity(), myEntryList);
					// With no entries the list is hidden; the spinner is hidden either way.
					showProgress(false);
					if (adapter.getCount() == 0) {
						lv.setVisibility(View.GONE);
					} else {
						lv.setAdapter(adapter);
						if (lv.getVisibility() != View.VISIBLE)
							lv.setVisibility(View.VISIBLE);
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	
	
	private void getUsersVideos() {
		
		String grapPath = "me/likes";
		Bundle params = new Bundle();
		params.putString("fields", "id,name,cover,category,created_time");
		params.putString("limit", "500");
	
	
		mAsyncRunner.request(grapPath, params,
			new AsyncFacebookRunner.RequestListener() {

				@Override
				public void onMalformedURLException(
						MalformedURLException e, Object state) {
				}

				@Override
				public void onIOException(IOException e,
						Object state) {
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

					Log.d("Profile", response);
					getDataByJson(response);
				}
			});
	}
	
	/**
	 * A null response skips parsing but still reaches prepareListView, which hides the spinner.
	 * Example: a data array of two pages where the second lacks "category". The first page is
	 * added, then getString throws on the second, and the catch lists one row.
	 */
	private void getDataByJson(String response) {
		
		try {
			String name = "";
			String category = "";
			String id = "";
			String image_url = "";
			String created_time="";
			if (response != null) {
			JSONObject jObj = new JSONObject(response);
			// getJSONArray throws when "data" is absent, so such a response adds nothing and the
			// user is told.
			JSONArray array = jObj.getJSONArray("data");
			// An empty data array adds nothing and shows "No Videos". prepareListView then finds a
			// count of 0 and hides the list.
			if (array.length() >0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject hashobj = array.getJSONObject(i);
					// Pages without "cover" keep an empty image URL, which is later passed
					// unchanged to ImageLoader.DisplayImage.
					if(!array.getJSONObject(i).has("cover"))
					{
						image_url = "";
					}else{
						image_url=array.getJSONObject(i).getJSONObject("cover").getString("source");
					}
					
					// Each getString throws if its field is missing. That ends the whole loop; the
					// entries already added are listed and the user is told.
					id=hashobj.getString("id");
					name =hashobj.getString("name");
					category =hashobj.getString("category");
					created_time=hashobj.getString("created_time");

					entry=new PageEntry();
					entry.setCategory(category);
					entry.setName(name);
					entry.setCreated_time(created_time);
					entry.setId(id);
					entry.setImage_url(image_url);
					
					myEntryList.add(entry);
					Log.v("Length","Length "+hashobj.length());
				}
			}else{
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(getActivity(), "No Videos", Toast.LENGTH_LONG).show();
					}
				});
				
			}
			}
			prepareListView();
		}
		catch (JSONException e) {
			e.printStackTrace();
			// prepareListView hides the loading view and lists what was read before the fault.
			prepareListView();
			// Unlike the "No Videos" toast, this one is made on the calling thread, not through
			// runOnUiThread.
			Toast.makeText(getActivity(), "Please try again & check internet connection!",
					Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Like prepareListView, but it passes the application context to the adapter and does not
	 * change the spinner or the list's visibility.
	 */
	public void setList() {

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adapter = new FBUserVideosAdapter(getActivity(), getActivity()
						.getApplicationContext(), myEntryList);
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});

	}
	
	public static final PageVideoFragment newInstance()
	{
		return new PageVideoFragment();
	}

	/**
	 * Rows come straight from the list it is given. getItem and getItemId return fixed values, so
	 * callers must read the list by position.
	 */
	public class FBUserVideosAdapter extends BaseAdapter {

		Activity activity;
		private Context context;
		private LayoutInflater mInflater;
		ArrayList<PageEntry> arrayList;

		public FBUserVideosAdapter(Activity act, Context context,
				ArrayList<PageEntry> entries) {
			this.context = context;
			this.activity=act;
			mInflater = LayoutInflater.from(context);
			arrayList = entries;
			// Overwrites the fragment's static loader on each construction.
			imageLoader=new ImageLoader(activity.getApplicationContext());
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
		public View getView(int position, View view, ViewGroup parent) {
			final ViewHolder holder;
			View currentView = view;
			// A fresh row is inflated only when no recycled view is given. Its holder is stored as
			// the tag so later reuse skips findViewById and the typeface setup.
			if (currentView == null) {
				currentView = mInflater.inflate(R.layout.fb_user_group_row, null);
				holder = new ViewHolder();
				holder.user_videos_name = (TextView) currentView
						.findViewById(R.id.fb_user_pages_name);
				holder.user_videos_picture = (ImageView) currentView
						.findViewById(R.id.fb_user_pages_picture);
				holder.user_videos_description = (TextView) currentView
						.findViewById(R.id.fb_user_pages_category);
				holder.time = (TextView) currentView.findViewById(R.id.unixtimestamp);
				holder.video_length = (TextView) currentView.findViewById(R.id.time);
				
				holder.user_videos_name.setTypeface(tf);
				holder.user_videos_description.setTypeface(tf);
				holder.time.setTypeface(tf);
				holder.video_length.setTypeface(tf);
				currentView.setTag(holder);
			} else {
				holder = (ViewHolder) currentView.getTag();
			}

			
			
			holder.user_videos_name.setText(arrayList.get(position).getName());
			holder.user_videos_description.setText(arrayList.get(position).getCategory());
			try {
				// Shows the first ten characters of created_time; for example "abcdefghijklmn"
				// becomes "abcdefghij". A value shorter than ten characters, or a null value,
				// throws and is caught, and the recycled row then keeps its previous text.
				holder.time.setText(arrayList.get(position).getCreated_time().substring(0,10));
			} catch (Exception e) {
				e.printStackTrace();
			}

			imageLoader.DisplayImage(arrayList.get(position).getImage_url(), holder.user_videos_picture);

			return currentView;
		}

	}
	
	class FetchResultFromFB extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Returning false means onPostExecute does not call prepareListView.
			return false;

		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				prepareListView();

			}
		}
	}

	/**
	 * Holds one row's views so that a recycled row reuses them.
	 */
	static class ViewHolder {

		TextView user_videos_name;
		ImageView user_videos_picture;
		TextView user_videos_description;
		TextView time;
		TextView video_length;
	}
	
}
