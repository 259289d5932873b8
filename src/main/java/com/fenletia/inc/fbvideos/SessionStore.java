/*
 * Persists a Facebook session's access token and expiry time in the private facebook-session
 * preferences file. save writes both values and returns whether the commit succeeded. restore
 * loads them into the given session, using a null token and a 0 expiry when nothing is stored, and
 * returns the session's own validity check. clear removes both entries.
 */
package com.fenletia.inc.fbvideos;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";
    private static final String KEY = "facebook-session";

    public static boolean save(Facebook session, Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, session.getAccessToken());
        editor.putLong(EXPIRES, session.getAccessExpires());
        return editor.commit();
    }

    public static boolean restore(Facebook session, Context context){
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        session.setAccessToken(savedSession.getString(TOKEN, null));
        session.setAccessExpires(savedSession.getLong(EXPIRES, 0));

        return session.isSessionValid();
    }

    public static void clear(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }
}
