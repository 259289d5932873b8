/*
 * Launches PrefActivity only on a fresh creation, so recreating the fragment from saved state, as
 * after rotation, does not open settings again.
 */
package com.fenletia.inc.fbvideos.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenletia.inc.fbvideos.PrefActivity;

/**
 * Opens the settings screen.
 */
public class SettingFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			startActivity(new Intent(getActivity(), PrefActivity.class));
		}
	}
}
