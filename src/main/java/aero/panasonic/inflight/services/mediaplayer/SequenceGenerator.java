/*
 * Hands out increasing ints across the process from one shared atomic counter starting at 0, so
 * the first call returns 1.
 */
package aero.panasonic.inflight.services.mediaplayer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class to generate sequence number.
 */
final class SequenceGenerator {
    private static AtomicInteger sequenceCounter = new AtomicInteger();

    static int getSequenceNumber() {
        return sequenceCounter.incrementAndGet();
    }
}
