package aero.panasonic.inflight.services.exoplayer2.drm;

import android.os.Handler;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2.10's DefaultDrmSessionManager: a session asks the licence server for
 * the keys through the callback. The device's MediaDrm makes no key, so the answer is never
 * used: a refused request is a session error, told to the listeners on their handlers and thrown
 * to the player.
 */
public final class DefaultDrmSessionManager<T> implements DrmSessionManager<T> {

    private final UUID uuid;
    private final FrameworkMediaDrm mediaDrm;
    private final HttpMediaDrmCallback callback;
    private final List<Object[]> listeners = new CopyOnWriteArrayList<>();

    public DefaultDrmSessionManager(UUID uuid, FrameworkMediaDrm mediaDrm, HttpMediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, boolean multiSession) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
    }

    public void addListener(Handler handler, DefaultDrmSessionEventListener listener) {
        listeners.add(new Object[] {handler, listener});
    }

    @Override
    public void acquireSession(byte[] initData) throws Exception {
        Exception error;
        try {
            callback.executeKeyRequest(uuid, mediaDrm.getKeyRequest(initData));
            error = new IllegalStateException("The device made no key from the licence");
        } catch (Exception e) {
            error = e;
        }
        final Exception sessionError = error;
        for (Object[] listener : listeners) {
            ((Handler) listener[0]).post(() -> ((DefaultDrmSessionEventListener) listener[1]).onDrmSessionManagerError(sessionError));
        }
        throw sessionError;
    }
}
