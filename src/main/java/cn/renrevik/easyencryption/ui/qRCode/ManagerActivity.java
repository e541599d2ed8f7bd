/*
 * Builds the manager home screen: it inflates the dashboard layout, routes every dashboard tile
 * and drawer-header entry to one click handler, and starts five separate server requests whose
 * callbacks fill today's counters. Each request builder reads the logged-in user's JSON from
 * shared preferences to get the user and organisation ids it sends. The quit entry goes through a
 * confirm popup that clears the stored user, opens the login screen and closes this one.
 * contentView must be assigned before initData runs, because every callback finds its TextViews
 * through it.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.qRCode.QRCodingRecordInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRPackingRecordInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.ui.widgets.myview.MyNavigationView;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.QrDialogPopupWindow;
import cn.renrevik.easyencryption.ui.widgets.view.QrTitleBar;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.LocationUtils;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.Utils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*****************************
 * 功能说明:管理员首页
 ****************************/

public class ManagerActivity extends QrBaseActivity implements View.OnClickListener,
        OnItemClickListener {
    /**
     * Log tag built from the class name at runtime. The lifecycle and error log lines below use
     * it.
     */
    private static final String TAG = ManagerActivity.class.getSimpleName();

    /**
     * Holds what the inflate call returns. The response callbacks look up their TextViews through
     * it, so it is set before any request is sent.
     */
    private View contentView;
    //抽屉布局
    private DrawerLayout mDrawerLayout;
    /**
     * Drawer menu. The header view at index 0 holds the drawer entries that createContentView
     * wires to onClick.
     */
    private MyNavigationView navigationView;//抽屉上的布局

    //退出登录弹窗
    QrDialogPopupWindow dialogPopupWindowQuit;

    /**
     * Called by the base activity with the container the screen content goes into. Wiring, title
     * setup and the first data load all happen here, before the view is returned.
     */
    @Override
    protected View createContentView(ViewGroup contentContainer) {
        Log.d(TAG, "createContentView()");
        // inflate with a non-null root attaches the layout to contentContainer and returns that
        // container, so contentView is the container and findViewById on it searches the attached
        // layout.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_manager, contentContainer);
        contentView.findViewById(R.id.stock_info).setOnClickListener(this);//库存信息汇总
        contentView.findViewById(R.id.layout_intstock).setOnClickListener(this);//入库信息
        contentView.findViewById(R.id.layout_outstock).setOnClickListener(this);//出库信息汇总
        contentView.findViewById(R.id.tv_product_detail).setOnClickListener(this);//产品详情
        contentView.findViewById(R.id.cuan_info).setOnClickListener(this);//窜货信息

        // The navigation view and drawer are looked up on the whole activity window, not on
        // contentView.
        navigationView = (MyNavigationView) findViewById(R.id.navigation);
        navigationView.setBackgroundColor(Color.TRANSPARENT);
        Utils.disableNavigationViewScrollbars(navigationView);
        // Each drawer entry shares this activity's click listener, and onClick tells them apart by
        // view id.
        navigationView.getHeaderView(0).findViewById(R.id.layout_role).setOnClickListener(this);//角色管理
        navigationView.getHeaderView(0).findViewById(R.id.layout_analyz).setOnClickListener(this);//数据分析
        navigationView.getHeaderView(0).findViewById(R.id.layout_query).setOnClickListener(this);//查询
        navigationView.getHeaderView(0).findViewById(R.id.layout_log).setOnClickListener(this);//操作日志
        navigationView.getHeaderView(0).findViewById(R.id.layout_coding).setOnClickListener(this);//赋码
        navigationView.getHeaderView(0).findViewById(R.id.layout_stock).setOnClickListener(this);//盘库
        navigationView.getHeaderView(0).findViewById(R.id.layout_quit).setOnClickListener(this);//退出登录
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // These two calls come after the inflate line because both read contentView.
        initMyTitleBar();
        initData();
        return contentView;
    }

    /**
     * Sets the title bar up as a root screen: it hides the back arrow, sets the blue background
     * and adds a right-hand menu icon whose only job is to open the drawer.
     */
    private void initMyTitleBar() {
        QrTitleBar myTitleBar = (QrTitleBar) contentView.findViewById(R.id.titlebar_layout);
        myTitleBar.setMasterTitle("管理员首页");
        myTitleBar.getBackImg().setVisibility(View.GONE);
        myTitleBar.getRoot_layout().setBackgroundColor(getResources().getColor(R.color.qr_color_5688e4));
        myTitleBar.getRightImg().setImageResource(R.mipmap.qr_manager_meau);
        myTitleBar.getRightImg().setVisibility(View.VISIBLE);
        myTitleBar.getRightImg().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gravity.START opens the drawer from the leading edge, which follows layout
                // direction: left in left-to-right layouts, right in right-to-left ones.
                mDrawerLayout.openDrawer(Gravity.START);
            }
        });
    }

    //退出登录弹框
    private void showQuitDialog() {
        // The popup is built once on first use and reused. Later quit taps only show it again and
        // do not rebuild the layout or listeners.
        if (dialogPopupWindowQuit == null) {
            dialogPopupWindowQuit = new QrDialogPopupWindow(LayoutInflater.from(this).
                    inflate(R.layout.qr_dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true, this, this);
            dialogPopupWindowQuit.setText("确定退出登录吗？").setNegativeBtn(getString(R.string.str_cancel),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogPopupWindowQuit.dismiss();
                        }
                    }).setPositiveBtn(getString(R.string.str_certain), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the stored user JSON that every request method reads, and the
                    // in-memory user. Then it starts the login screen and finishes this one, so
                    // Back cannot return to the dashboard.
                    SharedPreferenceUtil.setSharedPreference(ManagerActivity.this, QRUserInfo.localStorageKey, "");
                    BaseApplication.qrUserInfo = null;
                    Intent quit_intent = new Intent(ManagerActivity.this, LoginActivity.class);
                    startActivity(quit_intent);
                    finish();
                }
            });
        }
        // Skips show when the popup is already visible, so a repeated tap does not display it
        // twice.
        if (!dialogPopupWindowQuit.isShowing()) {
            dialogPopupWindowQuit.show(contentView);
        }
    }

    /**
     * The five requests are sent one after another without waiting. Each callback writes only its
     * own views, so responses may arrive in any order.
     */
    private void initData() {
        //赋码信息
        getTodayCodingProductInfo();
        //包装信息
        getTodayPackingProductInfo();
        //入库次数
        getTodayInStockSum();
        //出库次数
        getTodayOutStockSum();
        //窜货信息
        getTodayInlegalData();
    }

    //获取今天赋码信息
    private void getTodayCodingProductInfo() {
        // Each loader builds its own VolleyUtil with its own callback, so one request's outcome
        // does not touch the others.
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject task, boolean isPolling, String result) {
                // The response is parsed only when the isPolling flag is true. Otherwise it is
                // ignored and the views keep their current text.
                if (isPolling) {
                    try {
                        List<QRCodingRecordInfo> qrCodingRecordInfos = new ArrayList<QRCodingRecordInfo>();
                        // resultObj must be an array. Each element is taken as a JSON string and
                        // parsed by Gson. A missing key throws JSONException, which is caught
                        // below and leaves the counter unchanged.
                        JSONArray json = task.getJSONArray("resultObj");
                        for (int i = 0; i < json.length(); i++) {
                            QRCodingRecordInfo qrCodingRecordInfo = GSonUtil.createGSon().fromJson(json.getString(i), QRCodingRecordInfo.class);
                            qrCodingRecordInfos.add(qrCodingRecordInfo);
                        }
                        TextView tv_coding_single_j = (TextView) contentView.findViewById(R.id.tv_coding_single_j);
                        // Only the record count is shown; for example, three records show "3".
                        // Adding "" makes the int a String, because setText(int) would treat the
                        // number as a resource id.
                        tv_coding_single_j.setText("" + qrCodingRecordInfos.size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // This is the only loader that logs request failures. The other error callbacks
                // are empty.
                Log.e(TAG, "getTodayCodingProductInfo() error: " + error);
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        // The user ids are read fresh from the stored JSON on every call rather than taken from
        // BaseApplication.qrUserInfo.
        String userstr = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo qrUserInfo = GSonUtil.createGSon().fromJson(userstr, QRUserInfo.class);
        params.put("userid", qrUserInfo.getUserid());
        params.put("orgid", qrUserInfo.getOrgid());

        // Sends the ids with the shared loading message shown while the request runs.
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Login/GetProductCodeRecord", "正在加载...", this, true, true);
    }

    //包装信息
    private void getTodayPackingProductInfo() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject task, boolean isPolling, String result) {
                if (isPolling) {
                    try {
                        // Despite its name, this local is the running total of each record's
                        // number field. The record count comes from the list size.
                        int tv_coding_packing_j = 0;
                        List<QRPackingRecordInfo> qrPackingRecordInfos = new ArrayList<QRPackingRecordInfo>();
                        JSONArray json = task.getJSONArray("resultObj");
                        for (int i = 0; i < json.length(); i++) {
                            QRPackingRecordInfo qrPackingRecordInfo = GSonUtil.createGSon().fromJson(json.getString(i), QRPackingRecordInfo.class);
                            qrPackingRecordInfos.add(qrPackingRecordInfo);
                            if (!StringUtils.isEmpty(qrPackingRecordInfo.getNumber())) {
                                // Long.valueOf parses the text, and int += long narrows the sum
                                // back to int under compound-assignment rules. Text that is not a
                                // number throws NumberFormatException, which the JSONException
                                // catch does not handle. Example: numbers "10", "" and "5" give a
                                // sum of 15, with the empty one skipped.
                                tv_coding_packing_j += Long.valueOf(qrPackingRecordInfo.getNumber());
                            }
                        }
                        TextView tv_coding_packing_x = (TextView) contentView.findViewById(R.id.tv_coding_packing_x);
                        // The x view gets the record count and the j view gets the summed number;
                        // the example above shows 3 and 15.
                        tv_coding_packing_x.setText("" + qrPackingRecordInfos.size());
                        TextView tv_coding_packing_j_ = (TextView) contentView.findViewById(R.id.tv_coding_packing_j);
                        tv_coding_packing_j_.setText("" + tv_coding_packing_j);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Map<String, String> params = new HashMap<String, String>();
        String userstr = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo qrUserInfo = GSonUtil.createGSon().fromJson(userstr, QRUserInfo.class);
        params.put("userid", qrUserInfo.getUserid());
        params.put("orgid", qrUserInfo.getOrgid());

        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Login/GetTodayPackaging", "正在加载...", this, true, true);
    }

    //获取入库次数
    private void getTodayInStockSum() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject task, boolean isPolling, String result) {
                if (isPolling) {
                    try {
                        // Only the first element of resultObj is read. An empty array makes get(0)
                        // throw JSONException, which is caught, and a non-object element would
                        // fail the cast.
                        JSONObject json = (JSONObject) task.getJSONArray("resultObj").get(0);
                        // getString throws JSONException if the key is absent, which skips the
                        // remaining fields. An empty value skips only that view, which keeps its
                        // previous text.
                        if (!StringUtils.isEmpty(json.getString("XiangShu"))) {
                            TextView num_packing_x = (TextView) contentView.findViewById(R.id.num_packing_x);
                            num_packing_x.setText(json.getString("XiangShu"));
                        }
                        if (!StringUtils.isEmpty(json.getString("ActualNumber"))) {
                            TextView num_packing_j = (TextView) contentView.findViewById(R.id.num_packing_j);
                            num_packing_j.setText(json.getString("ActualNumber"));
                        }
                        if (!StringUtils.isEmpty(json.getString("JianShu"))) {
                            TextView num_single_j = (TextView) contentView.findViewById(R.id.num_single_j);
                            num_single_j.setText(json.getString("JianShu"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Map<String, String> params = new HashMap<String, String>();
        String userstr = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo qrUserInfo = GSonUtil.createGSon().fromJson(userstr, QRUserInfo.class);
        // Sends orgid and userid, the same pair as the other loaders, only in a different
        // insertion order.
        params.put("orgid", qrUserInfo.getOrgid());
        params.put("userid", qrUserInfo.getUserid());
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/TotalNumberEntriesToday", "正在加载...", this, true, true);
    }

    //出库次数
    private void getTodayOutStockSum() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject task, boolean isPolling, String result) {
                if (isPolling) {
                    try {
                        // Same parsing as the in-stock loader, but it writes to the views with the
                        // _out suffix.
                        JSONObject json = (JSONObject) task.getJSONArray("resultObj").get(0);
                        if (!StringUtils.isEmpty(json.getString("XiangShu"))) {
                            TextView num_packing_x_out = (TextView) contentView.findViewById(R.id.num_packing_x_out);
                            num_packing_x_out.setText(json.getString("XiangShu"));
                        }
                        if (!StringUtils.isEmpty(json.getString("ActualNumber"))) {
                            TextView num_packing_j_out = (TextView) contentView.findViewById(R.id.num_packing_j_out);
                            num_packing_j_out.setText(json.getString("ActualNumber"));
                        }
                        if (!StringUtils.isEmpty(json.getString("JianShu"))) {
                            TextView num_single_j_out = (TextView) contentView.findViewById(R.id.num_single_j_out);
                            num_single_j_out.setText(json.getString("JianShu"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Map<String, String> params = new HashMap<String, String>();
        String userstr = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo qrUserInfo = GSonUtil.createGSon().fromJson(userstr, QRUserInfo.class);
        params.put("orgid", qrUserInfo.getOrgid());
        params.put("userid", qrUserInfo.getUserid());
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/GetsTotalNumberToday", "正在加载...", this, true, true);
    }

    //获取窜货信息
    private void getTodayInlegalData() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject task, boolean isPolling, String result) {
                if (isPolling) {
                    try {
                        // Reads the same three keys from the first element: XiangShu goes to the
                        // today view, ActualNumber to the 7 view, and JianShu to the 15, 30 and
                        // year views.
                        JSONObject json = (JSONObject) task.getJSONArray("resultObj").get(0);
                        if (!StringUtils.isEmpty(json.getString("XiangShu"))) {
                            TextView tv_chuan_today = (TextView) contentView.findViewById(R.id.tv_chuan_today);
                            tv_chuan_today.setText(json.getString("XiangShu"));
                        }
                        if (!StringUtils.isEmpty(json.getString("ActualNumber"))) {
                            TextView tv_chuan_seven = (TextView) contentView.findViewById(R.id.tv_chuan_7);
                            tv_chuan_seven.setText(json.getString("ActualNumber"));
                        }
                        if (!StringUtils.isEmpty(json.getString("JianShu"))) {
                            TextView tv_chuan_fifteen = (TextView) contentView.findViewById(R.id.tv_chuan_15);
                            tv_chuan_fifteen.setText(json.getString("JianShu"));
                        }
                        if (!StringUtils.isEmpty(json.getString("JianShu"))) {
                            TextView tv_chuan_thirty = (TextView) contentView.findViewById(R.id.tv_chuan_30);
                            tv_chuan_thirty.setText(json.getString("JianShu"));
                        }
                        if (!StringUtils.isEmpty(json.getString("JianShu"))) {
                            TextView tv_chuan_year = (TextView) contentView.findViewById(R.id.tv_chuan_year);
                            tv_chuan_year.setText(json.getString("JianShu"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Map<String, String> params = new HashMap<String, String>();
        String userstr = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo qrUserInfo = GSonUtil.createGSon().fromJson(userstr, QRUserInfo.class);
        // Only orgid is sent here. The other four loaders also send userid.
        params.put("orgid", qrUserInfo.getOrgid());

        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/TransregionalBusiness/GetShipmentsNumber", "正在加载...", this, true, true);
    }

    @Override
    protected void onStart() {
        // Besides calling super, onStart and onResume only write a log line.
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the location updates listener on the LocationUtils instance when the screen
        // is destroyed.
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }

    @Override
    public void onClick(View v) {
        // Handles both dashboard tiles and drawer entries by view id. An id with no case passes
        // through the switch with no effect.
        switch (v.getId()) {
            case R.id.tv_product_detail: //产品详情
                Intent intent1 = new Intent(ManagerActivity.this, ManagerProductInfoActivity.class);
                startActivity(intent1);
                break;
            case R.id.stock_info: //库存信息汇总
                Intent intent2 = new Intent(ManagerActivity.this, ManagerStockInfoListSumActivity.class);
                startActivity(intent2);
                break;
            case R.id.layout_intstock: //入库信息
                Intent intent3 = new Intent(ManagerActivity.this, ManagerInStockInfoActivity.class);
                startActivity(intent3);
                break;
            case R.id.layout_outstock: //出库信息汇总
                Intent intent4 = new Intent(ManagerActivity.this, ManagerOutStockInfoActivity.class);
                startActivity(intent4);
                break;
            case R.id.cuan_info: //窜货信息
                Intent cuanhuo = new Intent(ManagerActivity.this, ManagerFleeingGoodsActivity.class);
                startActivity(cuanhuo);
                break;
            // Cases from here on serve the drawer header entries, not the dashboard tiles.
            case R.id.layout_role:  /*--------------------抽屉里面的东西----------------------------------------------------*/
                //角色管理
                Intent role_intent = new Intent(ManagerActivity.this, ManagerRoleActivity.class);
                startActivity(role_intent);
                break;
            case R.id.layout_query:
                //查询
                Intent query_intent = new Intent(ManagerActivity.this, ManagerQueryActivity.class);
                startActivity(query_intent);
                break;
            // Quitting only opens the confirm popup. The logout itself runs in the popup's
            // positive button.
            case R.id.layout_quit://退出
                showQuitDialog();
                break;
        }
    }

    @Override
    public void onItemClick(int childPosition, View itemView) {
        // Any item click opens the single-item modify screen. childPosition and itemView are not
        // used, so every row leads to the same screen with no extras.
        Intent dialogIntent = new Intent(ManagerActivity.this, StockInSingleModifyActivity.class);
        startActivity(dialogIntent);
    }

    /**
     * Long presses are accepted and ignored.
     */
    @Override
    public void onItemLongClick(int position, View itemView) {

    }
}
