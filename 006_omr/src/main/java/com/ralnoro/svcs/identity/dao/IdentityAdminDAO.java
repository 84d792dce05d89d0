/*
 * Contract for changing the identity store: it creates, updates and deletes users and groups, adds
 * and removes group members, and manages a user's internal account. Most operations declare the
 * unchecked InvalidPermissionException, so a refusal names the identity concerned.
 * isIdentityAdministrator lets a caller ask about rights before it tries an operation.
 */
package com.ralnoro.svcs.identity.dao;

import com.ralnoro.svcs.identity.client.Group;
import com.ralnoro.svcs.identity.client.Identity;
import com.ralnoro.svcs.identity.client.IdentityExistsException;
import com.ralnoro.svcs.identity.client.IdentityNotFoundException;
import com.ralnoro.svcs.identity.client.IllegalOperationException;
import com.ralnoro.svcs.identity.client.InternalAccount;
import com.ralnoro.svcs.identity.client.InvalidPermissionException;
import com.ralnoro.svcs.identity.client.ResourceExistsException;
import com.ralnoro.svcs.identity.client.ResourceNotFoundException;
import com.ralnoro.svcs.identity.client.User;

/**
 * Administration of users, groups, memberships and internal accounts in the identity store.
 */
public interface IdentityAdminDAO {

    User createUser(User user) throws IdentityExistsException, InvalidPermissionException;

    User updateUser(User user) throws IdentityNotFoundException, InvalidPermissionException;

    void deleteUser(User user) throws IdentityNotFoundException, InvalidPermissionException;

    Group createGroup(Group group) throws IdentityExistsException, InvalidPermissionException;

    Group updateGroup(Group group) throws IdentityNotFoundException, InvalidPermissionException;

    void deleteGroup(Group group) throws IdentityNotFoundException, InvalidPermissionException;

    /**
     * Unlike the create, update and delete methods, the membership methods declare
     * IllegalOperationException and not InvalidPermissionException.
     */
    void addMembership(Group group, Identity member) throws IdentityNotFoundException, IllegalOperationException;

    void removeMembership(Group group, Identity member) throws IdentityNotFoundException, IllegalOperationException;

    /**
     * The returned account carries no password. In the OMR utility it is null for a user without
     * an internal login, which internalAccountExists reports as a boolean.
     */
    InternalAccount getInternalAccount(User user) throws IdentityNotFoundException, InvalidPermissionException;

    boolean internalAccountExists(User user) throws IdentityNotFoundException, InvalidPermissionException;

    /**
     * Fails with ResourceExistsException when the user already has an account. The OMR utility
     * refuses an empty or blank password with request code 1300.
     */
    InternalAccount createInternalAccount(User user, InternalAccount internalAccount)
            throws ResourceExistsException, IdentityNotFoundException, InvalidPermissionException;

    /**
     * Needs an existing account; the OMR utility applies only the password expiration days from
     * the given account.
     */
    InternalAccount updateInternalAccount(User user, InternalAccount internalAccount)
            throws ResourceNotFoundException, IdentityNotFoundException, InvalidPermissionException;

    void deleteInternalAccount(User user) throws ResourceNotFoundException, IdentityNotFoundException, InvalidPermissionException;

    void unlockInternalAccount(User user) throws ResourceNotFoundException, IdentityNotFoundException, InvalidPermissionException;

    /**
     * Sets a password without knowing the current one, unlike changeInternalAccountPassword, where
     * a wrong current password fails.
     */
    void setInternalAccountPassword(User user, String newPassword)
            throws ResourceNotFoundException, IdentityNotFoundException, InvalidPermissionException;

    void changeInternalAccountPassword(User user, String currentPassword, String newPassword)
            throws ResourceNotFoundException, IdentityNotFoundException, InvalidPermissionException;

    boolean isIdentityAdministrator();
}
