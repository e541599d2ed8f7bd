/*
 * Adds a callback that receives the raw Set-Cookie values of a response.
 */
package cn.renrevik.easyencryption.tinker.network.listener;

import java.util.ArrayList;

public interface DisposeHandleCookieListener extends DisposeDataListener {
    public void onCookie(ArrayList<String> cookieLists);
}
