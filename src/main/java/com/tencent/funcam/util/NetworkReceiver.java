/*
 * Turns a connectivity broadcast into calls on an optional NetworkStateListener. It reads the
 * active network and the Wi-Fi and mobile states from ConnectivityManager. It reports connected
 * when either type is connected, and disconnected when there is no active network or both types
 * are disconnected. While the listener field is null, nothing is called.
 */
package com.tencent.funcam.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class NetworkReceiver extends BroadcastReceiver {
    public static final String TAG = NetworkReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // No active network counts as disconnected; the check on both types below then stays
        // quiet, so one broadcast gives one onNetworkDisconnected.
        if (netInfo == null && listener != null) {
            listener.onNetworkDisconnected();
        }

        try {
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            State wifiState = wifi != null ? wifi.getState() : null;
            State mobileState = mobile != null ? mobile.getState() : null;

            // If the device gives no info for Wi-Fi or for mobile, this block fires neither
            // callback.
            if (wifiState != null && mobileState != null) {
                if (wifiState == State.CONNECTED || mobileState == State.CONNECTED) {
                    if (listener != null) {
                        listener.onNetworkConnected();
                    }
                } else if (netInfo != null && wifiState == State.DISCONNECTED && mobileState == State.DISCONNECTED) {
                    if (listener != null) {
                        listener.onNetworkDisconnected();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the lookups is printed and swallowed, so a failed query produces
            // no callback for this broadcast.
            e.printStackTrace();
        }
    }

    public interface NetworkStateListener {
        void onNetworkConnected();

        void onNetworkDisconnected();
    }

    /**
     * Package-private, so only code in this package can assign it; while it is null, onReceive
     * stays silent.
     */
    NetworkStateListener listener;
}
