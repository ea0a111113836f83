/*
 * Robolectric tests of launchPlayer on the Rouge SSID when the native runtime is absent, so the
 * route turns to a separate player app. If that app is installed, it is launched; otherwise a
 * dialog offers its download. onTheRougeWifi builds each test's screen with location already
 * granted.
 */
package com.brasalix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.brasalix.Phone;
import com.brasalix.R;
import com.brasalix.activity.RougePlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Rouge route on a phone without Wasabi's native runtime. The build runs this class in a JVM
 * whose java.library.path lacks the runtime's stand-in (pom: the without-wasabi profile).
 */
@RunWith(RobolectricTestRunner.class)
public class RougeWithoutWasabiTest {

    private RougePlayerActivity activity;

    @Before
    public void onTheRougeWifi() {
        // A Phone is constructed only for what its constructor sets up, and the instance is not
        // kept.
        new Phone();
        // The SSID is written in lower case here while other tests use mixed case, so these tests
        // rely on the match ignoring case.
        Phone.joinWifi("air canada rouge");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(RougePlayerActivity.class).setup().get();
    }

    @Test
    public void theInstalledRougePlayerAppStarts() {
        Phone.install("com.rougeplayer");

        activity.launchPlayer();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // The launch is checked by the app's package name and the launcher category.
        assertEquals("com.rougeplayer", started.getComponent().getPackageName());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void withoutTheAppItsDownloadIsOffered() {
        activity.launchPlayer();
        // With no app installed, the dialog's download button opens the download URL, and the
        // screen stays open.
        Phone.tap(Phone.dialog().getWindow().getDecorView(), activity.getString(R.string.download));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(activity.getString(R.string.download_rouge_player_url), started.getDataString());
        assertFalse(activity.isFinishing());
    }
}
