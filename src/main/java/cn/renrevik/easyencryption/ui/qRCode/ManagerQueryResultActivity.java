/*
 * Shows the contents of one package, identified by the PackingNumber passed in the starting
 * intent. At creation it shows the passed packing number and coding time, then requests the
 * package details from the server. The response fills the product list adapter and shows how many
 * entries came back. The starting intent must carry both extras, because they are read from
 * getExtras() without a check.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.qRCode.QRCodingProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRCodingRecordInfo;
import cn.renrevik.easyencryption.callback.OnCreateNewTask;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.ui.adapter.qRcode.ModifyBProductInfoPAdapter;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.LocationUtils;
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
 * 包装详细信息
 */

public class ManagerQueryResultActivity extends QrBaseActivity implements View.OnClickListener, OnItemClickListener, OnCreateNewTask {

    private static final String TAG = CodingPackingInfoModifyActivity.class.getSimpleName();

    private TextView tv_packing_num, tv_time, tv_jian;

    private View contentView;
    private RecyclerView recycler_product_info;
    private int position;

    /**
     * Copied from the intent extras in createContentView; both are read later in the response
     * callback and sent in the request.
     */
    private String PackingNumber;
    private String PackagingcodeTime;
    private ModifyBProductInfoPAdapter codingInfoAdapter;
    /**
     * Built in the response handler from the packing number and coding time after a successful
     * load.
     */
    private QRCodingRecordInfo qrCodingRecordInfo;

    /**
     * Replaced with a new list on each successful response, and then handed to the adapter.
     */
    private List<QRCodingProductInfo> qrCodingProductInfoList;

    @Override
    protected View createContentView(ViewGroup contentParent) {
        Log.d(TAG, "createContentView()");
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_manager_query_result, contentParent);


        tv_packing_num = (TextView) contentView.findViewById(R.id.tv_packing_num);//包装码
        tv_time = (TextView) contentView.findViewById(R.id.tv_time);//打码时间
        tv_jian = (TextView) contentView.findViewById(R.id.tv_jian);//打码箱数

        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        recycler_product_info = (RecyclerView) contentView.findViewById(R.id.recycler_product_info);
        codingInfoAdapter = new ModifyBProductInfoPAdapter(this, this);
        recycler_product_info.setLayoutManager(manager);
        recycler_product_info.setAdapter(codingInfoAdapter);

        // getExtras() returns null when the intent has no extras, so this screen must be started
        // with a bundle such as the one ManagerQueryActivity builds.
        PackingNumber = getIntent().getExtras().getString("PackingNumber");
        PackagingcodeTime = getIntent().getExtras().getString("PackagingcodeTime");
        tv_packing_num.setText(PackingNumber);
        tv_time.setText(PackagingcodeTime);
        // Called last, after the views and the adapter are bound, because its response handler
        // writes to both.
        getPackingDetails();

        return contentView;
    }


    /**
     * Sends the packing number to the package details endpoint. On success each resultObj entry is
     * parsed as a product and the entry count is shown in tv_jian.
     */
    private void getPackingDetails() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String message) {
                if (isSuccess) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        qrCodingProductInfoList = new ArrayList<QRCodingProductInfo>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRCodingProductInfo productInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRCodingProductInfo.class);
                            qrCodingProductInfoList.add(productInfo);
                        }

                        // The adapter receives the whole parsed list; an empty array gives an
                        // empty list and a count of 0.
                        codingInfoAdapter.setList(qrCodingProductInfoList);
                        qrCodingRecordInfo = new QRCodingRecordInfo();
                        qrCodingRecordInfo.setPackingNumber(PackingNumber);
                        qrCodingRecordInfo.setEncodingTime(PackagingcodeTime);
                        // The count is the number of array entries, so three products in resultObj
                        // shows "3".
                        tv_jian.setText(String.valueOf(jsonArray.length()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        String url = "http://203.0.113.10:9001/api/Login/PackageDetails";
        Map<String, String> map = new HashMap<>();
        map.put("PackingNumber", PackingNumber);
        volleyUtil.getFromServiceByString(map, url, "正在加载...", this, true, true);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("包装详细信息");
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

    /**
     * Removes the location listener from the shared LocationUtils instance when this screen is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }

    /**
     * No view on this screen is handled by id, so clicks have no effect.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * Stores the clicked row position; no other code on this screen reads it.
     */
    @Override
    public void onItemClick(int position, View view) {
        this.position = position;
    }

    @Override
    public void onItemLongClick(int position, View view) {

    }

    /**
     * Does nothing on this screen.
     */
    @Override
    public void createNewTask(String name) {

    }
}
