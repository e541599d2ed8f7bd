/*
 * Shows a confirmation screen with the logged-in user, the product the line is working on, and how
 * many products this user coded and packed today. Product details come from the "data" extra when
 * the intent carries extras. Without extras they come from a server request. Each onResume fetches
 * both of today's record lists again, shows their counts, and keeps them as JSON strings. The
 * confirm button passes those strings and the product JSON on to CodingTakeSingleActivity. The
 * back key, the title back arrow and the repick button share one exit dialog. The right title
 * opens a logout dialog, and both dialogs empty the shared static list before leaving.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.qRCode.QRCodingProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRCodingRecordInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRPackingRecordInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnCreateNewTask;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.QrDialogPopupWindow;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.LocationUtils;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.bumptech.glide.Glide;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：确认信息的界面
 */

public class CodingActivity extends QrBaseActivity implements View.OnClickListener, OnCreateNewTask, OnItemClickListener {

    private static final String TAG = CodingActivity.class.getSimpleName();

    /**
     * Root view kept in a field so the network callbacks can find views after createContentView
     * returns, and so both dialogs have a view to anchor to.
     */
    private View contentView;

    private TextView tv_name;
    private TextView tv_role;
    private TextView tv_bianhao;
    private TextView tv_jobs;
    private TextView tv_depart;
    private TextView tv_model;
    private TextView tv_spec;
    private TextView tv_color;
    private TextView tv_standar;

    /**
     * Set from the intent extra or from the server reply, and serialized into the "data" extra by
     * the confirm button. Stays null until the server answers when the screen opens without
     * extras.
     */
    private QRProductInfo qrProductInfo;

    /**
     * Batch of the current product. It is shown in the exit dialog message and passed to the
     * not-packed list; it is null until product info is loaded.
     */
    private String batchNumber;
    private String standard;


    /**
     * JSON array of today's coding records, rebuilt on each successful response. It is null before
     * the first one, so the confirm button can pass null under "data_c".
     */
    private String qrCodingRecords;
    /**
     * JSON array of today's packing records, filled the same way and passed under "data_p".
     */
    private String qrPackingRecords;

    /**
     * Public and static, so it outlives this activity. It is replaced with an empty list when this
     * screen is created and when either dialog's confirm button is pressed.
     */
    public static List<QRCodingProductInfo> qRCodingProductInfosTemp = new ArrayList<>();

    @Override
    protected View createContentView(ViewGroup viewGroup) {
        Log.d(TAG, "createContentView()");

        // Each visit to this screen starts with an empty shared list.
        qRCodingProductInfosTemp = new ArrayList<>();

        // With a non-null root, inflate attaches the layout to viewGroup and returns viewGroup
        // itself. findViewById on it still reaches the inflated children.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_sure_info, viewGroup);
        // All five click targets are handled by the onClick switch below.
        contentView.findViewById(R.id.tv_detail_c).setOnClickListener(this);
        contentView.findViewById(R.id.tv_detail_b).setOnClickListener(this);
        contentView.findViewById(R.id.sure).setOnClickListener(this);
        contentView.findViewById(R.id.repick).setOnClickListener(this);
        contentView.findViewById(R.id.btn_not_P).setOnClickListener(this);

        // 公用产品信息
        tv_name = (TextView) contentView.findViewById(R.id.tv_name);
        tv_role = (TextView) contentView.findViewById(R.id.tv_role);
        tv_bianhao = (TextView) contentView.findViewById(R.id.tv_bianhao);
        tv_jobs = (TextView) contentView.findViewById(R.id.tv_jobs);
        tv_depart = (TextView) contentView.findViewById(R.id.tv_depart);
        tv_model = (TextView) contentView.findViewById(R.id.tv_model);
        tv_spec = (TextView) contentView.findViewById(R.id.tv_spec);
        tv_color = (TextView) contentView.findViewById(R.id.tv_color);
        tv_standar = (TextView) contentView.findViewById(R.id.tv_standar);

        // 读取本地保存的用户信息
        QRUserInfo qrUserInfo = GSonUtil.createGSon().fromJson(SharedPreferenceUtil.getSahrePreference(this,
                QRUserInfo.localStorageKey), QRUserInfo.class);

        // User info is read from the JSON saved in shared preferences. Only the role name falls
        // back to empty text when StringUtils.isEmpty reports it empty; the other fields are set
        // as stored.
        tv_role.setText(StringUtils.isEmpty(qrUserInfo.getRole_name()) ? "" : qrUserInfo.getRole_name());
        tv_bianhao.setText(qrUserInfo.getSerialNumber());
        tv_jobs.setText(qrUserInfo.getJobs());
        tv_depart.setText(qrUserInfo.getDept());

        // Any extras at all select the intent branch, which then expects product JSON under
        // "data". Without extras the server request runs asynchronously, so the product fields
        // stay blank until it replies.
        if (getIntent().getExtras() == null) {
            // 查询出产线负责的产品信息
            getRecentProductLineInfo();
        } else {
            qrProductInfo = GSonUtil.createGSon().fromJson(getIntent().getExtras().getString("data"), QRProductInfo.class);
            batchNumber = qrProductInfo.getBatchNumber();
            standard = qrProductInfo.getPackingStandard();

            tv_name.setText(qrProductInfo.getProductName());
            tv_model.setText(qrProductInfo.getProductModel());
            tv_spec.setText(qrProductInfo.getProductSpecification());
            tv_color.setText(qrProductInfo.getAppearanceColor());
            tv_standar.setText(qrProductInfo.getPackingStandard());

            // Glide loads the product image link into iv_image.
            Glide.with(this).load(qrProductInfo.getProductImageLink()).into((ImageView) contentView.findViewById(R.id.iv_image));
        }
        return contentView;
    }

    /**
     * 获取最近的产品信息
     */
    private void getRecentProductLineInfo() {
        // On success, "resultObj" is read as a string and parsed into QRProductInfo, filling the
        // same fields as the intent branch. A missing key throws JSONException, which is caught
        // and leaves the fields as they were.
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObjectTotal, boolean success, String json) {
                if (success) {
                    try {
                        String data = jsonObjectTotal.getString("resultObj");

                        qrProductInfo = GSonUtil.createGSon().fromJson(data, QRProductInfo.class);

                        batchNumber = qrProductInfo.getBatchNumber();
                        standard = qrProductInfo.getPackingStandard();

                        tv_name.setText(qrProductInfo.getProductName());
                        tv_model.setText(qrProductInfo.getProductModel() );
                        tv_spec.setText(qrProductInfo.getProductSpecification() );
                        tv_color.setText(qrProductInfo.getAppearanceColor());
                        tv_standar.setText(qrProductInfo.getPackingStandard() );

                        Glide.with(CodingActivity.this).load(qrProductInfo.getProductImageLink()).into((ImageView) contentView.findViewById(R.id.iv_image));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        // The product line is looked up by the orgid of the stored user.
        Map<String, String> params = new HashMap<>();
        String info = SharedPreferenceUtil.getSahrePreference(CodingActivity.this, QRUserInfo.localStorageKey);
        QRUserInfo qrUserInfo = GSonUtil.createGSon().fromJson(info, QRUserInfo.class);
        params.put("orgid", qrUserInfo.getOrgid());

        // This request passes true for both trailing VolleyUtil flags, while the two record
        // requests pass false.
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Login/GetProductLine", "正在加载...", CodingActivity.this, true, true);

    }

    /**
     * 获取今日已经包过装(封装好)的产品
     */
    private void getTodayPackingProductInfo() {
        // Each element of the "resultObj" array is parsed into QRPackingRecordInfo. The list size
        // goes into tv_p, and the list is serialized into qrPackingRecords. For example, three
        // records show "3" and store a three-element JSON array.
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObjectTotal, boolean success, String json) {
                if (success) {
                    try {

                        List<QRPackingRecordInfo> qrPackingRecordInfos = new ArrayList<>();

                        JSONArray resultObj = jsonObjectTotal.getJSONArray("resultObj");
                        for (int i = 0; i < resultObj.length(); i++) {

                            // getString(i) yields each element's JSON text, which Gson then
                            // parses.
                            QRPackingRecordInfo qrPackingRecordInfo = GSonUtil.createGSon().fromJson(resultObj.getString(i), QRPackingRecordInfo.class);

                            qrPackingRecordInfos.add(qrPackingRecordInfo);
                        }

                        ((TextView) contentView.findViewById(R.id.tv_p)).setText(String.valueOf(qrPackingRecordInfos.size()));

                        qrPackingRecords = GSonUtil.createGSon().toJson(qrPackingRecordInfos);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });


        // Both record requests identify the user by userid and orgid from the stored login.
        Map<String, String> params = new HashMap<>();

        String info = SharedPreferenceUtil.getSahrePreference(CodingActivity.this, QRUserInfo.localStorageKey);

        QRUserInfo userInfo = GSonUtil.createGSon().fromJson(info, QRUserInfo.class);

        params.put("userid", userInfo.getUserid());
        params.put("orgid", userInfo.getOrgid());

        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Login/GetTodayPackaging", "正在加载...", CodingActivity.this, false, false);

    }


    /**
     * 获取今日贴码的产品信息
     */
    private void getTodayCodingProductInfo() {
        // Same flow as the packing request, but for coding records: the count goes into tv_c and
        // the JSON into qrCodingRecords.
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObjectTotal, boolean success, String json) {
                if (success) {
                    try {

                        List<QRCodingRecordInfo> qrCodingRecordInfos = new ArrayList<>();

                        JSONArray resultObj = jsonObjectTotal.getJSONArray("resultObj");
                        for (int i = 0; i < resultObj.length(); i++) {

                            QRCodingRecordInfo qrCodingRecordInfo = GSonUtil.createGSon().fromJson(resultObj.getString(i), QRCodingRecordInfo.class);

                            qrCodingRecordInfos.add(qrCodingRecordInfo);
                        }

                        ((TextView) contentView.findViewById(R.id.tv_c)).setText(String.valueOf(qrCodingRecordInfos.size()));

                        qrCodingRecords = GSonUtil.createGSon().toJson(qrCodingRecordInfos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Unlike the other two requests, a network error here opens the product pick screen
            // and closes this one.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // 跳转到领取产品信息的界面
                Intent intent = new Intent(CodingActivity.this, CodingPickProductInfoTypesActivity.class);
                startActivity(intent);
                finish();
            }
        });


        Map<String, String> params = new HashMap<>();

        String info = SharedPreferenceUtil.getSahrePreference(CodingActivity.this, QRUserInfo.localStorageKey);

        QRUserInfo userInfo = GSonUtil.createGSon().fromJson(info, QRUserInfo.class);

        params.put("userid", userInfo.getUserid());
        params.put("orgid", userInfo.getOrgid());

        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Login/GetProductCodeRecord", "正在加载...", CodingActivity.this, false, false);

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The back arrow uses the same exit dialog as the back key, and the right title opens the
        // logout dialog.
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("信息确认");
        getTitleBar().getBackImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTisDialog();
            }
        });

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


        // Both requests run on every resume, so the counts and stored JSON refresh when returning
        // from the detail screens. The two replies may arrive in either order.
        getTodayCodingProductInfo();
        getTodayPackingProductInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the listener held by the LocationUtils instance for this context.
        LocationUtils.getInstance(CodingActivity.this).removeLocationUpdatesListener();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_detail_c:
                toShowCodingDetail();
                break;
            case R.id.tv_detail_b:
                toShowPackingDetail();
                break;
            case R.id.sure:

                // If either record reply has not arrived yet, its extra is null.
                Intent intent = new Intent(CodingActivity.this, CodingTakeSingleActivity.class);
                Bundle bundle = new Bundle();

                bundle.putString("data_p", qrPackingRecords);
                bundle.putString("data_c", qrCodingRecords);
                // If the product reply has not arrived, qrProductInfo is null and Gson writes the
                // text "null".
                bundle.putString("data", GSonUtil.createGSon().toJson(qrProductInfo));
                intent.putExtras(bundle);
                startActivity(intent);

                break;

            // 封装未完成的批次
            case R.id.btn_not_P:
                // The not-packed list receives only the batch number.
                Intent intentP = new Intent(CodingActivity.this, CodingNotPackingListInfoActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("batchNumber", batchNumber);
                intentP.putExtras(bundle1);
                startActivity(intentP);
                break;

            // 重新领取
            case R.id.repick:
                showTisDialog();
                break;
        }
    }

    private void toShowCodingDetail() {
        Intent intent = new Intent(CodingActivity.this, CodingSingleListInfoActivity.class);
        Bundle bundle = new Bundle();
        // The list screen is opened with current set to "-1".
        bundle.putString("current", "-1");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void toShowPackingDetail() {
        Intent intent = new Intent(CodingActivity.this, CodingPackingListInfoActivity.class);
        Bundle bundle = new Bundle();
        // The packing list is started with an empty bundle.
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void createNewTask(String companyName) {

    }

    @Override
    public void onItemClick(int childPosition, View clickView) {

    }

    @Override
    public void onItemLongClick(int childPosition, View clickView) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown  keyCode=" + keyCode);
        // Every key press is logged, and the back key opens the exit dialog. The method returns
        // false for all keys and does not call super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Log.d(TAG, "do it");
            showTisDialog();
        }
        return false;
    }

    /**
     * Created on first use and then reused. The message is set again each time it opens, so it
     * shows the current batch number.
     */
    QrDialogPopupWindow dialogPopupWindow;

    /**
     * The dialog is built and its buttons wired only on first call. Confirming empties the shared
     * list, opens the pick screen, and finishes this activity.
     */
    private void showTisDialog() {

        if (dialogPopupWindow == null) {
            dialogPopupWindow = new QrDialogPopupWindow(LayoutInflater.from(this).
                    inflate(R.layout.qr_dialog_pick_layout, null), WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true, this, CodingActivity.this);

            dialogPopupWindow.setText("产品批次" + batchNumber + "正在进行产品的赋码和包装操作，确定要退出次产品批次吗？").setNegativeBtn(getString(R.string.str_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogPopupWindow.dismiss();
                }
            }).setPositiveBtn(getString(R.string.str_certain), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // clear() empties the list for anyone still holding the old reference, and the
                    // new assignment gives later users a fresh list.
                    qRCodingProductInfosTemp.clear();
                    qRCodingProductInfosTemp = new ArrayList<>();

                    Intent intent = new Intent(CodingActivity.this, CodingPickProductInfoTypesActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

        }
        // The isShowing check stops repeated back presses from showing the dialog a second time.
        if (!dialogPopupWindow.isShowing()) {
            dialogPopupWindow.setText("产品批次" + batchNumber + "正在进行产品的赋码和包装操作，确定要退出次产品批次吗？");
            dialogPopupWindow.show(contentView);
        }
    }

    /**
     * The logout dialog is created on first use; its message is fixed, so unlike the exit dialog
     * it is not reset on each show.
     */
    QrDialogPopupWindow dialogPopupWindowQuit;

    private void showQuitDialog() {

        if (dialogPopupWindowQuit == null) {
            dialogPopupWindowQuit = new QrDialogPopupWindow(LayoutInflater.from(this).
                    inflate(R.layout.qr_dialog_pick_layout, null), WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true, this, CodingActivity.this);

            dialogPopupWindowQuit.setText("确定退出登录吗？").setNegativeBtn(getString(R.string.str_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogPopupWindowQuit.dismiss();
                }
            }).setPositiveBtn(getString(R.string.str_certain), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    qRCodingProductInfosTemp.clear();
                    qRCodingProductInfosTemp = new ArrayList<>();

                    // Blanking the saved user JSON and BaseApplication.qrUserInfo removes the
                    // login before LoginActivity opens.
                    SharedPreferenceUtil.setSharedPreference(CodingActivity.this, QRUserInfo.localStorageKey, "");

                    BaseApplication.qrUserInfo = null;

                    Intent intent = new Intent(CodingActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

        }
        if (!dialogPopupWindowQuit.isShowing()) {
            dialogPopupWindowQuit.show(contentView);
        }
    }
}
