/*
 * Stand-in for the metadata server client API: a person (user). Implemented by the in-memory repository's
 * smart-object views (com.ralnoro.stubs.metadata.SmartObjects).
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.List;

public interface PersonInterface extends IdentityInterface
{
    String getTitle() throws ServiceException, RemoteException;

    void setTitle(String title) throws ServiceException, RemoteException;

    List<EmailInterface> getEmails() throws ServiceException, RemoteException;

    void addEmail(EmailInterface email) throws ServiceException, RemoteException;

    void removeEmail(EmailInterface email) throws ServiceException, RemoteException;

    List<LocationInterface> getLocations() throws ServiceException, RemoteException;

    void addLocation(LocationInterface location) throws ServiceException, RemoteException;

    void removeLocation(LocationInterface location) throws ServiceException, RemoteException;

    List<PhoneNumberInterface> getPhoneNumbers() throws ServiceException, RemoteException;

    void addPhoneNumber(PhoneNumberInterface phoneNumber) throws ServiceException, RemoteException;

    void removePhoneNumber(PhoneNumberInterface phoneNumber) throws ServiceException, RemoteException;

    /** Gives the person an internal account; the password must pass the server's password rules. */
    void createInternalAccount(String password, int passwordExpirationDays) throws ServiceException, RemoteException;

    /** Changes the internal account's settings (not the password). */
    void updateInternalAccount(int passwordExpirationDays) throws ServiceException, RemoteException;

    /** Sets a new internal password without the current one (administrator). */
    void setInternalPassword(String newPassword) throws ServiceException, RemoteException;

    /** Changes the internal password; the current one must be given. */
    void changeInternalPassword(String currentPassword, String newPassword) throws ServiceException, RemoteException;

    void unlockInternalAccount() throws ServiceException, RemoteException;

    void deleteInternalAccount() throws ServiceException, RemoteException;
}
