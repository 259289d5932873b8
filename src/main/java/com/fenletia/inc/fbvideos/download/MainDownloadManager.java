package com.fenletia.inc.fbvideos.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Queues a video with Android's DownloadManager, titled with its name, into the download folder.
 */
public class MainDownloadManager {

	/** External storage plus the "path" setting of the "pref" preferences, FVDvideos by default. */
	public static File folder(Context context) {
		String path = context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("path", "FVDvideos");
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	public MainDownloadManager(Activity activity, Uri uri, String name) {
		File folder = folder(activity);
		folder.mkdirs();
		File file = new File(folder, name.replaceAll("[^\\w .-]", "_") + ".mp4");
		DownloadManager.Request request = new DownloadManager.Request(uri)
				.setTitle(name)
				.setDestinationUri(Uri.fromFile(file));
		((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}
}
