/*
 * Builds the download screen from the folder that MainDownloadManager.folder names, reusing the
 * uploaded-videos layout with its loading view hidden since nothing is fetched. Files are sorted
 * by path and only regular files are kept, with videos and the adapter's names filled in the same
 * loop so a row's position picks its file.
 */
package com.fenletia.inc.fbvideos.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenletia.inc.fbvideos.DialogDownload;
import com.fenletia.inc.fbvideos.R;
import com.fenletia.inc.fbvideos.download.MainDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the videos in the download folder; a tap plays one through the host's onClickPlay.
 */
public class DownloadFragment extends Fragment {

	/**
	 * Index i is the file shown in row i, so it must stay in step with the names given to the
	 * adapter.
	 */
	List<File> videos = new ArrayList<File>();

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fb_user_uploaded_videos, container, false);
		rootView.findViewById(R.id.recents_loading_view).setVisibility(View.GONE);

		// listFiles gives null when the folder is missing or unreadable, which leaves the list
		// empty instead of failing.
		File[] files = MainDownloadManager.folder(getActivity()).listFiles();
		List<String> names = new ArrayList<String>();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isFile()) {
					videos.add(file);
					names.add(file.getName());
				}
			}
		}
		ListView lv = (ListView) rootView.findViewById(R.id.list_fb_user_videos);
		lv.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.fb_user_group_row,
				R.id.fb_user_pages_name, names));
		// The host activity must implement DialogDownload.DialogActionListener, or a tap throws
		// ClassCastException.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((DialogDownload.DialogActionListener) getActivity())
						.onClickPlay(Uri.fromFile(videos.get(position)));
			}
		});
		return rootView;
	}
}
