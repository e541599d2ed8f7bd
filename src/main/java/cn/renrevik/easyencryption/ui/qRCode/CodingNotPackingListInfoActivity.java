/*
 * Lists products of one batch that have been coded but not yet packed, lets the user tick some of
 * them and choose a packing standard, then hands the ticked records to the packing screen. Each
 * onResume reloads the product models first and then the unpacked records, so the picker's choices
 * and the list both come from the server. Ticking an item updates the selected count, picking a
 * standard fills the standard count, and the confirm button compares the two before leaving. The
 * shared fields batchNumber, qrPcikProductInfosModles and the adapter carry state between these
 * callbacks.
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
import cn.renrevik.easyencryption.bean.qRCode.QRCodingRecordInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRProductInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnCreateNewTask;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.ui.adapter.qRcode.CodingNotPackingInfoAdapter;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.QrDialogPopupWindow;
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

/**
 * @功能: 已赋码未包装产品
 */
public class CodingNotPackingListInfoActivity extends QrBaseActivity implements View.OnClickListener,
        OnItemClickListener, OnCreateNewTask {
    private static final String TAG = CodingNotPackingListInfoActivity.class.getSimpleName();
    private View contentView;
    /**
     * Holds the unpacked coding records shown in the list; its items' check flags are what the
     * confirm button and the selected count read.
     */
    private CodingNotPackingInfoAdapter codingInfoAdapter; //码包裹信息
    private RecyclerView recycler_info;
    private int position;
    /**
     * batchNumber comes from the launching intent and is the only filter sent when loading
     * unpacked records.
     */
    private String batchNumber, current;
    /**
     * Starts empty so opening the picker before the first load shows no choices instead of
     * failing; getAllModles replaces the whole list on each successful load.
     */
    private List<QRProductInfo> qrPcikProductInfosModles = new ArrayList<>();

    @Override
    protected View createContentView(ViewGroup container) {
        Log.d(TAG, "createContentView()");
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_coding_not_packing_list_info,
                container);
        recycler_info = (RecyclerView) contentView.findViewById(R.id.recycler_info);
        codingInfoAdapter = new CodingNotPackingInfoAdapter(this, this);
        RecyclerView.LayoutManager layoutManager_u = new LinearLayoutManager(this);
        recycler_info.setLayoutManager(layoutManager_u);
        recycler_info.setAdapter(codingInfoAdapter);
        // Requires a "batchNumber" extra; getExtras() has no fallback here, so the launching
        // screen must always supply a bundle.
        batchNumber = getIntent().getExtras().getString("batchNumber");
        contentView.findViewById(R.id.layout_select).setOnClickListener(this);
        contentView.findViewById(R.id.sure).setOnClickListener(this);
        return contentView;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("已赋码未包装产品");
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
        // Reloading on every resume refreshes the list when returning from another screen; the
        // records load only after the model request finishes, through getAllModles.
        getAllModles();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }

    //获取已赋码未包装产品信息
    private void getCodingNotPackingProductInfo() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isSuccess, String error) {
                if (isSuccess) {
                    try {
                        List<QRCodingRecordInfo> datas = new ArrayList<QRCodingRecordInfo>();
                        JSONArray jsonArray = response.getJSONArray("resultObj");
                        // Each array element is read as a JSON string and mapped to a
                        // QRCodingRecordInfo one at a time; an empty array gives a count of 0 and
                        // an empty list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRCodingRecordInfo data = GSonUtil.createGSon().fromJson(jsonArray.getString(i),
                                    QRCodingRecordInfo.class);
                            datas.add(data);
                        }
                        ((TextView) contentView.findViewById(R.id.num)).setText(String.valueOf(datas.size()));
                        codingInfoAdapter.setList(datas);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Intent intent = new Intent(CodingNotPackingListInfoActivity.this, CodingPickProductInfoTypesActivity.class);
                startActivity(intent);
                finish();
            }
        });
        Map<String, String> map = new HashMap<>();
        String localUserInfo = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        QRUserInfo userInfo = GSonUtil.createGSon().fromJson(localUserInfo, QRUserInfo.class);
        map.put("BatchNumber", batchNumber);
        volleyUtil.getFromServiceByString(map, "http://203.0.113.10:9001/api/Login/CodeUnpacked", "正在加载...",
                this, false, false);
    }

    //获取所有的码品信息
    private void getAllModles() {
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject response, boolean isSuccess, String error) {
                if (isSuccess) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("resultObj");
                        qrPcikProductInfosModles = new ArrayList<QRProductInfo>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            QRProductInfo data = GSonUtil.createGSon().fromJson(jsonArray.getString(i),
                                    QRProductInfo.class);
                            qrPcikProductInfosModles.add(data);
                        }
                        getCodingNotPackingProductInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CodingNotPackingListInfoActivity.this, "加载码品信息失败！", Toast.LENGTH_SHORT).show();
                getCodingNotPackingProductInfo();
            }
        });
        Map<String, String> map = new HashMap<>();
        String localUserInfo = SharedPreferenceUtil.getSahrePreference(this, QRUserInfo.localStorageKey);
        // The stored user info must have been saved under QRUserInfo.localStorageKey; the orgid
        // and userid read from it identify whose models are returned.
        QRUserInfo userInfo = GSonUtil.createGSon().fromJson(localUserInfo, QRUserInfo.class);
        map.put("orgid", userInfo.getOrgid());
        map.put("userid", userInfo.getUserid());
        volleyUtil.getFromServiceByString(map, "http://203.0.113.10:9001/api/Login/GetAllModels", "正在加载...",
                this, true, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Collects the ticked records, reads the chosen standard and the ticked count from
            // their labels, then checks them in order: nothing ticked, no standard, fewer than the
            // standard, or enough.
            case R.id.sure://包装
                final List<QRCodingRecordInfo> productInfos = new ArrayList<QRCodingRecordInfo>();
                for (QRCodingRecordInfo recordInfo : codingInfoAdapter.getItemInfos()) {
                    if (recordInfo.isCheck()) {
                        productInfos.add(recordInfo);
                    }
                }
                // The standard label holds the text from createNewTask, so its digits are parsed
                // here; the selected label holds a plain number set by onItemClick.
                final int standard = Integer.valueOf(Utils.getNumbers(((TextView) contentView.findViewById(R.id
                        .num_standard)).getText().toString()));
                final int num_select = Integer.valueOf(((TextView) contentView.findViewById(R.id.num_select)).getText
                        ().toString());
                if (productInfos.size() < 1) {
                    Toast.makeText(CodingNotPackingListInfoActivity.this, "请至少勾选一个产品！", Toast.LENGTH_SHORT).show();
                } else if (standard < 1) {
                    Toast.makeText(CodingNotPackingListInfoActivity.this, "装箱数量不能为0，请选择！", Toast.LENGTH_SHORT).show();
                } else if (num_select < standard) {
                    View view_pop = LayoutInflater.from(this).inflate(R.layout.qr_dialog_pick_layout, null);
                    final QrDialogPopupWindow dialog_pop = new QrDialogPopupWindow(view_pop, ViewGroup.LayoutParams
                            .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, this, this);
                    dialog_pop.setText("未达到包装标准" + standard + "件/箱，是否要进行包装操作？").setNegativeBtn(getString(R.string
                            .str_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog_pop.dismiss();
                        }
                    }).setPositiveBtn(getString(R.string.str_certain), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(CodingNotPackingListInfoActivity.this,
                                    CodingTakePackingActivity.class);
                            Bundle bundle = new Bundle();
                            // The ticked records travel as one JSON string under "data";
                            // CodingTakePackingActivity reads them back from that key.
                            bundle.putString("data", GSonUtil.createGSon().toJson(productInfos));
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // Finishing removes this screen, so returning from packing does not
                            // come back to this list.
                            finish();
                        }
                    }).show(contentView);
                } else {
                    Intent intent = new Intent(CodingNotPackingListInfoActivity.this, CodingTakePackingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("data", GSonUtil.createGSon().toJson(productInfos));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
                break;
            // Offers the packing standard of each loaded model, skipping empty values; duplicates
            // are kept, so the same standard can appear more than once.
            case R.id.layout_select://选择装箱标准
                final List<String> list = new ArrayList<String>();
                for (QRProductInfo item : qrPcikProductInfosModles) {
                    if (!StringUtils.isEmpty(item.getPackingStandard())) {
                        list.add(item.getPackingStandard());
                    }
                }
                Utils.onSinglePicker(CodingNotPackingListInfoActivity.this, "选择装箱标准", list, new
                        OnItemPickListener<String>() {
                            @Override
                            public void onItemPicked(int index, String item) {
                                // The picked text goes through createNewTask, which stores only
                                // its digits in the standard label.
                                createNewTask(item);
                            }
                        });
                break;
        }
    }

    @Override
    public void onItemClick(int position, View view) {
        int select_num = 0;
        List<QRCodingRecordInfo> productInfos = new ArrayList<QRCodingRecordInfo>(codingInfoAdapter.getItemInfos());
        for (QRCodingRecordInfo item : productInfos) {
            if (item.isCheck()) {
                select_num = select_num + 1;
            }
        }
        ((TextView) contentView.findViewById(R.id.num_select)).setText(String.valueOf(select_num));
    }

    @Override
    public void onItemLongClick(int position, View view) {
    }

    @Override
    public void createNewTask(String data) {
        ((TextView) contentView.findViewById(R.id.num_standard)).setText(Utils.getNumbers(data));
    }

}
