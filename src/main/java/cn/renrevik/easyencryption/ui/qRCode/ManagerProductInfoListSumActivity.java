/*
 * Shows a stock summary screen that lists inventory rows and three totals, filtered by warehouse
 * and product model. On creation it loads the model list from the server, and only then queries
 * inventory with both filters empty. A second RecyclerView, driven by a pick adapter, acts as a
 * filter header: tapping item 0 or 1 opens a single-choice picker built from the loaded model
 * list. The picked value goes through createNewTask, which updates the header and queries again.
 * The position field carries the tapped header index from onItemClick to createNewTask, so a pick
 * is only meaningful after onItemClick has run.
 */
package cn.renrevik.easyencryption.ui.qRCode;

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
import cn.renrevik.easyencryption.bean.qRCode.QRStockInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnCreateNewTask;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.ui.adapter.qRcode.StockInfoSumAdapter;
import cn.renrevik.easyencryption.ui.adapter.qRcode.StockInfoSumPickAdapter;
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
 * Acts as its own click, item-click and new-task callback, so both adapters and the picker report
 * back into this instance.
 */
public class ManagerProductInfoListSumActivity extends QrBaseActivity
        implements View.OnClickListener, OnItemClickListener, OnCreateNewTask {

    private static final String TAG = ManagerProductInfoListSumActivity.class.getSimpleName();

    private View contentView;
    /**
     * Header adapter whose single QRProductInfo holds the current warehouse and model filters;
     * createNewTask reads those filters back from it when building a query.
     */
    private StockInfoSumPickAdapter stockInfoSumPickAdapter;
    private RecyclerView recycler_user_info;
    private RecyclerView recycler_product_info;
    /**
     * Lists the inventory rows returned by the most recent query; each query replaces its whole
     * list.
     */
    private StockInfoSumAdapter stockInfoSumAdapter;
    /**
     * Model entries from the last GetAllModels response, with the all-entry label first; both
     * picker lists in onItemClick are built from it.
     */
    private List<QRProductInfo> qrPcikProductInfosModles = new ArrayList<>();


    @Override
    protected View createContentView(ViewGroup viewGroup) {
        Log.d(TAG, "createContentView()");
        // Inflating with viewGroup as root attaches the layout to it, so the returned view is the
        // container that holds the three total TextViews looked up later.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_stock_list_info_sum, viewGroup);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_user_info = contentView.findViewById(R.id.recycler_user_info);
        stockInfoSumPickAdapter = new StockInfoSumPickAdapter(this, this);
        recycler_user_info.setLayoutManager(layoutManager);
        recycler_user_info.setAdapter(stockInfoSumPickAdapter);

        // Each RecyclerView gets its own LinearLayoutManager, because a layout manager can serve
        // only one RecyclerView.
        RecyclerView.LayoutManager layoutManager_u = new LinearLayoutManager(this);
        recycler_product_info = contentView.findViewById(R.id.recycler_product_info);
        stockInfoSumAdapter = new StockInfoSumAdapter(this, this);
        recycler_product_info.setLayoutManager(layoutManager_u);
        recycler_product_info.setAdapter(stockInfoSumAdapter);
        // Starts loading only after both adapters exist, since the response callbacks write into
        // them.
        setUserData();
        return contentView;
    }

    private void setUserData() {
        getAllModles();
    }

    /**
     * Loads the model list for the stored user's org, then chains the first inventory query from
     * its success callback, so the list shows nothing until the models have arrived.
     */
    private void getAllModles() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean status, String errmsg) {
                if (status) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("resultObj");
                        // Builds a fresh list rather than appending, so a repeated load does not
                        // duplicate entries.
                        qrPcikProductInfosModles = new ArrayList<>();
                        // first entry stands for "all models"
                        QRProductInfo qrPcikProductInfo = new QRProductInfo();
                        qrPcikProductInfo.setProductModel("全部");
                        qrPcikProductInfosModles.add(qrPcikProductInfo);
                        // Writes the same label into the header's model slot, so the header starts
                        // out showing the all-entry selection.
                        stockInfoSumPickAdapter.getQrProductInfo().setProductModel("全部");
                        stockInfoSumPickAdapter.notifyDataSetChanged();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            qrPcikProductInfo = GSonUtil.createGSon()
                                    .fromJson(jsonArray.getString(i), QRProductInfo.class);
                            qrPcikProductInfosModles.add(qrPcikProductInfo);
                        }
                        // Empty model and warehouse mean no filter, so the first summary covers
                        // the whole org.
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
        // Reads the logged-in user stored as JSON in shared preferences; orgid and userid are sent
        // from it.
        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo userInfo = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);
        params.put("orgid", userInfo.getOrgid());
        params.put("userid", userInfo.getUserid());
        volleyUtil.getFromServiceByString(
                params, "http://203.0.113.10:9001/api/Login/GetAllModels", "正在加载...", this,
                true, true);
    }

    /**
     * Queries inventory for the org filtered by model and warehouse, where an empty string leaves
     * that filter off, then refreshes the list and the three totals from the result.
     */
    private void getInStockInfo(String ProductModel, String dept) {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean status, String errmsg) {
                if (status) {
                    try {
                        // Totals restart at zero for every response, so they reflect only this
                        // query's rows.
                        long num_packing_x = 0, num_packing_j = 0, num_single_j = 0;
                        JSONArray jsonArray = response.getJSONArray("resultObj");
                        List<QRStockInfo> qrStockInfoList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRStockInfo qrStockInfo = GSonUtil.createGSon()
                                    .fromJson(jsonArray.getString(i), QRStockInfo.class);

                            String InventoryType = qrStockInfo.getInventoryType();
                            // Only rows typed as packing count toward the case total and packing
                            // pieces; every other row, including one with no type, counts as
                            // single pieces. For example, a packing row with pieces 10 and cases 2
                            // plus another row with pieces 5 gives cases 2, packing pieces 10 and
                            // single pieces 5.
                            if (!StringUtils.isEmpty(InventoryType) && InventoryType.equals("包装")) {
                                // Empty counts are skipped rather than parsed, so a missing value
                                // adds nothing.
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
                            qrStockInfoList.add(qrStockInfo);
                        }
                        // The rows are kept even when their counts were skipped, so the list can
                        // show more rows than the totals reflect.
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
        // The dept argument is sent as the Warehouse parameter; callers pass the header's
        // warehouse here.
        params.put("Warehouse", dept);
        params.put("ProductModel", ProductModel);
        volleyUtil.getFromServiceByString(
                params, "http://203.0.113.10:9001/api/TransregionalBusiness/ConditionObtainInventoryInformation", "正在加载...", this,
                true, true);
    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // Makes the base title bar visible and sets this screen's master title.
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("生产详情");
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
        // Releases the listener held by the shared LocationUtils instance when the screen is torn
        // down.
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }


    @Override
    public void onClick(View v) {

        // No view ids are handled, so every click returns without action.
        switch (v.getId()) {
            default:
                return;
        }
    }

    @Override
    public void createNewTask(String data) {

        Log.d(TAG, "position =" + position);
        Log.d(TAG, "data =" + data);
        // A department pick is written to the header's warehouse, and any other pick to its
        // product model, before the query runs.
        if (position == 0) {
            stockInfoSumPickAdapter.getQrProductInfo().setWarehouse(data);
        } else {
            stockInfoSumPickAdapter.getQrProductInfo().setProductModel(data);
        }
        stockInfoSumPickAdapter.notifyDataSetChanged();
        // After the header has been updated with the raw pick, the all-entry label becomes an
        // empty filter for the query, so the header still displays the label.
        if (data.equals("全部")) {
            data = "";
        }
        // position comes from the last onItemClick. 0 sends the pick as warehouse with the stored
        // model, and 1 sends it as model with the stored warehouse. Any other value updates the
        // header but issues no query.
        switch (position) {
            case 0:
                // The stored model can still be the all-entry label set at load time, so it is
                // mapped to an empty filter here too. For example, picking the all-entry label for
                // department while the model is also the label gives getInStockInfo with two empty
                // strings.
                String storedModel = stockInfoSumPickAdapter.getQrProductInfo().getProductModel();
                getInStockInfo("全部".equals(storedModel) ? "" : storedModel, data);
                break;
            case 1:
                // For example, with warehouse A in the header and model M picked, the query runs
                // with model M and warehouse A.
                getInStockInfo(data, stockInfoSumPickAdapter.getQrProductInfo().getWarehouse());
                break;
            default:
                break;
        }

    }

    /**
     * Header index of the last tap, defaulting to 0 before any tap; createNewTask uses it to
     * decide which filter the pick belongs to.
     */
    private int position;

    @Override
    public void onItemClick(int childPosition, View view) {
        // Stored before the picker opens, so the later pick is routed by the same index.
        position = childPosition;
        String title = "";
        List<String> list = new ArrayList<>();
        switch (childPosition) {
            case 0:
                title = "选择部门：";
                // Department choices come from the warehouse of each model entry; entries without
                // one, such as the leading all-entry, are left out.
                for (QRProductInfo qrPcikProductInfo : qrPcikProductInfosModles) {
                    if (!StringUtils.isEmpty(qrPcikProductInfo.getWarehouse())) {
                        list.add(qrPcikProductInfo.getWarehouse());
                    }
                }
                break;
            case 1:
                title = "选择产品型号：";
                // The leading all-entry has a model label, so it appears first and lets the user
                // clear the model filter.
                for (QRProductInfo qrPcikProductInfo : qrPcikProductInfosModles) {
                    if (!StringUtils.isEmpty(qrPcikProductInfo.getProductModel())) {
                        list.add(qrPcikProductInfo.getProductModel());
                    }
                }
                break;
            default:
                break;
        }
        Log.d(TAG, "list =" + list);
        // For an index other than 0 or 1, the title stays empty and the list empty, but the picker
        // is still opened.
        Utils.onSinglePicker(this, title, list, new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                // Routes the picked text through the same path as any new task, using the position
                // stored above.
                createNewTask(item);

            }
        });

    }

    @Override
    public void onItemLongClick(int childPosition, View view) {

    }


}
