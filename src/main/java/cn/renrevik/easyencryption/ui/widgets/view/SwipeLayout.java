package cn.renrevik.easyencryption.ui.widgets.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-refresh container (the support library's SwipeRefreshLayout). Subclasses decide
 * whether the content can still scroll up through canChildScrollUp(View).
 */
public class SwipeLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The content is the last child (the refresh circle is added first). */
    @Override
    public boolean canChildScrollUp() {
        return canChildScrollUp(getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null);
    }

    public boolean canChildScrollUp(View target) {
        return target != null && target.canScrollVertically(-1);
    }
}
