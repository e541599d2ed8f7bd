/*
 * A pull-to-refresh container that also loads more when the user drags up at the end of its list.
 * Content comes either from setContentView, which stacks optional header, content and optional
 * footer in a vertical container, or from setRefreshAdapter, which inflates a RecyclerView and
 * wires the stored decoration and layout manager into it. dispatchTouchEvent records where a
 * finger went down and last moved. On finger release and on every RecyclerView scroll, canLoad
 * combines that pull distance with the list position and the isLoading flag to decide whether
 * loadData fires the OnLoadListener. The caller ends a load with setLoading(false), which re-arms
 * the trigger.
 */
package cn.renrevik.easyencryption.ui.widgets.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.renrevik.easyencryption.R;

public class RefreshLayout extends SwipeLayout {

    private static final float OFFSET_RADIO = 1.8f;

    /**
     * Smallest upward finger travel, in pixels from the system configuration, that isPullUp
     * accepts as a drag toward the end of the list.
     */
    private int mTouchSlop;


    private RecyclerView.ItemDecoration itemDecoration;
    private LinearLayoutManager mLinearLayoutManager;
    private GridLayoutManager mGridLayoutManager;

    private LinearLayout mViewContainer;
    private RecyclerView mRecyclerView;

    private boolean isLoading = false;
    private boolean isAutoLoad = true;

    /**
     * Raw screen Y of the last press and of the latest move; both are zeroed by setLoading(false),
     * so no pull distance is left over from before a load.
     */
    private int mYDown;
    private int mLastY;

    private OnLoadListener mOnLoadListener;
    private OnScrollListener mScrollListener;


    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    }

    /**
     * Wraps the views in a match-parent vertical LinearLayout added to this layout, top to bottom
     * as header, content, footer; a null header or footer is skipped, but contentView must not be
     * null.
     */
    public void setContentView(Context context,View contentView,View headerView,View footerView) {
        mViewContainer = new LinearLayout(context);
        mViewContainer.setOrientation(LinearLayout.VERTICAL);
        mViewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mViewContainer);

        if(headerView != null) {
            mViewContainer.addView(headerView);
        }
        mViewContainer.addView(contentView);

        if(footerView != null) {
            mViewContainer.addView(footerView);
        }
    }

    public void setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        this.itemDecoration = itemDecoration;
    }

    /**
     * The cast throws ClassCastException for any other manager type; GridLayoutManager passes
     * because it extends LinearLayoutManager.
     */
    public void setLinearLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mLinearLayoutManager = (LinearLayoutManager) layoutManager;
    }

    public void setGridLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mGridLayoutManager = (GridLayoutManager) layoutManager;
    }

    /**
     * The decoration and layout manager are read only here, so set them first; a null adapter
     * leaves the layout without a RecyclerView.
     */
    public void setRefreshAdapter(Context context, RefreshAdapter adapter) {
        if (adapter != null) {
            getRecylerView(context,adapter);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    private void getRecylerView(Context context, RefreshAdapter adapter) {
        // Inflating with a null parent drops the root's XML layout params, which is why
        // match-parent params are set just below.
        mRecyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.vertical_recycler_view, null);
        mRecyclerView.setBackgroundColor(Color.parseColor("#eeeeee"));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The list goes straight into this layout rather than into mViewContainer;
        // canChildScrollUp checks the container first when both exist.
        addView(mRecyclerView);
        mRecyclerView.setOnScrollListener(new RecyclerOnScrollListenr());
        if (itemDecoration != null) {
            mRecyclerView.addItemDecoration(itemDecoration);
        }
        // When both managers are set the linear one wins; with neither, the RecyclerView gets no
        // layout manager.
        if (mLinearLayoutManager != null) {
            mRecyclerView.setLayoutManager(mLinearLayoutManager);
            mRecyclerView.setHasFixedSize(true);
        } else if (mGridLayoutManager != null) {
            mRecyclerView.setLayoutManager(mGridLayoutManager);
        }

        mRecyclerView.setAdapter(adapter);
    }


    public void setOnScrollListener(OnScrollListener mScrollListener) {
        this.mScrollListener = mScrollListener;
    }


    /**
     * Positions are recorded before super runs, so every gesture is tracked even when a child
     * consumes it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //记录手指按下的位置
                mYDown = (int) ev.getRawY();
                mLastY = mYDown;
                break;
            case MotionEvent.ACTION_MOVE:
                //滑动时记录位置
                mLastY = (int) ev.getRawY();
                break;
            // Release is one of the two load triggers; the other is
            // RecyclerOnScrollListenr.onScrolled.
            case MotionEvent.ACTION_UP:
                if (canLoad()&&isAutoLoad) {
                    loadData();
                }
                break;
        }


        return super.dispatchTouchEvent(ev);
    }


    /**
     * The passed target is ignored: the answer comes from the container built by setContentView if
     * there is one, otherwise from the RecyclerView, and false when neither exists.
     */
    @Override
    public boolean canChildScrollUp(View mTarget) {
        boolean isChildScrollUp = false;
        if (mViewContainer != null) {
             isChildScrollUp = canchildScrollUp(mViewContainer);
        }else if (mRecyclerView != null) {
            isChildScrollUp = ViewCompat.canScrollVertically(mRecyclerView, -1);
        }

        return isChildScrollUp;
    }

    private boolean canchildScrollUp(ViewGroup view) {
        boolean isChildScrollUp = false;
        if (view == null) {
            return isChildScrollUp;
        }
        // Only the container's first child is tested, which is the header when one was given and
        // the content view otherwise.
        View mTarget = view.getChildAt(0);
        // Before API 14 a list can scroll up if its first visible position is past 0 or its first
        // child's top sits above the top padding; other views also count when scrollY is above 0.
        if (Build.VERSION.SDK_INT < 14) {
            if (mTarget instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) mTarget;
                isChildScrollUp = absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0).getTop() < absListView
                        .getPaddingTop());
            } else {
                isChildScrollUp = ViewCompat.canScrollVertically(mTarget, -1) || mTarget.getScrollY() > 0;
            }
        } else {
            isChildScrollUp = ViewCompat.canScrollVertically(mTarget, -1);
        }
        return isChildScrollUp;
    }

    /**
     * All three must hold: the last item is visible, no load is in progress, and the finger moved
     * up by at least the touch slop.
     */
    private boolean canLoad() {
        return isBottom() && !isLoading && isPullUp();
    }

    public void setAutoLoad(boolean isAutoLoad) {
        this.isAutoLoad = isAutoLoad;
    }

    /**
     * True only when the last visible position is the adapter's last index, for example 19 with 20
     * items. With an empty adapter the target is -1, which equals the layout manager's no-position
     * value, so an empty list counts as at the bottom. No RecyclerView, adapter or manager gives
     * false.
     */
    private boolean isBottom() {
        boolean result = true;
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            if (mLinearLayoutManager != null) {
                if (mLinearLayoutManager.findLastVisibleItemPosition() == mRecyclerView.getAdapter().getItemCount() - 1) {
                    return result;
                } else {
                    return false;
                }
            } else if (mGridLayoutManager != null) {
                if (mGridLayoutManager.findLastVisibleItemPosition() == mRecyclerView.getAdapter().getItemCount() - 1) {
                    return result;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Screen Y grows downward, so an upward drag makes mYDown exceed mLastY: a press at 800 and a
     * move to 760 with a slop of 24 gives 40 and passes.
     */
    private boolean isPullUp() {
        return (mYDown - mLastY) >= mTouchSlop;
    }

    /**
     * Without a listener nothing happens. Loading is set before onLoad so re-entrant triggers fail
     * canLoad until the caller calls setLoading(false).
     */
    public void loadData() {
        if (mOnLoadListener != null) {
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }

    /**
     * Clearing both positions makes their difference 0, so with a positive slop no new load starts
     * until a fresh upward drag, even while the list keeps scrolling at the bottom.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
        if (!isLoading) {
            mYDown = 0;
            mLastY = 0;
        }
    }

    public void setOnLoadListener(OnLoadListener mOnLoadListener) {
        this.mOnLoadListener = mOnLoadListener;
    }

    public interface OnLoadListener {
        void onLoad();
    }

    public interface OnScrollListener {
        void onScrolled(RecyclerView recyclerView, int dx, int dy);
    }

    public static class RefreshViewHolder extends RecyclerView.ViewHolder{
        public RefreshViewHolder(View itemView, int viewType) {
            super(itemView);
        }
    }

    public class FullWidthFixedViewLayout extends FrameLayout {

        public FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        /**
         * Forces the width to the RecyclerView's measured width minus its horizontal padding,
         * keeping the incoming measure mode; it reads mRecyclerView, so the adapter path must have
         * run first.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int targetWidth = mRecyclerView.getMeasuredWidth()
                    - mRecyclerView.getPaddingLeft()
                    - mRecyclerView.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
        }
    }

    int lastItemPosition=0;
    class RecyclerOnScrollListenr extends RecyclerView.OnScrollListener{

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Checked on every scroll callback, so a fling that reaches the end loads without
            // waiting for a release, using the last recorded drag distance.
            if(canLoad()&&isAutoLoad){
                loadData();
            }

            if (mScrollListener != null) {
                mScrollListener.onScrolled(recyclerView, dx, dy);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
                // Stores the last visible position whenever the scroll state changes; if both
                // managers are set, the grid value is the one kept.
                if (mLinearLayoutManager != null) {
                    lastItemPosition =  mLinearLayoutManager.findLastVisibleItemPosition();
                }
                if (mGridLayoutManager != null) {
                    lastItemPosition = mGridLayoutManager.findLastVisibleItemPosition();
                }
        }
    }


}
