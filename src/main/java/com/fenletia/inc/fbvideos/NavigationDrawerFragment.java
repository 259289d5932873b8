/*
 * Builds the drawer's rows in code from string resources and ties them to a DrawerLayout and a
 * toolbar toggle. The host must call setup once the activity's views exist, because closeDrawer
 * and onConfigurationChanged use the layout, pane and toggle that setup stores; before setup,
 * isDrawerOpen answers false.
 */
package com.fenletia.inc.fbvideos;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The drawer's list of screens, in the order of MainActivity's positions 0 to 5. A tap tells the
 * host (NavigationDrawerCallbacks) and closes the drawer; no row is selected by itself.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * A row's position is what reaches the host, so reordering or adding entries here changes
	 * which screen each row opens and must be matched by the host.
	 */
	private static final int[] TITLES = { R.string.Uploaded_videos_1, R.string.Friends_1,
			R.string.tagv, R.string.Pages_1, R.string.Download_Videos, R.string.action_settings };

	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	private ActionBarDrawerToggle mActionBarDrawerToggle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		list.setBackgroundColor(Color.WHITE);
		String[] rows = new String[TITLES.length];
		for (int i = 0; i < TITLES.length; i++) {
			rows[i] = getString(TITLES[i]);
		}
		list.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The drawer starts closing before the host switches screens; the host activity
				// must implement NavigationDrawerCallbacks, or this cast throws
				// ClassCastException.
				closeDrawer();
				((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(position);
			}
		});
		return list;
	}

	public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
		// DrawerLayout opens and closes this view, so fragmentId must be the id of the drawer pane
		// in the activity's layout.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		mActionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(),
				mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
		mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);
		// Posted so syncState runs on a later pass of the main loop, after the drawer has laid
		// out, letting the toggle icon match the drawer's real state.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mActionBarDrawerToggle.syncState();
			}
		});
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void closeDrawer() {
		mDrawerLayout.closeDrawer(mFragmentContainerView);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps the toggle's icon in step after a rotation or other configuration change.
		mActionBarDrawerToggle.onConfigurationChanged(newConfig);
	}
}
