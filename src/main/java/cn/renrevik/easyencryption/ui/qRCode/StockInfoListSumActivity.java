/*
 * Shows stock totals and per-record stock lists for the logged-in user, with an optional filter by
 * product model. createContentView sets up the list and the department label, then starts
 * getAllModles. Only when that model request succeeds does it fill the model list, with "全部"
 * first, and chain into getInStockInfo with an empty model. Picking a model, from the stock_info
 * view or from an adapter item click, goes through createNewTask, which relabels the filter and
 * refetches stock. Both requests read orgid and userid from the stored login JSON, while the role
 * id and department come from BaseApplication.qrUserInfo.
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
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.qRCode.QRProductInfo;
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

public class StockInfoListSumActivity extends QrBaseActivity implements View.OnClickListener, OnItemClickListener, OnCreateNewTask {
    private final static String TAG = StockInfoListSumActivity.class.getSimpleName();

    private StockInfoSumAdapter stockInfoSumAdapter;
    private View contentView;
    private RecyclerView recycler_product_info;
    private TextView tv_product;
    private TextView tv_depart;
    /**
     * Last position passed to onItemClick. Apart from deciding whether that handler fills its
     * picker list, it is only logged.
     */
    private int position;

    /**
     * Picker source for product models. It is empty until getAllModles succeeds, then replaced
     * wholesale with "全部" at index 0 followed by the server's models in response order.
     */
    private List<QRProductInfo> qrPcikProductInfosModles = new ArrayList<>();

    @Override
    protected View createContentView(ViewGroup viewGroup) {
        Log.d(TAG, "createContentView()");
        contentView = LayoutInflater.from(this).
                inflate(R.layout.activity_qrcode_stock_list_info_sum, viewGroup);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(this);
        recycler_product_info = (RecyclerView) contentView.findViewById(R.id.recycler_product_info);

        stockInfoSumAdapter = new StockInfoSumAdapter(this, this);

        recycler_product_info.setLayoutManager(lm);
        recycler_product_info.setAdapter(stockInfoSumAdapter);
        //设置间距
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.qr_divider_main));
        recycler_product_info.addItemDecoration(divider);

        tv_product = (TextView) contentView.findViewById(R.id.tv_product);
        tv_depart = (TextView) contentView.findViewById(R.id.tv_depart);

        // Department text comes from the in-memory BaseApplication.qrUserInfo, not from the stored
        // login JSON that the requests read.
        tv_depart.setText(BaseApplication.qrUserInfo.getDept());

        // Tapping stock_info opens the model picker in onClick.
        contentView.findViewById(R.id.stock_info).setOnClickListener(this);

        // Starts the two-step load: models first, then stock totals once the models arrive.
        setUserData();
        return contentView;
    }

    private void setUserData() {
        getAllModles();
    }

    private void getAllModles() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String msg) {
                if (isSuccess) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        // A new list replaces the old one, so a repeated success never duplicates
                        // the "全部" entry or earlier models.
                        qrPcikProductInfosModles = new ArrayList<>();
                        QRProductInfo qrPcikProductInfo1 = new QRProductInfo();
                        qrPcikProductInfo1.setProductModel("全部");
                        qrPcikProductInfosModles.add(qrPcikProductInfo1);

                        // Resets the filter label to match the unfiltered stock request issued
                        // below.
                        tv_product.setText("全部");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRProductInfo qrPcikProductInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRProductInfo.class);
                            qrPcikProductInfosModles.add(qrPcikProductInfo);
                        }

                        // Stock is only requested after the models load successfully. A failed or
                        // erroring model request leaves the stock list and totals untouched.
                        getInStockInfo("");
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
        // Login info is the JSON stored under QRUserInfo.localStorageKey; its orgid and userid
        // scope the request.
        String loginInfo = SharedPreferenceUtil.getSahrePreference(this,
                QRUserInfo.localStorageKey);
        QRUserInfo qrUserInfoNew = GSonUtil.createGSon().fromJson(loginInfo, QRUserInfo.class);
        params.put("orgid", qrUserInfoNew.getOrgid());
        params.put("userid", qrUserInfoNew.getUserid());
        volleyUtil.getFromServiceByString(params,
                "http://203.0.113.10:9001/api/Login/GetAllModels", "正在加载...", this, true, true);
    }

    /**
     * 获得库存信息
     */
    private void getInStockInfo(String ProductModel) {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String msg) {
                if (isSuccess) {
                    // Three running totals: packed cases, packed pieces, and pieces of non-packed
                    // stock. They start at zero, so an empty resultObj shows 0 in each view.
                    long num_packing_x = 0;
                    long num_packing_j = 0;
                    long num_single_j = 0;
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");

                        List<QRStockInfo> qrStockInfoList = new ArrayList<>();

                        for (int i=0; i< jsonArray.length(); i++) {
                            QRStockInfo qrStockInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRStockInfo.class);
                            String InventoryType = qrStockInfo.getStorageType();

                            // Records whose storage type is missing or is anything other than "包装"
                            // count as single stock and add only their piece count. "包装" records
                            // add both pieces and cases. Example: one "包装" record with 10 pieces
                            // and 2 cases, plus one untyped record with 5 pieces, gives
                            // num_packing_x 2, num_packing_j 10 and num_single_j 5.
                            if (StringUtils.isEmpty(InventoryType)|| !InventoryType.equals("包装")) {
                                if (!StringUtils.isEmpty(qrStockInfo.getNumberPieces())) {
                                    // Empty counts are skipped. A non-numeric count makes
                                    // Long.valueOf throw NumberFormatException, which is not a
                                    // JSONException and so propagates out of onResponse.
                                    num_single_j += Long.valueOf(qrStockInfo.getNumberPieces());
                                }
                            } else {
                                if (!StringUtils.isEmpty(qrStockInfo.getNumberPieces())) {
                                    num_packing_j += Long.valueOf(qrStockInfo.getNumberPieces());
                                }
                                if (!StringUtils.isEmpty(qrStockInfo.getNumberCases())) {
                                    num_packing_x += Long.valueOf(qrStockInfo.getNumberCases());
                                }
                            }
                            qrStockInfoList.add(qrStockInfo);
                        }
                        // The adapter gets every record, including ones whose empty counts were
                        // skipped in the totals.
                        stockInfoSumAdapter.setList(qrStockInfoList);
                        ((TextView)contentView.findViewById(R.id.num_packing_x)).setText(String.valueOf(num_packing_x));
                        ((TextView)contentView.findViewById(R.id.num_packing_j)).setText(String.valueOf(num_packing_j));
                        ((TextView)contentView.findViewById(R.id.num_single_j)).setText(String.valueOf(num_single_j));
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
        String loginInfo = SharedPreferenceUtil.getSahrePreference(this,
                QRUserInfo.localStorageKey);
        QRUserInfo qrUserInfoNew = GSonUtil.createGSon().fromJson(loginInfo, QRUserInfo.class);
        params.put("orgid", qrUserInfoNew.getOrgid());
        params.put("userid", qrUserInfoNew.getUserid());
        // An empty string on the first load or when "全部" is picked; otherwise the picked model
        // name.
        params.put("ProductModel", ProductModel);

        // Role id "3" selects GetIncomingInformation, and every other role uses
        // AccessintermediaryInventory. The same response callback parses both.
        if(BaseApplication.qrUserInfo.getRole_id().equals("3")) {
            volleyUtil.getFromServiceByString(params,
                    "http://203.0.113.10:9001/api/Warehouse/GetIncomingInformation", "正在加载...", this, true, true);
        } else {
            volleyUtil.getFromServiceByString(params,
                    "http://203.0.113.10:9001/api/Warehouse/AccessintermediaryInventory", "正在加载...", this, true, true);
        }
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
        // Detaches the location-update listener held by the LocationUtils instance when this
        // screen is destroyed.
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stock_info:
                List<String> list = new ArrayList<>();

                // Entries with an empty model name are left out. "全部" stays, so once the models
                // have loaded, the first picker option is the unfiltered view.
                for (QRProductInfo qrPcikProductInfo : qrPcikProductInfosModles) {
                    if (!StringUtils.isEmpty(qrPcikProductInfo.getProductModel())) {
                        list.add(qrPcikProductInfo.getProductModel());
                    }
                }

                Log.d(TAG, "list =" + list);
                Utils.onSinglePicker(this, "选择产品型号", list, new OnItemPickListener<String>() {
                    @Override
                    public void onItemPicked(int index1, String item) {
                        createNewTask(item);
                    }
                });
                break;
        }
    }

    @Override
    public void createNewTask(String data) {
        Log.d(TAG, "position =" + position);
        Log.d(TAG, "data =" + data);
        tv_product.setText(data);
        // Maps the "全部" choice back to an empty model so the stock request is unfiltered. For
        // example, picking "全部" calls getInStockInfo(""), while a model name is passed through
        // unchanged.
        getInStockInfo(data.equals("全部") ? "" : data);
    }

    @Override
    public void onItemClick(int childPosition, View view) {
        position = childPosition;
        List<String> list = new ArrayList<>();

        for (QRProductInfo qrPcikProductInfo : qrPcikProductInfosModles) {
            // The switch only adds models when the clicked position is 1. For any other position,
            // the picker opens with an empty list.
            switch (position) {
                case 1:
                    if (!StringUtils.isEmpty(qrPcikProductInfo.getProductModel())) {
                        list.add(qrPcikProductInfo.getProductModel());
                    }
                    break;
            }
        }

        Log.d(TAG, "list =" + list);
        Utils.onSinglePicker(this, "选择产品型号", list, new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index1, String item) {
                createNewTask(item);
            }
        });
    }

    @Override
    public void onItemLongClick(int childPosition, View view) {

    }
}
