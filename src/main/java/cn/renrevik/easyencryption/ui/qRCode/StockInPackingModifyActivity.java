/*
 * Shows one packing record so its source and delivery person can be edited, then saves the change
 * either through a server request or to the local database. On creation it parses the record from
 * the intent's "data" extra and hands it to the adapter. It then starts two loads: the pick-list
 * parameters, and the packing info, whose response chains into a details request that fills the
 * header text views. Row taps from the adapter store the tapped position and open a single-choice
 * picker built from the loaded parameters. The picked value reaches the adapter's record through
 * createNewTask, and the confirm button chooses the save path from the record's in-stock flag.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.qRCode.QRCodingProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRInStockRecordInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRStockParamters;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnCreateNewTask;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.ui.adapter.qRcode.UserInfoInStockPackingModifyAdapter;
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

/**
 * @desc 入库修改界面
 */

public class StockInPackingModifyActivity extends QrBaseActivity
        implements View.OnClickListener,OnCreateNewTask, OnItemClickListener{
    private static final String TAG = StockInPackingModifyActivity.class.getSimpleName();

    private RecyclerView recycler_user_info;

    private UserInfoInStockPackingModifyAdapter productUserInfoAdapter;

    /**
     * Record parsed from the intent; the local save path copies the edited fields onto this object
     * and passes it to DBManager.
     */
    private QRInStockRecordInfo qrInStockRecordInfo;

    private TextView tv_name, tv_model, tv_spec, tv_color;
    private TextView tv_standar;

    /**
     * Parameter entries loaded by getInStockParams; it starts empty, so a picker opened before
     * that request answers has no items.
     */
    private List<QRStockParamters> qrStockRecordInfoListPick = new ArrayList<>();

    private View contentView;

    /**
     * Row index of the last adapter click, set in onItemClick and read later in createNewTask to
     * choose which record field the picked value goes into; only 2 and 3 have an effect.
     */
    private int position;
    /**
     * Copied from the intent extra; its inverse becomes the record's in-stock flag.
     */
    private boolean isDoingStock=false;


    @Override
    protected View createContentView(ViewGroup container) {
        Log.d(TAG, "createContentView()");

        // With a non-null container, this two-argument inflate attaches the layout to it and
        // returns the container itself, so the lookups below search the container.
        contentView = LayoutInflater.from(this)
                .inflate(R.layout.activity_qrcode_sure_info_stock_modify, container);

        contentView.findViewById(R.id.sure).setOnClickListener(this);
        contentView.findViewById(R.id.sure).setOnClickListener(this);
        contentView.findViewById(R.id.back).setOnClickListener(this);

        tv_model = (TextView) contentView.findViewById(R.id.tv_model);
        tv_spec = (TextView) contentView.findViewById(R.id.tv_spec);
        tv_color = (TextView) contentView.findViewById(R.id.tv_color);
        tv_standar = (TextView) contentView.findViewById(R.id.tv_standar);
        tv_name = (TextView) contentView.findViewById(R.id.tv_name);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_user_info = (RecyclerView) contentView.findViewById(R.id.recycler_user_info);
        productUserInfoAdapter = new UserInfoInStockPackingModifyAdapter(this, this);
        recycler_user_info.setLayoutManager(layoutManager);
        recycler_user_info.setAdapter(productUserInfoAdapter);

        // Requires the launching intent to carry a "data" extra holding the record as JSON; every
        // later step reads fields of this record.
        qrInStockRecordInfo = GSonUtil.createGSon().
                fromJson(getIntent().getExtras().getString("data"), QRInStockRecordInfo.class);
        isDoingStock = getIntent().getExtras().getBoolean("isDoingStock");

        // Inverted here: with isDoingStock false, isInStock() is true and confirm calls
        // modifyInfo; with isDoingStock true, confirm calls modifyInfoLocal.
        qrInStockRecordInfo.setInStock(!isDoingStock);

        productUserInfoAdapter.setQrInStockRecordInfo(qrInStockRecordInfo);


        // The parameter load and the packing load below each answer through their own callback and
        // update separate state.
        getInStockParams();

        getPackingInfo();

        return contentView;
    }

    //获取入库选择列表
    private void getInStockParams() {

        // The callback fills the pick list from the array under resultObj, one QRStockParamters
        // per element.
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isError, String errorInfo) {

                if (isError) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("resultObj");

                        // A fresh list on each response, so entries from an earlier load are
                        // dropped; a JSONException partway through leaves the elements parsed
                        // before it.
                        qrStockRecordInfoListPick = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            qrStockRecordInfoListPick.add(GSonUtil.createGSon().
                                    fromJson(jsonArray.getString(i), QRStockParamters.class));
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

        // The logged-in user's JSON is read from shared preferences to supply the organisation id;
        // the request is scoped to that orgid and to the 入库 link name.
        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo info = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);

        params.put("orgid", info.getOrgid());
        params.put("LinkName", "入库");

        volleyUtil.getFromServiceByString(
                params,
                "http://203.0.113.10:9001/api/Warehouse/GetStorageOutParameters",
                "正在加载...",
                this,
                true,
                true);
    }


    //获取入库信息接口
    private void getPackingInfo() {

        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isError, String errorInfo) {
                if (isError) {

                    try {
                        // Only element 0 of resultObj is parsed; an empty array makes getString(0)
                        // throw JSONException, which lands in the catch and shows the load-failure
                        // toast.
                        JSONArray jsonArray = response.getJSONArray("resultObj");
                        QRProductInfo qrProductInfo = GSonUtil.createGSon().
                                fromJson(jsonArray.getString(0), QRProductInfo.class);

                        // The packing standard is set from the array length plus a unit suffix, so
                        // three elements give "3件".
                        qrProductInfo.setPackingStandard("" + jsonArray.length()+"件");
                        // The details request is only sent from this response, and it uses the
                        // packing number returned by the server rather than the one from the
                        // intent, so the header views stay empty until both calls have answered.
                        getPackingDetails(qrProductInfo.getPackingNumber());

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(StockInPackingModifyActivity.this, "包装信息加载失败！", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        Map<String, String> params = new HashMap<>();

        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo info = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);

        // The packing number of the intent record is the lookup key for the package information.
        params.put("PackingNumber", qrInStockRecordInfo.getPackingNumber());

        volleyUtil.getFromServiceByString(
                params,
                "http://203.0.113.10:9001/api/Login/CurrentPackageInformation",
                "正在加载...",
                this,
                true,
                true);
    }


    //查询包装信息
    private void getPackingDetails(String PackingNumber) {

        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isError, String errorInfo) {
                if (isError) {

                    try {
                        JSONArray jsonArray = response.getJSONArray("resultObj");
                        // Each element is parsed into this list; only index 0 fills the header
                        // views.
                        List<QRCodingProductInfo> qrCodingProductInfoList = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRCodingProductInfo qrCodingProductInfo = GSonUtil.createGSon().
                                    fromJson(jsonArray.getString(i), QRCodingProductInfo.class);

                            qrCodingProductInfoList.add(qrCodingProductInfo);

                            if (i == 0) {
                                tv_name.setText(qrCodingProductInfo.getProductname());
                                tv_model.setText(qrCodingProductInfo.getProductModel());
                                tv_spec.setText(qrCodingProductInfo.getProductSpecification());
                                tv_color.setText(qrCodingProductInfo.getAppearanceColor());
                                // Utils.getNumbers is applied to the packing standard before
                                // display; the other four fields are shown as received.
                                tv_standar.setText(Utils.getNumbers(qrCodingProductInfo.getPackingStandard()));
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
        params.put("PackingNumber", PackingNumber);

        volleyUtil.getFromServiceByString(
                params,
                "http://203.0.113.10:9001/api/Login/PackageDetails",
                "正在加载...",
                this,
                true,
                true);
    }

    //修改（已入库数据，按角色调用不同接口）
    private void modifyInfo() {

        // Both required fields are checked on the adapter's record, which holds the picker
        // choices; either one empty stops with a toast and no request is sent.
        if (StringUtils.isEmpty(productUserInfoAdapter.getQrInStockRecordInfo().getSourceProducts())) {
            Toast.makeText(this, "来源不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isEmpty(productUserInfoAdapter.getQrInStockRecordInfo().getDeliveryMan())) {
            Toast.makeText(this, "送货人不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }


        // On a response the callback shows the success toast and closes this screen.
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isError, String errorInfo) {

                if (isError) {

                    Toast.makeText(StockInPackingModifyActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        Map<String, String> params = new HashMap<>();



        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo info = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);

        // Only the two edited fields and the packing number are sent.
        params.put("SourceProducts", productUserInfoAdapter.getQrInStockRecordInfo().getSourceProducts());
        params.put("DeliveryMan", productUserInfoAdapter.getQrInStockRecordInfo().getDeliveryMan());
        params.put("PackingNumber", productUserInfoAdapter.getQrInStockRecordInfo().getPackingNumber());

        // Role id "3" of the application-wide user selects one update endpoint and every other
        // role the other; both receive the same params.
        if (BaseApplication.qrUserInfo.getRole_id().equals("3")) {
            volleyUtil.getFromServiceByString(
                    params,
                    "http://203.0.113.10:9001/api/Warehouse/ModifyIncomingInformation",
                    "正在加载...",
                    this,
                    true,
                    true);
        } else {
            volleyUtil.getFromServiceByString(
                    params,
                    "http://203.0.113.10:9001/api/Warehouse/MiddlemenModifyPackageStorageInformation",
                    "正在加载...",
                    this,
                    true,
                    true);
        }
    }

    //修改（未入库数据修改）
    private void modifyInfoLocal() {

        // Same two checks as modifyInfo, so both save paths reject an empty source or delivery
        // person in the same way.
        if (StringUtils.isEmpty(productUserInfoAdapter.getQrInStockRecordInfo().getSourceProducts())) {
            Toast.makeText(this, "来源不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isEmpty(productUserInfoAdapter.getQrInStockRecordInfo().getDeliveryMan())) {
            Toast.makeText(this, "送货人不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Copies the picked values from the adapter's record onto the intent-loaded record, so the
        // database update writes that record with only these two fields changed.
        qrInStockRecordInfo.setSourceProducts(productUserInfoAdapter.getQrInStockRecordInfo().getSourceProducts());
        qrInStockRecordInfo.setDeliveryMan(productUserInfoAdapter.getQrInStockRecordInfo().getDeliveryMan());

        DBManager.getInstance(this).updateStockInfo(qrInStockRecordInfo);

        Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();

        // The screen closes right after the write; no result is set for the caller.
        finish();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // After the base setup, the title bar is made visible and given this screen's title.
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("入库包装修改");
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the location listener from the LocationUtils singleton when the screen is
        // destroyed.
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            //确定
            case R.id.sure:
                // The in-stock flag set in createContentView decides between the server update and
                // the local database update.
                if (qrInStockRecordInfo.isInStock()) {

                    //修改（已入库数据）
                    modifyInfo();
                } else {

                    //修改（未入库数据修改）
                    modifyInfoLocal();
                }
                break;

            //返回
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void createNewTask(String companyName) {

        Log.d(TAG, "position =" + position);
        Log.d(TAG, "companyName =" + companyName);
        // Uses the position stored by the last onItemClick: 2 writes the source, 3 the delivery
        // person, and any other value changes nothing but still triggers the refresh.
        if (position == 2) {
            productUserInfoAdapter.getQrInStockRecordInfo().setSourceProducts(companyName);
        } else if(position == 3){
            productUserInfoAdapter.getQrInStockRecordInfo().setDeliveryMan(companyName);
        }
        // Full refresh so the tapped row shows the newly picked value.
        productUserInfoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position, View v) {

        // Stored before the picker opens, because the pick callback reaches createNewTask without
        // the position.
        this.position = position;
        List<String> list = new ArrayList<>();
        // The loop variable shadows the field of the same name and refers to each parameter entry;
        // entries with an empty name are skipped.
        for (QRStockParamters qrInStockRecordInfo : qrStockRecordInfoListPick) {

            // Keeps the values whose name matches the tapped row, 产品来源 for row 2 and 送货人 for row
            // 3, in load order and with duplicates kept. For example, entries (产品来源, A), (送货人, B),
            // (产品来源, C) give [A, C] for row 2 and [B] for row 3.
            switch (position) {
                //来源
                case 2:
                    if (!StringUtils.isEmpty(qrInStockRecordInfo.getParameterName())) {
                        if (qrInStockRecordInfo.getParameterName().equals("产品来源")) {
                            list.add(qrInStockRecordInfo.getParameterValue());
                        }
                    }
                    break;

                //送货人
                case 3:
                    if (!StringUtils.isEmpty(qrInStockRecordInfo.getParameterName())) {
                        if (qrInStockRecordInfo.getParameterName().equals("送货人")) {
                            list.add(qrInStockRecordInfo.getParameterValue());
                        }
                    }
                    break;
            }
        }

        Log.d(TAG, "list =" + list);

        // Positions other than 2 and 3 open no picker, and the list built above is discarded.
        if (position == 2) {
            Utils.onSinglePicker(this, "选择来源", list, new OnItemPickListener<String>() {
                        @Override
                        public void onItemPicked(int index, String item) {
                            createNewTask(item);
                        }
                    }

            );
        } else if(position == 3){
            Utils.onSinglePicker(
                    this,
                    "选择送货人",
                    list,
                    new OnItemPickListener<String>() {
                        @Override
                        public void onItemPicked(int index, String item) {
                            createNewTask(item);
                        }
                    }

            );
        }

    }

    /**
     * Long presses on adapter rows are accepted and ignored.
     */
    @Override
    public void onItemLongClick(int position, View view) {

    }
}
