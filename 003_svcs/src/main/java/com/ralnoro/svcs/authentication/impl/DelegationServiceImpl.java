package com.ralnoro.svcs.authentication.impl;

import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.framework.annotation.services.ServerEnvironment;
import com.ralnoro.services.connection.PasswordCredential;
import com.ralnoro.svcs.authentication.client.Delegation;
import com.ralnoro.svcs.authentication.client.DelegationService;
import com.ralnoro.svcs.authentication.client.LoginPreservingAuthenticationToken;
import com.ralnoro.svcs.authentication.dao.DelegationDao;
import com.ralnoro.svcs.authentication.dao.DelegationData;
import com.ralnoro.svcs.authentication.dao.ImpersonationDao;
import com.ralnoro.svcs.authentication.helper.PasswordRecoveryUtil;
import com.ralnoro.svcs.authorization.impl.AuthorizationPrincipalUtilities;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Publishable
@Service
@ServerEnvironment
public final class DelegationServiceImpl
        implements DelegationService
{
    /**
     * Creates a delegation from the current user to the specified delegate
     * user.  When a delegation is created, we store the current user's credential.
     * We identify the current user by the logon id and password.
     *
     * @param delegateName Name of the delegate to whom a delegation is to be created.
     * @param startDate Start date and time from when the delegation is to be valid.
     * @param expirationDate Expiration date and time until when the delegation is to be valid.
     *
     * @return The delegation
     */
    public Delegation createDelegation(String delegateName,
                                       Date startDate,
                                       Date expirationDate)
    {
        // Uses the JVM-wide default read from a system property at class load time. This can be
        // overridden through setUseTrustedLogin.
        return createDelegation(delegateName,
                startDate,
                expirationDate,
                _useTrustedLogin);
    }

    /**
     * Creates a delegation from the current user to the specified delegate
     * user.  When a delegation is created, we store the current user's credential.
     * We identify the current user by the logon id and password.
     *
     * @param delegateName Name of the delegate to whom a delegation is to be created.
     * @param startDate Start date and time from when the delegation is to be valid.
     * @param expirationDate Expiration date and time until when the delegation is to be valid.
     * @param useTrustedLogin <CODE>true</CODE> if we can recreate the current user's credentials
     *                        using a trusted logon.  <CODE>false</CODE> if the current user's
     *                        login credentials must be used (as provided at the time a delegation
     *                        is created).
     *
     * @return The delegation
     */
    public Delegation createDelegation(String delegateName,
                                       Date startDate,
                                       Date expirationDate,
                                       boolean useTrustedLogin) {

        // Determine security context and authentication token associated with the current session:
        SecurityContext sc = getSecurityContext();
        // getSecurityContext has already thrown if this is null, so it is safe to dereference.
        Authentication token = sc.getAuthentication();

        // Determines user name:
        Object delegatorPrincipal = token.getPrincipal();
        String delegatorName =
                AuthorizationPrincipalUtilities.getPrincipalName(delegatorPrincipal);

        if (_logger.isDebugEnabled()) {
            _logger.debug("creating delegation from " + delegatorName + " to " + delegateName);
            _logger.debug("start date is " + startDate + ". Expiration date is " + expirationDate + ".");
            _logger.debug("useTrustedLogin is " + useTrustedLogin);
        }

        String delegatorLoginId = null;
        Object delegatorPassword = null;

        // Get delegator login credentials
        PasswordCredential pwCred = useTrustedLogin
                ? null
                : _passwordRecoveryUtil.recoverUserNameAndPassword(sc);
        if ( null != pwCred ) {
            delegatorLoginId = pwCred.getUserName();
            delegatorPassword = pwCred.getPassword();
        } else {
                // We assume that because we have a principal, we have a login id.
                Authentication authentication = sc.getAuthentication();
                delegatorLoginId = getLoginIdFromToken(authentication);
        }

        // Create delegation data:
        DelegationData delegationData = new DelegationData();
        delegationData.setDelegateName(delegateName);
        delegationData.setDelegatorName(delegatorName);
        delegationData.setDelegatorLoginId(delegatorLoginId);
		
        // A null or whitespace-only password goes to the else branch, so no encoding is attempted.
        // In trusted mode the stored credential is then null.
        if (null != StringUtils.trimToNull((String) delegatorPassword)) {
            String encodedPassword = null;
            try {
                // Encoded twice: the default encoding first, then that result is re-encoded with
                // the "base64" method.
                encodedPassword = SasPasswordString.encode("base64", SasPasswordString.encode((String) delegatorPassword));
            } catch (SasPasswordEncodingException e) {
                _logger.warn("Unable to encode impersonator's credentials,", e);
                encodedPassword = (String) delegatorPassword;
            }
            delegationData.setDelegatorCredentials(encodedPassword);
        } else {
            delegationData.setDelegatorCredentials(delegatorPassword);
        }

        delegationData.setStartDate(startDate);
        delegationData.setExpirationDate(expirationDate);

        // Create delegation data record:
        delegationData = _delegationDao.createDelegation(delegationData);
        if (_logger.isDebugEnabled()) {
            _logger.debug("created delegation with ID " + delegationData.getId());
        }

        // Convert to client view and return:
        return delegationDataToDelegation(delegationData);
    }

    public void deleteDelegationById(String id) {
        if (_logger.isDebugEnabled()) {
            _logger.debug( "deleting delegation " + id );
        }

        // Impersonations go first so none is left referring to a delegation that no longer exists.
        try {
            // Delete associated impersonations before removing the delegation.
            _impersonationDao.deleteImpersonationsByDelegationId(id);
        } catch (IllegalArgumentException iae) {
            // Swallowed so the delegation itself is still deleted.
        }
        _delegationDao.deleteDelegationById(id);
    }

    public Set<Delegation> getAllDelegations() {
        Set<DelegationData> delegationDataSet = _delegationDao.getAllDelegations();
        return delegationDataSetToDelegationSet(delegationDataSet);
    }


    public Delegation getDelegationById(String id) {
        DelegationData delegationData = _delegationDao.getDelegationById(id);
        return delegationDataToDelegation(delegationData);
    }

    public Set<Delegation> getDelegationsByDelegate(String delegateName) {
        Set<DelegationData> delegationDataSet = _delegationDao.getDelegationsByDelegate(delegateName);
        return delegationDataSetToDelegationSet(delegationDataSet);
    }


    public Set<Delegation> getDelegationsByDelegator(String delegatorName) {
        Set<DelegationData> delegationDataSet = _delegationDao.getDelegationsByDelegator(delegatorName);
        return delegationDataSetToDelegationSet(delegationDataSet);
    }

    public Delegation updateDelegation(String id, String delegateName,
                                       Date startDate, Date expirationDate) {
        // Determine security context and authentication token associated with the current session:
        SecurityContext sc = getSecurityContext();
        Authentication token = sc.getAuthentication();

        // Determine user name:
        Object delegatorPrincipal = token.getPrincipal();
        String delegatorName =
                AuthorizationPrincipalUtilities.getPrincipalName(delegatorPrincipal);

        // Get delegator login credentials
        String delegatorLoginId = null;
        Object delegatorPassword = null;
        // Unlike createDelegation, this always tries password recovery and ignores the
        // trusted-login setting.
        PasswordCredential pwCred = _passwordRecoveryUtil.recoverUserNameAndPassword(sc);
        if ( null != pwCred ) {
            delegatorLoginId = pwCred.getUserName();
            delegatorPassword = pwCred.getPassword();
        } else {
            // We assume that because we have a principal, we have a login id.
                Authentication authentication = sc.getAuthentication();
                delegatorLoginId = getLoginIdFromToken(authentication);
        }

        // Create delegation data:
        DelegationData delegationData = new DelegationData();
        delegationData.setId(id);
        delegationData.setDelegateName(delegateName);
        delegationData.setDelegatorName(delegatorName);
        delegationData.setDelegatorLoginId(delegatorLoginId);
        if (null != StringUtils.trimToNull((String) delegatorPassword)) {
            String encodedPassword = null;
            try {
                encodedPassword = SasPasswordString.encode("base64", SasPasswordString.encode((String) delegatorPassword));
            } catch (SasPasswordEncodingException e) {
                _logger.warn("Unable to encode impersonator's credentials,", e);
                encodedPassword = (String) delegatorPassword;
            }
            delegationData.setDelegatorCredentials(encodedPassword);
        } else {
            delegationData.setDelegatorCredentials(delegatorPassword);
        }
        delegationData.setStartDate(startDate);
        delegationData.setExpirationDate(expirationDate);

        // Update delegation data record:
        _delegationDao.updateDelegation(delegationData);

        // Convert to client view and return:
        return delegationDataToDelegation(delegationData);
    }

    // Dependency injection.
    @Autowired
    public void setDelegationDao(DelegationDao delegationDao) {
        _delegationDao = delegationDao;
    }

    // Class variables:
    private static final Logger _logger =
            Logger.getLogger(DelegationServiceImpl.class);

    /**
     * Declared after _logger on purpose. Static fields initialise in textual order, and
     * initUseTrustedLogin logs through _logger, which must already be set.
     */
    private static boolean _useTrustedLogin = initUseTrustedLogin();
    /**
     * Static, so the change affects every instance's two-argument-less createDelegation default,
     * not just this one.
     */
    protected static void setUseTrustedLogin(boolean useTrustedLogin) {
        if (_logger.isDebugEnabled()) {
            _logger.debug("Setting useTrustedLogin to " + useTrustedLogin);
        }
        _useTrustedLogin = useTrustedLogin;
    }
    protected static boolean getUseTrustedLogin() {
        return _useTrustedLogin;
    }

    // Instance variables:
    private DelegationDao _delegationDao;
    private ImpersonationDao _impersonationDao;

    // Dependency injection.
    @Autowired
    public void setImpersonationDao(ImpersonationDao impersonationDao) {
        _impersonationDao = impersonationDao;
    }

    @Autowired
    public void setPasswordRecoveryUtil(PasswordRecoveryUtil passwordRecoveryUtil) {
        _passwordRecoveryUtil = passwordRecoveryUtil;
    }

    private PasswordRecoveryUtil _passwordRecoveryUtil = null;

    /**
     * Retrieves the security context, throwing SecurityException if its not available.
     */
    protected static SecurityContext getSecurityContext() {
        SecurityContext sc = SecurityContextHolder.getContext();
        if (sc == null || sc.getAuthentication() == null) {
            throw new SecurityException("No security context is available.");
        }
        return sc;
    }

    /**
     * Converts DelegationData to client view Delegate instance.
     */
    protected static Delegation delegationDataToDelegation(DelegationData delegationData) {
        String id = delegationData.getId();
        String delegateName = delegationData.getDelegateName();
        String delegatorName = delegationData.getDelegatorName();
        Date startDate = delegationData.getStartDate();
        Date expirationDate = delegationData.getExpirationDate();
        Delegation delegation = new Delegation(id,
                delegateName,
                delegatorName,
                startDate,
                expirationDate);
        return delegation;
    }


    /**
     * Retrieves user login id from token.  If token is an instance
     * of CasAuthenticationToken, we retrieve the name from its assertion's principal.
     * If it's an instance of LoginPreservingAuthenticationToken,
     * we retrieve it from there.  Otherwise the token's name is used.
     */
    protected static String getLoginIdFromToken(Authentication token) {
        // For CAS tokens, the assertion principal's name is used rather than token.getName(),
        // since the two may differ.
        String loginId = null;
        if (token instanceof CasAuthenticationToken) {
            CasAuthenticationToken casToken = (CasAuthenticationToken) token;
            loginId = casToken.getAssertion().getPrincipal().getName();
        } else if (token instanceof LoginPreservingAuthenticationToken) {
            LoginPreservingAuthenticationToken loginToken = (LoginPreservingAuthenticationToken) token;
            loginId = loginToken.getLoginId();
        } else {
            loginId = token.getName();
        }
        return loginId;
    }

    private Set<Delegation> delegationDataSetToDelegationSet(Set<DelegationData> delegationDataSet) {
        int delegationDataSetL = delegationDataSet.size();
        // Sized to the input. Entries that the Delegation class considers equal collapse, so the
        // result can be smaller than the input.
        Set<Delegation> delegationSet = new HashSet<Delegation>(delegationDataSetL);
        for (DelegationData delegationData : delegationDataSet) {
            delegationSet.add(delegationDataToDelegation( delegationData ));
        }
        return delegationSet;
    }

    private static boolean initUseTrustedLogin() {
        final String key = "com.ralnoro.svcs.authentication.client.DelegationService.useTrustedLogin";
        String useTrustedLogin = System.getProperty(key);
        if (_logger.isDebugEnabled()) {
            _logger.debug("value of " + key + " is " + useTrustedLogin);
        }
        // Boolean.valueOf returns true only for "true", ignoring case. An unset property or any
        // other value gives false.
        return Boolean.valueOf(useTrustedLogin);
    }

}
