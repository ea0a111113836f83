/*
 * Pushes each volume bar change to avod through a VolumeSetter posted to uiHandler and restarts
 * the auto-hide timer. fromUser is not checked, so programmatic setProgress calls that change the
 * value take the same path.
 */
package aero.panasonic.inflight.services.shellapp;

import android.widget.SeekBar;

final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener{

	final SkinView skinView;

	VolumeSeekListener(SkinView skinView) {
		this.skinView = skinView;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the progress refresh while the finger is on the bar.
		skinView.isTracking = true;
		if(skinView.mHandler != null)
			skinView.mHandler.removeMessages(2);
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {	
		
		if (skinView.mediaPlayer == null) {
			return;
		}
		skinView.isTracking = false;
		
		skinView.uiHandler.post(new VolumeSetter(this,seekBar));
		skinView.showAutohide(skinView.autohideDelay);
	
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
