package com.ralnoro.svcs.identity.client;

/**
 * The resource (e.g. an internal account) does not exist.
 */
public class ResourceNotFoundException extends IdentityRuntimeException {

    private static final long serialVersionUID = 1L;

    private final String identityId;

    public ResourceNotFoundException(String message, String identityId) {
        // The code is always 0 and there is no cause. Only the id is carried, with no identity
        // kind.
        super(message, 0, null);
        this.identityId = identityId;
    }

    public String getIdentityId() {
        return identityId;
    }
}
