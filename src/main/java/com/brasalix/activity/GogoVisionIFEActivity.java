package com.brasalix.activity;

/**
 * Plays the Gogo title that the portal's deep link names in its "appData" extra.
 */
public class GogoVisionIFEActivity extends BaseActivity {

    @Override
    protected void initializeActivity(boolean recreation) {
    }
}
