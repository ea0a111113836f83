/*
 * Tunes the HLS loader's error handling. Each loadable is retried at least three times,
 * response-code and content-type failures stop retrying at once, and every other load error is
 * retried after a fixed delay. Blacklisting keeps the base class behavior.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.exoplayer2.C;
import aero.panasonic.inflight.services.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import aero.panasonic.inflight.services.exoplayer2.upstream.HttpDataSource;
import aero.panasonic.inflight.services.utils.Log;

import java.io.IOException;

class HlsLoadErrorPolicy extends DefaultLoadErrorHandlingPolicy {

    private static final String TAG = "ʼ";

    /**
     * Custom override for load error retries.
     */
    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        return 3;
    }

    /**
     * Custom override for load error retries.
     */
    @Override
    public long getRetryDelayMsFor(int dataType, long loadDurationMs, IOException exception, int errorCount) {
        Log.w(TAG, "CustomHlsLoadErrorHandlingPolicy: exception : " + exception);
        Log.w(TAG, "CustomHlsLoadErrorHandlingPolicy: errorCount : " + errorCount);
        // C.TIME_UNSET as a retry delay tells the loader not to retry, so these HTTP errors
        // surface on the first failure.
        if (exception instanceof HttpDataSource.InvalidContentTypeException || exception instanceof HttpDataSource.InvalidResponseCodeException) {
            // No retry
            return C.TIME_UNSET;
        } else {
            Log.e(TAG, "CustomHlsLoadErrorHandlingPolicy: HttpDataSourceException");
        }
        // Fixed at 3000 ms whatever errorCount is, so the delay does not grow with repeated
        // failures.
        return 3000;
    }

    @Override
    public long getBlacklistDurationMsFor(int dataType, long loadDurationMs, IOException exception, int errorCount) {
        return super.getBlacklistDurationMsFor(dataType, loadDurationMs, exception, errorCount);
    }
}
