package com.ralnoro.metadata.remote;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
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

    /** Returns the interface of a metadata type, or Root for a type without one. */
    public static Class<?> typeInterface(String type)
    {
        try
        {
            Class<?> c = Class.forName(CMetadata.class.getPackage().getName() + "." + type);
            if (c.isInterface() && CMetadata.class.isAssignableFrom(c))
                return c;
        }
        catch (ClassNotFoundException e)
        {
            // a type with no interface of its own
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
            persist(h, created, modified);
        }
        if (!created.isEmpty())
            fire(created, 0);
        if (!modified.isEmpty())
            fire(modified, 1);
    }

    private void persist(MdObjectHandler h, Map<String, CMetadata> created, Map<String, CMetadata> modified)
    {
        if (h.isPersisted() && !h.isChanged())
            return;
        if (!h.isPersisted())
        {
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
                persist(r, created, modified);
        }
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
     *  XMLSELECT search held in the options, if any. */
    public synchronized List<CMetadata> select(String repos, String type, String options)
    {
        String search = null;
        if (options != null)
        {
            int at = options.toLowerCase().indexOf("<xmlselect");
            if (at >= 0)
            {
                int q = options.indexOf('"', options.indexOf("search", at));
                search = options.substring(q + 1, options.indexOf('"', q + 1)).replace("&apos;", "'");
            }
        }
        String reposId = repos == null ? null : shortId(repos);
        List<CMetadata> result = new ArrayList<CMetadata>();
        for (MdObjectHandler h : m_saved.values())
            if ((reposId == null || reposId.equals(h.getRepos())) && isOfType(h, type)
                && (search == null || matches(h, search)))
                result.add(h.getProxy());
        return result;
    }

    private static boolean isOfType(MdObjectHandler h, String type)
    {
        if (type == null || type.equals("*") || type.equals(h.getType()))
            return true;
        Class<?> itf = typeInterface(type);
        return itf != Root.class && itf.isInstance(h.getProxy());
    }

    /** Evaluates a search "Type[predicate][predicate]" against one object. */
    static boolean matches(MdObjectHandler h, String search)
    {
        int open = search.indexOf('[');
        String type = (open < 0 ? search : search.substring(0, open)).trim();
        if (!isOfType(h, type))
            return false;
        int i = open;
        while (i >= 0 && i < search.length())
        {
            int close = closing(search, i);
            if (!predicate(h, search.substring(i + 1, close).trim()))
                return false;
            i = search.indexOf('[', close);
        }
        return true;
    }

    private static int closing(String s, int open)
    {
        int depth = 0;
        char quote = 0;
        for (int i = open; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (quote != 0)
            {
                if (c == quote)
                    quote = 0;
            }
            else if (c == '\'' || c == '"')
                quote = c;
            else if (c == '[')
                depth++;
            else if (c == ']' && --depth == 0)
                return i;
        }
        return s.length();
    }

    private static boolean predicate(MdObjectHandler h, String p)
    {
        if (!p.startsWith("@"))
        {
            // Association/Type[...]: some related object matches the nested search
            int slash = p.indexOf('/');
            for (CMetadata related : h.getRelated(p.substring(0, slash).trim()))
            {
                MdObjectHandler r = MdObjectHandler.of(related);
                if (r != null && matches(r, p.substring(slash + 1)))
                    return true;
            }
            return false;
        }
        for (String any : p.split("\\s+(?i:or)\\s+"))
        {
            boolean all = true;
            for (String atom : any.split("\\s+(?i:and)\\s+"))
            {
                int eq = atom.indexOf('=');
                String name = atom.substring(1, eq).trim();
                String value = atom.substring(eq + 1).trim();
                value = value.substring(1, value.length() - 1);
                if (!value.equals(h.getAttribute(name)))
                    all = false;
            }
            if (all)
                return true;
        }
        return false;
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
