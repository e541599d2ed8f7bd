/*
 * Shows and edits the outbound record of one package. createContentView decodes the record from
 * the intent, hands it to the list adapter, and starts loading the outbound parameter options and
 * the package info. The package info response then triggers the package-detail request, whose
 * first row fills the header text views. Tapping list rows 2 to 6 opens a single-choice picker
 * built from the loaded options, and the picked value is written back through createNewTask using
 * the stored row index. On confirm, the record is sent to the server or saved to the local
 * database, chosen by the outStock flag derived from the isDoingStock extra.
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
import cn.renrevik.easyencryption.bean.qRCode.QROutStockRecordInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRStockParamters;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnCreateNewTask;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.callback.qRcode.OnEditChangeListener;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.ui.adapter.qRcode.UserInfoOutStockPackingModifyAdapter;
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
 * Acts as its own click handler, picker result sink (createNewTask), row click listener and edit
 * listener for the adapter, so all user input on this screen ends up in the methods below.
 */
public class StockOutPackingModifyActivity extends QrBaseActivity implements View.OnClickListener, OnCreateNewTask, OnItemClickListener, OnEditChangeListener {

    private static final String TAG = StockOutPackingModifyActivity.class.getSimpleName();

    private View contentView;
    private RecyclerView recycler_user_info;
    private UserInfoOutStockPackingModifyAdapter productUserInfoAdapter;

    /**
     * Picker options as parameter name/value pairs. It stays empty until getOutStockParams gets a
     * successful response, and each later success replaces it rather than appending.
     */
    private List<QRStockParamters> qrOutStockRecordInfoList = new ArrayList<>();

    private TextView tv_model;
    private TextView tv_spec;
    private TextView tv_color;
    private TextView tv_standar;
    private TextView tv_name;
    /**
     * Row index of the last tapped list item. onItemClick sets it and createNewTask reads it when
     * the picker returns, so a pick is only applied correctly after the matching onItemClick.
     */
    private int position;
    private QROutStockRecordInfo qrOutStockRecordInfo;

    /**
     * Copied from the intent extra; when true, confirm saves to the local database instead of
     * calling the server.
     */
    private boolean isDoingStock;


    @Override
    protected View createContentView(ViewGroup parent) {
        Log.d(TAG, "createContentView()");

        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_sure_info_out_stock_modify, parent);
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
        productUserInfoAdapter = new UserInfoOutStockPackingModifyAdapter(this, this);

        recycler_user_info.setLayoutManager(layoutManager);
        recycler_user_info.setAdapter(productUserInfoAdapter);
        productUserInfoAdapter.setOnEditChangeListener(this);
        // The intent must carry extras with a "data" JSON string; if it has no extras, getExtras()
        // returns null and this line throws.
        qrOutStockRecordInfo = GSonUtil.createGSon().fromJson(getIntent().getExtras().getString("data"), QROutStockRecordInfo.class);
        isDoingStock = getIntent().getExtras().getBoolean("isDoingStock");
        // Inverts the extra: a record opened while stock is being done is marked as not out-stock,
        // which routes onClick to modifyInfoLocal.
        qrOutStockRecordInfo.setOutStock(!isDoingStock);
        // Every record opened here gets the same fixed storage type label, whatever type it
        // arrived with.
        qrOutStockRecordInfo.setStorageType("包装");

        productUserInfoAdapter.setQrOutStockRecordInfo(qrOutStockRecordInfo);
        // Both requests start together and their responses can arrive in either order; until the
        // options arrive, every picker opens with an empty list.
        getOutStockParams();
        getPackingInfo();

        return contentView;
    }

    private void getOutStockParams() {

        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isSuccess, String s) {

                if (isSuccess) {

                    try {
                        JSONArray jsonArray = response.getJSONArray("resultObj");
                        // A fresh list is built so options from an earlier load are not
                        // duplicated. If parsing throws partway, the field keeps only the items
                        // parsed before the bad entry.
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
            public void onErrorResponse(VolleyError volleyError) {

            }
        });


        Map<String, String> params = new HashMap<>();
        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo info = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);
        // The organisation id comes from the user info JSON kept in shared preferences, and
        // LinkName is a fixed outbound label selecting which parameter set the server returns.
        params.put("orgid", info.getOrgid());
        params.put("LinkName", "出库");

        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/GetStorageOutParameters", "正在加载...", this, true, true);

    }

    private void getPackingInfo() {

        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isSuccess, String s) {

                if (isSuccess) {

                    try {
                        JSONArray jsonArray = response.getJSONArray("resultObj");

                        // Only the first array element is read. An empty array makes getString(0)
                        // throw JSONException, which lands in the catch below and shows the
                        // load-failure toast.
                        QRProductInfo qrProductInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(0), QRProductInfo.class);
                        // The packing standard becomes the element count plus a unit suffix, e.g.
                        // 12 elements give "12" followed by the suffix.
                        qrProductInfo.setPackingStandard(jsonArray.length() + "件");

                        // Chained here so the detail request runs only after the package info
                        // succeeded, and it uses the packing number from this response rather than
                        // the one in the intent record.
                        getPackingDetails(qrProductInfo.getPackingNumber());

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(StockOutPackingModifyActivity.this, "包装信息加载失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });


        Map<String, String> params = new HashMap<>();
        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo info = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);
        // Only the packing number from the intent record is sent; the user info read above is not
        // added to the request.
        params.put("PackingNumber", qrOutStockRecordInfo.getPackingNumber());

        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Login/CurrentPackageInformation", "正在加载...", this, true, true);

    }

    private void getPackingDetails(final String PackingNumber) {

        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isSuccess, String s) {

                if (isSuccess) {

                    try {
                        JSONArray jsonArray = response.getJSONArray("resultObj");
                        List<QRCodingProductInfo> qrCodingProductInfoList = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRCodingProductInfo qrCodingProductInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRCodingProductInfo.class);
                            qrCodingProductInfoList.add(qrCodingProductInfo);

                            // The header shows the first detail row only; an empty result array
                            // leaves the header text views unchanged.
                            if (i == 0) {

                                tv_name.setText(qrCodingProductInfo.getProductname());
                                tv_model.setText(qrCodingProductInfo.getProductModel());
                                tv_spec.setText(qrCodingProductInfo.getProductSpecification());
                                tv_color.setText(qrCodingProductInfo.getAppearanceColor());
                                tv_standar.setText(Utils.getNumbers(qrCodingProductInfo.getPackingStandard()));
                            }
                        }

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

        params.put("PackingNumber", PackingNumber);

        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Login/PackageDetails", "正在加载...", this, true, true);

    }


    /**
     * Checks the five required fields in a fixed order (sales order, pickup party, pickup person,
     * delivery area, middlemen); the first empty one shows a toast and returns before any request
     * is built. It then sends the six fields taken from the adapter's record. On success it shows
     * a toast and closes the screen; on a failed response or error the screen stays open with no
     * message from this callback.
     */
    private void modifyInfo() {
        if (StringUtils.isEmpty(qrOutStockRecordInfo.getSalesOrder())) {
            Toast.makeText(this, "销售单号不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(qrOutStockRecordInfo.getPickupParty())) {
            Toast.makeText(this, "提货方不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(qrOutStockRecordInfo.getDiHuoRen())) {
            Toast.makeText(this, "提货人不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(qrOutStockRecordInfo.getDeliveryArea())) {
            Toast.makeText(this, "发货地区不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(qrOutStockRecordInfo.getMiddlemen())) {
            Toast.makeText(this, "中间商不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        VolleyUtil volleyUtil = new VolleyUtil(StockOutPackingModifyActivity.this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isSuccess, String s) {

                if (isSuccess) {
                    Toast.makeText(StockOutPackingModifyActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                    finish();
                }

            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });


        Map<String, String> params = new HashMap<>();
        String infoString = SharedPreferenceUtil.getSahrePreference(StockOutPackingModifyActivity.this, QRUserInfo.localStorageKey);
        QRUserInfo info = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);

        params.put("PickupParty", productUserInfoAdapter.getQrOutStockRecordInfo().getPickupParty());
        params.put("DiHuoRen", productUserInfoAdapter.getQrOutStockRecordInfo().getDiHuoRen());
        params.put("DeliveryArea", productUserInfoAdapter.getQrOutStockRecordInfo().getDeliveryArea());
        params.put("Middlemen", productUserInfoAdapter.getQrOutStockRecordInfo().getMiddlemen());
        params.put("SalesOrder", productUserInfoAdapter.getQrOutStockRecordInfo().getSalesOrder());
        params.put("PackingNumber", productUserInfoAdapter.getQrOutStockRecordInfo().getPackingNumber());

        // A role id of "3" selects the warehouse modification endpoint and any other role uses the
        // middlemen endpoint. BaseApplication.qrUserInfo and its role id must be non-null here.
        if (BaseApplication.qrUserInfo.getRole_id().equals("3"))
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/ModifyPackageOutboundInformation", "正在加载...", StockOutPackingModifyActivity.this, true, true);
        else
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/MiddlemenModifyPackageOutboundInformation", "正在加载...", StockOutPackingModifyActivity.this, true, true);

    }

    /**
     * Runs the same five checks as modifyInfo, then copies the five editable fields from the
     * adapter's record into qrOutStockRecordInfo, updates that record in the local database, and
     * closes the screen right after the update call.
     */
    private void modifyInfoLocal() {
        if (StringUtils.isEmpty(qrOutStockRecordInfo.getSalesOrder())) {
            Toast.makeText(this, "销售单号不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(qrOutStockRecordInfo.getPickupParty())) {
            Toast.makeText(this, "提货方不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(qrOutStockRecordInfo.getDiHuoRen())) {
            Toast.makeText(this, "提货人不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(qrOutStockRecordInfo.getDeliveryArea())) {
            Toast.makeText(this, "发货地区不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(qrOutStockRecordInfo.getMiddlemen())) {
            Toast.makeText(this, "中间商不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        qrOutStockRecordInfo.setPickupParty(productUserInfoAdapter.getQrOutStockRecordInfo().getPickupParty());
        qrOutStockRecordInfo.setDiHuoRen(productUserInfoAdapter.getQrOutStockRecordInfo().getDiHuoRen());
        qrOutStockRecordInfo.setDeliveryArea(productUserInfoAdapter.getQrOutStockRecordInfo().getDeliveryArea());
        qrOutStockRecordInfo.setMiddlemen(productUserInfoAdapter.getQrOutStockRecordInfo().getMiddlemen());
        qrOutStockRecordInfo.setSalesOrder(productUserInfoAdapter.getQrOutStockRecordInfo().getSalesOrder());


        DBManager.getInstance(StockOutPackingModifyActivity.this).updateOutStockInfo(qrOutStockRecordInfo);


        finish();
    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // Forces the title bar visible with a fixed title for this screen.
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("出库包装修改");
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
        // Detaches this screen's listener from the LocationUtils singleton so it is not called
        // after the activity is gone.
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sure:
                // The flag was set in createContentView from the isDoingStock extra: a false extra
                // leads to the server update, a true extra leads to the local database update.
                if (qrOutStockRecordInfo.isOutStock()) {
                    modifyInfo();
                } else {
                    modifyInfoLocal();
                }
                break;

            case R.id.back:

                finish();

                break;
            default:
        }
    }


    @Override
    public void createNewTask(String info) {
        Log.d(TAG, "position =" + position);
        Log.d(TAG, "companyName =" + info);

        // Maps the stored row index to a field: 2 pickup party, 3 pickup person, 4 delivery area,
        // 5 middlemen, 6 sales order. Any other index changes nothing, but the list is still
        // refreshed.
        switch (position) {
            case 2:
                productUserInfoAdapter.getQrOutStockRecordInfo().setPickupParty(info);
                break;
            case 3:
                productUserInfoAdapter.getQrOutStockRecordInfo().setDiHuoRen(info);
                break;
            case 4:
                productUserInfoAdapter.getQrOutStockRecordInfo().setDeliveryArea(info);
                break;
            case 5:
                productUserInfoAdapter.getQrOutStockRecordInfo().setMiddlemen(info);
                break;
            case 6:
                productUserInfoAdapter.getQrOutStockRecordInfo().setSalesOrder(info);
                break;
            default:
        }
        // Refreshes every row so the newly set value shows in its row.
        productUserInfoAdapter.notifyDataSetChanged();

    }

    @Override
    public void onItemClick(int position, View view) {
        // Stored before the early return below, so tapping row 0 or 1 also overwrites the index
        // used by createNewTask.
        this.position = position;
        List<String> list = new ArrayList<>();
        String title = "";
        // The loop variable shadows the field of the same name. For the tapped row, only options
        // whose parameter name equals that row's label are kept. For example, row 4 with options
        // [(area label, A), (middlemen label, B), (area label, C)] yields [A, C]; options with an
        // empty name are skipped.
        for (QRStockParamters qrOutStockRecordInfo : qrOutStockRecordInfoList) {
            switch (position) {
                case 2:
                    title = "提货方";
                    if (!StringUtils.isEmpty(qrOutStockRecordInfo.getParameterName()) && qrOutStockRecordInfo.getParameterName().equals(title))
                        list.add(qrOutStockRecordInfo.getParameterValue());
                    break;
                case 3:
                    title = "提货人";
                    if (!StringUtils.isEmpty(qrOutStockRecordInfo.getParameterName()) && qrOutStockRecordInfo.getParameterName().equals(title))
                        list.add(qrOutStockRecordInfo.getParameterValue());
                    break;
                case 4:
                    title = "发货地区";
                    if (!StringUtils.isEmpty(qrOutStockRecordInfo.getParameterName()) && qrOutStockRecordInfo.getParameterName().equals(title))
                        list.add(qrOutStockRecordInfo.getParameterValue());
                    break;
                case 5:
                    title = "中间商";
                    if (!StringUtils.isEmpty(qrOutStockRecordInfo.getParameterName()) && qrOutStockRecordInfo.getParameterName().equals(title))
                        list.add(qrOutStockRecordInfo.getParameterValue());
                    break;
                case 6:
                    title = "销售单号";
                    if (!StringUtils.isEmpty(qrOutStockRecordInfo.getParameterName()) && qrOutStockRecordInfo.getParameterName().equals(title))
                        list.add(qrOutStockRecordInfo.getParameterValue());
                    break;
            }
        }
        // The title is only assigned inside the loop, so if no options have loaded yet the picker
        // gets just the prefix as its title and an empty list.
        Log.d(TAG, "list =" + list);

        // Rows 0 and 1 have no picker
        if (position == 0 || position == 1)
            return;

        Utils.onSinglePicker(StockOutPackingModifyActivity.this, "选择" + title, list, new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                // The picked value goes through createNewTask, which decides the target field from
                // the position stored at the start of onItemClick.
                createNewTask(item);
            }
        });

    }

    @Override
    public void onItemLongClick(int position, View view) {

    }

    @Override
    public void onEditChange(int position, String content) {
        // Every edit is stored as the sales order, whatever row position reports it; the position
        // argument is not used.
        productUserInfoAdapter.getQrOutStockRecordInfo().setSalesOrder(content);
    }


}
