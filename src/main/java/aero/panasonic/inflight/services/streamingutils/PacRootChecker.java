package aero.panasonic.inflight.services.streamingutils;

import java.io.File;

/**
 * Tells whether the device is rooted: protected content is not given to such a device.
 */
public final class PacRootChecker {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su"};

    private PacRootChecker() {
    }

    public static boolean isDeviceRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
