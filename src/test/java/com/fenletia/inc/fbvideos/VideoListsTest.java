/*
 * Checks the main screen's video, page and group lists under Robolectric against the tests' Graph
 * data. Each screen must list the expected rows, and tapping a video opens a dialog that
 * downloads, plays or cancels. Empty and failed answers must end the loading, screens left early
 * must drop their answer without crashing, and screens shown again must keep their rows once.
 * listed, show, tapForDialog and settled are the shared steps, together with MainScreenTest's
 * drawerRow and content for moving between screens.
 */
package com.fenletia.inc.fbvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletia.inc.fbvideos.fragments.DownloadFragment;
import com.fenletia.inc.fbvideos.fragments.FriendsVideoFragment;
import com.fenletia.inc.fbvideos.fragments.GroupFragment;
import com.fenletia.inc.fbvideos.fragments.GroupsVideoFragement;
import com.fenletia.inc.fbvideos.fragments.MyTimeLineVideosFragment;
import com.fenletia.inc.fbvideos.fragments.PageVideoFragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class VideoListsTest extends AppTest {

    /**
     * Awaits the video list under root until its adapter is set and it holds exactly rows rows,
     * then returns it; returning null keeps the wait going, and the exact count means duplicated
     * rows never match.
     */
    static ListView listed(final View root, final int rows) throws Exception {
        return await(() -> {
            ListView list = (ListView) root.findViewById(R.id.list_fb_user_videos);
            return list.getAdapter() != null && list.getCount() == rows ? list : null;
        });
    }

    /**
     * Same, for the screen now in the main activity's container.
     */
    static ListView listed(MainActivity main, int rows) throws Exception {
        return listed(MainScreenTest.content(main).getView(), rows);
    }

    /** Puts a screen in the container, as PagesFragment puts PageVideoFragment. */
    static void show(MainActivity main, Fragment fragment, String key, String id) {
        // Adding to the back stack lets popBackStack undo it, and add rather than replace keeps
        // the screen beneath alive; "none" with a null id is passed for screens that need no
        // argument.
        Bundle args = new Bundle();
        args.putString(key, id);
        fragment.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().addToBackStack(null)
                .add(R.id.container, fragment).commit();
    }

    /** Taps a row and returns the title of the download dialog it opens. */
    static String tapForDialog(ListView list, int row) {
        // The click passes no view; the dialog's edt_save text holds the video's title, later used
        // for the file name.
        list.performItemClick(null, row, 0);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edt_save)).getText().toString();
    }

    static String media(String name) {
        return graph.url() + "media/" + name;
    }

    @Test
    public void uploadedVideoDownloadsPlaysOrCancels() throws Exception {
        MainActivity main = signedInMain();
        MainScreenTest.drawerRow(main, 0);
        ListView list = listed(main, 3);

        // The first uploaded video has no title, so "no title" names both the download and the
        // file under FVDvideos.
        assertEquals("no title", tapForDialog(list, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Download shows a toast, closes the dialog and queues exactly one request.
        dialog.findViewById(R.id.layout_download).performClick();
        assertEquals("Download start", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(Uri.parse(media("101.mp4")), request.getUri());
        assertEquals("no title", request.getTitle());
        assertEquals(Environment.getExternalStorageDirectory() + "/FVDvideos/no title.mp4",
                request.getDestination().getPath());

        tapForDialog(list, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_play).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals("video/*", play.getType());
        assertEquals(Uri.parse(media("102.mp4")), play.getData());

        tapForDialog(list, 2);
        dialog = ShadowDialog.getLatestDialog();
        // Cancel only closes the dialog: the request count stays at one.
        dialog.findViewById(R.id.layout_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void taggedVideosList() throws Exception {
        MainActivity main = signedInMain();
        MainScreenTest.drawerRow(main, 2);
        assertEquals("Concert night", tapForDialog(listed(main, 2), 0));
    }

    @Test
    public void pagesListAndAPageOpensItsVideos() throws Exception {
        MainActivity main = signedInMain();
        MainScreenTest.drawerRow(main, 3);
        ListView pages = listed(main, 2);
        // The row is built straight from the adapter; the cover counts as loaded once its drawable
        // exists and no longer comes from a resource (-1).
        View row = pages.getAdapter().getView(0, null, pages);
        assertEquals("Cooking Together", ((TextView) row.findViewById(R.id.fb_user_pages_name)).getText());
        final ImageView cover = (ImageView) row.findViewById(R.id.fb_user_pages_picture);
        await(() -> cover.getDrawable() != null && shadowOf(cover.getDrawable()).getCreatedFromResId() == -1);
        // A page without a picture keeps the fb_user_image placeholder.
        ImageView none = (ImageView) pages.getAdapter().getView(1, null, pages).findViewById(R.id.fb_user_pages_picture);
        assertEquals(R.drawable.fb_user_image, shadowOf(none.getDrawable()).getCreatedFromResId());
        pages.performItemClick(null, 0, 0);
        assertTrue(MainScreenTest.content(main) instanceof PageVideoFragment);
        assertEquals("2001", MainScreenTest.content(main).getArguments().getString("page_id"));
        assertEquals("Pasta in ten minutes", tapForDialog(listed(main, 2), 0));
    }

    @Test
    public void offlineTapsOnPagesAndGroupsOpenNothing() throws Exception {
        MainActivity main = signedInMain();
        MainScreenTest.drawerRow(main, 3);
        ListView pages = listed(main, 2);
        show(main, new GroupFragment(), "none", null);
        ListView groups = listed(main, 2);
        // The connection drops only after both lists are loaded, so the taps themselves meet the
        // offline check: each shows the failure toast, and the fragment count stays at two, pages
        // and groups.
        offline();
        for (ListView list : new ListView[] { pages, groups }) {
            list.performItemClick(null, 0, 0);
            assertEquals("Please try again & check internet connection!", ShadowToast.getTextOfLatestToast());
        }
        MainScreenTest.content(main);
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void groupsAndAGroupsVideos() throws Exception {
        MainActivity main = signedInMain();
        show(main, new GroupFragment(), "none", null);
        listed(main, 2).performItemClick(null, 0, 0);
        assertEquals("3001", MainScreenTest.content(main).getArguments().getString("group_id"));
        assertTrue(MainScreenTest.content(main) instanceof GroupsVideoFragement);
        assertEquals("Summit at dawn", tapForDialog(listed(main, 2), 0));
    }

    @Test
    public void interestVideos() throws Exception {
        MainActivity main = signedInMain();
        show(main, new MyTimeLineVideosFragment(), "none", null);
        ListView list = listed(main, 3);
        assertEquals("Countdown to liftoff", tapForDialog(list, 0));
        assertEquals("Night market", tapForDialog(list, 2));
    }

    /** Waits until the screen on top has hidden its loading view, and gives the toast it showed. */
    static String settled(MainActivity main) throws Exception {
        // Clearing toasts first means only a toast from this screen is returned; the wait ends
        // when the loading view is GONE, whether the list filled, came back empty or failed.
        ShadowToast.reset();
        final View root = MainScreenTest.content(main).getView();
        await(() -> root.findViewById(R.id.recents_loading_view).getVisibility() == View.GONE);
        return ShadowToast.getTextOfLatestToast();
    }

    static final String FAILED = "Please try again & check internet connection!";

    @Test
    public void emptyListsEndTheirLoading() throws Exception {
        // With the "1100" account, the lists of drawer rows 0, 2 and 3 are expected empty, and
        // each must then hide its list as well as its loading view.
        MainActivity main = signedInMain("1100");
        for (int row : new int[] { 0, 2, 3 }) {
            MainScreenTest.drawerRow(main, row);
            settled(main);
            assertEquals(View.GONE, MainScreenTest.content(main).getView().findViewById(R.id.list_fb_user_videos).getVisibility());
        }
    }

    @Test
    public void failedRequestsEndTheirLoadingAndSaySo() throws Exception {
        MainActivity main = signedInMain();
        // A DELETE on me/permissions with the stored token (answered 200) withdraws the app's
        // rights at the test server, so every later list request fails.
        HttpURLConnection end = (HttpURLConnection) new URL(graph.url() + "me/permissions?access_token="
                + SignInTest.storedToken()).openConnection();
        end.setRequestMethod("DELETE");
        assertEquals(200, end.getResponseCode());

        MainScreenTest.drawerRow(main, 0);
        // The uploaded-videos row says "No Videos" on failure; the other screens use FAILED.
        assertEquals("No Videos", settled(main));
        for (int row : new int[] { 2, 3 }) {
            MainScreenTest.drawerRow(main, row);
            assertEquals(FAILED, settled(main));
        }
        show(main, new GroupFragment(), "none", null);
        assertEquals(FAILED, settled(main));
        show(main, new GroupsVideoFragement(), "group_id", "3001");
        assertEquals(FAILED, settled(main));
        show(main, new MyTimeLineVideosFragment(), "none", null);
        assertEquals(FAILED, settled(main));
        show(main, new FriendsVideoFragment(), "friend_id", "1001");
        assertEquals(FAILED, settled(main));
        show(main, new PageVideoFragment(), "page_id", "2001");
        assertEquals(FAILED, settled(main));
    }

    @Test
    public void anItemLackingAFieldEndsTheListThere() throws Exception {
        // With "1200", some items lack a field: the groups list and the group 3004 list keep the
        // one row parsed before the bad item yet still show FAILED, and the timeline shows FAILED
        // too.
        MainActivity main = signedInMain("1200");
        show(main, new GroupFragment(), "none", null);
        assertEquals(FAILED, settled(main));
        listed(main, 1);
        show(main, new GroupsVideoFragement(), "group_id", "3004");
        assertEquals(FAILED, settled(main));
        assertEquals("Late show", tapForDialog(listed(main, 1), 0));
        show(main, new MyTimeLineVideosFragment(), "none", null);
        assertEquals(FAILED, settled(main));
    }

    @Test
    public void screensLeftBeforeTheirAnswerDropIt() throws Exception {
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on any thread are collected instead of ending the test, and the previous
        // handler is restored before asserting so it isn't left replaced.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        MainActivity main = signedInMain("1100");
        FragmentManager manager = main.getSupportFragmentManager();
        // Each list screen is opened and at once replaced by drawer row 4, so its answer arrives
        // after it is gone.
        for (int row : new int[] { 2, 3 }) {
            MainScreenTest.drawerRow(main, row);
            MainScreenTest.content(main);
            MainScreenTest.drawerRow(main, 4);
            MainScreenTest.content(main);
        }
        Fragment[] screens = { new GroupFragment(), new MyTimeLineVideosFragment(), new GroupsVideoFragement(),
                new PageVideoFragment() };
        // The same for four pushed screens, each popped straight away; 3003 is passed as the page
        // or group id.
        for (Fragment screen : screens) {
            show(main, screen, screen instanceof PageVideoFragment ? "page_id" : "group_id", "3003");
            manager.popBackStack();
            MainScreenTest.content(main);
        }
        // About half a second of sleeps, each followed by draining the main looper, lets late
        // answers arrive and their callbacks run.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(Collections.emptyList(), crashes);
        // The screen left showing is row 4's DownloadFragment.
        assertTrue(MainScreenTest.content(main) instanceof DownloadFragment);
    }

    @Test
    public void screensShownAgainListTheirVideosOnce() throws Exception {
        MainActivity main = signedInMain();
        MainScreenTest.drawerRow(main, 2);
        listed(main, 2);
        show(main, new MyTimeLineVideosFragment(), "none", null);
        listed(main, 3);
        FragmentManager manager = main.getSupportFragmentManager();
        // Replacing the timeline screen and popping back rebuilds its view; listed then needs
        // exactly 3 rows, so rows added again on top of the kept ones would fail, and the second
        // pop does the same for the tagged list's 2.
        manager.beginTransaction().replace(R.id.container, new DownloadFragment()).addToBackStack(null).commit();
        MainScreenTest.content(main);
        manager.popBackStack();
        listed(main, 3);
        manager.popBackStack();
        listed(main, 2);
    }

    @Test
    public void aFriendsVideos() throws Exception {
        MainActivity main = signedInMain();
        show(main, new FriendsVideoFragment(), "friend_id", "1001");
        assertEquals("Skate park", tapForDialog(listed(main, 2), 0));
    }

    @Test
    public void uploadedVideosScreenPlaysATappedVideo() throws Exception {
        saveSession();
        Activity screen = Robolectric.buildActivity(FbUserUploadedVideos_New.class).setup().get();
        // This activity is started on its own with a saved session, so the list is looked up in
        // its window's decor view.
        ListView list = listed(screen.getWindow().getDecorView(), 3);
        list.performItemClick(null, 2, 0);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals("video/*", play.getType());
        assertEquals(Uri.parse(media("103.mp4")), play.getData());
        // Offline, the same tap shows the failure toast and starts no player.
        offline();
        list.performItemClick(null, 2, 0);
        assertEquals("Please try again & check internet connection!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void friendsScreenShowsTheMobilePage() throws Exception {
        MainActivity main = signedInMain();
        MainScreenTest.drawerRow(main, 1);
        WebView page = (WebView) MainScreenTest.content(main).getView().findViewById(R.id.help_contents);
        // The friends row loads the Facebook mobile home page itself rather than a list.
        assertEquals("https://m.facebook.com/home.php", shadowOf(page).getLastLoadedUrl());
    }
}
