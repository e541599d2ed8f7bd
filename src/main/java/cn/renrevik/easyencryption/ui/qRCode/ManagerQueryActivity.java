/*
 * Lets a user look up one product or package code, typed into the edit field or taken from a
 * scanned QR code, and shows the result on screen. Each lookup sends two requests with the
 * organisation id from the stored user info and the entered code. One request fills the
 * scan-record list in the adapter. The other fills the product detail fields, using only the first
 * record returned. When the record type is 包装, the detail link appears and opens
 * ManagerQueryResultActivity with the shown packing number. Scanning is delegated to
 * SecondActivity, and its result arrives in onActivityResult, which writes the code into the edit
 * field before querying.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.qRCode.QRCodeScannerInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRQueryInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRScannerInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnCreateNewTask;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.ui.adapter.qRcode.ManagerQueryAdapter;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.LocationUtils;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.google.gson.JsonSyntaxException;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据查询
 */

public class ManagerQueryActivity extends QrBaseActivity implements View.OnClickListener, OnItemClickListener, OnCreateNewTask {

    private static final String TAG = ManagerQueryActivity.class.getSimpleName();

    /**
     * Detail fields of the queried product. clearProductInfo blanks them before each product
     * query, and the product response fills them again.
     */
    private TextView tv_name, tv_model, tv_spec, tv_color, tv_standar, tv_detail, tv_packing_num, tv_type, tv_status,
            isChuan, address, tv_depart, tv_product_time, tv_stock, tv_sale, tv_tihuoren, tv_tihuofang, tv_instock_time,
            tv_outstock_time, tv_send_address, tv_middle, tv_middle_instock_time, tv_middle_outstock_time;

    private View contentView;
    private EditText edit;
    private RecyclerView recycler_product_info;
    private ManagerQueryAdapter managerQueryAdapter;
    /**
     * Last list row clicked, set by onItemClick and read only by createNewTask for logging.
     */
    private int position;

    /**
     * Builds the screen inside the base activity's content area and binds every view that later
     * callbacks write to. This must finish before any query runs, because both response handlers
     * use these fields and the adapter.
     */
    @Override
    protected View createContentView(ViewGroup contentParent) {
        Log.d(TAG, "createContentView()");
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_manager_query, contentParent);

        tv_name = (TextView) contentView.findViewById(R.id.tv_name);
        tv_model = (TextView) contentView.findViewById(R.id.tv_model);
        tv_spec = (TextView) contentView.findViewById(R.id.tv_spec);
        tv_color = (TextView) contentView.findViewById(R.id.tv_color);
        tv_standar = (TextView) contentView.findViewById(R.id.tv_standar);
        tv_detail = (TextView) contentView.findViewById(R.id.tv_detail);
        // The detail link is the only detail field with a click action; it stays hidden until a
        // record of type 包装 is shown.
        tv_detail.setOnClickListener(this);
        tv_packing_num = (TextView) contentView.findViewById(R.id.tv_packing_num);
        tv_type = (TextView) contentView.findViewById(R.id.tv_type);
        tv_status = (TextView) contentView.findViewById(R.id.tv_status);
        isChuan = (TextView) contentView.findViewById(R.id.isChuan);
        address = (TextView) contentView.findViewById(R.id.address);
        tv_depart = (TextView) contentView.findViewById(R.id.tv_depart);
        tv_product_time = (TextView) contentView.findViewById(R.id.tv_product_time);
        tv_stock = (TextView) contentView.findViewById(R.id.tv_stock);
        tv_sale = (TextView) contentView.findViewById(R.id.tv_sale);
        tv_tihuoren = (TextView) contentView.findViewById(R.id.tv_tihuoren);
        tv_tihuofang = (TextView) contentView.findViewById(R.id.tv_tihuofang);
        tv_instock_time = (TextView) contentView.findViewById(R.id.tv_instock_time);
        tv_outstock_time = (TextView) contentView.findViewById(R.id.tv_outstock_time);
        tv_send_address = (TextView) contentView.findViewById(R.id.tv_send_address);
        tv_middle = (TextView) contentView.findViewById(R.id.tv_middle);
        tv_middle_instock_time = (TextView) contentView.findViewById(R.id.tv_middle_instock_time);
        tv_middle_outstock_time = (TextView) contentView.findViewById(R.id.tv_middle_outstock_time);
        // query runs a lookup on the typed code; query_s starts the scanner, and the scanner's
        // result runs the same lookup.
        contentView.findViewById(R.id.query).setOnClickListener(this);
        contentView.findViewById(R.id.query_s).setOnClickListener(this);


        edit = (EditText) contentView.findViewById(R.id.edit);


        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        recycler_product_info = (RecyclerView) contentView.findViewById(R.id.recycler_product_info);
        // The activity is passed as both listeners, so row clicks come back to onItemClick and
        // createNewTask.
        managerQueryAdapter = new ManagerQueryAdapter(this, this);
        recycler_product_info.setLayoutManager(manager);
        recycler_product_info.setAdapter(managerQueryAdapter);
        return contentView;
    }


    //处理二维码返回数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any activity result with RESULT_OK goes through the
        // same QR parsing.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            Log.d(TAG, "onActivityResult ---> result =" + result);
            // The scanned text is split on "=" and only the last piece is treated as JSON; for
            // example "id=x={...}" gives "{...}" as the JSON. Text with no "=" is used whole.
            String infos[] = result.split("=");

            if (!StringUtils.isEmpty(infos[infos.length - 1])) {
                String json = infos[infos.length - 1];
                QRCodeScannerInfo qRCodeScannerInfo;
                try {
                    // Malformed JSON is caught here and reported with the same invalid-code toast
                    // as an empty last piece, and no query is sent.
                    qRCodeScannerInfo = GSonUtil.createGSon().fromJson(json, QRCodeScannerInfo.class);
                } catch (JsonSyntaxException e) {
                    Toast.makeText(this, "此二维码为非法二维码！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The parsed id is written into the edit field first, because both request methods
                // read the query code from that field and not from the scan.
                edit.setText(qRCodeScannerInfo.getId());
                getScannerRecords();
                getSearchInfos();
            } else {
                Toast.makeText(this, "此二维码为非法二维码！", Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Blanks every detail field and hides the detail link, so values from an earlier query are not
     * shown if the new query returns nothing or fails.
     */
    private void clearProductInfo() {
        TextView[] views = {tv_name, tv_model, tv_spec, tv_color, tv_standar, tv_packing_num, tv_type, tv_status,
                isChuan, address, tv_depart, tv_product_time, tv_stock, tv_sale, tv_tihuoren, tv_tihuofang, tv_instock_time,
                tv_outstock_time, tv_send_address, tv_middle, tv_middle_instock_time, tv_middle_outstock_time};
        for (TextView view : views) {
            view.setText("");
        }
        tv_detail.setVisibility(View.GONE);
    }

    /**
     * Clears the old details, then asks the server for product information on the code in the edit
     * field. The reply is handled on the callback and only changes the views when isSuccess is
     * true and resultObj holds at least one entry.
     */
    private void getSearchInfos() {
        clearProductInfo();
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String message) {
                try {
                    if (isSuccess) {
                        // A missing or non-array resultObj throws JSONException, which is only
                        // printed, so the fields stay blank from clearProductInfo.
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        List<QRQueryInfo> qrQueryInfoList = new ArrayList<QRQueryInfo>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRQueryInfo qRQueryInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRQueryInfo.class);
                            qrQueryInfoList.add(qRQueryInfo);
                        }
                        // When the server returns several records, only the first is shown; an
                        // empty array leaves the cleared fields unchanged.
                        if (qrQueryInfoList.size() > 0) {
                            QRQueryInfo qRQueryInfo = qrQueryInfoList.get(0);
                            tv_name.setText(qRQueryInfo.getProductname());
                            tv_model.setText(qRQueryInfo.getProductModel());
                            tv_spec.setText(qRQueryInfo.getProductSpecification());
                            // These fields have no source in the response and are set to empty
                            // text.
                            tv_standar.setText("");
                            // Only the type 包装 shows the detail link, because that link looks up
                            // package contents by packing number.
                            if (qRQueryInfo.getType().equals("包装")) {
                                tv_detail.setVisibility(View.VISIBLE);
                            } else {
                                tv_detail.setVisibility(View.GONE);
                            }
                            // Falls back to the product id when the packing number is empty. The
                            // detail link later sends whatever text this field shows.
                            tv_packing_num.setText(StringUtils.isEmpty(qRQueryInfo.getPackingNumber()) ? qRQueryInfo.getProductid() : qRQueryInfo.getPackingNumber());
                            tv_type.setText(qRQueryInfo.getType());
                            tv_status.setText(qRQueryInfo.getState());

                            isChuan.setText("");
                            address.setText("");

                            tv_depart.setText(qRQueryInfo.getProductionDepartment());
                            tv_product_time.setText(qRQueryInfo.getEncodingTime());
                            tv_stock.setText(qRQueryInfo.getWarehouse());
                            tv_sale.setText(qRQueryInfo.getSalesOrder());
                            tv_tihuoren.setText(qRQueryInfo.getDiHuoRen());
                            tv_tihuofang.setText(qRQueryInfo.getPickupParty());
                            tv_instock_time.setText(qRQueryInfo.getStorageTime());
                            tv_outstock_time.setText(qRQueryInfo.getDeliveryTime());
                            tv_send_address.setText(qRQueryInfo.getDeliveryArea());
                            tv_middle.setText(qRQueryInfo.getMiddlemen());
                            tv_middle_instock_time.setText(qRQueryInfo.getMiddlemenStorageTime());
                            tv_middle_outstock_time.setText(qRQueryInfo.getMiddlemenDeliveryTime());
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network error takes no action here, so the fields stay as clearProductInfo left
            // them.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        String url = "http://203.0.113.10:9001/api/TransregionalBusiness/SearchProducIinformation";
        Map<String, String> map = new HashMap<>();
        // The user info saved under QRUserInfo.localStorageKey must be present and valid JSON,
        // because getOrgid is called on the parsed result without a check.
        String userInfo = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo qRUserInfo = GSonUtil.createGSon().fromJson(userInfo, QRUserInfo.class);
        map.put("orgid", qRUserInfo.getOrgid());
        // The query code is read from the edit field at call time, so callers set the field before
        // calling.
        map.put("QueryNumber", edit.getText().toString());
        volleyUtil.getFromServiceByString(map, url, "正在加载...", this, true, true);
    }

    /**
     * Fetches the scan records for the current code and replaces the adapter's list with them. It
     * uses the same stored orgid and the same QueryNumber as getSearchInfos, against a different
     * endpoint.
     */
    private void getScannerRecords() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String message) {
                if (isSuccess) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        List<QRScannerInfo> qrScannerInfoList = new ArrayList<QRScannerInfo>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRScannerInfo info = GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRScannerInfo.class);
                            qrScannerInfoList.add(info);
                        }
                        // The list is replaced only on a successful parse; on failure the previous
                        // records stay visible.
                        managerQueryAdapter.setList(qrScannerInfoList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        String url = "http://203.0.113.10:9001/api/TransregionalBusiness/GetAuthenticationRecord";
        Map<String, String> map = new HashMap<>();
        String userInfo = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo qRUserInfo = GSonUtil.createGSon().fromJson(userInfo, QRUserInfo.class);
        map.put("orgid", qRUserInfo.getOrgid());
        map.put("QueryNumber", edit.getText().toString());
        volleyUtil.getFromServiceByString(map, url, "正在加载...", this, true, true);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("数据查询");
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

    @Override
    public void onClick(View view) {
        // A single handler serves all three clickable views, which are told apart by view id.
        switch (view.getId()) {
            case R.id.tv_detail:
                Intent intent = new Intent(this, ManagerQueryResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("PackingNumber", tv_packing_num.getText().toString());
                // The coding time is not known on this screen, so an empty string is sent and the
                // result screen shows an empty time.
                bundle.putString("PackagingcodeTime", "");
                intent.putExtras(bundle);

                startActivity(intent);
                break;

            case R.id.query:
                // A lookup needs a non-empty code; an empty field only shows a toast and sends no
                // request.
                if (!StringUtils.isEmpty(edit.getText().toString())) {
                    getScannerRecords();
                    getSearchInfos();
                } else {
                    Toast.makeText(this, "请输入编码！", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.query_s:
                Intent intent1 = new Intent(this, SecondActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putInt("type", 104);
                intent1.putExtras(bundle1);
                // Type 104 is passed to the scanner screen, and request code 100 is used;
                // onActivityResult handles the reply.
                startActivityForResult(intent1, 100);
                break;
        }
    }

    /**
     * Only records which row was clicked; nothing else changes.
     */
    @Override
    public void onItemClick(int position, View view) {
        this.position = position;
    }

    @Override
    public void onItemLongClick(int position, View view) {

    }

    /**
     * Writes the clicked position, the given name and the adapter's current items to the log; it
     * changes no state.
     */
    @Override
    public void createNewTask(String name) {
        Log.d(TAG, "position =" + position);
        Log.d(TAG, "companyName =" + name);
        Log.d(TAG, "list =" + managerQueryAdapter.getItemInfos());
    }
}
