/*
 * A fragment that builds a RefreshLayout from settings stored before its view exists. onCreateView
 * creates the layout, applies the stored content or the adapter with its layout manager, plus the
 * listeners and auto-load, then returns either the layout itself, a RelativeLayout holding it, or
 * a caller-supplied root with the layout added first. After the view exists, loadMore,
 * setIsRefresh and setIsLoading pass straight through to the layout.
 */
package cn.renrevik.easyencryption.ui.widgets.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Hosts a RefreshLayout. The content, adapter, item decoration, listeners and auto-load are stored
 * by the setters and applied in onCreateView, so set them before the view is created.
 */
public class SwipeRrefreshFragment extends Fragment {

    private RefreshLayout refreshLayout;
    protected ViewGroup root;
    private LinearLayout mErrorView;
    private TextView mErrorPromptTv;
    private Button mErrorOperateBtn;

    private RefreshAdapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    protected View mHeaderView;
    protected View mContentView;
    protected View mFooterView;

    private RefreshLayout.OnScrollListener onScrollListener;
    private RefreshLayout.OnLoadListener onLoadListener;
    private SwipeLayout.OnRefreshListener onRefreshListener;

    private boolean isAutoLoad = true;
    private boolean enableRefresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view made again (back from the back stack) is the one built the first time.
        if (refreshLayout != null) {
            return root;
        }
        refreshLayout = new RefreshLayout(getActivity());
        refreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));


        // Content views and an adapter are mutually exclusive; setting both fails here at view
        // creation, not in the setters.
        if (mContentView != null && mAdapter != null) {
            throw new IllegalArgumentException("you should just invoke setContentView or setRefreshAdapter at the same times");
        }

        refreshLayout.setItemDecoration(itemDecoration);
        if (mContentView != null) {
            setRefreshLayout(getActivity(), mContentView, mHeaderView, mFooterView);
        } else if (mAdapter != null && layoutManager != null){
            setAdapter(getActivity(), mAdapter,layoutManager);
        }

        if (onLoadListener!=null) {
            refreshLayout.setOnLoadListener(onLoadListener);
        }
        if (onRefreshListener != null) {
            refreshLayout.setOnRefreshListener(onRefreshListener);
        }
        if (onScrollListener != null) {
            refreshLayout.setOnScrollListener(onScrollListener);
        }

        // Applied even if unchanged, so the layout matches the last value passed to setAutoLoad
        // before creation.
        refreshLayout.setAutoLoad(isAutoLoad);

        if (root == null) {
            if (mErrorView != null) {
                root = new RelativeLayout(getActivity());
                root.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                root.addView(refreshLayout);
                root.addView(mErrorView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
            } else {
                root = refreshLayout;
            }
        } else {
            // A root given through setRootView gets the refresh layout at index 0, so it sits
            // beneath that root's existing children.
            root.addView(refreshLayout,0);
        }

        return root;
    }

    public ViewGroup setRootView(ViewGroup mRoot) {
        root = mRoot;
        return root;
    }

    public void setOnScrollListener(RefreshLayout.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * Only the content changes; a header or footer set earlier by the four-argument overload
     * stays. The context argument is not used.
     */
    public void setContentView(Context context, View contentView) {
        mContentView = contentView;
    }

    public void setContentView(Context context,View contentView,View headerView,View footerView) {
        mContentView = contentView;
        mHeaderView = headerView;
        mFooterView = footerView;
    }

    /**
     * Stored for onCreateView, where the RecyclerView is built and reads it.
     */
    public void setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        this.itemDecoration = itemDecoration;
    }

    /**
     * A null layout manager fails both instanceof tests and throws, the same as an unsupported
     * type.
     */
    public void setRefreshAdapter(Context context, RefreshAdapter adapter,
                                  RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof GridLayoutManager) && !(layoutManager instanceof LinearLayoutManager)) {
            throw new IllegalArgumentException("layoutManager should type of LinearLayoutManager or GridLayoutManger");
        }
        mAdapter = adapter;
        this.layoutManager = layoutManager;
    }


    public void showErrorView(String errorMsg, View.OnClickListener clickListener) {
        if (mErrorView != null) {
            mErrorPromptTv.setText(errorMsg);
            mErrorOperateBtn.setOnClickListener(clickListener);
            mErrorView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    public void closeErrorView() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears both managers, then sets exactly one. Grid is tested first because GridLayoutManager
     * extends LinearLayoutManager and would otherwise be taken as linear.
     */
    private void setAdapter(Context context, RefreshAdapter adapter,RecyclerView.LayoutManager layoutManager2) {
        refreshLayout.setGridLayoutManager(null);
        refreshLayout.setLinearLayoutManager(null);
        if (layoutManager2 instanceof GridLayoutManager) {
            refreshLayout.setGridLayoutManager(layoutManager2);
        } else if (layoutManager2 instanceof LinearLayoutManager) {
            refreshLayout.setLinearLayoutManager(layoutManager2);
        }
        refreshLayout.setRefreshAdapter(context,adapter);

    }

    private void setRefreshLayout(Context context, View contentView,View headerView,View footerView) {
        //如果不需要头部和尾部，只需要传入空即可
        refreshLayout.setContentView(context, contentView, headerView, footerView);
    }

    /**
     * Stores the value for onCreateView and also forwards it when the layout already exists, so it
     * works before and after creation.
     */
    public void setAutoLoad(boolean isAutoLoad) {
        this.isAutoLoad = isAutoLoad;
        if (refreshLayout!=null) {
            refreshLayout.setAutoLoad(isAutoLoad);
        }
    }

    /**
     * Needs the view to exist, as do setIsRefresh and setIsLoading, since refreshLayout is null
     * until onCreateView.
     */
    public void loadMore() {
        refreshLayout.loadData();
    }

    public void setOnRefreshListener(SwipeLayout.OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadListener(RefreshLayout.OnLoadListener listener) {
        onLoadListener = listener;
    }

    public void setIsRefresh(boolean isRefresh) {
        refreshLayout.setRefreshing(isRefresh);
    }

    /**
     * Pass false when a load finishes; until then the layout starts no further automatic loads.
     */
    public void setIsLoading(boolean isLoading) {
        refreshLayout.setLoading(isLoading);
    }

}
