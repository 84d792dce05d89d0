/*
 * Implements CredentialDAO against a metadata repository reached through a MetadataTemplate.
 * Credentials are Login objects attached to a User or UserGroup identity, and domains are
 * AuthenticationDomain objects. Every write operation opens a transaction with
 * createNewTransaction, changes the smart objects it finds, and closes the transaction in a
 * finally block. Read operations instead fetch browse objects shaped by an XML template, through
 * getBrowseMetadataInterface or searchBrowseMetadataAll, and turn their Logins lists into
 * PasswordCredentialData or DomainData. setMetadataTemplate must run before any other method,
 * because it supplies the template to this class and to its LoginUtil and OmrIdentityUtil helpers.
 * In the write operations, ServiceException is rethrown as IdentityRuntimeException and
 * RemoteException as a plain RuntimeException.
 */
package com.ralnoro.svcs.identity.dao.omr;

import com.ralnoro.metadata.remote.XMLUtil;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ChildServerInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.information.metadata.AuthenticationDomainInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.information.metadata.LoginInterface;
import com.ralnoro.svcs.common.client.dao.omr.MetadataTemplate;
import com.ralnoro.svcs.identity.client.IdentityRuntimeException;
import com.ralnoro.svcs.identity.client.InvalidRequestException;
import com.ralnoro.svcs.identity.dao.CredentialDAO;
import com.ralnoro.svcs.identity.rest.model.DomainData;
import com.ralnoro.svcs.identity.rest.model.PasswordCredentialData;
import com.ralnoro.svcs.identity.rest.model.SecretRequestData;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Holds only the helpers and the template; each method builds its own search and, for writes, its
 * own transaction, so calls share no request data.
 */
public class OmrCredentialDAO implements CredentialDAO {
    /**
     * The instance is only used to receive the template in setMetadataTemplate; new Login names
     * come from the static LoginUtil.generateLoginName.
     */
    private LoginUtil loginUtil;
    /**
     * Runs the objectExists checks for isUserNameInUse and createDomain; its template is set
     * together with this class's.
     */
    private OmrIdentityUtil identityUtil;
    /**
     * Null until setMetadataTemplate is called; every method that reaches the repository
     * dereferences it, so such a call made before the setter fails with NullPointerException once
     * validation has passed.
     */
    private MetadataTemplate metadataTemplate;
    private final static String USER_XML_SELECT 
        = "<XMLSelect search=\"*[@PublicType='User' and @Name=':name']\"/>";
    /**
     * Uses the same :name substitution as USER_XML_SELECT and is chosen only when the Type is
     * GROUP.
     */
    private final static String GROUP_XML_SELECT 
        = "<XMLSelect search=\"*[@PublicType='UserGroup' and @Name=':name']\"/>";
    /**
     * Used by the domain read path in getBrowseMetadataInterface and by updateDomain and
     * deleteDomain.
     */
    private final static String DOMAIN_XML_SELECT 
        = "<XMLSelect search=\"*[@PublicType='AuthenticationDomain' and @Name=':name']\"/>";
    /**
     * Holds the same search text as DOMAIN_XML_SELECT; the credential methods use this one to find
     * the AuthenticationDomain named in a request.
     */
    private final static String AUTHDOMAIN_XML_SELECT 
        = "<XMLSelect search=\"*[@PublicType='AuthenticationDomain' and @Name=':name']\"/>";
    // combined browse flags used when searching for browse metadata objects
    private final static int OMR_FLAGS 
    = -2080374396;
    
    /**
     * Builds both helpers without a template; setMetadataTemplate completes the setup.
     */
    public OmrCredentialDAO() {
        loginUtil = new LoginUtil();
        identityUtil = new OmrIdentityUtil();
    }

    /**
     * Stores the template and hands the same instance to both helpers, so all repository access
     * from this DAO goes through one MetadataTemplate.
     */
    public void setMetadataTemplate(MetadataTemplate metadataTemplate) {
        this.metadataTemplate = metadataTemplate;
        identityUtil.setMetadataTemplate(metadataTemplate);
        loginUtil.setMetadataTemplate(metadataTemplate);
    }

    /**
     * Adds a Login for a user or group in a domain where the identity has no login yet. Checks run
     * in this order: arguments, user name length (128 passes, 129 fails with 1150), a non-empty
     * password, and a domain. It then looks up the identity, checks for a duplicate domain, checks
     * that the domain exists, and applies the user-name-in-use rule. Only the domain and user name
     * come back, not the password.
     */
    public PasswordCredentialData createCredential(Type type, String identityId,
            PasswordCredentialData data)
        throws ItemExistsException, ItemNotFoundException, NonOutboundOnlyDomainCredentialExistsUnderADifferentIdentityException, InvalidRequestException {

        // A blank identity id or null data is an IllegalArgumentException; bad field values below
        // are InvalidRequestException with a numeric code.
        if(identityId == null || identityId.isEmpty()) {
            throw new IllegalArgumentException("identityId should not be empty.");
        }
        if(data == null) {
            throw new IllegalArgumentException("CredentialData should not be null.");
        }
        
        String userName = data.getUserName();
        
        if(userName == null || userName.isEmpty()) {
            throw new InvalidRequestException("UserName is missing.", 3000);
        }
        
        if(userName.length() > 128) {
            throw new InvalidRequestException(
                    "The length of " + userName
                    + " is greater than 128, which is the maximum length for a user name.", 1150);
        }
        
        // OmrIdentityUtil.isEmptyPassword decides what counts as no password; such a request is
        // rejected with code 1300.
        if(OmrIdentityUtil.isEmptyPassword(data.getPassword())) {
            throw new InvalidRequestException("No credential password was specified.", 1300);
        }
        
        String domainId= data.getDomain();
        if(domainId== null || domainId.isEmpty()) {
            throw new InvalidRequestException("Domain is missing.", 3001);
        }
        
        // The normalized value is the one placed into the search and into the error message built
        // in the catch block.
        identityId = XMLUtil.normalize(identityId);
        String xmlselect;
        // Any type other than GROUP, DOMAIN included, searches for a User.
        if(type==Type.GROUP) {
            xmlselect = GROUP_XML_SELECT;
        } else {
            xmlselect = USER_XML_SELECT;           
        }
        // quoteReplacement makes replaceAll insert the name literally, so an identity named a$1
        // stays a$1 instead of being read as a group reference.
        xmlselect = xmlselect.replaceAll(":name", Matcher.quoteReplacement(identityId));
        // The finally block closes this transaction on every path, including the
        // ItemNotFoundException thrown just below.
        ChildServerInterface childServer = metadataTemplate.createNewTransaction();
        try {
            IdentityInterface ii = (IdentityInterface)metadataTemplate.searchSingleMetadataObject(childServer, xmlselect);
            if(ii == null) {
                throw new ItemNotFoundException(type);
            }
            try {
                // Domains are compared ignoring case, so an existing login in DefaultAuth blocks a
                // new one for defaultauth.
                List<LoginInterface> currentLogins = ii.getLogins();
                for (LoginInterface login : currentLogins) {
                    String domain = login.getDomain();
                    if(domain.equalsIgnoreCase(domainId)) {
                        throw new CredentialDAO.ItemExistsException(Type.CREDENTIAL);
                    }
                }
                
                // The domain lookup and the in-use query below go to the identity's server, not to
                // the child transaction.
                ServerInterface server = ii.getRepository().getServer();
                
                String xmlNormalizedAuthDomain = XMLUtil.normalize(domainId);
                String xmlSelect = AUTHDOMAIN_XML_SELECT.replaceAll(":name", Matcher.quoteReplacement(xmlNormalizedAuthDomain));
                AuthenticationDomainInterface adi = 
                    (AuthenticationDomainInterface) metadataTemplate.searchSingleMetadataObject(server, xmlSelect);
                    
                if(adi==null) {
                    throw new CredentialDAO.ItemNotFoundException(Type.DOMAIN);
                }

                String loginId= data.getUserName();
                
                // Uniqueness applies only to domains that are not outbound-only. There, the user
                // id may not already belong to another identity's login in any domain whose
                // OutboundOnly is 0; an outbound-only domain skips the query entirely.
                if(!adi.isOutboundOnly() && isUserNameInUse(loginId, server, ii.getReposId())) {
                    throw new NonOutboundOnlyDomainCredentialExistsUnderADifferentIdentityException();
                }
                // The Login object's name is derived from the identity name, the user id and the
                // identity's current logins.
                String loginName = LoginUtil.generateLoginName(
                        ii.getName(), loginId, currentLogins);
                // The new Login is made in the identity's repository, then filled in and attached
                // before the single ii.update call writes the change.
                LoginInterface newLogin 
                    = (LoginInterface)metadataTemplate.makeNewMetadata(
                            ii.getRepository(), loginName,
                            "Login");
                newLogin.setDomain(domainId);
                newLogin.setUserId(loginId);
                newLogin.setPassword(data.getPassword());
                ii.addLogin(newLogin);
                ii.update();
                // The result echoes the request's domain and user name; the password is not copied
                // back.
                PasswordCredentialData returnData = new PasswordCredentialData();
                returnData.setDomain(domainId);
                returnData.setUserName(loginId);
                return returnData;
            } catch (ServiceException e) {
                throw new IdentityRuntimeException("Error creating credential " 
                        + data.getDomain() + " for " + identityId, 0, e);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        } finally {
            metadataTemplate.closeTransaction(childServer);              
        }
    }

    
    
    /**
     * Changes the user id of the identity's single login in a domain. A non-empty password is
     * rejected with 3002, so only the user name can change here; updateCredentialSecret sets
     * passwords. Returns the domain and the new user name.
     */
    public PasswordCredentialData updateCredential(Type type, String identityId,
            PasswordCredentialData data)
        throws ItemNotFoundException, MultipleCredentialsForIdentityInDomainException, NonOutboundOnlyDomainCredentialExistsUnderADifferentIdentityException {

        if(identityId == null || identityId.isEmpty()) {
            throw new IllegalArgumentException("Identity id should not be empty");
        }
        if(data == null) {
            throw new IllegalArgumentException("CredentialData should not be null.");
        }
        
        String userName = data.getUserName();
        
        // These are the same user-name rules and codes as in createCredential: missing gives 3000,
        // and more than 128 characters gives 1150.
        if(userName == null || userName.isEmpty()) {
            throw new InvalidRequestException("UserName is missing.", 3000);
        }

        if(userName.length() > 128) {
            throw new InvalidRequestException(
                    "The length of " + userName
                    + " is greater than 128, which is the maximum length for a user name.", 1150);
        }
        
        // cannot update the password with this request
        if(data.getPassword()!=null && !data.getPassword().isEmpty()) {
            throw new InvalidRequestException("Password cannot be updated using this request.", 3002);
        }
        
        String domainToUpdate= data.getDomain();
        
        if(domainToUpdate== null || domainToUpdate.isEmpty()) {
            throw new InvalidRequestException("Domain is missing.", 3001);
        }
        
        identityId = XMLUtil.normalize(identityId);
        String xmlselect;
        if(type==Type.GROUP) {
            xmlselect = GROUP_XML_SELECT;
        } else {
            xmlselect = USER_XML_SELECT;           
        }
        xmlselect = xmlselect.replaceAll(":name", Matcher.quoteReplacement(identityId));
        ChildServerInterface childServer = metadataTemplate.createNewTransaction();
        try {
            IdentityInterface ii = (IdentityInterface)metadataTemplate.searchSingleMetadataObject(childServer, xmlselect);
            if(ii == null) {
                throw new ItemNotFoundException(type);
            }
            try {
                // The server is fetched before the login scan so the domain check below can query
                // the identity's server.
                ServerInterface server = ii.getRepository().getServer();
                
                LoginInterface loginToBeUpdated = null;
                List<LoginInterface> logins = ii.getLogins();
                // At most one login may match the domain, ignoring case. A second match throws
                // MultipleCredentialsForIdentityInDomainException during the scan; no match gives
                // ItemNotFoundException for CREDENTIAL.
                for (LoginInterface login : logins) {
                    String domain = login.getDomain();
                    if(domain.equalsIgnoreCase(domainToUpdate)) {
                        if(loginToBeUpdated != null) {
                            throw new MultipleCredentialsForIdentityInDomainException();
                        } else {
                            loginToBeUpdated = login;
                        }
                    }
                }
                if(loginToBeUpdated == null) {
                    throw new ItemNotFoundException(Type.CREDENTIAL);
                }
                    
                // The domain and in-use checks run only when the user id changes beyond case;
                // renaming svc01 to SVC01 skips them.
                if(!loginToBeUpdated.getUserId().equalsIgnoreCase(userName)) {
                    String xmlNormalizedAuthDomain = XMLUtil.normalize(domainToUpdate);
                    String xmlSelect = AUTHDOMAIN_XML_SELECT.replaceAll(":name", Matcher.quoteReplacement(xmlNormalizedAuthDomain));
                        
                    AuthenticationDomainInterface adi = 
                        (AuthenticationDomainInterface) metadataTemplate.searchSingleMetadataObject(server, xmlSelect);
                        
                    if(adi==null) {
                        throw new ItemNotFoundException(Type.DOMAIN);
                    }

                    String loginId= data.getUserName();
                        
                    if(!adi.isOutboundOnly() && isUserNameInUse(loginId, server, ii.getReposId())) {
                        throw new NonOutboundOnlyDomainCredentialExistsUnderADifferentIdentityException();
                    }
                }
                
                // The new id is set on the login and saved through ii.update after the return data
                // is built.
                loginToBeUpdated.setUserId(data.getUserName());
                PasswordCredentialData returnData = new PasswordCredentialData();
                returnData.setDomain(domainToUpdate);
                returnData.setUserName(data.getUserName());
                ii.update(); 
                return returnData;
            } catch (ServiceException e) {
                throw new IdentityRuntimeException("Error updating credential " 
                        + data.getDomain() + " for " + identityId, 0, e);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        } finally {
            metadataTemplate.closeTransaction(childServer);              
        }    

    }    

    
    /**
     * Reports whether a Login with this user id belongs to an identity whose Id differs from
     * reposIdOfIdentity and has a domain with OutboundOnly 0. The login id is normalized, while
     * the repository id goes into the query as given. Existence is decided by
     * identityUtil.objectExists against Login objects.
     */
    private boolean isUserNameInUse(String loginId, ServerInterface server,
            String reposIdOfIdentity) throws ServiceException, RemoteException {
        String xmlNormalizedLoginId = XMLUtil.normalize(loginId);
        String xmlSelectLogin = 
            "<XMLSelect search=\"Login[@UserId='" + xmlNormalizedLoginId 
        + "'][AssociatedIdentity/*[@Id NE '" + reposIdOfIdentity + "']]"
        + "[Domain/AuthenticationDomain[@OutboundOnly = '0']]"
        + "\"/>";
        return identityUtil.objectExists(server, xmlSelectLogin, "Login");
    }

    
    
    /**
     * Removes the identity's single login in the given domain, compared ignoring case. No match
     * gives ItemNotFoundException for CREDENTIAL; two or more give
     * MultipleCredentialsForIdentityInDomainException before anything is deleted.
     */
    public void deleteCredential(Type type, String identityId, String domainId) throws ItemNotFoundException, MultipleCredentialsForIdentityInDomainException {
        if(identityId == null || identityId.isEmpty()) {
            throw new IllegalArgumentException("Identity id should not be empty");
        }
        // The domain id is not normalized here, because it is only compared with each login's
        // domain and never put into a search.
        if(domainId== null || domainId.isEmpty()) {
            throw new IllegalArgumentException("Domain id should not be empty");
        }
        identityId = XMLUtil.normalize(identityId);
        String xmlselect;
        if(type==Type.GROUP) {
            xmlselect = GROUP_XML_SELECT;
        } else {
            xmlselect = USER_XML_SELECT;           
        }
        xmlselect = xmlselect.replaceAll(":name", Matcher.quoteReplacement(identityId));
        ChildServerInterface childServer = metadataTemplate.createNewTransaction();
        try {
            IdentityInterface ii = (IdentityInterface)metadataTemplate.searchSingleMetadataObject(childServer, xmlselect);
            if(ii == null) {
                throw new ItemNotFoundException(type);
            }
            try {
                LoginInterface loginToBeRemoved = null;
                List<LoginInterface> logins = ii.getLogins();
                for (LoginInterface login : logins) {
                    String domain = login.getDomain();
                    if(domain.equalsIgnoreCase(domainId)) {
                        if(loginToBeRemoved != null) {
                            throw new MultipleCredentialsForIdentityInDomainException();
                        } else {
                            loginToBeRemoved = login;
                        }
                    }
                }
                // The login is deleted directly, and the identity is not updated afterwards.
                if(loginToBeRemoved != null) {
                    loginToBeRemoved.delete();
                } else {
                    throw new ItemNotFoundException(Type.CREDENTIAL);
                }
            } catch (ServiceException e) {
                throw new IdentityRuntimeException("Error deleting credential " 
                        + domainId + " for " + identityId, 0, e);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        } finally {
            metadataTemplate.closeTransaction(childServer);              
        }
    }
    
    /**
     * Reads through the browse interface with no transaction. A login counts only if it has a
     * non-empty UserID, a non-empty Password and at least one Domain. Its first Domain's Name must
     * equal domainId exactly, including case, whereas the write methods compare domains ignoring
     * case.
     */
    @Override
    public PasswordCredentialData findCredential(Type type, String identityId, String domainId)
        throws ItemNotFoundException, MultipleCredentialsForIdentityInDomainException {
        if(identityId == null || identityId.isEmpty()) {
            throw new IllegalArgumentException("Identity id should not be empty");
        }
        if(domainId== null || domainId.isEmpty()) {
            throw new IllegalArgumentException("Domain id should not be empty");
        }
        
        BrowseMetadataInterface bmi = getBrowseMetadataInterface(type, identityId);
        PasswordCredentialData data = null;
        
        // The USER and GROUP templates request Logins; a null list is treated as no logins and
        // ends in ItemNotFoundException.
        @SuppressWarnings("unchecked")
        List<BrowseMetadataInterface> logins = (List<BrowseMetadataInterface>) bmi.get("Logins");
        if (logins != null) {
            for (BrowseMetadataInterface login : logins) {
                String loginId = (String) login.get("UserID");
                if(loginId==null || loginId.isEmpty()) {
                    continue;
                }
                String pwd = (String)login.get("Password");
                if(pwd == null || pwd.isEmpty()) {
                    continue;
                }
                List<BrowseMetadataInterface> domains = (List<BrowseMetadataInterface>)login.get("Domain");
                if(domains==null || domains.isEmpty()) {
                    continue;
                }
                BrowseMetadataInterface domain = domains.get(0);
                String domainName = (String)domain.get("Name");
                // A second matching login throws instead of returning the first, so the result is
                // unique within the domain.
                if(domainName.equals(domainId)) {
                    if(data != null) {
                        throw new MultipleCredentialsForIdentityInDomainException();
                    } else {
                        data = new PasswordCredentialData();
                        data.setDomain(domainName);
                        data.setUserName(loginId);
                    }
                }
            }
        }
        // No match, including no logins at all, ends in ItemNotFoundException for CREDENTIAL.
        if(data != null) {
            return data;
        } else {
            throw new ItemNotFoundException(Type.CREDENTIAL);
        }
    }

    /**
     * Lists the identity's logins, filtered by the query options. A null user-name or domain list
     * means no filter on that field, while an empty list matches nothing. Unlike findCredential,
     * several logins in one domain are all returned, and no match gives an empty list. Example:
     * userNames [svc01] with domains null returns every svc01 login that has a password and a
     * domain.
     */
    @Override
    public List<PasswordCredentialData> findAllCredentials(Type type,
            String identityId,
            CredentialQueryOptions queryOptions)
    throws ItemNotFoundException {
        if(identityId == null || identityId.isEmpty()) {
            throw new IllegalArgumentException("Identity id should not be empty");
        }
        if(queryOptions == null) {
            throw new IllegalArgumentException("Query Options should not be null");
        }
        
        BrowseMetadataInterface bmi = getBrowseMetadataInterface(type, identityId);
        
        List<String> userNamesQO = queryOptions.getUserNames();
        List<String> domainsQO = queryOptions.getDomains();
        List<PasswordCredentialData> results = new ArrayList<PasswordCredentialData>();
        

        @SuppressWarnings("unchecked")
        List<BrowseMetadataInterface> logins = (List<BrowseMetadataInterface>) bmi.get("Logins");
        if (logins != null) {
            for (BrowseMetadataInterface login : logins) {
                String loginId = (String) login.get("UserID");
                if(loginId==null || loginId.isEmpty()) {
                    continue;
                }
                // The user-name filter runs before the password and domain checks, and contains
                // compares case-sensitively.
                if(userNamesQO == null || userNamesQO.contains(loginId)) {
                    String pwd = (String)login.get("Password");
                    if(pwd == null || pwd.isEmpty()) {
                        continue;
                    }
                    List<BrowseMetadataInterface> domains = (List<BrowseMetadataInterface>)login.get("Domain");
                    if(domains==null || domains.isEmpty()) {
                        continue;
                    }
                    // Only a login's first Domain is used, both for the result and for the domain
                    // filter.
                    BrowseMetadataInterface domain = domains.get(0);
                    String domainName = (String)domain.get("Name");
                    if(domainsQO==null || domainsQO.contains(domainName)) {
                        PasswordCredentialData data = new PasswordCredentialData();
                        data.setDomain(domainName);
                        data.setUserName(loginId);
                        results.add(data);  
                    }
                }
            }
        }
        
        return results;
    }

    /**
     * Finds one browse object by name for DOMAIN, GROUP or USER, each with its own search and
     * template. The DOMAIN template asks for the domain's Logins and each Login's
     * AssociatedIdentity, which findDomainCredentials reads. The GROUP and USER templates ask for
     * Logins together with each Login's Domain, which the credential readers use. Any other type,
     * such as CREDENTIAL, throws UnsupportedOperationException; no match throws
     * ItemNotFoundException for the requested type.
     */
    private BrowseMetadataInterface getBrowseMetadataInterface(Type type, String id)
            throws ItemNotFoundException {
        id = XMLUtil.normalize(id);
        String xmlselect;
        String template;
        switch (type) {
            case DOMAIN: 
                xmlselect= DOMAIN_XML_SELECT;
                template = "<Templates><AuthenticationDomain><Logins/></AuthenticationDomain><Login><AssociatedIdentity/></Login></Templates>";
                break;
            case GROUP:
                xmlselect = GROUP_XML_SELECT;
                template = "<Templates><IdentityGroup Name=\"\" DisplayName=\"\" PublicType=\"\" Desc=\"\" MetadataCreated=\"\" MetadataUpdated=\"\"><Keywords/><Extensions/><Logins/><ExternalIdentities/></IdentityGroup><Login><Domain/></Login></Templates>";
                break;
            case USER:
                xmlselect = USER_XML_SELECT;
                template = "<Templates><Person Name=\"\" DisplayName=\"\" PublicType=\"\" Desc=\"\" MetadataCreated=\"\" MetadataUpdated=\"\"><EmailAddresses/><PhoneNumbers/><Locations/><Keywords/><Extensions/><Logins/><ExternalIdentities/></Person><Login><Domain/></Login></Templates>";
                break;
            default: 
                throw new UnsupportedOperationException("unsupported type");
        }
        
        xmlselect = xmlselect.replaceAll(":name", Matcher.quoteReplacement(id));
        
        // The search runs through the template with OMR_FLAGS and opens no transaction.
        BrowseMetadataInterface bmi = metadataTemplate.searchSingleBrowseMetadataObject(xmlselect, template, OMR_FLAGS);
        if(bmi==null) {
            throw new ItemNotFoundException(type);
        }
        return bmi;
    }

    /*********************************************
     *  Beginning of domain-level APIs           *
     *********************************************/

    
    @Override
    public DomainData createDomain(DomainData postData) throws ItemExistsException,
            IllegalArgumentException, InvalidRequestException {
        // Validates the data, rejects an existing name, creates the object in the foundation
        // repository, writes the description and flags, then reads the saved values back into the
        // result.
        if(postData== null) {
            throw new IllegalArgumentException("DomainData should not be null.");
        }
        String idOfNewDomain = postData.getId();
        if(idOfNewDomain == null || idOfNewDomain.isEmpty()) {
            throw new IllegalArgumentException("Domain id should not be empty");
        }
        // Domain names may be at most 60 characters; 61 fails with code 1150, the same code as the
        // user-name limit.
        if(idOfNewDomain.length() > 60) {
            throw new InvalidRequestException(
                    "The length of " + idOfNewDomain
                    + " is greater than 60, which is the maximum length for a domain name.", 1150);
        }
        
        
        ChildServerInterface childServer = metadataTemplate.createNewTransaction();
        try {
            // The existence check receives the raw id, not a normalized one, through the
            // four-argument objectExists overload.
            if(identityUtil.objectExists(childServer, "AuthenticationDomain", "AuthenticationDomain", idOfNewDomain)) {
                throw new ItemExistsException(Type.DOMAIN);
            }
                
            // New domains always go into the child transaction's foundation repository.
            AuthenticationDomainInterface adi =
                (AuthenticationDomainInterface)metadataTemplate.makeNewMetadata(
                        childServer.getFoundationRepository(),
                        idOfNewDomain,
                        "AuthenticationDomain");
            // The helper calls adi.update, so the domain is saved before the result is built from
            // it.
            updateSmartObjectFromDomainData(adi, postData);
            
            DomainData newData = makeDomainDataFromSmartObject(adi);
            return newData;
        } catch (ServiceException e) {
            throw new IdentityRuntimeException("Error creating domain " 
                    + idOfNewDomain, 0, e);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            metadataTemplate.closeTransaction(childServer);              
        }
        
        
    }


    /**
     * Overwrites the description and both flags of an existing domain from putData. The id only
     * selects the domain and is never renamed, and the same 60-character limit as in createDomain
     * applies.
     */
    @Override
    public DomainData updateDomain(DomainData putData)
            throws ItemNotFoundException {
        if(putData== null) {
            throw new IllegalArgumentException("DomainData should not be null.");
        }
        String idOfDomainToUpdate = putData.getId();
        if(idOfDomainToUpdate== null || idOfDomainToUpdate.isEmpty()) {
            throw new IllegalArgumentException("Domain id should not be empty");
        }
        if(idOfDomainToUpdate.length() > 60) {
            throw new InvalidRequestException(
                    "The length of " + idOfDomainToUpdate
                    + " is greater than 60, which is the maximum length for a domain name.", 1150);
        }
        
        String domainId = XMLUtil.normalize(idOfDomainToUpdate);
        String xmlselect= DOMAIN_XML_SELECT;
        xmlselect = xmlselect.replaceAll(":name", Matcher.quoteReplacement(domainId));

        ChildServerInterface childServer = metadataTemplate.createNewTransaction();
        try {
            AuthenticationDomainInterface adi = (AuthenticationDomainInterface)metadataTemplate.searchSingleMetadataObject(childServer, xmlselect);
            if(adi==null) {
                throw new ItemNotFoundException(Type.DOMAIN);
            }
            try {
                // All three fields are written from whatever putData holds, null description
                // included.
                updateSmartObjectFromDomainData(adi, putData);
                
                DomainData newData = makeDomainDataFromSmartObject(adi);
                return newData;
            } catch (ServiceException e) {
                throw new IdentityRuntimeException("Error updating domain " 
                        + domainId, 0, e);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        } finally {
            metadataTemplate.closeTransaction(childServer);              
        }

    }

    
    /**
     * Builds the result from the object itself, so callers see the stored values; a null or empty
     * description leaves DomainData's description unset.
     */
    private DomainData makeDomainDataFromSmartObject(AuthenticationDomainInterface adi)
            throws RemoteException, ServiceException {
        DomainData dd = new DomainData();
        dd.setId(adi.getName());
        String description= adi.getDescription();
        if(description != null && !description.isEmpty()) {
            dd.setDescription(description);
        }
        dd.setOutbound(adi.isOutboundOnly());
        dd.setTrusted(adi.isTrustedOnly());
        return dd;
    }

    /**
     * Writes the description and both flags, then calls update; createDomain and updateDomain both
     * rely on this to save their changes.
     */
    private void updateSmartObjectFromDomainData(AuthenticationDomainInterface adi, DomainData data)
            throws RemoteException, ServiceException {
        adi.setDescription(data.getDescription());
        adi.setOutboundOnly(data.isOutbound());
        adi.setTrustedOnly(data.isTrusted());
        adi.update();
    }

    @Override
    public void deleteDomain(String domainId) throws ItemNotFoundException {
        // After this check the id is normalized and used in the search, and also in the error
        // message.
        if(null == domainId || domainId.isEmpty()) {
            throw new IllegalArgumentException("domainId should not be empty");
        }
        domainId = XMLUtil.normalize(domainId);
        String xmlselect= DOMAIN_XML_SELECT;
        xmlselect = xmlselect.replaceAll(":name", Matcher.quoteReplacement(domainId));
        ChildServerInterface childServer = metadataTemplate.createNewTransaction();
        try {
            AuthenticationDomainInterface adi = (AuthenticationDomainInterface)metadataTemplate.searchSingleMetadataObject(childServer, xmlselect);
            if(adi==null) {
                throw new ItemNotFoundException(Type.DOMAIN);
            }
            try {
                // No check for logins that use this domain is made before the delete call.
                adi.delete();
            } catch (ServiceException e) {
                throw new IdentityRuntimeException("Error deleting domain " 
                        + domainId, 0, e);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        } finally {
            metadataTemplate.closeTransaction(childServer);              
        }
    }

    @Override
    public boolean domainExists(String domainId) {
        // The browse lookup maps only ItemNotFoundException to false; any other failure propagates
        // to the caller.
        if(null == domainId || domainId.isEmpty()) {
            throw new IllegalArgumentException("domainId should not be empty");
        }
        try {
            getBrowseMetadataInterface(Type.DOMAIN, domainId);
            return true;
        } catch (ItemNotFoundException e) {
            return false;
        }
    }


    @Override
    public DomainData findDomain(String domainId) throws ItemNotFoundException {
        if(null == domainId || domainId.isEmpty()) {
            throw new IllegalArgumentException("domainId should not be empty");
        }

        BrowseMetadataInterface bmi = getBrowseMetadataInterface(Type.DOMAIN, domainId);
        // Flags arrive as strings: null or "0" means false and any other value means true, so "1"
        // gives true.
        String outbound = (String)bmi.get("OutboundOnly");
        boolean isOutBound = outbound!=null && !outbound.equals("0");
        String trusted = (String)bmi.get("TrustedOnly");
        boolean isTrusted = trusted!=null && !trusted.equals("0");
        return makeDomainDataFromBrowseMetadataInterface(bmi, isOutBound, isTrusted);
    }

    @Override
    public List<DomainData> findAllDomains(DomainQueryOptions queryOptions) {
        if(queryOptions == null) {
            throw new IllegalArgumentException("queryOptions should not be null");
        }
        // Loads every AuthenticationDomain browse object and filters them in memory.
        @SuppressWarnings("unchecked")
        List<BrowseMetadataInterface> bmiList = metadataTemplate.searchBrowseMetadataAll("AuthenticationDomain", null, "AuthenticationDomain");
        List<DomainData> results = new ArrayList<DomainData>();
        
        Boolean outboundQO = queryOptions.getOutbound();
        Boolean trustedQO = queryOptions.getTrusted();
        List<String> idsQO = queryOptions.getIds();
        
        for (BrowseMetadataInterface bmi : bmiList) {
            String name = (String)bmi.getName();
            // Entries without a name are dropped before any filter is applied.
            if(name == null || name.isEmpty()) {
                continue;
            }
            String outbound = (String)bmi.get("OutboundOnly");
            boolean isOutBound = outbound!=null && !outbound.equals("0");
            String trusted = (String)bmi.get("TrustedOnly");
            boolean isTrusted = trusted!=null && !trusted.equals("0");
            
            // Each non-null option must match, and ids must match the name exactly, including
            // case. Comparing Boolean with boolean unboxes the option, so values are compared, not
            // references. Example: outbound TRUE skips a domain whose OutboundOnly is "0".
            if((outboundQO != null && outboundQO != isOutBound)
                    || (trustedQO != null && trustedQO != isTrusted)
                    || (idsQO != null && !idsQO.contains(name))) {
                continue;
            }
            
            DomainData dd = makeDomainDataFromBrowseMetadataInterface(bmi, isOutBound, isTrusted);
            results.add(dd);
        }
        return results;
    }

    /**
     * The flags come in already decoded by the caller, because browse objects carry them as
     * strings.
     */
    private DomainData makeDomainDataFromBrowseMetadataInterface(
            BrowseMetadataInterface bmi, boolean isOutBound, boolean isTrusted) {

        DomainData dd = new DomainData();
        dd.setId(bmi.getName());
        String description= bmi.getDescription();
        if(description != null && !description.isEmpty()) {
            dd.setDescription(description);
        }
        dd.setOutbound(isOutBound);
        dd.setTrusted(isTrusted);
        return dd;
    }

    /**
     * Lists a domain's logins together with their identities; null userNames means every user
     * name. Each entry needs a non-empty UserID and Password and at least one AssociatedIdentity.
     */
    @Override
    public List<PasswordCredentialData> findDomainCredentials(String domainId, DomainCredentialsQueryOptions queryOptions)
            throws ItemNotFoundException {
        if(null == domainId || domainId.isEmpty()) {
            throw new IllegalArgumentException("domainId should not be empty");
        }
        if(queryOptions == null) {
            throw new IllegalArgumentException("queryOptions should not be null");
        }

        BrowseMetadataInterface bmi = getBrowseMetadataInterface(Type.DOMAIN, domainId);
        String domainName = bmi.getName();
        List<String> userNamesQO = queryOptions.getUserNames();
        List<PasswordCredentialData> results = new ArrayList<PasswordCredentialData>();
        

        @SuppressWarnings("unchecked")
        List<BrowseMetadataInterface> logins = (List<BrowseMetadataInterface>) bmi.get("Logins");
        if (logins != null) {
            for (BrowseMetadataInterface login : logins) {
                String loginId = (String) login.get("UserID");
                if(loginId==null || loginId.isEmpty()) {
                    continue;
                }
                if(userNamesQO == null || userNamesQO.contains(loginId)) {
                    String pwd = (String)login.get("Password");
                    if(pwd == null || pwd.isEmpty()) {
                        continue;
                    }
                    List<BrowseMetadataInterface> identities = (List<BrowseMetadataInterface>)login.get("AssociatedIdentity");
                    if(identities==null || identities.isEmpty()) {
                        continue;
                    }
                    // Only the first associated identity is used; its name becomes the identity id
                    // in the result.
                    BrowseMetadataInterface identity=identities.get(0);    
                    PasswordCredentialData data = new PasswordCredentialData();
                    data.setDomain(domainName);
                    data.setUserName(loginId);
                    data.setIdentityId(identity.getName());
                    // The group flag is true only when the identity's native type is
                    // IdentityGroup; any other type counts as a user.
                    data.setGroup(identity.getNativeType().equals("IdentityGroup"));
                    results.add(data);  
                }
            }
        }
        
        return results;
    }

    /**
     * Replaces the password of the identity's single login in a domain, matched ignoring case. The
     * new secret must pass isEmptyPassword or the call fails with 1300; no match or duplicate
     * matches behave as in deleteCredential.
     */
    @Override
    public void updateCredentialSecret(Type type, String identityId,
            String domainId, SecretRequestData secretRequestData)
            throws ItemNotFoundException,
            MultipleCredentialsForIdentityInDomainException {
        if(identityId == null || identityId.isEmpty()) {
            throw new IllegalArgumentException("Identity id should not be empty");
        }
        if(domainId== null || domainId.isEmpty()) {
            throw new IllegalArgumentException("Domain id should not be empty");
        }
        if(secretRequestData == null) {
            throw new IllegalArgumentException("SecretRequestData should not be null.");
        }
        
        if(OmrIdentityUtil.isEmptyPassword(secretRequestData.getNewSecret())) {
            throw new InvalidRequestException("No credential password was specified.", 1300);
        }

        identityId = XMLUtil.normalize(identityId);
        String xmlselect;
        if(type==Type.GROUP) {
            xmlselect = GROUP_XML_SELECT;
        } else {
            xmlselect = USER_XML_SELECT;           
        }
        xmlselect = xmlselect.replaceAll(":name", Matcher.quoteReplacement(identityId));
        ChildServerInterface childServer = metadataTemplate.createNewTransaction();
        try {
            IdentityInterface ii = (IdentityInterface)metadataTemplate.searchSingleMetadataObject(childServer, xmlselect);
            if(ii == null) {
                throw new ItemNotFoundException(type);
            }
            try {
                LoginInterface loginToBeUpdated = null;
                List<LoginInterface> logins = ii.getLogins();
                for (LoginInterface login : logins) {
                    String domain = login.getDomain();
                    if(domain.equalsIgnoreCase(domainId)) {
                        if(loginToBeUpdated != null) {
                            throw new MultipleCredentialsForIdentityInDomainException();
                        } else {
                            loginToBeUpdated = login;
                        }
                    }
                }
                if(loginToBeUpdated != null) {
                    // Here the login itself is updated, not the identity, unlike in
                    // updateCredential.
                    loginToBeUpdated.setPassword(secretRequestData.getNewSecret());
                    loginToBeUpdated.update();
                } else {
                    throw new ItemNotFoundException(Type.CREDENTIAL);
                }
            } catch (ServiceException e) {
                throw new IdentityRuntimeException("Error updating credential secret " 
                        + domainId + " for " + identityId, 0, e);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        } finally {
            metadataTemplate.closeTransaction(childServer);              
        }        
    }


}
