package com.ralnoro.metadata.remote;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the metadata server's repositories: one in-memory set of metadata objects in
 * this process. It gives ids, keeps the saved objects, answers XMLSELECT searches and tells
 * the factory listeners about saved and deleted objects.
 */
public final class MdRepository
{
    /** The id of the foundation repository. */
    public static final String FOUNDATION_ID = "A5000001";

    /** Format of the MetadataCreated and MetadataUpdated attributes. */
    public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    /** Metadata type to its supertype, for searches by a supertype (e.g. Identity). */
    private static final Map<String, String> SUPERTYPES = new HashMap<String, String>();

    /** Association pairs: adding an object to one side adds the owner to the other side. */
    private static final String[][] INVERSES = {
        {"MemberIdentities", "IdentityGroups"}, {"Logins", "AssociatedIdentity"}, {"Logins", "Domain"},
        {"EmailAddresses", "Persons"}, {"PhoneNumbers", "Persons"}, {"Locations", "Persons"},
        {"Keywords", "Objects"}, {"Extensions", "OwningObject"}, {"ExternalIdentities", "Identities"},
        {"UsingComponents", "UsedByComponents"}, {"PropertySets", "OwningObject"},
        {"SetProperties", "AssociatedPropertySet"}, {"Properties", "AssociatedObject"},
        {"Members", "Trees"}, {"SubTrees", "ParentTree"}, {"Tables", "TablePackage"},
        {"DeployedComponents", "DataPackages"}};

    static
    {
        String[][] pairs = {{"Person", "Identity"}, {"IdentityGroup", "Identity"}, {"Identity", "Root"},
            {"LogicalServer", "ServerComponent"}, {"ServerContext", "ServerComponent"},
            {"ServerComponent", "DeployedComponent"}, {"DeployedComponent", "SoftwareComponent"},
            {"SoftwareComponent", "PrimaryType"}, {"PrimaryType", "Root"}};
        for (String[] pair : pairs)
            SUPERTYPES.put(pair[0], pair[1]);
    }

    private static final MdRepository INSTANCE = new MdRepository();

    private final Map<String, MdObjectHandler> m_saved = new LinkedHashMap<String, MdObjectHandler>();
    private final List<MdObjectHandler> m_all = new ArrayList<MdObjectHandler>();
    private final Map<String, String[]> m_repositories = new LinkedHashMap<String, String[]>();
    private final List<MdFactoryListener> m_listeners = new ArrayList<MdFactoryListener>();
    private int m_nextId = 1;
    private int m_nextTemp = 1;

    private MdRepository()
    {
        m_repositories.put(FOUNDATION_ID, new String[] {"Foundation", "FOUNDATION", ""});
        MdSeed.load(this);
    }

    public static MdRepository getInstance()
    {
        return INSTANCE;
    }

    /** Makes a new unsaved object of the given metadata type; its id holds a '$'. */
    public synchronized CMetadata create(MdObjectStoreImpl store, String type, String repos, String name)
    {
        MdObjectHandler h = new MdObjectHandler(type, shortId(repos), shortId(repos) + ".$" + (m_nextTemp++));
        Class<?> itf = typeInterface(type);
        CMetadata proxy = (CMetadata) Proxy.newProxyInstance(MdRepository.class.getClassLoader(),
            new Class<?>[] {itf}, h);
        h.setProxy(proxy);
        h.setStore(store);
        if (name != null)
            h.setAttribute("Name", name);
        m_all.add(h);
        if (store != null)
            store.add(h);
        return proxy;
    }

    /** Returns the interface of a metadata type (else of its nearest supertype), or Root for none. */
    public static Class<?> typeInterface(String type)
    {
        for (String t = type; t != null; t = superType(t))
        {
            try
            {
                Class<?> c = Class.forName(CMetadata.class.getPackage().getName() + "." + t);
                if (c.isInterface() && CMetadata.class.isAssignableFrom(c))
                    return c;
            }
            catch (ClassNotFoundException e)
            {
                // a type with no interface of its own
            }
        }
        return Root.class;
    }

    /** Returns the last eight characters group of a repository id ("A0000001.A5000001"). */
    public static String shortId(String repos)
    {
        if (repos == null)
            return FOUNDATION_ID;
        int dot = repos.lastIndexOf('.');
        return dot < 0 ? repos : repos.substring(dot + 1);
    }

    /** Saves an object with the new objects it refers to; new objects get their real ids. */
    public void persist(MdObjectHandler h)
    {
        Map<String, CMetadata> created = new LinkedHashMap<String, CMetadata>();
        Map<String, CMetadata> modified = new LinkedHashMap<String, CMetadata>();
        synchronized (this)
        {
            persist(h, created, modified, new java.util.HashSet<MdObjectHandler>());
        }
        if (!created.isEmpty())
            fire(created, 0);
        if (!modified.isEmpty())
            fire(modified, 1);
    }

    private void persist(MdObjectHandler h, Map<String, CMetadata> created, Map<String, CMetadata> modified,
        java.util.Set<MdObjectHandler> visited)
    {
        // an unchanged saved object may hold new objects in its associations: those are saved too
        if (!visited.add(h))
            return;
        if (h.isPersisted() && !h.isChanged())
        {
            for (CMetadata related : h.getAllRelated())
            {
                MdObjectHandler r = MdObjectHandler.of(related);
                if (r != null)
                    persist(r, created, modified, visited);
            }
            return;
        }
        String now = new SimpleDateFormat(TIMESTAMP_FORMAT).format(new Date());
        if (!h.isPersisted())
            h.setAttribute("MetadataCreated", now);
        h.setAttribute("MetadataUpdated", now);
        if (!h.isPersisted())
        {
            if (h.getId().indexOf('$') >= 0)
                h.setId(h.getRepos() + "." + String.format("B%07d", m_nextId++));
            m_saved.put(h.getId(), h);
            created.put(h.getId(), h.getProxy());
        }
        else
            modified.put(h.getId(), h.getProxy());
        h.setPersisted(true);
        for (CMetadata related : h.getAllRelated())
        {
            MdObjectHandler r = MdObjectHandler.of(related);
            if (r != null)
                persist(r, created, modified, visited);
        }
    }

    /** Gives a new object the id it had before a restart (a stand-in's own file keeps it), which
     *  saving it keeps; false when another object holds that id. */
    public synchronized boolean reserveId(MdObjectHandler h, String id)
    {
        if (h.isPersisted() || m_saved.containsKey(id))
            return false;
        h.setId(id);
        m_nextId = Math.max(m_nextId, Integer.parseInt(id.substring(id.lastIndexOf(".B") + 2)) + 1);
        return true;
    }

    /** Deletes an object and drops it from every association of every other object. */
    public void delete(CMetadata object)
    {
        MdObjectHandler h = MdObjectHandler.of(object);
        if (h == null)
            return;
        synchronized (this)
        {
            forget(h);
        }
        if (h.isPersisted())
            fire(Collections.singletonMap(h.getId(), object), 2);
    }

    /** Drops an object from the repository and from every association, without events. */
    synchronized void forget(MdObjectHandler h)
    {
        m_saved.remove(h.getId());
        m_all.remove(h);
        for (MdObjectHandler other : m_all)
            other.forget(h.getProxy());
        if (h.getStore() != null)
            h.getStore().remove(h);
    }

    /** Returns a saved object by id, or null. */
    public synchronized CMetadata getObject(String id)
    {
        MdObjectHandler h = m_saved.get(id);
        return h == null ? null : h.getProxy();
    }

    /** Returns the saved objects of a type (or its subtypes) in a repository that match the
     *  XMLSELECT search held in the options, if any (see {@link XmlSelect}). */
    public synchronized List<CMetadata> select(String repos, String type, String options)
    {
        String search = XmlSelect.searchOf(options);
        String reposId = repos == null ? null : shortId(repos);
        List<CMetadata> result = new ArrayList<CMetadata>();
        for (MdObjectHandler h : m_saved.values())
            if ((reposId == null || reposId.equals(h.getRepos())) && XmlSelect.isOfType(h, type)
                && (search == null || XmlSelect.matches(h, search)))
                result.add(h.getProxy());
        return result;
    }

    /** Returns the supertype of a metadata type, or null. */
    public static String superType(String type)
    {
        return SUPERTYPES.get(type);
    }

    /** Returns the other side of an association (the owner's type picks between the two sides
     *  named Logins), or null when it has none. */
    public static String inverse(String association, String ownerType)
    {
        if (association.equalsIgnoreCase("Logins"))
            return "AuthenticationDomain".equals(ownerType) ? "Domain" : "AssociatedIdentity";
        for (String[] pair : INVERSES)
        {
            if (pair[0].equalsIgnoreCase(association))
                return pair[1];
            if (pair[1].equalsIgnoreCase(association))
                return pair[0];
        }
        return null;
    }

    /** Adds b to a's association and a to b's side of it. */
    public synchronized void associate(MdObjectHandler a, String association, MdObjectHandler b)
    {
        link(a, association, b);
        String back = inverse(association, a.getType());
        if (back != null)
            link(b, back, a);
    }

    /** Removes b from a's association and a from b's side of it. */
    public synchronized void dissociate(MdObjectHandler a, String association, MdObjectHandler b)
    {
        a.getAssociation(association).remove(b.getProxy());
        String back = inverse(association, a.getType());
        if (back != null)
            b.getAssociation(back).remove(a.getProxy());
        a.markChanged();
    }

    @SuppressWarnings("unchecked")
    private static void link(MdObjectHandler a, String association, MdObjectHandler b)
    {
        AssociationList list = a.getAssociation(association);
        if (!list.contains(b.getProxy()))
            list.add(b.getProxy());
        a.markChanged();
    }

    /** Counts the objects of one association of a saved object. */
    public synchronized int countAssociation(String id, String association)
    {
        MdObjectHandler h = m_saved.get(id);
        return h == null ? 0 : h.getRelated(association).size();
    }

    /** Returns the registered repositories: id to {name, type, path}. */
    public synchronized Map<String, String[]> getRepositories()
    {
        return new LinkedHashMap<String, String[]>(m_repositories);
    }

    /** Registers a repository and returns its id. */
    public synchronized String addRepository(String name, String type, String path)
    {
        String id = String.format("A5%06d", m_repositories.size() + 1);
        while (m_repositories.containsKey(id))
            id = String.format("A5%06d", m_nextId++);
        m_repositories.put(id, new String[] {name, type, path});
        return id;
    }

    public synchronized void addMdFactoryListener(MdFactoryListener l)
    {
        m_listeners.add(l);
    }

    public synchronized void removeMdFactoryListener(MdFactoryListener l)
    {
        m_listeners.remove(l);
    }

    private void fire(Map<String, CMetadata> objects, int kind)
    {
        List<MdFactoryListener> listeners;
        synchronized (this)
        {
            listeners = new ArrayList<MdFactoryListener>(m_listeners);
        }
        MdFactoryEvent e = new MdFactoryEvent(this, objects);
        for (MdFactoryListener l : listeners)
        {
            if (kind == 0)
                l.MdObjectsCreated(e);
            else if (kind == 1)
                l.MdObjectsModified(e);
            else
                l.MdObjectsDeleted(e);
        }
    }
}
