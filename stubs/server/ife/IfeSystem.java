package server.ife;

import static org.robolectric.Shadows.shadowOf;

import aero.panasonic.inflight.services.ifeaodservice.IfeAodService;
import aero.panasonic.inflight.services.utils.ServiceUtil;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the aircraft's IFE system on the device: its IFE service and its "catalog" data
 * service, registered with Robolectric so that the SDK's bindService (ServiceUtil) reaches them.
 * It also registers the SDK's own IfeAodService, which Robolectric does not create on a bind as
 * Android does.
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
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IfeAodService.AOD_SERVICE_ACTION).setPackage(application.getPackageName()),
                new ComponentName(application, IfeAodService.class),
                Robolectric.buildService(IfeAodService.class).create().get().onBind(null));
    }

    public static synchronized IfeSystem start() {
        Application application = RuntimeEnvironment.getApplication();
        if (current == null || current.application != application) {
            current = new IfeSystem(application);
        }
        return current;
    }
}
