package com.solretra.gogovisionsdk.events;

import com.solretra.gogovisionsdk.events.internal.PAEventImpl;

/**
 * Used for obtaining an event object.
 *
 */
public class GGVEventFactory {

    /**
     * Creates {@link GGVPAEvent} object.
     *
     * @return instance of {@link GGVPAEvent}
     */
    public static GGVPAEvent createRequest() {
        // Returns a new object on each call. It holds no state and delegates every call to
        // PaStatusSocket.getInstance().
        return new PAEventImpl();
    }
}
