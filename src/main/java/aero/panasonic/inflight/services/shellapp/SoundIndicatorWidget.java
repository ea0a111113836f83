/*
 * Widget holding an ordered asset list that maps a 0–100 volume percentage to one asset in
 * equal-width steps.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

import java.util.ArrayList;

class SoundIndicatorWidget extends Widget {
    private static String TAG = "\u1d55";
    private ArrayList<BaseAsset> assets;

    /**
     * Sets the assets.
     */
    public final void setAssets(ArrayList<BaseAsset> assets) {
        this.assets = assets;
    }

    /**
     * Getting asset for the volume level.
     *
     * @param amplitude The sound volume level. - ranging from 0 to 100.
     * @return Baseasset.
     */
    public final BaseAsset getAssetForVolume(int amplitude) {
        Log.v(TAG, "Getting asset for the volume level.");
        // With 4 assets the step is 25, so amplitude 0 returns asset 0, while 30 fails at 0 and 25
        // and returns asset 2 at 50.
        float range = 100f / assets.size();
        for (int i = 0; i < assets.size(); i++) {
            if (amplitude <= (i * range)) {
                return assets.get(i);
            }
        }
        // Reached when the amplitude exceeds every step start, such as 100 with four assets; an
        // empty list makes this get(-1) throw.
        return assets.get(assets.size() - 1);

    }

    @Override
    public WIDGET_TYPE getType() {
        return WIDGET_TYPE.SOUND_INDICATOR;
    }

    @Override
    public WIDGET_BASE_TYPE getBaseType() {
        return WIDGET_BASE_TYPE.WIDGET;
    }
}
