package com.fenletia.inc.fbvideos.image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.androidquery.AQuery;

/**
 * Loads a row's picture off the main thread, through AQuery's cache.
 */
public class ImageLoader {

	private final AQuery aq;

	public ImageLoader(Context context) {
		aq = new AQuery(context);
	}

	/** An empty address leaves the row's placeholder picture. */
	public void DisplayImage(String url, ImageView imageView) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		aq.id(imageView).image(url, true, true);
	}
}
