/*
 * A Runnable that tells the application listener about a closed-caption change;
 * ClientEventPostThread posts it on ENABLE_CC, and it reads the owner's listener, player and tag
 * fields directly. The class also holds a static helper that turns numeric player state codes into
 * short names.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

@SuppressWarnings("nls")
final class ClosedCaptionNotifier implements Runnable {
    /**
     * Owner thread.
     */
    private ClientEventPostThread owner;

    /**
     * Assign owner.
     *
     * @param ownerArg
     *            the owner.
     */
    ClosedCaptionNotifier(final ClientEventPostThread ownerArg) {
        this.owner = ownerArg;
    }

    /**
     * Runs on the owner's handler thread and reads the listener at that moment, so a listener
     * cleared after posting means nothing is sent. The notice goes out through onSubtitleChange,
     * the same callback that SET_TEXT_STREAM uses.
     */
    public final void run() {
        if (owner.listener != null) {
            Log.v(owner.TAG, "Sending onClosedCaptionEnabledChange.");
            owner.listener.onSubtitleChange(owner.player);
        }
    }

    /**
     * State to string.
     *
     * @param state
     *            to convert.
     * @return state string.
     */
    // CHECKSTYLE:OFF
    protected static String stateName(final int state) {
        // Codes 4001 through 4025 each map to one name: for example, 4008 gives "buffering" and
        // 4025 gives "metadata_updated". Any other code, including zero or a negative value, gives
        // an empty string rather than null.
        String stateName = "";
        switch (state) {

        case 4001:
            stateName = "idle";
            break;

        case 4002:
            stateName = "init";
            break;

        case 4003:
            stateName = "Loading";
            break;

        case 4004:
            stateName = "Loading_in_progress";
            break;

        case 4005:
            stateName = "load_complete";
            break;

        case 4006:
            stateName = "prepared";
            break;

        case 4007:
            stateName = "started";
            break;

        case 4008:
            stateName = "buffering";
            break;

        case 4009:
            stateName = "playback_completed";
            break;

        case 4010:
            stateName = "paused";
            break;

        case 4011:
            stateName = "stopped";
            break;

        case 4012:
            stateName = "locked";
            break;

        case 4013:
            stateName = "Play back error";
            break;

        case 4014:
            stateName = "load error";
            break;

        case 4015:
            stateName = "Stalled";
            break;

        case 4016:
            stateName = "activated";
            break;

        case 4017:
            stateName = "deactivated";
            break;

        case 4018:
            stateName = "deactivate_in_progress";
            break;

        case 4019:
            stateName = "activate_in_progress";
            break;

        case 4020:
            stateName = "end";
            break;

        case 4021:
            stateName = "bw_allocated";
            break;

        case 4022:
            stateName = "bw_allocation_in_progress";
            break;

        case 4023:
            stateName = "bw_deallocated";
            break;

        case 4024:
            stateName = "bw_deallocation_in_progress";
            break;

        case 4025:
            stateName = "metadata_updated";
            break;

        default:
            stateName = "";
            break;
        }
        return stateName;
    }
}
