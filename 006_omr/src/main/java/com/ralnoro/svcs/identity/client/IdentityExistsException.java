/*
 * Signals that an identity to be created is already there, carrying its kind and id so callers
 * need not parse the message.
 */
package com.ralnoro.svcs.identity.client;

/**
 * The identity to create exists already.
 */
public class IdentityExistsException extends IdentityRuntimeException {

    private static final long serialVersionUID = 1L;

    private final IdentityType identityType;
    private final String identityId;

    public IdentityExistsException(String message, IdentityType identityType, String identityId) {
        // No code (0) and no cause are passed up.
        super(message, 0, null);
        this.identityType = identityType;
        this.identityId = identityId;
    }

    public IdentityType getIdentityType() {
        return identityType;
    }

    public String getIdentityId() {
        return identityId;
    }
}
