/*
 * Contract for storing password credentials and the authentication domains they belong to.
 * Credential methods address one identity's credential by a type, an identity id and, for a single
 * credential, a domain id. Domain methods work on DomainData by its id. Failures come back as
 * checked nested exceptions; two of them carry a Type naming the item that was missing or already
 * present. The query-option classes narrow the list methods.
 */
package com.ralnoro.svcs.identity.dao;

import com.ralnoro.svcs.identity.client.InvalidRequestException;
import com.ralnoro.svcs.identity.rest.model.DomainData;
import com.ralnoro.svcs.identity.rest.model.PasswordCredentialData;
import com.ralnoro.svcs.identity.rest.model.SecretRequestData;

import java.util.List;

/**
 * Credentials (logins with a password, of a user or group, in an authentication domain) and
 * authentication domains in the identity store.
 */
public interface CredentialDAO {

    /** What an item-level failure is about. */
    enum Type { USER, GROUP, DOMAIN, CREDENTIAL }

    /**
     * Declares four failures: the credential already exists, an item it needs is missing (the
     * exception's type names which), another identity holds the user name in a domain that is not
     * outbound-only, or the request values break a rule.
     */
    PasswordCredentialData createCredential(Type type, String identityId, PasswordCredentialData data)
            throws ItemExistsException, ItemNotFoundException,
            NonOutboundOnlyDomainCredentialExistsUnderADifferentIdentityException, InvalidRequestException;

    /**
     * Can hit the same user-name clash as createCredential. It also fails when the identity has
     * several credentials in the domain, because only one can be replaced.
     */
    PasswordCredentialData updateCredential(Type type, String identityId, PasswordCredentialData data)
            throws ItemNotFoundException, MultipleCredentialsForIdentityInDomainException,
            NonOutboundOnlyDomainCredentialExistsUnderADifferentIdentityException;

    /**
     * Addresses the credential by domain id alone, so it fails with
     * MultipleCredentialsForIdentityInDomainException when there are several, rather than picking
     * one.
     */
    void deleteCredential(Type type, String identityId, String domainId)
            throws ItemNotFoundException, MultipleCredentialsForIdentityInDomainException;

    PasswordCredentialData findCredential(Type type, String identityId, String domainId)
            throws ItemNotFoundException, MultipleCredentialsForIdentityInDomainException;

    /**
     * Returns every match as a list, so several credentials in one domain are not a failure here,
     * unlike findCredential.
     */
    List<PasswordCredentialData> findAllCredentials(Type type, String identityId, CredentialQueryOptions queryOptions)
            throws ItemNotFoundException;

    /**
     * Changes only the secret, which it reads from SecretRequestData.getNewSecret; the user name
     * and domain stay as they are.
     */
    void updateCredentialSecret(Type type, String identityId, String domainId, SecretRequestData secretRequestData)
            throws ItemNotFoundException, MultipleCredentialsForIdentityInDomainException;

    DomainData createDomain(DomainData postData) throws ItemExistsException, IllegalArgumentException, InvalidRequestException;

    DomainData updateDomain(DomainData putData) throws ItemNotFoundException;

    void deleteDomain(String domainId) throws ItemNotFoundException;

    /**
     * Answers with a boolean instead of throwing ItemNotFoundException the way findDomain does.
     */
    boolean domainExists(String domainId);

    DomainData findDomain(String domainId) throws ItemNotFoundException;

    List<DomainData> findAllDomains(DomainQueryOptions queryOptions);

    List<PasswordCredentialData> findDomainCredentials(String domainId, DomainCredentialsQueryOptions queryOptions)
            throws ItemNotFoundException;

    /** The item to create exists already. */
    class ItemExistsException extends Exception {
        private static final long serialVersionUID = 1L;
        /**
         * Lets callers tell which item caused the failure without parsing the message.
         */
        private final Type type;

        public ItemExistsException(Type type) {
            // The message is built from the type's name in lower case, e.g. Type.CREDENTIAL gives
            // "The credential exists already."
            super("The " + type.name().toLowerCase() + " exists already.");
            this.type = type;
        }

        public Type getType() {
            return type;
        }
    }

    /** The item does not exist. */
    class ItemNotFoundException extends Exception {
        private static final long serialVersionUID = 1L;
        private final Type type;

        public ItemNotFoundException(Type type) {
            // E.g. Type.DOMAIN gives "The domain was not found."
            super("The " + type.name().toLowerCase() + " was not found.");
            this.type = type;
        }

        public Type getType() {
            return type;
        }
    }

    /** The identity has more than one credential in the domain. */
    class MultipleCredentialsForIdentityInDomainException extends Exception {
        private static final long serialVersionUID = 1L;

        public MultipleCredentialsForIdentityInDomainException() {
            super("The identity has more than one credential in the domain.");
        }
    }

    /** The user name is taken by another identity's credential in a domain that is not outbound-only. */
    class NonOutboundOnlyDomainCredentialExistsUnderADifferentIdentityException extends Exception {
        private static final long serialVersionUID = 1L;

        public NonOutboundOnlyDomainCredentialExistsUnderADifferentIdentityException() {
            super("Another identity has a credential with this user name in a domain that is not outbound-only.");
        }
    }

    /** Narrows findAllCredentials: null lists take all. */
    class CredentialQueryOptions {
        private List<String> userNames;
        private List<String> domains;

        public List<String> getUserNames() {
            return userNames;
        }

        public void setUserNames(List<String> userNames) {
            this.userNames = userNames;
        }

        public List<String> getDomains() {
            return domains;
        }

        public void setDomains(List<String> domains) {
            this.domains = domains;
        }
    }

    /** Narrows findAllDomains: null values take all. */
    class DomainQueryOptions {
        /**
         * Boxed rather than primitive so that null can mean no restriction on this flag.
         */
        private Boolean outbound;
        private Boolean trusted;
        private List<String> ids;

        public Boolean getOutbound() {
            return outbound;
        }

        public void setOutbound(Boolean outbound) {
            this.outbound = outbound;
        }

        public Boolean getTrusted() {
            return trusted;
        }

        public void setTrusted(Boolean trusted) {
            this.trusted = trusted;
        }

        public List<String> getIds() {
            return ids;
        }

        public void setIds(List<String> ids) {
            this.ids = ids;
        }
    }

    /** Narrows findDomainCredentials: a null list takes all. */
    class DomainCredentialsQueryOptions {
        private List<String> userNames;

        public List<String> getUserNames() {
            return userNames;
        }

        public void setUserNames(List<String> userNames) {
            this.userNames = userNames;
        }
    }
}
