/*
 * A settings screen whose preferences come from R.xml.pref. onCreate caches the stored view and
 * language values and displays the download folder as the external storage root plus the stored
 * folder name, which defaults to FVDvideos. A language change that differs from the cached value,
 * ignoring case, calls Utilsone.reload before the value is written. A folder name returned under
 * REQUEST_PATH updates both the summary and the stored path.
 */
package com.fenletia.inc.fbvideos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

/**
 * Settings screen built from R.xml.pref. Values are mirrored into the "pref" SharedPreferences
 * file, which is private.
 */
public class PrefActivity extends PreferenceActivity {
    Preference lang;
    Preference facebook;
    Preference path;

    /**
     * onActivityResult matches this request code before reading the folder name from the result's
     * GetFileName extra.
     */
    private static final int REQUEST_PATH = 1;


    private String model;
    private String product;
    private String prefLang = null;
    private String prefValue = null;
    private String selectedFileName;
    /***
     * Facebook Session Variables
     **/
    private static String APP_ID = "YOUR_FACEBOOK_APP_ID";
    ProgressDialog pDialog;
    Preference rate;
    Facebook facebooklogout;
    private AsyncFacebookRunner mAsyncRunner;
    SharedPreferences mPrefs;


    ActionBar bar;


    Preference feedback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref);

        lang = findPreference("language");
        rate = findPreference("Rate");
        path = findPreference("path");
        String manufacturer = Build.MANUFACTURER;
        System.out.println("Manufacturer of the product : " + manufacturer);

        model = Build.MODEL;
        System.out.println("Product Name : " + model);

        product = Build.PRODUCT;
        System.out.println("Model Number of the product : " + product);


        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);

        // The defaults "list" and "Default" apply when nothing is stored; these cached values are
        // what the change listeners compare against.
        prefValue = prefs.getString("view", "list");
        prefLang = prefs.getString("language", "Default");
        lang.setOnPreferenceChangeListener(listenerlang);


        rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The market scheme opens this package's store entry; any failure, such as no
                    // handler, is swallowed, and the click still counts as consumed.
                    intent.setData(Uri.parse("market://details?id="
                            + getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {

                }

                return true;
            }
        });

        String pathName = prefs.getString("path", "FVDvideos");

        // For example, with a storage root of /sdcard and nothing stored yet, the summary reads
        // /sdcard/FVDvideos.
        path.setSummary(Environment.getExternalStorageDirectory().getPath() + "/" + pathName);


        // Returning true consumes the click without starting anything.
        path.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null result Intent is ignored; resultCode is not checked, so any non-null data with
        // REQUEST_PATH is applied.
        if (data != null) {

            switch (requestCode) {
                case REQUEST_PATH:
                    selectedFileName = data.getStringExtra("GetFileName");
                    path.setSummary(Environment.getExternalStorageDirectory().getPath() + "/" + selectedFileName);
                    SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                    editor.putString("path", selectedFileName);
                    editor.commit();


                    break;
            }
        }

    }


    public Preference.OnPreferenceChangeListener listenerView = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(final Preference preference, Object newValue) {

            // The cache changes only on a case-insensitive difference, so a new value "List" over
            // a stored "list" keeps "list". Either way, the cached value is written back.
            String value = newValue.toString();
            if (!value.equalsIgnoreCase(prefValue)) {
                prefValue = value;
            }
            SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
            editor.putString("view", prefValue);
            editor.commit();

            return true;
        }
    };



    public Preference.OnPreferenceChangeListener listenerlang = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(final Preference preference, Object newValue) {

            String value = newValue.toString();
            // Case-only changes neither reload nor change the cache; "Default" to "default" keeps
            // "Default". The reload call happens before the cache and file are updated below.
            if (!value.equalsIgnoreCase(prefLang)) {

                Utilsone.reload(PrefActivity.this);

                prefLang = value;


            }
            // The stored language is rewritten on every change, and returning true lets the
            // preference framework accept the new value too.
            SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
            editor.putString("language", prefLang);
            editor.commit();
            return true;
        }
    };


    private void finishApp() {
        startActivity(new Intent(this, FbLogin.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        new MainActivity().finish();
    }


    public static Intent getOpenFacebookIntent(Context context) {
        Intent intent;

        // getPackageInfo throws when the package is absent, and any exception here falls back to
        // the web profile URI instead of the app URI.
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);

            System.out.println("device have native facebook app");

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/100000000000001"));

        } catch (Exception e) {
            System.out.println("device dont have native facebook app");

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/100000000000001"));
        }

        return intent;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No items are handled here, so every selection goes to the superclass.
        switch (item.getItemId()) {

        }
        return super.onOptionsItemSelected(item);
    }


}
