/*
 * Each set* method builds one event detail, and send delivers it to each subscription whose event
 * set holds that event id, with an extra PA or decompression callback for those two kinds. send
 * drops any subscription whose callback throws RemoteException. Subscriptions are kept per
 * instance id, are replaced with an empty event set when a different callback binder subscribes
 * under the same id, and are removed when unsubscribe empties their set. Logging subscribers are
 * reached only through the callback they registered for internal events, so a subscriber without
 * one gets no core.logging.set event. Player calls pass through to one MediaPlayerService, whose
 * entries getPlayerTypes turns into type names.
 */
package server.ife;

import aero.panasonic.inflight.services.InFlightServices;
import aero.panasonic.inflight.services.ifeservice.FlightDataDecompressionEventDetail;
import aero.panasonic.inflight.services.ifeservice.FlightDataPAEventDetail;
import aero.panasonic.inflight.services.ifeservice.MediaPlayerEntry;
import aero.panasonic.inflight.services.ifeservice.MediaPlayerService;
import aero.panasonic.inflight.services.ifeservice.NetworkConnectivityEventDetail;
import aero.panasonic.inflight.services.ifeservice.WeightOnWheelsEventDetail;
import aero.panasonic.inflight.services.ifeservice.aidl.EventDetail;
import aero.panasonic.inflight.services.ifeservice.aidl.IIfeServiceApi;
import aero.panasonic.inflight.services.ifeservice.aidl.IMediaPlayerCallback;
import aero.panasonic.inflight.services.ifeservice.aidl.IPacInternalEventCallback;
import aero.panasonic.inflight.services.ifeservice.aidl.ISystemEventCallback;
import aero.panasonic.inflight.services.ifeservice.aidl.dynamiclogging.IDynamicLoggingService;
import aero.panasonic.inflight.services.systemevents.SystemV1Events;
import aero.panasonic.inflight.services.utils.Log;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the aircraft's IFE system service (IIfeServiceApi), in this process. It keeps the
 * cabin's state (PA, decompression, local network, weight on wheels) and sends each change to the
 * clients subscribed to that event; it serves the log level in force through its INTERNAL
 * service and sends a change of it to the clients subscribed to logging updates; media players
 * register and are activated through MediaPlayerService. The set* methods are the aircraft: the
 * start and tests call them.
 */
public class IfeService extends IIfeServiceApi.Stub {

    private static final String TAG = "IfeService";
    private static final String[] PLAYER_TYPES = {"", "aod", "vod", "tv", "radio"};

    private final Map<Integer, IPacInternalEventCallback> pacClients = new LinkedHashMap<>();
    private final Set<Integer> loggingSubscribers = new LinkedHashSet<>();
    private final Map<Integer, Subscription> subscriptions = new LinkedHashMap<>();
    private final MediaPlayerService players = new MediaPlayerService();
    private Log.LOG_LEVEL logLevel = Log.getDefaultLogLevel();

    private final IDynamicLoggingService.Stub logging = new IDynamicLoggingService.Stub() {
        @Override
        public int getLogLevel() {
            return logLevel.ordinal();
        }
    };

    private static final class Subscription {
        final ISystemEventCallback callback;
        final Set<SystemV1Events> events = EnumSet.noneOf(SystemV1Events.class);

        Subscription(ISystemEventCallback callback) {
            this.callback = callback;
        }
    }

    // The aircraft

    /** PA: 1 while the crew speaks to the cabin, 0 when it ends. */
    public void setPa(int state) {
        send(new FlightDataPAEventDetail(state));
    }

    public void setDecompression(boolean decompression) {
        send(new FlightDataDecompressionEventDetail(decompression));
    }

    public void setLocalNetworkAvailable(boolean available) {
        send(new NetworkConnectivityEventDetail(available));
    }

    public void setWeightOnWheels(boolean onGround) {
        send(new WeightOnWheelsEventDetail(onGround));
    }

    /**
     * The crew's logging setting: served from now on, and sent to the logging subscribers as a
     * core.logging.set event whose timeout tells them when to go back to their default (0: never).
     */
    public void setLogLevel(Log.LOG_LEVEL level, int timeoutMinutes) {
        logLevel = level;
        String[] names = {"trace", "debug", "info", "warn", "error"};
        String json;
        try {
            json = new JSONObject().put("event", "core.logging.set")
                    .put("data", new JSONObject().put("level", names[level.ordinal()]).put("timeout", timeoutMinutes)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (Integer client : new ArrayList<>(loggingSubscribers)) {
            IPacInternalEventCallback callback = pacClients.get(client);
            try {
                if (callback != null) {
                    callback.onPacInternalEventUpdate(json);
                }
            } catch (RemoteException e) {
                pacClients.remove(client);
            }
        }
    }

    public List<MediaPlayerEntry> players() {
        return Collections.unmodifiableList(players.players());
    }

    private void send(EventDetail event) {
        for (Map.Entry<Integer, Subscription> entry : new ArrayList<>(subscriptions.entrySet())) {
            Subscription subscription = entry.getValue();
            if (!subscription.events.contains(event.myEventId)) {
                continue;
            }
            try {
                subscription.callback.onSystemEvent(Collections.singletonList(event));
                if (event.myEventId == SystemV1Events.PA) {
                    subscription.callback.onPaStatusChanged(event.myState);
                } else if (event.myEventId == SystemV1Events.DECOMPRESSION) {
                    subscription.callback.onDecompressionStatusChanged(event.myState != 0);
                }
            } catch (RemoteException e) {
                subscriptions.remove(entry.getKey());
            }
        }
    }

    // IIfeServiceApi

    @Override
    public void registerPacInternalEvent(int clientId, IPacInternalEventCallback callback) {
        pacClients.put(clientId, callback);
    }

    @Override
    public void unregisterPacInternalEvent(int clientId) {
        pacClients.remove(clientId);
    }

    @Override
    public void subscribeLoggingUpdateEvent(int clientId) {
        loggingSubscribers.add(clientId);
    }

    @Override
    public void unsubscribeLoggingUpdateEvent(int clientId) {
        loggingSubscribers.remove(clientId);
    }

    @Override
    public IBinder requestService(String name) {
        return InFlightServices.INTERNAL.name().equals(name) ? logging : null;
    }

    @Override
    public void subscribe(List<Integer> events, int instanceId, ISystemEventCallback callback) throws RemoteException {
        Subscription subscription = subscriptions.get(instanceId);
        if (subscription == null || subscription.callback.asBinder() != callback.asBinder()) {
            subscription = new Subscription(callback);
            subscriptions.put(instanceId, subscription);
        }
        for (Integer event : events) {
            subscription.events.add(SystemV1Events.values()[event]);
        }
        Log.v(TAG, "Subscribed " + instanceId + ": " + subscription.events);
        callback.onSubscribeDone();
    }

    @Override
    public void unsubscribe(List<Integer> events, int instanceId, ISystemEventCallback callback) throws RemoteException {
        Subscription subscription = subscriptions.get(instanceId);
        if (subscription != null) {
            for (Integer event : events) {
                subscription.events.remove(SystemV1Events.values()[event]);
            }
            if (subscription.events.isEmpty()) {
                subscriptions.remove(instanceId);
            }
        }
        callback.onUnsubscribeDone();
    }

    @Override
    public void register(IMediaPlayerCallback callback, int instanceId, int playerType) {
        players.register(callback, instanceId, playerType);
    }

    @Override
    public void unregisterPlayer(int instanceId) {
        players.unregister(instanceId);
    }

    @Override
    public void activatePlayer(int instanceId) {
        players.activate(instanceId);
    }

    @Override
    public void deactivatePlayerDone(int instanceId) {
        players.deactivateDone(instanceId);
    }

    @Override
    public void updatePlayerBWStatus(int instanceId) {
        players.bandwidthReleased(instanceId);
    }

    /**
     * The types (aod, vod, tv, radio) of the registered players other than the asking one (the
     * media player's instance id), for the media manager's bandwidth: the media it asks for adds
     * its own type.
     */
    @Override
    public List<String> getPlayerTypes(int instanceId, int requestedType, boolean stopping) {
        ArrayList<String> types = new ArrayList<>();
        for (MediaPlayerEntry player : players.players()) {
            if (player.getRefId() != instanceId) {
                types.add(typeName(player.getViewportId()));
            }
        }
        types.removeIf(String::isEmpty);
        return types;
    }

    private static String typeName(int type) {
        return type > 0 && type < PLAYER_TYPES.length ? PLAYER_TYPES[type] : "";
    }
}
