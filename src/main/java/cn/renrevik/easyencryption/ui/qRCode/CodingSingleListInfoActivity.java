/*
 * Shows the coding records either from a shared in-memory list or from the server, and opens the
 * single-record editor for a tapped row. The extra "current" chooses the source: "1" builds rows
 * from the static list owned by CodingActivity or CodingTakePackingActivity, selected by the
 * "type" extra, and any other value requests the user's records from the server. Rows are rebuilt
 * in every onResume, so changes the editor makes to the shared list objects appear on return. type
 * is kept in a static field because the editor reads it to find the same shared list.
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
import cn.renrevik.easyencryption.bean.qRCode.QRCodingProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRCodingRecordInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.ui.adapter.qRcode.CodingInfoAdapter;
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

public class CodingSingleListInfoActivity extends QrBaseActivity implements View.OnClickListener, VolleyUtil
	.NetWorkCallback, OnItemClickListener
{

    private static final String TAG = CodingSingleListInfoActivity.class.getSimpleName();
    private View contentView;
    private RecyclerView recycler_info;
    private CodingInfoAdapter codingInfoAdapter;
    /**
     * Starts as an empty list and is replaced by a reference to a shared static list when type is
     * recognised. Missing or unknown types leave it empty.
     */
    private List<QRCodingProductInfo> qRCodingProductInfos = new ArrayList<QRCodingProductInfo>();
    private String current;
    /**
     * Static and process-wide: the list screen created most recently decides which list
     * CodingSingleInfoModifyActivity updates.
     */
    public static String type;
    public static final String TYPE_PACKING = "packing";
    public static final String TYPE_CODING = "coding";
    /**
     * Written on each row click but not read anywhere in this class.
     */
    private int position;

    @Override
    protected View createContentView(ViewGroup parent)
    {
        Log.d(TAG, "createContentView()");
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_coding_list_info, parent);
        recycler_info = (RecyclerView) contentView.findViewById(R.id.recycler_info);
        // 设置适配器
        codingInfoAdapter = new CodingInfoAdapter(this, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_info.setLayoutManager(layoutManager);
        recycler_info.setAdapter(codingInfoAdapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.qr_divider_main));
        recycler_info.addItemDecoration(itemDecoration);
        current = getIntent().getExtras().getString("current");
        type = getIntent().getExtras().getString("type");
        if(!StringUtils.isEmpty(type)){
            if(type.equals(TYPE_CODING)){
                // Assigned by reference, not copied, so this screen and the editor both work on
                // the producing activity's objects.
                qRCodingProductInfos = CodingActivity.qRCodingProductInfosTemp;
            }else if(type.equals(TYPE_PACKING)){
                qRCodingProductInfos = CodingTakePackingActivity.qRCodingProductInfos;
            }
        }

        return contentView;
    }

    @Override
    protected void initTitleBar()
    {
        super.initTitleBar();

        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("赋码记录");

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d(TAG, "onStart()");

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume()");
        // current is dereferenced here, so the launching intent must carry the "current" extra.
        if (current.equals("1"))
        {
            TextView textView = ((TextView) contentView.findViewById(R.id.num));
            // The count shown is the size of the shared list, which matches the number of rows
            // built below.
            textView.setText(String.valueOf(qRCodingProductInfos.size()));
            List<QRCodingRecordInfo> qrCodingRecordInfos = new ArrayList<QRCodingRecordInfo>();
            for (QRCodingProductInfo qrCodingProductInfo : qRCodingProductInfos)
            {

                // Each record copies only the product id, model and encoding time. The editor
                // receives just these fields for a row from this source.
                QRCodingRecordInfo qrCodingRecordInfo = new QRCodingRecordInfo();
                qrCodingRecordInfo.setProductid(qrCodingProductInfo.getProductid());
                qrCodingRecordInfo.setProductModel(qrCodingProductInfo.getProductModel());
                qrCodingRecordInfo.setEncodingTime(qrCodingProductInfo.getEncodingTime());
                qrCodingRecordInfos.add(qrCodingRecordInfo);
            }
            Log.d(TAG, "qrCodingRecordInfos =" + qrCodingRecordInfos);
            codingInfoAdapter.setList(qrCodingRecordInfos);
        }
        else
        {
            getTodayCodingProductInfo();
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }


    /**
     * 当天赋码信息
     */
    private void getTodayCodingProductInfo()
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
                        // Rows are rebuilt from the server response in the order returned, and the
                        // count label is set from the same list.
                        List<QRCodingRecordInfo> qrCodingRecordInfos = new ArrayList<QRCodingRecordInfo>();
                        JSONArray jsonArray = jsonObject.getJSONArray("resultObj");
                        for (int i = 0; i < jsonArray.length(); i++)
                        {

                            QRCodingRecordInfo qrCodingRecordInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i), QRCodingRecordInfo.class);
                            qrCodingRecordInfos.add(qrCodingRecordInfo);
                        }
                        TextView textView = ((TextView) contentView.findViewById(R.id.num));
                        textView.setText(String.valueOf(qrCodingRecordInfos.size()));
                        codingInfoAdapter.setList(qrCodingRecordInfos);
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
                // Any network error leaves this screen and opens the product type picker instead.
                Intent intent = new Intent(CodingSingleListInfoActivity.this, CodingPickProductInfoTypesActivity.class);
                startActivity(intent);
                finish();
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        String info = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo qrUserInfo = GSonUtil.createGSon().fromJson(info, QRUserInfo.class);
        params.put("userid", qrUserInfo.getUserid());
        params.put("orgid", qrUserInfo.getOrgid());
        volleyUtil.getFromServiceByString(params, "http://203.0.113.10:9001/api/Login/GetProductCodeRecord", "正在加载...", this, true, true);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String json)
    {
        try
        {
            json = jsonObject.getString("json");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        Log.d(TAG, "isSuccess =" + isSuccess);
        Log.d(TAG, "json =" + json);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError)
    {

    }

    @Override
    public void onItemClick(int position, View view)
    {
        this.position = position;
        Intent intent = new Intent(this, CodingSingleInfoModifyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("current", current);
        // The adapter row index becomes the editor's childPosition, which it uses to index the
        // shared list after a successful edit.
        bundle.putInt("childPosition", position);
        // The tapped row's record is sent as JSON, and the editor decodes it back into a
        // QRCodingRecordInfo.
        bundle.putString("data", GSonUtil.createGSon().toJson(codingInfoAdapter.getItemInfos().get(position)));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(int position, View view)
    {

    }
}
