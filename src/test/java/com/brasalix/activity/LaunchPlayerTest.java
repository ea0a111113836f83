/*
 * Robolectric tests of RougePlayerActivity.launchPlayer and the checks that come before it. The
 * fine-location permission prompt is followed by its allow, deny and never answers, then by the
 * location-services check, and once both pass the joined SSID decides where the route goes.
 * player(ssid, granted) sets the Wi-Fi and the permission before building and setting up the
 * activity. The Phone helper answers the prompts and reads back the texts and dialogs shown.
 */
package com.brasalix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;

import com.brasalix.Phone;
import com.brasalix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * "Launch player": the location permission, the location services, then the route that the SSID
 * picks. Every try begins behind the expiry dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchPlayerTest {

    private final Phone phone = new Phone();

    /**
     * A null SSID leaves the Wi-Fi as Phone left it, and granted=false leaves the permission
     * ungranted, so launchPlayer has to prompt. Phone.idle lets work posted during setup run
     * before the test inspects the screen.
     */
    private RougePlayerActivity player(String ssid, boolean granted) {
        if (ssid != null) {
            Phone.joinWifi(ssid);
        }
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        RougePlayerActivity activity = Robolectric.buildActivity(RougePlayerActivity.class).setup().get();
        Phone.idle();
        return activity;
    }

    private static String shown(RougePlayerActivity activity) {
        // All texts Phone.texts finds on the activity are joined into one string, which serves
        // both for contains checks and as the failure message.
        return Phone.texts(activity).toString();
    }

    @Test
    public void theFragmentsButtonOnTheRougeWifiStartsTheRougeIfe() {
        // phone.launch goes through the whole start-up route. The first child of the fragment's
        // view is the button that starts the player.
        Phone.joinWifi("Air Canada Rouge");
        RougePlayerActivity activity = (RougePlayerActivity) phone.launch();

        ((ViewGroup) activity.getFragmentManager().findFragmentById(R.id.fragment_container).getView()).getChildAt(0).performClick();
        // Allowing the prompt on this SSID takes the route to RougeIFEActivity and finishes the
        // player screen.
        phone.answerPermission(activity, "allow");

        assertTrue(phone.follow(activity) instanceof RougeIFEActivity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theHomeIconAsksForTheLocationPermissionWithCode30() {
        RougePlayerActivity activity = player(null, false);

        activity.findViewById(R.id.toolbar_ac_icon).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The permission result is matched back to this request by its code, 30.
        assertEquals(30, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
    }

    @Test
    public void aDenialAsksAgainOnTheNextTry() {
        RougePlayerActivity activity = player(null, false);
        // This is the expiry dialog from start-up. After a plain deny, the second try prompts
        // again, and no new dialog replaces this one.
        Dialog expiry = Phone.dialog();
        activity.launchPlayer();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        phone.answerPermission(activity, "deny");

        activity.launchPlayer();

        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertSame(expiry, Phone.dialog());
    }

    @Test
    public void aPermanentDenialIsStoredAndAnsweredWithTheAppSettings() {
        RougePlayerActivity activity = player(null, false);
        activity.launchPlayer();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // After never, launchPlayer does not prompt again, which is why the last request is the
        // same object. It shows the permanent rationale instead, with a button that opens the
        // settings.
        phone.answerPermission(activity, "never");

        activity.launchPlayer();
        assertSame(first, shadowOf(activity).getLastRequestedPermission());
        assertTrue(shown(activity), shown(activity).contains(activity.getString(R.string.location_permission_permanent_rationale)));
        Phone.tap(Phone.dialog().getWindow().getDecorView(), activity.getString(R.string.open_permission_settings));

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent names the app's own package as a package: URI.
        assertEquals("package:com.brasalix", settings.getDataString());
    }

    @Test
    public void allowedAtThePromptOffTheAircraftWifiTheWarningShows() {
        // The SSID home is not the aircraft Wi-Fi, so after allowing, the warning shows and the
        // screen stays open.
        RougePlayerActivity activity = player("home", false);
        activity.launchPlayer();

        phone.answerPermission(activity, "allow");

        assertTrue(shown(activity), shown(activity).contains(activity.getString(R.string.rouge_player_warning_message)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withLocationServicesOffTheLocationSettingsAreOffered() {
        // Location services are turned off before the screen is built, while the permission is
        // granted and the SSID matches, so the location-services check is what stops the launch.
        Phone.locationOff();
        RougePlayerActivity activity = player("Air Canada Rouge", true);

        activity.launchPlayer();
        assertTrue(shown(activity), shown(activity).contains(activity.getString(R.string.location_services_needed_message)));
        Phone.tap(Phone.dialog().getWindow().getDecorView(), activity.getString(R.string.open_permission_settings));

        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());
    }
}
