/*
 * Stand-in for the library's com.aspsine.fragmentnavigator.FragmentNavigatorAdapter: makes the
 * fragment of each position for FragmentNavigator.
 */
package com.aspsine.fragmentnavigator;

import android.support.v4.app.Fragment;

public interface FragmentNavigatorAdapter {

    Fragment onCreateFragment(int position);

    String getTag(int position);

    int getCount();
}
