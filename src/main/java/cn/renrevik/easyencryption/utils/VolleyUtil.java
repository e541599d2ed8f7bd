package cn.renrevik.easyencryption.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.callback.ossResultCallBack;
import cn.renrevik.easyencryption.ui.widgets.dialog.LoadingDialog;

/**
 * Calls to the app's server through Volley. Every answer is the envelope
 * {"success": bool, "json": message, "resultObj": ...}; the callback gets the whole object, the
 * success flag and the message, on the main thread.
 * The setting "server" (e.g. "http://127.0.0.1:8080"), when not empty, takes the place of
 * scheme://host[:port] in every URL.
 */
public class VolleyUtil {
    private static final String TAG = "VolleyUtil";

    /** The setting that points the app at another server. */
    public static final String SERVER_KEY = "server";
    /** Where uploaded pictures go (their name is the path); the avatar URLs read them back by name. */
    private static final String UPLOAD_URL = "http://oss-bucket.example/";
    private static final String FORM_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";
    private static final Pattern ORIGIN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*");

    private static RequestQueue requestQueue;

    public interface NetWorkCallback {
        void onResponse(JSONObject jsonObject, boolean isSuccess, String json);

        void onErrorResponse(VolleyError volleyError);
    }

    private final Context context;
    private final NetWorkCallback callback;

    public VolleyUtil(Context context, NetWorkCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * The URL to call: with the "server" setting in place of its scheme, host and port when the
     * setting is not empty, otherwise as written.
     */
    public static String getServerUrl(Context context, String url) {
        String server = SharedPreferenceUtil.getSahrePreference(context, SERVER_KEY).trim();
        if (server.isEmpty() || url == null) {
            return url;
        }
        Matcher matcher = ORIGIN.matcher(url);
        if (!matcher.find()) {
            return url;
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(matcher.end());
    }

    /**
     * params: a form "a=1&b=2", sent as the body of a POST.
     */
    public void getFromService(String params, String url, String text, Activity activity, boolean isShow, boolean isShowError) {
        send(params == null ? "" : params, url, text, activity, isShow, isShowError);
    }

    /**
     * params: sent as an encoded form in the body of a POST (a null value as "").
     */
    public void getFromServiceByString(Map<String, String> params, String url, String text, Activity activity,
                                       boolean isShow, boolean isShowError) {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
        }
        send(form.toString(), url, text, activity, isShow, isShowError);
    }

    /**
     * Stores the picture bytes under objectName (a PUT to url + objectName; url null = the picture
     * store). The dialog is dismissed and callBack told the outcome.
     */
    public void upload(String url, final byte[] data, String objectName, final LoadingDialog dialog, Activity activity,
                       final ossResultCallBack callBack) {
        String target = getServerUrl(context, (url == null ? UPLOAD_URL : url) + objectName);
        StringRequest request = new StringRequest(Request.Method.PUT, target, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                finishUpload(dialog, callBack, true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "upload failed: " + error);
                finishUpload(dialog, callBack, false);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/octet-stream";
            }

            @Override
            public byte[] getBody() {
                return data == null ? new byte[0] : data;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        getRequestQueue(context).add(request);
    }

    private static void finishUpload(LoadingDialog dialog, ossResultCallBack callBack, boolean success) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (callBack != null) {
            callBack.isSuccess(success);
        }
    }

    private void send(final String form, String url, String text, final Activity activity, boolean isShow,
                      final boolean isShowError) {
        final LoadingDialog dialog = isShow ? showDialog(activity, text) : null;
        String target = getServerUrl(context, url);
        Log.d(TAG, "POST " + target + " " + form);
        StringRequest request = new StringRequest(Request.Method.POST, target, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismiss(dialog);
                JSONObject root;
                try {
                    root = new JSONObject(response);
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onErrorResponse(new ParseError(e));
                    }
                    return;
                }
                boolean isSuccess = root.optBoolean("success");
                String json = root.optString("json");
                if (!isSuccess && isShowError) {
                    Utils.showPopuWindow(json, activity);
                }
                if (callback != null) {
                    callback.onResponse(root, isSuccess, json);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismiss(dialog);
                Log.d(TAG, "request failed: " + error);
                if (callback != null) {
                    callback.onErrorResponse(error);
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                return FORM_TYPE;
            }

            @Override
            public byte[] getBody() {
                try {
                    return form.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return form.getBytes();
                }
            }
        };
        // A save must not be sent twice, so no retry.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        getRequestQueue(context).add(request);
    }

    private LoadingDialog showDialog(Activity activity, String text) {
        LoadingDialog dialog = new LoadingDialog(activity != null ? activity : context, R.style.loadingdialogstyle,
                R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        if (text != null) {
            dialog.setText(text);
        }
        dialog.show();
        return dialog;
    }

    private static void dismiss(LoadingDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** value URL-encoded as UTF-8 for a form or query parameter; null gives "". */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
