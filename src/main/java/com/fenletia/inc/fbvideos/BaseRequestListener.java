/*
 * Gives Facebook request listeners a shared default for every failure callback. Each of the four
 * error methods logs the exception message under the tag "Facebook", prints the stack trace and
 * ignores the state object. Subclasses stay abstract until they supply onComplete, and may
 * override any error method to react to a failure in their own way.
 */
package com.fenletia.inc.fbvideos;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Skeleton base class for RequestListeners, providing default error
 * handling. Applications should handle these error conditions.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

    @Override
	public void onFacebookError(FacebookError e, final Object state) {
         Log.e("Facebook", e.getMessage());
         e.printStackTrace();
    }

    @Override
	public void onFileNotFoundException(FileNotFoundException e,
                                        final Object state) {
         Log.e("Facebook", e.getMessage());
         e.printStackTrace();
    }

    @Override
	public void onIOException(IOException e, final Object state) {
         Log.e("Facebook", e.getMessage());
         e.printStackTrace();
    }

    @Override
	public void onMalformedURLException(MalformedURLException e,
                                        final Object state) {
         Log.e("Facebook", e.getMessage());
         e.printStackTrace();
    }
}
