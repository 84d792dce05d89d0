/*
 * Stand-in for the metadata server client API's smart objects (services.information.metadata):
 * one proxy handler for every interface, over the objects of the in-memory repository
 * (com.ralnoro.metadata.remote.MdRepository), so that an object is the same whichever API reads
 * it. getX/isX/setX are the attribute X, or the association X when the value is a list or a
 * metadata object; addX/removeX join and part association X. Methods that do more have their own
 * bodies (define), which other stand-ins may add to, as they may declare view interfaces (register).
 */
package com.ralnoro.stubs.metadata;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdObjectHandler;
import com.ralnoro.metadata.remote.MdRepository;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.AuthenticationDomainInterface;
import com.ralnoro.services.information.metadata.EmailInterface;
import com.ralnoro.services.information.metadata.ExtensionInterface;
import com.ralnoro.services.information.metadata.ExternalIdentityInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.IdentityGroupInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.information.metadata.LocationInterface;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.information.metadata.LoginInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PersonInterface;
import com.ralnoro.services.information.metadata.PhoneNumberInterface;
import com.ralnoro.services.information.metadata.PropertyInterface;
import com.ralnoro.services.information.metadata.PropertySetInterface;
import com.ralnoro.services.information.metadata.ServerComponentInterface;
import com.ralnoro.services.information.metadata.ServerContextInterface;
import com.ralnoro.services.information.metadata.SoftwareComponentInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class SmartObjects implements InvocationHandler
{
    /** The body of one view method. */
    public interface Body
    {
        Object call(SmartObjects view, Method method, Object[] args) throws Exception;
    }

    private static final Map<String, Class<?>> TYPES = new HashMap<String, Class<?>>();
    private static final Map<String, Body> BODIES = new HashMap<String, Body>();
    private static final Map<String, String> ALIASES = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    /** Associations whose objects belong to their owner: parted from it, they are deleted. */
    private static final List<String> OWNED = Arrays.asList("EmailAddresses", "PhoneNumbers", "Locations",
        "Extensions", "ExternalIdentities", "Logins", "Keywords", "PropertySets", "SetProperties", "Properties");

    private final MdObjectHandler object;
    private final LocalServer server;

    private SmartObjects(MdObjectHandler object, LocalServer server)
    {
        this.object = object;
        this.server = server;
    }

    /** Declares the view interface of a metadata type. */
    public static void register(String type, Class<? extends MetadataInterface> viewInterface)
    {
        synchronized (TYPES)
        {
            TYPES.put(type, viewInterface);
        }
    }

    /** Gives the view method of that name and argument count a body of its own. */
    public static void define(String methodName, int argumentCount, Body body)
    {
        synchronized (BODIES)
        {
            BODIES.put(methodName + "/" + argumentCount, body);
        }
    }

    /** The view of a repository object, seen through the server (null for null). */
    public static MetadataInterface view(CMetadata object, LocalServer server)
    {
        return view(object, server, null);
    }

    /** The view of a repository object with the given interface (null: the type's own). */
    public static MetadataInterface view(CMetadata object, LocalServer server, Class<?> viewInterface)
    {
        MdObjectHandler h = MdObjectHandler.of(object);
        if (h == null)
        {
            return null;
        }
        if (viewInterface == null)
        {
            synchronized (TYPES)
            {
                for (String t = h.getType(); t != null && viewInterface == null; t = MdRepository.superType(t))
                {
                    viewInterface = TYPES.get(t);
                }
            }
        }
        return (MetadataInterface) Proxy.newProxyInstance(SmartObjects.class.getClassLoader(),
            new Class<?>[] {viewInterface == null ? MetadataInterface.class : viewInterface},
            new SmartObjects(h, server));
    }

    /** The repository object behind a view, or null. */
    public static MdObjectHandler objectOf(Object view)
    {
        if (view != null && Proxy.isProxyClass(view.getClass())
            && Proxy.getInvocationHandler(view) instanceof SmartObjects)
        {
            return ((SmartObjects) Proxy.getInvocationHandler(view)).object;
        }
        return MdObjectHandler.of(view);
    }

    public MdObjectHandler getObject()
    {
        return object;
    }

    public LocalServer getServer()
    {
        return server;
    }

    public String attribute(String name)
    {
        return object.getAttribute(name);
    }

    /** Views of the objects of an association (a copy). */
    public List<Object> related(String association)
    {
        List<Object> views = new ArrayList<Object>();
        for (CMetadata related : object.getRelated(association))
        {
            views.add(view(related, server));
        }
        return views;
    }

    /** Makes a new object, joins it to the association and returns its view. */
    public MetadataInterface add(String association, String type, String name) throws ServiceException
    {
        MetadataInterface created = server.newMetadataObject(name, type);
        MdRepository.getInstance().associate(object, association, objectOf(created));
        return created;
    }

    /** Parts an object from the association; an owned object is deleted. */
    public void remove(String association, MdObjectHandler other)
    {
        MdRepository.getInstance().dissociate(object, association, other);
        if (OWNED.contains(association))
        {
            delete(other);
        }
    }

    /** Deletes an object with the objects it owns. */
    static void delete(MdObjectHandler h)
    {
        for (String association : OWNED)
        {
            if (!(association.equals("Logins") && "AuthenticationDomain".equals(h.getType())))
            {
                for (CMetadata owned : h.getRelated(association))
                {
                    delete(MdObjectHandler.of(owned));
                }
            }
        }
        MdRepository.getInstance().delete(h.getProxy());
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        String name = method.getName();
        int argc = args == null ? 0 : args.length;
        if (name.equals("equals") && argc == 1)
        {
            return Boolean.valueOf(objectOf(args[0]) == object);
        }
        if (name.equals("hashCode") && argc == 0)
        {
            return Integer.valueOf(object.hashCode());
        }
        if (name.equals("toString") && argc == 0)
        {
            return object.toString();
        }
        Body body;
        synchronized (BODIES)
        {
            body = BODIES.get(name + "/" + argc);
        }
        try
        {
            return body != null ? body.call(this, method, args) : generic(method, name, argc, args);
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause();
        }
    }

    private Object generic(Method method, String name, int argc, Object[] args) throws Exception
    {
        Class<?> ret = method.getReturnType();
        if ((name.startsWith("get") && argc == 0) || (name.startsWith("is") && argc == 0))
        {
            String key = alias(name.substring(name.startsWith("is") ? 2 : 3));
            if (List.class.isAssignableFrom(ret))
            {
                return related(key);
            }
            if (MetadataInterface.class.isAssignableFrom(ret))
            {
                List<Object> related = related(key);
                return related.isEmpty() ? null : related.get(0);
            }
            String value = attribute(key);
            if (ret == boolean.class || ret == Boolean.class)
            {
                return Boolean.valueOf("1".equals(value) || "true".equalsIgnoreCase(value));
            }
            if (ret == int.class || ret == Integer.class)
            {
                return Integer.valueOf(value == null || value.length() == 0 ? 0 : Integer.parseInt(value.trim()));
            }
            return value;
        }
        if (name.startsWith("set") && argc >= 1)
        {
            String key = alias(name.substring(3));
            if (args[0] instanceof MetadataInterface)
            {
                for (CMetadata old : object.getRelated(key))
                {
                    MdRepository.getInstance().dissociate(object, key, MdObjectHandler.of(old));
                }
                MdRepository.getInstance().associate(object, key, objectOf(args[0]));
            }
            else if (args[0] instanceof Boolean)
            {
                object.setAttribute(key, ((Boolean) args[0]).booleanValue() ? "1" : "0");
            }
            else
            {
                object.setAttribute(key, args[0] == null ? null : String.valueOf(args[0]));
            }
            return null;
        }
        if (name.startsWith("add") && argc == 1 && args[0] instanceof MetadataInterface)
        {
            MdRepository.getInstance().associate(object, alias(name.substring(3)), objectOf(args[0]));
            return null;
        }
        if (name.startsWith("remove") && argc == 1 && args[0] instanceof MetadataInterface)
        {
            remove(alias(name.substring(6)), objectOf(args[0]));
            return null;
        }
        throw new UnsupportedOperationException(object.getType() + "." + name);
    }

    private static String alias(String key)
    {
        String name = ALIASES.get(key);
        return name == null ? key : name;
    }

    /** The objects of an association whose Name is the given one. */
    private List<MdObjectHandler> named(String association, String name)
    {
        List<MdObjectHandler> found = new ArrayList<MdObjectHandler>();
        for (CMetadata related : object.getRelated(association))
        {
            MdObjectHandler h = MdObjectHandler.of(related);
            if (name.equals(h.getAttribute("Name")))
            {
                found.add(h);
            }
        }
        return found;
    }

    static
    {
        String[][] aliases = {{"Description", "Desc"}, {"Emails", "EmailAddresses"}, {"Email", "EmailAddresses"},
            {"Login", "Logins"}, {"Location", "Locations"}, {"PhoneNumber", "PhoneNumbers"},
            {"ExternalIdentity", "ExternalIdentities"}, {"Identity", "MemberIdentities"}, {"PostalCode", "PostCode"},
            {"Servers", "UsingComponents"}, {"Subfolders", "SubTrees"}, {"Items", "Members"}};
        for (String[] alias : aliases)
        {
            ALIASES.put(alias[0], alias[1]);
        }
        register("Person", PersonInterface.class);
        register("IdentityGroup", IdentityGroupInterface.class);
        register("Login", LoginInterface.class);
        register("AuthenticationDomain", AuthenticationDomainInterface.class);
        register("Email", EmailInterface.class);
        register("Location", LocationInterface.class);
        register("Phone", PhoneNumberInterface.class);
        register("Extension", ExtensionInterface.class);
        register("ExternalIdentity", ExternalIdentityInterface.class);
        register("Tree", FolderInterface.class);
        register("SoftwareComponent", SoftwareComponentInterface.class);
        register("ServerComponent", ServerComponentInterface.class);
        register("LogicalServer", LogicalServerInterface.class);
        register("ServerContext", ServerContextInterface.class);
        register("Property", PropertyInterface.class);
        register("PropertySet", PropertySetInterface.class);
        Bodies.define();
    }
}
