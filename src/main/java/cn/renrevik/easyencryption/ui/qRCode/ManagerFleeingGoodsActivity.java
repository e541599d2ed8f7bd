/*
 * Lists records fetched from a server for a chosen time range and opens a details screen for a
 * tapped row. createContentView wires the RecyclerView to its adapter, shows the first range label
 * and requests data for it. Picking another label goes through createNewTask, which updates the
 * label and repeats the request. Each request reads the stored user record for orgid and userid.
 * The reply's "resultObj" array is parsed into QRFleeingGoodsInfo objects that replace the
 * adapter's list.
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
import cn.renrevik.easyencryption.bean.qRCode.QRFleeingGoodsInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRUserInfo;
import cn.renrevik.easyencryption.callback.OnCreateNewTask;
import cn.renrevik.easyencryption.callback.OnItemClickListener;
import cn.renrevik.easyencryption.ui.adapter.FleeingGoodsInfoAdapter;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.LocationUtils;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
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

public class ManagerFleeingGoodsActivity extends QrBaseActivity implements View.OnClickListener, OnItemClickListener, OnCreateNewTask {
    private static final String TAG = ManagerFleeingGoodsActivity.class.getSimpleName();
    private View contentView;
    private TextView tv_time;
    private RecyclerView recycler_info;
    private FleeingGoodsInfoAdapter fleeingGoodsInfoAdapter;
    private int position;

    @Override
    protected View createContentView(ViewGroup parent) {
        Log.d(TAG,"createContentView()");
        // With a non-null root, inflate attaches the layout to parent and returns parent, so the
        // findViewById calls below search inside parent.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_qrcode_manager_fleeing_goods,parent);
        contentView.findViewById(R.id.select_time).setOnClickListener(this);
        tv_time = contentView.findViewById(R.id.tv_time);
        recycler_info = contentView.findViewById(R.id.recycler_info);
        // The activity is passed in and implements OnItemClickListener, so onItemClick below is
        // where row taps land.
        fleeingGoodsInfoAdapter = new FleeingGoodsInfoAdapter(this,this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recycler_info.setLayoutManager(mLayoutManager);
        recycler_info.setAdapter(fleeingGoodsInfoAdapter);

        // The same string is both displayed and sent as TimeInterval, so labels shown here must be
        // ones the server accepts.
        tv_time.setText("今天");
        getTodayInlegalData("今天");

        // The request is asynchronous, so this runs before any reply arrives; the rows appear
        // later, through setList in the callback.
        fleeingGoodsInfoAdapter.notifyDataSetChanged();
        return contentView;
    }

    private void getTodayInlegalData(String currentTime){
        VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
                if (isSuccess){
                    try {
                        // getJSONArray throws if "resultObj" is missing or is not an array, which
                        // sends control to the catch block.
                        JSONArray resultObj = jsonObject.getJSONArray("resultObj");
                        List<QRFleeingGoodsInfo> qRcodeDataInfos = new ArrayList<>();
                        for (int i = 0;i<resultObj.length();i++){
                            // getString returns each element's JSON text, which Gson then maps
                            // onto QRFleeingGoodsInfo.
                            QRFleeingGoodsInfo qRcodeDataInfo = GSonUtil.createGSon().fromJson(resultObj.getString(i),QRFleeingGoodsInfo.class);
                            qRcodeDataInfos.add(qRcodeDataInfo);
                        }
                        // The whole list is replaced, so switching ranges shows only the new
                        // range's rows instead of adding to the old ones.
                        fleeingGoodsInfoAdapter.setList(qRcodeDataInfos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An empty list clears the rows of the previous range before the toast
                        // reports the parse failure.
                        fleeingGoodsInfoAdapter.setList(new ArrayList<QRFleeingGoodsInfo>());
                        Toast.makeText(ManagerFleeingGoodsActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        Map<String,String> map = new HashMap<>();
        // The user record is stored as JSON under QRUserInfo.localStorageKey and is read again on
        // each request; one must already be saved before this screen loads.
        String local = SharedPreferenceUtil.getSahrePreference(this,QRUserInfo.localStorageKey);
        QRUserInfo qrUserInfo = GSonUtil.createGSon().fromJson(local,QRUserInfo.class);
        map.put("orgid",qrUserInfo.getOrgid());
        map.put("userid",qrUserInfo.getUserid());
        map.put("TimeInterval",currentTime);
        volleyUtil.getFromServiceByString(map, "http://203.0.113.10:9001/api/TransregionalBusiness/GetChannelingData", "正在加载...", this, true,true);
    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("窜货数据");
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
        // Removes the location listener from the shared LocationUtils instance when the screen is
        // destroyed.
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_time:
                List<String> list = new ArrayList<>();
                list.add("今天");
                list.add("7天内");
                list.add("15天内");
                list.add("30天内");
                list.add("本年度");
                // The picked index is ignored; only the label string is passed on to
                // createNewTask.
                Utils.onSinglePicker(this, "选择时间", list, new OnItemPickListener<String>() {
                    @Override
                    public void onItemPicked(int index, String item) {
                        createNewTask(item);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int childPosition, View view) {
        Intent intent = new Intent(this, ManagerFleeingGoodsDetailsActivity.class);
        Bundle bundle = new Bundle();
        // childPosition indexes the adapter's current list. The item is turned back into JSON
        // under "data", which the details screen parses in its createContentView.
        bundle.putString("data",GSonUtil.createGSon().toJson(fleeingGoodsInfoAdapter.getItemInfos().get(childPosition)));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(int childPosition, View view) {

    }

    @Override
    public void createNewTask(String companyName) {
        Log.d(TAG,"position ="+position);
        Log.d(TAG,"companyName ="+companyName);
        tv_time.setText(companyName);
        getTodayInlegalData(companyName);
    }
}
