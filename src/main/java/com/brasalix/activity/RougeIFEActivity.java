/*
 * Hosts the on-board portal in the shell app. initializeActivity listens for shell events and
 * binds the shell service. Once it is bound, onInitServiceComplete sets the loading, error and
 * spinner images, lets the web view take back and forward, waits for the portal's ready signal,
 * puts videos into landscape full screen and loads the rouge_portal_url page into the container.
 * The portal's exit event or a failed binding finishes the screen.
 */
package com.brasalix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.brasalix.R;

import aero.panasonic.inflight.services.IInFlightCallback;
import aero.panasonic.inflight.services.InFlight;
import aero.panasonic.inflight.services.InFlightIntentActions;
import aero.panasonic.inflight.services.InFlightIntentExtras;
import aero.panasonic.inflight.services.shellapp.ShellAppV1;
import aero.panasonic.inflight.services.shellapp.ShellAppV1Events;
import aero.panasonic.inflight.services.shellapp.VideoFullScreenOrientationMode;

/**
 * Hosts the Panasonic on-board portal: the shell app loads the portal page (the setting
 * rouge_portal_url) into the screen's one container, under its splash until the portal says it is
 * ready, and the page's videos go full screen in landscape. Back goes to the portal first (its
 * popups, then its history); the portal's exit closes the screen.
 */
public class RougeIFEActivity extends BaseActivity implements IInFlightCallback {

    /**
     * The instance id the shell service is given for this screen.
     */
    private static final String SHELL_APP = "rouge_shell_app";

    private ShellAppV1 shell;

    private final BroadcastReceiver portalExit = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the portal's exit closes the screen; other shell events on the same action are
            // ignored.
            if (ShellAppV1Events.PORTAL_EXIT.name().equals(intent.getStringExtra(InFlightIntentExtras.EVENT_NAME.getKeyName()))) {
                finish();
            }
        }
    };

    @Override
    protected void initializeActivity(boolean recreation) {
        setHideStatusBar(true);
        setContentView(R.layout.activity_rouge_ife);
        // Registered before binding, so an exit event is caught as soon as the shell sends one.
        LocalBroadcastManager.getInstance(this).registerReceiver(portalExit,
                new IntentFilter(InFlightIntentActions.ACTION_SHELLAPP_EVENT.getIntentAction()));
        ShellAppV1.initService(this, SHELL_APP, this, null);
    }

    @Override
    public void onInitServiceComplete(Object service, String serviceName) {
        shell = (ShellAppV1) service;
        shell.setLoadingScreen(R.drawable.portal_loading);
        shell.setErrorScreen(R.drawable.portal_error);
        shell.setSplashSpinnerResId(R.drawable.portal_spinner);
        shell.setWebViewShouldHandleBack(true);
        shell.setWebViewShouldHandleForward(true);
        shell.setWaitForPortalACK(true);
        shell.setVideoFullScreenMode(VideoFullScreenOrientationMode.FULL_SCREEN_LANDSCAPE);
        shell.load(getString(R.string.rouge_portal_url), findViewById(R.id.portal_container));
    }

    @Override
    public void onInitServiceFailed(String serviceName, InFlight.Error error) {
        log.error("The portal cannot start: " + serviceName + " " + error);
        // Without the shell there is nothing to show, so the screen closes.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Until the shell is bound, or when the portal has nothing to go back to, back falls
        // through to the default handling.
        if (shell == null || !shell.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered here to match the registration in initializeActivity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(portalExit);
        super.onDestroy();
    }
}
