package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

/**
 * Class for maintaining the state of player when it is paused by an external entity
 */
class OsPauseState {

    private static final String TAG = "ʴ";

    /**
     * The lock is static, so all OsPauseState instances share one monitor; the flag starts false
     * and changes only through setPausedByOs.
     */
    private boolean pausedByOs;

    /**
     * Object to use as a thread-safe lock
     */
    private static volatile Object lock = new Object();

    /**
     * Default Constructor
     */
    protected OsPauseState() {
        /* Set Default States using synchronized block*/
        synchronized (lock) {
            this.pausedByOs = false;
        }
    }


    /**
     * Getter for pausedByOs
     *
     * @return pausedByOs
     */
    public final boolean isPausedByOS() {
        synchronized (lock) {
            return this.pausedByOs;
        }
    }

    /**
     * Setter for pausedByOs
     */
    public final void setPausedByOS(boolean state) {
        synchronized (lock) {
            Log.d(TAG, "Setting pause by OS state from: " + this.pausedByOs + " to :" + state);
            this.pausedByOs = state;
        }
    }
}
