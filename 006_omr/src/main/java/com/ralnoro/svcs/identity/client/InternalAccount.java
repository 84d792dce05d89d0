package com.ralnoro.svcs.identity.client;

import java.io.Serializable;

/**
 * The internal account (local password) of a user. The password is only given when creating the
 * account; it is never read back.
 */
public class InternalAccount implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only for creating the account; it is not filled when one is read.
     */
    private String password;
    private int passwordExpirationDays;
    /**
     * A new object is unlocked, and its passwordExpirationDays of 0 means the password never
     * expires.
     */
    private boolean locked;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** Days a password stays valid (0: never expires). */
    public int getPasswordExpirationDays() {
        return passwordExpirationDays;
    }

    public void setPasswordExpirationDays(int passwordExpirationDays) {
        this.passwordExpirationDays = passwordExpirationDays;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
