package com.fenletia.inc.fbvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.facebook.AccessToken;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fbstub.GraphServer;

/**
 * Runs the app under Robolectric against the Graph and sign-in stand-in, started on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static GraphServer graph;

    @BeforeClass
    public static void startGraph() throws Exception {
        graph = GraphServer.start().useForApp();
    }

    @AfterClass
    public static void stopGraph() {
        graph.stop();
    }

    @Before
    public void signedOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Runs the main looper and its clock until the condition holds, while background requests answer. */
    static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            T result = value.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(25);
        }
        fail("timed out");
        return null;
    }

    /** Where the stand-in's sign-in page redirects, as a browser sees it. */
    static String redirectOf(String page) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    static String saveSession() throws Exception {
        return saveSession("1000");
    }

    /** A session saved as a sign-in saves it, with a token the stand-in issued to the account. */
    static String saveSession(String user) throws Exception {
        String redirect = redirectOf(graph.url() + "dialog/oauth?user=" + user + "&redirect_uri=" + Facebook.REDIRECT_URI);
        String token = redirect.replaceAll(".*access_token=(\\w+).*", "$1");
        Facebook facebook = new Facebook("app");
        facebook.setAccessToken(token);
        SessionStore.save(facebook, context());
        return token;
    }

    static MainActivity signedInMain() throws Exception {
        return signedInMain("1000");
    }

    /** The app's start with a saved session: FbLogin hands on to MainActivity. */
    static MainActivity signedInMain(String user) throws Exception {
        saveSession(user);
        Activity login = Robolectric.buildActivity(FbLogin.class).setup().get();
        Intent main = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }
}
