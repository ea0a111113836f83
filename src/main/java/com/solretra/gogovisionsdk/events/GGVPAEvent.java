package com.solretra.gogovisionsdk.events;

/**
 * Used for obtaining the public address (PA) status update events.
 */
public interface GGVPAEvent {

    /**
     * Registers a listener to receive updates regarding PA connection.
     *
     * @param listener the listener {@link GGVPAEvent.PAConnectionListener}.
     */
    void addPAConnectionListener(PAConnectionListener listener);

    /**
     * Removes a registered listener.
     *
     * @param listener the listener {@link GGVPAEvent.PAConnectionListener}.
     */
    void removePAConnectionListener(PAConnectionListener listener);

    /**
     * Registers a listener to observe updates regarding PA override.
     *
     * @param listener the listener {@link GGVPAEvent.OnPAOverrideUpdate}.
     */
    void addPAOverrideListener(OnPAOverrideUpdate listener);

    /**
     * Removes a registered listener {@link GGVPAEvent.OnPAOverrideUpdate}.
     *
     * @param listener the listener {@link GGVPAEvent.OnPAOverrideUpdate}.
     */
    void removePAOverrideListener(OnPAOverrideUpdate listener);

    /**
     * Returns the current state of the PA.
     *
     * @return {@link GGVPAState} for the state of the PA
     */
    GGVPAState getLastPAState();

    /**
     * Used for receiving updates related to PA connection.
     */
    interface PAConnectionListener {

        /**
         * Invoked whenever PA service is connected or disconnected.
         *
         * @param isConnected - true if connected and false otherwise
         */
        void onServiceConnection(boolean isConnected);
    }

    /**
     * Used for receiving updates about override of PA.
     */
    interface OnPAOverrideUpdate {

        /**
         * Invoked to inform that PA is overridden.
         */
        void onPAOverrideOn();

        /**
         * Invoked to inform that PA is NOT overridden.
         */
        void onPAOverrideOff();
    }

    /**
     * Enumerates the possible PA states.
     */
    enum GGVPAState {

        /**
         * PA is ON.
         */
        PA_ON,
        /**
         * PA is OFF.
         */
        PA_OFF,
        /**
         * PA is NOT available.
         */
        PA_UNAVAILABLE
    }
}
