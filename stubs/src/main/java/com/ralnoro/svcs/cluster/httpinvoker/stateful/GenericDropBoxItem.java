/*
 * Stand-in for the cluster drop box (svcs.cluster): wraps an item with a listener and the way to
 * destroy the item when it leaves the drop box.
 */
package com.ralnoro.svcs.cluster.httpinvoker.stateful;

/**
 * An item stored in a drop box; when it is removed the listener is told and the item destroyed.
 */
public class GenericDropBoxItem implements DropBoxItem, DropBox.RemovalNotificationInterface {

    /**
     * Destroys an item.
     */
    public interface ItemDestruction {
        void destroyItem(Object item);
    }

    private final Object _item;
    private final StatefulServiceLifecycleEventListenerInterface _listener;
    private final ItemDestruction _destruction;

    public GenericDropBoxItem(Object item, StatefulServiceLifecycleEventListenerInterface listener,
                              ItemDestruction destruction) {
        _item = item;
        _listener = listener;
        _destruction = destruction;
    }

    public Object getItem() {
        return _item;
    }

    /**
     * Stores this item in the drop box for timeToLive milliseconds and returns its key.
     */
    public String storeIn(DropBox dropBox, long timeToLive) {
        return dropBox.store(this, this, timeToLive);
    }

    public void handleRemoval(DropBox.RemovalEvent event) {
        if (null != _listener) {
            _listener.handleEvent(new StatefulServiceLifecycleEvent(StatefulServiceLifecycleEvent.DESTROYED, _item));
        }
        if (null != _destruction) {
            _destruction.destroyItem(_item);
        }
    }
}
