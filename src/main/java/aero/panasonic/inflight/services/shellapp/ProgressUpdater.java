/*
 * Sets the seek bar to a position captured when posted; the long is cast to int to match the bar's
 * int max.
 */
package aero.panasonic.inflight.services.shellapp;

final class ProgressUpdater implements Runnable{
	private SkinView owner;
	private long progress;

	ProgressUpdater(SkinView skinView, long progress){
		this.owner = skinView;
		this.progress = progress;
	}
	@Override
	public void run() {
		 owner.seekBar.setProgress((int)progress);
	}
	}
