/*
 * Holds one process-wide connection to the IfeAodService and routes controller registration,
 * lookup, foreground control and token lookup through it. bindToService creates the instance and
 * starts binding once, under a static lock, and getInstance returns null before that. Until
 * onServiceConnected stores the service, registerController parks controllers in a static map
 * keyed by player id, and the connect callback replays and clears them. The other calls go
 * straight to the service and turn any exception, including the one from a service that is not yet
 * connected, into a silent return, null or Integer.MIN_VALUE.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.ifeaodservice.IfeAodService;
import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.ServiceUtil;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton class to manage communications between Media Player and IFE AOD Service
 */
final class IfeAodServiceConnection implements ServiceConnection
{
    private final static String TAG = IfeAodServiceConnection.class.getSimpleName();

    /**
     * Set on connect and cleared on disconnect, and registerController uses it to choose between a
     * direct call and queuing.
     */
    private IfeAodService service = null;
    private static volatile Object lock = new Object();

    private static IfeAodServiceConnection instance = null;

    /**
     * A second queued registration for the same player id replaces the first, as HashMap.put does.
     */
    private static HashMap<String, MediaPlayerController> pendingControllers = new HashMap<>();

    interface Listener {

        void onMediaControllerClientReceived(MediaPlayerController mediaPlayerController);
    }

    /**
     * Creates the singleton instance of the IfeAodServiceConnection, if not yet created, and binds it
     * to the IFE AOD service.
     * @param context
     */
    protected static void bindToService(Context context)
    {
        // The null check under the lock makes repeated calls bind only once, and contexts passed
        // later are ignored.
        synchronized(lock) {
            if (instance==null) {
                Log.v(TAG, "Instance is null; Creating new IfeAodServiceConnection");
                instance = new IfeAodServiceConnection();
                Log.v(TAG, "Binding to IfeAodService");
                ServiceUtil su = new ServiceUtil(context);
                // BIND_AUTO_CREATE creates the service if it is not running, and the other two
                // flags adjust the service's priority for this binding.
                su.bindToIfeAodService( IfeAodService.AOD_SERVICE_ACTION,
                                        instance,
                                        Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
            }
        }
    }

    protected static IfeAodServiceConnection getInstance() {
        synchronized (lock) {
            return instance;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        Log.v(TAG, "onServiceDisconnected(" + name + ")");
        // From here on, registrations queue again until the next connect.
        this.service = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder boundService)
    {
        Log.v(TAG, "onServiceConnected(" + name + ", " + boundService.toString() + ")");
        service = ((IfeAodService.LocalBinder) boundService).getService();

        // check if there are any pending ones
        for (Map.Entry<String, MediaPlayerController> entry : pendingControllers.entrySet()) {
            // The service is already set, so each replayed registration goes straight to it rather
            // than back into the map being iterated.
            registerController(entry.getValue(), entry.getKey());
        }
        // Clearing after the loop rather than inside it avoids changing the map during iteration.
        pendingControllers.clear();
    }

    public void registerController (MediaPlayerController mediaPlayerController, String playerId) {
        boolean isConnected = (service != null);
        if (isConnected) {
            try {
                service.registerMediaController(playerId, mediaPlayerController);
            } catch (Exception e) {
                // A failed registration is dropped without being logged or queued.
                return;
            }
        } else {
            // to be called when service is connected
            pendingControllers.put(playerId, mediaPlayerController);
        }
    }

    public boolean isConnected() {
       return (service != null);
    }

 
    
    public void unregister (String playerId) {
        try {
            service.unregisterMediaController(playerId);
        } catch (Exception e) {
            return;
        }
    }
   
    /**
     * Returns null when the service is absent as well as when the lookup or cast throws.
     */
    public MediaPlayerController getMediaController (String playerId) {
        try {
            return (MediaPlayerController)service.getMediaController(playerId);
        } catch(Exception e) {
            return null;
        }
    }

    public int startForeground (Notification notification) {
        // MIN_VALUE is what callers get when the service call throws, for example before the
        // service connects.
        int result = Integer.MIN_VALUE;

        try {
            result = service.startServiceInForeground(notification);
        } catch (Exception e) {
            Log.e(TAG, "Error occurred while going foreground. " + e.getMessage());
        }
        return result;
    }

    public void stopForeground(){
        try {
            service.stopServiceFromForeground(true);
        } catch (Exception e) {
            Log.e(TAG, "Error occurred while stopping foreground. " + e.getMessage());
        }
    }

    protected String getPpvToken() {
        String token = null;
        boolean isConnected = (service != null);
        // With no service the token stays null, which matches the result of a failed call.
        if (isConnected) {
            try {
                token = service.getPpvToken();
            } catch (Exception e) {
                return null;
            }
        }

        return token;

    }
}
