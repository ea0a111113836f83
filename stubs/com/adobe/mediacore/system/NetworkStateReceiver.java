package com.adobe.mediacore.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Stand-in for Adobe's player API: tells its listener when the device's connection changes. */
public class NetworkStateReceiver extends BroadcastReceiver {
    /** Told the active network and whether it is connected. */
    public interface NetworkStateListener {
        void onConnectionStateChanged(NetworkInfo info, boolean connected);
    }

    private final NetworkStateListener listener;

    public NetworkStateReceiver(NetworkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        listener.onConnectionStateChanged(info, info != null && info.isConnected());
    }
}
