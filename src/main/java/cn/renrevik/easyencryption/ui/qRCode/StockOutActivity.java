/*
 * Runs a stock-out screen for products. The user fills in pickup details and scans QR codes one at
 * a time, and each accepted scan is stored in a local database and added into per-model totals
 * shown in a list. A scan passes through a chain of server calls before BackTask records it and
 * recounts the totals: a local duplicate check, an already-shipped check, a product lookup and,
 * for packages, a package-detail lookup. The field qrProductInfo carries the looked-up product
 * from those callbacks into the background step. The adapter's shared pickup record supplies the
 * pickup details that every stored row copies. Saving posts the raw rows and then the per-model
 * totals, and the screen closes only after both requests succeed.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import cn.renrevik.easyencryption.bean.qRCode.QRCodeScannerInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRCodingProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRModelInfo;
import cn.renrevik.easyencryption.bean.qRCode.QROutStockRecordInfo;
import cn.renrevik.easyencryption.bean.qRCode.QROutStockRecordInfos;
import cn.renrevik.easyencryption.bean.qRCode.QRProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRStockParamters;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnCreateNewTask;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.callback.qRcode.OnEditChangeListener;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.ui.adapter.qRcode.StockOutInfoSumTempAdapter;
import cn.renrevik.easyencryption.ui.adapter.qRcode.UserInfoOutStockAdapter;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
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
 * Serves as the click listener for its own buttons and as the item-click and text-change listener
 * for the pickup-details list. It is also the OnCreateNewTask target that writes a picked value
 * into that list's record.
 */
public class StockOutActivity extends QrBaseActivity implements View.OnClickListener, OnCreateNewTask, OnItemClickListener, OnEditChangeListener {
    private static final String TAG = StockOutActivity.class.getSimpleName();
    private View contentView;
    private TextView tv_name, tv_model, tv_spec, tv_color, tv_standar;
    private RecyclerView recycler_info_single, recycler_user_info;
    private StockOutInfoSumTempAdapter stockInfoTempAdapter;
    private UserInfoOutStockAdapter productUserInfoAdapter;
    private LoadingDialog dialog = null;
    /**
     * Despite its name, holds the stock-out parameter options fetched by getInStockParams, which
     * onItemClick filters by parameter name to fill its pickers. Until that request succeeds it is
     * empty, and pickers open with no choices.
     */
    private List<QRStockParamters> qrOutStockRecordInfoList = new ArrayList<>();
    /**
     * Per-model summary rows built by sTatistics and handed to stockInfoTempAdapter.
     * makeVitualData replaces it with a new list before each recount so that rows are not appended
     * twice.
     */
    private List<QROutStockRecordInfo> qrStockInfoList = new ArrayList<>();
    /**
     * Only read by a log statement in getInStockParams.
     */
    private int currentModel = 1;
    private boolean isPacking = false;
    /**
     * Product from the latest lookup in getSingleInfo, possibly amended by getPackingDetails.
     * makeVitualData reads it on the BackTask worker thread, so it must be set before the task
     * starts.
     */
    QRProductInfo qrProductInfo;

    /**
     * Row index of the last clicked pickup-detail item, stored by onItemClick and read later by
     * createNewTask to decide which field receives the picked value.
     */
    private int position;

    @Override
    protected View createContentView(ViewGroup flContent) {
        Log.d(TAG, "createContentView()");
        // Both local tables, pending stock-out rows and models, are wiped each time the content is
        // created, so the totals reflect only scans made in this screen session.
        DBManager.getInstance(this).deletAllOutStockInfos();
        DBManager.getInstance(this).deletAllModelInfos();
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_sure_info_stock_out, flContent);
        contentView.findViewById(R.id.sure).setOnClickListener(this);
        contentView.findViewById(R.id.sure).setOnClickListener(this);
        contentView.findViewById(R.id.back).setOnClickListener(this);
        contentView.findViewById(R.id.tv_detail).setOnClickListener(this);
        tv_model = (TextView) contentView.findViewById(R.id.tv_model);
        tv_spec = (TextView) contentView.findViewById(R.id.tv_spec);
        tv_color = (TextView) contentView.findViewById(R.id.tv_color);
        tv_standar = (TextView) contentView.findViewById(R.id.tv_standar);
        tv_name = (TextView) contentView.findViewById(R.id.tv_name);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_user_info = (RecyclerView) contentView.findViewById(R.id.recycler_user_info);
        productUserInfoAdapter = new UserInfoOutStockAdapter(this, this);
        // Typed text from the pickup-details list reaches onEditChange, which stores it as the
        // sales order.
        productUserInfoAdapter.setOnEditChangeListener(this);
        recycler_user_info.setLayoutManager(layoutManager);
        recycler_user_info.setAdapter(productUserInfoAdapter);
        recycler_info_single = (RecyclerView) contentView.findViewById(R.id.recycler_info_single);
        stockInfoTempAdapter = new StockOutInfoSumTempAdapter(this, this);
        RecyclerView.LayoutManager layoutManagerS = new LinearLayoutManager(this);
        recycler_info_single.setLayoutManager(layoutManagerS);
        recycler_info_single.setAdapter(stockInfoTempAdapter);
        // The loading dialog is shown before each BackTask run and dismissed in its onPostExecute.
        dialog = new LoadingDialog(this, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setText("正在统计...");
        dialog.setCanceledOnTouchOutside(false);
        // Parameter options are requested as soon as the view is built so the pickers have values
        // by the time the user taps a row.
        getInStockParams();
        return contentView;
    }

    /**
     * Stores one pending stock-out row for the current scan in the local database. It runs on the
     * BackTask worker thread and depends on qrProductInfo and the adapter's pickup record already
     * being filled. A package scan copies the counts set in getPackingDetails, for example cases
     * "1" and pieces "12" for a 12-item package. Every other scan counts as 0 cases, 1 piece and
     * quantity 1.
     */
    private void makeVitualData() {
        // The list is reset here and not in sTatistics, which appends to it; without the reset
        // each scan would add every model's totals again.
        qrStockInfoList = new ArrayList<>();
        Log.d(TAG, "makeVitualData");
        QROutStockRecordInfo qrStockInfo = new QROutStockRecordInfo();
        qrStockInfo.setDeliverytTime(Utils.getCurrentTime());
        qrStockInfo.setWarehouse(productUserInfoAdapter.getQrOutStockRecordInfo().getWarehouse());
        QRUserInfo qrUserInfo = BaseApplication.qrUserInfo;
        qrStockInfo.setUserid(qrUserInfo.getUserid());
        qrStockInfo.setOrgid(qrUserInfo.getOrgid());
        // A null scan type falls through to the single-item branch.
        if(qrProductInfo.getSweepCodeType()!=null && qrProductInfo.getSweepCodeType().equals("包装")){
            qrStockInfo.setPackingNumber(qrProductInfo.getPackingNumber());
            qrStockInfo.setStorageType("包装");
            qrStockInfo.setNumberCases(qrProductInfo.getNumberCases());
            qrStockInfo.setNumberPieces(qrProductInfo.getNumberPieces());
            qrStockInfo.setShuliang(qrProductInfo.getShuliang());
            // Package rows carry the packing code id, while single rows carry the product code id
            // instead.
            qrStockInfo.setPacking_codeid(qrProductInfo.getPacking_codeid());
        }else{
            qrStockInfo.setProductid(qrProductInfo.getProductid());
            qrStockInfo.setStorageType("单品");
            qrStockInfo.setNumberCases("0");
            qrStockInfo.setNumberPieces("1");
            qrStockInfo.setShuliang("1");
            qrStockInfo.setProduct_codeid(qrProductInfo.getProduct_codeid());
        }
        // Pickup details are copied from the shared adapter record at scan time, so rows already
        // stored keep the values they had when scanned.
        qrStockInfo.setPickupParty(productUserInfoAdapter.getQrOutStockRecordInfo().getPickupParty());
        qrStockInfo.setDiHuoRen(productUserInfoAdapter.getQrOutStockRecordInfo().getDiHuoRen());
        qrStockInfo.setDeliveryArea(productUserInfoAdapter.getQrOutStockRecordInfo().getDeliveryArea());
        qrStockInfo.setMiddlemen(productUserInfoAdapter.getQrOutStockRecordInfo().getMiddlemen());
        qrStockInfo.setSalesOrder(productUserInfoAdapter.getQrOutStockRecordInfo().getSalesOrder());
        isPacking = !isPacking;
        qrStockInfo.setProductModel(String.valueOf(qrProductInfo.getProductModel()));
        // When isExitThisModel reports false, the model is inserted so that sTatistics, which
        // iterates only the model table, will total it.
        if (!DBManager.getInstance(this).isExitThisModel(qrStockInfo.getProductModel())) {
            QRModelInfo qrModelInfo = new QRModelInfo();
            qrModelInfo.setProductModel(qrStockInfo.getProductModel());
            DBManager.getInstance(this).insertModleInfo(qrModelInfo);
        }
        DBManager.getInstance(this).insertOutStockInfo(qrStockInfo);
        Log.d(TAG, "#############################当前扫码入库返回数据########################");
        Log.d(TAG, "qrStockInfo =" + qrStockInfo);
    }

    /**
     * 按型号统计待出库记录
     */
    private void sTatistics() {
        // For every model in the model table, builds up to two summary rows, one for package
        // records and one for single items. Each row starts from zero and sums the counts of the
        // matching pending rows. Example: a model with package rows of 12 and 10 pieces and three
        // single rows yields a package row of 2 cases and 22 pieces and a single row of 3 pieces.
        // It is called from BackTask.onPostExecute, so it runs on the main thread.
        List<QRModelInfo> qrModelInfos = DBManager.getInstance(StockOutActivity.this).queryAllModelList();
        Log.d(TAG, "#############################数据库所有型号########################");
        Log.d(TAG, "qrModelInfos =" + qrModelInfos);
        Log.d(TAG, "qrModelInfos size =" + qrModelInfos.size());
        List<QROutStockRecordInfo> qrStockInfos = DBManager.getInstance(StockOutActivity.this).queryAllOutStockInfos();
        Log.d(TAG, "#############################数据库所有扫码入库记录########################");
        Log.d(TAG, "qrStockInfos =" + qrStockInfos);
        Log.d(TAG, "qrStockInfos size =" + qrStockInfos.size());
        for (QRModelInfo qrModelInfo : qrModelInfos) {
            Log.d(TAG, "型号---------------->" + qrModelInfo.getProductModel());
            QROutStockRecordInfo qrStockInfoPacking = new QROutStockRecordInfo();
            // Summary rows get id 0 and the user and organisation of the logged-in user from
            // BaseApplication.
            qrStockInfoPacking.set_id(0L);
            qrStockInfoPacking.setUserid(BaseApplication.qrUserInfo.getUserid());
            qrStockInfoPacking.setOrgid(BaseApplication.qrUserInfo.getOrgid());
            qrStockInfoPacking.setProductModel(qrModelInfo.getProductModel());
            qrStockInfoPacking.setNumberCases("0");
            qrStockInfoPacking.setNumberPieces("0");
            qrStockInfoPacking.setStorageType("包装");
            qrStockInfoPacking.setInventoryType("包装");
            qrStockInfoPacking.setWarehouse(productUserInfoAdapter.getQrOutStockRecordInfo().getWarehouse());
            // Pending rows are fetched per model and storage type, here the package type "包装".
            List<QROutStockRecordInfo> qrStockInfoListPacking = DBManager.getInstance(StockOutActivity.this).queryOutStockInfoListByModelAndType(qrModelInfo.getProductModel(), "包装");
            Log.d(TAG, "包装：");
            Log.d(TAG, "qrStockInfoListPacking =" + qrStockInfoListPacking);
            Log.d(TAG, "qrStockInfoListPacking size =" + qrStockInfoListPacking.size());
            if (qrStockInfoListPacking.size() > 0) {
                for (QROutStockRecordInfo qrStockInfo1 : qrStockInfoListPacking) {
                    String numberCases = qrStockInfo1.getNumberCases();
                    // Counts are stored as strings: empty ones are skipped, and non-empty ones
                    // must be decimal integers for Integer.valueOf to parse them.
                    if (!StringUtils.isEmpty(numberCases) && !StringUtils.isEmpty(qrStockInfoPacking.getNumberCases())) {
                        qrStockInfoPacking.setNumberCases(String.valueOf(Integer.valueOf(qrStockInfoPacking.getNumberCases()).intValue() + Integer.valueOf(numberCases).intValue()));
                    }
                    String numberPieces = qrStockInfo1.getNumberPieces();
                    if (!StringUtils.isEmpty(numberPieces) && !StringUtils.isEmpty(qrStockInfoPacking.getNumberPieces())) {
                        qrStockInfoPacking.setNumberPieces(String.valueOf(Integer.valueOf(qrStockInfoPacking.getNumberPieces()).intValue() + Integer.valueOf(numberPieces).intValue()));
                    }
                }
            }
            // The single-item summary row is built the same way, with the type "单品".
            QROutStockRecordInfo qrStockInfosingle = new QROutStockRecordInfo();
            qrStockInfosingle.setProductModel(qrModelInfo.getProductModel());
            qrStockInfosingle.setNumberCases("0");
            qrStockInfosingle.setNumberPieces("0");
            qrStockInfosingle.setStorageType("单品");
            qrStockInfosingle.setInventoryType("单品");
            qrStockInfosingle.set_id(0L);
            qrStockInfosingle.setWarehouse(productUserInfoAdapter.getQrOutStockRecordInfo().getWarehouse());
            qrStockInfosingle.setUserid(BaseApplication.qrUserInfo.getUserid());
            qrStockInfosingle.setOrgid(BaseApplication.qrUserInfo.getOrgid());
            List<QROutStockRecordInfo> qrStockInfoListSingle = DBManager.getInstance(StockOutActivity.this).queryOutStockInfoListByModelAndType(qrModelInfo.getProductModel(), "单品");
            Log.d(TAG, "单品：");
            Log.d(TAG, "qrStockInfoListSingle =" + qrStockInfoListSingle);
            Log.d(TAG, "qrStockInfoListSingle size =" + qrStockInfoListSingle.size());
            if (qrStockInfoListSingle.size() > 0) {
                // Single-item totals add only pieces; cases stay "0" because makeVitualData stores
                // every single row with 0 cases.
                for (QROutStockRecordInfo qrStockInfo1 : qrStockInfoListSingle) {
                    String numberPieces = qrStockInfo1.getNumberPieces();
                    if (!StringUtils.isEmpty(numberPieces) && !StringUtils.isEmpty(qrStockInfosingle.getNumberPieces())) {
                        qrStockInfosingle.setNumberPieces(String.valueOf(Integer.valueOf(qrStockInfosingle.getNumberPieces()).intValue() + Integer.valueOf(numberPieces).intValue()));
                    }
                }
            }
            // A type with no pending rows adds no zero row, so a model with only single items
            // shows a single summary row.
            if (qrStockInfoListPacking.size() > 0) {
                qrStockInfoList.add(qrStockInfoPacking);
            }
            if (qrStockInfoListSingle.size() > 0) {
                qrStockInfoList.add(qrStockInfosingle);
            }
        }
        Log.d(TAG, "qrStockInfoList =" + qrStockInfoList);
        Log.d(TAG, "qrStockInfoList size =" + qrStockInfoList.size());
        // Passes the list to the adapter on the main thread; since onPostExecute already runs
        // there, the runnable executes at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stockInfoTempAdapter.setList(qrStockInfoList);
            }
        });
    }

    /**
     * 从服务端获取出库参数表
     */
    private void getInStockParams() {
        // Fetches the parameter table for the stock-out step ("出库") of the user's organisation and
        // rebuilds qrOutStockRecordInfoList from resultObj. A JSON error stops the loop with the
        // entries parsed so far kept. An unsuccessful response leaves the previous list as it was.
        Log.d(TAG, "currentModel =" + currentModel);
        Log.d(TAG, "isPacking =" + isPacking);
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean success, String msg) {
                if (success) {
                    // 处理JOSNArray异常
                    try {
                        JSONArray array = response.getJSONArray("resultObj");
                        qrOutStockRecordInfoList = new ArrayList<QRStockParamters>();
                        for (int i = 0; i < array.length(); i++) {
                            // Each array element is taken as a JSON string and mapped by Gson into
                            // QRStockParamters.
                            QRStockParamters Stockparamters = GSonUtil.createGSon().fromJson(array.getString(i), QRStockParamters.class);
                            qrOutStockRecordInfoList.add(Stockparamters);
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
        // 读取用户信息
        String sharePreference = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        params.put("orgid", GSonUtil.createGSon().fromJson(sharePreference, QRUserInfo.class).getOrgid());
        params.put("LinkName", "出库");
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/GetStorageOutParameters", "正在加载...", this, true, true);
    }

    /**
     * 保存出库信息
     */
    private void saveOutStockInfo() {
        // First of two save requests: posts every pending row from the local table, serialised as
        // JSON under the AppKey parameter. Only on success does saveOutStockInfoSum send the
        // totals, so totals are not posted when this step fails. onErrorResponse does nothing, so
        // the screen stays open.
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean success, String msg) {
                if (success) {
                    saveOutStockInfoSum();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        Map<String, String> params = new HashMap<>();
        QROutStockRecordInfos qrOutStockRecordInfos = new QROutStockRecordInfos();
        // 获取出库时,临时填充的数据
        List<QROutStockRecordInfo> qrOutStockRecordInfoList = DBManager.getInstance(this).queryAllOutStockInfos();
        qrOutStockRecordInfos.setQrOutStockRecordInfoList(qrOutStockRecordInfoList);
        params.put("AppKey", GSonUtil.createGSon().toJson(qrOutStockRecordInfos));
        // Role id "3" selects the warehouse endpoint; any other role uses the broker endpoint.
        if (BaseApplication.qrUserInfo.getRole_id().equals("3")) {
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/SaveOutboundInformation", "正在加载...", this, true, true);
        } else {
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/SaveBrokerOutboundInformation", "正在加载...", this, true, true);
        }
    }

    private void saveOutStockInfoSum() {
        // Second save step, reached only after saveOutStockInfo succeeds. It posts the summary
        // rows currently held by stockInfoTempAdapter and, on success, shows a toast and finishes
        // the activity. The role check chooses between the inventory and the
        // intermediate-inventory endpoint in the same way as the first step.
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean success, String msg) {
                if (success) {
                    Toast.makeText(StockOutActivity.this, "操作成功！", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        Map<String, String> params = new HashMap<>();
        QROutStockRecordInfos qrOutStockRecordInfos = new QROutStockRecordInfos();
        // 获取按型号统计后的待出库汇总列表
        List<QROutStockRecordInfo> qrOutStockRecordInfoList = stockInfoTempAdapter.getItemInfos();
        qrOutStockRecordInfos.setQrOutStockRecordInfoList(qrOutStockRecordInfoList);
        params.put("AppKey", GSonUtil.createGSon().toJson(qrOutStockRecordInfos));
        if (BaseApplication.qrUserInfo.getRole_id().equals("3")) {
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/UpdateInventoryInformation", "正在加载...", this, true, true);
        } else {
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/UpdateIntermediateInventory", "正在加载...", this, true, true);
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("产品出库");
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
        // The location updates listener is detached when the screen is destroyed.
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }

    /**
     * 校验提货信息(销售单号/提货方/提货人/发货地区/中间商)后跳转到二维码扫描界面,之后返回二维码参数
     */
    private void toScanner() {
        // Checks the pickup record in this order: sales order, pickup party, pickup person,
        // delivery area, middleman. The first empty field shows its toast and stops, so each tap
        // shows at most one message. When all fields are set, it opens SecondActivity in mode 104
        // with request code 100, and the result arrives in onActivityResult.
        QROutStockRecordInfo qrOutStockRecordInfo = productUserInfoAdapter.getQrOutStockRecordInfo();
        if (StringUtils.isEmpty(qrOutStockRecordInfo.getSalesOrder())) {
            Toast.makeText(StockOutActivity.this, "销售单号不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(qrOutStockRecordInfo.getPickupParty())) {
            Toast.makeText(StockOutActivity.this, "提货方不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(qrOutStockRecordInfo.getDiHuoRen())) {
            Toast.makeText(StockOutActivity.this, "提货人不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(qrOutStockRecordInfo.getDeliveryArea())) {
            Toast.makeText(StockOutActivity.this, "发货地区不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(qrOutStockRecordInfo.getMiddlemen())) {
            Toast.makeText(StockOutActivity.this, "中间商不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, SecondActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 104);   // 二维码扫描
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                toScanner();
                break;
            case R.id.back:
                // The back button also submits: it saves only when the summary list has rows and
                // otherwise reports a pending quantity of zero.
                if (stockInfoTempAdapter.getItemInfos().size() > 0) {
                    saveOutStockInfo();
                } else {
                    Toast.makeText(this, "待出库数量为0！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_detail:
                // Opens the pending-entries list activity without passing any extras.
                Intent intent = new Intent(this, StockOutListInfoTempActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Handles any request code whose result is RESULT_OK, which here comes from the scanner. The
     * scanned text is split on "=" and the last piece is parsed as JSON; for example "a=b" parses
     * "b", and text without "=" is parsed whole. Any exception inside the try, including a Gson
     * parse failure, shows the same parameter-error toast.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            Log.d(TAG, "onActivityResult ---> result =" + result);
            String[] strings = result.split("=");
            try {
                if (!StringUtils.isEmpty(strings[strings.length - 1])) {
                    String currentResult = strings[strings.length - 1];
                    QRCodeScannerInfo qrCodeScannerInfo = GSonUtil.createGSon().fromJson(currentResult, QRCodeScannerInfo.class);
                    if (StringUtils.isEmpty(qrCodeScannerInfo.getId())) {
                        Toast.makeText(StockOutActivity.this, "二维码参数错误！", Toast.LENGTH_SHORT).show();
                    } else {
                        // A code already stored locally is rejected before any network call, so
                        // scanning the same code twice in a session is not counted twice.
                        if (DBManager.getInstance(this).queryOutStockInfoListByCodeId(qrCodeScannerInfo.getId())) {
                            Utils.showPopuWindow("此产品已经在待出库列表，请不要重复扫描！", this);
                        } else {
                            checkIsInOrOut(qrCodeScannerInfo.getId());
                        }
                    }
                } else {
                    Toast.makeText(StockOutActivity.this, "二维码参数错误！", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(StockOutActivity.this, "二维码参数错误！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 校验产品是否已经出库
     *
     * @param codeId 当前产品id
     */
    private void checkIsInOrOut(final String codeId) {
        // Asks the server, with state "0", whether this code has already been shipped. Role "3"
        // uses the inventory check and other roles use the middleman check. A true
        // verificationResult blocks the scan and false continues to getSingleInfo. A missing field
        // throws JSONException and shows the parse-error popup.
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean success, String msg) {
                if (success) {
                    try {
                        boolean isInStock = response.getBoolean("verificationResult");
                        if (isInStock) {
                            Utils.showPopuWindow("此产品已经出库，请不要重复操作！", StockOutActivity.this);
                        } else {
                            getSingleInfo(codeId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.showPopuWindow("数据解析异常！", StockOutActivity.this);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        Map<String, String> params = new HashMap<>();
        // 读取用户信息
        String sharePreference = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo qrUserInfo = GSonUtil.createGSon().fromJson(sharePreference, QRUserInfo.class);
        params.put("CodeId", codeId);
        params.put("state", "0");
        if (BaseApplication.qrUserInfo.getRole_id().equals("3")) {
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/CheckInventory", "正在检测...", this, true, true);
        } else {
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/MiddlemenVerifyincomingAndoutgoing", "正在检测...", this, true, true);
        }
    }

    /**
     * 根据产品id进行查询
     *
     * @param productid 当前产品id
     */
    private void getSingleInfo(String productid) {
        // Loads the product for the code and keeps only the first element of resultObj in
        // qrProductInfo; an empty array makes getString(0) throw, which shows the parse-error
        // popup. After the header views are filled, a package scan continues to getPackingDetails.
        // Any other scan shows the dialog and starts BackTask with step 0.
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean success, String msg) {
                try {
                    if (success) {
                        JSONArray array = response.getJSONArray("resultObj");
                        qrProductInfo = GSonUtil.createGSon().fromJson(array.getString(0), QRProductInfo.class);
                        try {
                            // The raw productname field overrides the Gson-parsed name when it is
                            // non-empty; if the key is absent, the inner catch only logs it and
                            // the lookup goes on.
                            if (!StringUtils.isEmpty(array.getJSONObject(0).getString("productname"))){
                                qrProductInfo.setProductName(array.getJSONObject(0).getString("productname"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d(TAG,"JSONException  productname-->"+e.getMessage().toString());
                        }
                        tv_name.setText(qrProductInfo.getProductName());
                        tv_model.setText(qrProductInfo.getProductModel());
                        tv_spec.setText(qrProductInfo.getProductSpecification());
                        tv_color.setText(qrProductInfo.getAppearanceColor());
                        tv_standar.setText(Utils.getNumbers(qrProductInfo.getPackingStandard()));
                        if(qrProductInfo.getSweepCodeType()!=null && qrProductInfo.getSweepCodeType().equals("包装")){
                            // The package number and coding time come from the same first object;
                            // if either key is missing, the outer catch shows the parse-error
                            // popup.
                            getPackingDetails(array.getJSONObject(0).getString("PackingNumber"),array.getJSONObject(0).getString("PackagingcodeTime"));
                        }else{
                            dialog.show();
                            new BackTask().execute(0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.showPopuWindow("数据解析异常！", StockOutActivity.this);
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Map<String, String> params = new HashMap<>();
        // 读取用户信息
        String sharePreference = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo qrUserInfo = GSonUtil.createGSon().fromJson(sharePreference, QRUserInfo.class);
        params.put("CodeId", productid);
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Login/AboutCurrentProductsPackage", "正在加载...", this, true, true);
    }

    /**
     *  获取包装详情
     * @param PackingNumber 包装编号
     * @param PackagingcodeTime 包装赋码时间
     */
    private void getPackingDetails(String PackingNumber,String PackagingcodeTime) {
        // Fetches the items in a package. The first item supplies the model stored in
        // qrProductInfo and the header texts, and the item count becomes the piece count with one
        // case. Example: a package listing 12 items is recorded as 1 case and 12 pieces. An empty
        // array leaves the model unchanged and records 0 pieces.
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean success, String msg) {
                if (success) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("resultObj");
                        List<QRCodingProductInfo> qrCodingProductInfoList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRCodingProductInfo codingProductInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRCodingProductInfo.class);
                            qrCodingProductInfoList.add(codingProductInfo);
                            if(i==0){
                                qrProductInfo.setProductModel(codingProductInfo.getProductModel());
                                tv_name.setText(codingProductInfo.getProductname());
                                tv_model.setText(codingProductInfo.getProductModel());
                                tv_spec.setText(codingProductInfo.getProductSpecification());
                                tv_color.setText(codingProductInfo.getAppearanceColor());
                                tv_standar.setText(Utils.getNumbers(codingProductInfo.getPackingStandard()));
                            }
                        }
                        qrProductInfo.setPackingNumber(PackingNumber);
                        qrProductInfo.setEncodingTime(PackagingcodeTime);
                        qrProductInfo.setNumberCases("1");
                        qrProductInfo.setNumberPieces(String.valueOf(jsonArray.length()));
                        // BackTask starts only after qrProductInfo has the package counts, so
                        // makeVitualData stores the updated values.
                        dialog.show();
                        new BackTask().execute(0);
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
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Login/PackageDetails", "正在加载...", this, true, true);
    }

    /**
     * Writes the picked value into the pickup-record field chosen by the position saved in
     * onItemClick: 0 is the pickup party, 1 the pickup person, 2 the delivery area, 3 the
     * middleman and 4 the sales order. Other positions change nothing. The adapter is refreshed in
     * every case so the rows show the current values.
     */
    @Override
    public void createNewTask(String attriName) {
        Log.d(TAG,"position ="+position);
        Log.d(TAG,"companyName ="+attriName);
        switch (position){
            case 0:
                productUserInfoAdapter.getQrOutStockRecordInfo().setPickupParty(attriName);
                break;
            case 1:
                productUserInfoAdapter.getQrOutStockRecordInfo().setDiHuoRen(attriName);
                break;
            case 2:
                productUserInfoAdapter.getQrOutStockRecordInfo().setDeliveryArea(attriName);
                break;
            case 3:
                productUserInfoAdapter.getQrOutStockRecordInfo().setMiddlemen(attriName);
                break;
            case 4:
                productUserInfoAdapter.getQrOutStockRecordInfo().setSalesOrder(attriName);
                break;
            default:
                break;
        }
        productUserInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Opens a single-choice picker for the clicked row. It saves the position for createNewTask,
     * collects the value of every parameter whose name matches that row and titles the picker with
     * that name. Example: clicking row 2 lists all values of parameters named "发货地区". For a
     * position above 4, or when no parameters were loaded, the list is empty and the title carries
     * no name.
     */
    @Override
    public void onItemClick(int position, View view) {
        this.position = position;
        List<String> metarial = new ArrayList<>();
        String str = "";
        for (QRStockParamters qrOutStockRecordInfo : qrOutStockRecordInfoList) {
            switch (position) {
                case 0:
                    str = "提货方";
                    if (!StringUtils.isEmpty(qrOutStockRecordInfo.getParameterName()) && qrOutStockRecordInfo.getParameterName().equals(str)) {
                        metarial.add(qrOutStockRecordInfo.getParameterValue());
                    }
                    break;
                case 1:
                    str = "提货人";
                    if (!StringUtils.isEmpty(qrOutStockRecordInfo.getParameterName()) && qrOutStockRecordInfo.getParameterName().equals(str)) {
                        metarial.add(qrOutStockRecordInfo.getParameterValue());
                    }
                    break;
                case 2:
                    str = "发货地区";
                    if (!StringUtils.isEmpty(qrOutStockRecordInfo.getParameterName()) && qrOutStockRecordInfo.getParameterName().equals(str)) {
                        metarial.add(qrOutStockRecordInfo.getParameterValue());
                    }
                    break;
                case 3:
                    str = "中间商";
                    if (!StringUtils.isEmpty(qrOutStockRecordInfo.getParameterName()) && qrOutStockRecordInfo.getParameterName().equals(str)) {
                        metarial.add(qrOutStockRecordInfo.getParameterValue());
                    }
                    break;
                case 4:
                    str = "销售单号";
                    if (!StringUtils.isEmpty(qrOutStockRecordInfo.getParameterName()) && qrOutStockRecordInfo.getParameterName().equals(str)) {
                        metarial.add(qrOutStockRecordInfo.getParameterValue());
                    }
                    break;
                default:
                    break;
            }
        }
        Log.d(TAG, "list =" + metarial);
        // The picked item is passed to createNewTask, which stores it in the field for the saved
        // position.
        Utils.onSinglePicker(StockOutActivity.this, "选择" + str, metarial, new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                    createNewTask(item);
            }
        });
    }

    /**
     * Long clicks on pickup-detail rows have no effect.
     */
    @Override
    public void onItemLongClick(int position, View view) {

    }

    String saleNumber;

    /**
     * Typed text replaces the sales order whatever the position, so it also overrides a sales
     * order picked from the list.
     */
    @Override
    public void onEditChange(int position, String content) {
        saleNumber = content;
        productUserInfoAdapter.getQrOutStockRecordInfo().setSalesOrder(content);
    }

    /**
     * Runs makeVitualData off the main thread for step 0, or sTatistics for step 1, and returns
     * the step number. After step 0, onPostExecute dismisses the dialog and runs sTatistics on the
     * main thread, so each scan is stored before the totals are recounted.
     */
    private class BackTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            switch (params[0]) {
                case 0:
                    makeVitualData();
                    break;
                case 1:
                    sTatistics();
                    break;
                default:
                    break;
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The null and isShowing checks let this run even when the dialog is not showing.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            switch (result) {
                case 0:
                    sTatistics();
                    break;
                default:
                    break;
            }
        }

    }
}
