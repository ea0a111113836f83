/*
 * Plays one title from the portal's app data in a full-screen player. initializeActivity builds
 * the player, its media controller and a passenger-announcement listener, then starts preparing.
 * onPrepared starts playback unless an announcement is already on. Three flags tie playback to the
 * lifecycle and to announcements: prepared, resumed and startOnResume, which holds a start put off
 * because an announcement ended while the screen was paused. Any player error, bad app data
 * included, leaves for the splash screen. The options view lists the audio tracks and subtitles
 * and is refreshed after each choice.
 */
package com.brasalix.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brasalix.Constants;
import com.brasalix.R;
import com.brasalix.control.MediaOptionsController;
import com.brasalix.exception.BadDataException;
import com.brasalix.view.MediaOptionsView;
import com.solretra.gogovisionsdk.GogoVisionSDK;
import com.solretra.gogovisionsdk.constants.GVErrorCode;
import com.solretra.gogovisionsdk.events.GGVEventFactory;
import com.solretra.gogovisionsdk.events.GGVPAEvent;
import com.solretra.gogovisionsdk.player.GGVMediaPlayer;
import com.solretra.gogovisionsdk.player.GGVMediaPlayerFactory;

/**
 * Plays the Gogo title that the portal's deep link names in its "appData" extra: the player's
 * view under a media controller whose caption button opens the audio and subtitle options, a pause
 * while a passenger announcement (PA) is on, and the player suspended while the screen is hidden.
 * A player error ends it and goes back to the splash screen with the crash extra.
 */
public class GogoVisionIFEActivity extends BaseActivity implements GGVMediaPlayer.OnPreparedListener,
        GGVMediaPlayer.OnErrorListener, GGVMediaPlayer.OnBufferingUpdateListener, GGVPAEvent.OnPAOverrideUpdate,
        MediaOptionsView.OnMediaOptionSelectedListener, MediaOptionsController.MediaOptionsControllerListener {

    private GGVMediaPlayer player;
    private GGVPAEvent paEvent;
    private MediaOptionsController controller;
    private MediaOptionsView mediaOptionsView;
    private View progress;
    private View paOverlay;
    /**
     * Set once the player reports it is prepared; an announcement ending before that only hides
     * the overlay.
     */
    private boolean prepared;
    private boolean resumed;
    /**
     * A start owed because an announcement ended while the screen was paused; onResume carries it
     * out, and a new announcement cancels it.
     */
    private boolean startOnResume;

    @Override
    protected void initializeActivity(boolean recreation) throws BadDataException {
        String appData = getIntent().getStringExtra(Constants.INTENT_EXTRA_APP_DATA);
        // Without app data there is nothing to play, so nothing is built.
        if (appData == null) {
            throw new BadDataException(null, String.class);
        }
        setHideStatusBar(true);
        setContentView(R.layout.activity_gogo_vision_ife);
        ViewGroup container = findViewById(R.id.player_container);
        progress = findViewById(R.id.player_progress);
        paOverlay = findViewById(R.id.pa_overlay);
        mediaOptionsView = findViewById(R.id.media_options);
        mediaOptionsView.setOnMediaOptionSelectedListener(this);

        // The SDK is set up before any player is created from it.
        GogoVisionSDK.initialize(getApplicationContext());
        try {
            player = GGVMediaPlayerFactory.createPlayerFromAppData(this, appData);
        } catch (IllegalArgumentException e) {
            // Bad app data takes the same path as a player error, with no player. The player and
            // controller fields stay null, which is why the lifecycle and touch handlers check for
            // null.
            onError(null, GVErrorCode.INVALID_APP_DATA, 0);
            return;
        }
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(mp -> finish());
        player.setOnBufferingUpdateListener(this);
        // The spinner is hidden on a playback event, in addition to the buffering callbacks below.
        player.setOnPlaybackEventListener(() -> progress.setVisibility(View.GONE));
        player.setOnLicenseAvailableListener((key, from, to) -> log.info("Licence for " + key + " until " + to));
        // Index 0 puts the player's view beneath any other children of the container.
        container.addView(player.getView(), 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        controller = new MediaOptionsController(this);
        controller.setMediaPlayer(player.getMediaPlayerWithMediaControl());
        controller.setAnchorView(container);
        controller.setmMediaOptionsControllerListener(this);
        controller.setMediaOptionsButtonListener(this::showMediaOptions);

        // The announcement listener exists before prepare, so onPrepared can read the last
        // announcement state.
        paEvent = GGVEventFactory.createRequest();
        paEvent.addPAOverrideListener(this);
        player.prepare();
    }

    @Override
    public void onPrepared(GGVMediaPlayer mp) {
        prepared = true;
        // If an announcement began before preparing ended, playback does not start; it waits for
        // onPAOverrideOff.
        if (paEvent.getLastPAState() == GGVPAEvent.GGVPAState.PA_ON) {
            onPAOverrideOn();
        } else {
            mp.start();
        }
        controller.show();
    }

    @Override
    public boolean onError(GGVMediaPlayer mp, GVErrorCode failureReason, int whatMessage) {
        // Once the activity is finishing, a further error launches nothing, so the splash screen
        // opens at most once.
        if (!isFinishing()) {
            log.error("Gogo player error: " + failureReason + " (" + whatMessage + ")");
            Intent intent = new Intent(this, SplashScreenActivity.class);
            // With CLEAR_TOP, if a splash screen is already in the task, the activities above it
            // are closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(Constants.GOGO_CRASH_EXTRA, failureReason + " (" + whatMessage + ")");
            startActivity(intent);
            finish();
        }
        return true;
    }

    @Override
    public void onBufferEmpty(GGVMediaPlayer mediaPlayer) {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBufferPrepared(GGVMediaPlayer mediaPlayer) {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onBufferingComplete(GGVMediaPlayer mediaPlayer) {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onPAOverrideOn() {
        paOverlay.setVisibility(View.VISIBLE);
        // Dropping a start that is owed keeps the next onResume from starting playback under the
        // announcement.
        startOnResume = false;
        player.pause();
    }

    @Override
    public void onPAOverrideOff() {
        paOverlay.setVisibility(View.GONE);
        // Playback restarts only when the player is prepared and the screen is resumed. Prepared
        // but paused puts the start off to onResume. Not yet prepared leaves it to onPrepared.
        if (prepared && resumed) {
            player.start();
        } else if (prepared) {
            startOnResume = true;
        }
    }

    private void showMediaOptions() {
        // Tracks and subtitles are read fresh from the player each time the options open.
        mediaOptionsView.setAudioTracks(player.getAudioTracks());
        mediaOptionsView.setSubtitles(player.getSubtitleOptions());
        mediaOptionsView.setVisibility(View.VISIBLE);
        controller.show(0);
    }

    @Override
    public void onShowMediaOptionsView() {
        // The options open from the controller's caption button, not with the controls.
    }

    @Override
    public void onHideMediaOptionsView() {
        mediaOptionsView.setVisibility(View.GONE);
    }

    @Override
    public void onClose() {
        controller.hide();
    }

    @Override
    public void onAudioTrackSelected(int position) {
        // A negative position changes nothing but still refreshes the list from the player.
        if (position >= 0) {
            player.setAudioTrack(player.getAudioTracks().get(position));
        }
        mediaOptionsView.setAudioTracks(player.getAudioTracks());
    }

    @Override
    public void onEmptySubtitleOptionSelected() {
        player.showSubtitles(false);
        mediaOptionsView.setSubtitles(player.getSubtitleOptions());
    }

    @Override
    public void onSubtitleSelected(int position) {
        if (position >= 0) {
            // Choosing a subtitle also turns subtitles on, undoing an earlier choice of none.
            player.setSubtitleOption(player.getSubtitleOptions().get(position));
            player.showSubtitles(true);
        }
        mediaOptionsView.setSubtitles(player.getSubtitleOptions());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity brings the controller back, once it exists.
        if (controller != null) {
            controller.show();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (player != null) {
            // Paused before being suspended. onResume restores the player but starts it only if a
            // start is owed, so coming back from the background does not by itself resume
            // playback.
            player.pause();
            player.suspend();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (player != null) {
            player.restore();
            if (startOnResume) {
                startOnResume = false;
                player.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (paEvent != null) {
            // The listener is removed before release, so no announcement reaches a released
            // player.
            paEvent.removePAOverrideListener(this);
        }
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
