/*
 * Keeps one shared PA state and two listener lists, which updateState feeds. getInstance creates
 * the single instance lazily under the class lock. The last state is static, so getLastState works
 * before any instance exists, and it reads UNKNOWN until the first update. Listeners run on
 * whatever thread calls updateState.
 */
package com.solretra.gogovisionsdk.network;

import com.solretra.gogovisionsdk.events.GGVPAEvent.GGVPAState;
import com.solretra.gogovisionsdk.events.GGVPAEvent.OnPAOverrideUpdate;
import com.solretra.gogovisionsdk.events.GGVPAEvent.PAConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the last Plane Aircraft connection state and the listeners registered for its changes.
 */
public final class PAStateManager {

    private static PAStateManager instance;
    /**
     * Starts as UNKNOWN, so a first update to CONNECTED or DISCONNECTED counts as a change and
     * reaches the connection listeners.
     */
    private static GGVPAState lastState = GGVPAState.UNKNOWN;

    /**
     * Copy-on-write lists let a listener add or remove listeners during a dispatch without a
     * ConcurrentModificationException; the running loop keeps the old snapshot. The lists allow
     * duplicates, so a listener added twice is called twice, and each remove drops one entry.
     */
    private final List<PAConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<OnPAOverrideUpdate> overrideListeners = new CopyOnWriteArrayList<>();

    private PAStateManager() {}

    public static synchronized PAStateManager getInstance() {
        if (instance == null) {
            instance = new PAStateManager();
        }
        return instance;
    }

    public static GGVPAState getLastState() {
        return lastState;
    }

    public final void addConnectionListener(PAConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public final void removeConnectionListener(PAConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public final void addOverrideListener(OnPAOverrideUpdate listener) {
        overrideListeners.add(listener);
    }

    public final void removeOverrideListener(OnPAOverrideUpdate listener) {
        overrideListeners.remove(listener);
    }

    /**
     * Takes a PA state update: the connection listeners hear of a changed state, the override
     * listeners of every update.
     */
    public final void updateState(GGVPAState state, boolean isOverriding) {
        // The old state is kept before it is overwritten so it can be compared. UNKNOWN then
        // CONNECTED calls both lists; CONNECTED again calls only the override listeners.
        GGVPAState previous = lastState;
        lastState = state;
        if (state != previous) {
            for (PAConnectionListener listener : connectionListeners) {
                listener.onPAStateChanged(state);
            }
        }
        for (OnPAOverrideUpdate listener : overrideListeners) {
            listener.onPAOverrideUpdate(isOverriding, state);
        }
    }
}
