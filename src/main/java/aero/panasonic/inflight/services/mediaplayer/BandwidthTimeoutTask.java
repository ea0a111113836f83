package aero.panasonic.inflight.services.mediaplayer;

/**
 * Posted when playback pauses or is locked: if it is still paused or locked when this runs, the
 * player gives its bandwidth back to the media manager. A later play asks for it again.
 */
class BandwidthTimeoutTask implements Runnable {

    private final MediaPlayerController controller;

    BandwidthTimeoutTask(MediaPlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        int state = controller.getPlayerState();
        if ((state == 4010 || state == 4012) && controller.isBandwidthAllocated()) {
            controller.requestBandwidthDeallocation();
        }
    }
}
