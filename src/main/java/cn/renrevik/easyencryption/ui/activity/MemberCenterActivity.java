/*
 * Lists the membership products for the current user, reloading them from the server on every
 * onResume. Any product except the one whose name equals a fixed literal can be tapped to open the
 * payment popup. onResponse refills the list shared with the adapter. It also records as VIP level
 * the index of the product the server marks as owned and saves the user to preferences. Payment
 * outcomes arrive as messages in handleMessage, and a success status calls doTask so the list
 * reflects the purchase.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.ProductionInfo;
import cn.renrevik.easyencryption.bean.UserInfo;
import cn.renrevik.easyencryption.recycleview.adapter.ProductAdapterForRv;
import cn.renrevik.easyencryption.recycleview.base.ViewHolder;
import cn.renrevik.easyencryption.recycleview.common.MultiItemTypeAdapter;
import cn.renrevik.easyencryption.recycleview.wrapper.HeaderAndFooterWrapper;
import cn.renrevik.easyencryption.recycleview.wrapper.LoadMoreWrapper;
import cn.renrevik.easyencryption.ui.widgets.popupwindow.PayPopupWindow;
import cn.renrevik.easyencryption.utils.GSonUtil;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.VolleyUtil;
import cn.renrevik.easyencryption.utils.WeakHandler;
import cn.renrevik.easyencryption.wxapi.PayResult;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberCenterActivity extends BaseActivity implements View.OnClickListener, VolleyUtil.NetWorkCallback, PayPopupWindow.PaySuccess, Handler.Callback {
    private static final String TAG = "MemberCenterActivity";
    /**
     * Public and static, so it can be reached without an activity reference. Each
     * createContentView call replaces it with one built on the current activity.
     */
    public static WeakHandler mHandler;
    private View contentView;
    private VolleyUtil volleyUtil;
    private PayPopupWindow payPopupWindow;

    private ProductAdapterForRv productAdapterForRv;
    /**
     * Backing list handed to productAdapterForRv. onResponse clears and refills it in place rather
     * than replacing it.
     */
    private List<ProductionInfo> productionInfos = new ArrayList<>();

    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private LoadMoreWrapper mLoadMoreWrapper;

    private TextView member_agreement;


    @Override
    public boolean isPaySuccess(boolean success) {
       return false;

    }




    /**
     * The Message.what value matched for payment results. handleMessage returns true for every
     * message, so any other what is consumed without action.
     */
    public static final int ALI_PAY_FLAG = 200;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case ALI_PAY_FLAG:
                // msg.obj must be a Map; any other object makes this cast throw
                // ClassCastException.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // Only the status string "9000" takes the success branch and reloads products
                // through doTask. A null or any other status takes the else branch.
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                    doTask();
                } else {
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return true;
    }

    private RecyclerView recyclerView;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected View createContentView(ViewGroup rootContainer) {
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_member_center, rootContainer);

        member_agreement = (TextView) contentView.findViewById(R.id.member_agreement);

        member_agreement.setOnClickListener(this);
        mHandler = new WeakHandler(this);
        volleyUtil = new VolleyUtil(this, this);
        payPopupWindow = new PayPopupWindow(LayoutInflater.from(this).inflate(R.layout.popupwindow_pay, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true, this, this, this);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.produce_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        productAdapterForRv = new ProductAdapterForRv(this, productionInfos) {
            @Override
            public void convert(ViewHolder holder, ProductionInfo productionInfo) {
                super.convert(holder, productionInfo);

            }
        };
        // Adapters are chained as products, then the header/footer wrapper, then the load-more
        // wrapper. The outermost wrapper is set on the RecyclerView and is the one notified after
        // data changes.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(productAdapterForRv);
        mLoadMoreWrapper = new LoadMoreWrapper(mHeaderAndFooterWrapper);
        recyclerView.setAdapter(mLoadMoreWrapper);
        productAdapterForRv.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                // type is read only for logging. position indexes productionInfos directly.
                int type = productionInfos.get(position).getProductionValid();
                Log.d(TAG, "type =" + type);
                if (!productionInfos.get(position).getProductionName().equals("普通会员")) {
                    payPopupWindow.show(contentView, productionInfos.get(position));
                }

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        return contentView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes ownership after returning from the payment flow or the
        // agreement screen.
        doTask();


    }

    @Override
    protected void initTitleBar() {

        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.my_members_center));


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.member_agreement:
                Intent intent = new Intent(this, MemberAgreeActivity.class);
                startActivity(intent);
                break;
        }
    }

    public void doTask() {
        Log.d(TAG, "doTask()");

        // The user id is sent twice, as acId and as userid, followed by the phone number. For
        // example, id 7 and phone 123 give acId=7&userid=7&telephone=123.
        String params = "acId=" + BaseApplication.curUser.getId() + "&userid=" + BaseApplication.curUser.getId() + "&telephone=" + BaseApplication.curUser.getAccountTelephone();
        volleyUtil.getFromService(params, "https://api.example/appProduction/queryProduction", null, this, true, true);

    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean success, String message) {
        Log.d(TAG, "onResponse   jsonObject =" + jsonObject);
        Log.d(TAG, "onResponse   isSuccess =" + success);
        if (success) {
            // The level is reset to 0 first, so with no owned product the in-memory level ends at
            // 0, and that reset is not saved. Otherwise the level becomes the index of the last
            // product with productionOwn 1; flags [0,0,1] give level 2, and the user is saved on
            // each match.
            BaseApplication.curUser.setAccountViplevel(0);
            productionInfos.clear();
            try {
                JSONArray array = (JSONArray) jsonObject.get("resultObj");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = (JSONObject) array.get(i);
                    ProductionInfo productionInfo = new ProductionInfo();
                    productionInfo.setId(object.getInt("id"));
                    productionInfo.setProductionName(object.getString("productionName"));
                    productionInfo.setProductionDescription(object.getString("productionDescription"));
                    // The server's productionOwn flag is stored as the product's valid value,
                    // which the click listener reads as type.
                    productionInfo.setProductionValid(object.getInt("productionOwn"));
                    productionInfo.setProductionPrice(object.getDouble("productionPrice"));
                    productionInfo.setProductionCreatetime(object.getString("productionCreatetime"));
                    productionInfos.add(productionInfo);
                    if (object.getInt("productionOwn") == 1) {
                        BaseApplication.curUser.setAccountViplevel(i);
                        SharedPreferenceUtil.setSharedPreference(this,
                                UserInfo.localStorageKey,
                                GSonUtil.createGSon().toJson(BaseApplication.curUser)
                        );
                    }
                }
                // If parsing throws partway through, the list keeps the entries parsed so far but
                // this notify is skipped.
                mLoadMoreWrapper.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }

}
