/*
 * Forwards screen-on, screen-off and user-unlock broadcasts to one ScreenStateListener through a
 * receiver registered on the given context. unregisterListener must follow begin, once for each
 * begin.
 */
package com.obnonia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the screen goes on or off and when the user unlocks it.
 */
public class ScreenListener {

    private final Context mContext;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mListener.onUserPresent();
            }
        }
    };
    private ScreenStateListener mListener;

    public ScreenListener(Context context) {
        mContext = context;
    }

    public void begin(ScreenStateListener listener) {
        // Set before registering, so the receiver never runs without a listener.
        mListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mReceiver, filter);
    }

    public void unregisterListener() {
        // Throws IllegalArgumentException if the receiver is not currently registered, for example
        // when begin was never called.
        mContext.unregisterReceiver(mReceiver);
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
