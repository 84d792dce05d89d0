package com.ralnoro.svcs.authorization.dao;

import java.util.Collection;
import java.util.Set;

import org.springframework.security.core.GrantedAuthority;

/**
 * Reads the authorities assigned to principals (by their acl_sid ids).
 */
public interface AuthorityAssignmentDao
{
    /** The authorities granted to the sids, with the authorities these contain. */
    Collection<GrantedAuthority> getGrantedAuthoritiesForPrincipals(Set<String> sidIds);
}
