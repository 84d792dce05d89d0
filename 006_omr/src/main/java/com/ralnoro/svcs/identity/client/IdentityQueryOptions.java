/*
 * Carries a descriptor-only flag and a filter expression on top of the base query options; neither
 * can change once built.
 */
package com.ralnoro.svcs.identity.client;

import com.ralnoro.commons.expr.Expression;
import com.ralnoro.commons.restsupport.query.QueryOptions;

/**
 * Options of an identity query: descriptor-only or full identities, and a filter expression.
 */
public class IdentityQueryOptions extends QueryOptions {

    private static final long serialVersionUID = 1L;

    private boolean descriptorBased;
    private Expression filter;

    /**
     * Leaves descriptorBased false and the filter null.
     */
    public IdentityQueryOptions() {
    }

    public IdentityQueryOptions(boolean descriptorBased, Expression filter) {
        this.descriptorBased = descriptorBased;
        this.filter = filter;
    }

    public boolean isDescriptorBased() {
        return descriptorBased;
    }

    public Expression getFilter() {
        return filter;
    }
}
