package server.ife;

import static org.robolectric.Shadows.shadowOf;

import aero.panasonic.inflight.services.utils.ServiceUtil;

import android.app.Application;
import android.content.ComponentName;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the aircraft's IFE system on the device: its IFE service and its "catalog" data
 * service, registered with Robolectric so that the SDK's bindService (ServiceUtil) reaches them.
 * start() is what the start and tests call; it is cheap and makes the system once per
 * application.
 */
public final class IfeSystem {

    private static IfeSystem current;

    public final IfeService ife = new IfeService();
    public final DataService data = new DataService();
    private final Application application;

    private IfeSystem(Application application) {
        this.application = application;
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(ServiceUtil.ifeServiceIntent(),
                new ComponentName(ServiceUtil.IFE_SERVICE_PACKAGE, IfeService.class.getName()), ife);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(ServiceUtil.ifeDataServiceIntent("catalog"),
                new ComponentName(ServiceUtil.IFE_SERVICE_PACKAGE, DataService.class.getName()), data);
    }

    public static synchronized IfeSystem start() {
        Application application = RuntimeEnvironment.getApplication();
        if (current == null || current.application != application) {
            current = new IfeSystem(application);
        }
        return current;
    }
}
