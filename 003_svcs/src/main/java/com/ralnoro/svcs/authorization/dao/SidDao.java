package com.ralnoro.svcs.authorization.dao;

import java.util.Collection;
import java.util.Map;

import org.springframework.security.acls.model.Sid;

/**
 * Each security identity, which can be a principal or a granted authority, is
 * stored in the acl_sid table. This DAO looks up and creates those entries.
 *
 */
public interface SidDao {

    /**
     * Locates the primary key IDENTITY from acl_sid.
     *
     * @param sid
     *            to find or persist
     * @param allowCreate
     *            true to create if the sid doesn't exist in the database
     *
     * @return the primary key or null if not found (and allowCreate=false)
     */
    public String getOrCreateSid(Sid sid, boolean allowCreate);

    /**
     * Finds the sid corresponding to an id.
     *
     * @param id
     *            from acl_sid (ID column)
     */
    public Sid getSid(long id);

    /**
     * Returns the stored SIDs keyed by id string. Any SID with no row is left out of the map.
     */
    public Map<String, Sid> getSids(Collection<? extends Sid> sids);

    /**
     * Returns the SIDs for the given numeric id strings, keyed by id. Ids with no row are left
     * out.
     */
    public Map<String, Sid> getSidsForIds(Collection<String> principalIds);

    public void deleteSid(String id);

}
