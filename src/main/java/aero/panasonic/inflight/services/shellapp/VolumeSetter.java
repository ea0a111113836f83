/*
 * Turns the bar's progress into a volume fraction by dividing by avod's max, e.g. 5 of 15 gives
 * 0.333, sets it and refreshes the sound indicator.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

import android.widget.SeekBar;

final class VolumeSetter implements Runnable {

	private VolumeSeekListener parent;
	private SeekBar bar;
	
	VolumeSetter(VolumeSeekListener volumeSeekListener, SeekBar seekBar) {
		this.parent = volumeSeekListener;
		this.bar = seekBar;
	}

	@Override
	public void run() {
		// Progress is read when this runs, so it uses the latest bar value rather than the one at
		// post time.
		int val = bar.getProgress();
		Log.v(SkinView.TAG, "Setting volume to :"+((double)val/parent.skinView.avod.getMaxVolume()));
		parent.skinView.avod.setVolume("", (double)val/parent.skinView.avod.getMaxVolume());
		if (parent.skinView.avodOverlay != null) {
			parent.skinView.avodOverlay.setSoundIndicatorAsset();
		}
		
	}

}
