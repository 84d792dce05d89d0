/*
 * Stand-in for the metadata server client API's browse results: a read-only view of an object of
 * the in-memory repository. get(name) gives the attribute, else the association's objects.
 */
package com.ralnoro.stubs.metadata;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdObjectHandler;
import com.ralnoro.metadata.remote.MdRepository;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BrowseObject implements BrowseMetadataInterface
{
    private final MdObjectHandler object;

    public BrowseObject(MdObjectHandler object)
    {
        this.object = object;
    }

    public Object get(String name)
    {
        String value = object.getAttribute(name);
        if (value != null)
        {
            return value;
        }
        List<CMetadata> related = object.getRelated(name);
        if (related.isEmpty())
        {
            return null;
        }
        List<BrowseMetadataInterface> list = new ArrayList<BrowseMetadataInterface>(related.size());
        for (CMetadata r : related)
        {
            list.add(new BrowseObject(MdObjectHandler.of(r)));
        }
        return list;
    }

    public String getName()
    {
        return object.getAttribute("Name");
    }

    public String getId()
    {
        return object.getId();
    }

    public String getDescription()
    {
        return object.getAttribute("Desc");
    }

    public String getNativeType()
    {
        return object.getType();
    }

    public Date getCreateDateAsDate()
    {
        return date("MetadataCreated");
    }

    public Date getModifyDateAsDate()
    {
        return date("MetadataUpdated");
    }

    private Date date(String attribute)
    {
        String value = object.getAttribute(attribute);
        try
        {
            return value == null ? null : new SimpleDateFormat(MdRepository.TIMESTAMP_FORMAT).parse(value);
        }
        catch (ParseException e)
        {
            return null;
        }
    }
}
