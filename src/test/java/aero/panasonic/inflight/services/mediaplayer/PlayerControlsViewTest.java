/*
 * Checks the native control bar built when the player is initialized through the overload taking a
 * null String. Each test gets a player with two items playing, then clicks the bar's buttons,
 * popups and seek bar. It then waits on the player's state, the music stream volume or the IFE
 * system's PA flag. Button images arrive from the air server asynchronously, so the first test
 * polls while advancing the clock.
 */
package aero.panasonic.inflight.services.mediaplayer;

import static aero.panasonic.inflight.services.mediaplayer.MediaPlayerV1Test.find;
import static aero.panasonic.inflight.services.mediaplayer.Seat.autoplay;
import static aero.panasonic.inflight.services.mediaplayer.Seat.uris;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The native controls of the skin JSON (native_skin.json), with their images from the air server. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsViewTest {

    private static PlayerControlsView skinned(Seat seat, MediaPlayerV1 player) throws Exception {
        // The (String) null cast selects the five-argument initialize overload. The controls view
        // appears in the screen later, so it is awaited before loading.
        player.initialize(MediaPlayerType.VOD, new Rect(0, 0, 640, 360), null, (String) null, seat.screen);
        seat.await(() -> find(seat.screen, PlayerControlsView.class) != null);
        // Two items are loaded so the next button has a second item, /vod/1002, to move to.
        player.loadMedia(uris("/vod/1001", "/vod/1002"), autoplay());
        seat.awaitEvent("vod", "PLAYING");
        return find(seat.screen, PlayerControlsView.class);
    }

    private static void choose(PopupRadioGroup popup, String label) {
        // Each pass takes the first radio button left in the popup. A button whose text differs
        // from the label is removed from its parent, so the next pass finds the one after it. With
        // no match, find returns null and reading its text throws, ending the test.
        for (View view = popup.getContentView(); ; ) {
            RadioButton button = find(view, RadioButton.class);
            if (button.getText().toString().equals(label)) {
                button.performClick();
                return;
            }
            ((ViewGroup) button.getParent()).removeView(button);
        }
    }

    @Test
    public void theSkinsButtonsShowTheAirServersImagesAndDriveThePlayer() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod");
        PlayerControlsView controls = skinned(seat, player);
        seat.await(() -> {
            // Volley's image loader hands the images over in batches 100 ms apart.
            seat.advance(Duration.ofMillis(100));
            // Polls until the pause button holds a state list drawable with at least one state,
            // meaning the skin's images have been applied.
            return controls.getPauseButton().getDrawable() instanceof StateListDrawable
                    && ((StateListDrawable) controls.getPauseButton().getDrawable()).getStateCount() > 0;
        });
        // While playing, the play button is gone; after PAUSE it becomes visible again.
        assertEquals(View.GONE, controls.getPlayButton().getVisibility());
        controls.getPauseButton().performClick();
        seat.awaitEvent("vod", "PAUSE");
        seat.await(() -> controls.getPlayButton().getVisibility() == View.VISIBLE);
        controls.getPlayButton().performClick();
        seat.await(() -> !player.paused());
        // Next loads /vod/1002, recognised by its 90-second duration.
        controls.getNextButton().performClick();
        seat.await(() -> player.getDuration() == 90);
        controls.getStopButton().performClick();
        seat.awaitEvent("vod", "STOP");
    }

    @Test
    public void theVolumeBarSetsTheMusicVolumeAndTheSoundIndicatorMutesIt() throws Exception {
        Seat seat = new Seat();
        AudioManager audio = (AudioManager) seat.activity.getSystemService(Context.AUDIO_SERVICE);
        PlayerControlsView controls = skinned(seat, seat.player("vod"));
        SeekBar volume = (SeekBar) controls.getVolumeSeekBar();
        volume.setProgress(9);
        // The listener is called directly with fromUser true, as a drag would report it, and the
        // music stream follows to 9.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 9, true);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        SoundIndicatorView mute = find(controls, SoundIndicatorView.class);
        // The first click mutes the stream to 0; the second restores the 9 set before.
        mute.performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        mute.performClick();
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void thePopupsChooseTheSoundtrackTheSubtitleAndCaptionsByTheSkinsLanguageNames() throws Exception {
        Seat seat = new Seat();
        MediaPlayerV1 player = seat.player("vod");
        PlayerControlsView controls = skinned(seat, player);
        controls.getSoundtrackButton().performClick();
        // Entries are chosen by the skin's display names, while the player reports the language
        // codes fr and es.
        choose(controls.soundtrackPopup, "Fran\u00e7ais");
        seat.await(() -> "fr".equals(player.getSoundTrack()));
        controls.getSubtitleButton().performClick();
        choose(controls.subtitlePopup, "Espa\u00f1ol");
        seat.await(() -> "es".equals(player.getSubtitle()));
        controls.getSubtitleButton().performClick();
        // Closed captions are an entry of the subtitle popup, not a separate button.
        choose(controls.subtitlePopup, "Closed Caption");
        seat.await(player::isClosedCaptionEnabled);
    }

    @Test
    public void aPaShowsItsOverlayInPlaceOfTheControls() throws Exception {
        Seat seat = new Seat();
        PlayerControlsView controls = skinned(seat, seat.player("vod"));
        // PA on (1) shows the overlay and hides the autohide controls; PA off (0) reverses both.
        seat.ife.setPa(1);
        seat.await(controls::isPAOverlayVisible);
        assertEquals(View.GONE, controls.autohideView.getVisibility());
        seat.ife.setPa(0);
        seat.await(() -> !controls.isPAOverlayVisible());
        assertTrue(controls.autohideView.getVisibility() == View.VISIBLE);
    }
}
