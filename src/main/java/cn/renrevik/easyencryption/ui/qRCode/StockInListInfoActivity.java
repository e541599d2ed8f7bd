/*
 * Shows today's stock-in records. Each onResume sends three independent requests: a totals query
 * that fills three counters, a packing list for recycler_info, and a single-item list for
 * recycler_info_single. Each request reads orgid and userid from the QRUserInfo JSON saved in
 * preferences, and chooses between two endpoints by whether BaseApplication.qrUserInfo has role id
 * "3". Tapping a row in either list serializes that record to JSON under "data", with isDoingStock
 * false, and opens the matching modify screen. The packing list reports taps through the
 * onItemClickListener field, while the single list uses the activity itself.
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
import cn.renrevik.easyencryption.bean.qRCode.QRInStockRecordInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.ui.adapter.qRcode.StockInPackingInfoAdapter;
import cn.renrevik.easyencryption.ui.adapter.qRcode.StockInSingleInfoAdapter;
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

public class StockInListInfoActivity extends QrBaseActivity implements View.OnClickListener,OnItemClickListener {
    private static final String TAG = StockInListInfoActivity.class.getSimpleName();
    private View contentView;


    private RecyclerView recycler_info;
    private RecyclerView recycler_info_single;
    private StockInSingleInfoAdapter stockInfoAdapter_single;
    private StockInPackingInfoAdapter stockInPackingInfoAdapter;

    @Override
    protected View createContentView(ViewGroup viewGroup) {
        Log.d(TAG, "createContentView()");
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_stock_list_info, viewGroup);

        recycler_info = (RecyclerView) contentView.findViewById(R.id.recycler_info);
        // Field initializers run during construction, before createContentView, so the packing
        // adapter receives a non-null listener.
        stockInPackingInfoAdapter = new StockInPackingInfoAdapter(this,onItemClickListener);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recycler_info.setLayoutManager(mLayoutManager);
        recycler_info.setAdapter(stockInPackingInfoAdapter);

        recycler_info_single = (RecyclerView) contentView.findViewById(R.id.recycler_info_single);
        stockInfoAdapter_single = new StockInSingleInfoAdapter(this,this);
        RecyclerView.LayoutManager mLayoutManager_single = new LinearLayoutManager(this);
        recycler_info_single.setLayoutManager(mLayoutManager_single);
        recycler_info_single.setAdapter(stockInfoAdapter_single);

        // One divider instance, drawn with qr_divider_main, is shared by both lists.
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.qr_divider_main));

        recycler_info_single.addItemDecoration(divider);
        recycler_info.addItemDecoration(divider);

        return contentView;
    }

    /**
     * Fetches today's totals and writes XiangShu, ActualNumber and JianShu into num_packing_x,
     * num_packing_j and num_single_j.
     */
    private void getTodayInStockSum() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isPromptToast, String target) {
                // The response is parsed only when the callback's isPromptToast flag is true;
                // otherwise it is ignored.
                if (isPromptToast) {
                    JSONObject resultItem;
                    try {
                        // Only the first array element is read; an empty array or a missing key
                        // throws JSONException, which ends in the load-failure toast.
                        JSONArray resultObjs = jsonObject.getJSONArray("resultObj");
                        resultItem = (JSONObject) resultObjs.get(0);
                        // A key that is present but empty leaves that counter's earlier text
                        // unchanged.
                        if (!StringUtils.isEmpty(resultItem.getString("XiangShu"))) {
                            ((TextView) contentView.findViewById(R.id.num_packing_x)).setText(resultItem.getString("XiangShu"));
                        }
                        if (!StringUtils.isEmpty(resultItem.getString("ActualNumber"))) {
                            ((TextView) contentView.findViewById(R.id.num_packing_j)).setText(resultItem.getString("ActualNumber"));
                        }
                        if (!StringUtils.isEmpty(resultItem.getString("JianShu"))) {
                            ((TextView) contentView.findViewById(R.id.num_single_j)).setText(resultItem.getString("JianShu"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(StockInListInfoActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();

                    }
                }
            }

            // Network errors are ignored here, so the counters keep their previous values.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        Map<String, String> params = new HashMap<>();
        // A saved QRUserInfo must exist, because its getters are called without a null check; the
        // same applies in the two list requests below.
        String sahrePreference = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo qrUserInfo = GSonUtil.createGSon().fromJson(sahrePreference, QRUserInfo.class);

        params.put("orgid", qrUserInfo.getOrgid());
        params.put("userid", qrUserInfo.getUserid());
        // The role comes from the application-wide BaseApplication.qrUserInfo, not from the copy
        // just parsed, so both sources must be set. Role "3" uses the first endpoint and any other
        // role the second.
        if (BaseApplication.qrUserInfo.getRole_id().equals("3")){
            // The totals and packing requests pass false for both trailing flags, while the
            // single-item request passes true; their meaning is handled inside VolleyUtil.
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/TotalNumberEntriesToday", "正在加载...", this, false,false);

        }else {
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/GettotalNumberMiddlemenToday", "正在加载...", this, false,false);

        }

    }

    /**
     * Loads today's packing records into the recycler_info adapter, with the same user fields and
     * role-based endpoint choice as the totals request.
     */
    private void getTodayPackingInStock() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isPromptToast, String target) {
                if (isPromptToast) {
                    try {
                        JSONArray resultObjs = jsonObject.getJSONArray("resultObj");
                        List<QRInStockRecordInfo> infos = new ArrayList<>();
                        for (int i = 0; i < resultObjs.length(); i++) {
                            // Each array element is read back as a string and parsed with Gson
                            // into a record.
                            QRInStockRecordInfo qrInStockRecordInfo = GSonUtil.createGSon().fromJson(resultObjs.getString(i), QRInStockRecordInfo.class);
                            // Packing records copy their shuliang value into numberPieces;
                            // single-item records below skip this step.
                            qrInStockRecordInfo.setNumberPieces(qrInStockRecordInfo.getShuliang());
                            infos.add(qrInStockRecordInfo);
                        }
                        // A fresh list is built for each response before it reaches the adapter.
                        stockInPackingInfoAdapter.setList(infos);
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        Map<String, String> params = new HashMap<>();
        String sahrePreference = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo qrUserInfo = GSonUtil.createGSon().fromJson(sahrePreference, QRUserInfo.class);

        params.put("orgid", qrUserInfo.getOrgid());
        params.put("userid", qrUserInfo.getUserid());
        if (BaseApplication.qrUserInfo.getRole_id().equals("3")){
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/GetInformationtodayPackaging", "正在加载...", this, false,false);

        }else {
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/MiddlemenInformationAboutTodayPackingstorage", "正在加载...", this, false,false);

        }

    }

    /**
     * Loads today's single-item records into recycler_info_single; it differs from the packing
     * request only in the true flags and the missing numberPieces copy.
     */
    private void getTodaySingleInStock() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isPromptToast, String target) {
                if (isPromptToast) {
                    try {
                        JSONArray resultObjs = jsonObject.getJSONArray("resultObj");
                        List<QRInStockRecordInfo> infos = new ArrayList<>();
                        for (int i = 0; i < resultObjs.length(); i++) {
                            QRInStockRecordInfo qrInStockRecordInfo = GSonUtil.createGSon().fromJson(resultObjs.getString(i), QRInStockRecordInfo.class);
                            infos.add(qrInStockRecordInfo);
                        }
                        stockInfoAdapter_single.setList(infos);
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        Map<String, String> params = new HashMap<>();
        String sahrePreference = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo qrUserInfo = GSonUtil.createGSon().fromJson(sahrePreference, QRUserInfo.class);

        params.put("orgid", qrUserInfo.getOrgid());
        params.put("userid", qrUserInfo.getUserid());
        if (BaseApplication.qrUserInfo.getRole_id().equals("3")){
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/GetInformationTodayItems", "正在加载...", this, true,true);

        }else {
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/MiddlemenInformationTodayInventory", "正在加载...", this, true,true);

        }

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("入库记录");

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    /**
     * All three requests run on every resume, so returning from a modify screen fetches the
     * records again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        getTodayInStockSum();
        getTodayPackingInStock();
        getTodaySingleInStock();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }

    @Override
    public void onClick(View view) {
        // Only the back view is handled; clicks from other views do nothing.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }


    /**
     * Listener for the packing list; it opens StockInPackingModifyActivity for the tapped record.
     */
    OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int childPosition, View view) {
            Intent intent = new Intent(StockInListInfoActivity.this, StockInPackingModifyActivity.class);
            // childPosition indexes the adapter's item list directly, so it must be a valid
            // position in that list.
            QRInStockRecordInfo qrInStockRecordInfo = stockInPackingInfoAdapter.getItemInfos().get(childPosition);
            Bundle bundle = new Bundle();
            bundle.putString("data", GSonUtil.createGSon().toJson(qrInStockRecordInfo));
            bundle.putBoolean("isDoingStock", false);
            intent.putExtras(bundle);
            startActivity(intent);

        }

        @Override
        public void onItemLongClick(int childPosition, View view) {


        }
    };

    /**
     * Listener for the single-item list, registered by passing this activity to its adapter; it
     * opens StockInSingleModifyActivity with the same "data" and isDoingStock extras as the
     * packing list.
     */
    @Override
    public void onItemClick(int childPosition, View view) {
        Intent intent = new Intent(this, StockInSingleModifyActivity.class);
        QRInStockRecordInfo qrInStockRecordInfo = stockInfoAdapter_single.getItemInfos().get(childPosition);
        Bundle bundle = new Bundle();
        bundle.putString("data", GSonUtil.createGSon().toJson(qrInStockRecordInfo));
        bundle.putBoolean("isDoingStock", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(int childPosition, View view) {
    }
}
