/*
 * Used by the separate subtitle popup: sets the picked subtitle value on the player, then closes
 * that popup.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

final class SubtitleSelectListener implements PopupRadioGroup.OnCheckedChangeListener {
	private SkinView owner;

	SubtitleSelectListener(SkinView skinView) {
		this.owner = skinView;
	}

	@Override
	public void onCheckChanged(String checkedValue) {
		
		Log.v(SkinView.TAG, "onCheckChanged() " + checkedValue);
		owner.mediaPlayer.setSubtitle(checkedValue);
		owner.subtitlePopup.dismiss();
	}

}
