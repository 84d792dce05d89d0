package com.ralnoro.svcs.identity.dao.omr;

import com.ralnoro.metadata.remote.AuthenticationDomain;
import com.ralnoro.metadata.remote.Login;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.information.metadata.LoginInterface;
import com.ralnoro.svcs.common.client.dao.omr.MetadataTemplate;
import com.ralnoro.svcs.identity.client.Identity;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads and synchronises the inbound logins of a metadata identity, held as a list of external
 * login IDs.
 */
public class LoginUtil {

    private MetadataTemplate metadataTemplate;

    public void setMetadataTemplate(MetadataTemplate metadataTemplate) {
        this.metadataTemplate = metadataTemplate;
    }

    /*
     * Collects the user IDs of the inbound logins in the "Logins" data of the browse metadata and sets them as the external login IDs
     * of the identity. Logins with a password whose authentication domain is outbound-only are skipped.
     */
    @SuppressWarnings("unchecked")
    void readInboundLogins(BrowseMetadataInterface browse, Identity identity) {
        // A login is skipped only when it has a password and its first domain is flagged
        // outbound-only. Logins without a password, or without a domain, are always kept.
        List<BrowseMetadataInterface> logins = (List<BrowseMetadataInterface>) browse.get("Logins");
        if (logins != null) {
            Set<String> loginIds = new LinkedHashSet<String>();
            for (BrowseMetadataInterface login : logins) {
                String loginId = (String) login.get("UserID");
                if (loginId != null && !loginId.isEmpty()) {
                    // Should the password value be retained? If so, where? All it's needed for here
                    // is to check whether a password is set, we're not going to use the value itself.
                    String pwd = (String) login.get("Password");
                    if (pwd != null && !pwd.isEmpty()) {
                        List<BrowseMetadataInterface> domains = (List<BrowseMetadataInterface>) login.get("Domain");
                        if (domains != null && !domains.isEmpty()) {
                            BrowseMetadataInterface domain = domains.get(0);
                            // A missing OutboundOnly value counts as not outbound-only. A non-numeric
                            // value makes Integer.parseInt throw NumberFormatException.
                            String outboundOnlyFlag = (String) domain.get("OutboundOnly");
                            if (outboundOnlyFlag == null || !isOutboundOnly(outboundOnlyFlag)) {
                                loginIds.add(loginId);
                            }
                        } else {
                            loginIds.add(loginId);
                        }
                    } else {
                        // TODO: what are the valid login types?
                        // TODO: do we need to track outbound-only, need account (force pwd change), and Options (for Credential)?
                        // Same question as above, should we retain the unused password value?
                        loginIds.add(loginId);
                    }
                }
            }

            // When no IDs qualify, the identity's external login IDs are left untouched rather
            // than set to an empty list.
            if (!loginIds.isEmpty()) {
                identity.setExternalLoginIds(new ArrayList<String>(loginIds));
            }
        }
    }

    /**
     * Synchronize the inbound logins assigned to the specified metadata identity according to the properties on the given identity
     */
    void updateInboundLogins(Identity identity, IdentityInterface metaIdentity) throws ServiceException, RemoteException {

        // Matched logins are removed from existingLogins as each ID is processed. What remains
        // afterwards is the set of removal candidates.
        List<LoginInterface> existingLogins = metaIdentity.getLogins();
        List<LoginInterface> currentLogins = new ArrayList<LoginInterface>();
        if (existingLogins != null) {
            // Copy of all logins, used to generate unique names for new logins
            currentLogins.addAll(existingLogins);
        }

        List<String> loginIds = identity.getExternalLoginIds();
        if (loginIds != null) {
            for (String loginId : loginIds) {
                // getLoginsByUserId returns null when existingLogins is null or empty. Every ID
                // then takes the create branch.
                List<LoginInterface> logins = getLoginsByUserId(loginId, existingLogins);
                if (logins != null && !logins.isEmpty()) {
                    for (LoginInterface login : logins) {
                        existingLogins.remove(login);
                    }
                    // TODO: Update existing Login?
                } else {
                    // No existing login. Add a new one.
                    String loginName = generateLoginName(metaIdentity.getName(), loginId, currentLogins);
                    LoginInterface newLogin = (LoginInterface) metadataTemplate.makeNewMetadata(
                            metaIdentity.getRepository(), loginName, "Login");
                    newLogin.setUserId(loginId);
                    // TODO: Use same defaults as in BaseProvider: create and assign the Credential objects as necessary.
                    newLogin.setDomain("DefaultAuth");

                    metaIdentity.addLogin(newLogin);
                    currentLogins.add(newLogin);
                }
            }
        }

        // A null list means there were no logins to begin with, so there is nothing to remove.
        if (existingLogins == null) {
            return;
        }

        // If the caller has not provided the given login (non-outbound), it was removed.
        for (LoginInterface login : existingLogins) {
            Login metaLogin = (Login) login.getRepositoryEntity();
            try {
                AuthenticationDomain metaDomain = metaLogin.getDomain();
                // Unmatched logins in an outbound-only domain, or with a stored password, are
                // kept. Only password-less inbound logins that the caller dropped are deleted.
                if (metaDomain != null && isOutboundOnly(metaDomain.getOutboundOnly())) {
                    continue;
                }

                String password = metaLogin.getPassword();
                if (password != null && !password.isEmpty()) {
                    continue;
                }

                // If we made it this far, then the login should not be preserved.
                metaIdentity.removeLogin(login);
            } catch (MdException e) {
                throw new ServiceException(e, e.getMessage());
            }
        }
    }

    /**
     * Return the subset of inbound Logins that match the given user ID, or null if there are no logins.
     */
    private List<LoginInterface> getLoginsByUserId(String loginId, List<LoginInterface> logins) throws ServiceException,
            RemoteException {
        if (logins != null && !logins.isEmpty()) {
            List<LoginInterface> result = new ArrayList<LoginInterface>();
            for (LoginInterface login : logins) {
                // TODO: Will the IDC variable UserID present in LoginInterface as UserId?
                if (loginId.equals(login.getUserId())) {
                    result.add(login);
                }
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Tries Login1.<name>, Login2.<name> and so on until no existing login has that name, ignoring
     * case. loginId does not affect the result.
     */
    public static String generateLoginName(String identityName, String loginId,
            List<LoginInterface> existingLogins) throws RemoteException {
        int counter = 1;
        String loginName = generateLoginName(identityName, counter);
        while (!isLoginUnique(loginName, existingLogins)) {
            counter++;
            loginName = generateLoginName(identityName, counter);
        }
        return loginName;
    }

    private static String generateLoginName(String identityName, int counter) {
        String name = "Login" + counter + "." + identityName;
        // Names are cut to 60 characters. With a long identity name, truncation could make
        // successive counters collide, and the counter then keeps rising until a free name
        // appears.
        return name.length() > 60 ? name.substring(0, 60) : name;
    }

    // TODO: Is this method name misleading? Shoudn't the check be whether or not the login's user ID matches
    private static boolean isLoginUnique(String loginName, List<LoginInterface> existingLogins) throws RemoteException {
        for (LoginInterface login : existingLogins) {
            if (loginName.equalsIgnoreCase(login.getName())) {
                return false;
            }
        }
        return true;
    }

    private boolean isOutboundOnly(String outboundOnlyFlag) {
        return isOutboundOnly(Integer.parseInt(outboundOnlyFlag));
    }

    private boolean isOutboundOnly(int outboundOnlyFlag) {
        return 1 == outboundOnlyFlag;
    }
}
