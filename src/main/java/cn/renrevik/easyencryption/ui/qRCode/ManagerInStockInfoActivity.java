/*
 * Shows a manager's view of warehouse stock-in data: three summary counts plus two lists, one of
 * packaged records and one of single-item records, all fetched from a server and filtered by
 * department and date. On creation it loads the department options and issues the three data
 * queries for today's date at 12:00:00. Picking a department or a date updates the matching label
 * and reruns all three queries with the new filter. Tapping a row serializes that record to JSON
 * and opens a view-only detail screen. Every request reads the user's orgid from shared
 * preferences.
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
import cn.renrevik.easyencryption.bean.qRCode.QRInStockRecordInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRRoleInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnCreateNewTask;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.ui.adapter.qRcode.StockInPackingInfoAdapter;
import cn.renrevik.easyencryption.ui.adapter.qRcode.StockInSingleInfoAdapter;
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
 * 功能描述：二维码管理-管理者-仓管入库信息
 */
public class ManagerInStockInfoActivity extends QrBaseActivity implements View.OnClickListener ,OnItemClickListener ,OnCreateNewTask {
    private static final String TAG = ManagerInStockInfoActivity.class.getSimpleName();
    /**
     * Root view inflated in createContentView; the summary callback looks up its count views
     * through it, so it must be set before any request is sent.
     */
    private View contentView;
    private TextView tv_day;
    private TextView tv_depart;
    private RecyclerView recycler_info;//包装入库查询
    private RecyclerView recycler_info_single;//单件入库查询
    private StockInPackingInfoAdapter stockInPackingInfoAdapter;
    private StockInSingleInfoAdapter stockInfoAdapter_single;

    /**
     * Starts empty and is replaced only when the role request succeeds; until then the department
     * picker has no entries.
     */
    private List<QRRoleInfo> qrRoleInfos = new ArrayList<>();//部门信息列表
    /**
     * 0 means the department picker was shown, 1 the date picker; set in toShowPickDialog and read
     * by createNewTask to decide what the picked text is.
     */
    private int position;//当前弹出的选择窗口类型
    @Override
    protected View createContentView(ViewGroup viewGroup) {
        Log.d(TAG, "createContentView()");
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_manager_stock_info, viewGroup);
        contentView.findViewById(R.id.layout_select_depart).setOnClickListener(this);
        contentView.findViewById(R.id.layout_select_product).setOnClickListener(this);
        tv_day = contentView.findViewById(R.id.tv_day);
        tv_depart = contentView.findViewById(R.id.tv_depart);
        recycler_info = contentView.findViewById(R.id.recycler_info);
        // childPosition indexes the adapter's current list. The record is serialized with GSon and
        // passed under "data", with isDoingStock false so the detail screen opens for viewing
        // rather than for a stock-in operation.
        stockInPackingInfoAdapter = new StockInPackingInfoAdapter(this, new OnItemClickListener() {
            @Override
            public void onItemClick(int childPosition, View view) {
                //点击查看入库包装详情
                Intent intent = new Intent(ManagerInStockInfoActivity.this, StockInPackingModifyActivity.class);
                QRInStockRecordInfo qrInStockRecordInfo = stockInPackingInfoAdapter.getItemInfos().get(childPosition);
                Bundle bundle = new Bundle();
                String data = GSonUtil.createGSon().toJson(qrInStockRecordInfo);
                bundle.putString("data", data);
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
        recycler_info.setAdapter(stockInPackingInfoAdapter);

        recycler_info_single = contentView.findViewById(R.id.recycler_info_single);
        // Same flow as the packaging list, but it reads from the single-item adapter and opens the
        // single-item detail screen.
        stockInfoAdapter_single = new StockInSingleInfoAdapter(this, new OnItemClickListener() {
            @Override
            public void onItemClick(int childPosition, View view) {
                //点击查看单件入库的详情
                Intent intent = new Intent(ManagerInStockInfoActivity.this, StockInSingleModifyActivity.class);
                QRInStockRecordInfo qrInStockRecordInfo = stockInfoAdapter_single.getItemInfos().get(childPosition);
                Bundle bundle = new Bundle();
                String data = GSonUtil.createGSon().toJson(qrInStockRecordInfo);
                bundle.putString("data", data);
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
        recycler_info_single.setAdapter(stockInfoAdapter_single);
        //默认为今天12点的时间
        tv_day.setText(Utils.getCurrentDate());
        // Nothing waits on the role request, so it and the three data requests run independently
        // and may complete in any order.
        getRoleParams();
        getInStockInfosSum("",tv_day.getText().toString()+" 12:00:00");
        getTodayPackingInStock("",tv_day.getText().toString()+" 12:00:00");
        getTodaySingleInStock("",tv_day.getText().toString()+" 12:00:00");
        return contentView;
    }

    /**
     * Fetches the role parameters for the user's organization. On success it rebuilds qrRoleInfos,
     * putting a synthetic 全部 entry first and then one GSon-parsed QRRoleInfo per array element. A
     * failed response or a JSON error leaves the previous list in place.
     */
    private void getRoleParams() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean resultok, String url) {
                //请求成功
                if (resultok) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        // A fresh list is built instead of appending, so repeated calls do not
                        // duplicate entries.
                        qrRoleInfos = new ArrayList<>();
                        QRRoleInfo qrRoleInfo1 = new QRRoleInfo();
                        qrRoleInfo1.setDept("全部");
                        qrRoleInfo1.setParameterValue("全部");
                        // The parameter name must be 部门, or toShowPickDialog's filter would drop
                        // this entry from the picker.
                        qrRoleInfo1.setParameterName("部门");
                        qrRoleInfos.add(qrRoleInfo1);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRRoleInfo qrRoleInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRRoleInfo.class);
                            qrRoleInfos.add(qrRoleInfo);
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
        // The stored user record is JSON saved under QRUserInfo.localStorageKey; only its orgid is
        // sent. All four requests read it the same way.
        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        params.put("orgid", GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class).getOrgid());
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/TransregionalBusiness/GetsUserRoleParameters"
                , "正在加载...", this, true, true);
    }


    /**
     * Requests the totals for one department and time. The first element of resultObj carries
     * XiangShu, ActualNumber and JianShu, which go into the three summary views.
     */
    private void getInStockInfosSum(String Warehouse ,String StorageTime) {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean resultok, String url) {
                //请求成功
                if (resultok) {
                    try {
                        // An empty result clears all three counts before returning, so totals from
                        // the previous filter are not left on screen.
                        if (jsonObject.getJSONArray("resultObj").length() == 0) {
                            ((TextView)contentView.findViewById(R.id.num_packing_x)).setText("");
                            ((TextView)contentView.findViewById(R.id.num_packing_j)).setText("");
                            ((TextView)contentView.findViewById(R.id.num_single_j)).setText("");
                            return;
                        }
                        JSONObject jsonObject1 =(JSONObject) jsonObject.getJSONArray("resultObj").get(0);
                        // Each count is written only when it is non-empty, so an empty field keeps
                        // that view's earlier text. A missing key makes getString throw, and the
                        // catch then skips the remaining counts.
                        if (!StringUtils.isEmpty(jsonObject1.getString("XiangShu"))) {
                            ((TextView)contentView.findViewById(R.id.num_packing_x)).setText(jsonObject1.getString("XiangShu"));
                        }
                        if (!StringUtils.isEmpty(jsonObject1.getString("ActualNumber"))) {
                            ((TextView)contentView.findViewById(R.id.num_packing_j)).setText(jsonObject1.getString("ActualNumber"));
                        }
                        if (!StringUtils.isEmpty(jsonObject1.getString("JianShu"))) {
                            ((TextView)contentView.findViewById(R.id.num_single_j)).setText(jsonObject1.getString("JianShu"));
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
        params.put("orgid", GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class).getOrgid());
        params.put("Warehouse",Warehouse);
        params.put("StorageTime",StorageTime);
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/TransregionalBusiness/GetsTotalnumberEntries"
                , "正在加载...", this, true, true);
    }

    /**
     * Fetches the packaging records for the filter, parses each array element into a
     * QRInStockRecordInfo and replaces the adapter's whole list. A failed response leaves the old
     * list showing.
     */
    private void getTodayPackingInStock(String Warehouse ,String StorageTime) {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean resultok, String url) {
                //请求成功
                if (resultok) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        List<QRInStockRecordInfo> qrInStockRecordInfoList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            qrInStockRecordInfoList.add(GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRInStockRecordInfo.class));
                        }
                        // The list is built in full before setList, so an element that fails to
                        // parse leaves the adapter unchanged rather than half-filled.
                        stockInPackingInfoAdapter.setList(qrInStockRecordInfoList);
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
        params.put("orgid", GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class).getOrgid());
        params.put("Warehouse",Warehouse);
        params.put("StorageTime",StorageTime);
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/TransregionalBusiness/GetInformationPackaging"
                , "正在加载...", this, false, false);
    }

    /**
     * Same as the packaging query, but it targets the single-item endpoint and fills the
     * single-item adapter.
     */
    private void getTodaySingleInStock(String Warehouse ,String StorageTime) {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean resultok, String url) {
                //请求成功
                if (resultok) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        List<QRInStockRecordInfo> qrInStockRecordInfoList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            qrInStockRecordInfoList.add(GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRInStockRecordInfo.class));
                        }
                        // Like the packaging list, this list is replaced, not merged, on each
                        // successful response.
                        stockInfoAdapter_single.setList(qrInStockRecordInfoList);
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
        params.put("orgid", GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class).getOrgid());
        params.put("Warehouse",Warehouse);
        params.put("StorageTime",StorageTime);
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/TransregionalBusiness/GetInformationItems"
                , "正在加载...", this, true, true);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("（仓管）入库数据");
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
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_select_depart:
                toShowPickDialog(0);
                break;
            case R.id.layout_select_product:
                toShowPickDialog(1);
                break;

        }
    }

    @Override
    public void onItemClick(int childPosition, View view) {

    }

    @Override
    public void onItemLongClick(int childPosition, View view) {
    }

    @Override
    public void createNewTask(String data) {
        //点击后刷新数据
        Log.d(TAG, "position =" + position);
        Log.d(TAG, "data =" + data);
        switch (position) {
            case 0:
                tv_depart.setText(data);
                // The label keeps the text 全部, but the query gets an empty Warehouse; for example,
                // picking 全部 shows 全部 and sends "".
                if (data.equals("全部")){
                    data = "";
                }
                getInStockInfosSum(data ,tv_day.getText().toString());
                getTodaySingleInStock(data,tv_day.getText().toString());
                getTodayPackingInStock(data,tv_day.getText().toString());

                break;
            case 1:
                tv_day.setText(data);
                getInStockInfosSum(tv_depart.getText().toString(),data);
                getTodaySingleInStock(tv_depart.getText().toString(),data);
                getTodayPackingInStock(tv_depart.getText().toString(),data);
                break;
        }
    }
    /**
     * 弹出选择窗口
     */
    private void toShowPickDialog(int childPosition) {
        position = childPosition;
        List<String> list = new ArrayList<>();
        switch (childPosition) {

            case 0:
                //下拉弹出选择部门
                String title = "选择部门：";
                // Only entries whose parameter name is 部门 are offered, so the synthetic 全部 entry
                // comes first, followed by the matching server entries in response order.
                for (QRRoleInfo qrRoleInfo : qrRoleInfos) {
                    if (qrRoleInfo.getParameterName().equals("部门")) {
                        list.add(qrRoleInfo.getParameterValue());
                    }
                }
                // The picked string goes through createNewTask, which still sees position 0
                // because it was set at the top of this method.
                Utils.onSinglePicker(this, title, list, new OnItemPickListener<String>() {
                    @Override
                    public void onItemPicked(int index, String item) {
                        createNewTask(item);
                    }
                });

                break;
            case 1:
                //弹出选择日期
                Utils.onYearMonthDayPicker(this, new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        // The label joins the picker's year, month and day strings with hyphens,
                        // in the same form the initial date label uses.
                        tv_day.setText(year + "-" + month + "-" + day);
                        String depart = tv_depart.getText().toString().equals("全部") ? "" : tv_depart.getText().toString();
                        getInStockInfosSum(depart,year + "-" + month + "-" + day+" 12:00:00");
                        getTodaySingleInStock(depart,year + "-" + month + "-" + day+" 12:00:00");
                        getTodayPackingInStock(depart,year + "-" + month + "-" + day+" 12:00:00");
                    }
                });

                break;
        }
        // The list is only filled in the department case; for the date picker this logs an empty
        // list.
        Log.d(TAG, "list =" + list);
    }
}
