package cn.renrevik.easyencryption.tinker.network.listener;

/**
 * 这里处理网络请求
 * onSuccess(Object responseObj,boolean mIsSuccess,String json) （状态码，实体类，提示信息）
 * onFailure(Object reasonObj)
 */
public interface DisposeDataListener {
    void onSuccess(Object responseObj, boolean mIsSuccess, String json);

    void onFailure(Object reasonObj);
}
