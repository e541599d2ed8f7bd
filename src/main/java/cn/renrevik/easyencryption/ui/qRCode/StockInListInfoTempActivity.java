/*
 * Shows the records waiting to be put into stock: a summary of counts plus two lists, one for
 * packing records and one for single-item records. Each time the screen resumes, it starts three
 * background tasks, one per kind of data. Each task reads from the database singleton and hands
 * its result back through shared fields of the activity. The value BackTask returns tells
 * onPostExecute which view to fill. Tapping a row serializes that record to JSON and opens the
 * matching modify screen, and coming back reloads everything through onResume.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.qRCode.QRInStockRecordInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.ui.adapter.qRcode.StockInPackingInfoAdapter;
import cn.renrevik.easyencryption.ui.adapter.qRcode.StockInSingleInfoAdapter;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.LocationUtils;
import cn.renrevik.easyencryption.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 二维码-->入库-->入库列表（待入库记录）
 */
public class StockInListInfoTempActivity extends QrBaseActivity implements View.OnClickListener,OnItemClickListener {
    private static final String TAG = StockInListInfoTempActivity.class.getSimpleName();

    /**
     * Request codes passed to BackTask; the same value comes back as its result, so onPostExecute
     * knows which fields to read.
     */
    private static final int SUM = 1;//统计
    private static final int PACKING = 2;//包装待入库
    private static final int SINGLE = 3;//单品待入库

    private View contentView;

    /**
     * Totals written by the SUM task on a worker thread and read in onPostExecute on the main
     * thread; they are reset to zero at the start of each run so repeated resumes do not add up.
     */
    private long xiangShu;
    private long actualNumber;
    private long jianShu;

    /**
     * Shown only just before the SINGLE task starts; any task's onPostExecute dismisses it if it
     * is showing.
     */
    private LoadingDialog dialog = null;

    /**
     * Replaced wholesale by the query results rather than filled in place, then passed to the
     * adapters.
     */
    private List<QRInStockRecordInfo> listPacking = new ArrayList<>();
    private List<QRInStockRecordInfo> listSingle = new ArrayList<>();

    private RecyclerView recycler_info;
    private RecyclerView recycler_info_single;

    private StockInPackingInfoAdapter stockInPackingInfoAdapter;
    private StockInSingleInfoAdapter stockInfoAdapter_single;

    /**
     * Builds both lists with vertical linear layouts sharing one divider decoration. The packing
     * adapter gets the inner onItemClickListener and the single adapter gets the activity itself,
     * so taps in each list open different modify screens.
     */
    @Override
    protected View createContentView(ViewGroup container) {
        Log.d(TAG, "createContentView()");
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_stock_list_info, container);

        recycler_info = contentView.findViewById(R.id.recycler_info);
        stockInPackingInfoAdapter = new StockInPackingInfoAdapter(this,onItemClickListener);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_info.setLayoutManager(layoutManager);
        recycler_info.setAdapter(stockInPackingInfoAdapter);

        recycler_info_single = contentView.findViewById(R.id.recycler_info_single);
        stockInfoAdapter_single = new StockInSingleInfoAdapter(this, this);
        RecyclerView.LayoutManager layoutManager_single = new LinearLayoutManager(this);
        recycler_info_single.setLayoutManager(layoutManager_single);
        recycler_info_single.setAdapter(stockInfoAdapter_single);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.qr_divider_main));
        recycler_info_single.addItemDecoration(divider);
        recycler_info.addItemDecoration(divider);
        dialog = new LoadingDialog(this, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setText("正在统计...");
        dialog.setCanceledOnTouchOutside(false);
        return contentView;
    }

    private void getTodayInStockSum() {
        new BackTask().execute(SUM);
    }

    private void getTodayPackingInStock() {
        new BackTask().execute(PACKING);
    }

    private void getTodaySingleInStock() {
        dialog.show();
        new BackTask().execute(SINGLE);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("待入库记录");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    /**
     * Runs all three loads on every resume, including on return from a modify screen, so edits
     * made there show up here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        getTodayInStockSum();
        getTodayPackingInStock();
        getTodaySingleInStock();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
        //移除定位，释放资源
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Handles taps in the single-item list; childPosition indexes the adapter's current items, so
     * it must match the list last passed to setList.
     */
    @Override
    public void onItemClick(int childPosition, View view) {
        Intent intent = new Intent(this, StockInSingleModifyActivity.class);
        QRInStockRecordInfo qrInStockRecordInfo = stockInfoAdapter_single.getItemInfos().get(childPosition);
        Bundle bundle = new Bundle();
        // The record travels as a JSON string under "data", and "isDoingStock" set to true goes
        // along with it to the modify screen.
        bundle.putString("data", GSonUtil.createGSon().toJson(qrInStockRecordInfo));
        bundle.putBoolean("isDoingStock", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(int childPosition, View view) {

    }

    /**
     * Click handler for the packing list; same hand-off as onItemClick, but it opens the packing
     * modify screen.
     */
    OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int childPosition, View v) {
            Intent intent_packing = new Intent(StockInListInfoTempActivity.this, StockInPackingModifyActivity.class);
            QRInStockRecordInfo qrInStockRecordInfo = stockInPackingInfoAdapter.getItemInfos().get(childPosition);
            Bundle bundle = new Bundle();
            bundle.putString("data", GSonUtil.createGSon().toJson(qrInStockRecordInfo));
            bundle.putBoolean("isDoingStock", true);
            intent_packing.putExtras(bundle);
            startActivity(intent_packing);
        }

        @Override
        public void onItemLongClick(int childPosition, View v) {

        }
    };

    /**
     * Loads one kind of data per instance in the background and applies it on the main thread;
     * params[0] picks the kind and is returned unchanged.
     */
    private class BackTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {

            switch (params[0]){
                case SUM:
                    xiangShu = 0;
                    actualNumber = 0;
                    jianShu = 0;
                    // Worked example: "包装" records with cases "3" and "2" and pieces "30" and
                    // "20", plus a "单品" record with pieces "5", give xiangShu 5, actualNumber 50
                    // and jianShu 5.
                    List<QRInStockRecordInfo> list = DBManager.getInstance(StockInListInfoTempActivity.this).queryAllStockInfos();
                    for (QRInStockRecordInfo info : list) {
                        String numberCases = info.getNumberCases();
                        String numberPieces = info.getNumberPieces();

                        // Any storage type other than "包装" counts toward jianShu, and only its
                        // pieces count.
                        if (info.getStorageType().equals("包装")) {
                            // Empty counts are skipped; a non-numeric string makes Long.valueOf
                            // throw NumberFormatException, which is not caught here.
                            if (!StringUtils.isEmpty(numberCases)) {
                                xiangShu += Long.valueOf(numberCases);
                            }

                            if (!StringUtils.isEmpty(numberPieces)) {
                                actualNumber += Long.valueOf(numberPieces);
                            }
                        } else {
                            if (!StringUtils.isEmpty(numberPieces)) {
                                jianShu += Long.valueOf(numberPieces);
                            }
                        }
                    }

                    break;
                case PACKING:
                    listPacking = new ArrayList<>();
                    // Only records whose storage type is "包装" are returned for this list.
                    listPacking = DBManager.getInstance(StockInListInfoTempActivity.this).queryStockInfoListByType("包装");
                    break;
                case SINGLE:
                    listSingle = new ArrayList<>();
                    // Same query as the packing case, filtered on "单品" instead.
                    listSingle = DBManager.getInstance(StockInListInfoTempActivity.this).queryStockInfoListByType("单品");
                    break;
            }

            // Returning the request code lets onPostExecute reuse the same switch to decide which
            // view to update.
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The first task to finish closes the loading dialog, whatever kind it loaded.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The summary text views are looked up by id on each run rather than held in fields.
            switch (result) {
                case SUM:
                    ((TextView)contentView.findViewById(R.id.num_packing_x)).setText(String.valueOf(xiangShu));
                    ((TextView)contentView.findViewById(R.id.num_packing_j)).setText(String.valueOf(actualNumber));
                    ((TextView)contentView.findViewById(R.id.num_single_j)).setText(String.valueOf(jianShu));
                    break;
                case PACKING:
                    // Hands the freshly queried list to the adapter, replacing what was shown
                    // before.
                    stockInPackingInfoAdapter.setList(listPacking);
                    break;
                case SINGLE:
                    stockInfoAdapter_single.setList(listSingle);
                    break;
            }


        }

    }

}
