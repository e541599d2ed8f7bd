/*
 * Lets the user choose a product model and packing standard, then saves a product line and opens
 * CodingActivity with it. On the first start, getAllModles loads the models into
 * qrPcikProductInfosModles, makes the first one the adapter's current product and chains to
 * getPickProductLineInfo for that model's parameters, which then replace the current product.
 * Tapping row 0 or row 5 builds a picker from the models' non-empty model or packing-standard
 * values. The picked value goes through createNewTask, which either reloads parameters or changes
 * the packing standard. The sure button posts the current product to the save endpoint and
 * forwards it to CodingActivity with the returned id as its batch number.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.qRCode.QRProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnCreateNewTask;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.ui.adapter.qRcode.PickProductInfoAdapter;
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

public class CodingPickProductInfoTypesActivity extends QrBaseActivity implements View.OnClickListener, OnCreateNewTask, OnItemClickListener {
    private static final String TAG = CodingPickProductInfoTypesActivity.class.getSimpleName();
    private View contentView;
    private RecyclerView recycler_info;
    private PickProductInfoAdapter productInfoAdapter;
    /**
     * Model list from getAllModles; it supplies the options for both pickers, and onStart uses
     * whether it is empty to decide whether to fetch.
     */
    private List<QRProductInfo> qrPcikProductInfosModles = new ArrayList<>();
    /**
     * Parameter records for the chosen model; only the first of them reaches the adapter, and the
     * rest are kept here.
     */
    private List<QRProductInfo> qrPcikProductInfos = new ArrayList<>();
    /**
     * Index of the last tapped row; createNewTask reads it to decide which field a picked value
     * changes.
     */
    private int position;

    @Override
    protected View createContentView(ViewGroup parent) {
        Log.d(TAG, "createContentView()");
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_pick_product_info, parent);
        // Both buttons are handled in onClick: sure saves and moves on, back closes the screen.
        contentView.findViewById(R.id.sure).setOnClickListener(this);
        contentView.findViewById(R.id.back).setOnClickListener(this);
        recycler_info = contentView.findViewById(R.id.recycler_info);
        // This activity is the adapter's item-click listener, so row taps arrive in onItemClick.
        productInfoAdapter = new PickProductInfoAdapter(this, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recycler_info.setLayoutManager(mLayoutManager);
        recycler_info.setAdapter(productInfoAdapter);
        return contentView;
    }

    private void getAllModles() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isCache, String json) {
                if (isCache) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("resultObj");
                        // A new list is built for each response so that repeated loads do not add
                        // to earlier results.
                        qrPcikProductInfosModles = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRProductInfo qrPcikProductInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRProductInfo.class);
                            qrPcikProductInfosModles.add(qrPcikProductInfo);
                            // The first model becomes the adapter's current product, so the form
                            // has content before its parameters arrive.
                            if (i == 0) {
                                productInfoAdapter.setQrProductInfo(qrPcikProductInfo);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This check sits outside the try, so it still runs after a parse error and
                    // uses whatever models were added before the error.
                    if (!qrPcikProductInfosModles.isEmpty()) {
                        // Second request: the parameters for the first model, whose result
                        // replaces the adapter's current product.
                        getPickProductLineInfo(qrPcikProductInfosModles.get(0).getProductModel());
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Map<String, String> params = new HashMap<>();
        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo userInfo = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);
        params.put("orgid", userInfo.getOrgid());
        params.put("userid", userInfo.getUserid());
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Login/GetAllModels", "正在加载...", this, true, true);
    }

    private void getPickProductLineInfo(String ProductModel) {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isCache, String json) {
                if (isCache) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("resultObj");
                        qrPcikProductInfos = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRProductInfo qrPcikProductInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRProductInfo.class);
                            qrPcikProductInfos.add(qrPcikProductInfo);
                            // The first parameter record replaces the adapter's current product;
                            // the other records are only stored in qrPcikProductInfos.
                            if (i == 0) {
                                productInfoAdapter.setQrProductInfo(qrPcikProductInfo);
                            }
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
        Map<String, String> params = new HashMap<>();
        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        // Only the orgid and the requested model are sent.
        params.put("orgid", GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class).getOrgid());
        params.put("ProductModel", ProductModel);
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Login/GetProductParameters", "正在加载...", this, true, true);
    }

    private void saveProductLineInfo() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isCache, String json) {
                if (isCache) {
                    try {
                        // Here resultObj is a single string id, not an array.
                        String id = response.getString("resultObj");
                        QRProductInfo qrPcikProductInfo = productInfoAdapter.getQrProductInfo();
                        // The id is written into the adapter's current product object itself,
                        // which is then serialised whole into the "data" extra for CodingActivity.
                        qrPcikProductInfo.setBatchNumber(id);
                        String data = GSonUtil.createGSon().toJson(qrPcikProductInfo);
                        Intent intent = new Intent(CodingPickProductInfoTypesActivity.this, CodingActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("data", data);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Closing this screen means going back from CodingActivity skips the
                        // product choice.
                        finish();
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
        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo userInfo = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);
        // Every field below comes from the adapter's current product, which is set only after a
        // models or parameters response has arrived.
        QRProductInfo qrPcikProductInfo = productInfoAdapter.getQrProductInfo();
        params.put("UserId", userInfo.getUserid());
        params.put("ProductName", qrPcikProductInfo.getProductName());
        params.put("ProductModel", qrPcikProductInfo.getProductModel());
        params.put("ProductSpecification", qrPcikProductInfo.getProductSpecification());
        params.put("AppearanceColor", qrPcikProductInfo.getAppearanceColor());
        params.put("PackingStandard", qrPcikProductInfo.getPackingStandard());
        params.put("orgid", userInfo.getOrgid());
        params.put("ProductCategory", qrPcikProductInfo.getProductCategory());
        // An empty image link is sent as an empty string; the other fields are passed on as they
        // are.
        params.put("ProductImageLink", StringUtils.isEmpty(qrPcikProductInfo.getProductImageLink()) ? "" : qrPcikProductInfo.getProductImageLink());
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Login/ProductLineSave", "正在加载...", this, true, true);
    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("选择产品信息");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        // Models are fetched only while the list is empty, so a later start after a successful
        // load does not fetch again, but an empty server answer leads to another fetch on each
        // start.
        if (qrPcikProductInfosModles.isEmpty()) {
            getAllModles();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                saveProductLineInfo();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void createNewTask(String data) {
        Log.d(TAG, "position =" + position);
        Log.d(TAG, "data =" + data);
        // Row 0 reloads the parameters for the picked model, and row 5 sets the packing standard;
        // any other stored position changes nothing.
        switch (position) {
            case 0:
                //型号
                getPickProductLineInfo(data);
                break;
            case 5:
                //装箱标准
                productInfoAdapter.getQrProductInfo().setPackingStandard(data);
                productInfoAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onItemClick(int position, View view) {
        this.position = position;
        List<String> list = new ArrayList<>();
        // Options for both pickers come from the model list, skipping empty values and keeping
        // duplicates; for example, standards "A", "" and "A" give the options A, A for row 5.
        for (QRProductInfo qrPcikProductInfo : qrPcikProductInfosModles) {
            switch (position) {
                case 0:
                    if (!StringUtils.isEmpty(qrPcikProductInfo.getProductModel())) {
                        list.add(qrPcikProductInfo.getProductModel());
                    }
                    break;

                case 5:
                    if (!StringUtils.isEmpty(qrPcikProductInfo.getPackingStandard())) {
                        list.add(qrPcikProductInfo.getPackingStandard());
                    }
                    break;
            }
        }
        // Only rows 0 and 5 open a picker; taps on other rows just record the position.
        if (position == 0) {
            Utils.onSinglePicker(this, "选择产品型号", list, new OnItemPickListener<String>() {
                @Override
                public void onItemPicked(int index, String item) {
                    // The picked item goes to createNewTask, which reads the position stored at
                    // the start of this method.
                    createNewTask(item);
                }
            });
        } else if (position == 5) {
            Utils.onSinglePicker(this, "选择装箱标准", list, new OnItemPickListener<String>() {
                @Override
                public void onItemPicked(int index, String item) {
                    createNewTask(item);
                }
            });
        }
    }

    @Override
    public void onItemLongClick(int position, View view) {

    }
}
