/*
 * Runs the product stock-in screen: it clears the local stock and model tables, loads the source
 * and delivery-man options from the server, and lets the user fill those two fields through
 * pickers before scanning. Each scan result passes through a local duplicate check, a server check
 * (checkIsInOrOut), a product lookup (getSingleInfo) and, for packaging codes, a package-contents
 * lookup (getPackingDetails). BackTask then stores one record per scan in the database and
 * rebuilds per-model totals for the summary list. The back button uploads the raw records first
 * and, only if that succeeds, the totals, and then closes the screen.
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
import cn.renrevik.easyencryption.bean.qRCode.QRInStockRecordInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRInStockRecordInfos;
import cn.renrevik.easyencryption.bean.qRCode.QRModelInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRStockParamters;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnCreateNewTask;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.ui.adapter.qRcode.StockInfoSumTempAdapter;
import cn.renrevik.easyencryption.ui.adapter.qRcode.UserInfoInStockAdapter;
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
 * @描述 产品入库
 */

public class StockInActivity extends QrBaseActivity implements View.OnClickListener, OnCreateNewTask, OnItemClickListener {

    private static final String TAG = StockInActivity.class.getSimpleName();
    private View contentView;
    private RecyclerView recycler_info_single;
    private RecyclerView recycler_user_info;
    private UserInfoInStockAdapter productUserInfoAdapter;
    /**
     * The product from the latest scan. getSingleInfo sets it, getPackingDetails adds package
     * fields to it, and makeVitualData reads it, so it must be set before BackTask runs with
     * argument 0.
     */
    QRProductInfo qrProductInfo;
    /**
     * Picker options from the server's storage-parameters response; each successful response
     * replaces the whole list. Until it arrives, the pickers in onItemClick get an empty list.
     */
    private List<QRStockParamters> qrStockRecordInfoListPick = new ArrayList<>();
    /**
     * Adapter row last clicked in onItemClick; createNewTask reads it to decide which field the
     * picked value goes into.
     */
    private int position;
    private int currentModel = 1;
    private boolean isPacking = false;
    private StockInfoSumTempAdapter stockInfoSumTempAdapter;
    private TextView tv_model;
    private TextView tv_spec;
    private TextView tv_color;
    private TextView tv_standar;
    /**
     * Shown just before each BackTask starts and dismissed in its onPostExecute, so it covers the
     * database write and the recount.
     */
    private LoadingDialog dialog = null;
    /**
     * Summary rows, one per model and storage type. makeVitualData replaces it with an empty list
     * and sTatistics fills it, then hands the same list to the summary adapter, so each recount
     * starts from empty only when a new record came first.
     */
    private List<QRInStockRecordInfo> qrStockInfoList = new ArrayList<>();
    private TextView tv_name;


    @Override
    protected View createContentView(ViewGroup parent) {
        Log.d(TAG, "createContentView()");

        // Empties both tables so every visit starts with no pending stock-in records and no known
        // models; records from an earlier visit that were never uploaded are dropped here.
        DBManager.getInstance(this).deletAllStockInfos();
        DBManager.getInstance(this).deletAllModelInfos();

        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_sure_info_stock, parent);

        contentView.findViewById(R.id.sure).setOnClickListener(this);
        contentView.findViewById(R.id.sure).setOnClickListener(this);
        contentView.findViewById(R.id.back).setOnClickListener(this);
        contentView.findViewById(R.id.tv_detail).setOnClickListener(this);

        tv_model = contentView.findViewById(R.id.tv_model);
        tv_spec = contentView.findViewById(R.id.tv_spec);
        tv_color = contentView.findViewById(R.id.tv_color);
        tv_standar = contentView.findViewById(R.id.tv_standar);
        tv_name = contentView.findViewById(R.id.tv_name);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_user_info = contentView.findViewById(R.id.recycler_user_info);
        productUserInfoAdapter = new UserInfoInStockAdapter(this, this);
        recycler_user_info.setLayoutManager(layoutManager);
        recycler_user_info.setAdapter(productUserInfoAdapter);

        // Second list: the per-model totals that sTatistics builds. The back button uploads its
        // items.
        recycler_info_single = contentView.findViewById(R.id.recycler_info_single);
        stockInfoSumTempAdapter = new StockInfoSumTempAdapter(this, this);
        RecyclerView.LayoutManager layoutManagerS = new LinearLayoutManager(this);
        recycler_info_single.setLayoutManager(layoutManagerS);
        recycler_info_single.setAdapter(stockInfoSumTempAdapter);

        // Created once and reused for every scan; its text says counting is in progress.
        dialog = new LoadingDialog(this, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setText("正在统计...");
        dialog.setCanceledOnTouchOutside(false);
        // Requested as soon as the view exists, so the source and delivery-man options are usually
        // loaded before the user opens a picker.
        getInStockParams();

        return contentView;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("产品入库");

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
        // Detaches this screen's listener from the shared LocationUtils instance when the activity
        // is destroyed.
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }

    /**
     * Turns the current scan into one stock-in record and stores it in the local database; runs on
     * BackTask's worker thread. It copies the warehouse, source and delivery man from the form
     * record kept by productUserInfoAdapter, and the user and organisation ids from
     * BaseApplication.qrUserInfo.
     */
    private void makeVitualData() {
        // Starts a fresh summary list, so the sTatistics call that follows in onPostExecute does
        // not append totals to rows from the previous scan.
        qrStockInfoList = new ArrayList<>();
        Log.d(TAG, "makeVitualData");
        QRInStockRecordInfo qrStockInfo = new QRInStockRecordInfo();
        qrStockInfo.setStorageTime(Utils.getCurrentTime());
        qrStockInfo.setWarehouse(productUserInfoAdapter.getQrInStockRecordInfo().getWarehouse());
        QRUserInfo userInfo = BaseApplication.qrUserInfo;
        qrStockInfo.setUserid(userInfo.getUserid());
        qrStockInfo.setOrgid(userInfo.getOrgid());
        // A packaging scan takes its case count, piece count, quantity and packing number from the
        // product. For a package of 12 items, getPackingDetails has set cases to "1" and pieces to
        // "12".
        if (qrProductInfo.getSweepCodeType() != null) {
            if (qrProductInfo.getSweepCodeType().equals("包装")) {
                qrStockInfo.setPackingNumber(qrProductInfo.getPackingNumber());
                qrStockInfo.setStorageType("包装");
                qrStockInfo.setNumberCases(qrProductInfo.getNumberCases());
                qrStockInfo.setNumberPieces(qrProductInfo.getNumberPieces());
                qrStockInfo.setShuliang(qrProductInfo.getShuliang());
                qrStockInfo.setPacking_codeid(qrProductInfo.getPacking_codeid());
            } else {
                qrStockInfo.setProductid(qrProductInfo.getProductid());
                qrStockInfo.setStorageType("单品");
                qrStockInfo.setNumberCases("0");
                qrStockInfo.setNumberPieces("1");
                qrStockInfo.setShuliang("1");
                qrStockInfo.setProduct_codeid(qrProductInfo.getProduct_codeid());
            }
        } else {
            // Without a sweep type the scan is also stored as a single item, with the same counts
            // as the branch above.
            qrStockInfo.setProductid(qrProductInfo.getProductid());
            qrStockInfo.setStorageType("单品");
            qrStockInfo.setNumberCases("0");
            qrStockInfo.setNumberPieces("1");
            qrStockInfo.setShuliang("1");
            qrStockInfo.setProduct_codeid(qrProductInfo.getProduct_codeid());
        }

        // Source and delivery man are non-empty here because toScanner refuses to start scanning
        // while either is empty.
        qrStockInfo.setSourceProducts(productUserInfoAdapter.getQrInStockRecordInfo().getSourceProducts());
        qrStockInfo.setDeliveryMan(productUserInfoAdapter.getQrInStockRecordInfo().getDeliveryMan());
        isPacking = !isPacking;
        // String.valueOf turns a null model into the text "null", so such records still group
        // under a single model key.
        qrStockInfo.setProductModel(String.valueOf(qrProductInfo.getProductModel()));
        // Registers each model only once, so sTatistics later produces one pair of totals per
        // distinct model, however many scans share it.
        if (!DBManager.getInstance(this).isExitThisModel(qrStockInfo.getProductModel())) {
            QRModelInfo qrModelInfo = new QRModelInfo();
            qrModelInfo.setProductModel(qrStockInfo.getProductModel());
            DBManager.getInstance(this).insertModleInfo(qrModelInfo);
        }
        // The record's product or packing code id is what onActivityResult later looks up to
        // reject a second scan of the same code.
        DBManager.getInstance(this).insertStockInfo(qrStockInfo);
        Log.d(TAG, "#############################当前扫码入库返回数据########################");
        Log.d(TAG, "qrStockInfo =" + qrStockInfo);
    }


    /**
     * Rebuilds the summary list from the database. For each registered model it adds up the
     * packaging records and the single-item records separately. It adds a row for a type only when
     * that type has at least one record.
     */
    private void sTatistics() {
        List<QRModelInfo> qrModelInfos = DBManager.getInstance(this).queryAllModelList();
        Log.d(TAG, "#############################数据库所有型号########################");
        Log.d(TAG, "qrModelInfos =" + qrModelInfos);
        Log.d(TAG, "qrModelInfos size =" + qrModelInfos.size());
        List<QRInStockRecordInfo> qrStockInfos = DBManager.getInstance(this).queryAllStockInfos();
        Log.d(TAG, "#############################数据库所有扫码入库记录########################");
        Log.d(TAG, "qrStockInfos =" + qrStockInfos);
        Log.d(TAG, "qrStockInfos size =" + qrStockInfos.size());

        for (QRModelInfo qrModelInfo : qrModelInfos) {
            Log.d(TAG, "型号---------------->" + qrModelInfo.getProductModel());
            // Packaging total row for this model. Counts start at "0" and _id at 0, and inventory
            // type is set to packaging as well as storage type.
            QRInStockRecordInfo qrStockInfoPacking = new QRInStockRecordInfo();
            qrStockInfoPacking.setProductModel(qrModelInfo.getProductModel());
            qrStockInfoPacking.setNumberCases("0");
            qrStockInfoPacking.setNumberPieces("0");
            qrStockInfoPacking.setStorageType("包装");
            qrStockInfoPacking.set_id((long) 0);
            qrStockInfoPacking.setInventoryType("包装");
            qrStockInfoPacking.setWarehouse(productUserInfoAdapter.getQrInStockRecordInfo().getWarehouse());
            qrStockInfoPacking.setUserid(BaseApplication.qrUserInfo.getUserid());
            qrStockInfoPacking.setOrgid(BaseApplication.qrUserInfo.getOrgid());
            // The lookup by model and type keeps each total to its own group.
            List<QRInStockRecordInfo> qrStockInfoListPacking = DBManager.getInstance(this).queryStockInfoListByModelAndType(qrModelInfo.getProductModel(), "包装");
            Log.d(TAG, "包装：");
            Log.d(TAG, "qrStockInfoListPacking =" + qrStockInfoListPacking);
            Log.d(TAG, "qrStockInfoListPacking size =" + qrStockInfoListPacking.size());
            if (qrStockInfoListPacking.size() > 0) {
                for (QRInStockRecordInfo qrStockInfo : qrStockInfoListPacking) {
                    String numberCases = qrStockInfo.getNumberCases();
                    if (!StringUtils.isEmpty(numberCases)) {
                        if (!StringUtils.isEmpty(qrStockInfoPacking.getNumberCases())) {
                            // Sums are done on the text values. For two packages of model A with
                            // cases "1","1" and pieces "12","10", the row ends at cases "2" and
                            // pieces "22". Records with an empty count are skipped, and a
                            // non-numeric value would throw NumberFormatException from
                            // Integer.valueOf.
                            qrStockInfoPacking.setNumberCases((Integer.valueOf(qrStockInfoPacking.getNumberCases()) + Integer.valueOf(numberCases)) + "");
                        }
                    }
                    String numberPieces = qrStockInfo.getNumberPieces();
                    if (!StringUtils.isEmpty(numberPieces)) {
                        if (!StringUtils.isEmpty(qrStockInfoPacking.getNumberPieces())) {
                            qrStockInfoPacking.setNumberPieces((Integer.valueOf(qrStockInfoPacking.getNumberPieces()) + Integer.valueOf(numberPieces)) + "");
                        }
                    }
                }
            }

            // Single-item total row. Only pieces are added up and cases stay "0"; each single
            // record holds pieces "1", so three scans of model A give pieces "3".
            QRInStockRecordInfo qrStockInfosingle = new QRInStockRecordInfo();
            qrStockInfosingle.setProductModel(qrModelInfo.getProductModel());
            qrStockInfosingle.setNumberCases("0");
            qrStockInfosingle.setNumberPieces("0");
            qrStockInfosingle.setStorageType("单品");
            qrStockInfosingle.set_id((long) 0);
            qrStockInfosingle.setInventoryType("单品");
            qrStockInfosingle.setWarehouse(productUserInfoAdapter.getQrInStockRecordInfo().getWarehouse());
            qrStockInfosingle.setUserid(BaseApplication.qrUserInfo.getUserid());
            qrStockInfosingle.setOrgid(BaseApplication.qrUserInfo.getOrgid());
            List<QRInStockRecordInfo> qrStockInfoListSingle = DBManager.getInstance(this).queryStockInfoListByModelAndType(qrModelInfo.getProductModel(), "单品");
            Log.d(TAG, "单品：");
            Log.d(TAG, "qrStockInfoListSingle =" + qrStockInfoListSingle);
            Log.d(TAG, "qrStockInfoListSingle size =" + qrStockInfoListSingle.size());
            if (qrStockInfoListSingle.size() > 0) {
                for (QRInStockRecordInfo qrStockInfo : qrStockInfoListSingle) {
                    String numberPieces = qrStockInfo.getNumberPieces();
                    if (!StringUtils.isEmpty(numberPieces)) {
                        if (!StringUtils.isEmpty(qrStockInfosingle.getNumberPieces())) {
                            qrStockInfosingle.setNumberPieces((Integer.valueOf(qrStockInfosingle.getNumberPieces()) + Integer.valueOf(numberPieces)) + "");
                        }
                    }
                }
            }
            // A model that has only single-item records yields just the single row, and the
            // reverse holds too.
            if (qrStockInfoListPacking.size() > 0) {
                qrStockInfoList.add(qrStockInfoPacking);
            }
            if (qrStockInfoListSingle.size() > 0) {
                qrStockInfoList.add(qrStockInfosingle);
            }
        }
        Log.d(TAG, "qrStockInfoList =" + qrStockInfoList);
        Log.d(TAG, "qrStockInfoList size =" + qrStockInfoList.size());

        // sTatistics may run on BackTask's worker thread (argument 1) or on the main thread from
        // onPostExecute. Posting through runOnUiThread keeps the adapter update on the main thread
        // in both cases.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stockInfoSumTempAdapter.setList(qrStockInfoList);
            }
        });

    }

    /**
     * Loads the picker options for this organisation, with the stock-in link name. The
     * organisation id comes from the user JSON in shared preferences. If the request fails, or the
     * array is missing, the existing options stay as they were.
     */
    private void getInStockParams() {
        Log.d(TAG, "currentModel =" + currentModel);
        Log.d(TAG, "isPacking =" + isPacking);
        final VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isSuccess, String msg) {
                if (isSuccess) {
                    try {
                        JSONArray resultObj = response.getJSONArray("resultObj");
                        // The list is replaced before parsing, so if parsing stops partway
                        // through, only the entries read up to that point remain.
                        qrStockRecordInfoListPick = new ArrayList<>();
                        for (int i = 0; i < resultObj.length(); i++) {
                            qrStockRecordInfoListPick.add(GSonUtil.createGSon().fromJson(resultObj.getString(i), QRStockParamters.class));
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
        String infoString = SharedPreferenceUtil.getSahrePreference(StockInActivity.this, QRUserInfo.localStorageKey);
        QRUserInfo info = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);
        params.put("orgid", info.getOrgid());
        params.put("LinkName", "入库");
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/GetStorageOutParameters", "正在加载...", this, true, true);
    }


    /**
     * First upload step: sends every raw record from the local database. Only a successful
     * response leads on to saveInStockInfoSum, so the totals are never sent without the records.
     */
    private void saveInStockInfo() {
        final VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isSuccess, String msg) {
                if (isSuccess) {
                    saveInStockInfoSum();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Map<String, String> params = new HashMap<>();
        QRInStockRecordInfos qrInStockRecordInfos = new QRInStockRecordInfos();
        List<QRInStockRecordInfo> qrInStockRecordInfoList = DBManager.getInstance(this).queryAllStockInfos();
        qrInStockRecordInfos.setQrInStockRecordInfos(qrInStockRecordInfoList);
        // The whole list goes as a single JSON string in the AppKey parameter.
        params.put("AppKey", GSonUtil.createGSon().toJson(qrInStockRecordInfos));
        // A role id of "3" sends the data to one save endpoint; any other role id uses the
        // alternative endpoint.
        if (BaseApplication.qrUserInfo.getRole_id().equals("3"))
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/SaveStorageInformation", "正在加载...", this, true, true);
        else
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/SaveWarehousingMiddlemen", "正在加载...", this, true, true);
    }

    /**
     * Second upload step: sends the totals currently in the summary adapter, choosing the endpoint
     * by the same role test. On success it shows a toast and closes the activity; on failure
     * nothing changes and the screen stays open.
     */
    private void saveInStockInfoSum() {
        final VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isSuccess, String msg) {
                if (isSuccess) {
                    Toast.makeText(StockInActivity.this, "操作成功！", Toast.LENGTH_SHORT).show();
                    StockInActivity.this.finish();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Map<String, String> params = new HashMap<>();
        QRInStockRecordInfos qrInStockRecordInfos = new QRInStockRecordInfos();
        List<QRInStockRecordInfo> qrInStockRecordInfoList = stockInfoSumTempAdapter.getItemInfos();
        qrInStockRecordInfos.setQrInStockRecordInfos(qrInStockRecordInfoList);
        params.put("AppKey", GSonUtil.createGSon().toJson(qrInStockRecordInfos));
        if (BaseApplication.qrUserInfo.getRole_id().equals("3"))
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/SaveTotalsEachtype", "正在加载...", this, true, true);
        else
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/SaveBrokerInventory", "正在加载...", this, true, true);
    }

    /**
     * Scanning starts only when both source and delivery man are filled, because makeVitualData
     * copies both into every record. The result comes back in onActivityResult.
     */
    private void toScanner() {
        if (StringUtils.isEmpty(productUserInfoAdapter.getQrInStockRecordInfo().getSourceProducts()))
            Toast.makeText(this, "来源不能为空！", Toast.LENGTH_SHORT).show();
        else if (StringUtils.isEmpty(productUserInfoAdapter.getQrInStockRecordInfo().getDeliveryMan()))
            Toast.makeText(this, "送货人不能为空！", Toast.LENGTH_SHORT).show();
        else {
            Intent intent = new Intent(StockInActivity.this, SecondActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 104);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onClick(View v) {
        // The view ids don't match what they do here: sure starts a scan, back starts the upload,
        // and tv_detail opens the pending-records list.
        switch (v.getId()) {
            case R.id.sure:
                toScanner();
                break;
            case R.id.back:
                // Upload is allowed only when at least one summary row exists, which means at
                // least one scan was stored and counted.
                if (stockInfoSumTempAdapter.getItemInfos().size() > 0) {
                    saveInStockInfo();
                } else
                    Toast.makeText(this, "待入库数量为0！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_detail:
                Intent intent = new Intent(this, StockInListInfoTempActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * Handles the scanner result. It takes the text after the last '=' as JSON, requires a
     * non-empty id, checks the local table for that code, and then asks the server through
     * checkIsInOrOut.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            Log.d(TAG, "onActivityResult ---> result =" + result);
            // split drops trailing empty strings, so "abc=" gives just "abc" and the last element
            // is "abc". Text with no '=' gives the whole string as the last element.
            String[] strings = result.split("=");
            try {
                // Any parse failure, such as Gson rejecting text that is not JSON, lands in the
                // catch below and shows the same parameter-error toast as an empty id.
                if (!StringUtils.isEmpty(strings[strings.length - 1])) {
                    Log.d(TAG, "!isEmpty");
                    String json = strings[strings.length - 1];
                    Log.d(TAG, "json =" + json);
                    QRCodeScannerInfo qrCodeScannerInfo = GSonUtil.createGSon().fromJson(json, QRCodeScannerInfo.class);
                    Log.d(TAG, "qrCodeScannerInfo =" + qrCodeScannerInfo);
                    if (StringUtils.isEmpty(qrCodeScannerInfo.getId()))
                        Toast.makeText(this, "二维码参数错误！", Toast.LENGTH_SHORT).show();
                    else {
                        // The same code already waiting in the local table is rejected here,
                        // without a network call.
                        if ((DBManager.getInstance(this).queryStockInfoListByCodeId(qrCodeScannerInfo.getId()))) {
                            Utils.showPopuWindow("此产品已经在待入库列表，请不要重复扫描！", this);
                        } else
                            checkIsInOrOut(qrCodeScannerInfo.getId());
                    }
                } else {
                    Log.d(TAG, "isEmpty");
                    Toast.makeText(this, "二维码参数错误！", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception -->" + e.getMessage().toString());
                Toast.makeText(this, "二维码参数错误！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the server whether this code was already stocked in, sending state "1" to the endpoint
     * chosen by the role test. A true verificationResult shows a popup; false moves on to
     * getSingleInfo. If the request fails, the flow stops with no message.
     */
    private void checkIsInOrOut(final String codeId) {
        final VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isSuccess, String msg) {
                if (isSuccess) {
                    try {
                        boolean verificationResult = response.getBoolean("verificationResult");
                        if (verificationResult)
                            Utils.showPopuWindow("此产品已经入库，请不要重复操作！", StockInActivity.this);
                        else
                            getSingleInfo(codeId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.showPopuWindow("数据解析异常！", StockInActivity.this);
                    }
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        Map<String, String> params = new HashMap<>();

        String infoString = SharedPreferenceUtil.getSahrePreference(StockInActivity.this, QRUserInfo.localStorageKey);
        QRUserInfo info = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);
        params.put("CodeId", codeId);
        params.put("state", "1");
        if (BaseApplication.qrUserInfo.getRole_id().equals("3")) {
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/CheckInventory", "正在检测...", this, true, true);
        } else {
            volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Warehouse/MiddlemenVerifyincomingAndoutgoing", "正在检测...", this, true, true);
        }

    }

    private void getSingleInfo(String productid) {
        final VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isSuccess, String msg) {
                try {
                    if (isSuccess) {
                        JSONArray resultObj = response.getJSONArray("resultObj");
                        // Only the first element of resultObj is used as the scanned product.
                        qrProductInfo = GSonUtil.createGSon().fromJson(resultObj.getString(0), QRProductInfo.class);
                        // Until the sweep type is checked below, the form record is marked as a
                        // single item with this product's id.
                        productUserInfoAdapter.getQrInStockRecordInfo().setProductid(qrProductInfo.getProductid());
                        productUserInfoAdapter.getQrInStockRecordInfo().setStorageType("单品");
                        try {
                            // The name is read straight from the raw JSON key "productname". If
                            // that key is missing, the inner catch logs it and keeps whatever name
                            // Gson produced, without aborting the lookup.
                            if (!StringUtils.isEmpty(resultObj.getJSONObject(0).getString("productname"))) {
                                qrProductInfo.setProductName(resultObj.getJSONObject(0).getString("productname"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d(TAG, "JSONException  productname-->" + e.getMessage().toString());
                        }
                        tv_name.setText(qrProductInfo.getProductName());
                        tv_model.setText(qrProductInfo.getProductModel());
                        tv_spec.setText(qrProductInfo.getProductSpecification());
                        tv_color.setText(qrProductInfo.getAppearanceColor());
                        tv_standar.setText(Utils.getNumbers(qrProductInfo.getPackingStandard()));
                        // A packaging code switches the form record to packaging and its packing
                        // number, then waits for getPackingDetails before storing anything. Any
                        // other case stores the record right away through BackTask with argument
                        // 0.
                        if (qrProductInfo.getSweepCodeType() != null) {
                            if (qrProductInfo.getSweepCodeType().equals("包装")) {
                                productUserInfoAdapter.getQrInStockRecordInfo().setStorageType(qrProductInfo.getSweepCodeType());
                                productUserInfoAdapter.getQrInStockRecordInfo().setProductid(qrProductInfo.getPackingNumber());
                                // The packing number and the packaging-code time come from the raw
                                // JSON. A missing key throws JSONException and ends in the outer
                                // catch's parse-error popup.
                                getPackingDetails(resultObj.getJSONObject(0).getString("PackingNumber"), resultObj.getJSONObject(0).getString("PackagingcodeTime"));
                            } else {
                                dialog.show();
                                new BackTask().execute(0);
                            }
                        } else {
                            dialog.show();
                            new BackTask().execute(0);
                        }
                        // Refreshes the form rows after the storage type and id above may have
                        // changed.
                        productUserInfoAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "JSONException -->" + e.getMessage().toString());
                    Utils.showPopuWindow("数据解析异常！", StockInActivity.this);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Map<String, String> params = new HashMap<>();
        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo info = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);
        params.put("CodeId", productid);
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Login/AboutCurrentProductsPackage", "正在加载...", this, true, true);
    }

    /**
     * Loads the items inside a package, shows the first item's details, and completes
     * qrProductInfo with the package counts before storing the record through BackTask.
     */
    private void getPackingDetails(final String PackingNumber, final String PackagingcodeTime) {
        final VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isSuccess, String msg) {
                if (isSuccess) {
                    try {
                        JSONArray resultObj = response.getJSONArray("resultObj");
                        List<QRCodingProductInfo> qrCodingProductInfoList = new ArrayList<>();
                        for (int i = 0; i < resultObj.length(); i++) {
                            QRCodingProductInfo qrCodingProductInfo = GSonUtil.createGSon().fromJson(resultObj.getString(i), QRCodingProductInfo.class);
                            qrCodingProductInfoList.add(qrCodingProductInfo);
                            // The first item supplies the model used for grouping and the fields
                            // shown on screen; the loop still parses every element so the count
                            // below covers them all.
                            if (i == 0) {
                                qrProductInfo.setProductModel(qrCodingProductInfo.getProductModel());
                                tv_name.setText(qrCodingProductInfo.getProductname());
                                tv_model.setText(qrCodingProductInfo.getProductModel());
                                tv_spec.setText(qrCodingProductInfo.getProductSpecification());
                                tv_color.setText(qrCodingProductInfo.getAppearanceColor());
                                tv_standar.setText(Utils.getNumbers(qrCodingProductInfo.getPackingStandard()));
                            }
                        }

                        // A package scan always counts as one case; pieces are the number of items
                        // returned, so a package with 12 entries gives cases "1" and pieces "12".
                        qrProductInfo.setPackingNumber(PackingNumber);
                        qrProductInfo.setEncodingTime(PackagingcodeTime);
                        qrProductInfo.setNumberCases("1");
                        // If the array is empty, pieces become "0" and the model keeps the value
                        // from getSingleInfo.
                        qrProductInfo.setNumberPieces(resultObj.length() + "");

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
     * Puts a picked value into the form field chosen by the stored row position: row 2 is the
     * source and row 3 is the delivery man. Other positions change nothing except the adapter
     * refresh.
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

        productUserInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the picker choices from the server parameters whose name matches the clicked row. Row
     * 2 gets the product-source entries and row 3 the delivery-man entries, and duplicates are
     * kept. Clicks on other rows only record the position.
     */
    @Override
    public void onItemClick(int childPosition, View view) {
        position = childPosition;
        List<String> list = new ArrayList<>();
        for (QRStockParamters qrInStockRecordInfo : qrStockRecordInfoListPick) {
            switch (childPosition) {
                case 2:
                    if (!StringUtils.isEmpty(qrInStockRecordInfo.getParameterName()) && qrInStockRecordInfo.getParameterName().equals("产品来源"))
                        list.add(qrInStockRecordInfo.getParameterValue());
                    break;
                case 3:
                    if (!StringUtils.isEmpty(qrInStockRecordInfo.getParameterName()) && qrInStockRecordInfo.getParameterName().equals("送货人"))
                        list.add(qrInStockRecordInfo.getParameterValue());
                    break;
            }
        }
        Log.d(TAG, "list =" + list);
        // The picker callback goes through createNewTask, which uses the position saved above to
        // decide which field receives the chosen item.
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

    @Override
    public void onItemLongClick(int childPosition, View view) {

    }

    /**
     * Background step chosen by an integer: 0 stores a record with makeVitualData, 1 recounts with
     * sTatistics. Only the values passed to it here are handled; others do nothing.
     */
    private class BackTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            switch (params[0]) {
                case 0:
                    StockInActivity.this.makeVitualData();
                    break;
                case 1:
                    StockInActivity.this.sTatistics();
                    break;
            }
            // The argument is returned so onPostExecute knows which step ran.
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer types) {
            super.onPostExecute(types);
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            switch (types) {
                case 0:
                    StockInActivity.this.sTatistics();
                    break;
            }
        }
    }


}
