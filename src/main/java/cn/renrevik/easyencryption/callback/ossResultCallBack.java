/*
 * Single callback that receives one boolean outcome flag named isSuccess.
 */
package cn.renrevik.easyencryption.callback;

/**
 * desc： 上传文件结果回调
 */
public interface ossResultCallBack {
    void isSuccess(boolean isSuccess);

}
