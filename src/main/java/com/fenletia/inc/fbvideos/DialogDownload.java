/*
 * Shows a modal dialog for one video that offers to download it, play it or cancel, and hands the
 * choice back through DialogActionListener. The constructor stores the name, URI and listener.
 * showDialog builds a new dialog on each call and sends the download and play buttons to the
 * listener with those stored values.
 */
package com.fenletia.inc.fbvideos;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class DialogDownload {

	Context context;
	String video_name;
	Uri mUri;
	DialogActionListener callback;

	public DialogDownload(Context ctx, String name, Uri uri,
			DialogActionListener calInterface) {
		context = ctx;
		video_name = name;
		mUri = uri;
		callback = calInterface;
	}

	public void showDialog() {
		final Dialog renameDialog = new Dialog(context);
		renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		renameDialog.setContentView(R.layout.dialog_download);
		// Not cancelable, so back presses and taps outside leave it open; only the three buttons
		// below close it.
		renameDialog.setCancelable(false);
		TextView et = (TextView) renameDialog.findViewById(R.id.edt_save);
		et.setText(video_name);
		RelativeLayout submit = (RelativeLayout) renameDialog
				.findViewById(R.id.layout_download);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener is called before the dismiss and toast. callback must be non-null,
				// since it is used directly on click.
				callback.onClickDownaload(video_name, mUri);
				Toast.makeText(context, "Download start", Toast.LENGTH_SHORT)
						.show();
				renameDialog.dismiss();
			}
		});

		RelativeLayout cancel = (RelativeLayout) renameDialog
				.findViewById(R.id.layout_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				renameDialog.dismiss();
			}
		});

		renameDialog.show();

		RelativeLayout play = (RelativeLayout) renameDialog
				.findViewById(R.id.layout_play);
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onClickPlay(mUri);
				renameDialog.dismiss();
			}
		});
		renameDialog.show();

	}

	public interface DialogActionListener {

		public void onClickDownaload(String vdideo_name, Uri Download_url);

		public void onClickPlay(Uri uri);

	}
}
