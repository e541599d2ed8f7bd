/*
 * Shows one coding record passed as JSON in the "data" extra: product id, encoding time, packing
 * number and model. The product link forwards "current", "childPosition" and the unchanged JSON to
 * CodingSingleInfoModifyActivity. The box link forwards the packing number to
 * CodingPackingInfoModifyActivity, or shows a toast when there is none. Both links finish this
 * screen. An item click stores its position and opens a PickExitCompanyDialog with this activity
 * as its listener.
 */
package cn.renrevik.easyencryption.ui.qRCode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.qRCode.QRCodingRecordInfo;
import cn.renrevik.easyencryption.callback.OnCreateNewTask;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.ui.adapter.qRcode.PickProductInfoAdapter;
import cn.renrevik.easyencryption.ui.adapter.qRcode.UserInfoAdapter;
import cn.renrevik.easyencryption.ui.widgets.dialog.PickExitCompanyDialog;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.LocationUtils;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：赋码信息详情
 */

public class CodingInfoDetailsActivity extends QrBaseActivity implements View.OnClickListener, VolleyUtil.NetWorkCallback, OnCreateNewTask, OnItemClickListener  {

    private static final String TAG = CodingInfoDetailsActivity.class.getSimpleName();

    private View contentView;
    private RecyclerView recycler_product_info;
    private RecyclerView recycler_user_info;

    private PickProductInfoAdapter productInfoAdapter;
    private UserInfoAdapter productUserInfoAdapter;

    private QRCodingRecordInfo qrCodingRecordInfo;

    private String current;
    private int childPosition;

    @Override
    protected View createContentView(ViewGroup viewGroup) {
        Log.d(TAG, "createContentView()");

        // Extras must be present, since getExtras() is dereferenced directly. Bundle.getInt
        // returns 0 when "childPosition" is absent.
        current = getIntent().getExtras().getString("current");
        childPosition =  getIntent().getExtras().getInt("childPosition");

        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_coding_info_details, viewGroup);

        contentView.findViewById(R.id.tv_detail_c).setOnClickListener(this);
        contentView.findViewById(R.id.tv_detail_b).setOnClickListener(this);


        // The same "data" string is parsed here and forwarded unchanged by toShowDetail.
        qrCodingRecordInfo = GSonUtil.createGSon().fromJson(getIntent().getExtras().getString("data"), QRCodingRecordInfo.class);

        Log.d(TAG, "qrCodingRecordInfo ="+qrCodingRecordInfo);
        ((TextView)contentView.findViewById(R.id.tv_num)).setText(qrCodingRecordInfo.getProductid());
        ((TextView)contentView.findViewById(R.id.tv_time)).setText(qrCodingRecordInfo.getEncodingTime());
        ((TextView)contentView.findViewById(R.id.tv_pack_num)).setText(qrCodingRecordInfo.getPackingNumber());
        ((TextView)contentView.findViewById(R.id.tv_num2)).setText(qrCodingRecordInfo.getProductModel());

        return contentView;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("记录详细信息");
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_detail_c:
                toShowDetail();
                break;

            case R.id.tv_detail_b:
                // An empty packing number means the product is not packed yet. A toast is shown
                // and the screen stays open.
                if (StringUtils.isEmpty(qrCodingRecordInfo.getPackingNumber())) {
                    Toast.makeText(this, "该产品还未包装！", Toast.LENGTH_SHORT).show();
                    return;
                }
                toShowDetailB();

                break;
        }
    }

    /**
     * 跳转到产品详情
     */
    private void toShowDetail() {
        Intent intent = new Intent(CodingInfoDetailsActivity.this, CodingSingleInfoModifyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("current", current);
        bundle.putInt("childPosition", childPosition);
        // The raw incoming JSON string is passed on rather than re-serializing qrCodingRecordInfo.
        bundle.putString("data", getIntent().getExtras().getString("data"));
        intent.putExtras(bundle);
        startActivity(intent);

        // Finishing here means pressing back on the modify screen skips this one.
        finish();
    }

    /**
     * 跳转到箱子详情
     */
    private void toShowDetailB() {
        Intent intent = new Intent(CodingInfoDetailsActivity.this, CodingPackingInfoModifyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("PackingNumber", qrCodingRecordInfo.getPackingNumber());
        intent.putExtras(bundle);
        startActivity(intent);

        finish();
    }

    @Override
    public void onResponse(JSONObject jsonObjectTotal, boolean success, String json) {
        try {
            // The "json" value replaces the local parameter only for logging. If the key is
            // missing, the exception is printed and the original json is logged.
            json = jsonObjectTotal.getString("json");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "isSuccess ="+success);
        Log.d(TAG, "json ="+json);

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    /**
     * Set by onItemClick and logged when createNewTask is called back.
     */
    private int position;

    @Override
    public void createNewTask(String companyName) {
        Log.d(TAG, "position ="+position);
        Log.d(TAG, "companyName ="+companyName);

        productInfoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int childPosition, View clickView) {

        position = childPosition;
        // Passing this as the listener routes the dialog's choice back through createNewTask.
        PickExitCompanyDialog pickExitCompanyDialog = new PickExitCompanyDialog(CodingInfoDetailsActivity.this);
        pickExitCompanyDialog.setListener(this).setTitle("选择产品信息：").show();
    }

    @Override
    public void onItemLongClick(int childPosition, View clickView) {

    }
}
