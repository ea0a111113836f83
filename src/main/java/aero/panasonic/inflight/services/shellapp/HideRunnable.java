/*
 * Hides the skin's root view, stops the progress refresh (message 2) and closes every popup;
 * hide() posts it to uiHandler.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

import android.view.View;

final class HideRunnable implements Runnable {

	private SkinView owner;
	HideRunnable(SkinView skinView) {
		this.owner = skinView;
	}

	@Override
	public void run() {
		// A popup dismiss can throw IllegalArgumentException when its window is already gone; it
		// is only logged, and any later dismiss in the block is skipped.
		try {
			if (owner.root != null) {
				owner.root.setVisibility(View.GONE);

				if (owner.mHandler != null) {
					owner.mHandler.removeMessages(2);
				}
				owner.isControlsShown = false;
			}
			if (owner.soundtrackPopup != null) {
				owner.soundtrackPopup.dismiss();
			}
			if (owner.subtitlePopup != null) {
				owner.subtitlePopup.dismiss();
			}
			if(owner.subtitleSoundtrackPopup != null){
				owner.subtitleSoundtrackPopup.dismiss();
			}
		} catch (IllegalArgumentException ex) {
			Log.w(SkinView.TAG, "already removed");
		}
	}

}
