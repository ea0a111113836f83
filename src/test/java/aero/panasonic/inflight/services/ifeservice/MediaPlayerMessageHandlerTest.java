/*
 * Checks the handoff between media players registered with the IFE service. Each stub appends
 * "name deactivate" or "name activated" to the shared calls list, and the test drives activation
 * through the service and compares that list.
 */
package aero.panasonic.inflight.services.ifeservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import aero.panasonic.inflight.services.ifeservice.aidl.IMediaPlayerCallback;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.ife.IfeService;
import server.ife.IfeSystem;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerMessageHandlerTest {

    private final List<String> calls = new ArrayList<>();

    /**
     * Only deactivatePlayer and activatePlayerDone are recorded; the other two callbacks are
     * empty, so the list shows just the handoff steps.
     */
    private IMediaPlayerCallback player(final String name) {
        return new IMediaPlayerCallback.Stub() {
            @Override
            public void deactivatePlayer() {
                calls.add(name + " deactivate");
            }

            @Override
            public void activatePlayerDone() {
                calls.add(name + " activated");
            }

            @Override
            public void activatePlayer() {
            }

            @Override
            public void unregisterPlayerDone() {
            }
        };
    }

    @Test
    public void aPlayerIsActivatedOnceTheActiveOneHasDeactivatedOrAtOnceWhenNoneIsActive() throws Exception {
        IfeService ife = IfeSystem.start().ife;
        ife.register(player("a"), 1, 2);
        ife.register(player("b"), 2, 1);
        // While another player is active, activating player 2 only asks player a to deactivate,
        // and b is not activated yet.
        ife.activatePlayer(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[a deactivate]", calls.toString());

        // Reporting that player 1 has deactivated completes the pending activation (the first "b
        // activated"). The repeated activatePlayer(2) then activates b at once, which gives the
        // second entry.
        ife.deactivatePlayerDone(1);
        ife.activatePlayer(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[a deactivate, b activated, b activated]", calls.toString());
        // The first entry ends inactive (0) and the second active (1).
        assertEquals(0, ife.players().get(0).getPlayerState());
        assertEquals(1, ife.players().get(1).getPlayerState());
    }
}
