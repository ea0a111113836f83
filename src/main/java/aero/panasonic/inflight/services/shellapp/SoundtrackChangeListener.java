/*
 * Used by the combined popup: applies the picked soundtrack to the player and leaves the popup
 * open, where the subtitle group is also listed.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

final class SoundtrackChangeListener implements
		PopupRadioGroup.OnCheckedChangeListener {

	private SkinView owner;

	SoundtrackChangeListener(SkinView skinView) {
		this.owner = skinView;
	}

	@Override
	public void onCheckChanged(String data) {

		Log.e(SkinView.TAG, "onCheckChanged() " + data);
		owner.mediaPlayer.setSoundTrack(data);

	}

}
