/*
 * Shows the signed-in user's messages in a pull-to-refresh list that loads more rows as the user
 * scrolls. A refresh runs on each resume and on each pull. It resets the cursor endIndex to 0, and
 * msgList is cleared once a successful reply arrives. A load-more reuses the cursor, which holds
 * the id of the last message in the list. Every reply goes through one callback that fills
 * msgList, which the adapter shares, and sets the footer's spinner and text. The isRefresh and
 * isLoading flags stop a second request of the same kind while one is pending, and refreshState
 * clears both.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.MessageInfo;
import cn.renrevik.easyencryption.ui.adapter.MessageAdapter;
import cn.renrevik.easyencryption.ui.widgets.view.RefreshLayout;
import cn.renrevik.easyencryption.ui.widgets.view.SwipeLayout;
import cn.renrevik.easyencryption.ui.widgets.view.SwipeRrefreshFragment;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 */
public class MessageCenterActivity extends BaseActivity implements RefreshLayout.OnLoadListener, SwipeLayout.OnRefreshListener {
    private SwipeRrefreshFragment contentFragment;
    private ImageView iv_loading;
    private TextView tv_loading_msg;
    private MessageAdapter adapter;//适配器
    private Animation animation;
    private View footerView;
    /**
     * Set while a refresh is pending. A successful reply clears msgList only when this is set, so
     * the new rows replace the list instead of being added to it.
     */
    private boolean isRefresh = false;
    /**
     * Set while a load-more is pending, so repeated onLoad calls send only one request.
     */
    private boolean isLoading = false;
    /**
     * The adapter is given this same list object, so it is cleared and filled in place and never
     * reassigned.
     */
    private List<MessageInfo> msgList = new ArrayList<>();//数据数组
    private int pageSize = 10;//页面数据量
    /**
     * Paging cursor sent as the start parameter. It is 0 for the first page and, after that, the
     * id of the last message held, not a row count.
     */
    private int endIndex = 0;//尾索引

    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.my_message_center));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected View createContentView(ViewGroup contentView) {
        return super.createContentView(contentView);
    }

    @Override
    protected SwipeRrefreshFragment createContentFragment() {
        // The footer is built before the adapter because the adapter is given footerView. Building
        // the footer also creates the spinner and text views that the loading methods use, and
        // these fields stay null until this method has run.
        contentFragment = new SwipeRrefreshFragment();
        footerView = initFooterView(this);
        intAdapter(this);
        return contentFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the first page each time the screen resumes. This relies on
        // createContentFragment having already set contentFragment and the footer views.
        isRefresh = true;
        contentFragment.setIsRefresh(true);
        showLoadingAnimation(R.string.is_loading);
        endIndex = 0;
        getMessageList(endIndex);
    }

    private void getMessageList(int endIndex) {
        // The endIndex parameter shadows the field. The cursor that is sent is the argument, and
        // the reply updates the field through MessageCenterActivity.this.
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject object, boolean success, String cookie) {
                if (success) {
                    // On a refresh, old rows are dropped only when a successful reply arrives, so
                    // a failed refresh leaves the previous list in place.
                    if (isRefresh) {
                        msgList.clear();
                    }
                    // A null resultObj means no data; it shows the loaded-end text. On a load-more the
                    // list stays unchanged; on a refresh it is now empty, and the adapter is told.
                    if (object.isNull("resultObj")) {
                        stopLoadingAnimation(getString(R.string.loaded_end));
                        contentFragment.setAutoLoad(false);
                        refreshRecyclerView();
                    } else {
                        try {
                            JSONArray listData = object.getJSONArray("resultObj");
                            int len = listData.length();
                            for (int i = 0; i < len; i++) {
                                // Each array element is turned back into JSON text and mapped to
                                // MessageInfo by Gson; null results are skipped.
                                MessageInfo msg = GSonUtil.createGSon().fromJson(listData.get(i).toString(), MessageInfo.class);
                                if (msg != null) {
                                    msgList.add(msg);
                                }
                            }
                            if (msgList != null && msgList.size() > 0) {
                                // The cursor becomes the id of the last message held. For example,
                                // if the last message on a page has id 57, the next load-more
                                // sends start=57.
                                MessageCenterActivity.this.endIndex = msgList.get(msgList.size() - 1).getId();
                                // This compares the size of the page just received with pageSize (10);
                                // a page shorter than that turns auto-load off.
                                if (len < pageSize) {
                                    stopLoadingAnimation(R.string.loaded_end);
                                    contentFragment.setAutoLoad(false);
                                } else {
                                    // A full page of 10 turns auto-load on. If the next request
                                    // then returns 0 rows, len is 0, which is below pageSize, so
                                    // auto-load turns off and loaded_end is shown.
                                    stopLoadingAnimation(R.string.loading_more);
                                    contentFragment.setAutoLoad(true);
                                }
                                refreshRecyclerView();
                            } else {
                                // Reached when the list is still empty after parsing, such as a
                                // refresh that returned an empty array.
                                stopLoadingAnimation(R.string.loaded_end);
                                contentFragment.setAutoLoad(false);
                            }
                            // Clears both pending flags so that the next pull or scroll can start
                            // a request.
                            refreshState();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // On a failure reply the flags are cleared and the footer shows the loaded-end
                    // text. The list and the auto-load setting stay as they were.
                    refreshState();
                    stopLoadingAnimation(R.string.loaded_end);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error ends the pending request the same way as a failure reply.
                refreshState();
                stopLoadingAnimation(R.string.loaded_end);
            }
        });
        // Query: acId and userid are both the current user's id, start is the cursor, limit is
        // pageSize, and telephone is the account phone number.
        String param = "acId=" + BaseApplication.curUser.getId() + "&start=" + endIndex + "&limit=" + pageSize + "&userid=" + BaseApplication.curUser.getId() + "&telephone=" + BaseApplication.curUser.getAccountTelephone();
        volleyUtil.getFromService(param, "http://app.messages.example/appNews/queryNews", null, this, false, true);
    }

    /**
     * 加载尾部
     *
     * @param context
     */
    private View initFooterView(Activity context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_loading, null);
        view.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        ViewGroup.LayoutParams footerParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(footerParam);
        iv_loading = (ImageView) view.findViewById(R.id.loading_img);
        iv_loading.setVisibility(View.VISIBLE);
        // Rotates from 0 to 359 degrees around the view's centre; 0.5f on each axis means half the
        // view's width and height.
        animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        // -1 is Animation.INFINITE, so the 500 ms turn repeats until stopLoadingAnimation calls
        // clearAnimation.
        animation.setRepeatCount(-1);
        tv_loading_msg = (TextView) view.findViewById(R.id.loading_more_text);
        tv_loading_msg.setVisibility(View.VISIBLE);
        tv_loading_msg.setText(getText(R.string.is_loading));
        return view;
    }

    /**
     * 初始化适配器
     *
     * @param context
     */
    private void intAdapter(Activity context) {
        // The adapter holds msgList itself, so after the list changes refreshRecyclerView only has
        // to tell the adapter to redraw.
        adapter = new MessageAdapter(null, this.footerView, context, msgList);
        contentFragment.setRefreshAdapter(context, adapter,
                new LinearLayoutManager(this));
        // The fragment reports scrolling to the end as onLoad and a pull as onRefresh.
        contentFragment.setOnLoadListener(this);
        contentFragment.setOnRefreshListener(this);
    }

    @Override
    public void onLoad() {
        // Ignored while a load-more is pending; refreshState clears the flag once the reply is
        // handled.
        if (!isLoading) {
            isLoading = true;
            contentFragment.setIsLoading(isLoading);
            showLoadingAnimation(R.string.is_loading);
            getMessageList(endIndex);
        }
    }

    @Override
    public void onRefresh() {
        // A pull during a pending refresh is ignored. Otherwise the cursor goes back to 0 so the
        // first page is requested again.
        if (!isRefresh) {
            isRefresh = true;
            contentFragment.setIsRefresh(isRefresh);
            //设置刷新数据
            refreshData();
            showLoadingAnimation(R.string.is_loading);
            endIndex = 0;
            getMessageList(endIndex);
        }
    }

    //刷新数据
    private void refreshData() {
        // In onRefresh, showLoadingAnimation replaces this text straight afterwards.
        tv_loading_msg.setText(R.string.loading_more);
        iv_loading.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新状态
     */
    private void refreshState() {
        // Clears both flags together, so finishing either kind of request also allows the other
        // kind again. Each flag is also passed to the fragment.
        isRefresh = false;
        contentFragment.setIsRefresh(isRefresh);
        isLoading = false;
        contentFragment.setIsLoading(isLoading);
    }

    //显示底部加载动画
    private void showLoadingAnimation(int text) {
        // Takes a string resource id, shows the footer spinner and starts it turning.
        tv_loading_msg.setText(text);
        iv_loading.startAnimation(animation);
        iv_loading.setVisibility(View.VISIBLE);
    }

    //取消底部加载动画
    private void stopLoadingAnimation(int text) {
        // Stops and hides the spinner and leaves only the text, given as a resource id.
        tv_loading_msg.setText(text);
        iv_loading.clearAnimation();
        iv_loading.setVisibility(View.GONE);
    }

    //取消底部加载动画
    private void stopLoadingAnimation(String text) {
        // Same as the overload above, but takes text that is already resolved, as the branch for a
        // null resultObj passes it.
        tv_loading_msg.setText(text);
        iv_loading.clearAnimation();
        iv_loading.setVisibility(View.GONE);
    }

    //刷新
    private void refreshRecyclerView() {
        // Redraws the list from msgList, then ends the pending request state.
        adapter.refreshData();
        refreshState();
    }
}
