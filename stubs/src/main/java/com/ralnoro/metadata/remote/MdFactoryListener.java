package com.ralnoro.metadata.remote;

import java.util.EventListener;

/**
 * Stand-in for the metadata client's factory listener.
 */
public interface MdFactoryListener extends EventListener
{
    void MdObjectsCreated(MdFactoryEvent e);

    void MdObjectsModified(MdFactoryEvent e);

    void MdObjectsDeleted(MdFactoryEvent e);
}
