/*
 * Turns a URL and optional RequestParams into an OkHttp Request. createGetRequest appends each
 * parameter to the URL's query, and createPostRequest sends the parameters as a form body; null
 * params give a request with no parameters.
 */
package cn.renrevik.easyencryption.tinker.network.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Builds the OkHttp requests: a GET with the parameters in the query, a POST with them as a form.
 */
public class CommonRequest {

    public static Request createGetRequest(String url, RequestParams params) {
        // addQueryParameter encodes names and values. ConcurrentHashMap has no fixed iteration
        // order, so the order of the parameters in the query, and in the form below, may vary.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return new Request.Builder().url(builder.build()).get().build();
    }

    public static Request createPostRequest(String url, RequestParams params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        // With no parameters the form is empty, but the request is still a POST.
        return new Request.Builder().url(url).post(form.build()).build();
    }
}
