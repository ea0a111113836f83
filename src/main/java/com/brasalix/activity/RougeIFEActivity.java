package com.brasalix.activity;

/**
 * Hosts the Panasonic on-board portal.
 */
public class RougeIFEActivity extends BaseActivity {

    @Override
    protected void initializeActivity(boolean recreation) {
    }
}
