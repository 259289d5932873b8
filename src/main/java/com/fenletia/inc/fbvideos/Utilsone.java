package com.fenletia.inc.fbvideos;

import android.app.Activity;
import android.content.Intent;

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
}
