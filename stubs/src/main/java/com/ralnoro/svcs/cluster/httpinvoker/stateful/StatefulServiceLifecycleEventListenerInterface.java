/*
 * Stand-in for the cluster drop box (svcs.cluster): a listener of stateful item events.
 */
package com.ralnoro.svcs.cluster.httpinvoker.stateful;

/**
 * Told of events in the life of a stateful item.
 */
public interface StatefulServiceLifecycleEventListenerInterface {

    void handleEvent(StatefulServiceLifecycleEvent event);
}
