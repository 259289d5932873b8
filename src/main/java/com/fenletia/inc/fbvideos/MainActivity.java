/*
 * Hosts one content container and swaps a fresh fragment into it whenever a navigation drawer item
 * is picked, starting on the download screen. onCreate must run before anything else here, because
 * it fills the static screen size and typefaces, installs the toolbar as the action bar and wires
 * up the drawer fragment. A back press closes the drawer if it is open. Otherwise it builds a
 * full-screen exit dialog whose sizes are all scaled from the stored screen metrics. As the
 * download dialog's listener, it hands play requests to an external video viewer and download
 * requests to MainDownloadManager.
 */
package com.fenletia.inc.fbvideos;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fenletia.inc.fbvideos.download.MainDownloadManager;
import com.fenletia.inc.fbvideos.fragments.DownloadFragment;
import com.fenletia.inc.fbvideos.fragments.FriendsFragment;
import com.fenletia.inc.fbvideos.fragments.MyTimeLineVideosFragment;
import com.fenletia.inc.fbvideos.fragments.MyUploadVideosFragment;
import com.fenletia.inc.fbvideos.fragments.PagesFragment;
import com.fenletia.inc.fbvideos.fragments.SettingFragment;
import com.fenletia.inc.fbvideos.fragments.TaggedVideosFragment;

import java.util.List;

public class MainActivity extends ActionBarActivity implements NavigationDrawerCallbacks, DialogDownload.DialogActionListener {

    SharedPreferences prefs;
    static LoginButton header_login_button;
    static ImageView header_image;

    String access_token;

    private Facebook facebook;
    /**
     * Filled from the string resource in onCreate, so it is null for any reader that runs before
     * the first onCreate.
     */
    public static String APP_ID;
    /**
     * Pixel sizes of the default display, captured in onCreate; they stay 0 until then, and the
     * exit dialog derives every width, height and margin from them.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Static typefaces loaded from assets on each onCreate and shared by anything that reads them
     * afterwards.
     */
    static Typeface tf;
    static Typeface fbtf;

    /**
     * One Animation instance, built in onCreate and started on all four logos of the exit dialog.
     */
    private Animation animation;

    private Dialog customDialog;
    private FrameLayout adds;
    private DisplayMetrics displayMatrics;

    MyTimeLineVideosFragment myTimeLineVideosFragment;

    MyUploadVideosFragment myUploadVideosFragmet;


    private NavigationDrawerFragment mNavigationDrawerFragment;

    private Toolbar mToolbar;

    ConnectionDetector cd;
    String token;

    AQuery aq;

    List<Integer> imageItems;
    List<String> listItems;


    public Uri imageUri;

    Typeface typeface;

    ActionBar actionBar;

    static boolean appclose = false;

    static boolean appclosecheck = false;

    Boolean notify = false;

    SharedPreferences sherPreferences;
    SharedPreferences mPrefs;
    SharedPreferences.Editor editor;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        APP_ID = getString(R.string.facebook_app_id);

        // pulsing scale animation for the app logos in the exit dialog
        animation = new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300); // duration - 300 milliseconds
        animation.setInterpolator(new LinearInterpolator());
        // INFINITE together with REVERSE makes each logo shrink to 90% about its centre and grow
        // back, 300 ms each way, until the view's animation is cleared.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        // Typeface used only for the four app names in the exit dialog.
        typeface = Typeface.createFromAsset(getAssets(), "Paintdrp.ttf");

        //get screen height and width

        displayMatrics = new DisplayMetrics();
        // Metrics are read once per onCreate, so the exit dialog uses the size the display had
        // when the activity was created.
        getWindowManager().getDefaultDisplay().getMetrics(displayMatrics);
        screenWidth = displayMatrics.widthPixels;
        screenHeight = displayMatrics.heightPixels;

        tf = Typeface.createFromAsset(getAssets(), "AlteHaasGroteskRegular.ttf");
        fbtf = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        // Must come before getSupportActionBar, otherwise actionBar would be null and the next
        // calls would throw.
        setSupportActionBar(mToolbar);


        actionBar = getSupportActionBar();
        //set the back arrow in the action bar
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Find our drawer view
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.fragment_drawer);
        // Setup drawer view
        mNavigationDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), mToolbar);


        // This runs even when savedInstanceState is non-null, so a recreated activity always
        // returns to the download screen, the same fragment as drawer position 4.
        Fragment fragment = new DownloadFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment).commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the change to the drawer fragment; this assumes onCreate already assigned
        // mNavigationDrawerFragment.
        mNavigationDrawerFragment.onConfigurationChanged(newConfig);

    }

    /**
     * Resets the action bar to the app name with standard navigation; it is used only while the
     * drawer is open.
     */
    private void showGlobalContextActionBar() {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // while the drawer is open, show the app-wide action bar
        if (mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen()) {
            showGlobalContextActionBar();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Search only writes a log entry; every item, handled or not, still goes to the
            // superclass result.
            case R.id.menu_search:
                Log.e("Search ", "Search");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        displayView(position);

    }


    /**
     * Maps drawer positions 0 to 5 to a new fragment and a matching title, and both switches must
     * stay in step. Any other position leaves the content and title unchanged and only logs an
     * error.
     */
    private void displayView(int position) {
        // update the main content by replacing fragments
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new MyUploadVideosFragment();
                break;
            case 1:
                fragment = new FriendsFragment();
                break;
            case 2:
                fragment = new TaggedVideosFragment();
                break;
            case 3:
                fragment = new PagesFragment();
                break;
            case 4:
                fragment = new DownloadFragment();
                break;

            case 5:
                fragment = new SettingFragment();
                break;

            default:
                break;
        }

        // A new instance replaces the container contents on every selection, so reselecting the
        // same item rebuilds it; the title is set right after the asynchronous commit is queued.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment).commit();

            switch (position) {
                case 0:
                    setTitle(R.string.Uploaded_videos_1);
                    break;
                case 1:
                    setTitle(R.string.Friends_1);
                    break;

                case 2:
                    setTitle(R.string.tagv);
                    break;

                case 3:
                    setTitle(R.string.Pages_1);
                    break;
                case 4:
                    setTitle(R.string.Download_Videos);
                    break;
                case 5:
                    setTitle(R.string.action_settings);
                    break;
                default:
                    break;
            }
        } else {
            // error in creating fragment
            Log.e("MainActivity", "Error in creating fragment");
        }

    }


    @Override
    public void onBackPressed() {

        // super.onBackPressed is never called, so back never finishes the activity here; it either
        // closes the drawer or shows the exit dialog.
        if (mNavigationDrawerFragment.isDrawerOpen()) {

            mNavigationDrawerFragment.closeDrawer();

        } else {
            try {
                // Each back press creates a new dialog and overwrites the field, and the cancel
                // handler dismisses whichever dialog the field holds at that moment.
                customDialog = new Dialog(this);

                customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                customDialog.setContentView(R.layout.exit_layout);
                // Not cancelable, so back and outside touches leave it open; only the cancel or
                // exit buttons react.
                customDialog.setCancelable(false);

                customDialog.show();

                RelativeLayout mainlayout = (RelativeLayout) customDialog.findViewById(R.id.rootLayout);

                LinearLayout bglayout = (LinearLayout) customDialog.findViewById(R.id.appsbg);

                ImageView cancelbtn = (ImageView) customDialog.findViewById(R.id.cancel);
                ImageView exitbtn = (ImageView) customDialog.findViewById(R.id.exit);
                ImageView app1_logo = (ImageView) customDialog.findViewById(R.id.app1);
                ImageView app2_logo = (ImageView) customDialog.findViewById(R.id.app2);
                ImageView app3_logo = (ImageView) customDialog.findViewById(R.id.app3);
                ImageView app4_logo = (ImageView) customDialog.findViewById(R.id.app4);

                TextView app1_name = (TextView) customDialog.findViewById(R.id.app1name);
                TextView app2_name = (TextView) customDialog.findViewById(R.id.app2name);
                TextView app3_name = (TextView) customDialog.findViewById(R.id.app3name);
                TextView app4_name = (TextView) customDialog.findViewById(R.id.app4name);

                app1_name.setText("Tatto Photo");
                app2_name.setText("Photo Wrap");
                app3_name.setText("Multislicer 3D");
                app4_name.setText("Photo collage");


                app1_name.setTypeface(typeface);
                app2_name.setTypeface(typeface);
                app3_name.setTypeface(typeface);
                app4_name.setTypeface(typeface);


                // Sizes are proportions of a 480x800 reference screen, multiplied before the
                // integer division to keep precision. For example, on 1080x1920 the root becomes
                // 1080*450/480 = 1012 by 1920*750/800 = 1800.
                FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(screenWidth * 450 / 480, screenHeight * 750 / 800);
                mainlayout.setLayoutParams(mainLayoutParams);

                //exit button params
                RelativeLayout.LayoutParams exitParams = new RelativeLayout.LayoutParams(screenWidth * 300 / 480, screenHeight * 115 / 800);
                // On a 480x800 screen the exit button is 300x115 px, placed 60 px from the left
                // and 450 px from the top.
                exitParams.setMargins(screenWidth * 60 / 480, screenHeight * 450 / 800, 0, 0);
                exitbtn.setLayoutParams(exitParams);


                //cancel exit dialog params
                RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(screenWidth * 300 / 480, screenHeight * 125 / 800);
                // The cancel button has the same width and left margin as exit, starts 100
                // reference px lower at 550, and is 10 px taller.
                cancelParams.setMargins(screenWidth * 60 / 480, screenHeight * 550 / 800, 0, 0);
                cancelbtn.setLayoutParams(cancelParams);


                // background layout params
                RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth / 1.1));
                // On a 1080-wide screen the background is 1080 by 981 (1080/1.1 truncated) with 21
                // px side margins.
                bgParams.setMargins(screenWidth / 50, 0, screenWidth / 50, 0);
                bglayout.setLayoutParams(bgParams);

                // image params
                RelativeLayout.LayoutParams app1LogoParams = new RelativeLayout.LayoutParams(screenWidth / 3, screenHeight / 5);
                // The logos form a 2x2 grid. Columns start at w/20 and w/20 + w/2, and rows at w/9
                // and w/5 + h/5, mixing width and height. On 480x800 each logo is 160x160, columns
                // sit at x = 24 and 264, and rows at y = 53 and 256.
                app1LogoParams.setMargins(screenWidth / 20, screenWidth / 9, 0, 0);
                app1_logo.setLayoutParams(app1LogoParams);

                RelativeLayout.LayoutParams app2LogoParams = new RelativeLayout.LayoutParams(screenWidth / 3, screenHeight / 5);
                app2LogoParams.setMargins(screenWidth / 20 + screenWidth / 2, screenWidth / 9, 0, 0);
                app2_logo.setLayoutParams(app2LogoParams);

                RelativeLayout.LayoutParams app3LogoParams = new RelativeLayout.LayoutParams(screenWidth / 3, screenHeight / 5);
                app3LogoParams.setMargins(screenWidth / 20, screenWidth / 5 + screenHeight / 5, 0, 0);
                app3_logo.setLayoutParams(app3LogoParams);

                RelativeLayout.LayoutParams app4LogoParams = new RelativeLayout.LayoutParams(screenWidth / 3, screenHeight / 5);
                app4LogoParams.setMargins(screenWidth / 20 + screenWidth / 2, screenWidth / 5 + screenHeight / 5, 0, 0);
                app4_logo.setLayoutParams(app4LogoParams);


                //name
                RelativeLayout.LayoutParams app1NameParams = new RelativeLayout.LayoutParams(screenWidth / 3, screenHeight / 5);
                // Name labels use a w/25 column offset (plus w/2 for the right column) and tops at
                // h/3.9 and h/1.9. On 480x800 that gives x = 19 and 259, and y = 205 and 421.
                app1NameParams.setMargins(screenWidth / 25, (int) (screenHeight / 3.9), 0, 0);
                app1_name.setLayoutParams(app1NameParams);

                RelativeLayout.LayoutParams app2NameParams = new RelativeLayout.LayoutParams(screenWidth / 3, screenHeight / 5);
                app2NameParams.setMargins(screenWidth / 25 + screenWidth / 2, (int) (screenHeight / 3.9), 0, 0);
                app2_name.setLayoutParams(app2NameParams);

                RelativeLayout.LayoutParams app3NameParams = new RelativeLayout.LayoutParams(screenWidth / 3, screenHeight / 5);
                app3NameParams.setMargins(screenWidth / 25, (int) (screenHeight / 1.9), 0, 0);
                app3_name.setLayoutParams(app3NameParams);

                RelativeLayout.LayoutParams app4NameParams = new RelativeLayout.LayoutParams(screenWidth / 3, screenHeight / 5);
                app4NameParams.setMargins(screenWidth / 25 + screenWidth / 2, (int) (screenHeight / 1.9), 0, 0);
                app4_name.setLayoutParams(app4NameParams);


                app1_logo.setImageResource(R.drawable.tatto_photo);
                app2_logo.setImageResource(R.drawable.photo_wrap);
                app3_logo.setImageResource(R.drawable.multislicer);
                app4_logo.setImageResource(R.drawable.photo_grid);

                // Dismiss errors are swallowed, so a failed dismiss leaves the dialog on screen
                // with no feedback.
                cancelbtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            customDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });

                // Exit brings up the home screen in a new task instead of finishing; the dialog is
                // not dismissed, so it is still showing if the user comes back.
                exitbtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // send the user to the home screen
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);


                        } catch (Exception e) {
                        }

                    }
                });


                // Each logo opens a store page through ACTION_VIEW. These handlers run on click,
                // after the surrounding try has ended, so the outer catch does not cover them.
                app1_logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.fenletia.inc.tattoo.my.photo.free"));
                        startActivity(intent);
                    }
                });

                app2_logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.fenletia.inc.funny.photo.wrap.free"));
                        startActivity(intent);
                    }
                });

                app3_logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.fenletia.inc.fruits.multislicer.free"));
                        startActivity(intent);
                    }
                });

                app4_logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.photo.art.collage.grid.maker"));
                        startActivity(intent);
                    }
                });

                // The same Animation object drives all four logos, so they pulse in step.
                app1_logo.startAnimation(animation);
                app2_logo.startAnimation(animation);
                app3_logo.startAnimation(animation);
                app4_logo.startAnimation(animation);


            } catch (Exception e) {
                // Any failure while building the dialog, such as a layout missing one of these
                // ids, is only printed. Because show() already ran, a partly configured dialog can
                // stay on screen.
                try {

                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        }
    }

    @Override
    public void onClickPlay(Uri uri) {
        Intent i= new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(uri, "video/*");
        startActivity(i);
    }

    @Override
    public void onClickDownaload(String name, Uri uri) {
        // Neither object is kept; each is created only for what its constructor does, with the ad
        // shown before the download starts.
        new LargeAddShow(this);
        new MainDownloadManager(this,uri,name);
    }

}
