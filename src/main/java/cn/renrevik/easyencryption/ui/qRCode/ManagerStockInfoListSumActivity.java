/*
 * Shows a stock summary screen. On creation it fetches the product models and role parameters for
 * the stored user's organization; once the models arrive it loads inventory rows with no filters,
 * lists them and totals packed cases, packed pieces and single pieces. Tapping the department or
 * product selector opens a single-choice picker built from the fetched lists, and the pick goes
 * through createNewTask, which pairs it with the other selector's current text and reloads
 * inventory. The shared position field records which selector opened the picker, so
 * toShowPickDialog must set it before createNewTask runs.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.qRCode.QRProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRRoleInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRStockInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnCreateNewTask;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.ui.adapter.qRcode.StockInfoSumAdapter;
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
 * 功能：库存信息汇总
 *
 */
public class ManagerStockInfoListSumActivity extends QrBaseActivity implements View.OnClickListener, OnItemClickListener, OnCreateNewTask {
    private final static String TAG = ManagerStockInfoListSumActivity.class.getSimpleName();

    private TextView tv_day, tv_product, tv_depart;
    private RecyclerView recycler_product_info;
    private StockInfoSumAdapter stockInfoSumAdapter;
    /**
     * Model choices for the product picker. Each successful models response replaces this list,
     * and its first entry is the "全部" sentinel.
     */
    private List<QRProductInfo> qrPcikProductInfosModles = new ArrayList<>();
    /**
     * Role parameters for the department picker, replaced on each successful response with a "全部"
     * sentinel first.
     */
    private List<QRRoleInfo> qrPcikProductInfosRole = new ArrayList<>();
    /**
     * Kept so the stock response callback can look up the three total TextViews after inflation.
     */
    private View contentView;
    /**
     * Which picker is open, set by toShowPickDialog and read by createNewTask: 0 means department,
     * 1 means product.
     */
    private int position;

    @Override
    protected View createContentView(ViewGroup parentView) {
        Log.d(TAG, "createContentView()");
        contentView = LayoutInflater.
                from(this).
                inflate(R.layout.activity_qrcode_manager_stock_list_info_sum, parentView);
        tv_day = (TextView) contentView.findViewById(R.id.tv_day);
        tv_product = (TextView) contentView.findViewById(R.id.tv_product);
        tv_depart = (TextView) contentView.findViewById(R.id.tv_depart);

        contentView.findViewById(R.id.layout_select_depart).setOnClickListener(this);
        contentView.findViewById(R.id.layout_select_product).setOnClickListener(this);
        contentView.findViewById(R.id.layout_select_day).setOnClickListener(this);

        RecyclerView.LayoutManager layoutManager_u = new LinearLayoutManager(this);
        recycler_product_info = (RecyclerView) contentView.findViewById(R.id.recycler_product_info);
        stockInfoSumAdapter = new StockInfoSumAdapter(this, this);
        recycler_product_info.setLayoutManager(layoutManager_u);
        recycler_product_info.setAdapter(stockInfoSumAdapter);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.qr_divider_main));
        recycler_product_info.addItemDecoration(divider);

        // The requests start only after the adapter is attached, because the models response goes
        // on to call getInStockInfo, which fills that adapter.
        setUserData();
        return contentView;
    }

    private void setUserData() {
        // The two requests are independent and may finish in either order. Only the models
        // response goes on to load stock, so if it fails the list stays empty until a picker
        // choice triggers a load.
        getAllModles();
        getRoleParams();
    }

    private void getAllModles() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isOK, String result) {
                if (isOK) {
                    try {
                        // If "resultObj" is missing, the exception fires before the list is
                        // replaced, so the previous model list stays in place.
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        qrPcikProductInfosModles = new ArrayList<>();
                        QRProductInfo qrPcikProductInfo1 = new QRProductInfo();
                        // A sentinel whose only model is "全部". createNewTask later turns that text
                        // into an empty filter.
                        qrPcikProductInfo1.setProductModel("全部");
                        qrPcikProductInfosModles.add(qrPcikProductInfo1);
                        // Resets the product selector to match the first load, which is
                        // unfiltered.
                        tv_product.setText("全部");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRProductInfo qrPcikProductInfo = GSonUtil.createGSon().
                                    fromJson(jsonArray.getString(i), QRProductInfo.class);
                            qrPcikProductInfosModles.add(qrPcikProductInfo);
                        }
                        // Empty strings mean no model filter and no department filter. This is the
                        // screen's first inventory load.
                        getInStockInfo("", "");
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
        // The user info is stored as JSON in shared preferences and parsed again on every request.
        // orgid scopes every query, and this request also sends userid.
        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo userInfo = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);
        params.put("orgid", userInfo.getOrgid());
        params.put("userid", userInfo.getUserid());

        volleyUtil.getFromServiceByString(params, "http://203.0.113.1:9001/api/Login/GetAllModels", "正在加载...",
                this, true, true);
    }

    private void getRoleParams() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isOK, String result) {
                if (isOK) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        qrPcikProductInfosRole = new ArrayList<>();
                        QRRoleInfo qrRoleInfo1 = new QRRoleInfo();
                        qrRoleInfo1.setDept("全部");
                        // The sentinel's name is "部门", so the name check in toShowPickDialog keeps
                        // it, and "全部" appears first among the department choices.
                        qrRoleInfo1.setParameterValue("全部");
                        qrRoleInfo1.setParameterName("部门");
                        qrPcikProductInfosRole.add(qrRoleInfo1);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRRoleInfo qrRoleInfo = GSonUtil.createGSon().
                                    fromJson(jsonArray.getString(i), QRRoleInfo.class);
                            qrPcikProductInfosRole.add(qrRoleInfo);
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
        QRUserInfo userInfo = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);
        params.put("orgid", userInfo.getOrgid());

        volleyUtil.getFromServiceByString(params, "http://203.0.113.1:9001/api/TransregionalBusiness/GetsUserRoleParameters", "正在加载...",
                this, true, true);
    }

    private void getInStockInfo(String ProductModel, String dept) {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isOK, String result) {
                if (isOK) {
                    // The totals restart at zero on each response. An empty result array shows 0,
                    // 0 and 0.
                    long num_packing_x = 0, num_packing_j = 0, num_single_j = 0;
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        List<QRStockInfo> qrStockInfoList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRStockInfo qrStockInfo = GSonUtil.createGSon().
                                    fromJson(jsonArray.getString(i), QRStockInfo.class);
                            String InventoryType = qrStockInfo.getStorageType();
                            // Rows of type "包装" add to packed pieces and packed cases; every other
                            // row adds only its pieces to single pieces. For example, rows {包装,
                            // pieces "10", cases "2"}, {包装, pieces "", cases "3"} and {other,
                            // pieces "5"} give packed pieces 10, packed cases 5 and single pieces
                            // 5.
                            if (!StringUtils.isEmpty(InventoryType) && InventoryType.equals("包装")) {
                                if (!StringUtils.isEmpty(qrStockInfo.getNumberPieces())) {
                                    num_packing_j += Long.valueOf(qrStockInfo.getNumberPieces());
                                }
                                if (!StringUtils.isEmpty(qrStockInfo.getNumberCases())) {
                                    num_packing_x += Long.valueOf(qrStockInfo.getNumberCases());
                                }
                            } else {
                                if (!StringUtils.isEmpty(qrStockInfo.getNumberPieces())) {
                                    num_single_j += Long.valueOf(qrStockInfo.getNumberPieces());
                                }
                            }
                            // Every row is listed whatever its storage type; the type only decides
                            // which total it adds to.
                            qrStockInfoList.add(qrStockInfo);
                        }
                        // The adapter gets a fresh list on each successful response, so a new
                        // filter replaces the rows instead of adding to them.
                        stockInfoSumAdapter.setList(qrStockInfoList);
                        ((TextView) contentView.findViewById(R.id.num_packing_x)).setText(String.valueOf(num_packing_x));
                        ((TextView) contentView.findViewById(R.id.num_packing_j)).setText(String.valueOf(num_packing_j));
                        ((TextView) contentView.findViewById(R.id.num_single_j)).setText(String.valueOf(num_single_j));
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
        QRUserInfo userInfo = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);
        params.put("orgid", userInfo.getOrgid());
        // The department choice is sent as the Warehouse parameter. An empty string for it or
        // ProductModel means no filter on that field.
        params.put("Warehouse", dept);
        params.put("ProductModel", ProductModel);

        volleyUtil.getFromServiceByString(params, "http://203.0.113.1:9001/api/TransregionalBusiness/ConditionObtainInventoryInformation", "正在加载...",
                this, true, true);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("库存信息");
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
        //销毁位置监听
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
            case R.id.layout_select_day:
                break;
        }
    }

    @Override
    public void onItemClick(int position, View itemView) {

    }

    @Override
    public void onItemLongClick(int position, View itemView) {

    }

    @Override
    public void createNewTask(String content) {
        Log.d(TAG, "position =" + position);
        Log.d(TAG, "data =" + content);
        // The new pick sets one filter, and the other comes from its selector's current text. For
        // example, picking "全部" as department while the product selector shows "M1" calls
        // getInStockInfo("M1", "").
        switch (position) {
            case 0:
                tv_depart.setText(content);
                String dept = "";
                dept = content.equals("全部") ? "" : content;
                String product = tv_product.getText().toString();
                getInStockInfo(product.equals("全部") ? "" : product, dept);
                break;
            case 1:
                tv_product.setText(content);
                String ProductModel = "";
                ProductModel = content.equals("全部") ? "" : content;
                String depart = tv_depart.getText().toString();
                getInStockInfo(ProductModel, depart.equals("全部") ? "" : depart);
                break;
        }
    }

    private void toShowPickDialog(int position1) {
        // Stored before the picker opens so the pick callback knows which selector to update.
        position = position1;
        String title = "";
        List<String> list = new ArrayList<>();
        switch (position1) {
            case 0:
                title = "选择部门：";
                for (QRRoleInfo qrRoleInfo : qrPcikProductInfosRole) {
                    // Only parameters named "部门" become department choices, and their
                    // ParameterValue is what is shown and later sent as the filter.
                    if (qrRoleInfo.getParameterName().equals("部门")) {
                        list.add(qrRoleInfo.getParameterValue());
                    }
                }
                break;
            case 1:
                title = "选择产品型号：";
                for (QRProductInfo qrPcikProductInfo : qrPcikProductInfosModles) {
                    // Models with an empty name are left out, so the picker shows "全部" and then
                    // each non-empty model in server order.
                    if (!StringUtils.isEmpty(qrPcikProductInfo.getProductModel())) {
                        list.add(qrPcikProductInfo.getProductModel());
                    }
                }
                break;
        }
        Log.d(TAG, "list =" + list);
        Utils.onSinglePicker(ManagerStockInfoListSumActivity.this, title, list,
                new OnItemPickListener<String>() {
                    @Override
                    public void onItemPicked(int index, String item) {
                        // The index is ignored, because createNewTask needs only the picked text.
                        createNewTask(item);
                    }
                });
    }
}
