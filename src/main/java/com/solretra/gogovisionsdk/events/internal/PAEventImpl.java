/*
 * Forwards each GGVPAEvent call to the PaStatusSocket singleton, so every instance from
 * GGVEventFactory shares one set of PA listeners and one PA state. Adding and removing listeners
 * go to that socket, and the last state is read from it.
 */
package com.solretra.gogovisionsdk.events.internal;

import com.solretra.gogovisionsdk.events.GGVPAEvent;
import com.solretra.gogovisionsdk.network.PaStatusSocket;

/**
 * Wrapper class for {@link PaStatusSocket}.
 */
public final class PAEventImpl implements GGVPAEvent {

    @Override
    public final void addPAConnectionListener(final GGVPAEvent.PAConnectionListener listener) {
        PaStatusSocket.getInstance().addConnectionListener(listener);
    }

    @Override
    public final void addPAOverrideListener(final OnPAOverrideUpdate listener) {
        PaStatusSocket.getInstance().addOverrideUpdateListener(listener);
    }

    @Override
    public final void removePAConnectionListener(final GGVPAEvent.PAConnectionListener listener) {
        PaStatusSocket.getInstance().removeConnectionListener(listener);
    }

    @Override
    public final void removePAOverrideListener(final OnPAOverrideUpdate listener) {
        PaStatusSocket.getInstance().removeOverrideUpdateListener(listener);
    }

    @Override
    public final GGVPAState getLastPAState() {
        // The returned instance is discarded; getInstance is called for its effect before the
        // static state is read.
        PaStatusSocket.getInstance();
        return PaStatusSocket.getState();
    }
}
