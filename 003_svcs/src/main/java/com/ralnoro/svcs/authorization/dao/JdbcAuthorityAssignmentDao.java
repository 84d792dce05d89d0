/*
 * Resolves the authorities of acl_sid ids in three query stages. First come the authority ids
 * granted directly, then every authority they contain, found level by level through
 * parent-to-child links, and last the names of the whole set. A name starting with ROLE_ becomes a
 * role and any other name a privilege. setDataSource must run before the first lookup, since it
 * creates the template.
 */
package com.ralnoro.svcs.authorization.dao;

import com.ralnoro.svcs.authorization.client.AuthorityType;
import com.ralnoro.svcs.authorization.client.TypedGrantedAuthority;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.security.core.GrantedAuthority;

/**
 * Reads authority assignments from SAS_GRANTED_AUTHS (authority to acl_sid), SAS_AUTHORITIES (names)
 * and SAS_AUTHORITY_ASSIGN (an authority containing others).
 */
public class JdbcAuthorityAssignmentDao implements AuthorityAssignmentDao
{
    private static final String GRANTED_SQL = "select AUTH_ID from SAS_GRANTED_AUTHS where PRINCIPAL_ID in (:ids)";
    private static final String CHILDREN_SQL = "select CHILD_ID from SAS_AUTHORITY_ASSIGN where PARENT_ID in (:ids)";
    private static final String NAMES_SQL = "select NAME from SAS_AUTHORITIES where ID in (:ids)";

    private NamedParameterJdbcTemplate jdbcTemplate;

    public void setDataSource(javax.sql.DataSource dataSource)
    {
        this.jdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
    }

    public Collection<GrantedAuthority> getGrantedAuthoritiesForPrincipals(Set<String> sidIds)
    {
        List<GrantedAuthority> ret = new ArrayList<GrantedAuthority>();
        // Returning early keeps an empty id list out of the in (:ids) clause.
        if (sidIds.isEmpty())
            return ret;
        List<Long> ids = new ArrayList<Long>();
        for (String id : sidIds)
            ids.add(Long.valueOf(id));
        Set<Long> authIds = new LinkedHashSet<Long>(jdbcTemplate.queryForList(GRANTED_SQL, new MapSqlParameterSource("ids", ids), Long.class));
        List<Long> added = new ArrayList<Long>(authIds);
        // Each round queries the children only of ids first seen in the previous round, and the
        // set refuses ids it already holds, so cycles end. For example, granted {1}, with 1
        // containing 2 and 2 containing 1: round one adds 2, and round two finds 1 already known
        // and stops.
        while (!added.isEmpty())
        {
            List<Long> children = jdbcTemplate.queryForList(CHILDREN_SQL, new MapSqlParameterSource("ids", added), Long.class);
            added = new ArrayList<Long>();
            for (Long child : children)
                if (authIds.add(child))
                    added.add(child);
        }
        if (authIds.isEmpty())
            return ret;
        for (String name : jdbcTemplate.queryForList(NAMES_SQL, new MapSqlParameterSource("ids", new ArrayList<Long>(authIds)), String.class))
            ret.add(new TypedGrantedAuthority(name, name.startsWith("ROLE_") ? AuthorityType.ROLE : AuthorityType.PRIVILEGE));
        return ret;
    }
}
