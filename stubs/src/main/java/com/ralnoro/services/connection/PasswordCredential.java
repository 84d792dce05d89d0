/*
 * Stand-in for the platform's user name and password credential.
 */
package com.ralnoro.services.connection;

import java.io.Serializable;

public class PasswordCredential implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String userName;
    private final String password;

    public PasswordCredential(String userName, String password)
    {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getPassword()
    {
        return password;
    }
}
