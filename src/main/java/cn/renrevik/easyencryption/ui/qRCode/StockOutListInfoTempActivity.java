/*
 * Shows the pending outbound stock records held in the local database, split into a packing list
 * and a single-item list, with running totals above them. Each onResume starts three BackTask
 * runs, one per code SUM, PACKING and SINGLE. Each run queries DBManager off the main thread and
 * stores its result in activity fields. Its onPostExecute then writes those fields into the total
 * TextViews or hands the list to the matching adapter. Tapping a row opens the packing or single
 * modify screen with that record serialized to JSON.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import cn.renrevik.easyencryption.bean.qRCode.QROutStockRecordInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.db.DBManager;
import cn.renrevik.easyencryption.ui.adapter.qRcode.StockOutPackingInfoAdapter;
import cn.renrevik.easyencryption.ui.adapter.qRcode.StockOutSingleInfoAdapter;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.LocationUtils;
import cn.renrevik.easyencryption.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 待出库入库记录
 */

public class StockOutListInfoTempActivity extends QrBaseActivity implements View.OnClickListener,OnItemClickListener{
    private final static String TAG = StockOutListInfoTempActivity.class.getSimpleName();
    private View contentView;
    private LoadingDialog dialog = null;
    private RecyclerView recycler_info,recycler_info_single;
    private StockOutPackingInfoAdapter stockOutPackingInfoAdapter;
    private StockOutSingleInfoAdapter stockOutSingleInfoAdapter;
    /**
     * Both lists are replaced whole by the background query and only handed to the adapters in
     * onPostExecute.
     */
    private List<QROutStockRecordInfo> listPacking = new ArrayList<QROutStockRecordInfo>();
    private List<QROutStockRecordInfo> listSingle = new ArrayList<QROutStockRecordInfo>();
    /**
     * Task codes passed to BackTask.execute and returned by doInBackground, so onPostExecute knows
     * which branch of results to publish.
     */
    private final static int SUM = 1;
    private final static int PACKING = 2;
    private final static int SINGLE = 3;

    /**
     * These totals are written on the background thread and read in onPostExecute, which runs
     * after doInBackground has finished.
     */
    private long xiangShu ; //包装 箱数和入库箱数
    private long actualNumber;  //包装 实际数量和入库实际数量
    private long jianShu;  //单品入库件数


    /**
     * Both lists share one divider drawable and one loading dialog. The dialog cannot be dismissed
     * by tapping outside it, so only a finishing task closes it.
     */
    @Override
    protected View createContentView(ViewGroup parentView) {
        Log.d(TAG, "createContentView()");

        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_stock_list_info, parentView);
        recycler_info = (RecyclerView) contentView.findViewById(R.id.recycler_info);
        // Packing rows report clicks to the anonymous listener below, while single-item rows
        // report them to the activity's own onItemClick.
        stockOutPackingInfoAdapter = new StockOutPackingInfoAdapter(this,onItemClickListener);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_info.setLayoutManager(layoutManager);
        recycler_info.setAdapter(stockOutPackingInfoAdapter);

        recycler_info_single = (RecyclerView) contentView.findViewById(R.id.recycler_info_single);
        stockOutSingleInfoAdapter = new StockOutSingleInfoAdapter(this,this);
        RecyclerView.LayoutManager layoutManagerS = new LinearLayoutManager(this);
        recycler_info_single.setLayoutManager(layoutManagerS);
        recycler_info_single.setAdapter(stockOutSingleInfoAdapter);

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.qr_divider_main);
        divider.setDrawable(drawable);
        recycler_info_single.addItemDecoration(divider);
        recycler_info.addItemDecoration(divider);
        //LoadingDialog 加载dialog 样式设置
        dialog = new LoadingDialog(this, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setText("正在统计...");
        dialog.setCanceledOnTouchOutside(false);

        return contentView;
    }

    //包装点击回调，单击修改
    OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int childPosition, View view) {
            // childPosition indexes the adapter's current items. The record goes as Gson JSON
            // under "data", and isDoingStock set to true marks an edit of a pending outbound
            // record.
            Intent intent = new Intent(StockOutListInfoTempActivity.this, StockOutPackingModifyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("data", GSonUtil.createGSon().toJson(stockOutPackingInfoAdapter.getItemInfos().get(childPosition)));
            bundle.putBoolean("isDoingStock",true);  //是否是待出库修改
            intent.putExtras(bundle);
            startActivity(intent);

        }

        @Override
        public void onItemLongClick(int childPosition, View view) {

        }
    };

    private void getTodayOutStockSum(){
        BackTask backTask = new BackTask();
        backTask.execute(SUM);
    }
    private void getTodayPackingInStock(){
        BackTask backTask = new BackTask();
        backTask.execute(PACKING);
    }
    private void getTodaySingleInStock(){
        // The dialog is shown only here, but every BackTask's onPostExecute dismisses it, so
        // whichever of the three tasks finishes first closes it.
        dialog.show();
        BackTask backTask = new BackTask();
        backTask.execute(SINGLE);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("待出库记录");

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    /**
     * The queries rerun on every resume, so edits saved in the modify screens show up when the
     * user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG,"onResume()");
        getTodayOutStockSum();
        getTodayPackingInStock();
        getTodaySingleInStock();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a still-showing dialog before the window goes away keeps it from being leaked
        // with the destroyed activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }

    @Override
    public void onClick(View v) {
        // Only the back view is handled, and it finishes the activity.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 单品点击回调，单击修改
     * @param childPosition
     * @param view
     */
    @Override
    public void onItemClick(int childPosition, View view) {
        // Works like the packing click above, but reads from the single-item adapter and opens the
        // single-item modify screen.
        Intent intent = new Intent(this, StockOutSingleModifyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("data", GSonUtil.createGSon().toJson(stockOutSingleInfoAdapter.getItemInfos().get(childPosition)));
        bundle.putBoolean("isDoingStock",true);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    @Override
    public void onItemLongClick(int childPosition, View view) {

    }

    //异步查询数据
    private class BackTask extends AsyncTask<Integer,Integer,Integer>{

        @Override
        protected Integer doInBackground(Integer... params) {

            // params[0] is one of SUM, PACKING or SINGLE, and any other value does nothing.
            switch (params[0]) {
                case SUM:
                    // The totals are reset before summing so that repeated resumes do not add onto
                    // the previous counts.
                    xiangShu = 0;
                    actualNumber = 0;
                    jianShu = 0;
                    List<QROutStockRecordInfo> list = DBManager.getInstance(StockOutListInfoTempActivity.this).queryAllOutStockInfos();
                    for (QROutStockRecordInfo qrOutStockRecordInfo : list) {
                        String num1 = qrOutStockRecordInfo.getNumberCases();
                        String num2 = qrOutStockRecordInfo.getNumberPieces();
                        // Records typed "包装" add their case count to xiangShu and their piece
                        // count to actualNumber. Every other storage type adds its piece count to
                        // jianShu. For example, packing records with cases "3","2" and pieces
                        // "30","20", plus a single record with pieces "5", give 5, 50 and 5.
                        if (qrOutStockRecordInfo.getStorageType().equals("包装")) {
                            if (!StringUtils.isEmpty(num1)) {
                                // An empty count string is skipped. A non-numeric one makes
                                // Long.valueOf throw NumberFormatException inside the task.
                                xiangShu = xiangShu + Long.valueOf(num1);
                            }
                            if (!StringUtils.isEmpty(num2)) {
                                actualNumber = actualNumber + Long.valueOf(num2);
                            }
                        } else {
                            if (!StringUtils.isEmpty(num2)) {
                                jianShu = jianShu + Long.valueOf(num2);
                            }
                        }
                    }
                    break;
                case PACKING:
                    // The fresh ArrayList is replaced at once by the query result, so the field
                    // ends up holding whatever DBManager returns.
                    listPacking = new ArrayList<QROutStockRecordInfo>();
                    listPacking = DBManager.getInstance(StockOutListInfoTempActivity.this).queryOutStockInfoListByType("包装");
                    break;
                case SINGLE:
                    listSingle = new ArrayList<QROutStockRecordInfo>();
                    listSingle = DBManager.getInstance(StockOutListInfoTempActivity.this).queryOutStockInfoListByType("单品");
                    break;
                default:
                    break;
            }

            // Returning the task code carries it to onPostExecute, which runs on the main thread.
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (dialog != null&&dialog.isShowing()) {
                dialog.dismiss();
            }
            // Results reach the views only here on the main thread. The SUM branch writes the
            // three totals into their TextViews.
            switch (integer) {
                case SUM:
                    TextView numPacking_x = (TextView) contentView.findViewById(R.id.num_packing_x);
                    numPacking_x.setText(String.valueOf(xiangShu));
                    TextView numPacking_j = (TextView) contentView.findViewById(R.id.num_packing_j);
                    numPacking_j.setText(String.valueOf(actualNumber));
                    TextView numSingle_j = (TextView) contentView.findViewById(R.id.num_single_j);
                    numSingle_j.setText(String.valueOf(jianShu));
                    break;
                case PACKING:
                    // The packing adapter gets the whole list, and the single-item branch below
                    // does the same with listSingle.
                    stockOutPackingInfoAdapter.setList(listPacking);
                    break;
                case SINGLE:
                    stockOutSingleInfoAdapter.setList(listSingle);
                    break;
                default:
                    break;
            }
        }
    }

}
