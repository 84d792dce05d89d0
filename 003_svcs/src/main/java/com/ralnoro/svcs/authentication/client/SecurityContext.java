package com.ralnoro.svcs.authentication.client;

import java.io.Serializable;

/**
 * The platform's security context of a user: the key of the user's session and the user's id.
 */
public class SecurityContext implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String key;
    private final String id;

    /**
     * Key comes first, then id. Both are strings, so swapped arguments still compile.
     */
    public SecurityContext(String key, String id)
    {
        this.key = key;
        this.id = id;
    }

    /** Key of the user's session. */
    public String getKey() { return key; }

    /** The user's id. */
    public String getId() { return id; }
}
