package cn.renrevik.easyencryption.tinker.network;

import org.json.JSONObject;

import cn.renrevik.easyencryption.utils.GSonUtil;

public class ResponseEntityToModule {

    /**
     * The JSON as an object of clazz; null when it doesn't fit.
     */
    public static Object parseJsonObjectToModule(JSONObject json, Class<?> clazz) {
        try {
            return GSonUtil.createGSon().fromJson(json.toString(), clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
