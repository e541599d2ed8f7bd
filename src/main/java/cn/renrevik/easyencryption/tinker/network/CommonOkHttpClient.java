/*
 * Sends the app's HTTP requests on one shared OkHttp client and hands each answer back through a
 * callback. get and post wrap the caller's handle in a CommonJsonCallback, and downloadFile wraps
 * it in a FileCallback. All three go through send, which replaces the request's URL with the one
 * VolleyUtil.getServerUrl gives and enqueues the call. The caller gets the Call back at once and
 * the answer arrives later. FileCallback streams the body to disk on OkHttp's worker thread and
 * posts progress, success and failure to the main thread through a Handler.
 */
package cn.renrevik.easyencryption.tinker.network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.application.BaseApplication;
import cn.renrevik.easyencryption.tinker.network.exception.OkHttpException;
import cn.renrevik.easyencryption.tinker.network.listener.DisposeDataHandle;
import cn.renrevik.easyencryption.tinker.network.listener.DisposeDownloadListener;
import cn.renrevik.easyencryption.tinker.network.response.CommonJsonCallback;
import cn.renrevik.easyencryption.utils.Utils;
import cn.renrevik.easyencryption.utils.VolleyUtil;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One OkHttp client for the app. Every request goes through the "server" setting (as in
 * VolleyUtil); JSON answers go to CommonJsonCallback, downloads are written to the handle's file.
 */
public class CommonOkHttpClient {
    private static final String TAG = "CommonOkHttpClient";
    /**
     * Seconds, applied separately to connecting, to each read and to each write, so a long
     * download is not cut off while data keeps arriving.
     */
    private static final int TIME_OUT = 30;
    /**
     * Error code given to OkHttpException for every download failure, whether it is an HTTP status
     * or an I/O error.
     */
    private static final int NETWORK_ERROR = -1;

    /**
     * Built once when the class loads and shared by all requests, so they share its connection
     * pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .followRedirects(true)
            .build();

    /**
     * The HTTP method comes from the Request as the caller built it (for example with
     * CommonRequest), so get and post differ only in name; both answers go to CommonJsonCallback.
     */
    public static Call get(Request request, DisposeDataHandle handle, String text, Activity activity,
                           boolean isShowWaitDialog, boolean isShowError) {
        return send(request, new CommonJsonCallback(handle, text, activity, isShowWaitDialog, isShowError));
    }

    public static Call post(Request request, DisposeDataHandle handle, String text, Activity activity,
                            boolean isShowWaitDialog, boolean isShowError) {
        return send(request, new CommonJsonCallback(handle, text, activity, isShowWaitDialog, isShowError));
    }

    /**
     * Saves the answer's body to handle.mSource; the listener gets progress in percent, then
     * onSuccess(file, true, "") or onFailure, on the main thread; with isShowError a failure is also
     * shown to the user, as CommonJsonCallback shows its errors.
     */
    public static Call downloadFile(Request request, DisposeDataHandle handle, String text, Activity activity,
                                    boolean isShowWaitDialog, boolean isShowError) {
        // handle.mListener must be a DisposeDownloadListener and handle.mSource the target path;
        // FileCallback's constructor reads both.
        return send(request, new FileCallback(handle, activity, isShowError));
    }

    private static Call send(Request request, Callback callback) {
        // Only the URL is replaced, by what getServerUrl returns for the full original URL with
        // its query; the method, headers and body of the built request are kept.
        String url = VolleyUtil.getServerUrl(BaseApplication.app, request.url().toString());
        Call call = client.newCall(request.newBuilder().url(url).build());
        // enqueue returns immediately; the callback later runs on OkHttp's dispatcher thread, not
        // on the caller's thread.
        call.enqueue(callback);
        return call;
    }

    private static class FileCallback implements Callback {
        /**
         * OkHttp calls onFailure and onResponse off the main thread, so listener and popup calls
         * are posted through this Handler to run on the main thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final DisposeDownloadListener listener;
        private final String filePath;
        private final Activity activity;
        private final boolean isShowError;

        FileCallback(DisposeDataHandle handle, Activity activity, boolean isShowError) {
            // A handle made with a plain DisposeDataListener fails this cast with
            // ClassCastException here, before the request is sent.
            listener = (DisposeDownloadListener) handle.mListener;
            filePath = handle.mSource;
            this.activity = activity;
            this.isShowError = isShowError;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            fail(e);
        }

        @Override
        public void onResponse(Call call, Response response) {
            // On a non-2xx status the body is not read; the response is closed to release the
            // connection, and the reason becomes, for example, "HTTP 404".
            if (!response.isSuccessful()) {
                response.close();
                fail("HTTP " + response.code());
                return;
            }
            final File file = new File(filePath);
            try {
                // Creates any missing folders of the target path; FileOutputStream then overwrites
                // an existing file.
                file.getParentFile().mkdirs();
                // contentLength is -1 when the server sends no length, which keeps the percent at
                // 0 below.
                long total = response.body().contentLength();
                InputStream in = response.body().byteStream();
                FileOutputStream out = new FileOutputStream(file);
                try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Example: total 20000 bytes read in chunks of 8192, 8192 and 3616 gives 40,
                    // 81 and 100 (integer division); with no known length it stays 0.
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Posts only when the whole percent changes, not once per 8 KB read, so the
                    // main thread gets at most one progress call per percent step.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(percent);
                            }
                        });
                    }
                }
                } finally {
                    // Closes the file even when a read or write throws, before the catch below
                    // deletes it.
                    out.close();
                }
                in.close();
            } catch (IOException e) {
                // Removes the partly written file so no half-downloaded file is left at the path.
                file.delete();
                fail(e);
                return;
            } finally {
                // Runs on both the success and the failure path, releasing the connection.
                response.close();
            }
            // Success is posted only after the file is fully written and closed; Handler posts run
            // in order, so it arrives after every progress call.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(file, true, "");
                }
            });
        }

        /**
         * reason is the IOException or the "HTTP <code>" text; the exception message becomes, for
         * example, "-1: HTTP 500", and the popup shows the download-failed string followed by the
         * reason.
         */
        private void fail(final Object reason) {
            Log.d(TAG, "download failed: " + reason);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(new OkHttpException(NETWORK_ERROR, reason));
                    if (isShowError) {
                        Utils.showPopuWindow(BaseApplication.app.getString(R.string.Failed_to_download_file) + reason, activity);
                    }
                }
            });
        }
    }
}
