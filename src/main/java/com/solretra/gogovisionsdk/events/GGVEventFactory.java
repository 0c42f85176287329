package com.solretra.gogovisionsdk.events;

import com.solretra.gogovisionsdk.events.impl.PAEventImpl;

/**
 * Factory for the events API
 */
public class GGVEventFactory {

    /**
     * Creates & returns the API for subscribing for aircraft points of connection events
     * @return The {@link GGVPAEvent} reference
     */
    public static GGVPAEvent createRequest () {
        // Each call returns a new wrapper, but every wrapper delegates to
        // PAStateManager.getInstance().
        return new PAEventImpl();
    }
}
