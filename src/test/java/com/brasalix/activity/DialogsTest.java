/*
 * Each test gets a fresh Phone and a RougePlayerActivity built through setup() by the field
 * initializers, so the permanent expiry dialog is already showing when a test begins. Tests tap
 * dialog texts with Phone.tap and read the result through Phone.dialog and Phone.texts.
 */
package com.brasalix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.brasalix.Phone;
import com.brasalix.R;
import com.brasalix.service.UserDialogService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The expiry dialogs and the dialog service: blur, confirm and close, dialogs asked for while paused. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit makes a new instance for each test, so each test builds its own activity.
     */
    private final ActivityController<RougePlayerActivity> controller = start();
    private final RougePlayerActivity activity = controller.get();

    private static ActivityController<RougePlayerActivity> start() {
        // Clears the static, non-final fields of the app's service classes, so one test's state
        // does not carry into the next.
        new Phone();
        ActivityController<RougePlayerActivity> controller = Robolectric.buildActivity(RougePlayerActivity.class).setup();
        // Runs the tasks that setup posted, so the dialog is showing before a test looks for it.
        Phone.idle();
        return controller;
    }

    private View dialogView() {
        return Phone.dialog().getWindow().getDecorView();
    }

    @Test
    public void thePermanentExpiryDialogsDownloadOpensTheNewAppAndTheDialogComesBackOnResume() {
        Phone.tap(dialogView(), activity.getString(R.string.download));
        assertNull(Phone.dialog());
        // getNextStartedActivity also removes the intent, so each started activity is read once.
        assertEquals(activity.getString(R.string.new_app_url), shadowOf(activity).getNextStartedActivity().getDataString());

        controller.pause().resume();
        Phone.idle();

        assertTrue(Phone.texts(activity).contains(activity.getString(R.string.permanent_expire_player_title)));
        // Without Skip, the dialog that comes back is the permanent one, not the temporary one.
        assertTrue(Phone.texts(activity).toString(), !Phone.texts(activity).contains(activity.getString(R.string.skip)));
    }

    @Test
    public void theTemporaryExpiryDialogCanBeSkipped() {
        Dialog permanent = Phone.dialog();
        activity.displayExpiryMessage(RougePlayerActivity.AppExpireMessageType.TEMPORARY);
        // Phone.dialog returns the newest showing dialog, so here it is the temporary one, shown
        // over the permanent one.
        Dialog temporary = Phone.dialog();
        assertNotSame(permanent, temporary);
        assertTrue(Phone.texts(activity).contains(activity.getString(R.string.temporary_expire_player_title)));

        Phone.tap(dialogView(), activity.getString(R.string.skip));

        // Skip closes only the temporary dialog and starts nothing.
        assertTrue(!temporary.isShowing() && permanent.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aDialogBlursTheScreenUntilItCloses() {
        // The frame's first child is the content and its last is the blurred view; the content
        // stays GONE while a dialog shows.
        ViewGroup blurable = activity.findViewById(R.id.blurable_frame_layout);
        View content = blurable.getChildAt(0);
        View blurred = blurable.getChildAt(blurable.getChildCount() - 1);
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.VISIBLE, blurred.getVisibility());

        Phone.tap(dialogView(), activity.getString(R.string.download));
        // Runs the looper for at least 400 ms of real time, so delayed tasks posted by the close
        // can run.
        Phone.idle(400);

        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, blurred.getVisibility());
    }

    @Test
    public void aWarningAskedForWhilePausedShowsOnResumeAndItsCloseRunsTheCallback() {
        // An array, so the lambda can set it.
        boolean[] closed = {false};
        // Asked for while paused, the warning must not show until the activity resumes.
        controller.pause();
        UserDialogService.getService().showMessageDialog(activity, R.string.dialog_rouge_player_warning, "description", "header", "Close it", () -> closed[0] = true);
        Phone.idle();
        assertTrue(!Phone.texts(activity).contains("header"));

        controller.resume();
        Phone.idle();
        Dialog warning = Phone.dialog();
        assertTrue(Phone.texts(activity).contains("header"));
        Phone.tap(dialogView(), "Close it");

        assertTrue(closed[0]);
        assertFalse(warning.isShowing());
    }
}
