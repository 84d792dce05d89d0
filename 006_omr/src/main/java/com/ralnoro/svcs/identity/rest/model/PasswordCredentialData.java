/*
 * Bean that CredentialDAO takes and returns on create, update and find calls. It names a
 * credential by its domain and its owning identity and carries the login user name and password.
 */
package com.ralnoro.svcs.identity.rest.model;

import java.io.Serializable;

/**
 * A credential: user name and password of an identity (user or group) in an authentication domain.
 */
public class PasswordCredentialData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The domain's id, the same value DomainData.getId holds and the domainId arguments of
     * CredentialDAO take.
     */
    private String domain;
    private String userName;
    private String password;
    private String identityId;
    /**
     * True when identityId names a group, false when it names a user.
     */
    private boolean group;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }
}
