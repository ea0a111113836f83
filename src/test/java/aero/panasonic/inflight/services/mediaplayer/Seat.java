package aero.panasonic.inflight.services.mediaplayer;

import static org.robolectric.Shadows.shadowOf;

import aero.panasonic.inflight.services.IInFlightCallback;
import aero.panasonic.inflight.services.InFlight;
import aero.panasonic.inflight.services.InFlightIntentActions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import server.air.MediaServices;
import server.ife.IfeService;
import server.ife.IfeSystem;

/**
 * Test helper: a seat's app as the shell app hosts players, with the aircraft's IFE system and
 * air server; it records each player's MEDIA_PLAYER_EVENT broadcasts and runs the loopers.
 */
final class Seat {

    final IfeService ife;
    final ActivityController<Activity> controller;
    final Activity activity;
    final FrameLayout screen;
    final List<String> events = new CopyOnWriteArrayList<>();
    final List<Bundle> data = new CopyOnWriteArrayList<>();

    /** A new app, in a new process: the SDK's process-wide singletons start afresh. */
    Seat() throws Exception {
        this(true);
    }

    /** Another host activity of the same app. */
    Seat again() throws Exception {
        return new Seat(false);
    }

    private Seat(boolean newProcess) throws Exception {
        for (String[] singleton : new String[][] {{"MediaManagerClient2", "instance"}, {"IfeAodServiceConnection", "instance"},
                {"AudioFocusManager", "instance"}, {"WasabiDrmProvider", "wasabiInitialized"}}) {
            if (!newProcess) {
                break;
            }
            Field field = Class.forName(getClass().getPackage().getName() + "." + singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == Boolean.class ? Boolean.FALSE : null);
        }
        ife = IfeSystem.start().ife;
        MediaServices.start();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        screen = new FrameLayout(activity);
        screen.setId(0x7f0f0001);
        activity.setContentView(screen);
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getStringExtra("serviceInstanceId") + " " + intent.getStringExtra("eventName"));
                data.add(intent.getBundleExtra("data"));
            }
        }, new IntentFilter(InFlightIntentActions.ACTION_MEDIAPLAYER_EVENT.getIntentAction()));
    }

    /** MediaPlayerV1.initService, as the shell app calls it, and the player it gives. */
    MediaPlayerV1 player(String id) {
        final List<MediaPlayerV1> players = new ArrayList<>();
        MediaPlayerV1.initService(activity, id, new IInFlightCallback() {
            @Override
            public void onInitServiceComplete(Object service, String serviceName) {
                players.add((MediaPlayerV1) service);
            }

            @Override
            public void onInitServiceFailed(String serviceName, InFlight.Error error) {
                throw new AssertionError(serviceName + " " + error);
            }
        }, null);
        await(() -> !players.isEmpty());
        return players.get(0);
    }

    /** initService, then initialize with the default controls, and the IFE service bound. */
    MediaPlayerV1 player(String id, MediaPlayerType type) throws Exception {
        MediaPlayerV1 player = player(id);
        player.initialize(type, new Rect(0, 0, 640, 360), null, screen);
        settle();
        return player;
    }

    /** loadMedia with autoplay, as the shell app loads; the attributes may be changed first. */
    static MediaPlayerV1CustomAttrib autoplay() {
        MediaPlayerV1CustomAttrib attrib = new MediaPlayerV1CustomAttrib();
        attrib.mAutoPlay = true;
        return attrib;
    }

    static ArrayList<String> uris(String... uris) {
        return new ArrayList<>(Arrays.asList(uris));
    }

    /** Runs the loopers (and lets the servers answer) until the condition holds. */
    void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out; events: " + events);
            }
            settle();
        }
        settle();
    }

    void awaitEvent(String id, String event) {
        await(() -> events.contains(id + " " + event));
    }

    /** The device's clock goes on by the time, running what falls due. */
    void advance(Duration time) {
        for (long ms = 0; ms < time.toMillis(); ms += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(500, time.toMillis() - ms)));
            settle();
        }
    }

    void settle() {
        for (int round = 0; round < 3; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                try {
                    shadowOf(looper).idle();
                } catch (RuntimeException e) {
                    // a looper that has quit
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The data of the last such event of the player, once the broadcasts sent are delivered. */
    Bundle last(String id, String event) {
        settle();
        int i = events.lastIndexOf(id + " " + event);
        return i < 0 ? null : data.get(i);
    }
}
