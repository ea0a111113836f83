/*
 * Closes the separate subtitle and soundtrack popups if they are showing; it runs on the UI thread
 * and leaves the combined popup alone.
 */
package aero.panasonic.inflight.services.shellapp;

final class DismissPopupsRunnable implements Runnable {
	
	private SkinView owner;
	DismissPopupsRunnable(SkinView skinView) {
		this.owner = skinView;
	}

	@Override
	public void run() {
		if(owner.subtitlePopup != null && owner.subtitlePopup.isShowing()){
			owner.subtitlePopup.dismiss();
		}
		if(owner.soundtrackPopup != null && owner.soundtrackPopup.isShowing()){
			owner.soundtrackPopup.dismiss();
		
		}
	}

}
