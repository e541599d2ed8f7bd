/* Stand-in for the Hyphenate chat SDK's callback of one operation (login, logout, sending, downloading). */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
