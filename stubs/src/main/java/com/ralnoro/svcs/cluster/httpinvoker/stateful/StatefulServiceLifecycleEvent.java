/*
 * Stand-in for the cluster drop box (svcs.cluster): the end of life of a stored item.
 */
package com.ralnoro.svcs.cluster.httpinvoker.stateful;

/**
 * An event in the life of a stateful item.
 */
public class StatefulServiceLifecycleEvent {

    /** The item is being destroyed. */
    public static final int DESTROYED = 1;

    private final int _type;
    private final Object _source;

    public StatefulServiceLifecycleEvent(int type, Object source) {
        _type = type;
        _source = source;
    }

    public int getType() {
        return _type;
    }

    public Object getSource() {
        return _source;
    }
}
