package com.solretra.gogovisionsdk;

import com.brasalix.Phone;
import com.solretra.gogovisionsdk.logging.internal.AspLogger;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.gogo.GogoServer;

/**
 * The aircraft for the Gogo SDK's tests: the stand-in on-board server, and waiting for its answers.
 */
public final class Onboard {

    /**
     * The on-board server, running with its data files' state; the logger has the app's context, as
     * the player gives it. The log posts that an earlier test's player still makes come in first.
     */
    public static GogoServer server() throws IOException {
        AspLogger.setContext(Phone.context());
        GogoServer server = GogoServer.start();
        for (int seen = -1; seen != server.logs().size(); ) {
            seen = server.logs().size();
            Phone.idle(500);
        }
        server.reset();
        return server;
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Phone.idle(20);
        }
    }
}
