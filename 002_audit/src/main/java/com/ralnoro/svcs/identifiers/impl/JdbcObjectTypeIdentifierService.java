/*
 * Points the shared ID and NAME lookups at SAS_TYPE_OBJECT; as a JdbcDaoSupport it needs a
 * DataSource before any lookup.
 */
package com.ralnoro.svcs.identifiers.impl;

import com.ralnoro.svcs.identifiers.client.ObjectTypeIdentifierServiceInterface;

/**
 * Object types of the SAS_TYPE_OBJECT table.
 */
public class JdbcObjectTypeIdentifierService extends JdbcTypeIdentifierService implements ObjectTypeIdentifierServiceInterface {

    public JdbcObjectTypeIdentifierService() {
        super("SAS_TYPE_OBJECT");
    }
}
