/*
 * Used by the combined popup: applies the picked subtitle value to the player without closing the
 * popup.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

final class SubtitleChangeListener implements
		PopupRadioGroup.OnCheckedChangeListener {
	private SkinView owner;

	SubtitleChangeListener(SkinView skinView) {
		this.owner = skinView;
	}

	@Override
	public void onCheckChanged(String checkedValue) {

		Log.e(SkinView.TAG, "onCheckChanged() " + checkedValue);
		owner.mediaPlayer.setSubtitle(checkedValue);

	}

}
