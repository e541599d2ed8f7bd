/*
 * Presents a payment chooser for one product and starts the Alipay or WeChat payment the user
 * picks. show() must run first, since it stores the product that pay() reads and dims the host
 * activity. pay() posts an order request through VolleyUtil. A successful response goes either to
 * the Alipay SDK on a worker thread, whose result is posted to MemberCenterActivity's handler, or
 * to the WeChat SDK as a PayReq. Both payment paths dismiss the popup, and onDismiss() restores
 * full background alpha.
 */
package cn.renrevik.easyencryption.ui.widgets.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.bean.ProductionInfo;
import cn.renrevik.easyencryption.ui.activity.MemberCenterActivity;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;
import cn.renrevik.easyencryption.utils.Utils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPopupWindow extends PopupWindow implements View.OnClickListener, VolleyUtil.NetWorkCallback, PopupWindow.OnDismissListener {
    private static final String TAG = "PayPopupWindow";
    private View view;
    private Context context;
    private Activity activity;
    private TextView amountText;
    private RadioButton weixin_pay_radiobtn, zhifubao_pay_radiobtn;

    private RelativeLayout relativeLayout;

    private Button pay_btn;
    private ProductionInfo productionInfo;
    private PaySuccess paySuccess;

    public PayPopupWindow(View contentView, int width, int height, boolean focusable, Context context, Activity activity, PaySuccess paySuccess) {
        super(contentView, width, height, focusable);
        this.view = contentView;
        this.context = context;
        this.activity = activity;
        this.paySuccess = paySuccess;
        init();
    }

    /**
     * The content view must contain the amount text, both radio buttons, the empty area and the
     * pay button, or the listener calls here throw on a null view. All four clickable views route
     * to onClick().
     */
    private void init() {
        amountText = (TextView) view.findViewById(R.id.amount);
        weixin_pay_radiobtn = (RadioButton) view.findViewById(R.id.weixin_pay_radiobtn);
        zhifubao_pay_radiobtn = (RadioButton) view.findViewById(R.id.zhifubao_pay_radiobtn);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.empty);
        pay_btn = (Button) view.findViewById(R.id.pay_btn);
        relativeLayout.setOnClickListener(this);
        weixin_pay_radiobtn.setOnClickListener(this);
        zhifubao_pay_radiobtn.setOnClickListener(this);
        pay_btn.setOnClickListener(this);
        setOnDismissListener(this);
        setOutsideTouchable(false);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.popwin_anim_style);
    }

    /**
     * The product is saved before showing because pay() builds its request from productionInfo.
     * The activity stays dimmed to 30% alpha until onDismiss().
     */
    public void show(View rootView, ProductionInfo proinfo) {
        this.productionInfo = proinfo;
        amountText.setText("￥ " + proinfo.getProductionPrice());
        showAtLocation(rootView, Gravity.TOP, 0, 0);
        Utils.setBackgroundAlpha(0.3f, activity);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.empty:
                this.dismiss();
                break;
            // The two radio buttons are kept mutually exclusive by hand: each click checks the
            // tapped one and unchecks the other.
            case R.id.weixin_pay_radiobtn:
                weixin_pay_radiobtn.setChecked(true);
                zhifubao_pay_radiobtn.setChecked(false);
                break;
            // WeChat (type 1) is chosen whenever Alipay is not checked, including when neither
            // button has been checked yet.
            case R.id.pay_btn:
                // 2 = 支付宝, 1 = 微信
                if (zhifubao_pay_radiobtn.isChecked()) {
                    pay(2);
                } else {
                    pay(1);
                }
                break;
            case R.id.zhifubao_pay_radiobtn:
                weixin_pay_radiobtn.setChecked(false);
                zhifubao_pay_radiobtn.setChecked(true);
                break;

        }
    }

    /**
     * Sends the order request for the stored product and handles the reply through its own
     * callback, not this class's NetWorkCallback methods. Type 2 means Alipay and any other value
     * means WeChat.
     */
    private void pay(int type) {


        // The current user's id goes into both accId and userid, so BaseApplication.curUser must
        // be set or this throws.
        String params = "accId=" + BaseApplication.curUser.getId() + "&proId=" + productionInfo.getId() + "&userid=" + BaseApplication.curUser.getId() + "&telephone=" + BaseApplication.curUser.getAccountTelephone();

        // This is the same type test the callback uses, so the endpoint and the way resultObj is
        // parsed always agree.
        String url = (type == 2) ? "https://api.example/appOrder/createAliPay" : "https://api.example/appOrder/createWechartPay";
        VolleyUtil volleyUtil = new VolleyUtil(context, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
                Log.d(TAG, "onResponse jsonObject =" + jsonObject);
                if (isSuccess) {

                    try {
                        if (type == 2) {
                            // For Alipay, resultObj is read as a string holding the order info,
                            // which is passed unchanged to payV2.
                            String resJson = jsonObject.getString("resultObj");
                            goToAlipay(resJson);

                        } else {
                            // For WeChat, resultObj must be a JSON object carrying the keys read
                            // in goToWeiXinPay.
                            JSONObject jsonObjectW = jsonObject.getJSONObject("resultObj");
                            goToWeiXinPay(jsonObjectW);
                        }
                    } catch (JSONException e) {
                        // A missing or mistyped resultObj only prints the stack trace, so no SDK
                        // is started and the popup stays open.
                        e.printStackTrace();
                    }

                } else {
                    // A response marked unsuccessful shows the order-failure toast through the
                    // application context and leaves the popup open.
                    Toast.makeText(BaseApplication.app, R.string.member_create_order_failure, Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        volleyUtil.getFromService(params, url, activity.getString(R.string.member_is_in_order), activity, true, true);
    }

    /**
     * 跳转支付宝
     */
    private void goToAlipay(final String orderInfo) {

        Log.d(TAG, "goToAlipay");
        // payV2 blocks until the Alipay flow finishes, so it runs on a new thread instead of the
        // UI thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果


                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.d(TAG, "result =" + result);
                // The result map is posted with what = 200 to MemberCenterActivity's static
                // handler, which interprets it. If that handler is null, the result is dropped.
                Message msg = new Message();
                msg.what = 200;
                msg.obj = result;
                if (MemberCenterActivity.mHandler != null) {
                    MemberCenterActivity.mHandler.sendMessage(msg);
                }
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
        // The popup is dismissed right after the thread starts, without waiting for the payment
        // result.
        dismiss();
    }

    /**
     * 跳转微信支付
     */
    private void goToWeiXinPay(JSONObject json) {
        Log.d(TAG, "goToWeiXinPay");
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.extData = "app data";
        try {
            // tradeNo is saved under the "oid" preference key before the request fields are
            // filled, so it is kept even if a later key is missing.
            SharedPreferenceUtil.setSharedPreference(context, "oid", json.getString("tradeNo"));
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("packageStr");
            req.sign = json.getString("sign");
        } catch (JSONException e) {
            // If a key is missing, the fields after it stay unset, yet the request below is still
            // sent.
            e.printStackTrace();
        }

        api.sendReq(req);
        dismiss();
    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onDismiss() {
        // Undoes the 0.3 alpha set in show(), however the popup closes, including the dismiss()
        // calls after each payment path.
        Utils.setBackgroundAlpha(1f, activity);
    }


    public interface PaySuccess {
        boolean isPaySuccess(boolean isSuccess);

    }
}
