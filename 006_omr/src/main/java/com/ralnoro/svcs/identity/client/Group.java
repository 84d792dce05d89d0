package com.ralnoro.svcs.identity.client;

/**
 * A user group (metadata IdentityGroup of public type UserGroup).
 */
public class Group extends Identity {

    private static final long serialVersionUID = 1L;

    /**
     * The name becomes the id, so groups with the same name are equal.
     */
    public Group(String name, String displayName) {
        super(name, displayName);
    }
}
