/*
 * Declares an empty Fragment with no views or behaviour of its own.
 */
package com.fenletia.inc.fbvideos.fragments;

import android.support.v4.app.Fragment;

public class FunnyVideos extends Fragment {
}
