/*
 * Checks how a playing VOD player reacts to audio focus changes, using the Seat harness and
 * Robolectric's shadow AudioManager. The test takes the listener from the player's last focus
 * request and calls it directly, then checks the music volume, the paused state and the abandoned
 * request.
 */
package aero.panasonic.inflight.services.mediaplayer;

import static aero.panasonic.inflight.services.mediaplayer.Seat.autoplay;
import static aero.panasonic.inflight.services.mediaplayer.Seat.uris;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusManagerTest {

    @Test
    public void losingTheAudioFocusPausesDuckingMutesGainingItRestoresTheVolumeAndAStopGivesItBack() throws Exception {
        Seat seat = new Seat();
        AudioManager audio = (AudioManager) seat.activity.getSystemService(Context.AUDIO_SERVICE);
        // Starting the music volume at 7 lets the test tell a mute (0) from a restore (7).
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        MediaPlayerV1 player = seat.player("vod", MediaPlayerType.VOD);
        player.loadMedia(uris("/vod/1001"), autoplay());
        seat.awaitEvent("vod", "PLAYING");
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        // Ducking mutes the music stream rather than lowering it, and regaining focus puts back
        // the earlier volume of 7.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A full loss pauses the player with a PAUSE event; a later play() resumes it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        seat.awaitEvent("vod", "PAUSE");
        assertTrue(player.paused());
        player.play();
        seat.await(() -> !player.paused());

        player.stop();
        seat.awaitEvent("vod", "STOP");
        // Stopping the player gives the audio focus back, which shows up as an abandoned request.
        assertNotNull(shadowOf(audio).getLastAbandonedAudioFocusRequest());
    }
}
