/*
 * Shows a paged list of history records fetched from a remote endpoint, with pull-to-refresh and
 * load-more on a RefreshLayout. createContentView wires up the views, the adapter and the popup
 * menu, resets paging with setValue and sends the first request through doTask. VolleyUtil
 * delivers each result to onResponse or onErrorResponse. These fill the shared mDatas list that
 * the adapter renders and update the footer spinner. The isRefresh, isLoading and isNetworkError
 * flags, together with start and totalNum, decide whether a response replaces or extends the list
 * and whether another page may be requested.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.DecodeHistoryInfo;
import cn.renrevik.easyencryption.ui.adapter.DeCodeHistoryAdapter;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.MeauPopupWindow;
import cn.renrevik.easyencryption.ui.widgets.view.RefreshLayout;
import cn.renrevik.easyencryption.ui.widgets.view.SwipeLayout;
import cn.renrevik.easyencryption.utils.Utils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描  述：扫码历史
 */

public class HistoryActivity extends BaseActivity implements View.OnClickListener, DeCodeHistoryAdapter.ShowMeau, MeauPopupWindow.DeletHistory, VolleyUtil.NetWorkCallback, RefreshLayout.OnLoadListener, SwipeLayout.OnRefreshListener {
    private MeauPopupWindow meauPopupWindow;

    /**
     * Index in mDatas of the row whose menu was last opened; deletHistory removes the entry at
     * this index.
     */
    private int position;

    private View contentView;

    private static final String TAG = "HistoryActivity";

    private Handler handler = new Handler();

    /**
     * True while a first-page request is pending; onResponse clears mDatas before adding rows only
     * when this is set.
     */
    private boolean isRefresh = false;

    /**
     * Keeps onLoad from issuing a second page request while one is still in flight.
     */
    private boolean isLoading = false;

    private ImageView iv_loading;
    private Animation animation;
    private TextView tv_loading_msg;


    /**
     * The adapter is built with this same list, so changes made here appear after
     * adapter.refreshData().
     */
    private List<DecodeHistoryInfo> mDatas = new ArrayList<DecodeHistoryInfo>();

    private RefreshLayout refreshLayout;
    private View footerView;

    private DeCodeHistoryAdapter adapter;

    private int type;

    private int pageSize = 10;

    /**
     * Offset of the current page; with pageSize 10 the pages start at 0, 10, 20 and so on.
     */
    private int start = 0;

    /**
     * Total record count from the server's totalProperty field; it stays zero until the first
     * successful response.
     */
    private int totalNum;

    private VolleyUtil volleyUtil;

    /**
     * Set by onErrorResponse so that later load-more attempts stop at once, until onRefresh clears
     * it.
     */
    private boolean isNetworkError = false;

    @Override
    @RequiresApi(api = 21)
    protected View createContentView(ViewGroup viewGroup) {
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_history, viewGroup);
        contentView.findViewById(R.id.title_back).setOnClickListener(this);
        contentView.findViewById(R.id.delet).setOnClickListener(this);
        volleyUtil = new VolleyUtil(this, this);
        refreshLayout = (RefreshLayout) contentView.findViewById(R.id.history_list);
        refreshLayout.setLinearLayoutManager(new LinearLayoutManager(this));
        footerView = initFooterView();
        adapter = new DeCodeHistoryAdapter(null, footerView, this, mDatas, null, this);
        refreshLayout.setRefreshAdapter(this, adapter);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
        meauPopupWindow = new MeauPopupWindow(LayoutInflater.from(this).inflate(R.layout.popupwindow_meau, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, this, this, this);
        // setValue marks this first request as a refresh, so its response replaces the list.
        setValue(0, 0);
        doTask(this);
        return contentView;
    }

    /**
     * Builds the loading footer handed to the adapter; the rotation is created here but only
     * started in showLoadingAnimation.
     */
    private View initFooterView() {
        View footerView = LayoutInflater.from(this).inflate(R.layout.view_loading, null);
        ViewGroup.LayoutParams footerParam = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(footerParam);

        iv_loading = (ImageView) footerView.findViewById(R.id.loading_img);
        iv_loading.setVisibility(View.VISIBLE);
        // Spins the image from 0 to 359 degrees around its centre, once every 500 ms, repeating
        // until clearAnimation is called.
        animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF
                , 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setRepeatCount(Animation.INFINITE);

        tv_loading_msg = (TextView) footerView.findViewById(R.id.loading_more_text);
        tv_loading_msg.setVisibility(View.VISIBLE);
        tv_loading_msg.setText(getText(R.string.is_loading));

        return footerView;
    }

    /**
     * Resets paging and sets isRefresh, so the next onResponse clears mDatas before adding rows.
     */
    public void setValue(int totalNum, int start) {
        this.isRefresh = true;
        this.totalNum = totalNum;
        this.start = start;
    }

    /**
     * Sends one page request for the current start and pageSize; the reply arrives later in
     * onResponse or onErrorResponse, because this activity is the callback given to VolleyUtil.
     */
    public void doTask(Activity activity) {
        String param;
        String url = "";
        type = 1;
        param = "accId=" + Utils.getAccountId(this) + "&start=" + start
                + "&limit=" + pageSize + "&userid=" + BaseApplication.curUser.getId() + "&telephone=" + BaseApplication.curUser.getAccountTelephone();
        url = "http://api.example/appMsghis/queryDecodeHistory";
        volleyUtil.getFromService(param, url, null, activity, false, true);
    }

    /**
     * 显示加载到更多的视图
     */
    private void showLoadingAnimation(int textResId) {
        tv_loading_msg.setText(textResId);
        iv_loading.startAnimation(animation);
        iv_loading.setVisibility(View.VISIBLE);
    }

    /**
     * 停止加载更多的动画并显示消息
     */
    private void stopLoadingAnimation(String msg) {
        tv_loading_msg.setText(msg);
        iv_loading.clearAnimation();
        iv_loading.setVisibility(View.GONE);
    }

    /**
     * Clears both flags and both indicators; it runs after every response, so a later load-more
     * page arrives with isRefresh false and is appended.
     */
    private void refreshState() {
        isRefresh = false;
        refreshLayout.setRefreshing(isRefresh);
        isLoading = false;
        refreshLayout.setLoading(isLoading);
    }

    @Override
    public void onLoad() {
        if (isNetworkError) {
            stopLoadingAnimation("已经全部加载完毕");
            refreshState();
            return;
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        refreshLayout.setLoading(true);
        showLoadingAnimation(R.string.is_loading);
        Log.d(TAG, "onLoad  start =" + start);
        Log.d(TAG, "onLoad  totalNum =" + totalNum);
        // Example: with start 10, pageSize 10 and totalNum 25, 20 < 25, so start becomes 20 and
        // the third page is requested; with totalNum 20 the footer shows the end message instead.
        if (start + pageSize < totalNum) {
            start = start + pageSize;
            doTask(this);
        } else {
            stopLoadingAnimation("已经全部加载完毕");
            refreshState();
        }
    }


    @Override
    public void onRefresh() {
        // Ignores a new pull while a refresh is still pending.
        if (isRefresh) {
            return;
        }
        isRefresh = true;
        refreshLayout.setRefreshing(true);
        showLoadingAnimation(R.string.is_loading);
        // Clears the error flag so that load-more works again after a failed request.
        isNetworkError = false;
        setValue(0, 0);
        doTask(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    public void showMeau(int x, int y, int position) {
        // Stored so that deletHistory knows which entry to remove when the popup calls back.
        this.position = position;
        meauPopupWindow.show(contentView, x, y, mDatas.get(position));
    }

    @Override
    public void deletHistory() {
        // In this method the entry is removed from the local list only; no request is sent.
        mDatas.remove(position);
        adapter.refreshData();
    }


    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String object) {
        if (isSuccess) {
            // A refresh replaces the rows; a load-more keeps the existing rows and appends the new
            // page.
            if (isRefresh) {
                mDatas.clear();
            }
            JSONArray result;
            JSONObject json;
            DecodeHistoryInfo info = null;
            int totalProperty;
            try {
                // Expects resultObj to be an array of records and totalProperty to be the total
                // count; a missing key throws JSONException and ends processing in the catch.
                result = jsonObject.getJSONArray("resultObj");
                totalProperty = jsonObject.getInt("totalProperty");
                for (int i = 0; i < result.length(); i++) {
                    JSONObject item = (JSONObject) result.get(i);
                    json = item;
                    info = new DecodeHistoryInfo();
                    info.setTime(json.getString("msghisEncodetime"));
                    info.setCode(json.getString("msghisText"));
                    // The nickname and icon of each record come from its nested account object.
                    JSONObject account = json.getJSONObject("mbencriptionAccountByMsghisEncodeacc");
                    info.setName(account.getString("accountNickname"));
                    info.setIcon(account.getString("accountIcon"));
                    mDatas.add(info);
                }
                adapter.refreshData();
                refreshState();
                // The end-of-list check below uses the freshly reported total; for example, start
                // 0 with a total of 7 gives 0 + 10 >= 7, so the end message shows right after the
                // first page.
                totalNum = totalProperty;
                if (start + pageSize >= totalNum) {
                    stopLoadingAnimation("已经全部加载完毕");
                    refreshState();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // An unsuccessful result only resets the indicators and leaves the list unchanged.
            refreshState();
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any network failure is treated as the end of the list, and onLoad honours this flag
        // until the next refresh.
        isNetworkError = true;
        stopLoadingAnimation("已经全部加载完毕");
        refreshState();
    }
}
