package aero.panasonic.inflight.services.ifeaodservice;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's own service in the app's process. It holds the players' media controllers, so that audio
 * on demand can go on in the foreground while the app is in the background, and the pay-per-view
 * tokens, status and purchasable bundle of the app.
 */
public class IfeAodService extends Service {

    public static final String AOD_SERVICE_ACTION = "aero.panasonic.inflight.services.ifeaodservice.IfeAodService";
    private static final int FOREGROUND_NOTIFICATION_ID = 1;

    private final IBinder binder = new LocalBinder();
    private final Map<String, Object> mediaControllers = new HashMap<>();
    private String paymentToken = "";
    private String ppvToken = "";
    private int paymentStatus;
    private JSONObject purchasableBundle;

    public class LocalBinder extends Binder {
        public IfeAodService getService() {
            return IfeAodService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registerMediaController(String playerId, Object mediaController) {
        mediaControllers.put(playerId, mediaController);
    }

    public void unregisterMediaController(String playerId) {
        mediaControllers.remove(playerId);
    }

    public Object getMediaController(String playerId) {
        return mediaControllers.get(playerId);
    }

    /**
     * Keeps the service, and so the players' audio, running with the given notification shown.
     *
     * @return the notification's id
     */
    public int startServiceInForeground(Notification notification) {
        startForeground(FOREGROUND_NOTIFICATION_ID, notification);
        return FOREGROUND_NOTIFICATION_ID;
    }

    public void stopServiceFromForeground(boolean removeNotification) {
        stopForeground(removeNotification);
    }

    public String getPaymentToken() {
        return paymentToken;
    }

    public void updatePaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public String getPpvToken() {
        return ppvToken;
    }

    public void updatePpvToken(String ppvToken) {
        this.ppvToken = ppvToken;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public void updatePaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public JSONObject getPurchasableBundle() {
        return purchasableBundle;
    }

    public void setPurchasableBundle(JSONObject purchasableBundle) {
        this.purchasableBundle = purchasableBundle;
    }
}
