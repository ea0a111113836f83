package aero.panasonic.inflight.services.ifeservice;

import aero.panasonic.inflight.services.ifeservice.aidl.IMediaPlayerCallback;

import java.util.ArrayList;

/**
 * Stand-in for the IFE system's media-player service, the host side of IIfeServiceApi's player
 * calls (server.ife.IfeService hands them on): it keeps the registered players, and the SDK's own
 * MediaPlayerMessageHandler, running on the thread that made this service, registers, activates
 * and deactivates them, one player active at a time.
 */
public final class MediaPlayerService {

    final PlayerManager playerManager = new PlayerManager();
    private final MediaPlayerMessageHandler handler = new MediaPlayerMessageHandler(this);

    public void register(IMediaPlayerCallback callback, int refId, int playerType) {
        handler.obtainMessage(4001, refId, playerType, callback).sendToTarget();
    }

    /** Deactivates the other active players, then activates this one. */
    public void activate(int refId) {
        handler.obtainMessage(4002, refId, 0).sendToTarget();
    }

    public void unregister(int refId) {
        handler.obtainMessage(4003, refId, 0).sendToTarget();
    }

    /**
     * A player told to deactivate has done so: the one waiting for activation gets it. A player
     * that deactivates by itself (at the end of its playlist) hands on no activation.
     */
    public void deactivateDone(int refId) {
        for (MediaPlayerEntry player : players()) {
            if (player.getRefId() == refId && player.getPlayerState() == 0) {
                handler.obtainMessage(4004, refId, 0).sendToTarget();
            }
        }
    }

    /** A player has given up its bandwidth: it stops being active. */
    public void bandwidthReleased(int refId) {
        handler.obtainMessage(4005, refId, 0).sendToTarget();
    }

    public ArrayList<MediaPlayerEntry> players() {
        return playerManager.getListenerDetails();
    }

    static final class PlayerManager {

        private final ArrayList<MediaPlayerEntry> players = new ArrayList<>();

        ArrayList<MediaPlayerEntry> getListenerDetails() {
            return players;
        }

        void registerListener(int refId, int viewportId, IMediaPlayerCallback callback) {
            unregisterListener(refId);
            players.add(new MediaPlayerEntry(refId, viewportId, callback));
        }

        void unregisterListener(int refId) {
            players.removeIf(entry -> entry.getRefId() == refId);
        }

        void updatePlayerState(int refId, int state) {
            for (MediaPlayerEntry entry : players) {
                if (entry.getRefId() == refId) {
                    entry.setPlayerState(state);
                }
            }
        }

        /** The activation (1) or deactivation (0) sent to a player is its new state. */
        void sendActivation(int refId, int state) {
            updatePlayerState(refId, state);
        }
    }
}
