/*
 * Checks MainActivity's screens under Robolectric, each test starting from a saved session through
 * signedInMain. Helpers read the fragment in the container after idling the main looper, tap
 * drawer rows by position, and create empty files in the default download folder. The tests cover
 * the download list and playing from it, every drawer row's screen and title, the back key closing
 * the drawer before the exit dialog, and the settings screen's folder, language and rate entries.
 */
package com.fenletia.inc.fbvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletia.inc.fbvideos.fragments.DownloadFragment;
import com.fenletia.inc.fbvideos.fragments.FriendsFragment;
import com.fenletia.inc.fbvideos.fragments.MyUploadVideosFragment;
import com.fenletia.inc.fbvideos.fragments.PagesFragment;
import com.fenletia.inc.fbvideos.fragments.SettingFragment;
import com.fenletia.inc.fbvideos.fragments.TaggedVideosFragment;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTest {

    static Fragment content(MainActivity main) {
        // Idling first lets pending fragment transactions commit, so the container holds the
        // screen just chosen.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.list_fb_user_videos);
    }

    static File downloaded(String name) throws Exception {
        // Matches MainDownloadManager.folder only while the "path" setting is left at its default.
        File folder = new File(Environment.getExternalStorageDirectory(), "FVDvideos");
        folder.mkdirs();
        File file = new File(folder, name);
        // createNewFile returns false for an existing file, so reusing a name within one test
        // fails here.
        assertTrue(file.createNewFile());
        return file;
    }

    static void drawerRow(MainActivity main, int position) {
        ListView rows = (ListView) main.getFragmentManager().findFragmentById(R.id.fragment_drawer).getView();
        // A null view is enough, since the drawer's click listener uses only the position.
        rows.performItemClick(null, position, 0);
    }

    @Test
    public void opensOnDownloadedVideosAndPlaysOne() throws Exception {
        // b is created before a, so finding a.mp4 first shows the list was sorted rather than kept
        // in creation order.
        downloaded("b.mp4");
        File a = downloaded("a.mp4");
        MainActivity main = signedInMain();
        assertTrue(content(main) instanceof DownloadFragment);
        assertEquals("Download Videos", main.getSupportActionBar().getTitle());
        ListView list = list(main);
        assertEquals(2, list.getCount());
        assertEquals("a.mp4", list.getItemAtPosition(0));

        list.performItemClick(null, 0, 0);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(Uri.fromFile(a), play.getData());
    }

    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        MainActivity main = signedInMain();
        Class<?>[] screens = { MyUploadVideosFragment.class, FriendsFragment.class, TaggedVideosFragment.class,
                PagesFragment.class, DownloadFragment.class, SettingFragment.class };
        String[] titles = { "Uploaded Videos", "Friends", "Tagged Videos", "Pages", "Download Videos", "Settings" };
        ListView rows = (ListView) main.getFragmentManager().findFragmentById(R.id.fragment_drawer).getView();
        assertEquals(6, rows.getCount());
        // Every row is tapped in turn on the same activity; the last one shows SettingFragment,
        // whose launch of PrefActivity is checked after the loop.
        for (int i = 0; i < 6; i++) {
            assertEquals(titles[i], rows.getItemAtPosition(i));
            drawerRow(main, i);
            assertEquals(screens[i], content(main).getClass());
            assertEquals(titles[i], main.getSupportActionBar().getTitle());
        }
        assertEquals(PrefActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesDrawerThenAsksBeforeExit() throws Exception {
        MainActivity main = signedInMain();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        // Idling a full second and then calling computeScroll lets the drawer's closing animation
        // finish, so isDrawerOpen reports the final state.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer; no exit dialog has been shown yet.
        assertEquals(null, ShadowDialog.getLatestDialog());

        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Tatto Photo", ((TextView) exit.findViewById(R.id.app1name)).getText());
        exit.findViewById(R.id.cancel).performClick();
        // Cancel only dismisses the dialog, so the next back press must show a new one.
        assertFalse(exit.isShowing());

        main.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.exit).performClick();
        // Exit sends the home-screen intent, and each of the same dialog's four tiles opens a Play
        // Store details page.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        int[] tiles = { R.id.app1, R.id.app2, R.id.app3, R.id.app4 };
        for (int tile : tiles) {
            exit.findViewById(tile).performClick();
            assertTrue(shadowOf(main).getNextStartedActivity().getData().toString()
                    .startsWith("https://play.google.com/store/apps/details?id="));
        }
    }

    @Test
    public void settingsSaveLanguageAndReload() {
        PreferenceActivity settings = Robolectric.buildActivity(PrefActivity.class).setup().get();
        // The summary shows the full folder: external storage followed by the default FVDvideos.
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/FVDvideos",
                settings.findPreference("path").getSummary());

        ListPreference language = (ListPreference) settings.findPreference("language");
        // The change listener must return true for the value to be stored; the test then expects
        // the activity finishing and a new PrefActivity started.
        assertTrue(language.getOnPreferenceChangeListener().onPreferenceChange(language, "English"));
        assertEquals("English", context().getSharedPreferences("pref", 0).getString("language", null));
        assertTrue(settings.isFinishing());
        assertEquals(PrefActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findPreference("Rate").getOnPreferenceClickListener().onPreferenceClick(null);
        // Rate opens the market page of the app's own package.
        assertEquals("market://details?id=com.fenletia.inc.fbvideos",
                shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
