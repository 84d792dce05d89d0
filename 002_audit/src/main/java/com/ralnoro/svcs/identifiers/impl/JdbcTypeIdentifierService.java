package com.ralnoro.svcs.identifiers.impl;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Type names and identifiers read from a type table (columns ID and NAME). A name or identifier
 * that the table does not hold raises EmptyResultDataAccessException.
 */
public abstract class JdbcTypeIdentifierService extends JdbcDaoSupport {

    /**
     * Joined into the SQL text rather than bound, because a table name cannot be a query
     * parameter.
     */
    private final String table;

    protected JdbcTypeIdentifierService(String table) {
        this.table = table;
    }

    public long getTypeIdentifier(String typeName) {
        // queryForObject expects exactly one row. None raises EmptyResultDataAccessException;
        // several raise IncorrectResultSizeDataAccessException.
        return getJdbcTemplate().queryForObject("SELECT ID FROM " + table + " WHERE NAME = ?", Long.class, typeName);
    }

    public String getTypeName(long typeIdentifier) {
        return getJdbcTemplate().queryForObject("SELECT NAME FROM " + table + " WHERE ID = ?", String.class, typeIdentifier);
    }
}
