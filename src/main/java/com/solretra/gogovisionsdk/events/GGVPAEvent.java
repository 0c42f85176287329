package com.solretra.gogovisionsdk.events;

/**
 * The API for subscribing to changes of the Plane Aircraft connection (PA) state, created by
 * {@link GGVEventFactory#createRequest()}
 */
public interface GGVPAEvent {

    /**
     * The Plane Aircraft connection state
     */
    enum GGVPAState {
        UNKNOWN,
        CONNECTED,
        DISCONNECTED
    }

    /**
     * Notified when the PA connection state changes
     */
    interface PAConnectionListener {
        void onPAStateChanged(GGVPAState state);
    }

    /**
     * Notified of each PA state update with whether PAS overrides the application's behavior
     */
    interface OnPAOverrideUpdate {
        void onPAOverrideUpdate(boolean isOverriding, GGVPAState state);
    }

    void addPAConnectionListener(PAConnectionListener listener);

    void addPAOverrideListener(OnPAOverrideUpdate listener);

    void removePAConnectionListener(PAConnectionListener listener);

    void removePAOverrideListener(OnPAOverrideUpdate listener);

    GGVPAState getLastPAState();
}
