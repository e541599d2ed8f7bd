/*
 * Lets the user edit the pickup party, picker, delivery area, middleman and sales order of one
 * single-item outbound stock record passed in as JSON, then saves it either to the server or to
 * the local database. On creation it parses the record, hands it to the RecyclerView adapter, and
 * starts two requests: one loads the selectable outbound parameters into qrOutStockRecordInfoList,
 * the other fills the product header text views. Tapping a row builds a picker from the parameters
 * whose name matches that row and stores the row in position, so createNewTask can write the
 * picked value to the right field. The sure button validates the record and routes to modifyInfo
 * or modifyInfoLocal according to the record's outStock flag.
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
import cn.renrevik.easyencryption.bean.qRCode.QROutStockRecordInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRStockParamters;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnCreateNewTask;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.callback.qRcode.OnEditChangeListener;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.ui.adapter.qRcode.UserInfoOutStockSingleModifyAdapter;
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

public class StockOutSingleModifyActivity extends QrBaseActivity implements View.OnClickListener,OnCreateNewTask,
        OnItemClickListener, OnEditChangeListener{
    private static final String TAG = StockOutSingleModifyActivity.class.getSimpleName();
    private View contentView;
    private RecyclerView recycler_user_info;
    private UserInfoOutStockSingleModifyAdapter productUserInfoAdapter;
    /**
     * Choices for the pickers, filled by getOutStockParams. The list stays empty until that
     * response arrives, so a picker opened before then has no entries.
     */
    private List<QRStockParamters> qrOutStockRecordInfoList = new ArrayList<>();
    /**
     * Row index of the last tapped item. onItemClick sets it and createNewTask reads it to decide
     * which field receives the picked value.
     */
    private int position;
    private TextView tv_model;
    private TextView tv_spec;
    private TextView tv_color;
    private TextView tv_standar;
    private TextView tv_name;
    /**
     * Launch flag read from the intent. Its inverse becomes the record's outStock flag, which
     * decides between a server save and a local save.
     */
    private boolean isDoingStock;
    /**
     * The record being edited, parsed from the "data" extra and handed to the adapter in
     * createContentView.
     */
    private QROutStockRecordInfo qrOutStockRecordInfo;
    @Override
    protected View createContentView(ViewGroup parent) {
        Log.d(TAG, "createContentView()");
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_sure_info_out_stock_modify,parent);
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
        productUserInfoAdapter = new UserInfoOutStockSingleModifyAdapter(this,this);
        productUserInfoAdapter.setOnEditChangeListener(this);
        recycler_user_info.setLayoutManager(layoutManager);
        recycler_user_info.setAdapter(productUserInfoAdapter);
        // The launching intent must carry a "data" extra holding the record JSON and an
        // "isDoingStock" boolean.
        qrOutStockRecordInfo = GSonUtil.createGSon().fromJson(getIntent().getExtras().getString("data"),QROutStockRecordInfo.class);
        isDoingStock = getIntent().getExtras().getBoolean("isDoingStock");
        // Example: isDoingStock true gives outStock false, so the sure button saves only to the
        // local database.
        qrOutStockRecordInfo.setOutStock(!isDoingStock);
        // The storage type is set to "单品" (single item) for every record edited on this screen.
        qrOutStockRecordInfo.setStorageType("单品");
        productUserInfoAdapter.setQrOutStockRecordInfo(qrOutStockRecordInfo);
        // Both requests are asynchronous. The parameter list and the header views are filled in
        // their callbacks, after this method has returned the view.
        getOutStockParams();
        getSingleInfo();
        return contentView;
    }

    /**
     * Sends the user's orgid, read from the QRUserInfo JSON in shared preferences, together with
     * LinkName "出库" (outbound). Each resultObj element of the response is parsed as a
     * QRStockParamters entry.
     */
    private void getOutStockParams() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean success, String message) {
                if (success) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        // A fresh list replaces the old one, so a repeated response does not
                        // duplicate the choices.
                        qrOutStockRecordInfoList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            qrOutStockRecordInfoList.add(GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRStockParamters.class));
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

        Map<String, String> map = new HashMap<>();
        String json = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo qrUserInfo = GSonUtil.createGSon().fromJson(json, QRUserInfo.class);
        map.put("orgid",qrUserInfo.getOrgid());
        map.put("LinkName", "出库");
        volleyUtil.getFromServiceByString(map, "http://203.0.113.1:9001/api/Warehouse/GetStorageOutParameters",
                "正在加载...", this, true, true);
    }

    /**
     * Requests product details by the record's productid and shows the first resultObj element in
     * the header text views.
     */
    private void getSingleInfo() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean success, String message) {
                if (success) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        QRProductInfo productInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(0), QRProductInfo.class);
                        // The product name is read from the element's raw "productname" key and
                        // overrides whatever Gson mapped into that field.
                        productInfo.setProductName(jsonArray.getJSONObject(0).getString("productname"));
                        tv_name.setText(productInfo.getProductName());
                        tv_model.setText(productInfo.getProductModel());
                        tv_spec.setText(productInfo.getProductSpecification());
                        tv_color.setText(productInfo.getAppearanceColor());
                        // The packing standard is shown after passing through Utils.getNumbers
                        // rather than as stored.
                        tv_standar.setText(Utils.getNumbers(productInfo.getPackingStandard()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        Map<String, String> map = new HashMap<>();
        String json = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo qrUserInfo = GSonUtil.createGSon().fromJson(json, QRUserInfo.class);
        map.put("productid", qrOutStockRecordInfo.getProductid());
        volleyUtil.getFromServiceByString(map, "http://203.0.113.1:9001/api/Login/AboutCurrentProducts",
                "正在加载...", this, true, true);
    }

    //修改出库单数据
    private void modifyInfo() {
        // Fields are checked in this order: sales order, pickup party, picker, delivery area,
        // middleman. The first empty one shows its toast and nothing is sent.
        if(StringUtils.isEmpty(qrOutStockRecordInfo.getSalesOrder())){
            Toast.makeText(this, "销售单号不能为空！", Toast.LENGTH_SHORT).show();
        }else if(StringUtils.isEmpty(qrOutStockRecordInfo.getPickupParty())){
            Toast.makeText(this, "提货方不能为空！", Toast.LENGTH_SHORT).show();
        }else if(StringUtils.isEmpty(qrOutStockRecordInfo.getDiHuoRen())){
            Toast.makeText(this, "提货人不能为空！", Toast.LENGTH_SHORT).show();
        }else if(StringUtils.isEmpty(qrOutStockRecordInfo.getDeliveryArea())){
            Toast.makeText(this, "发货地区不能为空！", Toast.LENGTH_SHORT).show();
        }else if(StringUtils.isEmpty(qrOutStockRecordInfo.getMiddlemen())){
            Toast.makeText(this, "中间商不能为空！", Toast.LENGTH_SHORT).show();
        }else {
            VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
                @Override
                public void onResponse(JSONObject jsonObject, boolean success, String message) {
                    // Only a success response shows the toast and closes the screen; otherwise the
                    // activity stays open with the edits still in place.
                    if (success) {
                        Toast.makeText(StockOutSingleModifyActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            Map<String, String> map = new HashMap<>();
            String json = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
            QRUserInfo qrUserInfo = GSonUtil.createGSon().fromJson(json, QRUserInfo.class);
            // Request values come from the adapter's record, which holds the edits made through
            // the picker and the edit box.
            map.put("PickupParty", productUserInfoAdapter.getQrOutStockRecordInfo().getPickupParty());
            map.put("DiHuoRen", productUserInfoAdapter.getQrOutStockRecordInfo().getDiHuoRen());
            map.put("DeliveryArea", productUserInfoAdapter.getQrOutStockRecordInfo().getDeliveryArea());
            map.put("Middlemen", productUserInfoAdapter.getQrOutStockRecordInfo().getMiddlemen());
            map.put("SalesOrder", productUserInfoAdapter.getQrOutStockRecordInfo().getSalesOrder());
            map.put("productid", productUserInfoAdapter.getQrOutStockRecordInfo().getProductid());
            // Role id "3" is sent to one warehouse endpoint and any other role to the middlemen
            // endpoint. Both receive the same parameter map, and the role is read from the static
            // BaseApplication.qrUserInfo.
            if(BaseApplication.qrUserInfo.getRole_id().equals("3")){
                volleyUtil.getFromServiceByString(map, "http://203.0.113.1:9001/api/Warehouse/ModifyProductOutboundInformation",
                        "正在加载...", this, true, true);
            }else {
                volleyUtil.getFromServiceByString(map, "http://203.0.113.1:9001/api/Warehouse/MiddlemenModifyoutboundInformation",
                        "正在加载...", this, true, true);
            }
        }
    }

    //本地修改出库单数据
    private void modifyInfoLocal() {
        // Uses the same validation order and messages as modifyInfo.
        if(StringUtils.isEmpty(qrOutStockRecordInfo.getSalesOrder())){
            Toast.makeText(this, "销售单号不能为空！", Toast.LENGTH_SHORT).show();
        }else if(StringUtils.isEmpty(qrOutStockRecordInfo.getPickupParty())){
            Toast.makeText(this, "提货方不能为空！", Toast.LENGTH_SHORT).show();
        }else if(StringUtils.isEmpty(qrOutStockRecordInfo.getDiHuoRen())){
            Toast.makeText(this, "提货人不能为空！", Toast.LENGTH_SHORT).show();
        }else if(StringUtils.isEmpty(qrOutStockRecordInfo.getDeliveryArea())){
            Toast.makeText(this, "发货地区不能为空！", Toast.LENGTH_SHORT).show();
        }else if(StringUtils.isEmpty(qrOutStockRecordInfo.getMiddlemen())){
            Toast.makeText(this, "中间商不能为空！", Toast.LENGTH_SHORT).show();
        }else {
            // The adapter's values are copied onto the activity's record before it is written
            // through DBManager.updateOutStockInfo.
            qrOutStockRecordInfo.setPickupParty(productUserInfoAdapter.getQrOutStockRecordInfo().getPickupParty());
            qrOutStockRecordInfo.setDiHuoRen(productUserInfoAdapter.getQrOutStockRecordInfo().getDiHuoRen());
            qrOutStockRecordInfo.setDeliveryArea(productUserInfoAdapter.getQrOutStockRecordInfo().getDeliveryArea());
            qrOutStockRecordInfo.setMiddlemen(productUserInfoAdapter.getQrOutStockRecordInfo().getMiddlemen());
            qrOutStockRecordInfo.setSalesOrder(productUserInfoAdapter.getQrOutStockRecordInfo().getSalesOrder());
            DBManager.getInstance(this).updateOutStockInfo(qrOutStockRecordInfo);
            // The screen closes directly after the update call.
            finish();
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("出库单品修改");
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
        // Detaches the location updates listener from the LocationUtils singleton when this screen
        // is destroyed.
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                // outStock was set to !isDoingStock in createContentView. A record opened with
                // isDoingStock true is therefore saved locally, and any other record is sent to
                // the server.
                if(qrOutStockRecordInfo.isOutStock()){
                    modifyInfo();
                }else {
                    modifyInfoLocal();
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void createNewTask(String materialName) {
        Log.d(TAG,"position ="+position);
        Log.d(TAG,"companyName ="+materialName);
        switch (position) {
            case 2:
                productUserInfoAdapter.getQrOutStockRecordInfo().setPickupParty(materialName);
                break;
            case 3:
                productUserInfoAdapter.getQrOutStockRecordInfo().setDiHuoRen(materialName);
                break;
            case 4:
                productUserInfoAdapter.getQrOutStockRecordInfo().setDeliveryArea(materialName);
                break;
            case 5:
                productUserInfoAdapter.getQrOutStockRecordInfo().setMiddlemen(materialName);
                break;
            case 6:
                productUserInfoAdapter.getQrOutStockRecordInfo().setSalesOrder(materialName);
                break;
        }
        productUserInfoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position, View view) {
        // Stored before the picker opens, because the pick callback goes through createNewTask,
        // which reads this field and not the argument.
        this.position = position;
        List<String> list = new ArrayList<>();
        // The label is assigned only inside the loop. With no parameters loaded, the picker title
        // is just "选择".
        String str = "";
        for (QRStockParamters qrOutStockRecordInfo : qrOutStockRecordInfoList) {
            switch (position) {
                case 2: {
                    str = "提货方";
                    if (!StringUtils.isEmpty(qrOutStockRecordInfo.getParameterName()) &&
                            qrOutStockRecordInfo.getParameterName().equals(str)) {
                        list.add(qrOutStockRecordInfo.getParameterValue());
                    }
                    break;
                }
                case 3: {
                    str = "提货人";
                    if (!StringUtils.isEmpty(qrOutStockRecordInfo.getParameterName()) &&
                            qrOutStockRecordInfo.getParameterName().equals(str)) {
                        list.add(qrOutStockRecordInfo.getParameterValue());
                    }
                    break;
                }
                case 4: {
                    str = "发货地区";
                    if (!StringUtils.isEmpty(qrOutStockRecordInfo.getParameterName()) &&
                            qrOutStockRecordInfo.getParameterName().equals(str)) {
                        list.add(qrOutStockRecordInfo.getParameterValue());
                    }
                    break;
                }
                case 5: {
                    str = "中间商";
                    if (!StringUtils.isEmpty(qrOutStockRecordInfo.getParameterName()) &&
                            qrOutStockRecordInfo.getParameterName().equals(str)) {
                        list.add(qrOutStockRecordInfo.getParameterValue());
                    }
                    break;
                }
                case 6: {
                    str = "销售单号";
                    if (!StringUtils.isEmpty(qrOutStockRecordInfo.getParameterName()) &&
                            qrOutStockRecordInfo.getParameterName().equals(str)) {
                        list.add(qrOutStockRecordInfo.getParameterValue());
                    }
                    break;
                }
            }
        }
        Log.d(TAG,"list ="+list);
        // Rows 0 and 1 open no picker.
        if(position ==0||position==1){

        }else {
            Utils.onSinglePicker(this,"选择"+ str, list, new OnItemPickListener<String>() {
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

    @Override
    public void onEditChange(int position, String content) {
        productUserInfoAdapter.getQrOutStockRecordInfo().setSalesOrder(content);
    }
}
