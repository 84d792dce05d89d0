/*
 * Points the shared ID and NAME lookups at SAS_TYPE_ACTION; as a JdbcDaoSupport it needs a
 * DataSource before any lookup.
 */
package com.ralnoro.svcs.identifiers.impl;

import com.ralnoro.svcs.identifiers.client.ActionTypeIdentifierServiceInterface;

/**
 * Action types of the SAS_TYPE_ACTION table.
 */
public class JdbcActionTypeIdentifierService extends JdbcTypeIdentifierService implements ActionTypeIdentifierServiceInterface {

    public JdbcActionTypeIdentifierService() {
        super("SAS_TYPE_ACTION");
    }
}
