/*
 * Shows one packed box, identified by the "PackingNumber" intent extra, and lets the user either
 * repack its items or undo the packing. Loading is chained: the box header request fills the
 * packing time, then the detail request fills the item list, the item count and a record object
 * that the unpack call needs. The confirm button sends the loaded item list as JSON to
 * CodingTakePackingActivity, and the back button asks the server to unpack the box and closes the
 * screen on success.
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
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.qRCode.QRCodingProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRCodingRecordInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRProductInfo;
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
 * @功能: 包装信息修改
 */
public class CodingPackingInfoModifyActivity extends QrBaseActivity implements View.OnClickListener, VolleyUtil
        .NetWorkCallback, OnItemClickListener {
    private static final String TAG = CodingPackingInfoModifyActivity.class.getSimpleName();
    private View contentView;
    private ModifyBProductInfoPAdapter codingInfoAdapter; //码包裹信息
    /**
     * PackingNumber keys every request on this screen; PackagingcodeTime is set by the header load
     * and copied into the record built after the details load.
     */
    private String PackingNumber, PackagingcodeTime;
    private RecyclerView recycler_product_info;
    /**
     * Stays null until the details load succeeds; removePacking sends nothing while it is null.
     */
    private QRCodingRecordInfo qrCodingRecordInfo;
    private int position;
    /**
     * Replaced as a whole on each successful details load, and serialized as is when the user
     * repacks.
     */
    private List<QRCodingProductInfo> qrCodingProductInfoList;
    private TextView tv_packing_num, tv_time, tv_jian;

    @Override
    protected View createContentView(ViewGroup container) {
        Log.d(TAG, "createContentView()");
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_coding_infob_modify, container);
        contentView.findViewById(R.id.sure).setOnClickListener(this);
        contentView.findViewById(R.id.back).setOnClickListener(this);
        tv_packing_num = (TextView) contentView.findViewById(R.id.tv_packing_num);
        tv_time = (TextView) contentView.findViewById(R.id.tv_time);
        tv_jian = (TextView) contentView.findViewById(R.id.tv_jian);

        RecyclerView.LayoutManager layoutManager_u = new LinearLayoutManager(this);
        recycler_product_info = (RecyclerView) contentView.findViewById(R.id.recycler_product_info);
        codingInfoAdapter = new ModifyBProductInfoPAdapter(this, this);
        recycler_product_info.setLayoutManager(layoutManager_u);
        recycler_product_info.setAdapter(codingInfoAdapter);
        PackingNumber = getIntent().getExtras().getString("PackingNumber");
        tv_packing_num.setText(PackingNumber);
        // Loading starts once, when the view is created, not on resume, so returning to this
        // screen does not refresh it.
        getPackingInfo();
        return contentView;
    }

    //获取装箱信息
    private void getPackingInfo() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isSuccess, String error) {
                if (isSuccess) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("resultObj");
                        QRProductInfo productInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(0),
                                QRProductInfo.class);
                        // The standard is set from the array length on this local copy, e.g. 3
                        // entries give "3件".
                        productInfo.setPackingStandard(jsonArray.length() + "件");
                        PackagingcodeTime = productInfo.getPackagingcodeTime();
                        tv_time.setText(PackagingcodeTime);
                        // The details are requested only after PackagingcodeTime is set, so the
                        // record built from them carries the time.
                        getPackingDetails();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(CodingPackingInfoModifyActivity.this, "获取装箱信息失败", Toast.LENGTH_SHORT).show();
                        getPackingDetails();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Map<String, String> map = new HashMap<>();
        map.put("PackingNumber", PackingNumber);
        volleyUtil.getFromServiceByString(map, "http://203.0.113.10:9001/api/Login/CurrentPackageInformation",
                "正在加载...", this, true, true);
    }

    //获取码包装具体信息
    private void getPackingDetails() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isSuccess, String error) {
                if (isSuccess) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("resultObj");
                        qrCodingProductInfoList = new ArrayList<QRCodingProductInfo>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRCodingProductInfo qrCodingProductInfo = GSonUtil.createGSon().fromJson(jsonArray
                                    .getString(i), QRCodingProductInfo.class);
                            qrCodingProductInfoList.add(qrCodingProductInfo);
                        }
                        codingInfoAdapter.setList(qrCodingProductInfoList);
                        qrCodingRecordInfo = new QRCodingRecordInfo();
                        qrCodingRecordInfo.setPackingNumber(PackingNumber);
                        // If the header load failed, PackagingcodeTime is still null here and the
                        // record gets no time.
                        qrCodingRecordInfo.setEncodingTime(PackagingcodeTime);
                        tv_jian.setText(String.valueOf(jsonArray.length()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Map<String, String> map = new HashMap<>();
        map.put("PackingNumber", PackingNumber);
        volleyUtil.getFromServiceByString(map, "http://203.0.113.10:9001/api/Login/PackageDetails", "正在加载...",
                this, true, true);
    }

    //解除包装  UnpackingInformation
    private void removePacking() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isSuccess, String error) {
                if (isSuccess) {
                    Toast.makeText(CodingPackingInfoModifyActivity.this, "操作成功！", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        if (qrCodingRecordInfo != null) {
            Map<String, String> map = new HashMap<>();
            map.put("PackingNumber", qrCodingRecordInfo.getPackingNumber());
            volleyUtil.getFromServiceByString(map, "http://203.0.113.10:9001/api/Login/UnpackingInformation",
                    "正在加载...", this, true, true);
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("修改包装信息");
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
    public void onClick(View view) {
        switch (view.getId()) {
            // Passes the box's items under "data" to CodingTakePackingActivity and finishes, so
            // the modify screen is not returned to.
            case R.id.sure://包装
                Intent intent = new Intent(CodingPackingInfoModifyActivity.this, CodingTakePackingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("data", GSonUtil.createGSon().toJson(qrCodingProductInfoList));
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            case R.id.back:
                removePacking();
                break;
        }
    }

    /**
     * The activity's own callback logs the success flag and the response's "json" field, falling
     * back to the error text when that field cannot be read.
     */
    @Override
    public void onResponse(JSONObject response, boolean isSuccess, String error) {
        String json = error;
        try {
            json = response.getString("json");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "isSuccess =" + isSuccess);
        Log.d(TAG, "json =" + json);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onItemClick(int position, View view) {
        // Stores the last clicked row position; no other method here reads it.
        this.position = position;
    }

    @Override
    public void onItemLongClick(int position, View view) {

    }

}
