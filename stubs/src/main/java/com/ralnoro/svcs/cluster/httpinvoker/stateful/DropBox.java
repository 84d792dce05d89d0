/*
 * Stand-in for the cluster drop box (svcs.cluster): an in-memory store where a service leaves an
 * item (a connection, a result package) for a later call to pick up by key. An item lives for a
 * given time; when it is removed (expired or taken out) its listener is told.
 */
package com.ralnoro.svcs.cluster.httpinvoker.stateful;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Keeps items by key until they expire or are removed.
 */
public class DropBox {

    private static final Logger LOGGER = Logger.getLogger(DropBox.class);

    /** Type of the removal event of an item that expired or was removed. */
    public static final int REMOVED = 1;

    /**
     * Told when an item is removed from the drop box.
     */
    public interface RemovalNotificationInterface {
        void handleRemoval(RemovalEvent event);
    }

    /**
     * The removal of an item.
     */
    public static class RemovalEvent {
        private final int _type;
        private final Object _item;

        public RemovalEvent(int type, Object item) {
            _type = type;
            _item = item;
        }

        public int getType() {
            return _type;
        }

        public Object getItem() {
            return _item;
        }
    }

    private static final class Entry {
        final Object item;
        final RemovalNotificationInterface listener;
        final long expires;

        Entry(Object item, RemovalNotificationInterface listener, long expires) {
            this.item = item;
            this.listener = listener;
            this.expires = expires;
        }
    }

    private final Map<String, Entry> _entries = new ConcurrentHashMap<String, Entry>();

    /**
     * Stores an item for timeToLive milliseconds (0 or less: until removed) and returns its key.
     */
    public String store(Object item, RemovalNotificationInterface listener, long timeToLive) {
        expire();
        String key = UUID.randomUUID().toString();
        long expires = (0 < timeToLive) ? System.currentTimeMillis() + timeToLive : Long.MAX_VALUE;
        _entries.put(key, new Entry(item, listener, expires));
        return key;
    }

    /**
     * Returns the item stored under the key, or null when there is none (or it expired).
     */
    public Object retrieve(String key) {
        expire();
        Entry entry = (null == key) ? null : _entries.get(key);
        return (null == entry) ? null : entry.item;
    }

    /**
     * Removes the item stored under the key and tells its listener; returns the item or null.
     */
    public Object remove(String key) {
        Entry entry = (null == key) ? null : _entries.remove(key);
        if (null == entry) {
            return null;
        }
        notifyRemoval(entry);
        return entry.item;
    }

    private void expire() {
        long now = System.currentTimeMillis();
        for (Iterator<Map.Entry<String, Entry>> iter = _entries.entrySet().iterator(); iter.hasNext();) {
            Map.Entry<String, Entry> mapEntry = iter.next();
            if (mapEntry.getValue().expires <= now) {
                iter.remove();
                notifyRemoval(mapEntry.getValue());
            }
        }
    }

    private static void notifyRemoval(Entry entry) {
        if (null != entry.listener) {
            try {
                entry.listener.handleRemoval(new RemovalEvent(REMOVED, entry.item));
            } catch (RuntimeException e) {
                LOGGER.error("Removal listener failed", e);
            }
        }
    }
}
