/*
 * Runnable that acts only when the owning controller's current state equals 4015. It then pushes
 * the controller's soundtrack code to the media manager and requests a realloc for the playlist's
 * media list and media type name.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

/**
 * Runnable for realloc API
 */
class ReallocTask implements Runnable {

	private static final String TAG = "\u144a";
	private MediaPlayerController owner;
	
	protected ReallocTask(MediaPlayerController controller) {
		owner = controller;
	}

	@Override
	public void run() {
		if(owner.playerState.getCurrentState() == 4015) {
			Log.d(TAG, "Calling Realloc in the thread");
			owner.mediaManager.setSoundtrackCode(owner.getSoundTrack());
			owner.mediaManager.requestRealloc(owner.playlist.getMediaList(), owner.mediaTypeName);

		}
	}

}
