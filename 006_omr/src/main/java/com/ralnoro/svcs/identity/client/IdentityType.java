package com.ralnoro.svcs.identity.client;

/**
 * The kinds of identity.
 */
public enum IdentityType {
    USER, GROUP;

    public static IdentityType fromIdentity(Identity identity) {
        // Anything that is not a Group, null included, maps to USER.
        return identity instanceof Group ? GROUP : USER;
    }
}
