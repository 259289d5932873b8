/*
 * Checks the Facebook sign-in of the login screen under Robolectric: a completed sign-in opens the
 * main screen with the profile, a saved session skips the dialog, no connection gives an alert, a
 * refusal stays put, and signing out ends the token at the server. Shared helpers open the sign-in
 * dialog, follow a redirect through its WebView client and read the stored token and button
 * images. The later tests drive the dialog listener, session expiry and the asynchronous Graph
 * runner directly.
 */
package com.fenletia.inc.fbvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.facebook.AccessToken;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SignInTest extends AppTest {

    /**
     * Clicks the header button and takes the sign-in page from the newest dialog, as the first
     * child of its content frame; it is valid only right after the click, since any later dialog
     * becomes the latest.
     */
    static WebView signInPage(Activity login) {
        login.findViewById(R.id.facebook_header_login_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Hands url to the page's WebView client as a navigation and fails the test unless the client
     * claims it by returning true, which reaches the app's redirect handling without a browser.
     */
    static void follow(WebView page, String url) {
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
    }

    /**
     * Token kept in the private "facebook-session" preferences, or null when none is stored; the
     * refusal and sign-out tests rely on that null.
     */
    static String storedToken() {
        return context().getSharedPreferences("facebook-session", 0).getString("access_token", null);
    }

    /**
     * Resource id the view's drawable was built from, for comparing with R.drawable values; a
     * drawable not built from a resource gives -1, which the pages test waits for.
     */
    static int picture(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void signInLeadsToMainScreenWithProfile() throws Exception {
        final Activity login = Robolectric.buildActivity(FbLogin.class).setup().get();
        WebView page = signInPage(login);
        // redirectOf turns the URL the dialog loaded into the redirect to follow, and following it
        // completes the sign-in.
        follow(page, redirectOf(shadowOf(page).getLastLoadedUrl()));

        // The main screen starts after the click has returned, so the intent is awaited; in the
        // saved-session test, setup alone starts it and it is read at once.
        Intent main = await(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Alex Rivera", main.getStringExtra("username"));
        // Graph address, then the signed-in user's id (1000 in the test data), then
        // /picture?type=large.
        assertEquals(graph.url() + "1000/picture?type=large", main.getStringExtra("user_pic_url"));
        assertEquals(storedToken(), main.getStringExtra("access_token"));
        assertEquals(storedToken(), AccessToken.getCurrentAccessToken().getToken());
        await(login::isFinishing);
    }

    @Test
    public void savedSessionGoesStraightToMainScreen() throws Exception {
        String token = saveSession();
        Activity login = Robolectric.buildActivity(FbLogin.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(token, AccessToken.getCurrentAccessToken().getToken());
    }

    @Test
    public void offlineShowsAlertAndNoSignInPage() {
        offline();
        Activity login = Robolectric.buildActivity(FbLogin.class).setup().get();
        login.findViewById(R.id.facebook_header_login_button).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection", shadowOf(alert).getTitle());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void refusedSignInStaysOnLoginScreen() throws Exception {
        Activity login = Robolectric.buildActivity(FbLogin.class).setup().get();
        follow(signInPage(login), "fbconnect://success?error=access_denied&error_reason=user_denied");
        // Sleeping and then draining the main looper lets background work and posted callbacks
        // run, so the checks below don't pass merely because nothing had run yet.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(storedToken());
        assertEquals(R.drawable.facebook_btn, picture(login, R.id.facebook_header_login_button));
    }

    @Test
    public void signOutEndsTokenAtServerAndClearsSession() throws Exception {
        final Activity login = Robolectric.buildActivity(FbLogin.class).setup().get();
        WebView page = signInPage(login);
        follow(page, redirectOf(shadowOf(page).getLastLoadedUrl()));
        await(() -> shadowOf(login).getNextStartedActivity());
        String token = storedToken();
        // After sign-in the same header button shows the logout image, and clicking it again signs
        // out.
        assertEquals(R.drawable.logout, picture(login, R.id.facebook_header_login_button));

        login.findViewById(R.id.facebook_header_login_button).performClick();
        await(() -> storedToken() == null);
        assertEquals(R.drawable.facebook_btn, picture(login, R.id.facebook_header_login_button));
        assertEquals(R.drawable.fb_user_image, picture(login, R.id.facebook_header_image));
        assertNull(AccessToken.getCurrentAccessToken());
        // The old token must now get 400 from the Graph server, showing it was ended at the server
        // and not only forgotten locally.
        HttpURLConnection me = (HttpURLConnection) new URL(graph.url() + "me?access_token=" + token).openConnection();
        assertEquals(400, me.getResponseCode());
    }

    /** What the sign-in dialog tells its listener. */
    static class Recorder implements Facebook.DialogListener {
        /**
         * One entry per callback, tagged by kind with its payload, so the whole sequence is
         * checked in one string comparison.
         */
        final List<String> calls = new ArrayList<>();

        public void onComplete(Bundle values) {
            calls.add("complete " + values.getString("access_token"));
        }

        public void onFacebookError(FacebookError e) {
            calls.add("facebook " + e.getMessage());
        }

        public void onError(DialogError e) {
            calls.add("error " + e.getErrorCode() + " " + e.getFailingUrl());
        }

        public void onCancel() {
            calls.add("cancel");
        }
    }

    @Test
    public void signInDialogReportsEachOutcome() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();
        // One redirect per pass: an error with a description gives onFacebookError "Try later", an
        // expiry without a token gives "Failed to receive access token.", and token abc with
        // expires_in=0 completes.
        String[] redirects = { "fbconnect://success?error=server_error&error_description=Try+later",
                "fbconnect://success#expires_in=60", "fbconnect://success#access_token=abc&expires_in=0" };
        for (String redirect : redirects) {
            new Facebook("app").authorize(activity, new String[] { "user_videos" }, -1, recorder);
            WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog()
                    .findViewById(android.R.id.content)).getChildAt(0);
            // An ordinary Graph address is not claimed (false), so ordinary pages are left to load
            // in the dialog.
            assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, graph.url() + "x"));
            follow(page, redirect);
        }
        new Facebook("app").authorize(activity, new String[0], -1, recorder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Code -2 is WebViewClient.ERROR_HOST_LOOKUP; it must reach onError with the code and URL
        // and leave this dialog dismissed, as the last check shows.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", "http://x/");
        new Facebook("app").authorize(activity, new String[0], -1, recorder);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[facebook Try later, facebook Failed to receive access token., complete abc, "
                + "error -2 http://x/, cancel]", recorder.calls.toString());
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("user_videos"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sessionIsValidWithTokenUntilItExpires() {
        // No token is invalid, a token with no expiry set is valid, a past expiry makes it invalid
        // and a future one makes it valid again.
        Facebook facebook = new Facebook("app");
        assertFalse(facebook.isSessionValid());
        facebook.setAccessToken("abc");
        assertTrue(facebook.isSessionValid());
        facebook.setAccessExpires(System.currentTimeMillis() - 1000);
        assertFalse(facebook.isSessionValid());
        facebook.setAccessExpires(System.currentTimeMillis() + 60000);
        assertTrue(facebook.isSessionValid());
    }

    /** What a Graph request tells its listener. */
    static class Answers implements AsyncFacebookRunner.RequestListener {
        /**
         * Filled from the runner's threads, hence the synchronized callbacks; each step awaits the
         * next size, so entries stay in request order.
         */
        final List<String> calls = new ArrayList<>();

        public synchronized void onComplete(String response, Object state) {
            calls.add("complete");
        }

        public synchronized void onIOException(IOException e, Object state) {
            calls.add("io");
        }

        public synchronized void onFileNotFoundException(FileNotFoundException e, Object state) {
            calls.add("not found");
        }

        public synchronized void onMalformedURLException(MalformedURLException e, Object state) {
            calls.add("malformed");
        }

        public synchronized void onFacebookError(FacebookError e, Object state) {
            calls.add(e.getMessage());
        }
    }

    @Test
    public void graphRequestsReportErrors() throws Exception {
        Facebook facebook = new Facebook("app");
        facebook.setAccessToken(saveSession());
        final Answers answers = new Answers();
        AsyncFacebookRunner runner = new AsyncFacebookRunner(facebook);
        runner.request("me", answers);
        await(() -> answers.calls.size() == 1);
        runner.request("me/nothing", new Bundle(), answers);
        await(() -> answers.calls.size() == 2);
        new AsyncFacebookRunner(new Facebook("app")).request("me", answers);
        await(() -> answers.calls.size() == 3);
        // A scheme-less address must surface as onMalformedURLException, and a closed local port
        // (1) as onIOException, as the final assertion expects.
        System.setProperty("fbvideos.graph_url", "nowhere/");
        runner.request("me", answers);
        await(() -> answers.calls.size() == 4);
        System.setProperty("fbvideos.graph_url", "http://localhost:1/");
        runner.request("me", answers);
        await(() -> answers.calls.size() == 5);
        graph.useForApp();
        assertEquals("[complete, Unknown path components: /nothing, Invalid OAuth access token., malformed, io]",
                answers.calls.toString());
    }
}
