package cn.renrevik.easyencryption.tinker.network;

import android.app.Activity;

import cn.renrevik.easyencryption.tinker.network.listener.DisposeDataHandle;
import cn.renrevik.easyencryption.tinker.network.listener.DisposeDataListener;
import cn.renrevik.easyencryption.tinker.network.listener.DisposeDownloadListener;
import cn.renrevik.easyencryption.tinker.network.request.CommonRequest;
import cn.renrevik.easyencryption.tinker.network.request.RequestParams;

/**
 * Static entry points that turn a URL and parameters into a request through CommonRequest and hand
 * it to CommonOkHttpClient. The caller's listener is wrapped in a DisposeDataHandle. The text,
 * activity and wait-dialog and error-display flags are passed through unchanged.
 */
public class RequestCenter {

    public static void requestPatchUpdateInfo(DisposeDataListener disposeDataListener) {
    }

    /**
     * Builds a GET request from url and requestParams. clazz goes into the DisposeDataHandle
     * together with the listener, so the handle receives the class given for the response.
     */
    public static void getRequest(String url, RequestParams requestParams, DisposeDataListener listener, String text,
                                  Activity activity, boolean isShowWaitDialog, boolean isshowerr, Class<?> clazz) {
        CommonOkHttpClient.get(CommonRequest.createGetRequest(url, requestParams),
                new DisposeDataHandle(listener, clazz), text, activity, isShowWaitDialog, isshowerr);
    }

    /**
     * Same flow as getRequest but builds the request with createPostRequest, so the parameters go
     * into a POST.
     */
    public static void postRequest(String url, RequestParams requestParams, DisposeDataListener listener, String text,
                                   Activity activity, boolean isShowWaitDialog, boolean isshowerr, Class<?> clazz) {
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, requestParams),
                new DisposeDataHandle(listener, clazz), text, activity, isShowWaitDialog, isshowerr);
    }

    public static void downloadFile(String url, String filedir, DisposeDownloadListener disposeDataListener, String text,
                                    Activity activity, boolean isShowWaitDialog, boolean isshowerr) {
        // Builds a GET with no parameters. The handle gets the target directory filedir in place
        // of a response class, pairing the download listener with where the file goes.
        CommonOkHttpClient.downloadFile(CommonRequest.createGetRequest(url, null),
                new DisposeDataHandle(disposeDataListener, filedir), text, activity, isShowWaitDialog, isshowerr);
    }

}
