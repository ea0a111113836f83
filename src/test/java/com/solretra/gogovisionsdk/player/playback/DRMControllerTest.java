/*
 * Checks that a refused pre-authorization reaches the error listener as "INDIV_FAIL 3300", and
 * only after the log shows the first DRM reset.
 */
package com.solretra.gogovisionsdk.player.playback;

import static org.junit.Assert.assertEquals;

import com.brasalix.Phone;
import com.solretra.gogovisionsdk.Onboard;
import com.solretra.gogovisionsdk.player.GGVMediaPlayer;
import com.solretra.gogovisionsdk.player.GGVMediaPlayerFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.gogo.GogoServer;

@RunWith(RobolectricTestRunner.class)
public class DRMControllerTest {

    @Test
    public void aRefusedPreAuthorizationIsReportedOnceItsDrmResetAndRetryAreRefusedToo() throws Exception {
        GogoServer server = Onboard.server();
        // resetCount is static, so it is set to zero first; otherwise resets from an earlier test
        // would change the logged count from 1.
        ReflectionHelpers.setStaticField(DRMController.class, "resetCount", 0);
        GGVMediaPlayer player = GGVMediaPlayerFactory.createPlayerFromMediaId(Phone.context(), "1001", "en-US");
        List<String> errors = new ArrayList<>();
        player.setOnErrorListener((mp, failureReason, what) -> errors.add(failureReason + " " + what));

        player.prepare();
        Onboard.until(() -> server.logs().toString().contains("DRM Reset count: 1") && !errors.isEmpty());
        // Idling a little longer gives a second error report the chance to arrive, so the
        // assertion shows that the error is reported exactly once.
        Phone.idle(300);
        assertEquals("[INDIV_FAIL 3300]", errors.toString());
        player.release();
    }
}
