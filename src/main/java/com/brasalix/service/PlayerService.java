/*
 * Base for the player services. It holds the current activity and the shared dialog and network
 * services. It decides whether the connected Wi-Fi belongs to the subclass's player by matching
 * SSID prefixes from getPlayerSSIDs. It can register a connectivity broadcast receiver that calls
 * back once a matching network connects. Subclasses supply launchPlayer and the prefixes. The
 * receiver is registered on, and unregistered from, whatever activity is current at that moment,
 * so unregistering should happen before setActivity swaps it.
 */
package com.brasalix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.StringRes;

import com.brasalix.activity.BaseActivity;
import com.brasalix.presentation.BaseDialogViewModel;
import com.brasalix.settings.NetworkState;

import java.util.List;

import java8.util.stream.StreamSupport;

/**
 * Abstract service which fulfils basic abilities what on demand service should
 * have such as open player UI activity etc.
 */
public abstract class PlayerService {

    /**
     * Not final because setActivity rebinds it; dialogs, receivers and activity launches all go
     * through the current value.
     */
    protected BaseActivity activity;

    /**
     * At most one receiver is held; null means none is registered.
     */
    private WifiChangedReceiver wifiChangedReceiver;

    protected final UserDialogService userDialogService;

    protected final NetworkService networkService;

    public PlayerService(final BaseActivity activity, final UserDialogService userDialogService, final NetworkService networkService) {
        this.activity = activity;
        this.userDialogService = userDialogService;
        this.networkService = networkService;
    }

    /**
     * Launch player UI activity.
     */
    public abstract void launchPlayer();

    public void startScan() {
        if (networkService != null) {
            networkService.startScan();
        }
    }

    protected void setActivity(final BaseActivity activity) {
        this.activity = activity;
    }

    protected boolean canAccessPlayerWifi() {

        // Unlike startScan, this assumes networkService is non-null, and it also resets the
        // network service's player type.
        final NetworkState networkState = networkService.getNetworkState();
        final boolean isWifiOn = networkState.getWifiOn();
        final String wifiName = networkState.getSsId();

        // The && skips SSID matching when Wi-Fi is off.
        return isWifiOn && isMatchSSID(wifiName, getPlayerSSIDs());
    }

    protected void registerWifiReceiver(final WifiConnectionCallback connectionCallback) {
        // Unregistering first means a repeat call replaces the old receiver instead of leaving two
        // registered.
        unregisterWifiReceiver();
        wifiChangedReceiver = new WifiChangedReceiver(connectionCallback);
        activity.registerReceiver(wifiChangedReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected void unregisterWifiReceiver() {
        if (wifiChangedReceiver != null) {
            // Must run on the same activity that registered the receiver. Clearing the field makes
            // a second call a no-op.
            activity.unregisterReceiver(wifiChangedReceiver);
            wifiChangedReceiver = null;
        }
    }

    protected String getString(final int stringId) {
        return activity.getResources().getString(stringId);
    }

    protected void showAlertDialog(@StringRes final int messageId, final BaseDialogViewModel dialogModel) {
        // The message is resolved from the current activity's resources before the dialog model is
        // handed over.
        userDialogService.showAlertDialog(activity, activity.getString(messageId), dialogModel, true);
    }

    /**
     * Get available player from network service.
     *
     * @return the detected player type.
     */
    public NetworkService.PlayerType getAvailablePlayer() {
        return networkService.getPlayerType();
    }

    /**
     * Use the plane wifi identification to match the supplied SSIDs
     *
     * @param value  - the value to check for out list of ssIds
     * @param ssIds  - the ids to check against
     * @return - Whether value matches one in list of ssIds
     */
    protected static boolean isMatchSSID(final String value, final List<String> ssIds) {
        // Case-insensitive prefix test. For example, value "ABC_12" against prefix "abc" gives
        // true. An empty list gives false, and a null value throws.
        return StreamSupport.stream(ssIds).anyMatch(ssid -> value.toLowerCase().startsWith(ssid.toLowerCase()));
    }

    protected abstract List<String> getPlayerSSIDs();

    protected class WifiChangedReceiver extends BroadcastReceiver {

        private WifiConnectionCallback connectionCallback;

        WifiChangedReceiver(final WifiConnectionCallback connectionCallback) {
            this.connectionCallback = connectionCallback;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Only broadcasts carrying a NetworkInfo extra are examined.
            if (intent.hasExtra(WifiManager.EXTRA_NETWORK_INFO)) {
                final NetworkInfo networkInfo = (NetworkInfo) intent.getExtras().get(WifiManager.EXTRA_NETWORK_INFO);

                // Acts only on networks that are both available and connected; disconnects trigger
                // nothing.
                if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {

                    // The extra info is treated as the network name when present, otherwise the
                    // name is read from WifiManager.
                    final String extraInfo = networkInfo.getExtraInfo();

                    if (extraInfo != null) {
                        handleReceivedConnectionInfo(extraInfo);
                    } else {
                        getConnectionInfoFromWifiManager(context);
                    }
                }
            }
        }

        private void handleReceivedConnectionInfo(final String wifiName) {
            // Quotes are stripped before matching, because Android may report the SSID quoted.
            if (isMatchSSID(wifiName.replaceAll("\"", ""), getPlayerSSIDs())) {
                if (connectionCallback != null) {
                    connectionCallback.onConnected();
                }
            }
        }

        private void getConnectionInfoFromWifiManager(final Context context) {
            // The Wi-Fi manager comes from the receiver's context, and a missing connection or
            // SSID ends the check silently.
            final WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();

            if (wifiInfo != null && wifiInfo.getSSID() != null) {
                handleReceivedConnectionInfo(wifiInfo.getSSID());
            }
        }
    }

    protected interface WifiConnectionCallback {
        /**
         * Called once for each connectivity broadcast whose network name matches a player prefix.
         */
        public void onConnected();
    }
}
