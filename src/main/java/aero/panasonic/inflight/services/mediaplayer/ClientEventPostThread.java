/*
 * Delivers player events to the application listener on its own background looper thread. Callers
 * hand a PlayerCommand to postEvent, which wraps the matching listener callback in a Runnable and
 * posts it to this thread's handler, so callbacks never run on the caller's thread. Until the
 * looper is ready the handler is null, and commands wait in a queue that onLooperPrepared drains
 * in arrival order. PositionPoller and ClosedCaptionNotifier read the handler, listener, player
 * and tag fields directly.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.mediaplayer.ExoPlayerHandlerThread.PlayerCommand;
import aero.panasonic.inflight.services.utils.Log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

class ClientEventPostThread extends HandlerThread {
    /**
     * Timer handler.
     */
    volatile Handler handler;

    /**
     * Application media play back event listener.
     */
    IMediaPlayBackEventListener listener;

    /**
     * Media player.
     */
    ExoWrapper player;

    /**
     * Un-posted events.
     */
    private Queue<PlayerCommand> pendingEvents;

    /**
     * Log tag.
     */
    final String TAG = ClientEventPostThread.class.getSimpleName();

    /**
     * build a new instance.
     *
     * @param playerArg
     *            the player
     */
    @SuppressWarnings("nls")
    public ClientEventPostThread(final ExoWrapper playerArg) {

        // The thread must be started before any command can be delivered, because the handler only
        // exists once its looper is prepared.
        super("ClientEventPostThread", Process.THREAD_PRIORITY_BACKGROUND);
        this.player = playerArg;
        // The queue is concurrent because postEvent can be called from other threads before the
        // looper exists; access to it is also guarded by locking on the queue itself.
        this.pendingEvents = new ConcurrentLinkedQueue<PlayerCommand>();
        Log.v(TAG, ClientEventPostThread.class.getSimpleName()
                + "ClientEventPostThread created.");
    }

    /**
     * Set listener.
     *
     * @param listenerArg
     *            the listener.
     */
    final void setListener(final IMediaPlayBackEventListener listenerArg) {
        // The listener can be set or replaced at any time; each Runnable reads the field when it
        // runs, so if the listener is null at that moment the event is dropped without error.
        this.listener = listenerArg;
    }

    /**
     * Post Event to client.
     *
     * @param playerCommand
     *            the command to be posted.
     */
    // CHECKSTYLE:OFF
    @SuppressWarnings("nls")
    final void postEvent(final PlayerCommand playerCommand) {

        // The null check and the enqueue share the lock that onLooperPrepared holds while it
        // creates the handler and drains the queue. A command is therefore either queued before
        // the drain or sees the new handler after it, so none is lost, and queued commands are
        // posted ahead of later ones.
        synchronized (pendingEvents) {
            if (this.handler == null) {
                Log.v(TAG, "Timer handler is null."
                        + "Add to Pending queue");
                pendingEvents.add(playerCommand);
                return;
            }
        }

        // Each case posts one Runnable; player state is read when that Runnable runs on this
        // thread, not when the command is posted, so values such as elapsed time reflect the
        // moment of delivery.
        switch (playerCommand) {

        case GET_BUFFER_PERCENT:
            handler.post(new Runnable() {
                public void run() {
                    if (listener != null) {
                        Log.v(TAG, "Sending buffering update");
                        listener.onBufferingUpdate(player, player
                                .getMediaState().getVolumeLevel());
                    }
                }
            });
            return;

        case CURRENT_POSITION:
            Log.v(TAG, "Posting time get runnable");
            // The shared poller instance is posted rather than a new Runnable; once it runs, it
            // keeps re-posting itself every second until stopSelf removes it.
            handler.post(positionRunnable);
            return;

        case TIME_UPDATE:
            handler.post(new Runnable() {
                public void run() {
                    Log.v(TAG,
                            "Posting time update: "
                                    + (player.getMediaState()
                                            .getElapsedDuration() / 1000));
                    if (listener != null) {
                        // Elapsed duration is divided by 1000 and truncated to an int, so 65432
                        // becomes 65.
                        listener.onTimeUpdate(player, (int) (player
                                .getMediaState().getElapsedDuration() / 1000));
                    }
                }
            });
            return;

        case PLAYBACK_COMPLETED:
            handler.post(new Runnable() {
                public void run() {
                    if (listener != null) {
                        Log.v(TAG, "Postin onCompletion");
                        listener.onCompletion(player);
                    }
                }
            });
            return;

        case SERVER_DIED:
            handler.post(new Runnable() {
                public void run() {
                    if (listener != null) {
                        // The numeric codes in this switch are passed to the listener as they
                        // stand, so listeners must match on exactly these values.
                        listener.onInfo(player, 100, 0);
                    }
                }
            });
            return;

        case PREPARE:
            handler.post(new Runnable() {
                public void run() {

                    if (listener != null) {
                        Log.v(TAG, "Sending onPrepare update");
                        listener.onPrepared(player);
                    }
                }
            });
            return;

        case SEEK_TO:
            handler.post(new Runnable() {
                public void run() {

                    if (listener != null) {
                        Log.v(TAG, "Postin onSeekComplete");
                        listener.onSeekComplete(player);
                    }
                }
            });
            return;

        case SET_AUDIO_STREAM:
            handler.post(new Runnable() {
                public void run() {
                    if (listener != null) {
                        Log.v(TAG, "Soundtrack changed");
                        listener.onSoundTrackChange(player);
                    }
                }
            });
            return;

        case SET_TEXT_STREAM:
            handler.post(new Runnable() {
                public void run() {
                    if (listener != null) {
                        Log.v(TAG, "Subtitle changed");
                        listener.onSubtitleChange(player);
                    }
                }
            });
            return;

        case ENABLE_CC:
            // A closed-caption change goes through a separate Runnable class, which reports it
            // through onSubtitleChange.
            handler.post(new ClosedCaptionNotifier(this));
            return;

        case IO_ERROR:
            handler.post(new Runnable() {
                public void run() {
                    if (listener != null) {
                        Log.v(TAG, "IO Error");
                        listener.onError(player, -1004, "Media PlayBack Error");
                    }
                }
            });
            return;

        // If Media player sees any unsupported track.
        case MEDIA_UNSUPPORTED:
            handler.post(new Runnable() {
                public void run() {
                    if (listener != null) {
                        listener.onInfo(player, -1010, 0);
                    }
                }
            });
            return;

        case ERROR_UNKNOWN:
            handler.post(new Runnable() {
                public void run() {
                    if (listener != null) {
                        listener.onInfo(player, 1, 0);
                    }
                }
            });
            return;

        case STOP:
            handler.post(new Runnable() {
                public void run() {
                    if (listener != null) {
                        Log.v(TAG, "Postin stopped");
                        // The stop notice carries the elapsed time as its extra argument,
                        // truncated the same way as in TIME_UPDATE.
                        listener.onInfo(player, 20000, (int) (player
                                .getMediaState().getElapsedDuration() / 1000));
                    }
                }
            });
            return;

        case START:
            handler.post(new Runnable() {
                public void run() {
                    // Start and pause notices are suppressed while the player is in the
                    // IMPLICIT_PAUSE state; that state is checked when the Runnable runs, not when
                    // it is posted.
                    if (listener != null
                            && (player.getMediaState().getPlayerState() != ExoWrapper.PLAYER_FLOW_STATE.IMPLICIT_PAUSE)) {
                        Log.v(TAG, "Posting started");
                        listener.onInfo(player, 20001, 0);
                    }
                }
            });
            return;

        case PAUSE:
            handler.post(new Runnable() {
                public void run() {

                    if (listener != null
                            && (player.getMediaState().getPlayerState() != ExoWrapper.PLAYER_FLOW_STATE.IMPLICIT_PAUSE)) {
                        Log.v(TAG, "Postin Paused");
                        listener.onInfo(player, 20002, 0);
                    }
                }
            });
            return;
        case METADATA_UPDATE:
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (listener != null) {
                        Log.v(TAG, "Sending onMetadataUpdate.");
                        listener.onMetadataUpdate(player);
                    }
                }
            });
            break;
        // Any other command is dropped without posting anything.
        default:
            break;
        }
    }

    // CHECKSTYLE:ON
    /**
     * Position Runnable.
     */
    public final Runnable positionRunnable = new PositionPoller(this);

    @SuppressWarnings("nls")
    @Override
    protected void onLooperPrepared() {
        Log.v(TAG, "Looper prepared");
        super.onLooperPrepared();
        Log.v(TAG, "Create handler");
        synchronized (pendingEvents) {
            // A Handler built without arguments binds to the current thread's looper;
            // onLooperPrepared runs on this thread after its looper is prepared, so every posted
            // callback runs here.
            handler = new Handler();
            if (pendingEvents != null && pendingEvents.peek() != null) {
                Log.v(TAG, "Remove from pending Queue");
                do {
                    // Calling postEvent while holding the lock is allowed because Java monitors
                    // are reentrant. The handler is now non-null, so each polled command is posted
                    // instead of being queued again.
                    postEvent(pendingEvents.poll());
                } while (pendingEvents.peek() != null);
            }
        }
    }

    @SuppressWarnings("nls")
    @Override
    public void run() {
        Log.v(TAG, "run for client poster thread called");
        // super.run() prepares this thread's looper, calls onLooperPrepared and then loops until
        // the looper is quit.
        super.run();
        Looper.prepare();
        Looper.loop();
    }

    /**
     * Cleans up the running thread.
     */
    @SuppressWarnings("nls")
    public final void stopSelf() {
        // Only the position poller is cancelled; other posted callbacks still run and the looper
        // keeps running. Before the looper is ready there is nothing to remove, so the call does
        // nothing.
        if (handler != null) {
            Log.v(TAG, ClientEventPostThread.class.getSimpleName()
                    + " stopped.");
            handler.removeCallbacks(positionRunnable);
        }
    }
}
