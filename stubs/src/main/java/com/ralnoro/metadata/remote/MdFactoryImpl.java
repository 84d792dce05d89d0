package com.ralnoro.metadata.remote;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.meta.SASOMI.IServer;

import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stand-in for the metadata client's factory with its connection, query and debug helpers,
 * over the in-process repository {@link MdRepository} and the server handle given at start.
 */
public class MdFactoryImpl implements MdFactory, MdOMRConnection, MdOMIUtil, MdUtil
{
    private static final Logger LOG = Logger.getLogger(MdFactoryImpl.class);

    private final IOMI m_cmr;
    private boolean m_debug;

    public MdFactoryImpl(IOMI cmr)
    {
        m_cmr = cmr;
    }

    public MdObjectStore createObjectStore() throws RemoteException
    {
        return new MdObjectStoreImpl();
    }

    public CMetadata createComplexMetadataObject(MdObjectStore store, CMetadata parent, String name, String type,
        String repos) throws RemoteException
    {
        return createComplexMetadataObject(store, parent, name, type, repos, null);
    }

    public CMetadata createComplexMetadataObject(MdObjectStore store, CMetadata parent, String name, String type,
        String reposOrId, String association) throws RemoteException
    {
        CMetadata object = null;
        if (reposOrId != null && reposOrId.indexOf('.') >= 0)
        {
            object = MdRepository.getInstance().getObject(reposOrId);
            if (object != null && store instanceof MdObjectStoreImpl)
            {
                MdObjectHandler.of(object).setStore((MdObjectStoreImpl) store);
                ((MdObjectStoreImpl) store).add(MdObjectHandler.of(object));
            }
        }
        if (object == null)
        {
            String repos = reposOrId;
            if (repos != null && repos.startsWith("A0000001."))
                repos = repos.substring(9);
            if (repos != null && repos.indexOf('.') >= 0)
                repos = repos.substring(0, repos.indexOf('.'));
            object = MdRepository.getInstance().create((MdObjectStoreImpl) store, type, repos, name);
        }
        MdObjectHandler p = MdObjectHandler.of(parent);
        if (p != null && association != null)
            p.getAssociation(association).add(object);
        return object;
    }

    public void deleteMetadataObject(CMetadata object) throws MdException, RemoteException
    {
        MdRepository.getInstance().delete(object);
    }

    public MdOMRConnection getConnection() throws RemoteException
    {
        return this;
    }

    public MdOMIUtil getOMIUtil() throws RemoteException
    {
        return this;
    }

    public MdUtil getUtil() throws RemoteException
    {
        return this;
    }

    public void setDebug(boolean debug) throws RemoteException
    {
        m_debug = debug;
    }

    public void addMdFactoryListener(MdFactoryListener listener) throws RemoteException
    {
        MdRepository.getInstance().addMdFactoryListener(listener);
    }

    public void removeMdFactoryListener(MdFactoryListener listener) throws RemoteException
    {
        MdRepository.getInstance().removeMdFactoryListener(listener);
    }

    // connection

    public IOMI getCMRHandle() throws RemoteException
    {
        return m_cmr;
    }

    public IServer MakeIServerConnection(IOMI omi) throws MdException, RemoteException
    {
        if (!(omi instanceof IServer))
            throw new MdException("Unable to connect to the metadata server.");
        return (IServer) omi;
    }

    public ISecurity_1_1 MakeISecurityConnection(IOMI omi) throws MdException, RemoteException
    {
        if (!(omi instanceof ISecurity_1_1))
            throw new MdException("Unable to connect to the metadata server.");
        return (ISecurity_1_1) omi;
    }

    public void closeISecurityConnection(ISecurity security) throws RemoteException
    {
        if (security != null)
            security._release();
    }

    // queries and XML

    public List getMetadataObjectsSubset(MdStore store, String repos, String type, int flags, String options)
        throws MdException, RemoteException
    {
        // In this stub the flags argument is ignored and the query runs against the in-process
        // repository, whereas the client library passes the flags on to the metadata server's
        // request.
        List<CMetadata> found = MdRepository.getInstance().select(repos, type, options);
        if (store instanceof MdObjectStoreImpl)
            for (CMetadata object : found)
                ((MdObjectStoreImpl) store).add(MdObjectHandler.of(object));
        return found;
    }

    public Document parseXML(String xml) throws MdException, RemoteException
    {
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        }
        catch (Exception e)
        {
            throw new MdException(e);
        }
    }

    public String cleanStringForXML(String text) throws RemoteException
    {
        return XMLUtil.normalize(text);
    }

    /**
     * The state and markChanged arguments are ignored in this stub, while the client library uses
     * them to set the state and the change marking of the objects it adds to the store.
     */
    public void populateStoreFromString(MdStore store, String xml, int state, boolean markChanged)
        throws MdException, RemoteException
    {
        Element root = parseXML(xml).getDocumentElement();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                fromElement((MdObjectStoreImpl) store, (Element) n);
    }

    private CMetadata fromElement(MdObjectStoreImpl store, Element e) throws RemoteException
    {
        String ref = e.getAttribute("ObjRef");
        if (ref.length() > 0)
        {
            CMetadata saved = store.getObject(ref);
            if (saved != null)
                return saved;
        }
        String byName = e.getAttribute("Ref");
        if (byName.length() > 0)
        {
            for (CMetadata o : store.getObjects())
                if (o.getCMetadataType().equals(e.getTagName()) && byName.equals(o.getName()))
                    return o;
            List<CMetadata> saved = MdRepository.getInstance().select(null, e.getTagName(),
                "<XMLSELECT search=\"*[@Name='" + byName + "']\"/>");
            if (!saved.isEmpty())
                return saved.get(0);
        }
        List<CMetadata> present = store.getObjects();
        String repos = present.isEmpty() ? MdRepository.FOUNDATION_ID
            : MdObjectHandler.of(present.get(0)).getRepos();
        CMetadata object = MdRepository.getInstance().create(store, e.getTagName(), repos, null);
        MdObjectHandler h = MdObjectHandler.of(object);
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
        {
            Node a = attributes.item(i);
            if (!a.getNodeName().equals("Id") && !a.getNodeName().equals("ObjRef"))
                h.setAttribute(a.getNodeName(), a.getNodeValue());
        }
        for (Node assoc = e.getFirstChild(); assoc != null; assoc = assoc.getNextSibling())
        {
            if (!(assoc instanceof Element))
                continue;
            for (Node n = assoc.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element)
                    MdRepository.getInstance().associate(h, assoc.getNodeName(),
                        MdObjectHandler.of(fromElement(store, (Element) n)));
        }
        return object;
    }

    // debug output

    public void printOutputln(String text)
    {
        if (m_debug)
            LOG.info(text);
    }

    public void printStackTrace(Throwable t)
    {
        if (m_debug)
            LOG.error(t.getMessage(), t);
    }
}
