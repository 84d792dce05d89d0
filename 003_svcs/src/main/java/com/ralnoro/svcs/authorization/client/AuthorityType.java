package com.ralnoro.svcs.authorization.client;

/**
 * Kind of a granted authority.
 */
public enum AuthorityType
{
    /**
     * JdbcAuthorityAssignmentDao marks names starting "ROLE_" as ROLE and all others as PRIVILEGE.
     */
    ROLE, PRIVILEGE
}
