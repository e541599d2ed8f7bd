/*
 * Shows the details of one record, which arrives as JSON in the "data" intent extra.
 * createContentView sets up two RecyclerViews and the product text views, then parses the extra
 * into a QRFleeingGoodsInfo. setDatas then fills both lists with placeholder rows, and
 * getInlegalDataDetails requests product details by the record's productid. The callback given to
 * VolleyUtil parses "resultObj" and copies the first product's fields into the five text views.
 * The activity's own onResponse only logs the reply.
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
import cn.renrevik.easyencryption.bean.QRcodeDataInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRFleeingGoodsInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnCreateNewTask;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.ui.adapter.qRcode.ManagerFleeingGoodsBaseAdapter;
import cn.renrevik.easyencryption.ui.adapter.qRcode.ManagerFleeingGoodsProductAdapter;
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

public class ManagerFleeingGoodsDetailsActivity extends QrBaseActivity implements View.OnClickListener, VolleyUtil.NetWorkCallback, OnItemClickListener, OnCreateNewTask {
    private static final String TAG = ManagerFleeingGoodsDetailsActivity.class.getSimpleName();
    private View contentView;
    private int position;
    private TextView tv_product;
    private TextView tv_model;
    private TextView tv_spec;
    private TextView tv_color;
    private TextView tv_standar;
    private RecyclerView recycler_base;
    private ManagerFleeingGoodsBaseAdapter managerStockPickInfoAdapter;
    private RecyclerView recycler_product;
    private ManagerFleeingGoodsProductAdapter managerFleeingGoodsProductAdapter;
    /**
     * This is the record parsed from the intent; its productid keys the detail request.
     */
    private QRFleeingGoodsInfo qRcodeDataInfo;
    @Override
    protected View createContentView(ViewGroup parent) {
        Log.d(TAG,"createContentView()");
        // With a non-null root, inflate attaches the layout to parent and returns it, so the
        // lookups below search parent.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_manager_fleeing_goods_details,parent);
        tv_product = contentView.findViewById(R.id.tv_product);
        tv_model = contentView.findViewById(R.id.tv_model);
        tv_spec = contentView.findViewById(R.id.tv_spec);
        tv_color = contentView.findViewById(R.id.tv_color);
        tv_standar = contentView.findViewById(R.id.tv_standar);
        recycler_base = contentView.findViewById(R.id.recycler_base);
        managerStockPickInfoAdapter = new ManagerFleeingGoodsBaseAdapter(this,this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recycler_base.setLayoutManager(mLayoutManager);
        recycler_base.setAdapter(managerStockPickInfoAdapter);

        recycler_product = contentView.findViewById(R.id.recycler_product);
        managerFleeingGoodsProductAdapter = new ManagerFleeingGoodsProductAdapter(this,this);
        RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(this);
        recycler_product.setLayoutManager(mLayoutManager2);
        recycler_product.setAdapter(managerFleeingGoodsProductAdapter);
        // getExtras() must be non-null and contain "data". ManagerFleeingGoodsActivity.onItemClick
        // always sets this extra before starting this screen.
        String datas = getIntent().getExtras().getString("data");
        qRcodeDataInfo = GSonUtil.createGSon().fromJson(datas,QRFleeingGoodsInfo.class);
        // qRcodeDataInfo must be assigned before getInlegalDataDetails runs, because that method
        // reads its productid.
        setDatas();
        getInlegalDataDetails();
        return contentView;
    }

    private void getInlegalDataDetails(){
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
                if (isSuccess){
                    try {
                        JSONArray resultObj = jsonObject.getJSONArray("resultObj");
                        List<QRProductInfo> list = new ArrayList<>();
                        for (int i = 0;i<resultObj.length();i++){
                            list.add(GSonUtil.createGSon().fromJson(resultObj.getString(i),QRProductInfo.class));
                        }
                        // An empty array yields a fresh QRProductInfo instead of failing on
                        // get(0), so the five views show its default values rather than keeping
                        // the earlier text.
                        QRProductInfo product = list.isEmpty() ? new QRProductInfo() : list.get(0);
                        tv_product.setText(product.getProductName());
                        tv_model.setText(product.getProductModel());
                        tv_spec.setText(product.getProductSpecification());
                        tv_color.setText(product.getAppearanceColor());
                        tv_standar.setText(product.getPackingStandard());
                    } catch (JSONException e) {
                        // On a parse failure, the text views keep whatever they showed before.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        Map<String,String> map = new HashMap<>();
        String local = SharedPreferenceUtil.getSahrePreference(this,QRUserInfo.localStorageKey);
        QRUserInfo qrUserInfo = GSonUtil.createGSon().fromJson(local,QRUserInfo.class);
        // productid is the only parameter sent with the detail request.
        map.put("productid",qRcodeDataInfo.getProductid());
        volleyUtil.getFromServiceByString(map, "http://203.0.113.10:9001/api/TransregionalBusiness/GetDetailsShipment", "正在加载...", this, true,true);
    }

    // Fills both lists with the same placeholder row
    private void setDatas() {
        // A single object is added thirteen times, so all thirteen rows refer to one instance.
        // Both adapters are handed the same list object.
        List<QRcodeDataInfo> qrc = new ArrayList<>();
        QRcodeDataInfo qRcodeDataInfo = new QRcodeDataInfo();
        qRcodeDataInfo.setProductname("点击选择");
        qrc.add(qRcodeDataInfo);
        qrc.add(qRcodeDataInfo);
        qrc.add(qRcodeDataInfo);
        qrc.add(qRcodeDataInfo);
        qrc.add(qRcodeDataInfo);
        qrc.add(qRcodeDataInfo);
        qrc.add(qRcodeDataInfo);
        qrc.add(qRcodeDataInfo);
        qrc.add(qRcodeDataInfo);
        qrc.add(qRcodeDataInfo);
        qrc.add(qRcodeDataInfo);
        qrc.add(qRcodeDataInfo);
        qrc.add(qRcodeDataInfo);
        managerStockPickInfoAdapter.setList(qrc);
        managerFleeingGoodsProductAdapter.setList(qrc);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("窜货记录详情");
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG,"onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG,"onResume()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // As on the list screen, the location listener is removed from the shared LocationUtils
        // instance when this screen is destroyed.
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only R.id.back is handled; tapping it finishes the activity and returns to the
            // previous screen.
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
        try {
            // The parameter is overwritten with the reply's "json" field. If that key is missing,
            // the exception is printed and the value originally passed in is the one logged.
            json = jsonObject.getString("json");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"isSuccess ="+isSuccess);
        Log.d(TAG,"json ="+json);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onItemClick(int childPosition, View view) {

    }

    @Override
    public void onItemLongClick(int childPosition, View view) {

    }

    @Override
    public void createNewTask(String companyName) {

    }
}
