/*
 * Shows the stock-operations screen for the signed-in user. The user is read from JSON stored in
 * shared preferences under QRUserInfo.localStorageKey, and it fills four labels. On every resume
 * it requests today's inbound and outbound totals from one of two endpoints, chosen by role id,
 * and writes three counts for each direction into the layout. Button clicks open the detail,
 * stock, inbound and outbound activities. The title bar's right title opens a confirm dialog that
 * clears the stored and in-memory user, then opens LoginActivity. The network callbacks and the
 * dialog all reach the screen through contentView.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.QrDialogPopupWindow;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.LocationUtils;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.google.gson.Gson;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StockPickActivity extends QrBaseActivity implements View.OnClickListener, OnItemClickListener {
    private static final String TAG = StockPickActivity.class.getSimpleName();

    /**
     * Set in createContentView. The response callbacks look up the count views in it and the quit
     * dialog is shown against it, so it must be assigned before either runs.
     */
    private View contentView;
    private TextView tv_role, tv_bianhao, tv_jobs, tv_depart;


    @Override
    protected View createContentView(ViewGroup container) {
        Log.d(TAG, "createContentView()");
        // With a non-null root, inflate attaches the layout to container and returns container
        // itself, so contentView is the container and the lookups below search inside it.
        this.contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_pick_stock, container);
        // All five clickable views share this activity's onClick, which dispatches on the view id.
        this.contentView.findViewById(R.id.tv_detail_c).setOnClickListener(this);
        this.contentView.findViewById(R.id.tv_detail_r).setOnClickListener(this);
        this.contentView.findViewById(R.id.stock_info).setOnClickListener(this);
        this.contentView.findViewById(R.id.btn_out).setOnClickListener(this);
        this.contentView.findViewById(R.id.btn_in).setOnClickListener(this);

        tv_role = (TextView) this.contentView.findViewById(R.id.tv_role);
        tv_bianhao = (TextView) this.contentView.findViewById(R.id.tv_bianhao);
        tv_jobs = (TextView) this.contentView.findViewById(R.id.tv_jobs);
        tv_depart = (TextView) this.contentView.findViewById(R.id.tv_depart);

        // The labels show the stored user as parsed once at creation. They are not refreshed when
        // the activity resumes.
        Gson gson = GSonUtil.createGSon();
        String str = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo qrUserInfo = gson.fromJson(str, QRUserInfo.class);
        tv_role.setText(qrUserInfo.getRole_name());
        tv_bianhao.setText(qrUserInfo.getSerialNumber());
        tv_jobs.setText(qrUserInfo.getJobs());
        tv_depart.setText(qrUserInfo.getDept());

        return this.contentView;

    }

    @Override

    protected void initTitleBar() {
        super.initTitleBar();
        // The right title is the only entry to logout on this screen. It opens the confirm dialog
        // rather than signing out at once.
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("库操作");
        getTitleBar().setRightTitle("退出登录");
        getTitleBar().setOnRightTitleClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showQuitDialog();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // Running both requests on every resume reloads the totals whenever the screen returns to
        // the front, for example after an inbound or outbound screen closes. The two callbacks
        // write to separate views, so the order of their responses does not matter.
        getTodayInStockSum();
        getTodayOutStockSum();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the location-updates listener from the shared LocationUtils instance so it is
        // not kept after this activity is destroyed.
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }

    //获取今日所有入库统计
    private void getTodayInStockSum(){
        // A successful response updates the inbound count views. A network error reaches the empty
        // onErrorResponse and leaves the counts as they were.
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isOk, String json) {
                if(isOk){
                    try {
                        // Only the first element of resultObj is read. For
                        // {"resultObj":[{"XiangShu":"5","ActualNumber":"60","JianShu":"3"}]} the
                        // three views show 5, 60 and 3. A missing key, a missing array or an empty
                        // array raises JSONException, which shows the load-failed toast.
                        JSONObject obj = (JSONObject) response.getJSONArray("resultObj").get(0);
                        // Each count is copied only when it is non-empty, so an empty value keeps
                        // the text from the previous load.
                        if (!StringUtils.isEmpty(obj.getString("XiangShu"))) {
                           ((TextView) contentView.findViewById(R.id.num_packing_x)).setText(obj.getString("XiangShu"));
                        }
                        if (!StringUtils.isEmpty(obj.getString("ActualNumber"))) {
                            ((TextView) contentView.findViewById(R.id.num_packing_j)).setText(obj.getString("ActualNumber"));
                        }
                        if (!StringUtils.isEmpty(obj.getString("JianShu"))) {
                            ((TextView) contentView.findViewById(R.id.num_single_j)).setText(obj.getString("JianShu"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(StockPickActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Both statistics requests send the same two parameters, orgid and userid, taken from the
        // stored user.
        Map<String, String> params = new HashMap<>(); // 请求参数
        String str = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        Gson gson = GSonUtil.createGSon();
        QRUserInfo userInfo = gson.fromJson(str, QRUserInfo.class);
        params.put("orgid", userInfo.getOrgid());
        params.put("userid", userInfo.getUserid());
        Log.d(TAG, "userInfo =" + userInfo);
        // Only a role id equal to the string "3" selects TotalNumberEntriesToday. Any other value,
        // including an empty one or "03", goes to GettotalNumberMiddlemenToday.
        if (userInfo != null && !StringUtils.isEmpty(userInfo.getRole_id()) && userInfo.getRole_id().equals("3")) {
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/TotalNumberEntriesToday", "正在加载...", this, true, true);

          } else{
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/GettotalNumberMiddlemenToday", "正在加载...", this, true, true);
          }
    }

    //获取今日所有出库统计
    private void getTodayOutStockSum(){
        // Mirrors the inbound request but fills the views whose ids end in _out, with the same
        // first-element parsing, skipping of empty values and failure toast.
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isOk, String json) {
                if(isOk){
                    try {
                        JSONObject obj = (JSONObject) response.getJSONArray("resultObj").get(0);
                        if (!StringUtils.isEmpty(obj.getString("XiangShu"))) {
                            ((TextView) contentView.findViewById(R.id.num_packing_x_out)).setText(obj.getString("XiangShu"));
                        }
                        if (!StringUtils.isEmpty(obj.getString("ActualNumber"))) {
                            ((TextView) contentView.findViewById(R.id.num_packing_j_out)).setText(obj.getString("ActualNumber"));
                        }
                        if (!StringUtils.isEmpty(obj.getString("JianShu"))) {
                            ((TextView) contentView.findViewById(R.id.num_single_j_out)).setText(obj.getString("JianShu"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(StockPickActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        Map<String, String> params = new HashMap<>(); // 请求参数
        String str = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        Gson gson = GSonUtil.createGSon();
        QRUserInfo userInfo = gson.fromJson(str, QRUserInfo.class);
        params.put("orgid", userInfo.getOrgid());
        params.put("userid", userInfo.getUserid());
        // Role id "3" selects GetsTotalNumberToday. Every other role selects
        // TotalNumberBrokersOutStock.
        if (userInfo != null && !StringUtils.isEmpty(userInfo.getRole_id()) && userInfo.getRole_id().equals("3")) {
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/GetsTotalNumberToday", "正在加载...", this, true, true);

        } else{
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/TotalNumberBrokersOutStock", "正在加载...", this, true, true);
        }
    }


    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 104);

        // Each case starts a new activity without extras. An id outside the five registered views
        // does nothing.
        switch (v.getId()) {
            case R.id.tv_detail_c:// 查询今日出库明细
                toShowDetailOut();
                break;
            case R.id.stock_info:// 查询库存
                Intent intentStockSum = new Intent(this, StockInfoListSumActivity.class);
                startActivity(intentStockSum);
                break;
            case R.id.tv_detail_r:// 查询今日入库明细
                toShowDetailIn();
                break;
            case R.id.btn_in:// 入库
                Intent intenti = new Intent(this, StockInActivity.class);
                startActivity(intenti);
                break;
            case R.id.btn_out:// 出库
                Intent intento = new Intent(this, StockOutActivity.class);
                startActivity(intento);
                break;
            default:
                break;

        }
    }

    /**
     * Opens today's inbound detail list, reached through the tv_detail_r click.
     */
    private void toShowDetailIn() {
        Intent intent = new Intent(this, StockInListInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Opens today's outbound detail list, reached through the tv_detail_c click.
     */
    private void toShowDetailOut() {
        Intent intent = new Intent(this, StockOutListInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Both item handlers are empty. They exist because the activity implements OnItemClickListener
     * and passes itself to the quit dialog.
     */
    @Override
    public void onItemClick(int position, View view) {

    }

    @Override
    public void onItemLongClick(int position, View view) {

    }


    /**
     * Created on the first showQuitDialog call and reused afterwards, so its buttons are wired
     * only once.
     */
    QrDialogPopupWindow dialogPopupWindowQuit;

    private void showQuitDialog(){
        // The popup fills the whole window. The activity is passed in twice, as the two trailing
        // constructor arguments.
        if (dialogPopupWindowQuit == null) {
            dialogPopupWindowQuit = new QrDialogPopupWindow(LayoutInflater.from(this)
                    .inflate(R.layout.qr_dialog_pick_layout, null), ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true, this, this);
            // Cancel only dismisses the dialog. Confirm signs out, and the activity stays open
            // only when the user cancels.
            dialogPopupWindowQuit.setText("确定退出登录吗？")
                    .setNegativeBtn(getString(R.string.str_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogPopupWindowQuit.dismiss();
                        }
                    })
                    .setPositiveBtn(getString(R.string.str_certain), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 清空登录用户信息
                            SharedPreferenceUtil.setSharedPreference(StockPickActivity.this,
                                    QRUserInfo.localStorageKey, "");
                            BaseApplication.qrUserInfo = null;
                            Intent intent = new Intent(StockPickActivity.this, LoginActivity.class);
                            startActivity(intent);
                            StockPickActivity.this.finish();
                        }
                    });
        }
        // Repeated taps on the right title do not call show again while the dialog is already
        // open.
        if (!dialogPopupWindowQuit.isShowing()) {
            dialogPopupWindowQuit.show(contentView);
        }
    }
}
