/*
 * Stand-in for the gesture lock library's com.wangnan.library.listener.OnGestureLockListener.
 * The pattern is passed as the touched points' numbers, 0 to 8 row by row, e.g. "0124678".
 */
package com.wangnan.library.listener;

public interface OnGestureLockListener {

    void onStarted();

    void onProgress(String progress);

    void onComplete(String result);
}
