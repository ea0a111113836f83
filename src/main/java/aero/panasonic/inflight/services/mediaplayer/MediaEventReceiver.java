/*
 * Receives media player broadcasts for MediaControlWidgets and maps each event name to field
 * updates and view changes on that widget. Playback and playlist events mostly end in show, which
 * refreshes every control. Metadata and seek events decide which of the subtitle, soundtrack,
 * skip-ad, seek bar and time-label views are visible. As a Runnable it also finishes an exit: when
 * a STOP event follows a stop requested by the exit button, it posts itself to hide the player.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;
import aero.panasonic.inflight.services.utils.SortedMediaMetaData;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class MediaEventReceiver extends BroadcastReceiver implements Runnable {

    private MediaControlWidgets outer;

    MediaEventReceiver(MediaControlWidgets outer) {
        this.outer = outer;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Every branch compares this extra with an event's name; an event not listed here is
        // ignored.
        String intentEventName = intent.getStringExtra("eventName");

        if (intentEventName.equals(MediaPlayerV1Events.PAUSE.toString())
                || intentEventName.equals(MediaPlayerV1Events.PLAYING.toString())) {
            // Pause and play changes only refresh the controls, which includes swapping the
            // play/pause icon.
            outer.show(outer.showTimeout);
        } else if (intentEventName.equals(MediaPlayerV1Events.DURATION_CHANGE.toString())) {
            if (outer.mediaPlayerRef != null && outer.mediaPlayerRef.get() != null) {
                outer.duration = outer.mediaPlayerRef.get().getDuration();
            }
            // The duration becomes the seek bar maximum, so seek bar progress uses the player's
            // time units.
            outer.progressBar.setMax((int) outer.duration);
        } else if (intentEventName.equals(MediaPlayerV1Events.TIME_UPDATE.toString())) {
            Bundle extras = intent.getBundleExtra("data");
            // Missing currentTime reads as 0; updateProgress then posts the position unless a drag
            // is in progress.
            outer.time = extras.getLong("currentTime", 0);
            outer.updateProgress((int) outer.time);
        } else if (intentEventName.equals(MediaPlayerV1Events.SEEK_RANGE_CHANGE.toString())) {
            Bundle extras = intent.getBundleExtra("data");
            // Stored for the skip-ad decision in LOADED_META_DATA; a missing value reads as 0.
            outer.seekRange = extras.getLong("seek_range_info", 0);
        } else if (intentEventName.equals(MediaPlayerV1Events.CAN_SEEK.toString())) {
            if (outer.mediaPlayerRef != null && outer.mediaPlayerRef.get() != null) {
                // Only seekable media change anything: an advertisement shows the skip button and
                // locks the seek bar, and other media hide the button and unlock and show the bar.
                if (outer.mediaPlayerRef.get().isMediaSeekable()) {
                    if (outer.mediaPlayerRef.get().isAdvertisement()) {
                        if (outer.skipAdButton != null) {
                            outer.skipAdButton.setVisibility(View.VISIBLE);
                        }
                        outer.progressBar.setEnabled(false);
                    } else {
                        if (outer.skipAdButton != null) {
                            outer.skipAdButton.setVisibility(View.GONE);
                        }
                        outer.progressBar.setEnabled(true);
                        outer.progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (intentEventName.equals(MediaPlayerV1Events.LOAD_START.toString())) {
            if (outer.skipAdButton != null) {
                outer.skipAdButton.setVisibility(View.GONE);
            }
        } else if (intentEventName.equals(MediaPlayerV1Events.READY.toString())) {
            if (outer.mediaPlayerRef != null && outer.mediaPlayerRef.get() != null
                    && outer.mediaPlayerRef.get().playlistGetInfo() != null) {
                outer.playlistCount = outer.mediaPlayerRef.get().playlistGetInfo().size();
                outer.playlistIndex = outer.mediaPlayerRef.get().playlistGetCurrentItemIndex();
                // A newly ready item clears any stale seeking flag and resets the position before
                // the controls are shown.
                outer.seeking = false;
                outer.updateProgress(0);
                outer.progressBar.setMax(0);
                outer.show(outer.showTimeout);
            }
        } else if (intentEventName.equals(MediaPlayerV1Events.PLAYLIST_CHANGE.toString())) {
            if (outer.mediaPlayerRef != null && outer.mediaPlayerRef.get() != null
                    && outer.mediaPlayerRef.get().playlistGetInfo() != null) {
                outer.playlistCount = outer.mediaPlayerRef.get().playlistGetInfo().size();
                outer.playlistIndex = outer.mediaPlayerRef.get().playlistGetCurrentItemIndex();
                outer.show(outer.showTimeout);
            }
        } else if (intentEventName.equals(MediaPlayerV1Events.PLAYLIST_INDEX_CHANGE.toString())) {
            if (outer.mediaPlayerRef != null && outer.mediaPlayerRef.get() != null
                    && outer.mediaPlayerRef.get().playlistGetInfo() != null) {
                outer.playlistCount = outer.mediaPlayerRef.get().playlistGetInfo().size();
                outer.playlistIndex = outer.mediaPlayerRef.get().playlistGetCurrentItemIndex();
                // Moving to another item also clears seeking, so the new item's time updates move
                // the bar.
                outer.seeking = false;
                outer.show(outer.showTimeout);
            }
        } else if (intentEventName.equals(MediaPlayerV1Events.SEEKING.toString())) {
            outer.seeking = true;
        } else if (intentEventName.equals(MediaPlayerV1Events.SEEK_COMPLETE.toString())) {
            outer.seeking = false;
        } else if (intentEventName.equals(MediaPlayerV1Events.FULL_SCREEN_CHANGE.toString())) {
            outer.show(outer.showTimeout);
        } else if (intentEventName.equals(MediaPlayerV1Events.PLAYLIST_REPEAT_MODE_CHANGE
                .toString())) {
            if (outer.mediaPlayerRef != null && outer.mediaPlayerRef.get() != null) {
                // The repeat mode is stored and the controls are refreshed; the log line prints a
                // constant.
                outer.mRepeatMode = outer.mediaPlayerRef.get().playlistGetRepeatMode();
            }
            outer.show(outer.showTimeout);
            Log.v(MediaControlWidgets.TAG, "RepeatMode " + false);
        } else if (intentEventName.equals(MediaPlayerV1Events.STOP.toString())) {
            // After an exit-button stop, this receiver is posted as the UI task that hides the
            // player. Any other stop resets the icon and position and shows the controls.
            if (outer.stopRequested) {
                outer.uiHandler.post(this);
            } else {
                outer.updatePlayPauseIcon();
                outer.updateProgress(0);
                outer.show(outer.showTimeout);
            }
        } else if (intentEventName.equals(MediaPlayerV1Events.LOADED_META_DATA.toString())) {
            // New media start at time 0, so the skip-ad test below runs with time 0.
            outer.time = 0;
            Bundle extras = intent.getBundleExtra("data");
            // Metadata arrives as a parcel under this key; the subtitle and soundtrack dialogs
            // read it later.
            outer.metaData = (SortedMediaMetaData) extras.getParcelable("internal1");

            if (outer.metaData != null) {
                // The subtitle button is shown for any non-empty map and hidden when the map is
                // empty or missing. The flag lets later refreshes keep that choice.
                if (outer.metaData.getMetaDataSubtitle() != null) {
                    if (outer.metaData.getMetaDataSubtitle().isEmpty()) {
                        outer.subtitlesEnabled = false;
                        outer.subtitlesButton.setEnabled(false);
                        outer.subtitlesButton.setVisibility(View.GONE);
                    } else {
                        outer.subtitlesEnabled = true;
                        outer.subtitlesButton.setEnabled(true);
                        outer.subtitlesButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    outer.subtitlesEnabled = false;
                    outer.subtitlesButton.setEnabled(false);
                    outer.subtitlesButton.setVisibility(View.GONE);
                }

                if (outer.metaData.getMetaDataSoundTrack() != null) {
                    // The soundtrack button needs at least two tracks, since a single track offers
                    // no choice; size 1 hides it just as an empty map does.
                    if (outer.metaData.getMetaDataSoundTrack().isEmpty() ||
                            outer.metaData.getMetaDataSoundTrack().size() <= 1) {
                        outer.soundTrackEnabled = false;
                        outer.soundTrackButton.setEnabled(false);
                        outer.soundTrackButton.setVisibility(View.GONE);
                    } else {
                        outer.soundTrackEnabled = true;
                        outer.soundTrackButton.setEnabled(true);
                        outer.soundTrackButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    outer.soundTrackEnabled = false;
                    outer.soundTrackButton.setEnabled(false);
                    outer.soundTrackButton.setVisibility(View.GONE);
                }
            }

            if (outer.mediaPlayerRef != null && outer.mediaPlayerRef.get() != null
                    && outer.mediaPlayerRef.get().isMediaSeekable()) {
                Log.v(MediaControlWidgets.TAG, "LOADED_METADATA: " + outer.mediaPlayerRef.get().isAdvertisement());
                if (outer.mediaPlayerRef.get().isAdvertisement()) {
                    if (outer.skipAdButton != null) {
                        boolean enabled = false;
                        // All three conditions must hold: fast-forward enabled, a received seek
                        // range, and time past that range. Then skip-ad is shown and the seek bar
                        // locked; otherwise the button hides and the bar stays usable.
                        if (outer.useFastForward && outer.seekRange != -1 &&
                                outer.time > outer.seekRange) {
                            enabled = true;
                        }
                        Log.v(MediaControlWidgets.TAG, "mUseFastForward: " + outer.useFastForward
                                + ", is enabled: " + outer.progressBar.isEnabled());
                        Log.v(MediaControlWidgets.TAG, "mSeekRange: " + outer.seekRange
                                + ", is enabled: " + outer.progressBar.isEnabled());
                        Log.v(MediaControlWidgets.TAG, "time: " + outer.time
                                + ", is enabled: " + outer.progressBar.isEnabled());
                        Log.v(MediaControlWidgets.TAG, "isSeekingAllowed(): " + enabled
                                + ", is enabled: " + outer.progressBar.isEnabled());
                        if (enabled) {
                            outer.skipAdButton.setVisibility(View.VISIBLE);
                            outer.progressBar.setEnabled(false);
                        } else {
                            outer.skipAdButton.setVisibility(View.GONE);
                            outer.progressBar.setEnabled(true);
                        }
                    }
                } else {
                    if (outer.skipAdButton != null) {
                        outer.skipAdButton.setVisibility(View.GONE);
                        outer.progressBar.setEnabled(true);
                    }
                }
                // Seekable media show the seek bar and both time labels, and other media hide all
                // three.
                if (outer.progressBar != null) {
                    outer.progressBar.setVisibility(View.VISIBLE);
                }
                if (outer.durationLabel != null) {
                    outer.durationLabel.setVisibility(View.VISIBLE);
                }
                if (outer.positionLabel != null) {
                    outer.positionLabel.setVisibility(View.VISIBLE);
                }
            } else {
                if (outer.progressBar != null) {
                    outer.progressBar.setVisibility(View.GONE);
                }
                if (outer.durationLabel != null) {
                    outer.durationLabel.setVisibility(View.GONE);
                }
                if (outer.positionLabel != null) {
                    outer.positionLabel.setVisibility(View.GONE);
                }
            }
        } else if (intentEventName.equals(MediaPlayerV1Events.ENDED.toString())) {
            // Ending an item or the whole playlist always removes the skip-ad button.
            if (outer.skipAdButton != null) {
                outer.skipAdButton.setVisibility(View.GONE);
            }
        } else if (intentEventName.equals(MediaPlayerV1Events.PLAYLIST_END.toString())) {
            if (outer.skipAdButton != null) {
                outer.skipAdButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Call the MediaPlayer hide method
     */
    @Override
    public final void run() {
        // Runs on the UI thread after an exit-button stop; clearing the flag makes later STOP
        // events refresh the controls again.
        if (outer.mediaPlayerRef != null && outer.mediaPlayerRef.get() != null) {
            outer.mediaPlayerRef.get().hide();
        }
        outer.stopRequested = false;
    }
}
