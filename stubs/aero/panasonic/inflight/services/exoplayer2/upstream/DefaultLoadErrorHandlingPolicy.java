package aero.panasonic.inflight.services.exoplayer2.upstream;

import aero.panasonic.inflight.services.exoplayer2.C;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.10's DefaultLoadErrorHandlingPolicy: a failed load is retried after
 * a delay that grows with each error, up to a minimum number of retries.
 */
public class DefaultLoadErrorHandlingPolicy {

    public long getBlacklistDurationMsFor(int dataType, long loadDurationMs, IOException exception, int errorCount) {
        return C.TIME_UNSET;
    }

    public long getRetryDelayMsFor(int dataType, long loadDurationMs, IOException exception, int errorCount) {
        return Math.min((errorCount - 1) * 1000, 5000);
    }

    public int getMinimumLoadableRetryCount(int dataType) {
        return 3;
    }
}
