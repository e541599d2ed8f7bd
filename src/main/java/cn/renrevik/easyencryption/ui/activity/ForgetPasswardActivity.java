/*
 * Confirms the current user's phone by SMS code before the gesture password is reset. Tapping the
 * code button sends a request and starts a 60-second countdown thread that keeps the button
 * disabled. Submitting sends the entered code for checking. Both requests share one callback, so
 * type records which request is outstanding, and awaitingReply blocks the other request until a
 * reply or error clears it. A successful check opens the gesture-lock screen in "forget" mode and
 * closes most tracked activities.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.utils.ActivityManager;
import cn.renrevik.easyencryption.utils.StringUtils;
import cn.renrevik.easyencryption.utils.Utils;
import cn.renrevik.easyencryption.utils.VolleyUtil;

import com.android.volley.VolleyError;
import com.jungly.gridpasswordview.GridPasswordView;

import org.json.JSONObject;

public class ForgetPasswardActivity extends BaseActivity implements View.OnClickListener,VolleyUtil.NetWorkCallback {
    private static final String TAG = "ForgetPasswardActivity";
    private View view;
    private GridPasswordView gridPasswordView;
    private VolleyUtil volleyUtil;
    private TextView getVerifyNum;
    /**
     * Countdown value. The background thread decrements it, runnables posted to the main thread
     * read it, and it resets to 60 on reaching 0.
     */
    private int seconds=60;
    private Handler handler;
    /**
     * 0 for the send-code request and 1 for the check; onResponse uses it to tell which reply
     * arrived.
     */
    private  int type;
    private boolean awaitingReply;
    @Override
    protected void initTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setMasterTitle(getString(R.string.reset_pwd));
    }
    @Override
    protected View createContentView(ViewGroup parent) {
        view = LayoutInflater.from(this).inflate(R.layout.activity_forget_passward,parent);
        init();
        return view;
    }
    private void init(){
        volleyUtil = new VolleyUtil(this, this);
        gridPasswordView = (GridPasswordView)view.findViewById(R.id.gridPasswordView);
        view.findViewById(R.id.submitBtn).setOnClickListener(this);
        getVerifyNum = (TextView)view.findViewById(R.id.veriftNum);
        getVerifyNum.setOnClickListener(this);
        // Created on the main thread during createContentView, so the runnables the countdown
        // thread posts run on the UI thread, where views may be changed.
        handler = new Handler();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.veriftNum://发送验证码
                // A tap while a code check is pending is ignored. The countdown also keeps the
                // button unclickable until it ends.
                if(awaitingReply && type == 1){
                    break;
                }
                getVerifyNum.setClickable(false);
                new Thread(new TimeBackRunnable()).start();
                type = 0;
                awaitingReply = true;
                String paramsADD = "phoneNum="+ BaseApplication.curUser.getAccountTelephone()+"&userid="+BaseApplication.curUser.getId()+"&telephone="+BaseApplication.curUser.getAccountTelephone();
                volleyUtil.getFromService(paramsADD, "http://api.example/appAccount/appSendVertifyCode",null, ForgetPasswardActivity.this, true, true);
                break;
            case R.id.submitBtn://提交验证码
                // The entered code must have at least 4 characters; empty or shorter input is
                // rejected before any request is made.
                if(StringUtils.isEmpty(gridPasswordView.getPassWord()) || gridPasswordView.getPassWord().length() < 4){
                    Toast.makeText(this,"验证码不正确",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Submitting while a send-code request is pending is ignored.
                if(awaitingReply && type == 0){
                    return;
                }
                type = 1;
                awaitingReply = true;
                String paramsADD1 = "phoneNum="+ BaseApplication.curUser.getAccountTelephone()+"&vertifyCode="+gridPasswordView.getPassWord()+"&userid="+BaseApplication.curUser.getId()+"&telephone="+BaseApplication.curUser.getAccountTelephone();
                volleyUtil.getFromService(paramsADD1, "http://api.example/appAccount/appCheckVertifyCode",null, ForgetPasswardActivity.this, true,true);
                break;
            default:
                break;
        }
    }
    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String resultCode) {
        // Cleared first, so either button works again after any reply, successful or not.
        awaitingReply = false;
        if(isSuccess){
            if(type == 0){
                Toast.makeText(this,"发送成功",Toast.LENGTH_LONG).show();
                Utils.showInputMethod(handler,ForgetPasswardActivity.this,300);
            }else if(type == 1){
                Toast.makeText(this,"验证成功",Toast.LENGTH_LONG).show();
                //重设密码
                Intent intent = new Intent(this, AliPayGestureLockActivity.class);
                intent.putExtra("type","forget");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Finishes every tracked activity except MiMiHomeActivity and SettingActivity
                // instances, leaving the reset screen on top of those.
                for(Activity activity:ActivityManager.listActivity){
                    if(activity!=null){
                        if(activity instanceof MiMiHomeActivity || activity instanceof SettingActivity){
                            Log.d(TAG, "activity instanceof MainActivity");
                        }else{
                            activity.finish();
                        }
                    }
                }
            }
        }
    }
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        awaitingReply = false;
    }

    //验证码重发倒计时，结束后恢复按钮
    public class TimeBackRunnable implements Runnable {
        @Override
        public void run() {
            // Each pass sleeps one second. Starting from 60, the button shows 59 down to 1. On the
            // sixtieth pass seconds reaches 0, is reset to 60 and the button is restored, which
            // ends the thread.
            while(true){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                seconds--;
                if(seconds==0){
                    seconds=60;
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            getVerifyNum.setClickable(true);
                            getVerifyNum.setText(R.string.get_verify_num);
                        }
                    });
                    break;
                }
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        getVerifyNum.setText(String.valueOf(seconds)+"秒后可重新发送");
                    }
                });

            }
        }
    }
}
