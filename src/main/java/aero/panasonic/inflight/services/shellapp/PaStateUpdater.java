/*
 * Swaps between the overlay set by setPAOverlayView and the autohide, play and buffering overlays,
 * depending on whether the received state equals 1. It changes visibility only when that overlay's
 * current visibility disagrees with the state, so a repeated equal state does nothing. SkinView
 * posts it only when that overlay is set.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

import android.view.View;

final class PaStateUpdater implements Runnable {

	private SkinView owner;
	private int state;
	PaStateUpdater(SkinView skinView,int pa){
		this.owner = skinView;
		this.state = pa;
	}

	@Override
	public void run() {
		
	 Log.v(SkinView.TAG, "isPaOverlayShown: " + (owner.paOverlayView != null && owner.paOverlayView.getVisibility() == View.VISIBLE) + ", pa state: "+ state);
	    
	    if (state != 1 && owner.paOverlayView != null && owner.paOverlayView.getVisibility() == View.VISIBLE) {
	      owner.paOverlayView.setVisibility(View.GONE);
	      if (owner.autohideView != null)
	        owner.autohideView.setVisibility(View.VISIBLE);
	      if (owner.playOverlayView != null)
	        owner.playOverlayView.setVisibility(View.VISIBLE);
	      if (owner.bufferingOverlayView != null)
	        owner.bufferingOverlayView.setVisibility(View.VISIBLE);
	    }
	    else if (state == 1 && !(owner.paOverlayView != null && owner.paOverlayView.getVisibility() == View.VISIBLE)) {
	      owner.paOverlayView.setVisibility(View.VISIBLE);
	      if (owner.autohideView != null)
	        owner.autohideView.setVisibility(View.GONE);
	      if (owner.playOverlayView != null)
	        owner.playOverlayView.setVisibility(View.GONE);
	      if (owner.bufferingOverlayView != null)
	        owner.bufferingOverlayView.setVisibility(View.GONE);
	    }
	}

}
