/*
 * Stand-in for a metadata identity (person or group) (owner: the metadata stand-in). Written here only
 * with the member the sign-in stand-in's callers need.
 */
package com.ralnoro.services.information.metadata;

import java.rmi.RemoteException;

public interface IdentityInterface
{
    String getName() throws RemoteException;
}
