package com.fenletia.inc.fbvideos;

/**
 * MainActivity maps positions 0 to 5 to its content fragments.
 */
public interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavigationDrawerItemSelected(int position);
}
