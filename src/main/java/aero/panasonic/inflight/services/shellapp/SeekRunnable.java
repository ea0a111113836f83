/*
 * Seeks the player to the released thumb position and updates the time labels; a failed seek is
 * logged and the labels still change.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

final class SeekRunnable implements Runnable {

	private SeekBarListener parent;
	private int position;

	SeekRunnable(SeekBarListener seekBarListener, int progress) {
		this.parent = seekBarListener;
		this.position = progress;
	}

	@Override
	public void run() {
		
		try

		{
			parent.skinView.mediaPlayer.seek(position);

		} catch (Exception ex) {
			Log.exception(ex);
		}
		if (parent.skinView.currentTimeView != null) {
			parent.skinView.currentTimeView
					.setText(parent.skinView.formatTime(position));
		}
		// Remaining is duration minus position, e.g. 600 and 150 give formatTime(450), which is
		// 07:30.
		if (parent.skinView.remainingTimeView != null) {
			parent.skinView.remainingTimeView
					.setText(parent.skinView.formatTime((int) (parent.skinView.duration - position)));
		}
	}

}
