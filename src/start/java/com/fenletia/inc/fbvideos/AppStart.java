/*
 * Runs as a plain Java program: main drives the one Robolectric test through JUnitCore and exits
 * with 0 on success or 1 on failure. The test reads the sign-in page itself without following
 * redirects, feeds the redirect to the dialog's WebViewClient, then builds MainActivity from the
 * intent FbLogin starts and prints each screen's visible views.
 */
package com.fenletia.inc.fbvideos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fbstub.GraphServer;

/**
 * The app's start on this machine: FbLogin, the launcher activity, under Robolectric, with the
 * Graph and sign-in stand-in (stubs/fbstub) running and the address settings pointed at it. It
 * prints the login screen, signs in on the stand-in's sign-in page as a browser would, prints the
 * main screen it leads to, then starts FbLogin again, which goes straight on with the saved session.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        GraphServer graph = GraphServer.start().useForApp();
        System.out.println("Graph and sign-in stand-in at " + graph.url());

        Activity login = Robolectric.buildActivity(FbLogin.class).setup().get();
        print("FbLogin", login);

        login.findViewById(R.id.facebook_header_login_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Facebook.authorize sets the WebView itself as the dialog's content, so it is the first
        // child of the content frame.
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        String page = shadowOf(webView).getLastLoadedUrl();
        System.out.println("\nSign-in dialog opens " + page);
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // Not following the redirect keeps the Location header readable; it carries the token and
        // is handed on exactly as the WebView would see it.
        connection.setInstanceFollowRedirects(false);
        String redirect = connection.getHeaderField("Location");
        System.out.println("The page redirects to " + redirect.replaceAll("access_token=\\w+", "access_token=..."));
        // Calling this directly does what the WebView would do on the redirect: dismiss the dialog
        // and run onRedirect, which sets the token and tells the login listener.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);

        Intent next = null;
        // Waits at most 100 rounds of 50 ms, about 5 seconds, idling the main looper each round so
        // posted work runs; the loop stops as soon as FbLogin has started an activity.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(login).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("sign-in did not lead to the main screen");
        }
        print("MainActivity, after the sign-in", Robolectric.buildActivity(MainActivity.class, next).setup().get());

        // A second FbLogin finds the session kept by the sign-in above and starts MainActivity at
        // once, so no waiting loop is needed here.
        Activity again = Robolectric.buildActivity(FbLogin.class).setup().get();
        next = shadowOf(again).getNextStartedActivity();
        print("FbLogin started again, with the saved session: it goes on to MainActivity",
                Robolectric.buildActivity(MainActivity.class, next).setup().get());
        graph.stop();
    }

    private static void print(String title, Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("\n=== " + title + (activity.isFinishing() ? " (finished)" : "") + " ===");
        if (activity.getTitle() != null) {
            System.out.println("title: " + activity.getTitle());
        }
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app's own resource package, get a name; other views
        // print without one.
        String id = view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
        // A view with text prints its text; images, lists and other leaf views print only with an
        // app id, and groups print nothing themselves but recurse into their children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("\"" + ((TextView) view).getText() + "\"" + (id == null ? "" : "  (" + id + ")"));
        } else if (view instanceof ImageView && id != null) {
            int picture = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println("[image " + id + ": " + view.getResources().getResourceEntryName(picture) + "]");
        } else if (view instanceof ListView && id != null) {
            System.out.println("[list " + id + ": " + ((ListView) view).getCount() + " rows]");
        } else if (id != null && !(view instanceof ViewGroup)) {
            System.out.println("[" + view.getClass().getSimpleName() + " " + id + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
