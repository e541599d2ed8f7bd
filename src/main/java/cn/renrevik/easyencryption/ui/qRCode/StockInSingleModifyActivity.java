/*
 * Edits the source and the delivery person of one stock-in record. On creation it reads the record
 * from the intent's "data" extra and marks it in-stock unless "isDoingStock" is set. It then
 * starts two independent network requests: one loads the pickable parameter values into
 * qrStockRecordInfoListPick, and the other fills the product detail text views. Tapping adapter
 * row 2 or 3 opens a picker built from those parameters, and the chosen value is written into the
 * adapter's record through createNewTask. Confirming checks that both fields are filled, then
 * either sends them to the server (endpoint chosen by role) or updates the local database, and
 * closes the screen.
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
import cn.renrevik.easyencryption.bean.qRCode.QRInStockRecordInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRStockParamters;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnCreateNewTask;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.ui.adapter.qRcode.UserInfoInStockSingleModifyAdapter;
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
 * 入库单品修改界面
 */
public class StockInSingleModifyActivity extends QrBaseActivity implements View.OnClickListener
        , OnCreateNewTask, OnItemClickListener {

    private final static String TAG = StockInSingleModifyActivity.class.getSimpleName();

    private View contentView;

    private RecyclerView recycler_user_info;

    private UserInfoInStockSingleModifyAdapter productUserInfoAdapter;

    private TextView tv_model;
    private TextView tv_spec;
    private TextView tv_color;
    private TextView tv_standar;
    private TextView tv_name;

    /**
     * Record under edit, parsed from the intent; its inStock flag picks the save path when "sure"
     * is tapped, and modifyInfoLocal writes it to the database.
     */
    private QRInStockRecordInfo qrInStockRecordInfo;

    /**
     * Copied from the intent and stored inverted into the record's inStock flag, so true here
     * means saves go to the local database.
     */
    private boolean isDoingStock;

    /**
     * Parameter options from the server. The list starts empty, so a picker opened before the
     * response arrives has no entries.
     */
    private List<QRStockParamters> qrStockRecordInfoListPick = new ArrayList<>();

    /**
     * Last row index passed to onItemClick, kept so createNewTask knows which field a picked value
     * belongs to: 2 is source, 3 is delivery man, and any other value changes nothing.
     */
    private int position;

    @Override
    protected View createContentView(ViewGroup parent) {
        Log.d(TAG, "createContentView()");
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_sure_info_stock_modify, parent);

        contentView.findViewById(R.id.sure).setOnClickListener(this);
        contentView.findViewById(R.id.sure).setOnClickListener(this);
        contentView.findViewById(R.id.back).setOnClickListener(this);

        tv_model = (TextView) contentView.findViewById(R.id.tv_model);
        tv_spec = (TextView) contentView.findViewById(R.id.tv_spec);
        tv_color = (TextView) contentView.findViewById(R.id.tv_color);
        tv_standar = (TextView) contentView.findViewById(R.id.tv_standar);
        tv_name = (TextView) contentView.findViewById(R.id.tv_name);


        LinearLayoutManager mCategoryLinearLayoutManager = new LinearLayoutManager(this);
        recycler_user_info = (RecyclerView) contentView.findViewById(R.id.recycler_user_info);
        productUserInfoAdapter = new UserInfoInStockSingleModifyAdapter(this, this);

        recycler_user_info.setLayoutManager(mCategoryLinearLayoutManager);
        recycler_user_info.setAdapter(productUserInfoAdapter);

        // Requires intent extras holding a "data" JSON string; a missing bundle makes getExtras()
        // return null and creation fails here.
        qrInStockRecordInfo = GSonUtil.createGSon()
                .fromJson(getIntent().getExtras().getString("data"), QRInStockRecordInfo.class);
        isDoingStock = getIntent().getExtras().getBoolean("isDoingStock");
        // Example: isDoingStock true gives inStock false, so "sure" calls modifyInfoLocal instead
        // of a server request.
        qrInStockRecordInfo.setInStock(!isDoingStock);

        // The adapter gets the record before the requests start, so its rows can render from the
        // intent data while the network calls are pending.
        productUserInfoAdapter.setQrInStockRecordInfo(qrInStockRecordInfo);


        // Both calls only start requests; their callbacks run later and fill the picker list and
        // the product fields independently of each other.
        getInStockParams();

        getSingleInfo();

        return contentView;
    }

    /**
     * Loads stock-in parameters for the user's organisation. On success each resultObj element
     * becomes a QRStockParamters in the picker list; on a failed or unparsable reply the previous
     * list stays.
     */
    private void getInStockParams() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
                if (isSuccess) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        // A fresh list replaces the old one, so a repeated call does not duplicate
                        // options; a JSON error midway leaves only the entries parsed so far.
                        qrStockRecordInfoListPick = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            qrStockRecordInfoListPick.add(GSonUtil.createGSon()
                                    .fromJson(jsonArray.getString(i), QRStockParamters.class));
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
        String infoString = SharedPreferenceUtil
                .getSahrePreference(this, QRUserInfo.localStorageKey);
        // Relies on user info having been saved under QRUserInfo.localStorageKey; without it there
        // is no orgid to send.
        QRUserInfo info = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);
        params.put("orgid", info.getOrgid());
        params.put("LinkName", "入库");
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/GetStorageOutParameters",
                "正在加载...", this, true, true);
    }

    /**
     * Fetches details for the record's productid and shows the first element of resultObj in the
     * text views.
     */
    private void getSingleInfo() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
                if (isSuccess) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        // An empty resultObj makes getString(0) throw JSONException, which is
                        // caught and printed, leaving the text views unchanged.
                        QRProductInfo qrProductInfo = GSonUtil.createGSon()
                                .fromJson(jsonArray.getString(0), QRProductInfo.class);
                        // Overrides the name with the raw "productname" key from the JSON,
                        // whatever Gson mapped into the name field.
                        qrProductInfo.setProductName(jsonArray.getJSONObject(0).getString("productname"));
                        tv_name.setText(qrProductInfo.getProductName());
                        tv_model.setText(qrProductInfo.getProductModel());

                        tv_spec.setText(qrProductInfo.getProductSpecification());
                        tv_color.setText(qrProductInfo.getAppearanceColor());
                        // The packing standard goes through Utils.getNumbers before display
                        // instead of being shown as received.
                        tv_standar.setText(Utils.getNumbers(qrProductInfo.getPackingStandard()));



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
        String infoString = SharedPreferenceUtil
                .getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo info = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);
        params.put("productid", qrInStockRecordInfo.getProductid());


        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Login/AboutCurrentProducts",
                "正在加载...", this, true, true);
    }


    /**
     * Server save. Validation runs in order, so when both fields are empty only the missing source
     * is reported and no request is sent.
     */
    private void modifyInfo() {

        if (StringUtils.isEmpty(productUserInfoAdapter.getQrInStockRecordInfo().getSourceProducts())) {
            Toast.makeText(this, "来源不能为空！", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(productUserInfoAdapter.getQrInStockRecordInfo().getDeliveryMan())) {
            Toast.makeText(this, "送货人不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
                @Override
                public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
                    if (isSuccess) {

                        // The screen closes only on a successful reply; on failure it stays open
                        // with the edits intact so the user can retry.
                        Toast.makeText(StockInSingleModifyActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            Map<String, String> params = new HashMap<>();
            String infoString = SharedPreferenceUtil
                    .getSahrePreference(this, QRUserInfo.localStorageKey);
            QRUserInfo info = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);
            // Only the two edited fields and the productid are sent; the other record fields are
            // not part of the request.
            params.put("SourceProducts", productUserInfoAdapter.getQrInStockRecordInfo().getSourceProducts());
            params.put("DeliveryMan", productUserInfoAdapter.getQrInStockRecordInfo().getDeliveryMan());
            params.put("productid", productUserInfoAdapter.getQrInStockRecordInfo().getProductid());


            // Role id "3" uses the warehouse modify endpoint, and every other role uses the
            // middleman one. BaseApplication.qrUserInfo must already be set.
            if (BaseApplication.qrUserInfo.getRole_id().equals("3")) {

                volleyUtil.getFromServiceByString(params,
                        "http://203.0.113.10:9001/api/Warehouse/ModifyProductStorageInformation",
                        "正在加载...", this, true, true);

            } else {

                volleyUtil.getFromServiceByString(params,
                        "http://203.0.113.10:9001/api/Warehouse/MiddlemenModifyIncomingInformation",
                        "正在加载...", this, true, true);

            }
        }
    }

    /**
     * Local save with the same checks and the same order as modifyInfo. It copies the adapter's
     * two fields onto qrInStockRecordInfo, updates it through DBManager and closes without any
     * network call.
     */
    private void modifyInfoLocal() {

        if (StringUtils.isEmpty(productUserInfoAdapter.getQrInStockRecordInfo().getSourceProducts())) {
            Toast.makeText(this, "来源不能为空！", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(productUserInfoAdapter.getQrInStockRecordInfo().getDeliveryMan())) {
            Toast.makeText(this, "送货人不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            qrInStockRecordInfo.setSourceProducts(productUserInfoAdapter.getQrInStockRecordInfo().getSourceProducts());
            qrInStockRecordInfo.setDeliveryMan(productUserInfoAdapter.getQrInStockRecordInfo().getDeliveryMan());
            DBManager.getInstance(this).updateStockInfo(qrInStockRecordInfo);
            Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The base title bar is forced visible and titled for this screen.
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("入库单品修改");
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

    /**
     * Detaches the location update listener from the LocationUtils instance when the screen is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sure:
                // The save path depends on the flag set from the intent at creation, not on
                // anything edited on this screen.
                if (qrInStockRecordInfo.isInStock()) {
                    modifyInfo();
                } else {
                    modifyInfoLocal();
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }


    /**
     * Receives a value chosen in a picker and stores it in the field given by position, which
     * onItemClick set just before opening the picker.
     */
    @Override
    public void createNewTask(String companyName) {
        Log.d(TAG, "position =" + position);
        Log.d(TAG, "companyName =" + companyName);
        if (position == 2) {
            productUserInfoAdapter.getQrInStockRecordInfo().setSourceProducts(companyName);
        } else if (position == 3) {
            productUserInfoAdapter.getQrInStockRecordInfo().setDeliveryMan(companyName);
        }
        // Redraws every row so the adapter shows the new value.
        productUserInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Builds picker options for the tapped row from the loaded parameters. Example: parameters
     * (产品来源, A), (送货人, B), (产品来源, C) and a tap on row 2 give the options [A, C]; a tap on row 3
     * gives [B].
     */
    @Override
    public void onItemClick(int childPosition, View view) {
        // Stored before the filter runs, so a tap on any other row still updates position even
        // though no picker opens.
        position = childPosition;

        List<String> list = new ArrayList<>();

        for (QRStockParamters qrInStockRecordInfo : qrStockRecordInfoListPick) {
            switch (childPosition) {
                case 2:
                    // Parameters with an empty name are skipped before equals is called, so they
                    // never become options.
                    if (!StringUtils.isEmpty(qrInStockRecordInfo.getParameterName())) {
                        if (qrInStockRecordInfo.getParameterName().equals("产品来源")) {
                            list.add(qrInStockRecordInfo.getParameterValue());
                        }
                    }
                    break;
                case 3:
                    if (!StringUtils.isEmpty(qrInStockRecordInfo.getParameterName())) {
                        if (qrInStockRecordInfo.getParameterName().equals("送货人")) {
                            list.add(qrInStockRecordInfo.getParameterValue());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        Log.d(TAG, "list =" + list);

        // Only rows 2 and 3 open a picker; any other index just stores position and builds an
        // empty list.
        if (childPosition == 2) {
            Utils.onSinglePicker(this, "选择来源", list, new OnItemPickListener<String>() {
                @Override
                public void onItemPicked(int index, String item) {
                    createNewTask(item);
                }
            });
        } else if (childPosition == 3) {
            Utils.onSinglePicker(this, "选择送货人", list, new OnItemPickListener<String>() {
                @Override
                public void onItemPicked(int index, String item) {
                    createNewTask(item);
                }
            });
        }


    }

    /**
     * Long presses on rows are ignored.
     */
    @Override
    public void onItemLongClick(int childPosition, View view) {

    }
}
