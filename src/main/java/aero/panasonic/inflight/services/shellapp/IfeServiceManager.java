/*
 * Keeps one process-wide manager that connects the shell app's activity to IfeService and to the
 * SystemV1 service. The constructor starts both. The bind finishes in
 * IfeServiceConnection.onServiceConnected, which registers the PAC internal event callback and
 * logging updates under clientId and reads the current log level. SystemV1.initService reports
 * back through onInitServiceComplete, which subscribes to four system events. Incoming PAC
 * internal events turn off WebView debugging on the UI thread and go to PacInternalEventHelper.
 * onDestroy undoes the registration, unbinds and clears the singleton, so the next getInstance
 * builds a fresh manager.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.IInFlightCallback;
import aero.panasonic.inflight.services.InFlight;
import aero.panasonic.inflight.services.InFlightServices;
import aero.panasonic.inflight.services.ifeservice.aidl.IIfeServiceApi;
import aero.panasonic.inflight.services.ifeservice.aidl.IPacInternalEventCallback;
import aero.panasonic.inflight.services.ifeservice.aidl.dynamiclogging.IDynamicLoggingService;
import aero.panasonic.inflight.services.log.PacInternalEventHelper;
import aero.panasonic.inflight.services.systemevents.SystemV1;
import aero.panasonic.inflight.services.systemevents.SystemV1Events;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.ServiceUtil;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.webkit.WebView;

import java.util.ArrayList;

class IfeServiceManager implements IInFlightCallback {

    private static final String TAG = "\u1428";
    /**
     * Activity from the first getInstance call; used for binding, for unbinding and for posting
     * work to the UI thread.
     */
    private Activity activity;
    /**
     * Identity hash code of this manager, set in the constructor. It is the key for both
     * registering and unregistering, so those calls refer to the same client.
     */
    private int clientId;
    /**
     * Set only by onInitServiceComplete; null until SystemV1 has initialised.
     */
    private SystemV1 systemV1;
    private IfeServiceConnection ifeServiceConnection;
    private static IfeServiceManager instance = null;

    /**
     * Binder callback handed to IfeService at registration. Its calls can arrive off the main
     * thread, so WebView work is posted to the activity's UI thread.
     */
    private final IPacInternalEventCallback.Stub pacInternalEventCallback = new IPacInternalEventCallback.Stub() {
        @Override
        public void onConnectionReset() throws RemoteException {
        }

        @Override
        public void onPacInternalEventUpdate(final String message) throws RemoteException {
            Log.v(TAG, "onPacInternalEventUpdate() " + message);
            // WebView.setWebContentsDebuggingEnabled exists from API 19 (KitKat) on, so older
            // devices skip this step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WebView.setWebContentsDebuggingEnabled(false);
                    }
                });
            }
            // The raw message is passed on at every SDK level; interpreting it is left to
            // PacInternalEventHelper.
            PacInternalEventHelper.handleLoggingSet(message);
        }
    };

    /**
     * Private Constructor
     *
     * @param activity
     */
    private IfeServiceManager(Activity activity) {
        Log.v(TAG, "Initializing: " + TAG);
        // keep the reference of main activity
        this.activity = activity;

        // Bind IfeService
        ifeServiceConnection = new IfeServiceConnection();
        Log.v(TAG, "Binding to IfeService " + ifeServiceConnection);
        // BIND_AUTO_CREATE starts IfeService if it is not running, and BIND_ABOVE_CLIENT with
        // BIND_IMPORTANT ranks the service above this client. The connection completes later in
        // onServiceConnected, so the service proxy is null until then.
        new ServiceUtil(this.activity).bindToIfeService(ifeServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);

        // generate client ID for SDK to register PAC internal event
        clientId = hashCode();

        // This manager is passed as the IInFlightCallback, so the result arrives in
        // onInitServiceComplete or onInitServiceFailed.
        SystemV1.initService(this.activity, "SystemV1", this, new InFlight());


    }

    /**
     * Creates the single instance lazily under the class lock. The activity argument is used only
     * on the first call after start-up or after onDestroy; later calls get the existing instance
     * whatever activity they pass.
     */
    public synchronized static IfeServiceManager getInstance(Activity activity) {
        if (null == instance) {
            instance = new IfeServiceManager(activity);
        }
        return instance;
    }

    public void onDestroy() {
        try {
            Log.v(TAG, "Unbinding the service connection");

            // Unbinding Ife Service
            if (null != activity && null != ifeServiceConnection) {
                // Unregistering needs the live proxy, so it runs before unbindService. Once the
                // connection has reported a disconnect, service is null and both steps are
                // skipped.
                if (ifeServiceConnection.isBound()) {
                    ifeServiceConnection.unregister();
                    activity.unbindService(ifeServiceConnection);
                }
            }
            // Reached only if unbinding did not throw; the next getInstance then creates and binds
            // a new manager.
            instance = null;
        }catch (Exception e) {
            Log.exception(e);
            Log.e(TAG, "Error in OnDestroy(): " + e.getMessage());
        }
    }

    /**
     * Service connection class to bind IFE service and subscribe for PAC internal event
     */
    final class IfeServiceConnection implements ServiceConnection {

        private IIfeServiceApi service = null;

        // check if service is available
        public boolean isBound() {
            // True from the moment onServiceConnected gets a proxy until a disconnect or
            // unregister clears it. It does not report whether bindService itself succeeded.
            return null != service;
        }

        @Override
        public void onServiceConnected(ComponentName comp, IBinder b) {
            Log.v(TAG, "IfeServiceConnection.onServiceConnected(" + comp + ")");
            // asInterface wraps the binder in a proxy, or returns the local object when the
            // service runs in the same process.
            service = IIfeServiceApi.Stub.asInterface(b);
            if (null != service) {
                Log.v(TAG, "bind to IfeService succeed");

                // The callback is registered first, then the logging subscription; unregister
                // undoes them in reverse order. A RemoteException at any step leaves the later
                // steps undone, and service stays set.
                try {
                    // subscribe for PAC internal event
                    service.registerPacInternalEvent(clientId, pacInternalEventCallback);
                    service.subscribeLoggingUpdateEvent(clientId);

                    // retrieve the current log level
                    IDynamicLoggingService loggingService = IDynamicLoggingService.Stub
                            .asInterface(service.requestService(InFlightServices.INTERNAL.name()));

                    if (null != loggingService) {
                        // The int from getLogLevel is used as an ordinal of Log.LOG_LEVEL. For
                        // example, 2 selects values()[2], the third constant.
                        Log.v(TAG, "Current log level: " + Log.LOG_LEVEL.values()[
                                loggingService.getLogLevel()]);
                        PacInternalEventHelper
                                .setCurrentLogLevel(Log.LOG_LEVEL.values()[loggingService.getLogLevel
                                        ()]);
                    }
                } catch (RemoteException e) {
                    Log.exception(e);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName comp) {
            Log.v(TAG, "IfeServiceConnection.onServiceDisconnected(" + comp + ")");
            // No remote cleanup is possible here. Clearing service makes isBound false, so
            // onDestroy skips unregistering and unbinding.
            service = null;
        }

        // unregister subscribed event & callback and set services to null
        public void unregister() {
            if (null != service) {
                try {
                    // unsubscribe for event and callback
                    service.unsubscribeLoggingUpdateEvent(clientId);
                    service.unregisterPacInternalEvent(clientId);
                } catch (RemoteException e) {
                    Log.exception(e);
                    Log.e(TAG,
                            "ServiceConnection.onServiceConnected() error!");
                }
                // Cleared even when the remote calls threw, so a second unregister does nothing.
                service = null;
            }
        }
    }

    @Override
    public void onInitServiceComplete(Object service, String serviceName) {
        // The cast runs before the null check; a null service only skips the subscription.
        systemV1 = (SystemV1) service;
        if (null != systemV1) {
            ArrayList<SystemV1Events> events = new ArrayList<>();
    		events.add(SystemV1Events.DECOMPRESSION);
    		events.add(SystemV1Events.PA);
    		events.add(SystemV1Events.LOCAL_NETWORK_AVAILABILITY);
            events.add(SystemV1Events.WEIGHT_ON_WHEELS);
    		// Subscribes in one call to the decompression, PA, local network availability and
    		// weight-on-wheels events.
    		systemV1.subscribe(events);
        }
    }

    @Override
    public void onInitServiceFailed(String serviceName, InFlight.Error e) {
        // Failure is only logged. systemV1 stays null and no retry is made here.
        Log.e(TAG, "service " + serviceName + "failed to initialize. ");
    }
}
