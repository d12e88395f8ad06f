package com.dralatro.formatfactort.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    /**
     * Listener notified when this receiver gets a broadcast.
     */
    public interface BroadcastCallback {
        void onBroadcast();
    }

    /**
     * Fixed at construction and may be null.
     */
    private final BroadcastCallback listener;

    /**
     * Creates an IabBroadcastReceiver that will notify a {@link BroadcastCallback}
     * upon receipt of a broadcast.
     *
     * @param listener The listener instance in use, may be null.
     */
    public IabBroadcastReceiver(BroadcastCallback listener) {
        this.listener = listener;
    }

    /**
     * Receive the broadcast and notify the callback listener.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener, broadcasts are received and ignored.
        if (null != listener) {
            this.listener.onBroadcast();
        }
    }
}
