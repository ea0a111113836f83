package aero.panasonic.inflight.services;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The SDK's entry: its version, the user agent its HTTP requests send, and the check every
 * service's initService runs before it starts.
 */
public class InFlight {

    private static final String SDK_VERSION = "03.91.00.1";

    /** Set by the first getUserAgentString(Context); until then it names the SDK and platform only. */
    private static String userAgent = "InFlight/" + SDK_VERSION + " (Android " + Build.VERSION.RELEASE + ")";

    /** Why a service could not be initialised. */
    public enum Error {
        ERROR_SERVICE_INTERNAL,
        ERROR_SERVICE_UNAVAILABLE
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * A service built for another major or minor SDK version than this one does not start: the
     * callback is told, and false is returned.
     */
    public boolean checkCompatibility(Context context, String serviceName, String sdkVersion, IInFlightCallback callback) {
        if (context != null && sdkVersion != null && release(sdkVersion).equals(release(SDK_VERSION))) {
            return true;
        }
        if (callback != null) {
            callback.onInitServiceFailed(serviceName, Error.ERROR_SERVICE_UNAVAILABLE);
        }
        return false;
    }

    /** The major and minor parts of a version such as "03.91.00.1". */
    private static String release(String version) {
        String[] parts = version.split("\\.");
        return parts.length < 2 ? version : parts[0] + "." + parts[1];
    }

    /** The user agent of this app: SDK version, app package and version, platform. */
    public static String getUserAgentString(Context context) {
        String app = context.getPackageName();
        try {
            app += "/" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the package name alone
        }
        userAgent = "InFlight/" + SDK_VERSION + " (" + app + "; Android " + Build.VERSION.RELEASE + ")";
        return userAgent;
    }

    public static String getUserAgentString() {
        return userAgent;
    }
}
