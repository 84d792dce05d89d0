/*
 * Stand-in for the cluster drop box (svcs.cluster): an item stored with its own clean-up.
 */
package com.ralnoro.svcs.cluster.httpinvoker.stateful;

/**
 * An item kept in a drop box.
 */
public interface DropBoxItem {

    Object getItem();
}
