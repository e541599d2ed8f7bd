/*
 * Handles an OkHttp call on behalf of a DisposeDataListener, with an optional loading dialog shown
 * as soon as the callback is built. The dialog is dismissed when a failure or a response arrives.
 * onResponse reads the body and collects the Set-Cookie headers on OkHttp's thread, then posts the
 * work to the main looper. There, handleResponse parses the body as JSON, reads its "success" and
 * "json" fields and passes either the raw JSONObject or an object mapped to mClass to onSuccess.
 * Each failing stage reaches onFailure with its own negative code, and cookie-aware listeners then
 * also get onCookie.
 */
package cn.renrevik.easyencryption.tinker.network.response;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.tinker.network.ResponseEntityToModule;
import cn.renrevik.easyencryption.tinker.network.exception.OkHttpException;
import cn.renrevik.easyencryption.tinker.network.listener.DisposeDataHandle;
import cn.renrevik.easyencryption.tinker.network.listener.DisposeDataListener;
import cn.renrevik.easyencryption.tinker.network.listener.DisposeHandleCookieListener;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;
import cn.renrevik.easyencryption.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义Call请求回调类
 */
public class CommonJsonCallback implements Callback {

    /**
     * the logic layer exception, may alter in different app
     */
    protected final String RESULT_CODE = "ecode";
    protected final int RESULT_CODE_VALUE = 0;
    protected final String ERROR_MSG = "emsg";
    protected final String EMPTY_MSG = "";
    protected final String COOKIE_STORE = "Set-Cookie";

    /**
     * the java layer exception, do not same to the logic error
     */
    protected final int NETWORK_ERROR = -1; // the network relative error
    /**
     * These negative codes go first into OkHttpException: -1 for transport failure or an empty
     * body, -2 when mapping to mClass yields null, -3 for any other exception.
     */
    protected final int JSON_ERROR = -2; // the JSON relative error
    protected final int OTHER_ERROR = -3; // the unknow error

    /**
     * 将其它线程的数据转发到UI线程
     */
    private Handler mDeliveryHandler;
    private DisposeDataListener mListener;
    private boolean isShow;
    private boolean isShowError;
    private Class<?> mClass;
    LoadingDialog dialog = null;
    private Activity activity;
    private String dialogText;
    private static final String TAG = "CommonJsonCallback";

    /**
     * The listener and the target class come from the handle; a null mClass means the raw
     * JSONObject is delivered. The dialog is already shown here when isShow is true.
     */
    public CommonJsonCallback(DisposeDataHandle handle, String text, Activity activity, boolean isShow, boolean isShowError) {
        this.mListener = handle.mListener;
        this.mClass = handle.mClass;
        this.mDeliveryHandler = new Handler(Looper.getMainLooper());
        this.dialogText = text;
        this.activity = activity;
        this.isShow = isShow;
        this.isShowError = isShowError;
        showDialog();
    }

    /**
     * open the dialog
     */
    private void showDialog() {
        // The dialog stays null when isShow is false, which is why dimissDilog checks isShow
        // before touching it.
        dialog = null;
        if (isShow) {
            dialog = new LoadingDialog(activity, R.style.loadingdialogstyle, R.layout.dialog_loading);
            dialog.setCanceledOnTouchOutside(false);
            // With a null text the layout's own loading text is kept.
            if (dialogText != null)
                dialog.setText(dialogText);
            dialog.show();
        }
    }

    /**
     * cancle the dialog
     */
    private void dimissDilog() {
        if (isShow) {
            dialog.dismiss();
        }
    }


    @Override
    public void onFailure(Call call, final IOException ioexception) {
        /**
         * 此时还在非UI线程，因此要转发
         */
        Log.d(TAG, "onFailure--->" + ioexception.getMessage());
        // OkHttp runs this callback off the main thread, so the listener call is posted to the
        // main-looper handler.
        mDeliveryHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onFailure(new OkHttpException(NETWORK_ERROR, ioexception));
            }
        });
        dimissDilog();
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        // string() consumes the body, so it is read once here, off the main thread, and only the
        // resulting String is handed to the runnable.
        final String result = response.body().string();
        Log.d(TAG, "onResponse  result =" + result);
        // Cookies are taken from the headers before posting, so the runnable captures only plain
        // values and not the Response.
        final ArrayList<String> cookieLists = handleCookie(response.headers());
        mDeliveryHandler.post(new Runnable() {
            @Override
            public void run() {
                handleResponse(result);
                // onCookie runs after handleResponse, so a cookie listener sees onSuccess or
                // onFailure first.
                if (mListener instanceof DisposeHandleCookieListener) {
                    ((DisposeHandleCookieListener) mListener).onCookie(cookieLists);
                }
            }
        });
    }

    /**
     * Header names are matched case-insensitively and every match is kept in header order. Two
     * Set-Cookie headers give a list of two; none gives an empty list.
     */
    private ArrayList<String> handleCookie(Headers headers) {
        ArrayList<String> tempList = new ArrayList<>();
        for (int i = 0; i < headers.size(); i++) {
            if (headers.name(i).equalsIgnoreCase(COOKIE_STORE)) {
                tempList.add(headers.value(i));
            }
        }
        return tempList;
    }

    private void handleResponse(Object responseObj) {
        // The dialog is dismissed first, so every outcome below closes it.
        dimissDilog();
        Log.d(TAG, "onResponse  responseObj =" + responseObj.toString());
        // A blank or whitespace-only body counts as a network failure with an empty message.
        if (responseObj == null || responseObj.toString().trim().equals("")) {
            mListener.onFailure(new OkHttpException(NETWORK_ERROR, ""));
            return;
        }
        try {
            JSONObject result = new JSONObject(responseObj.toString());
            boolean isSuccess = false;
            String json = "";
            // Missing fields do not abort the call, and whatever was read before the failure is
            // kept. For example, {"success":true} yields isSuccess true and json "".
            try {
                isSuccess = result.getBoolean("success");
                json = result.getString("json");
                // The server's "json" text is shown in a popup only when the server reports
                // failure and the caller asked for error display.
                if (!isSuccess && isShowError) {
                    Utils.showPopuWindow(json, activity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mClass == null) {
                mListener.onSuccess(result, isSuccess, json);
            } else {
                // A null from the mapper is reported as JSON_ERROR rather than passed to
                // onSuccess.
                Object obj = ResponseEntityToModule.parseJsonObjectToModule(result, mClass);
                if (obj != null) {
                    mListener.onSuccess(obj, isSuccess, json);
                } else {
                    mListener.onFailure(new OkHttpException(JSON_ERROR, EMPTY_MSG));
                }
            }
        } catch (Exception e) {
            // This catches malformed JSON from the JSONObject constructor and also any exception
            // thrown inside the listener's onSuccess, both reported as OTHER_ERROR.
            mListener.onFailure(new OkHttpException(OTHER_ERROR, e.getMessage()));
            e.printStackTrace();
        }
    }
}
