/*
 * Registers one broadcast receiver for screen-on, screen-off and user-present intents and forwards
 * each one to the current listener. Calling setScreenReceiverListener again swaps the listener
 * without registering a second receiver. stopScreenReceiverListener unregisters the receiver and
 * clears the listener, so a later set call registers afresh.
 */
package com.jiangdg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the screen goes on or off and when the user unlocks.
 */
public class ScreenReceiverUtil {

    public interface SreenStateListener {
        void onSreenOn();

        void onSreenOff();

        void onUserPresent();
    }

    private final Context context;
    private SreenStateListener listener;
    private BroadcastReceiver receiver;

    public ScreenReceiverUtil(Context context) {
        this.context = context;
    }

    public void setScreenReceiverListener(SreenStateListener listener) {
        this.listener = listener;
        // The receiver is created and registered only on the first call after construction or
        // after a stop. Later calls just replace the listener that it reads.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver reads the outer field on every broadcast, so a swapped listener
                // takes effect at once and a cleared one silences the receiver.
                if (ScreenReceiverUtil.this.listener == null) {
                    return;
                }
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    ScreenReceiverUtil.this.listener.onSreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    ScreenReceiverUtil.this.listener.onSreenOff();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    ScreenReceiverUtil.this.listener.onUserPresent();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // These screen broadcasts reach only receivers registered at run time like this one, not
        // receivers declared in the manifest.
        context.registerReceiver(receiver, filter);
    }

    public void stopScreenReceiverListener() {
        if (receiver != null) {
            // Clearing the field lets the next set call register again and keeps a second stop
            // from unregistering twice.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        listener = null;
    }
}
