package com.ralnoro.metadata.remote;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the metadata client's object implementation: one proxy handler for every
 * metadata type. An accessor pair {@code getX}/{@code setX} (with an optional state argument)
 * is the attribute X; a getter returning a list is the association X; a getter returning a
 * metadata object is the single-object link X. Objects live in {@link MdRepository}.
 */
public class MdObjectHandler implements InvocationHandler
{
    private final String m_type;
    private final String m_repos;
    private String m_id;
    private MdObjectStoreImpl m_store;
    private CMetadata m_proxy;
    private boolean m_persisted;
    private boolean m_changed = true;
    // names match ignoring case (the model spells UserID, XMLSELECT @UserId)
    private final Map<String, Object> m_attributes = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, AssociationList> m_associations = new TreeMap<String, AssociationList>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, CMetadata> m_links = new TreeMap<String, CMetadata>(String.CASE_INSENSITIVE_ORDER);

    MdObjectHandler(String type, String repos, String id)
    {
        m_type = type;
        m_repos = repos;
        m_id = id;
    }

    /** Returns the handler behind a metadata proxy, or null for another object. */
    public static MdObjectHandler of(Object object)
    {
        if (object != null && java.lang.reflect.Proxy.isProxyClass(object.getClass()))
        {
            InvocationHandler h = java.lang.reflect.Proxy.getInvocationHandler(object);
            if (h instanceof MdObjectHandler)
                return (MdObjectHandler) h;
        }
        return null;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        String name = method.getName();
        int argc = args == null ? 0 : args.length;
        Class<?> ret = method.getReturnType();
        if (name.equals("equals") && argc == 1)
            return Boolean.valueOf(proxy == args[0]);
        if (name.equals("hashCode") && argc == 0)
            return Integer.valueOf(System.identityHashCode(proxy));
        if (name.equals("toString") && argc == 0)
            return toString();
        if (argc == 0)
        {
            if (name.equals("getId") || name.equals("getFQID"))
                return m_id;
            if (name.equals("getCMetadataType"))
                return m_type;
            if (name.equals("getObjectStore"))
                return m_store;
            if (name.equals("getRepositoryID"))
                return m_repos;
            if (name.equals("updateMetadataAll"))
            {
                MdRepository.getInstance().persist(this);
                return null;
            }
        }
        if (name.startsWith("get") && (argc == 0 || (argc == 1 && args[0] instanceof Boolean)))
        {
            String key = name.substring(3);
            if (List.class.isAssignableFrom(ret))
                return getAssociation(key);
            if (CMetadata.class.isAssignableFrom(ret))
            {
                // a single-object link, or the first object of the association of that name
                List<CMetadata> related = getRelated(key);
                return related.isEmpty() ? null : related.get(0);
            }
            return convert(m_attributes.get(key), ret);
        }
        if (name.startsWith("is") && argc == 0)
            return convert(m_attributes.get(name.substring(2)), ret);
        if (name.startsWith("set") && argc >= 1)
        {
            String key = name.substring(3);
            if (key.startsWith("is"))
                key = key.substring(2);
            if (args[0] instanceof CMetadata)
                m_links.put(key, (CMetadata) args[0]);
            else if (args[0] instanceof AssociationList)
            {
                AssociationList list = getAssociation(key);
                if (list != args[0])
                {
                    list.clear();
                    list.addAll((AssociationList) args[0]);
                }
            }
            else if (args[0] == null && CMetadata.class.isAssignableFrom(method.getParameterTypes()[0]))
                m_links.remove(key);
            else
                m_attributes.put(key, args[0]);
            m_changed = true;
            return null;
        }
        throw new UnsupportedOperationException(m_type + "." + name);
    }

    private static Object convert(Object value, Class<?> type)
    {
        if (type == String.class)
            return value == null ? "" : String.valueOf(value);
        if (type == int.class || type == Integer.class)
            return Integer.valueOf(value instanceof Number ? ((Number) value).intValue() : parse(value).intValue());
        if (type == double.class || type == Double.class)
            return Double.valueOf(value instanceof Number ? ((Number) value).doubleValue() : parse(value).doubleValue());
        if (type == boolean.class || type == Boolean.class)
            return Boolean.valueOf(value instanceof Boolean ? ((Boolean) value).booleanValue()
                : value instanceof Number ? ((Number) value).intValue() != 0
                : value != null && ("1".equals(value) || "true".equalsIgnoreCase(value.toString())));
        return value;
    }

    private static Double parse(Object value)
    {
        try
        {
            return value == null ? Double.valueOf(0) : Double.valueOf(value.toString().trim());
        }
        catch (NumberFormatException e)
        {
            return Double.valueOf(0);
        }
    }

    /** Returns the association list of this name, made on first use. */
    public AssociationList getAssociation(String name)
    {
        AssociationList list = m_associations.get(name);
        if (list == null)
        {
            list = new AssociationList(name);
            m_associations.put(name, list);
        }
        return list;
    }

    /** Returns the value of an attribute as the string form the metadata XML uses. */
    public String getAttribute(String name)
    {
        if (name.equalsIgnoreCase("Id"))
            return m_id;
        Object v = m_attributes.get(name);
        return v == null ? null : String.valueOf(v);
    }

    public void setAttribute(String name, Object value)
    {
        m_attributes.put(name, value);
        m_changed = true;
    }

    /** Returns the objects of an association or of a single-object link. */
    public List<CMetadata> getRelated(String name)
    {
        List<CMetadata> related = new ArrayList<CMetadata>();
        AssociationList list = m_associations.get(name);
        if (list != null)
            for (Object o : list)
                related.add((CMetadata) o);
        CMetadata link = m_links.get(name);
        if (link != null)
            related.add(link);
        return related;
    }

    /** Returns all objects this object refers to. */
    List<CMetadata> getAllRelated()
    {
        List<CMetadata> related = new ArrayList<CMetadata>();
        for (AssociationList list : m_associations.values())
            for (Object o : list)
                if (o instanceof CMetadata)
                    related.add((CMetadata) o);
        related.addAll(m_links.values());
        return related;
    }

    /** Drops every reference to the given object. */
    void forget(Object object)
    {
        for (AssociationList list : m_associations.values())
            while (list.remove(object))
                m_changed = true;
        m_links.values().remove(object);
    }

    public String getType()
    {
        return m_type;
    }

    public String getRepos()
    {
        return m_repos;
    }

    public String getId()
    {
        return m_id;
    }

    void setId(String id)
    {
        m_id = id;
    }

    public CMetadata getProxy()
    {
        return m_proxy;
    }

    void setProxy(CMetadata proxy)
    {
        m_proxy = proxy;
    }

    MdObjectStoreImpl getStore()
    {
        return m_store;
    }

    void setStore(MdObjectStoreImpl store)
    {
        m_store = store;
    }

    public boolean isPersisted()
    {
        return m_persisted;
    }

    void setPersisted(boolean persisted)
    {
        m_persisted = persisted;
        m_changed = !persisted;
    }

    /** Marks the object as changed, so that saving it writes it (and the new objects it refers to). */
    public void markChanged()
    {
        m_changed = true;
    }

    boolean isChanged()
    {
        return m_changed;
    }

    public String toString()
    {
        StringBuilder b = new StringBuilder(m_type).append(' ').append(m_id);
        for (Map.Entry<String, Object> e : m_attributes.entrySet())
            b.append(' ').append(e.getKey()).append("=\"").append(e.getValue()).append('"');
        for (Map.Entry<String, AssociationList> e : m_associations.entrySet())
        {
            if (e.getValue().isEmpty())
                continue;
            b.append(' ').append(e.getKey()).append("=[");
            String sep = "";
            for (Object o : e.getValue())
            {
                MdObjectHandler h = of(o);
                b.append(sep).append(h == null ? String.valueOf(o) : h.getType() + " " + h.getId());
                sep = ", ";
            }
            b.append(']');
        }
        for (Map.Entry<String, CMetadata> e : m_links.entrySet())
        {
            MdObjectHandler h = of(e.getValue());
            b.append(' ').append(e.getKey()).append("->").append(h == null ? "?" : h.getType() + " " + h.getId());
        }
        return b.toString();
    }
}
