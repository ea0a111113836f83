/*
 * Tracks the player's current, previous and target state codes and answers whether a requested
 * action may run in the current state. All fields are guarded by one static lock, so every
 * instance shares a single monitor. lockState moves the current state to 4012 and remembers the
 * one before it. While locked, setCurrentState and setReadyState write into a cache instead, and
 * restoreState later applies the cached value or falls back to the previous state. isActionAllowed
 * checks a snapshot of the current state against per-action lists, and
 * ClosedCaptionNotifier.stateName supplies names for the logs.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

/**
 * Class for maintaining the player's state, and to validate the requested state
 */
class PlayerState2 {

    private static final String TAG = "ʳ";
    private int currentState;
    private int targetState;
    private int previousState;
    /**
     * -1 means nothing was cached while locked; restoreState sets it back to -1 after using it.
     */
    private int cacheState = -1;
    /**
     * Stays -1 until setBandwidthState is called; it is only stored and read back here.
     */
    private int bandwidthState = -1;

    /**
     * Object to use as a thread-safe lock
     */
    private static volatile Object lock = new Object();

    /**
     * Default Constructor
     */
    protected PlayerState2() {
        /* Set Default States using synchronized block*/
        synchronized (lock) {
            // previousState is left at 0 here and becomes 4001 only after initialize.
            this.currentState = 4001;
            this.targetState = 4017;
        }
    }

    /**
     * Resets the current and previous states.
     */
    protected final void initialize() {
        /* Soft reset of states, synchronized */
        synchronized (lock) {
            // targetState and cacheState are left as they are, so a value cached before this reset
            // is still applied by the next restoreState.
            this.currentState = 4001;
            this.previousState = 4001;
        }
    }

    /**
     * Returns the target last set by setTargetState or toggleActiveState, which is 4017 after
     * construction.
     */
    protected final int getTargetState() {
        /* Do synchronized returns */
        synchronized (lock) {
            Log.d(TAG, " returning: " + ClosedCaptionNotifier.stateName(targetState));
            return this.targetState;
        }
    }

    protected final void setTargetState(int state) {
        synchronized (lock) {
            Log.d(TAG, " Setting: " + ClosedCaptionNotifier.stateName(state));
            this.targetState = state;
        }
    }

    protected final void toggleActiveState() {
        synchronized (lock) {
            Log.d(TAG, "Setting active state from: " + ClosedCaptionNotifier.stateName(this.targetState));
            // Example: a target of 4017 or 4019 becomes 4016; any other target, including 4016,
            // becomes 4017.
            if ((this.targetState == 4017)
                || this.targetState == 4019
                ) {
                // setTargetState takes the same lock again; Java monitors are reentrant, so this
                // does not block.
                this.setTargetState(4016);
            } else {
                this.setTargetState(4017);
            }
            Log.d(TAG, " to: " + ClosedCaptionNotifier.stateName(this.targetState));
        }
    }

    protected final int getCurrentState() {
        synchronized (lock) {
            return this.currentState;
        }
    }

    protected final void setCurrentState(int state) {
        synchronized (lock) {
            // Setting the same state again is a no-op and leaves previousState untouched.
            if (state != this.currentState) {
                // Example: from 4005, setting 4008 gives previous 4005 and current 4008.
                if (this.currentState != 4012) {
                    this.previousState = this.currentState;
                    this.currentState = state;
                    Log.d(TAG, "1.Setting current state from: " + ClosedCaptionNotifier.stateName(this.previousState) +
                              " to: " + ClosedCaptionNotifier.stateName(this.currentState));
                } else if (4010 != state) {
                    Log.d(TAG, "2.Setting cache state to: " + ClosedCaptionNotifier.stateName(state) +
                              " to: " + ClosedCaptionNotifier.stateName(this.cacheState));
                    this.cacheState = state;
                }
            }
        }
    }

    /**
     * This function handles the states for buffering start and buffering stop for setReadyState
     *
     * @param playWhenReadyValue
     */
    protected final void setReadyState(boolean playWhenReadyValue) {
        synchronized (lock) {
            // If the state is already 4010, neither the current state nor the cache changes.
            if (4010 != this.currentState) {
                if (this.currentState != 4012) {
                    this.previousState = this.currentState;
                    this.currentState = 4010;
                    Log.d(TAG, "1.Setting current state from: " + ClosedCaptionNotifier.stateName(this.previousState) +
                              " from: " + ClosedCaptionNotifier.stateName(this.currentState));
                } else {
                    // While locked, 4010 is cached only when playWhenReadyValue is true; with
                    // false the cache keeps whatever it held.
                    if (playWhenReadyValue) {
                        Log.d(TAG, "3.Setting cache state to: " + ClosedCaptionNotifier.stateName(4010) +
                                  " from: " + ClosedCaptionNotifier.stateName(this.cacheState));
                        this.cacheState = 4010;
                    }
                }
            }
        }
    }

    protected final int getPreviousState() {
        synchronized (lock) {
            return this.previousState;
        }
    }

    protected final void lockState() {
        synchronized (lock) {
            // A second call is a no-op, so previousState still holds the state from before the
            // first lock rather than 4012.
            if (this.currentState != 4012) {
                Log.d(TAG, "3.Setting state to locked and prev state to: " + ClosedCaptionNotifier.stateName(this.currentState));
                this.previousState = this.currentState;
                this.currentState = 4012;
            }
        }
    }

    protected final void restoreState() {
        synchronized (lock) {
            // If previousState is 4001, as after initialize, nothing changes and the state stays
            // 4012. previousState itself is never updated here.
            if (this.previousState != 4001) {
                if (cacheState != -1) {
                    Log.d(TAG, "4.Setting current state from: " + ClosedCaptionNotifier.stateName(this.currentState) +
                              " to: " + ClosedCaptionNotifier.stateName(this.cacheState));
                    // A value cached while locked wins over previousState. Example: lock from
                    // 4007, call setCurrentState(4008) while locked, and restore gives 4008; with
                    // nothing cached, restore gives 4007.
                    this.currentState = this.cacheState;
                    cacheState = -1;
                } else {
                    Log.d(TAG, "5.Setting current state from: " + ClosedCaptionNotifier.stateName(this.currentState) +
                              " to: " + ClosedCaptionNotifier.stateName(this.previousState));
                    this.currentState = this.previousState;
                }
            }
        }
    }

    /**
     * This function is the main logic where an action is allowed depending upon the media player
     * state.
     *
     * @param playerFunction - the action requested
     * @return a bool if the action can be taken or not
     */
    protected final boolean isActionAllowed(int playerFunction) {
        int localState;
        String functionName = "";
        boolean allowed = false;

        /* Do synchronized returns */
        synchronized (lock) {
            // Only the read is locked; the checks below run on this snapshot, so a state change
            // during the check does not affect the answer.
            localState = this.currentState;
        }

        /* Function codes, used for logging */
        switch (playerFunction) {
            // Codes 0 to 11 only pick a name for the log; code 12 is checked below but logged with
            // an empty name.
            case 0:
                functionName = "initialize";
                break;
            case 1:
                functionName = "loadMedia";
                break;
            case 2:
                functionName = "play";
                break;
            case 3:
                functionName = "pause";
                break;
            case 4:
                functionName = "seek";
                break;
            case 5:
                functionName = "stop";
                break;
            case 6:
                functionName = "playlistAddItem";
                break;
            case 7:
                functionName = "playlistRemoveItem";
                break;
            case 8:
                functionName = "playlistSetMode";
                break;
            case 9:
                functionName = "playListGetMode";
                break;
            case 10:
                functionName = "remove";
                break;
            case 11:
                functionName = "playlistPlay";
                break;
            default:
                break;
        }

        Log.d(TAG, "Current function: " + functionName);
        Log.d(TAG, "Current state: " + ClosedCaptionNotifier.stateName(currentState));

        /* What actions can be taken depending upon the state */
        switch (playerFunction) {
            case 0:
                allowed = localState == 4001;
                break;
            // Code 1 is refused only in 4001, 4012 and 4015; every other state, including unlisted
            // ones, allows it.
            case 1:
                allowed = (localState != 4001 &&
                           localState != 4012 &&
                           localState != 4015);
                break;
            case 2:
                switch (localState) {
                    case 4005:
                    case 4006:
                    case 4008:
                    case 4009:
                    case 4010:
                    case 4011:
                        /* Valid state for action */
                        allowed = true;
                        break;
                    default:
                        /* invalid state for action*/
                        allowed = false;
                        break;
                }
                break;
            case 3:
                switch (localState) {
                    case 4005:
                    case 4006:
                    case 4007:
                    case 4008:
                        /* Valid state for action */
                        allowed = true;
                        break;
                    default:
                        /* invalid state for action*/
                        allowed = false;
                        break;
                }
                break;
            // Code 5 accepts 4012, so it still passes while the state is locked; codes 2, 3, 4 and
            // 11 do not.
            case 5:
                switch (localState) {
                    case 4003:
                    case 4004:
                    case 4005:
                    case 4006:
                    case 4007:
                    case 4008:
                    case 4010:
                    case 4012:
                    case 4013:
                    case 4014:
                        /* Valid state for action */
                        allowed = true;
                        break;
                    default:
                        /* invalid state for action*/
                        allowed = false;
                        break;
                }
                break;
            case 10:
                allowed = localState != 4001;
                break;
            case 4:
                switch (localState) {
                    case 4007:
                    case 4008:
                    case 4010:
                        /* Valid state for action */
                        allowed = true;
                        break;
                    default:
                        /* invalid state for action*/
                        allowed = false;
                        break;
                }
                break;
            // Code 12 is refused only while the state is 4012.
            case 12:
                allowed = localState != 4012;
                break;
            case 11:
                switch (localState) {
                    case 4005:
                    case 4006:
                    case 4007:
                    case 4008:
                    case 4009:
                    case 4010:
                    case 4011:
                        /* Valid state for action */
                        allowed = true;
                        break;
                    default:
                        /* invalid state for action*/
                        allowed = false;
                        break;
                }
                break;
            // Codes 6 to 9 and any unknown code land here and are refused.
            default:
                allowed = false;
                break;
        }

        return allowed;
    }

    /**
     * Getter for bandwidthState
     *
     * @return bandwidthState
     */
    public final int getBandwidthState() {
        synchronized (lock) {
            return this.bandwidthState;
        }
    }

    /**
     * Setter for bandwidthState
     *
     * @param state
     */
    public final void setBandwidthState(int state) {
        synchronized (lock) {
            Log.d(TAG, "Setting BW state from: " + ClosedCaptionNotifier.stateName(this.bandwidthState) +
                      " to :" + ClosedCaptionNotifier.stateName(state));
            this.bandwidthState = state;
        }
    }

}
