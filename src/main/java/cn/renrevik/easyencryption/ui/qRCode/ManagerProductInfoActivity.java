/*
 * Lists production records for the logged-in user, with three totals above the list, and switches
 * between two record types through a pair of tabs. createContentView sets up the RecyclerView and
 * loads type "2". A tap on layout_depart or layout_product restyles the two tab headers and
 * reloads with "2" or "1". getTodayPackingAndSingleInfos sends userid, orgid and type, parses
 * resultObj into QRManagerProductInfo rows and sums three of their fields into the totals.
 * createNewTask also picks a type, from a label string.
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
import cn.renrevik.easyencryption.bean.qRCode.QRManagerProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnCreateNewTask;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.ui.adapter.qRcode.ManagerProductInfoAdapter;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.LocationUtils;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerProductInfoActivity extends QrBaseActivity implements View.OnClickListener, OnCreateNewTask, OnItemClickListener {
    private static final String TAG = ManagerProductInfoActivity.class.getSimpleName();
    private View contentView;
    private TextView tv_depart;
    private TextView tv_product;
    private View line_depart;
    private View line_product;
    private RecyclerView recycler_info;
    private ManagerProductInfoAdapter managerProductInfoAdapter;

    @Override
    protected View createContentView(ViewGroup rootView) {
        Log.d(TAG, "createContentView()");
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_manager_product_info,rootView);
        contentView.findViewById(R.id.layout_depart).setOnClickListener(this);
        contentView.findViewById(R.id.layout_product).setOnClickListener(this);
        tv_depart = (TextView) contentView.findViewById(R.id.tv_depart);
        line_depart = contentView.findViewById(R.id.line_depart);
        tv_product = (TextView) contentView.findViewById(R.id.tv_product);
        line_product = contentView.findViewById(R.id.line_product);
        recycler_info = (RecyclerView) contentView.findViewById(R.id.recycler_info);
        // The activity itself is the adapter's click listener, and its onItemClick and
        // onItemLongClick are empty, so row taps do nothing here.
        managerProductInfoAdapter = new ManagerProductInfoAdapter(this,this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_info.setLayoutManager(layoutManager);
        recycler_info.setAdapter(managerProductInfoAdapter);
        // The first load uses type "2", the same type that the layout_depart tab requests.
        getTodayPackingAndSingleInfos("2");
        return contentView;
    }

    /**
     * Requests the rows for one type and refreshes both the totals and the list from the same
     * response. A network error leaves both unchanged.
     */
    private void getTodayPackingAndSingleInfos(String type) {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String s) {
                if (isSuccess){
                    try {
                        // Running totals for the three fields. Each Long.valueOf result is added
                        // with +=, which on an int narrows the sum back to int.
                        int tv_coding_packing_x=0,tv_coding_packing_j=0,tv_coding_single_j=0;
                        List<QRManagerProductInfo> qrPackingRecordInfos = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRManagerProductInfo qrManagerProductInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i),QRManagerProductInfo.class);
                            qrPackingRecordInfos.add(qrManagerProductInfo);
                            // Empty values are skipped. For example, rows with PackingQuantity
                            // "3", "" and "5" give a box total of 3 + 5 = 8.
                            if (!StringUtils.isEmpty(qrManagerProductInfo.getPackingQuantity())){
                                tv_coding_packing_x +=  Long.valueOf(qrManagerProductInfo.getPackingQuantity());
                            }
                            if (!StringUtils.isEmpty(qrManagerProductInfo.getItemNumber())){
                                tv_coding_packing_j +=  Long.valueOf(qrManagerProductInfo.getItemNumber());
                            }
                            if (!StringUtils.isEmpty(qrManagerProductInfo.getProductQuantity())){
                                tv_coding_single_j +=  Long.valueOf(qrManagerProductInfo.getProductQuantity());
                            }
                        }
                        ((TextView) contentView.findViewById(R.id.tv_coding_packing_x)).setText(String.valueOf(tv_coding_packing_x));
                        ((TextView) contentView.findViewById(R.id.tv_coding_packing_j)).setText(String.valueOf(tv_coding_packing_j));
                        ((TextView) contentView.findViewById(R.id.tv_coding_single_j)).setText(String.valueOf(tv_coding_single_j));
                        // The totals are written before the list is replaced. If parsing fails
                        // earlier, both are cleared.
                        managerProductInfoAdapter.setList(qrPackingRecordInfos);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((TextView) contentView.findViewById(R.id.tv_coding_packing_x)).setText("0");
                        ((TextView) contentView.findViewById(R.id.tv_coding_packing_j)).setText("0");
                        ((TextView) contentView.findViewById(R.id.tv_coding_single_j)).setText("0");
                        managerProductInfoAdapter.setList(new ArrayList<QRManagerProductInfo>());
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        Map<String,String> params = new HashMap<>();
        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo QRUserInfo = GSonUtil.createGSon().fromJson(infoString,QRUserInfo.class);
        // Unlike the stock-out screen, this request sends userid as well as orgid.
        params.put("userid", QRUserInfo.getUserid());
        params.put("orgid", QRUserInfo.getOrgid());
        params.put("type", type);
        volleyUtil.getFromServiceByString(params,
                "http://203.0.113.10:9001/api/TransregionalBusiness/PackagingAndSheetProduction",
                "正在加载...", this,true, true);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("生产数据");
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
        LocationUtils.getInstance(ManagerProductInfoActivity.this).removeLocationUpdatesListener();
    }

    @Override
    public void onClick(View v) {
        // The tapped tab's text and underline turn qr_color_5688e4, the other tab's turn
        // qr_color_707070, and then its type is loaded.
        switch (v.getId()){
            case R.id.layout_depart:
                tv_depart.setTextColor(getResources().getColor(R.color.qr_color_5688e4));
                line_depart.setBackgroundColor(getResources().getColor(R.color.qr_color_5688e4));
                tv_product.setTextColor(getResources().getColor(R.color.qr_color_707070));
                line_product.setBackgroundColor(getResources().getColor(R.color.qr_color_707070));
                getTodayPackingAndSingleInfos("2");
                break;
            case R.id.layout_product:
                tv_product.setTextColor(getResources().getColor(R.color.qr_color_5688e4));
                line_product.setBackgroundColor(getResources().getColor(R.color.qr_color_5688e4));
                tv_depart.setTextColor(getResources().getColor(R.color.qr_color_707070));
                line_depart.setBackgroundColor(getResources().getColor(R.color.qr_color_707070));
                getTodayPackingAndSingleInfos("1");
                break;
        }
    }

    @Override
    public void createNewTask(String companyName) {
        ((TextView)contentView.findViewById(R.id.tv_select)).setText(companyName);
        // Only the exact text "部门" selects type "2". Any other value, including an empty one,
        // loads type "1".
        if (companyName.equals("部门")){
            getTodayPackingAndSingleInfos("2");
        }else {
            getTodayPackingAndSingleInfos("1");
        }
    }

    @Override
    public void onItemClick(int childPosition, View view) {

    }

    @Override
    public void onItemLongClick(int childPosition, View view) {

    }
}
