package com.ralnoro.svcs.common.client.dao.omr;

import com.ralnoro.services.information.browse.BrowseMetadataInterface;

/**
 * Maps one browse result of the metadata server to an object of the service.
 *
 * @param <T> the type mapped to
 */
public interface BrowseMetadataMapper<T> {

    /**
     * MetadataTemplate calls this once per result found. For a single search it is called only
     * when something was found.
     */
    T mapBrowseMetadata(BrowseMetadataInterface browse);
}
