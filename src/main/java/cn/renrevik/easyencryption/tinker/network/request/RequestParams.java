package cn.renrevik.easyencryption.tinker.network.request;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The parameters of a request, by name.
 */
public class RequestParams {
    public ConcurrentHashMap<String, String> urlParams = new ConcurrentHashMap<>();
}
