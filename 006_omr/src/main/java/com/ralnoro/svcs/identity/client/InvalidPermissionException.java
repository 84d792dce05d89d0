/*
 * Unchecked failure for a refused permission, carrying the type and id of the identity the
 * permission was refused on.
 */
package com.ralnoro.svcs.identity.client;

/**
 * The caller lacks the permission the operation on the identity needs.
 */
public class InvalidPermissionException extends IdentityRuntimeException {

    private static final long serialVersionUID = 1L;

    private final IdentityType identityType;
    /**
     * Null when the refused operation makes a new identity; the type is then GROUP.
     */
    private final String identityId;

    public InvalidPermissionException(String message, IdentityType identityType, String identityId) {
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
