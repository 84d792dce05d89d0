package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the metadata client's object store (see {@link MdStore}): the objects made or
 * read through it; saving and deleting go to {@link MdRepository}.
 */
public class MdObjectStoreImpl implements MdObjectStore
{
    private final List<MdObjectHandler> m_objects = new ArrayList<MdObjectHandler>();

    synchronized void add(MdObjectHandler h)
    {
        if (!m_objects.contains(h))
            m_objects.add(h);
    }

    synchronized void remove(MdObjectHandler h)
    {
        m_objects.remove(h);
    }

    public synchronized CMetadata getObject(String id) throws RemoteException
    {
        for (MdObjectHandler h : m_objects)
            if (h.getId().equals(id))
                return h.getProxy();
        return MdRepository.getInstance().getObject(id);
    }

    public synchronized List getChangedObjects() throws RemoteException
    {
        List<CMetadata> changed = new ArrayList<CMetadata>();
        for (MdObjectHandler h : m_objects)
            if (h.isChanged())
                changed.add(h.getProxy());
        return changed;
    }

    /** Returns every object of this store. */
    public synchronized List<CMetadata> getObjects()
    {
        List<CMetadata> all = new ArrayList<CMetadata>();
        for (MdObjectHandler h : m_objects)
            all.add(h.getProxy());
        return all;
    }

    public void deleteObject(CMetadata object) throws MdException, RemoteException
    {
        MdRepository.getInstance().delete(object);
    }

    public void removeObjectsFromStore(List objects) throws MdException, RemoteException
    {
        for (Object o : objects)
        {
            MdObjectHandler h = MdObjectHandler.of(o);
            if (h == null)
                continue;
            if (h.isPersisted())
                remove(h);
            else
                MdRepository.getInstance().forget(h);
        }
    }

    public void dispose() throws RemoteException
    {
        for (MdObjectHandler h : new ArrayList<MdObjectHandler>(m_objects))
        {
            if (!h.isPersisted())
                MdRepository.getInstance().forget(h);
        }
        synchronized (this)
        {
            m_objects.clear();
        }
    }

    /** Objects are made empty here: there is no parent object to copy from. */
    public void setIsObjectCopiedFromParentOnCreation(boolean copied) throws RemoteException
    {
    }
}
