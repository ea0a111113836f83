/*
 * Each test gets a PortalSeat whose page has loaded. It then checks the LoadingView's images, the
 * reload count on the page's shadow, or the IfApi answers that seat.call returns.
 */
package aero.panasonic.inflight.services.shellapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.brasalix.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The portal page in the shell app: its splash until the portal says it is ready, its reload after
 * a loading error, and the page's IfApi calls (event and feature support, popups).
 */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {

    private final PortalSeat seat;

    public PortalTest() throws Exception {
        seat = new PortalSeat();
    }

    /**
     * Reads a LoadingView child by index: index 1 shows while the portal loads, and index 2 shows
     * after a loading error.
     */
    private View image(int index) {
        return ((ViewGroup) Phone.find(seat.activity.getWindow().getDecorView(), LoadingView.class)).getChildAt(index);
    }

    @Test
    public void theSplashStaysWhileThePortalLoadsUntilThePortalSaysItIsReady() throws Exception {
        assertEquals(View.VISIBLE, Phone.find(seat.activity.getWindow().getDecorView(), LoadingView.class).getVisibility());
        assertEquals(View.VISIBLE, image(1).getVisibility());

        // The version notification returns null, yet once the looper runs it hides all three
        // splash images.
        assertNull(seat.call("ifapi.portal.notification", "{\"message\":\"ifapi.portal.version\",\"value\":\"2.1\"}"));
        Phone.idle();

        assertEquals(View.GONE, image(0).getVisibility());
        assertEquals(View.GONE, image(1).getVisibility());
        assertEquals(View.GONE, image(2).getVisibility());
    }

    @Test
    public void aLoadingErrorShowsTheErrorImageAndReloadsThePortalFiveSecondsLater() {
        // -2 is WebViewClient.ERROR_HOST_LOOKUP.
        shadowOf(seat.page).getWebViewClient().onReceivedError(seat.page, -2, "no host", seat.page.getUrl());
        Phone.idle();

        assertEquals(View.VISIBLE, image(2).getVisibility());
        assertEquals(View.GONE, image(1).getVisibility());
        // 4 s of looper time falls short of the five-second delay, so nothing has reloaded yet.
        // 1.5 s more passes the delay and gives exactly one reload.
        Phone.idle(4000);
        assertEquals(0, shadowOf(seat.page).getReloadInvocations());
        Phone.idle(1500);
        assertEquals(1, shadowOf(seat.page).getReloadInvocations());
    }

    @Test
    public void thePageAsksForEventsAndFeaturesAndOpensAPopupThatCallsItBackWhenItCloses() throws Exception {
        // Support answers come back as the text "true" or "false".
        assertEquals("true", seat.call("ifapi.hasEventSupport", "{\"event\":\"inflight.app.pa_state\"}"));
        assertEquals("false", seat.call("ifapi.hasEventSupport", "{\"event\":\"inflight.app.seatbelt\"}"));
        assertEquals("true", seat.call("ifapi.hasFeatureSupport", "{\"name\":\"inflight.app.feature.avod.fixed_position\"}"));

        seat.call("ifapi.openPopup", "{\"url\":\"https://air.onboard.example/portal/index.html\",\"width\":200,\"height\":100}");
        Phone.idle();
        // The view with id 99995 holds opened popups. The call adds one BridgeWebView, which loads
        // the requested address.
        ViewGroup popups = seat.activity.findViewById(99995);
        assertEquals(1, popups.getChildCount());
        BridgeWebView popup = (BridgeWebView) popups.getChildAt(0);
        assertEquals("https://air.onboard.example/portal/index.html", shadowOf(popup).getLastLoadedUrl());

        // The popup's own close call removes it. The opener's page then gets the callback for uid
        // "7", the id that seat.call sends with every request, with an empty result.
        Phone.callPage(popup, "{\"method\":\"ifapi.closePopup\",\"method_arguments\":\"\"}");
        Phone.idle();
        assertEquals(0, popups.getChildCount());
        assertEquals("javascript:InFlight.SDK.V1.AppBridge.callback(\"7\", \"\");", seat.lastScript());
    }

    @Test
    public void ifApiCallsWithoutTheirArgumentsOrUnknownDoNothing() throws Exception {
        // openPopup without a url, hasEventSupport without its event, a notification without a
        // message, an unknown method and text that is not JSON each return null. None of them
        // opens a popup or hides the loading image.
        assertNull(seat.call("ifapi.openPopup", "{\"x\":10}"));
        assertNull(seat.call("ifapi.hasEventSupport", ""));
        assertNull(seat.call("ifapi.portal.notification", "{\"value\":\"2.1\"}"));
        assertNull(seat.call("ifapi.nothing", "{}"));
        assertNull(Phone.callPage(seat.page, "not json"));
        Phone.idle();
        assertEquals(0, ((ViewGroup) seat.activity.findViewById(99995)).getChildCount());
        assertEquals(View.VISIBLE, image(1).getVisibility());
    }
}
