/*
 * Keeps one process-wide instance that reads Wi-Fi and mobile connectivity into a NetworkState
 * snapshot. While building the scanned-SSID list, it records the player family of the matching
 * networks. getNetworkState resets playerType to NONE before its filter sets it, so getPlayerType
 * reports the result of the latest getNetworkState call. startScan asks WifiManager to refresh the
 * scan results that the next getNetworkState reads.
 */
package com.brasalix.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.brasalix.Constants;
import com.brasalix.settings.NetworkState;
import com.google.common.base.Strings;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

/**
 * NetworkService is responsible for scanning SSIDs and returns available players.
 */
public class NetworkService {

    /**
     * Created on the first getService call; the Context passed to later calls is ignored.
     */
    private static NetworkService networkService;

    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private PlayerType playerType;

    public static NetworkService getService(final Context context) {
        if (networkService == null) {
            networkService = new NetworkService(context);
        }

        return networkService;
    }

    private NetworkService(final Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi manager is looked up through the application context, while the connectivity
        // manager uses the supplied context as is.
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.playerType = PlayerType.NONE;
    }

    // Strongest signal first
    private Comparator<ScanResult> SCAN_RESULT_COMPARATOR = (ScanResult s1, ScanResult s2) -> {
        // Compares s2 with s1, so the higher level comes first: -40 dBm sorts before -70 dBm.
        return Integer.compare(s2.level, s1.level);
    };

    public NetworkState getNetworkState() {
        final NetworkState networkState = new NetworkState();

        final NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // A missing Wi-Fi NetworkInfo counts as Wi-Fi off, so the SSID lookup below is skipped.
        final boolean isWifiOn = wifi != null && wifi.isConnected();
        networkState.setWifiOn(isWifiOn);

        if (isWifiOn) {
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();

            if (connectionInfo != null) {
                final String ssId = connectionInfo.getSSID();

                if (ssId != null) {
                    // Android returns the SSID wrapped in double quotes, so "\"Net\"" is stored as
                    // Net.
                    networkState.setSsId(ssId.replace("\"", ""));
                }
            }
        }

        // The reset keeps a previous call's type from surviving a scan that matches nothing.
        this.playerType = PlayerType.NONE;
        NetworkService self = this;

        // Scan results are sorted by signal, mapped to SSID names, and stripped of null or empty
        // names. Only names starting with a Rouge or Gogo prefix are kept, and duplicates are
        // dropped with first-seen order kept. The SSID is lowercased but the prefixes are not, so
        // a prefix containing capitals never matches.
        networkState.setAvailableSsIds(StreamSupport.stream(wifiManager.getScanResults()).sorted(SCAN_RESULT_COMPARATOR)
                .map(result -> result.SSID)
                .filter(ssid -> !Strings.isNullOrEmpty(ssid))
                .filter(ssid -> {
                    // TODO - this is a side-effect in a filter function; playerType has to be mutable for it.
                    // keep returning based on prefix
                    if (StreamSupport.stream(Constants.ROUGE_SSID_PREFIXES).anyMatch(prefix -> ssid.toLowerCase().startsWith(prefix))) {
                        // playerType ends as the type of the last matching SSID in signal order. A
                        // name matching both prefix lists counts as ROUGE. This filter never sets
                        // NONE, so with no match the value reset before the scan stays.
                        self.playerType = PlayerType.ROUGE;
                        return true;
                    } else if (StreamSupport.stream(Constants.GOGO_SSID_PREFIXES).anyMatch(prefix -> ssid.toLowerCase().startsWith(prefix))) {
                        self.playerType = PlayerType.GOGO;
                        return true;
                    }
                    return false;
                })
                .distinct()
                .collect(Collectors.toList()));

        final NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Mobile data counts as on only if its NetworkInfo exists and is connected.
        networkState.setMobileOn(mobile != null && mobile.isConnected());

        return networkState;
    }

    void startScan() {
        // Guards the Wi-Fi manager, which can be null if the system returned no Wi-Fi service.
        if (wifiManager != null) {
            wifiManager.startScan();
        }
    }


    public static enum PlayerType {
        NONE(Collections.singletonList("")),
        ROUGE(Constants.ROUGE_SSID_PREFIXES),
        GOGO(Constants.GOGO_SSID_PREFIXES);

        private List<String> ssid;

        PlayerType(List<String> ssid) {
            this.ssid = ssid;
        }

        /**
         * Returns the prefix list the constant was built with.
         */
        public List<String> getSSIDs() { return ssid; }
    }

    public PlayerType getPlayerType() {
        // Reflects only the latest getNetworkState call and is NONE before the first one.
        return playerType;
    }
}
