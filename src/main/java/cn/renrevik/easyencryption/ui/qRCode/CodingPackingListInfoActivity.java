/*
 * Shows a list of packing records for the stored user and organisation, and reloads it every time
 * the activity resumes. createContentView wires a RecyclerView to CodingInfoBAdapter. onResume
 * calls getTodayPackingProductInfo, whose anonymous callback parses the "resultObj" array into
 * QRPackingRecordInfo objects, hands them to the adapter and writes their count into the num view.
 * Tapping a row arrives in onItemClick, which opens CodingPackingInfoModifyActivity with that
 * record's packing number and time. The activity's own network callback methods only log or do
 * nothing.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.content.Intent;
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
import cn.renrevik.easyencryption.bean.qRCode.QRPackingRecordInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.ui.adapter.qRcode.CodingInfoBAdapter;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.LocationUtils;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CodingPackingListInfoActivity extends QrBaseActivity implements View.OnClickListener,
        VolleyUtil.NetWorkCallback, OnItemClickListener {
    private static final String TAG = CodingPackingListInfoActivity.class.getSimpleName();
    private View contentView;
    private CodingInfoBAdapter codingInfoAdapter;
    private RecyclerView recycler_info;
    private int position;

    @Override
    protected View createContentView(ViewGroup parent) {
        Log.d(TAG, "createContentView()");
        // The inflated view is kept in contentView because the response callback later finds the
        // num TextView through it.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_coding_list_infob, parent);
        recycler_info = contentView.findViewById(R.id.recycler_info);
        // The adapter gets this activity as its item-click listener, so row taps arrive in
        // onItemClick.
        codingInfoAdapter = new CodingInfoBAdapter(this, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recycler_info.setLayoutManager(mLayoutManager);
        recycler_info.setAdapter(codingInfoAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.qr_divider_main));
        recycler_info.addItemDecoration(dividerItemDecoration);
        return contentView;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("包装记录");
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
        // Because this runs on every resume, coming back from the modify screen fetches the list
        // again and replaces it.
        getTodayPackingProductInfo();
    }


    private void getTodayPackingProductInfo() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isCache, String json) {
                // The payload is parsed only when the isCache flag is true; otherwise the response
                // is ignored and the previous list stays on screen.
                if (isCache) {
                    try {
                        List<QRPackingRecordInfo> qrPackingRecordInfos = new ArrayList<>();
                        // getJSONArray throws JSONException if "resultObj" is missing or not an
                        // array; the catch then leaves both the adapter and the count unchanged.
                        JSONArray jsonArray = response.getJSONArray("resultObj");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array element is turned back into a JSON string with getString
                            // and then parsed by Gson into a record.
                            QRPackingRecordInfo qrPackingRecordInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRPackingRecordInfo.class);
                            qrPackingRecordInfos.add(qrPackingRecordInfo);
                        }
                        // For example, an array of three records gives the adapter three rows and
                        // shows "3" in the num view, and an empty array shows "0".
                        codingInfoAdapter.setList(qrPackingRecordInfos);
                        ((TextView) contentView.findViewById(R.id.num)).setText(String.valueOf(qrPackingRecordInfos.size()));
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
        // The user JSON saved under QRUserInfo.localStorageKey supplies the userid and orgid that
        // the request sends.
        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo userInfo = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);
        params.put("userid", userInfo.getUserid());
        params.put("orgid", userInfo.getOrgid());
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Login/GetTodayPackaging", "正在加载...", this, true, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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

    @Override
    public void onResponse(JSONObject response, boolean isCache, String json) {
        try {
            json = response.getString("json");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "isSuccess =" + isCache);
        Log.d(TAG, "json =" + json);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onItemClick(int position, View view) {
        this.position = position;
        toShowDetailB(position);
    }

    @Override
    public void onItemLongClick(int position, View view) {

    }

    private void toShowDetailB(int position) {
        Intent intent = new Intent(this, CodingPackingInfoModifyActivity.class);
        Bundle bundle = new Bundle();
        // The position indexes the adapter's current item list, so it must refer to the list the
        // adapter was last given.
        bundle.putString("PackingNumber", codingInfoAdapter.getItemInfos().get(position).getPackingNumber());
        bundle.putString("PackagingcodeTime", codingInfoAdapter.getItemInfos().get(position).getPackagingcodeTime());
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
