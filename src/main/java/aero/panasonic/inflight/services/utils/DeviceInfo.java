package aero.panasonic.inflight.services.utils;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Facts of the device the SDK runs on.
 */
public final class DeviceInfo {

    private static String appPrivatePath;

    private DeviceInfo() {
    }

    public static void setAppPrivatePath(Context context) {
        appPrivatePath = context.getFilesDir().getAbsolutePath();
    }

    public static String getAppPrivatePath() {
        return appPrivatePath;
    }

    /** Milliseconds since boot: a clock for intervals that setting the date does not move. */
    public static long getDeviceTime() {
        return SystemClock.elapsedRealtime();
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** The Wi-Fi interface's hardware address, or the platform's placeholder when it is hidden. */
    public static String getMACAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan != null ? wlan.getHardwareAddress() : null;
            if (address != null) {
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return mac.toString();
            }
        } catch (SocketException e) {
            Log.exception(e);
        }
        return "02:00:00:00:00:00";
    }

    /** The CPU family: 86 for x86, else the ARM architecture version (5 for plain armeabi). */
    public static int getCPUInfo() {
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "armeabi";
        if (abi.startsWith("x86")) {
            return 86;
        }
        int v = abi.indexOf('v', abi.indexOf('-'));
        return abi.indexOf('-') > 0 && v > 0 && v + 1 < abi.length() ? Character.digit(abi.charAt(v + 1), 10) : 5;
    }

    /** The platform's API level. */
    public static int getPlatformInfo() {
        return Build.VERSION.SDK_INT;
    }
}
