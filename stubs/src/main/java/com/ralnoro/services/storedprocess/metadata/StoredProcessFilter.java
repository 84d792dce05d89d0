/*
 * Stand-in for the stored process service (services.storedprocess): a metadata filter that
 * selects stored processes.
 */
package com.ralnoro.services.storedprocess.metadata;

import com.ralnoro.services.information.metadata.KeywordFilter;

/**
 * Selects stored processes, optionally by name and keywords.
 */
public class StoredProcessFilter extends KeywordFilter {

    private static final long serialVersionUID = 1L;

    public StoredProcessFilter() {
        setType("ClassifierMap");
    }
}
