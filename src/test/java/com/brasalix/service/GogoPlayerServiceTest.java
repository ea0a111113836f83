/*
 * Robolectric tests of what launchPlayer does on the gogoinflight SSID. When the on-board server
 * answers, the portal URL is opened with ACTION_VIEW. When the video service is off or the server
 * is stopped, the warning dialog shows and nothing is started. onGogoWifi clears the network
 * service's static instance before joining the Wi-Fi and allowing location. The service's log
 * lines under its tag record which checks ran.
 */
package com.brasalix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brasalix.Phone;
import com.brasalix.R;
import com.brasalix.activity.RougePlayerActivity;
import com.solretra.gogovisionsdk.Onboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.gogo.GogoServer;

@RunWith(RobolectricTestRunner.class)
public class GogoPlayerServiceTest {

    /** The player screen, behind its expiry dialog, on the aircraft's Wi-Fi with the location allowed. */
    private static RougePlayerActivity onGogoWifi() throws Exception {
        // The app's network service keeps the Wi-Fi of the first application it was given; each test's is new.
        Field shared = NetworkService.class.getDeclaredField("networkService");
        shared.setAccessible(true);
        // A static field takes null as the target object.
        shared.set(null, null);
        Phone.joinWifi("gogoinflight");
        Phone.allowLocation();
        return (RougePlayerActivity) new Phone().launch();
    }

    @Test
    public void flightAndVideoServiceOpenThePortal() throws Exception {
        Onboard.server();
        RougePlayerActivity shown = onGogoWifi();
        shown.launchPlayer();
        // The portal is started asynchronously, so the test waits for an activity to be started
        // before taking it.
        Onboard.until(() -> shadowOf(shown).peekNextStartedActivity() != null);

        Intent portal = shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://portal.onboard.example/portal/", portal.getAction() + " " + portal.getDataString());
    }

    @Test
    public void noVideoServiceOrNoServerShowsTheWarning() throws Exception {
        GogoServer server = Onboard.server();
        server.setVideoService(false);
        RougePlayerActivity shown = onGogoWifi();
        // The warning as Phone.texts renders it, in list form: title, message and OK.
        String warning = "[" + shown.getString(R.string.rouge_player_warning_title) + ", " + shown.getString(R.string.rouge_player_warning_message)
                + ", " + shown.getString(R.string.ok) + "]";
        shown.launchPlayer();
        Onboard.until(() -> Phone.texts(shown).toString().equals(warning));
        String videoServiceOff = Phone.texts(shown).toString();
        // The first warning is dismissed so the second launch shows its own dialog. The server is
        // then stopped so the connection itself fails.
        Phone.dialog().dismiss();
        server.stop();
        shown.launchPlayer();
        Onboard.until(() -> Phone.texts(shown).toString().equals(warning));

        assertEquals(warning, videoServiceOff);
        assertEquals(warning, Phone.texts(shown).toString());
        assertNull(shadowOf(shown).getNextStartedActivity());
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GogoPlayerService")) {
            logged.add(item.msg);
        }
        // The first run passes the flight check and finds the video service off. The second fails
        // at the flight status check with connection refused and logs no video result.
        assertEquals("[checking video service, isFlighttrue, gogo video service not available, "
                + "checking video service, GGVASRequest error:Connection refused(FLIGHT_STATUS_CHECK)]", logged.toString());
    }
}
