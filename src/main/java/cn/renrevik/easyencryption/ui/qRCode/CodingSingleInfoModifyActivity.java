/*
 * Shows one coded product record and lets the user change its model-dependent attributes, then
 * sends them to the server. The launching intent supplies three extras: "current", "childPosition"
 * and "data", where "data" is a QRCodingRecordInfo as JSON. The first onStart fetches every model;
 * the record's own model then drives a second request for product parameters, and the first
 * parameter entry becomes the adapter's selected product. Clicking adapter row 2 opens a picker of
 * model names, and picking one repeats that parameter request. Confirming submits the adapter's
 * selected product; on success the same values are copied into the matching entry of the shared
 * static list chosen by CodingSingleListInfoActivity.type, and the screen closes.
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

import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.qRCode.QRCodingProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRCodingRecordInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnCreateNewTask;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.ui.adapter.qRcode.ModifyPProductInfoAdapter;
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

public class CodingSingleInfoModifyActivity extends QrBaseActivity implements View.OnClickListener, OnCreateNewTask,
	OnItemClickListener
{

    private static final String TAG = CodingSingleInfoModifyActivity.class.getSimpleName();
    /**
     * Forwarded unchanged from the list screen; submitting is allowed only when it is non-empty.
     */
    private String current;
    private View contentView;
    private RecyclerView recycler_info;
    private ModifyPProductInfoAdapter productInfoAdapter;
    private QRCodingRecordInfo qrCodingRecordInfo;
    /**
     * Models returned by GetAllModels. While this list is empty, onStart requests it again, and
     * its model names fill the picker.
     */
    private List<QRProductInfo> qrPcikProductInfosModles = new ArrayList<QRProductInfo>();
    /**
     * Adapter row last clicked; createNewTask reads it to decide what a picked value means.
     */
    private int position;
    /**
     * Parameter entries for the currently chosen model; only the first one is pushed into the
     * adapter.
     */
    private List<QRProductInfo> qrPcikProductInfos = new ArrayList<QRProductInfo>();
    /**
     * Index of this record in the shared static list, used after a successful submit to find the
     * entry to update.
     */
    private int childPosition;

    @Override
    protected View createContentView(ViewGroup parent)
    {
        Log.d(TAG, "createContentView()");
        // getExtras() is dereferenced directly, so this screen must be started with a bundle
        // containing these keys.
        current = getIntent().getExtras().getString("current");
        childPosition = getIntent().getExtras().getInt("childPosition");
        String dataJson = getIntent().getExtras().getString("data");
        // The decoded record supplies the packing number, encoding time, product id and starting
        // model for everything below.
        qrCodingRecordInfo = GSonUtil.createGSon().fromJson(dataJson, QRCodingRecordInfo.class);
        Log.d(TAG, "qrCodingRecordInfo =" + qrCodingRecordInfo);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_coding_infop_modify, parent);
        contentView.findViewById(R.id.sure).setOnClickListener(this);
        contentView.findViewById(R.id.back).setOnClickListener(this);
        contentView.findViewById(R.id.packing_layout).setOnClickListener(this);
        TextView textView = ((TextView) contentView.findViewById(R.id.packingnum));
        textView.setText(qrCodingRecordInfo.getPackingNumber());
        recycler_info = (RecyclerView) contentView.findViewById(R.id.recycler_info);

        // 设置适配器
        productInfoAdapter = new ModifyPProductInfoAdapter(this, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_info.setLayoutManager(layoutManager);
        recycler_info.setAdapter(productInfoAdapter);
        return contentView;
    }

    @Override
    protected void initTitleBar()
    {
        super.initTitleBar();

        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("修改产品信息");

    }


    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d(TAG, "onStart()");
        // onStart runs every time the screen becomes visible. The guard stops a reload once models
        // are held, but if the last response was empty or failed the models are fetched again on
        // the next start.
        if (qrPcikProductInfosModles.isEmpty())
        {
            getAllModles();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume()");

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregisters the location listener held by the LocationUtils singleton so it does not
        // stay attached to this finished activity.
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.sure:
            	if(!StringUtils.isEmpty(current)){
                    modifyProduct();
            	}
                break;
            case R.id.back:
                finish();
                break;
            case R.id.packing_layout:
                // Packing editing needs a packing number. This screen closes after starting the
                // packing screen, so going back from there does not return here.
                if (!StringUtils.isEmpty(qrCodingRecordInfo.getPackingNumber()))
                {
                    Intent intent = new Intent(this, CodingPackingInfoModifyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("PackingNumber", qrCodingRecordInfo.getPackingNumber());
                    bundle.putString("PackagingcodeTime", qrCodingRecordInfo.getEncodingTime());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    Toast.makeText(this, "产品还未进行包装！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

    private void modifyProduct(){
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback()
        {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String json)
            {
                // Failures and the empty onErrorResponse leave the screen open with no message.
                if (isSuccess)
                {
                    Toast.makeText(CodingSingleInfoModifyActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                    QRCodingProductInfo qrCodingProductInfo = null;
                    // type is the static value set by the list screen that opened this one, and it
                    // picks which shared list holds the record. When that screen built its rows
                    // from the same list, row order matches list order, so tapping the third row
                    // gives childPosition 2 and the third entry.
                    if(!StringUtils.isEmpty(CodingSingleListInfoActivity.type)){
                        if(CodingSingleListInfoActivity.type.equals(CodingSingleListInfoActivity.TYPE_CODING)){
                            qrCodingProductInfo = CodingActivity.qRCodingProductInfosTemp.get(childPosition);
                        }else if(CodingSingleListInfoActivity.type.equals(CodingSingleListInfoActivity.TYPE_PACKING)){
                            qrCodingProductInfo = CodingTakePackingActivity.qRCodingProductInfos.get(childPosition);
                        }
                        // Stays null when type matches neither constant, and then only the server
                        // copy changes. Updating the shared object in place lets the list screen
                        // show the new model when it rebuilds its rows in onResume.
                        if(qrCodingProductInfo!=null){
                            qrCodingProductInfo.setProductname(productInfoAdapter.getQrProductInfo().getProductName());
                            qrCodingProductInfo.setProductModel(productInfoAdapter.getQrProductInfo().getProductModel());
                            qrCodingProductInfo.setProductSpecification(productInfoAdapter.getQrProductInfo().getProductSpecification());
                            qrCodingProductInfo.setAppearanceColor(productInfoAdapter.getQrProductInfo().getAppearanceColor());
                            qrCodingProductInfo.setProductid(productInfoAdapter.getQrProductInfo().getProductid());
                        }
                    }
                    finish();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
            }
        });
        // All five values come from the adapter's selected product, which the parameter requests
        // set; its productid was overwritten with the record's id, so the request targets this
        // record.
        Map<String, String> params = new HashMap<String, String>();
        params.put("productname", productInfoAdapter.getQrProductInfo().getProductName());
        params.put("ProductModel", productInfoAdapter.getQrProductInfo().getProductModel());
        params.put("ProductSpecification", productInfoAdapter.getQrProductInfo().getProductSpecification());
        params.put("AppearanceColor", productInfoAdapter.getQrProductInfo().getAppearanceColor());
        params.put("productid", productInfoAdapter.getQrProductInfo().getProductid());
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Login/ModifyProductCode", "正在修改", this, true, true);
    }

    /**
     * 请求所有型号
     */
    private void getAllModles()
    {

        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback()
        {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String json)
            {
                if (isSuccess)
                {
                    try
                    {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        // A fresh list replaces the old one. Each model is stamped with this
                        // record's encoding time, product id and packing number.
                        qrPcikProductInfosModles = new ArrayList<QRProductInfo>();
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            QRProductInfo qrPcikProductInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRProductInfo.class);
                            qrPcikProductInfo.setEncodingTime(qrCodingRecordInfo.getEncodingTime());
                            qrPcikProductInfo.setProductid(qrCodingRecordInfo.getProductid());
                            qrPcikProductInfo.setPackingNumber(qrCodingRecordInfo.getPackingNumber());
                            qrPcikProductInfosModles.add(qrPcikProductInfo);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // If parsing fails partway, the entries already added still count, so
                    // parameters load whenever at least one model was read.
                    if (qrPcikProductInfosModles.size() > 0)
                    {
                        // Loads parameters for the record's existing model, so the adapter starts
                        // out showing the record's current values.
                        getPickProductLineInfo(qrCodingRecordInfo.getProductModel());
                    }

                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        // The logged-in user is stored as JSON under QRUserInfo.localStorageKey, and its orgid and
        // userid scope the model query.
        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo userInfo = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);
        params.put("orgid", userInfo.getOrgid());
        params.put("userid", userInfo.getUserid());
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Login/GetAllModels", "正在加载...", this, true, true);
    }

    private void getPickProductLineInfo(String ProductModel)
    {


        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback()
        {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String json)
            {
                if (isSuccess)
                {
                    try
                    {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        // Replaced on each response. If the array is empty, the adapter keeps
                        // whatever product it showed before.
                        qrPcikProductInfos = new ArrayList<QRProductInfo>();
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            QRProductInfo qrPcikProductInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRProductInfo.class);
                            qrPcikProductInfo.setEncodingTime(qrCodingRecordInfo.getEncodingTime());
                            qrPcikProductInfo.setProductid(qrCodingRecordInfo.getProductid());
                            qrPcikProductInfo.setPackingNumber(qrCodingRecordInfo.getPackingNumber());
                            qrPcikProductInfos.add(qrPcikProductInfo);
                            // Only index 0 becomes the adapter's selected product, so the first
                            // parameter set returned for a model is the one that gets submitted.
                            if (i == 0)
                            {
                                productInfoAdapter.setQrProductInfo(qrPcikProductInfo);
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        String infoString = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo userInfo = GSonUtil.createGSon().fromJson(infoString, QRUserInfo.class);
        params.put("orgid", userInfo.getOrgid());
        params.put("ProductModel", ProductModel);
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Login/GetProductParameters", "正在加载...", this, true, true);
    }


    @Override
    public void createNewTask(String json)
    {
        Log.d(TAG, "position =" + position);
        Log.d(TAG, "data =" + json);
        switch (position)
        {
            case 2:
                getPickProductLineInfo(json);
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(int position, View view)
    {
        this.position = position;
        List<String> products = new ArrayList<String>();
        // Only row 2 collects values: the non-empty model names in server order, with duplicates
        // kept. For any other row the list stays empty and no picker is shown.
        for (QRProductInfo qrPcikProductInfo : qrPcikProductInfosModles)
        {
            switch (position)
            {
                case 2:
                    if (!StringUtils.isEmpty(qrPcikProductInfo.getProductModel()))
                    {
                        products.add(qrPcikProductInfo.getProductModel());
                    }
                    break;
            }
        }
        // 弹出产品型号选择框
        if (position == 2)
        {
            Utils.onSinglePicker(this, "选择产品型号", products, new OnItemPickListener<String>()
            {
                @Override
                public void onItemPicked(int i, String s)
                {
                    // The picked index is ignored. The string is routed through createNewTask,
                    // which uses the row saved in position.
                    createNewTask(s);
                }
            });
        }
    }

    @Override
    public void onItemLongClick(int position, View view)
    {

    }
}
