/*
 * Stand-in for the metadata server client API: a read-only view of a metadata object as a browse
 * search returns it. get(name) gives an attribute's value (String) or an association's objects
 * (List of BrowseMetadataInterface); names match ignoring case.
 */
package com.ralnoro.services.information.browse;

import java.util.Date;

public interface BrowseMetadataInterface
{
    Object get(String name);

    String getName();

    String getId();

    String getDescription();

    /** Metadata type, e.g. Person. */
    String getNativeType();

    Date getCreateDateAsDate();

    Date getModifyDateAsDate();
}
