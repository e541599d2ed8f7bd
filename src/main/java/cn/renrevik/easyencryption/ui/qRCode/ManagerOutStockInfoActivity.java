/*
 * Shows one day's outbound stock for a warehouse manager: three summary counts and two lists,
 * packing records and single-product records, each filled by its own HTTP request.
 * createContentView wires both RecyclerViews, writes the current date into tv_day and starts the
 * role, summary, packing and single requests. The role request fills qrRoleInfos, which the
 * department picker reads. The date picker and createNewTask send the three data requests again
 * with the chosen department and date. The field position records which picker was opened last,
 * and createNewTask uses it to decide how to read its argument.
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
import android.widget.TextView;

import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.DatePicker;
import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.qRCode.QROutStockRecordInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRRoleInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnCreateNewTask;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.ui.adapter.qRcode.StockOutPackingInfoAdapter;
import cn.renrevik.easyencryption.ui.adapter.qRcode.StockOutSingleInfoAdapter;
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

public class ManagerOutStockInfoActivity extends QrBaseActivity implements View.OnClickListener, OnItemClickListener, OnCreateNewTask{
    private static final String TAG = ManagerOutStockInfoActivity.class.getSimpleName();
    private View contentView;
    private TextView tv_day;
    private TextView tv_depart;
    private RecyclerView recycler_info;
    private RecyclerView recycler_info_single;
    private StockOutPackingInfoAdapter stockOutPackingInfoAdapter;
    private StockOutSingleInfoAdapter stockOutSingleInfoAdapter;
    /**
     * Picker index set by toShowPickDialog: 0 for department, 1 for date. createNewTask switches
     * on it, so it must be set before a picked value is delivered.
     */
    private int position;
    /**
     * Role parameters from getRoleParams, with a synthetic "全部" entry placed first. The list stays
     * empty until that request succeeds, so the department picker offers no choices before then.
     */
    private List<QRRoleInfo> qrRoleInfos = new ArrayList<>();

    @Override
    protected View createContentView(ViewGroup rootView) {
        Log.d(TAG, "createContentView()");
        // With a non-null root, inflate attaches the layout to rootView and returns rootView
        // itself. contentView is therefore that root, and the later findViewById calls search the
        // whole inflated tree.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_manager_stock_info,rootView);
        contentView.findViewById(R.id.layout_select_depart).setOnClickListener(this);
        // Despite its id, layout_select_product opens the date picker; onClick maps it to picker
        // index 1.
        contentView.findViewById(R.id.layout_select_product).setOnClickListener(this);
        tv_day = (TextView) contentView.findViewById(R.id.tv_day);
        tv_depart = (TextView) contentView.findViewById(R.id.tv_depart);
        recycler_info = (RecyclerView) contentView.findViewById(R.id.recycler_info);
        stockOutPackingInfoAdapter = new StockOutPackingInfoAdapter(this, new OnItemClickListener() {
            @Override
            public void onItemClick(int childPosition, View view) {
                Intent intent = new Intent(ManagerOutStockInfoActivity.this,StockOutPackingModifyActivity.class);
                Bundle bundle = new Bundle();
                // The tapped row is looked up by childPosition in the adapter's own item list,
                // serialized with Gson under "data", and sent with isDoingStock set to false.
                bundle.putString("data", GSonUtil.createGSon().toJson(stockOutPackingInfoAdapter.getItemInfos().get(childPosition)));
                bundle.putBoolean("isDoingStock", false);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(int childPosition, View view) {

            }
        });
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_info.setLayoutManager(layoutManager);
        recycler_info.setAdapter(stockOutPackingInfoAdapter);

        recycler_info_single = (RecyclerView) contentView.findViewById(R.id.recycler_info_single);
        stockOutSingleInfoAdapter = new StockOutSingleInfoAdapter(this, new OnItemClickListener() {
            @Override
            public void onItemClick(int childPosition, View view) {
                Intent intent = new Intent(ManagerOutStockInfoActivity.this,StockOutSingleModifyActivity.class);
                Bundle bundle = new Bundle();
                // Same hand-off as the packing list, but the row comes from the single-product
                // adapter and opens StockOutSingleModifyActivity.
                bundle.putString("data", GSonUtil.createGSon().toJson(stockOutSingleInfoAdapter.getItemInfos().get(childPosition)));
                bundle.putBoolean("isDoingStock", false);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(int childPosition, View view) {

            }
        });
        RecyclerView.LayoutManager layoutManagerS = new LinearLayoutManager(this);
        recycler_info_single.setLayoutManager(layoutManagerS);
        recycler_info_single.setAdapter(stockOutSingleInfoAdapter);
        // tv_day holds the date that the later pickers reuse, so it is written before the first
        // queries read it back.
        tv_day.setText(Utils.getCurrentDate());
        getRoleParams();
        // Start-up queries use no department filter (an empty Warehouse) and the shown date with a
        // fixed " 12:00:00" time appended. All four requests start together, and nothing orders
        // their replies.
        getOutStockInfosSum("",tv_day.getText().toString() +" 12:00:00");
        getTodayPackingOutStock("", tv_day.getText().toString() +" 12:00:00");
        getTodaySingOutStock("",tv_day.getText().toString() +" 12:00:00");
        return contentView;
    }

    /**
     * Loads the role parameters for the user's orgid. On success it replaces qrRoleInfos; on a
     * network error nothing changes.
     */
    private void getRoleParams() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String s) {
                if (isSuccess){
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        // The list is replaced only after resultObj has been read. If a later
                        // element fails to parse, the entries added so far stay in the list.
                        qrRoleInfos = new ArrayList<>();
                        QRRoleInfo qrRoleInfo = new QRRoleInfo();
                        // Its ParameterName "部门" lets the department filter in toShowPickDialog
                        // pick up this entry. Its value "全部" is the no-filter choice, which
                        // callers map to "".
                        qrRoleInfo.setDept("全部");
                        qrRoleInfo.setParameterValue("全部");
                        qrRoleInfo.setParameterName("部门");
                        qrRoleInfos.add(qrRoleInfo);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRRoleInfo qrRoleInfo_ = GSonUtil.createGSon().fromJson(jsonArray.getString(i),QRRoleInfo.class);
                            qrRoleInfos.add(qrRoleInfo_);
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
        Map<String,String> params = new HashMap<>();
        // User info is stored as JSON under QRUserInfo.localStorageKey. It is parsed again on
        // every request, and only orgid is sent here.
        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo QRUserInfo = GSonUtil.createGSon().fromJson(infoString,QRUserInfo.class);
        params.put("orgid", QRUserInfo.getOrgid());
        volleyUtil.getFromServiceByString(params,
                "http://203.0.113.10:9001/api/TransregionalBusiness/GetsUserRoleParameters",
                "正在加载...", this,true, true);
    }

    /**
     * Fetches the day's outbound totals into num_packing_x, num_packing_j and num_single_j.
     * Warehouse is the department filter, "" meaning all, and StorageTime is the date string.
     */
    private void getOutStockInfosSum(String Warehouse,String StorageTime) {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String s) {
                if (isSuccess){
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        // Only element 0 is read. An empty array clears the three counts. A
                        // missing key throws JSONException here, and the counts not yet updated
                        // keep their earlier values.
                        if (jsonArray.length() == 0) {
                            ((TextView)contentView.findViewById(R.id.num_packing_x)).setText("");
                            ((TextView)contentView.findViewById(R.id.num_packing_j)).setText("");
                            ((TextView)contentView.findViewById(R.id.num_single_j)).setText("");
                            return;
                        }
                        JSONObject jsonObject_ = (JSONObject) jsonArray.get(0);
                        // A field that comes back empty leaves its TextView as it was rather than
                        // clearing it.
                        if (!StringUtils.isEmpty(jsonObject_.getString("XiangShu")))
                            ((TextView)contentView.findViewById(R.id.num_packing_x)).setText(jsonObject_.getString("XiangShu"));
                        if (!StringUtils.isEmpty(jsonObject_.getString("ActualNumber")))
                            ((TextView)contentView.findViewById(R.id.num_packing_j)).setText(jsonObject_.getString("ActualNumber"));
                        if (!StringUtils.isEmpty(jsonObject_.getString("JianShu")))
                            ((TextView)contentView.findViewById(R.id.num_single_j)).setText(jsonObject_.getString("JianShu"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        Map<String,String> params = new HashMap<>();
        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo QRUserInfo = GSonUtil.createGSon().fromJson(infoString,QRUserInfo.class);
        params.put("orgid", QRUserInfo.getOrgid());
        params.put("Warehouse", Warehouse);
        params.put("StorageTime", StorageTime);
        volleyUtil.getFromServiceByString(params,
                "http://203.0.113.10:9001/api/TransregionalBusiness/ForOutbound",
                "正在加载...", this,true, true);
    }


    /**
     * Rebuilds the packing list from resultObj, one QROutStockRecordInfo per element, and passes
     * it to the adapter in a single setList call. A parse failure skips setList, so the previous
     * list stays on screen.
     */
    private void getTodayPackingOutStock(String Warehouse,String StorageTime){
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String s) {
                if (isSuccess){
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        List<QROutStockRecordInfo> qrInStockRecordInfoList=new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QROutStockRecordInfo qrPackingRecordInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i),QROutStockRecordInfo.class);
                            qrInStockRecordInfoList.add(qrPackingRecordInfo);
                        }
                        stockOutPackingInfoAdapter.setList(qrInStockRecordInfoList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        Map<String,String> params = new HashMap<>();
        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo QRUserInfo = GSonUtil.createGSon().fromJson(infoString,QRUserInfo.class);
        params.put("orgid", QRUserInfo.getOrgid());
        params.put("Warehouse", Warehouse);
        params.put("StorageTime", StorageTime);
        // Unlike the other three requests, this one passes false for both trailing flags of
        // getFromServiceByString.
        volleyUtil.getFromServiceByString(params,
                "http://203.0.113.10:9001/api/TransregionalBusiness/GetInformationPacking",
                "正在加载...", this,false, false);
    }

    /**
     * Same shape as the packing query, but it hits a different endpoint and fills the
     * single-product adapter.
     */
    private void getTodaySingOutStock(String Warehouse,String StorageTime){
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String s) {
                if (isSuccess){
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        List<QROutStockRecordInfo> qrInStockRecordInfoList=new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QROutStockRecordInfo qrPackingRecordInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i),QROutStockRecordInfo.class);
                            qrInStockRecordInfoList.add(qrPackingRecordInfo);
                        }
                        stockOutSingleInfoAdapter.setList(qrInStockRecordInfoList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        Map<String,String> params = new HashMap<>();
        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo QRUserInfo = GSonUtil.createGSon().fromJson(infoString,QRUserInfo.class);
        params.put("orgid", QRUserInfo.getOrgid());
        params.put("Warehouse", Warehouse);
        params.put("StorageTime", StorageTime);
        volleyUtil.getFromServiceByString(params,
                "http://203.0.113.10:9001/api/TransregionalBusiness/GetProductDeliveryInformation",
                "正在加载...", this,true, true);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("（仓管）出库数据");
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
        // Calls removeLocationUpdatesListener on the LocationUtils instance obtained for this
        // activity once it is destroyed.
        LocationUtils.getInstance(ManagerOutStockInfoActivity.this).removeLocationUpdatesListener();
    }

    @Override
    public void onClick(View v) {
        // Each tap stores its picker index through toShowPickDialog before any value can come
        // back.
        switch (v.getId()){
            case R.id.layout_select_depart:
                toShowPickDialog(0);
                break;
            case R.id.layout_select_product:
                toShowPickDialog(1);
                break;
        }
    }
    /**
     * Opens the picker for the given index. The department branch builds its choices from
     * qrRoleInfos, and the date branch ignores list.
     */
    private void toShowPickDialog(int position) {
        this.position = position;
        List<String> list = new ArrayList<String>();
        switch (position) {
            case 0:
                String title = "选择部门：";
                // Only entries whose ParameterName is "部门" become choices. Once roles have loaded,
                // "全部" is therefore always the first option.
                for (QRRoleInfo qrRoleInfo: qrRoleInfos) {
                    if (qrRoleInfo.getParameterName().equals("部门")){
                        list.add(qrRoleInfo.getParameterValue());
                    }
                }
                Utils.onSinglePicker(ManagerOutStockInfoActivity.this, title, list, new OnItemPickListener<String>() {
                    @Override
                    public void onItemPicked(int index, String item) {
                        // Goes through createNewTask, which relies on position having just been
                        // set to 0 above.
                        createNewTask(item);
                    }
                });
                break;
            case 1:
                // The picker's year, month and day strings are joined with "-", so the query date
                // follows the picker's own formatting.
                Utils.onYearMonthDayPicker(ManagerOutStockInfoActivity.this, new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        // The date picker refreshes all three queries itself instead of going
                        // through createNewTask. It passes tv_depart's displayed text as the
                        // department, with "全部" sent as "".
                        tv_day.setText(year+"-"+month+"-"+day);
                        String depart = tv_depart.getText().toString();
                        if (depart.equals("全部")){
                            depart = "";
                        }
                        getOutStockInfosSum(depart,year+"-"+month+"-"+day +" 12:00:00");
                        getTodaySingOutStock(depart,year+"-"+month+"-"+day +" 12:00:00");
                        getTodayPackingOutStock(depart, year+"-"+month+"-"+day +" 12:00:00");
                    }
                });
                break;
        }

        // For the date branch, list is still empty when it is logged here.
        Log.d(TAG, "list =" + list);
    }

    /**
     * Activity-level item callbacks do nothing; the two adapters use their own anonymous listeners
     * instead.
     */
    @Override
    public void onItemClick(int childPosition, View view) {

    }

    @Override
    public void onItemLongClick(int childPosition, View view) {

    }

    /**
     * Applies a picked value according to position. The department picker shown here is its only
     * caller in this class.
     */
    @Override
    public void createNewTask(String data) {
        Log.d(TAG, "position =" + position);
        Log.d(TAG, "data =" + data);
        switch (position) {
            case 0:
                // tv_depart shows "全部" as it was picked, while the requests receive "" for it.
                tv_depart.setText(data);
                if (data.equals("全部")){
                    data = "";
                }
                // The date is sent exactly as tv_day shows it, without the " 12:00:00" suffix used
                // at start-up and by the date picker.
                getOutStockInfosSum(data,tv_day.getText().toString());
                getTodaySingOutStock(data,tv_day.getText().toString());
                getTodayPackingOutStock(data,tv_day.getText().toString());
                break;
            case 1:
                tv_day.setText(data);
                // This branch sends tv_depart's text unchanged, without the "全部" to "" mapping
                // used on the other paths.
                getOutStockInfosSum(tv_depart.getText().toString(),data);
                getTodaySingOutStock(tv_depart.getText().toString(),data);
                getTodayPackingOutStock(tv_depart.getText().toString(),data);
                break;
        }
    }
}
