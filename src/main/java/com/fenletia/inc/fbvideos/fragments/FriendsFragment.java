/*
 * Shows the mobile Facebook home page in a JavaScript-enabled WebView, with a banner ad
 * underneath, and also holds a friends-list path built on the Graph API. onCreate builds the
 * Facebook client and its async runner, restores the session, and loads the typeface and a stored
 * access token before any view exists. In the friends path, FetchResultFromFB starts
 * getMyFriendsList, whose response callback runs getDataByJson to fill myEntryList.
 * prepareListView then wraps that list in an FBUserVideosAdapter on the UI thread. Text changes
 * reported through the TextWatcher methods filter the adapter by name prefix, and the adapter
 * reads the shared static typeface and image loader.
 */
package com.fenletia.inc.fbvideos.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenletia.inc.fbvideos.AsyncFacebookRunner;
import com.fenletia.inc.fbvideos.ConnectionDetector;
import com.fenletia.inc.fbvideos.Facebook;
import com.fenletia.inc.fbvideos.FacebookError;
import com.fenletia.inc.fbvideos.R;
import com.fenletia.inc.fbvideos.SessionStore;
import com.fenletia.inc.fbvideos.bean.FriendsEntry;
import com.fenletia.inc.fbvideos.image.ImageLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsFragment extends Fragment implements TextWatcher {

    private static String APP_ID = "YOUR_FACEBOOK_APP_ID";
    Facebook facebook;
    AsyncFacebookRunner mAsyncRunner;
    AQuery aq;
    ListView lv;
    View search_view;
    EditText et, search, editsearch;
    String friend_id;
    Button inviteLayout;
    HashMap tagvideoCount_andId;
    /**
     * A copy-on-write list because it is appended to from the request callback and read by
     * adapters on the UI thread; each adapter keeps a reference to this same list object rather
     * than a copy.
     */
    CopyOnWriteArrayList<FriendsEntry> myEntryList = new CopyOnWriteArrayList<FriendsEntry>();
    ArrayList searchArray = new ArrayList();
    public static String TAG = "MyFriendList";
    private static View mLodingStatusView;
    private static int shortAnimTime;
    static Typeface tf;
    SharedPreferences mPrefs;
    String TAG_DATA = "data";
    String access_token = null;
    String friends_fql_Url = null;
    String queryUrl;
    JSONArray jsonArray = null;
    String query = null;
    String searchText;

    FriendsEntry entry;
    View rootView;
    /**
     * Static and replaced by every FBUserVideosAdapter constructor, so getView always draws
     * through the loader of the most recently built adapter.
     */
    public static ImageLoader imageLoader;
    FBUserVideosAdapter adapter;
    WebView webview;

    private AdView mAdView;
    ConnectionDetector cd;
    SharedPreferences prefs;

    public FriendsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cd = new ConnectionDetector(getActivity());
        // The app id comes from the string resource, not from the APP_ID field.
        facebook = new Facebook(getResources().getString(R.string.facebook_app_id));
        mAsyncRunner = new AsyncFacebookRunner(facebook);
        // Runs before any request; mAsyncRunner wraps this same Facebook object, so whatever is
        // restored onto it applies to later requests.
        SessionStore.restore(facebook, getActivity());
        tf = Typeface.createFromAsset(getActivity().getAssets(), "AlteHaasGroteskRegular.ttf");
        mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        // Replaces the previous assignment, so only the file named Token is read; access_token
        // stays null when key a_token is absent.
        mPrefs = getActivity().getSharedPreferences("Token", Context.MODE_PRIVATE);
        access_token = mPrefs.getString("a_token", null);

        // Logs only whether a token exists, not its value.
        System.out.println("Access Token Fb Groups :" + (access_token != null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.pd_help, container, false);
        webview = (WebView) rootView.findViewById(R.id.help_contents);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl("https://m.facebook.com/home.php");
        // Each link is loaded in this same WebView, once, instead of being handed to another app.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        // Emulators and the device id listed here receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)    // All emulators
                .addTestDevice("TEST_DEVICE_ID")                // An example device ID
                .build();
        mAdView.loadAd(adRequest);
        return rootView;
    }


    public void InviteFriends() {
        Toast.makeText(getActivity(), "Sorry for inconvinecne it will be uploaded with the next version of the app  !!!", Toast.LENGTH_SHORT).show();
    }
    /**
     * Acts only below API level HONEYCOMB_MR2; on newer levels the else branch is empty and the
     * status view's visibility is left as it was.
     */
    private static void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            mLodingStatusView.setVisibility(show ? View.VISIBLE : View.GONE);

        } else {
        }
    }

    /**
     * Can run twice per fetch, once from onPostExecute and once from getDataByJson after parsing,
     * and each call replaces the adapter. With zero entries the list is hidden and no adapter is
     * attached, so progress is not turned off here.
     */
    private void prepareListView() {
        try {

            // Callers run off the UI thread, so view work is posted; if the fragment is detached,
            // getActivity() returns null and the resulting exception is caught below.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    adapter = new FBUserVideosAdapter(getActivity(), getActivity(), myEntryList);
                    if (adapter.getCount() == 0) {
                        lv.setVisibility(View.GONE);
                    }
                    else {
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
     * Requests only id, name and cover for each friend, asking for up to 500 per page.
     */
    private void getMyFriendsList() {
        String grapPath = "me/friends";
        Bundle params = new Bundle();

        params.putString("fields", "id,name,cover");
        params.putString("limit", "500");
        mAsyncRunner.request(grapPath, params, new AsyncFacebookRunner.RequestListener() {

            // The four error callbacks are empty, so a failed request shows nothing and leaves the
            // progress state unchanged.
            @Override
            public void onMalformedURLException(MalformedURLException arg0, Object arg1) {
            }

            @Override
            public void onIOException(IOException arg0, Object arg1) {
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException arg0, Object arg1) {
            }

            @Override
            public void onFacebookError(FacebookError arg0, Object arg1) {
            }

            @Override
            public void onComplete(String response, Object arg1) {
                Log.d("FB RESPONSE", response);
                // Parsing and list updates happen on the runner's callback thread, not the UI
                // thread.
                getDataByJson(response);

            }
        });

    }

    /**
     * Appends one FriendsEntry per element of the response's data array without clearing
     * myEntryList, so parsing the same response twice lists each friend twice. For example,
     * {"data":[{"id":"1","name":"Ann"}]} yields one entry with id 1, name Ann and an empty picture
     * url.
     */
    private void getDataByJson(String response) {
        try {
            if (response != null) {
                //create json object of main response
                JSONObject json = new JSONObject(response);
                //get the inside data list
                JSONArray jArray = json.getJSONArray("data");

                // An empty data array adds nothing and shows a toast; prepareListView still runs
                // afterwards and hides the list.
                if (jArray.length() > 0) {

                    for (int i = 0; i < jArray.length(); i++) {
                        //create temp.json object
                        JSONObject tempJson = jArray.getJSONObject(i);
                        //check for cover photo..if exists it displays cover photo else empty url
                        String image_url;
                        if (!jArray.getJSONObject(i).has("cover")) {
                            image_url = "";
                        } else {
                            // The cover photo's source url serves as the row picture; friends
                            // without a cover get an empty url, which still reaches DisplayImage.
                            image_url = jArray.getJSONObject(i).getJSONObject("cover").getString("source");
                        }
                        //get id
                        String id = tempJson.getString("id");
                        //get name
                        String name = tempJson.getString("name");
                        // A new object on every pass, so list items stay distinct even though the
                        // entry field is reused.
                        entry = new FriendsEntry();
                        entry.setName(name);
                        entry.setId(id);
                        entry.setPic_url(image_url);
                        myEntryList.add(entry);

                        Log.v("Length", "Length " + tempJson.length());
                    }

                } else {
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(false);
                                Toast.makeText(getActivity(), "No Friends Using App..Invite to get the Friends Videos", 5000).show();

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            }
            // Reached for a null response and for an empty array as well.
            prepareListView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike prepareListView, this always attaches the adapter, even to an empty list, and
     * inflates rows with the application context.
     */
    public void setList() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {

                    adapter = new FBUserVideosAdapter(getActivity(), getActivity().getApplicationContext(), myEntryList);
                    lv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Must be executed from the UI thread, because onPreExecute and onPostExecute touch views.
     */
    class FetchResultFromFB extends AsyncTask<Void, Void, Boolean> {
        boolean apiResult = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Only starts the request; this catch sees exceptions thrown while issuing it,
                // while response failures go to the listener callbacks.
                getMyFriendsList();
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                apiResult = false;
            }
            return apiResult;
        }


        @Override
        protected void onPostExecute(Boolean result) {

            // The response may not be parsed yet at this point, in which case prepareListView
            // finds an empty list and hides it.
            if (result) {
                prepareListView();
            }
        }

    }

    /**
     * newArrayList is what the list shows and newArrayListCopy is the full source that filtering
     * searches.
     */
    public class FBUserVideosAdapter extends BaseAdapter implements Filterable {
        private Context context;
        private LayoutInflater mInflater;
        ArrayList<FriendsEntry> arrayList, arrayListCopy;
        CopyOnWriteArrayList<FriendsEntry> newArrayList, newArrayListCopy;
        Activity activity;
        private ValueFilter valueFilter;

        public FBUserVideosAdapter(Activity act, Context context,
                                   CopyOnWriteArrayList<FriendsEntry> a) {
            this.context = context;

            // Cache the LayoutInflate to avoid asking for a new one each time.
            this.activity = act;
            mInflater = LayoutInflater.from(context);
            this.newArrayList = a;
            // A reference, not a copy: filtering later swaps newArrayList for a new list while
            // newArrayListCopy keeps the full source, so clearing the search text restores every
            // row.
            this.newArrayListCopy = newArrayList;
            FriendsFragment.imageLoader = new ImageLoader(activity.getApplicationContext());
            // Creates the filter eagerly so it exists before the first text change.
            getFilter();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

        }

        public int getCount() {
            return newArrayList.size();
        }

        public Object getItem(int position) {
            return newArrayList.get(position);
        }

        public long getItemId(int position) {
            // Ids are positions in the current, possibly filtered, list, so they shift whenever
            // the filter changes.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewholder;

            // Rows are recycled through the ViewHolder kept in the view's tag; only name and
            // picture are set per position, while description, time and length are hidden once
            // when the row is first inflated.
            if (view == null) {
                view = mInflater.inflate(R.layout.fb_user_group_row, null);
                viewholder = new ViewHolder();
                viewholder.user_videos_name = (TextView) view
                        .findViewById(R.id.fb_user_pages_name);
                viewholder.user_videos_picture = (ImageView) view
                        .findViewById(R.id.fb_user_pages_picture);
                viewholder.user_videos_description = (TextView) view
                        .findViewById(R.id.fb_user_pages_category);
                viewholder.time = (TextView) view.findViewById(R.id.unixtimestamp);
                viewholder.video_length = (TextView) view.findViewById(R.id.time);


                viewholder.user_videos_name.setTypeface(tf);

                viewholder.user_videos_description.setTypeface(tf);
                viewholder.user_videos_description.setVisibility(View.GONE);
                viewholder.time.setVisibility(View.GONE);
                viewholder.video_length.setVisibility(View.GONE);
                viewholder.time.setTypeface(tf);

                viewholder.video_length.setTypeface(tf);

                view.setTag(viewholder);   //  here we set the viewholder as the tag of the view object

            } else {

                viewholder = (ViewHolder) view.getTag();
            }

            viewholder.user_videos_name.setText(newArrayList.get(position).getName());
            // The url can be empty for friends without a cover photo.
            imageLoader.DisplayImage(newArrayList.get(position).getPic_url(), viewholder.user_videos_picture);

            return view;
        }

        @Override
        public Filter getFilter() {
            if (valueFilter == null) {

                valueFilter = new ValueFilter();
            }

            return valueFilter;
        }

        private class ValueFilter extends Filter {

            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Matches a case-insensitive prefix of the whole name under English rules: "jo"
                // keeps "John Smith" but drops "Mary Jones".
                if (constraint != null && constraint.length() > 0) {
                    CopyOnWriteArrayList<FriendsEntry> filterList = new CopyOnWriteArrayList<>();
                    for (int i = 0; i < newArrayListCopy.size(); i++) {
                        if ((newArrayListCopy.get(i).getName().toLowerCase(Locale.ENGLISH)).startsWith(constraint.toString().toLowerCase(Locale.ENGLISH))) {
                            filterList.add(newArrayListCopy.get(i));
                        }
                    }

                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = newArrayListCopy.size();
                    results.values = newArrayListCopy;
                }
                return results;
            }


            //Invoked in the UI thread to publish the filtering results in the user interface.
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // The cast holds because performFiltering always stores a CopyOnWriteArrayList in
                // values.
                FBUserVideosAdapter.this.newArrayList = (CopyOnWriteArrayList<FriendsEntry>) results.values;

                notifyDataSetChanged();

            }
        }


    }

    /**
     * Caches a row's child views so getView skips repeated findViewById calls on recycled rows.
     */
    static class ViewHolder {

        TextView user_videos_name;
        TextView user_videos_description;
        TextView time;
        ImageView user_videos_picture;
        TextView video_length;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        Log.e(getTag(), "on Text Change " + s.toString());
        // Needs adapter to be set already by prepareListView or setList. Filtering runs on a
        // worker thread and the result is published later on the UI thread, so the list updates
        // asynchronously after each keystroke.
        adapter.getFilter().filter(s);

    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
