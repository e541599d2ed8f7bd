/*
 * Shows today's outgoing-stock records: three totals plus two lists, one for packed records and
 * one for single-product records. Every onResume fires three independent requests, so the screen
 * reloads whenever it returns to the foreground, including after a modify screen closes. Their
 * responses can arrive in any order, but each writes only its own views. Each request chooses its
 * endpoint by whether BaseApplication.qrUserInfo has role id "3", and takes orgid and userid from
 * the stored login JSON. Tapping a record serialises it to JSON and opens the matching modify
 * activity with isDoingStock set to false.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.qRCode.QROutStockRecordInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.ui.adapter.qRcode.StockOutPackingInfoAdapter;
import cn.renrevik.easyencryption.ui.adapter.qRcode.StockOutSingleInfoAdapter;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.LocationUtils;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockOutListInfoActivity extends QrBaseActivity implements View.OnClickListener, OnItemClickListener {
    private final static String TAG = StockOutListInfoActivity.class.getSimpleName();

    /**
     * Backs recycler_info. Its clicks go to the onItemClickListener field rather than to this
     * activity.
     */
    private StockOutPackingInfoAdapter stockOutPackingInfoAdapter;
    /**
     * Backs recycler_info_single. Its clicks reach this activity's own onItemClick.
     */
    private StockOutSingleInfoAdapter stockOutSingleInfoAdapter;
    private View contentView;
    private RecyclerView recycler_info_single;
    private RecyclerView recycler_info;

    @Override
    protected View createContentView(ViewGroup viewGroup) {
        Log.d(TAG, "createContentView()");
        contentView = LayoutInflater.from(this).
                inflate(R.layout.activity_qrcode_stock_list_info, viewGroup);

        recycler_info = (RecyclerView) contentView.findViewById(R.id.recycler_info);

        // The onItemClickListener field is assigned by its initializer when the activity object is
        // constructed, so it is already non-null here.
        stockOutPackingInfoAdapter = new StockOutPackingInfoAdapter(this, onItemClickListener);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(this);

        recycler_info.setLayoutManager(lm);
        recycler_info.setAdapter(stockOutPackingInfoAdapter);

        recycler_info_single = (RecyclerView) contentView.findViewById(R.id.recycler_info_single);
        stockOutSingleInfoAdapter = new StockOutSingleInfoAdapter(this, this);
        RecyclerView.LayoutManager lms = new LinearLayoutManager(this);

        recycler_info_single.setLayoutManager(lms);

        recycler_info_single.setAdapter(stockOutSingleInfoAdapter);

        //设置间距
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.qr_divider_main));
        // One divider instance decorates both lists.
        recycler_info_single.addItemDecoration(divider);
        recycler_info.addItemDecoration(divider);

        return contentView;
    }

    /**
     * Handles packing-list taps. The record at childPosition in the packing adapter's item list is
     * turned into JSON and handed to StockOutPackingModifyActivity under "data", with isDoingStock
     * false.
     */
    OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int childPosition, View view) {
            Intent intent = new Intent(StockOutListInfoActivity.this, StockOutPackingModifyActivity.class);
            Bundle bundle = new Bundle();

            bundle.putString("data", GSonUtil.createGSon().toJson(stockOutPackingInfoAdapter.getItemInfos().get(childPosition)));
            bundle.putBoolean("isDoingStock", false);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void onItemLongClick(int childPosition, View view) {

        }
    };

    /**得到今日出库汇总**/
    private void getTodayOutStockSum() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String msg) {
                if (isSuccess) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        // Only the first element of resultObj is read. An empty array makes get(0)
                        // throw JSONException, which lands in the catch and shows the
                        // parse-failure toast.
                        JSONObject jsonObjects = (JSONObject) jsonArray.get(0);

                        // getString throws JSONException when a key is absent. The fields are read
                        // in the order XiangShu, ActualNumber, JianShu, so a missing key keeps the
                        // views after it unchanged and shows the toast. An empty value just leaves
                        // that view's existing text.
                        if (!StringUtils.isEmpty(jsonObjects.getString("XiangShu"))) {
                            ((TextView)contentView.findViewById(R.id.num_packing_x)).setText(jsonObjects.getString("XiangShu"));
                        }

                        // ActualNumber fills the packed-pieces view num_packing_j, and JianShu
                        // below fills num_single_j.
                        if (!StringUtils.isEmpty(jsonObjects.getString("ActualNumber"))) {
                            ((TextView)contentView.findViewById(R.id.num_packing_j)).setText(jsonObjects.getString("ActualNumber"));
                        }

                        if (!StringUtils.isEmpty(jsonObjects.getString("JianShu"))) {
                            ((TextView)contentView.findViewById(R.id.num_single_j)).setText(jsonObjects.getString("JianShu"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(StockOutListInfoActivity.this, "出库汇总数据解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Map<String, String> params = new HashMap<>();
        String loginInfo = SharedPreferenceUtil.getSahrePreference(this,
                QRUserInfo.localStorageKey);
        QRUserInfo qrUserInfoNew = GSonUtil.createGSon().fromJson(loginInfo, QRUserInfo.class);
        // Same orgid and userid scoping as the other two fetches, read fresh from stored login
        // JSON on each call.
        params.put("orgid", qrUserInfoNew.getOrgid());
        params.put("userid", qrUserInfoNew.getUserid());
        // Role id "3" uses GetsTotalNumberToday; other roles use TotalNumberBrokersOutStock.
        if (BaseApplication.qrUserInfo.getRole_id().equals("3")) {
            volleyUtil.getFromServiceByString(params,
                    "http://203.0.113.10:9001/api/Warehouse/GetsTotalNumberToday", "正在加载...", this, false, false);
        } else {
            volleyUtil.getFromServiceByString(params,
                    "http://203.0.113.10:9001/api/Warehouse/TotalNumberBrokersOutStock", "正在加载...", this, false, false);
        }
    }

    /**得到包装的出库**/
    private void getTodayPackingOutStock() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String msg) {
                if (isSuccess) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");

                        List<QROutStockRecordInfo> qrInStockRecordInfoList = new ArrayList<>();

                        for (int i= 0; i< jsonArray.length(); i++) {
                            QROutStockRecordInfo qrOutStockRecordInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), QROutStockRecordInfo.class);
                            // Copies Shuliang into NumberPieces. The record given to the adapter,
                            // and later serialised for the packing modify screen, then carries
                            // that count as its piece number.
                            qrOutStockRecordInfo.setNumberPieces(qrOutStockRecordInfo.getShuliang());
                            qrInStockRecordInfoList.add(qrOutStockRecordInfo);
                        }

                        // A fresh list is built on every response and passed to the adapter whole.
                        stockOutPackingInfoAdapter.setList(qrInStockRecordInfoList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Map<String, String> params = new HashMap<>();
        String loginInfo = SharedPreferenceUtil.getSahrePreference(this,
                QRUserInfo.localStorageKey);
        QRUserInfo qrUserInfoNew = GSonUtil.createGSon().fromJson(loginInfo, QRUserInfo.class);
        params.put("orgid", qrUserInfoNew.getOrgid());
        params.put("userid", qrUserInfoNew.getUserid());
        // Role id "3" uses GetInformationTodayPacking; other roles use
        // MiddlemaninformationPackingToday.
        if (BaseApplication.qrUserInfo.getRole_id().equals("3")) {
            volleyUtil.getFromServiceByString(params,
                    "http://203.0.113.10:9001/api/Warehouse/GetInformationTodayPacking", "正在加载...", this, false, false);
        } else {
            volleyUtil.getFromServiceByString(params,
                    "http://203.0.113.10:9001/api/Warehouse/MiddlemaninformationPackingToday", "正在加载...", this, false, false);
        }
    }

    /**得到今天的出库单个产品和的出库**/
    private void getTodaySingOutStock() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String msg) {
                if (isSuccess) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");

                        List<QROutStockRecordInfo> qrInStockRecordInfoList = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Unlike the packing fetch, records are kept exactly as parsed, with
                            // no Shuliang copy.
                            QROutStockRecordInfo qrOutStockRecordInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), QROutStockRecordInfo.class);
                            qrInStockRecordInfoList.add(qrOutStockRecordInfo);
                        }

                        stockOutSingleInfoAdapter.setList(qrInStockRecordInfoList);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Map<String, String> params = new HashMap<>();
        String loginInfo = SharedPreferenceUtil.getSahrePreference(this,
                QRUserInfo.localStorageKey);
        QRUserInfo qrUserInfoNew = GSonUtil.createGSon().fromJson(loginInfo, QRUserInfo.class);
        params.put("orgid", qrUserInfoNew.getOrgid());
        params.put("userid", qrUserInfoNew.getUserid());
        // Role id "3" uses GetProductDeliveryInformationToday; other roles use
        // MiddlemaninformationAboutTodayProductShipment. Only this fetch passes true for the last
        // two getFromServiceByString arguments.
        if (BaseApplication.qrUserInfo.getRole_id().equals("3")) {
            volleyUtil.getFromServiceByString(params,
                    "http://203.0.113.10:9001/api/Warehouse/GetProductDeliveryInformationToday", "正在加载...", this, true, true);
        } else {
            volleyUtil.getFromServiceByString(params,
                    "http://203.0.113.10:9001/api/Warehouse/MiddlemaninformationAboutTodayProductShipment", "正在加载...", this, true, true);
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("出库记录");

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
        // The three fetches run independently on every resume. One whose response is unsuccessful
        // or fails to parse leaves its views with their previous contents.
        getTodayOutStockSum();// 获取今天出库的汇总
        getTodayPackingOutStock();// 获取今天出库的包装
        getTodaySingOutStock();// 获取今天的单个物品的和的出库
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back view id is handled; clicks on any other view do nothing.
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(int childPosition, View view) {
        // Single-product taps open StockOutSingleModifyActivity with the tapped record as JSON
        // under "data" and isDoingStock false, the same bundle shape the packing handler uses.
        Intent intent = new Intent(this, StockOutSingleModifyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("data", GSonUtil.createGSon().toJson(stockOutSingleInfoAdapter.getItemInfos().get(childPosition)));
        bundle.putBoolean("isDoingStock", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(int childPosition, View view) {

    }
}
