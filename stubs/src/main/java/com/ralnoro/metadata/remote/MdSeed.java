package com.ralnoro.metadata.remote;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Stand-in for the metadata server's stored content: loads the seed file metadata-seed.xml
 * (class path root) into {@link MdRepository} at start. In the file an element names a metadata
 * type and its attributes are the object's attributes; a child element names an association and
 * holds the associated objects, written in full or as &lt;Type Ref="Name"/&gt; for an object
 * written elsewhere in the file. All objects are saved in the foundation repository.
 */
final class MdSeed
{
    private static final Logger LOG = Logger.getLogger(MdSeed.class);

    static final String RESOURCE = "metadata-seed.xml";

    private final MdRepository m_repository;
    private final Map<String, MdObjectHandler> m_byName = new HashMap<String, MdObjectHandler>();
    private final List<Object[]> m_links = new ArrayList<Object[]>();
    private final List<MdObjectHandler> m_objects = new ArrayList<MdObjectHandler>();

    private MdSeed(MdRepository repository)
    {
        m_repository = repository;
    }

    static void load(MdRepository repository)
    {
        InputStream in = MdSeed.class.getClassLoader().getResourceAsStream(RESOURCE);
        if (in == null)
        {
            LOG.warn("No " + RESOURCE + " on the class path: the metadata repository starts empty");
            return;
        }
        try
        {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            MdSeed seed = new MdSeed(repository);
            for (Element e : children(root))
                seed.object(e);
            for (Object[] link : seed.m_links)
                repository.associate((MdObjectHandler) link[0], (String) link[1], seed.resolve((Element) link[2]));
            for (MdObjectHandler h : seed.m_objects)
                repository.persist(h);
            LOG.info("Metadata repository seeded with " + seed.m_objects.size() + " objects from " + RESOURCE);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot load " + RESOURCE + ": " + e.getMessage(), e);
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (java.io.IOException e)
            {
                // nothing to do
            }
        }
    }

    private MdObjectHandler object(Element e)
    {
        CMetadata proxy = m_repository.create(null, e.getTagName(), MdRepository.FOUNDATION_ID, null);
        MdObjectHandler h = MdObjectHandler.of(proxy);
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
            h.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        m_byName.put(e.getTagName() + "/" + e.getAttribute("Name"), h);
        m_objects.add(h);
        for (Element association : children(e))
        {
            for (Element target : children(association))
            {
                if (target.getAttribute("Ref").length() == 0)
                    object(target);
                m_links.add(new Object[] {h, association.getTagName(), target});
            }
        }
        return h;
    }

    private MdObjectHandler resolve(Element e)
    {
        String ref = e.getAttribute("Ref");
        MdObjectHandler h = m_byName.get(e.getTagName() + "/" + (ref.length() > 0 ? ref : e.getAttribute("Name")));
        if (h == null)
            throw new IllegalArgumentException("No " + e.getTagName() + " named " + ref);
        return h;
    }

    private static List<Element> children(Element e)
    {
        List<Element> list = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                list.add((Element) n);
        return list;
    }
}
