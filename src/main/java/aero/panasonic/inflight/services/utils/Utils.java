package aero.panasonic.inflight.services.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Size helpers for views the SDK builds in code.
 */
public final class Utils {

    private Utils() {
    }

    /** A size in dp as pixels of this device's screen. */
    public static int convertSizeToDeviceDependent(int size, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics()));
    }
}
