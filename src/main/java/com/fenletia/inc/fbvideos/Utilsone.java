package com.fenletia.inc.fbvideos;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Helpers for the screens.
 */
public class Utilsone {

	/** Starts the activity again with its own intent, so it shows the settings just chosen. */
	public static void reload(Activity activity) {
		Intent intent = activity.getIntent();
		activity.finish();
		activity.startActivity(intent);
	}

	/**
	 * Runs a step of a request's answer on the UI thread, and drops it once the fragment has left
	 * its activity.
	 */
	public static void runWhileAdded(final Fragment fragment, final Runnable step) {
		Activity activity = fragment.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (fragment.isAdded()) {
						step.run();
					}
				}
			});
		}
	}
}
