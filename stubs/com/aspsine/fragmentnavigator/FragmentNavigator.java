/*
 * Stand-in for the library's com.aspsine.fragmentnavigator.FragmentNavigator: shows the fragment
 * of one position in a container view and hides the others, through the given FragmentManager.
 */
package com.aspsine.fragmentnavigator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentNavigator {

    private final FragmentManager fragmentManager;
    private final FragmentNavigatorAdapter adapter;
    private final int containerViewId;
    /** Fragments made here, also while their adding transaction is still pending. */
    private final Fragment[] fragments;
    private int currentPosition = -1;

    public FragmentNavigator(FragmentManager fragmentManager, FragmentNavigatorAdapter adapter, int containerViewId) {
        this.fragmentManager = fragmentManager;
        this.adapter = adapter;
        this.containerViewId = containerViewId;
        this.fragments = new Fragment[adapter.getCount()];
    }

    /** The position reported until a fragment is shown. */
    public void setDefaultPosition(int defaultPosition) {
        if (currentPosition == -1) {
            currentPosition = defaultPosition;
        }
    }

    /** After a restart the restored fragment that is not hidden is the current one. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(adapter.getTag(i));
            if (fragment != null && !fragment.isHidden()) {
                currentPosition = i;
            }
        }
    }

    public void showFragment(int position) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            String tag = adapter.getTag(i);
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = fragments[i];
            }
            if (i == position) {
                if (fragment == null) {
                    fragment = adapter.onCreateFragment(i);
                    transaction.add(containerViewId, fragment, tag);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            fragments[i] = fragment;
        }
        transaction.commit();
        currentPosition = position;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
