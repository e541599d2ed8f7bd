/*
 * Part of the stand-in for the Hyphenate chat SDK: the HTTP link to its relay, ChatApi on the local server.
 * The relay is on while the app's setting "server" (SharedPreferences "easyencryption") holds its base URL.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class Relay {
    private static final ThreadFactory DAEMONS = runnable -> {
        Thread thread = new Thread(runnable, "chat-relay");
        thread.setDaemon(true);
        return thread;
    };

    /** Sends, one after another so that messages keep their order. */
    final ExecutorService sends = Executors.newSingleThreadExecutor(DAEMONS);
    /** Downloads and calls made from the main thread. */
    final ExecutorService io = Executors.newCachedThreadPool(DAEMONS);
    private final Context context;

    Relay(Context context) {
        this.context = context;
    }

    /** The relay's base URL, "" when the relay is off. */
    String base() {
        if (context == null) {
            return "";
        }
        String server = context.getSharedPreferences("easyencryption", Context.MODE_PRIVATE).getString("server", "");
        server = server == null ? "" : server.trim();
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    boolean on() {
        return !base().isEmpty();
    }

    /** Posts the form name1=value1&... to path; returns the answer's resultObj (JSONObject.NULL when none). */
    Object post(String path, String... namesAndValues) throws HyphenateException {
        StringBuilder form = new StringBuilder();
        try {
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(URLEncoder.encode(namesAndValues[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
            }
        } catch (IOException e) {
            throw new HyphenateException(EMError.GENERAL_ERROR, String.valueOf(e));
        }
        return result(exchange(base() + path, "application/x-www-form-urlencoded", form.toString().getBytes()));
    }

    /** Uploads file; returns its URL on the relay. */
    String upload(File file) throws HyphenateException {
        byte[] bytes;
        try (InputStream in = new FileInputStream(file)) {
            bytes = readAll(in);
        } catch (IOException e) {
            throw new HyphenateException(EMError.FILE_NOT_FOUND, String.valueOf(e));
        }
        Object result = result(exchange(base() + "/chat/upload", "application/octet-stream", bytes));
        return base() + ((JSONObject) result).optString("path");
    }

    /** Fetches remoteUrl (through the current relay address) into target, with progress to message's callback. */
    void download(String remoteUrl, File target, EMMessage message) throws HyphenateException {
        try {
            URL url = new URL(on() ? base() + new URL(remoteUrl).getFile() : remoteUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new HyphenateException(EMError.FILE_NOT_FOUND, "no file at " + url);
            }
            int total = connection.getContentLength();
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    EMCallBack callback = message.callback;
                    if (callback != null && total > 0) {
                        callback.onProgress((int) (done * 100 / total), "");
                    }
                }
            }
        } catch (IOException e) {
            target.delete();
            throw new HyphenateException(EMError.SERVER_NOT_REACHABLE, String.valueOf(e));
        }
    }

    private static Object result(byte[] answer) throws HyphenateException {
        try {
            JSONObject root = new JSONObject(new String(answer, "UTF-8"));
            if (!root.optBoolean("success")) {
                throw new HyphenateException(EMError.GENERAL_ERROR, root.optString("json"));
            }
            return root.opt("resultObj");
        } catch (JSONException | IOException e) {
            throw new HyphenateException(EMError.GENERAL_ERROR, String.valueOf(e));
        }
    }

    /** One HTTP call; from the main thread it runs on a worker while the caller waits. */
    private byte[] exchange(final String url, final String contentType, final byte[] body) throws HyphenateException {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return exchangeHere(url, contentType, body);
        }
        try {
            return io.submit(() -> exchangeHere(url, contentType, body)).get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof HyphenateException) {
                throw (HyphenateException) e.getCause();
            }
            throw new HyphenateException(EMError.GENERAL_ERROR, String.valueOf(e.getCause()));
        } catch (InterruptedException e) {
            throw new HyphenateException(EMError.SERVER_NOT_REACHABLE, String.valueOf(e));
        }
    }

    private static byte[] exchangeHere(String url, String contentType, byte[] body) throws HyphenateException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream()
                    : connection.getInputStream();
            if (in == null) {
                return new byte[0];
            }
            try (InputStream answer = in) {
                return readAll(answer);
            }
        } catch (IOException e) {
            throw new HyphenateException(EMError.SERVER_NOT_REACHABLE, String.valueOf(e));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
