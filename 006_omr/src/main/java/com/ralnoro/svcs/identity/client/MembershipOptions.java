package com.ralnoro.svcs.identity.client;

import com.ralnoro.commons.restsupport.query.QueryOptions;

/**
 * Options of a membership query: the depth (-1 unlimited, 0 none, n levels) and whether the
 * implicit groups PUBLIC and SASUSERS are included.
 */
public class MembershipOptions extends QueryOptions {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults are depth 1, meaning direct groups only, with no implicit groups. Depth 2 adds the
     * groups of those groups.
     */
    private int depth = 1;
    private boolean includeImplicit;

    public MembershipOptions() {
    }

    /**
     * -1 means unlimited and 0 means none. Other negative values are not checked here.
     */
    public MembershipOptions(int depth, boolean includeImplicit) {
        this.depth = depth;
        this.includeImplicit = includeImplicit;
    }

    public int getDepth() {
        return depth;
    }

    public boolean isIncludeImplicit() {
        return includeImplicit;
    }
}
