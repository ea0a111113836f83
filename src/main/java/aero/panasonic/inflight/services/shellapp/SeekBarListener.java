/*
 * Connects the seek bar to the player: while dragging, progress refresh and auto-hide are paused,
 * and on release the thumb position is sent to the player as a seek.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final SkinView skinView;

	SeekBarListener(SkinView skinView) {
		this.skinView = skinView;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (skinView.mediaPlayer == null) {
			return;
		}
		skinView.isDragging = false;

		int progress = seekBar.getProgress();
		Log.v(SkinView.TAG, "mDragging : " + skinView.isDragging);
		// The seek runs later on uiHandler, using the progress read here.
		skinView.uiHandler.post(new SeekRunnable(this,progress));
		skinView.showAutohide(skinView.autohideDelay);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Message 2 would move the thumb under the finger and message 1 would hide the controls
		// mid-drag, so both are cleared below.
		skinView.isDragging = true;
		Log.v(SkinView.TAG, "mDragging : " + skinView.isDragging);
		if (skinView.mHandler != null) {
			skinView.mHandler.removeMessages(2);
			skinView.mHandler.removeMessages(1);
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		Log.v(SkinView.TAG, "onProgressChanged : " + progress);

	}

}
