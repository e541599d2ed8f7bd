/*
 * Stand-in for the swipe-menu list library's com.baoyz.swipemenulistview.BaseSwipListAdapter:
 * a list adapter that tells for each row whether it may be swiped.
 */
package com.baoyz.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}
