/*
 * Bean that carries an authentication domain to and from CredentialDAO, with a getter and a setter
 * for each field.
 */
package com.ralnoro.svcs.identity.rest.model;

import java.io.Serializable;

/**
 * An authentication domain: its id (name), description, and whether it is outbound-only or trusted-only.
 */
public class DomainData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String description;
    /**
     * When false, another identity's credential with the same user name in this domain blocks
     * credential creation and update with
     * NonOutboundOnlyDomainCredentialExistsUnderADifferentIdentityException.
     */
    private boolean outbound;
    private boolean trusted;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isOutbound() {
        return outbound;
    }

    public void setOutbound(boolean outbound) {
        this.outbound = outbound;
    }

    public boolean isTrusted() {
        return trusted;
    }

    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }
}
