/*
 * Robolectric tests of RougeIFEActivity with the IFE system started. The constructor builds the
 * screen, finds the portal WebView inside the portal container and marks its first page loaded,
 * and leave() destroys the screen afterwards. call() sends the page a JSON message with a method
 * name, its arguments as a quoted JSON string and a fixed uid. The tests use it to open a popup
 * and to post portal notifications.
 */
package com.brasalix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.brasalix.Phone;
import com.brasalix.R;

import aero.panasonic.inflight.services.shellapp.ShellAppV1;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.ife.IfeSystem;

/**
 * The Rouge portal's screen: the portal page of its setting in its container; back goes to the
 * portal first; the portal's exit closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RougeIFEActivityTest {

    private final ActivityController<RougeIFEActivity> controller;
    private final RougeIFEActivity activity;
    private final WebView page;

    /**
     * JUnit makes a new instance for each test, so setting up in the constructor gives every test
     * its own screen and page.
     */
    public RougeIFEActivityTest() {
        IfeSystem.start();
        controller = Robolectric.buildActivity(RougeIFEActivity.class).setup();
        activity = controller.get();
        Phone.idle();
        page = Phone.find(activity.findViewById(R.id.portal_container), WebView.class);
        Phone.pageLoaded(page, true);
    }

    @After
    public void leave() {
        controller.destroy();
    }

    private String call(String method, String arguments) throws ReflectiveOperationException {
        // method_arguments is a string that holds JSON, so the arguments are quoted rather than
        // embedded. For example, {"url":"x"} is sent as "{\"url\":\"x\"}".
        return Phone.callPage(page, "{\"method\":\"" + method + "\",\"method_arguments\":" + org.json.JSONObject.quote(arguments) + ",\"uid\":\"3\"}");
    }

    @Test
    public void backClosesThePortalsPopupThenGoesBackInItsPagesThenLeavesAndTheShellGoesForwardAndReloads() throws Exception {
        assertEquals(activity.getString(R.string.rouge_portal_url), page.getUrl());
        page.loadUrl("https://air.onboard.example/portal/movies.html");
        Phone.pageLoaded(page, true);
        call("ifapi.openPopup", "{\"url\":\"https://air.onboard.example/portal/index.html\"}");
        Phone.idle();
        ViewGroup popups = activity.findViewById(99995);
        // One child in the popup container means the openPopup call showed its popup.
        assertEquals(1, popups.getChildCount());

        // Back first closes the popup and then steps back in the page history. At the portal's
        // first page, the screen still does not finish.
        activity.onBackPressed();
        assertEquals(0, popups.getChildCount());
        assertTrue(page.canGoBack());
        activity.onBackPressed();
        assertFalse(page.canGoBack());
        assertFalse(activity.isFinishing());
        ShellAppV1 shell = (ShellAppV1) activity.getFragmentManager().findFragmentByTag("rouge_shell_app");
        // The shell fragment, found by its tag, can step forward again and reload; two more backs
        // then use up the page history and finish the screen.
        assertTrue(shell.onForwardPressed());
        assertTrue(page.canGoBack());
        shell.reloadPage();
        assertEquals(1, shadowOf(page).getReloadInvocations());
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePortalsExitClosesTheScreen() throws Exception {
        // A version notification leaves the screen open, while the exit notification finishes it.
        call("ifapi.portal.notification", "{\"message\":\"ifapi.portal.version\",\"value\":\"2.1\"}");
        Phone.idle();
        assertFalse(activity.isFinishing());

        call("ifapi.portal.notification", "{\"message\":\"ifapi.portal.exit\"}");
        Phone.idle();
        assertTrue(activity.isFinishing());
    }
}
