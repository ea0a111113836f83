/*
 * Runs on the UI thread to attach the skin's root view to the anchor group, filling it and aligned
 * to the bottom, then shows the controls.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

final class AnchorViewAdder implements Runnable {

	private SkinView owner;
	AnchorViewAdder(SkinView skinView) {
		this.owner = skinView;
	}

	@Override
	public void run() {
		
		Log.v(SkinView.TAG, "addAnchorView() : run()");
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		params.gravity = Gravity.BOTTOM;

		if(owner.root != null){

			// An Android view can have only one parent, so root is detached from any earlier one
			// before being added.
			if(owner.root.getParent() != null){
				Log.v(SkinView.TAG, "addAnchorView called. Removing mRoot from parent: ");
				((ViewGroup)owner.root.getParent()).removeView(owner.root);
			}

			if (owner.anchor != null) {
				Log.v(SkinView.TAG, "addAnchorView called. Adding mRoot to parent: ");
				owner.anchor.addView(owner.root, params);
			}

			// Both delays unset or zero keeps the controls up; otherwise show gets autohideDelay,
			// and show still treats -1 there as stay visible.
			if (owner.autohideDelay  <= 0&& owner.overlayTimeout <= 0) {
				owner.show(0);
			} else {
				owner.show(owner.autohideDelay);
			}
		}else{
			Log.d(SkinView.TAG, "addAnchorView called. mRoot is null");
		}
	}

}
