/*
 * Single-field bean that CredentialDAO.updateCredentialSecret takes for the new password of an
 * identity's credential in one domain.
 */
package com.ralnoro.svcs.identity.rest.model;

import java.io.Serializable;

/**
 * A request to change a credential's secret (password).
 */
public class SecretRequestData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String newSecret;

    public String getNewSecret() {
        return newSecret;
    }

    public void setNewSecret(String newSecret) {
        this.newSecret = newSecret;
    }
}
