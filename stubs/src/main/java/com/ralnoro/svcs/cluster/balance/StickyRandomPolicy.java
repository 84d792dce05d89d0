/*
 * Stand-in for the cluster load-balancing policy (svcs.cluster): the node a caller sticks to,
 * per thread. With one node nothing is selected unless a caller sets it.
 */
package com.ralnoro.svcs.cluster.balance;

import java.net.URI;

/**
 * Holds the node URI selected for the current thread.
 */
public final class StickyRandomPolicy {

    private static final ThreadLocal<URI> SELECTED = new ThreadLocal<URI>();

    private StickyRandomPolicy() {
    }

    public static URI getSelectedURI() {
        return SELECTED.get();
    }

    public static void setSelectedURI(URI uri) {
        SELECTED.set(uri);
    }

    public static void clearSelectedURI() {
        SELECTED.remove();
    }
}
