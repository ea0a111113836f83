package aero.panasonic.inflight.services.utils;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;

/**
 * Binds the services the SDK talks to: the aircraft's IFE system service and its data services,
 * which run in the IFE system's package, and the app's own AOD service. Tells whether the app runs
 * on a seatback display rather than on a passenger's own device.
 */
public class ServiceUtil {

    /** The package of the aircraft's IFE system services. */
    public static final String IFE_SERVICE_PACKAGE = "aero.panasonic.inflight.services";
    public static final String IFE_SERVICE_ACTION = "aero.panasonic.inflight.services.ifeservice.IFE_SERVICE";
    /** A data service's action is this prefix and the data service's name. */
    public static final String IFE_DATA_SERVICE_ACTION_PREFIX = "aero.panasonic.inflight.services.ifedataservice.";

    /** Seatback displays are made by the IFE system's maker, whose name the SDK's packages carry. */
    private static final String SEATBACK_MANUFACTURER = "panasonic";

    private final Context context;

    public ServiceUtil(Context context) {
        this.context = context;
    }

    public static Intent ifeServiceIntent() {
        return new Intent(IFE_SERVICE_ACTION).setPackage(IFE_SERVICE_PACKAGE);
    }

    public static Intent ifeDataServiceIntent(String dataService) {
        return new Intent(IFE_DATA_SERVICE_ACTION_PREFIX + dataService).setPackage(IFE_SERVICE_PACKAGE);
    }

    public boolean bindToIfeService(ServiceConnection connection, int flags) {
        return context.bindService(ifeServiceIntent(), connection, flags);
    }

    public boolean bindToIfeDataService(String dataService, ServiceConnection connection) {
        return context.bindService(ifeDataServiceIntent(dataService), connection, Context.BIND_AUTO_CREATE);
    }

    /** The AOD service runs in this app. */
    public boolean bindToIfeAodService(String action, ServiceConnection connection, int flags) {
        return context.bindService(new Intent(action).setPackage(context.getPackageName()), connection, flags);
    }

    public static boolean isOnSeatback() {
        return SEATBACK_MANUFACTURER.equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOnSeatback(Context context) {
        return isOnSeatback();
    }

    /** A seatback build running on the emulator rather than on a seatback display. */
    public static boolean isSeatbackEmulator(Context context) {
        return isOnSeatback() && Build.FINGERPRINT.startsWith("generic");
    }
}
