package com.ralnoro.svcs.common.client.dao.omr;

import com.ralnoro.services.information.ChildServerInterface;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs the metadata server calls of the DAOs over one server connection: transactions, searches by
 * XMLSelect string or public type (browse results, optionally mapped, or smart objects), and new
 * objects. Failures of the server come back as unchecked exceptions.
 */
public class MetadataTemplate {

    private static final Logger log = Logger.getLogger(MetadataTemplate.class);

    /**
     * Must be set before createNewTransaction or a browse search. A null server fails inside the
     * try blocks and comes back wrapped in the RuntimeException.
     */
    private ServerInterface server;

    public ServerInterface getServer() {
        return server;
    }

    public void setServer(ServerInterface server) {
        this.server = server;
    }

    /**
     * Opens a transaction; close it with closeTransaction.
     */
    public ChildServerInterface createNewTransaction() {
        try {
            return server.createChildServer();
        } catch (Exception e) {
            // Every failure, checked or not, is rethrown unchecked with the cause kept.
            throw new RuntimeException("Cannot open a metadata transaction", e);
        }
    }

    /**
     * Closes a transaction (null is ignored); objects made in it and not saved are dropped.
     */
    public void closeTransaction(ChildServerInterface childServer) {
        if (childServer == null) {
            return;
        }
        try {
            childServer.close();
        } catch (Exception e) {
            // Only logged, so a close in a finally block cannot replace an exception already on
            // its way out.
            log.warn("Cannot close a metadata transaction", e);
        }
    }

    public BrowseMetadataInterface searchSingleBrowseMetadataObject(String xmlSelect, String template) {
        return searchSingleBrowseMetadataObject(xmlSelect, template, 0);
    }

    /**
     * @return the first object the XMLSelect search finds, or null
     */
    public BrowseMetadataInterface searchSingleBrowseMetadataObject(String xmlSelect, String template, int flags) {
        List<BrowseMetadataInterface> found = browseSearch(null, xmlSelect, template, flags);
        // Further matches are ignored; which one comes first is up to the server's order.
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * @return the first object the XMLSelect search finds, mapped, or null
     */
    public <T> T searchSingleBrowseMetadataObject(String xmlSelect, String template, int flags, BrowseMetadataMapper<T> mapper) {
        BrowseMetadataInterface found = searchSingleBrowseMetadataObject(xmlSelect, template, flags);
        return found == null ? null : mapper.mapBrowseMetadata(found);
    }

    /**
     * @return every object of the metadata type with the public type
     */
    public List<BrowseMetadataInterface> searchBrowseMetadataAll(String publicType, String template, String type) {
        // For type "Person" and public type "User" the search is <XMLSelect
        // search="Person[@PublicType='User']"/>. The type is also set on the filter, and flags are
        // 0.
        return browseSearch(type, "<XMLSelect search=\"" + type + "[@PublicType='" + publicType + "']\"/>", template, 0);
    }

    /**
     * @return every object of the metadata type with the public type, mapped
     */
    public <T> List<T> searchBrowseMetadataAll(String publicType, String template, String type, int flags, BrowseMetadataMapper<T> mapper) {
        List<T> mapped = new ArrayList<T>();
        for (BrowseMetadataInterface found : browseSearch(type,
                "<XMLSelect search=\"" + type + "[@PublicType='" + publicType + "']\"/>", template, flags)) {
            // Mapper results are added as returned, in the server's order.
            mapped.add(mapper.mapBrowseMetadata(found));
        }
        return mapped;
    }

    /**
     * @return the first smart object the XMLSelect search finds on the server (e.g. a transaction), or null
     */
    public MetadataInterface searchSingleMetadataObject(ServerInterface onServer, String xmlSelect) {
        // Runs on the server given, not the template's own, so it can search inside a transaction.
        // No template or flags are set.
        Filter filter = new Filter();
        filter.setExplicitSearchString("omi", xmlSelect);
        try {
            List<MetadataInterface> found = onServer.search(filter);
            return found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            throw new RuntimeException("Error searching metadata with " + xmlSelect, e);
        }
    }

    /**
     * @return a new, unsaved object of the metadata type in the repository
     */
    public MetadataInterface makeNewMetadata(RepositoryInterface repository, String name, String type) {
        try {
            return repository.newMetadataObject(name, type);
        } catch (Exception e) {
            throw new RuntimeException("Error making a new " + type + " " + name, e);
        }
    }

    private List<BrowseMetadataInterface> browseSearch(String type, String xmlSelect, String template, int flags) {
        Filter filter = new Filter();
        // Null for the single searches, where only the XMLSelect string selects.
        filter.setType(type);
        filter.setExplicitSearchString("omi", xmlSelect);
        filter.setOMRTemplate(template);
        // 0 unless the caller passes flags.
        filter.setOMRFlags(flags);
        try {
            return server.browseSearch(filter);
        } catch (Exception e) {
            throw new RuntimeException("Error searching metadata with " + xmlSelect, e);
        }
    }
}
