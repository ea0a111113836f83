/*
 * Checks that a launch from the icon on a fresh Phone ends on the player screen, with its fragment
 * and the permanent expiry dialog showing.
 */
package com.brasalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.brasalix.activity.RougePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherGoesOnToThePlayerScreenWithItsPermanentExpiryDialog() {
        Activity shown = new Phone().launch();

        assertTrue(shown instanceof RougePlayerActivity);
        assertEquals(shown.getString(R.string.entertainment), ((TextView) shown.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(shown.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof RougePlayerActivity.RougePlayerFragment);
        // Phone.texts reads the window, then the dialog, so only the dialog's three texts may be
        // visible.
        assertEquals("[" + shown.getString(R.string.permanent_expire_player_title) + ", " + shown.getString(R.string.permanent_expire_player_message)
                + ", " + shown.getString(R.string.download) + "]", Phone.texts(shown).toString());
        // Phone.dialog() must still find a showing dialog after Back.
        Phone.dialog().onBackPressed();
        assertTrue(Phone.dialog() != null);
    }
}
