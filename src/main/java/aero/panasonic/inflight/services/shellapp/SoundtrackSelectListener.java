/*
 * Used by the separate soundtrack popup: applies the picked soundtrack to the player, then closes
 * that popup.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

final class SoundtrackSelectListener implements PopupRadioGroup.OnCheckedChangeListener {
    
    private SkinView owner;

	SoundtrackSelectListener(SkinView skinView) {
		this.owner = skinView;
	}

	@Override
	public void onCheckChanged(String data) {
		
		Log.e(SkinView.TAG, "onCheckChanged() " + data);
		owner.mediaPlayer.setSoundTrack(data);
		owner.soundtrackPopup.dismiss();
		
	}

}
