package com.solretra.gogovisionsdk.events.impl;

import com.solretra.gogovisionsdk.events.GGVPAEvent;
import com.solretra.gogovisionsdk.network.PAStateManager;

/**
 * The default implementation of the Events API for receiving events dispatched on changes to
 * the current Plane Aircraft Connection state
 */
public final class PAEventImpl implements GGVPAEvent {

    /**
     * Adds the provided {@link PAConnectionListener} to receive notifications when there is a
     * change in the current PA connection state
     *
     * @param listener The {@link PAConnectionListener} to add
     * @see PAConnectionListener
     */
    @Override
    public final void addPAConnectionListener(final PAConnectionListener listener) {
        // Listeners are registered on the shared PAStateManager instance, so a listener added
        // through one PAEventImpl is seen by all of them.
        PAStateManager.getInstance().addConnectionListener(listener);
    }

    /**
     * Adds the provided {@link OnPAOverrideUpdate} to receive notifications when there is a
     * change in the override state and state of PAS for debugging purpose
     *
     * @param listener The {@link OnPAOverrideUpdate} to add
     * @see OnPAOverrideUpdate
     */
    @Override
    public final void addPAOverrideListener(final OnPAOverrideUpdate listener) {
        PAStateManager.getInstance().addOverrideListener(listener);
    }

    /**
     * Removes the provided {@link PAConnectionListener} to receive notifications when there is a
     * change in the current PA connection state
     *
     * @param listener The {@link PAConnectionListener} to remove
     * @see PAConnectionListener
     */
    @Override
    public final void removePAConnectionListener(PAConnectionListener listener) {
        // Removal goes through the same shared manager, so it can undo an add made through any
        // PAEventImpl.
        PAStateManager.getInstance().removeConnectionListener(listener);
    }


    /**
     * Removes the provided {@link OnPAOverrideUpdate} to receive notifications when there is a
     * change in the state while PAS is overriding the behavior of application
     *
     * @param listener The {@link OnPAOverrideUpdate} to remove
     * @see OnPAOverrideUpdate
     */
    @Override
    public final void removePAOverrideListener(OnPAOverrideUpdate listener) {
        PAStateManager.getInstance().removeOverrideListener(listener);
    }

    /**
     * Returns the last state for the Plane Aircraft connection
     */
    @Override
    public final GGVPAState getLastPAState() {
        // The returned instance is discarded. The call is kept so that whatever getInstance() sets
        // up has happened before the static getLastState() is read.
        PAStateManager.getInstance();
        return PAStateManager.getLastState();
    }
}
