/*
 * Checks, under Robolectric, that a video analytics provider attached to a media player logs one
 * heartbeat call for each session step of that player. The test gives the provider metadata,
 * attaches the player, loads an HLS resource, then plays and pauses. It drains the main looper and
 * compares the messages logged under the MediaHeartbeat tag, in order, with an expected list.
 */
package com.adobe.mediacore.videoanalytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerItemConfig;
import com.adobe.mediacore.MediaPlayerStatus;
import com.adobe.mediacore.MediaResource;
import com.solretra.gogovisionsdk.Onboard;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VideoAnalyticsProviderTest {

    @Test
    public void tracksTheSessionPlayAndPauseOfTheAttachedPlayer() throws Exception {
        Onboard.server();
        Context context = RuntimeEnvironment.getApplication();
        MediaPlayer player = new MediaPlayer(context);
        VideoAnalyticsMetadata metadata = new VideoAnalyticsMetadata();
        metadata.trackingServer = "heartbeats.example";
        metadata.videoName = "Title";
        metadata.videoId = "movie-1";
        VideoAnalyticsProvider provider = new VideoAnalyticsProvider(context);
        provider.setVideoAnalyticsMetadata(metadata);
        provider.attachMediaPlayer(player);

        player.replaceCurrentResource(new MediaResource("http://cs.video.media-host.example/media/1001/master.m3u8", MediaResource.Type.HLS, null),
                new MediaPlayerItemConfig(context));
        // prepareToPlay is only reached after this call, which is given the condition that the
        // player's status is INITIALIZED.
        Onboard.until(() -> player.getStatus() == MediaPlayerStatus.INITIALIZED);
        player.prepareToPlay();
        player.play();
        player.pause();
        // Runs the tasks posted to the main looper so that the heartbeat messages are logged
        // before the log is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> tracked = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MediaHeartbeat")) {
            // Drops the tracking server from each message, so "trackPlay at -1.0 s to
            // heartbeats.example" is compared as "trackPlay at -1.0 s".
            tracked.add(item.msg.replace(" to heartbeats.example", ""));
        }
        // The list's toString gives the bracketed, comma-separated form, so the order of the four
        // calls is part of the check.
        assertEquals("[trackSessionEnd at -1.0 s, trackSessionStart {name=Title, id=movie-1, length=5400.0, streamType=vod} at -1.0 s,"
                + " trackPlay at -1.0 s, trackPause at -1.0 s]", tracked.toString());
    }
}
