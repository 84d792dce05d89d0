package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.security.ApplicationAuthorization;
import com.ralnoro.services.session.LockingException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.SimpleUserIdentity;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.svcs.authentication.helper.UserSessionFactory;
import com.ralnoro.svcs.jobexecution.client.JobException;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This is a support class for the job execution system. It simplifies management
 * of the user security context (user sessions and session locks) per job.
 * 
 */
public class SecurityContextHelper {

	private static final Logger LOGGER = Logger.getLogger(SecurityContextHelper.class);

	/**
	 * Written only in the constructors and read by hasCapability, so the helper's role-based
	 * behaviour is fixed for its whole life.
	 */
	private final boolean _isRoleBasedSecurityEnabled;

	/* When a session factory is present, sessions are released through it;
	 * otherwise the local session context is locked and destroyed directly.
	 */
	private UserSessionFactory _userSessionFactory;
	private SessionContextInterface _localSessionContext;
	private List<ApplicationAuthorization> _actions;
	private static final String LOCK_NAME = "WIP-JES-LOCK"; //$NON-NLS-1$
	/**
	 * Non-null only while this helper holds the session lock; destroy() destroys or releases the
	 * session only once this is null.
	 */
	private Object _localSessionContextLock;
	private String _personIdentity;
	private String _userPrincipalPersist;
	private String _userPrincipal;
	private String _userDomain;
	
	/**
	 * Creates an instance of the SecurityContextHelper for the current user. If
	 * the user is not valid or the session context cannot be initialized, an
	 * exception is thrown. If the specified isRoleBasedSecurityEnabled is set to
	 * true, calls to hasCapability will check the user's authorized actions.
	 * 
	 * @param userSessionFactory
	 *            Factory to create local user sessions and release them.
	 * @param isRoleBasedSecurityEnabled
	 *            true for role based security; otherwise false.
	 * @throws JobException
	 *             Session could not be initialized or the user is not valid.
	 */
	public SecurityContextHelper(UserSessionFactory userSessionFactory, boolean isRoleBasedSecurityEnabled)
			throws JobException {
		if (userSessionFactory == null) {
			throw new IllegalArgumentException("A UserSessionFactory must be specified."); //$NON-NLS-1$
		}
		_userSessionFactory = userSessionFactory;
		// Must run after _userSessionFactory is set, because initSessionContext checks that field
		// to decide whether to lock the session.
		UserContextInterface localUserContext = createUserContext(userSessionFactory);
		initSessionContext(localUserContext);
		saveIdentity(localUserContext);		
		_isRoleBasedSecurityEnabled = isRoleBasedSecurityEnabled;
	}
	
	/** Creates an instance of the SecurityContextHelper for the current user. If
	 * the user is not valid or the session context cannot be initialized, an
	 * exception is thrown. If the specified isRoleBasedSecurityEnabled is set to
	 * true, calls to hasCapability will check the user's authorized actions.
	 * 
	 * @param localUserContext
	 *            The current user context
	 * @param isRoleBasedSecurityEnabled
	 *            true for role based security; otherwise false.
	 * @throws JobException
	 *             Session could not be initialized or the user is not valid.
	 */	
	public SecurityContextHelper(UserContextInterface localUserContext, boolean isRoleBasedSecurityEnabled)
			throws JobException {
		if (localUserContext == null) {
			throw new IllegalArgumentException("A local user context must be specified."); //$NON-NLS-1$
		}
		initSessionContext(localUserContext);
		saveIdentity(localUserContext);
		_isRoleBasedSecurityEnabled = isRoleBasedSecurityEnabled;
	}	

	/**
	 * @return true if role based security is enabled; otherwise false.
	 */
	public boolean isRoleBasedSecurityEnabled() {
		return _isRoleBasedSecurityEnabled;
	}

	private UserContextInterface createUserContext(UserSessionFactory userSessionFactory) throws JobException{
		UserContextInterface localUserContext = null;
		try {
			localUserContext = userSessionFactory.getLocalUser();
		} catch (Exception e) {
			String msg = "Failed to create user context from current security context."; //$NON-NLS-1$
			LOGGER.warn(msg, e);
			throw new JobException(msg);
		}
		return localUserContext;
	}
	
	private void initSessionContext(UserContextInterface userContext) throws JobException {
		try {
			_localSessionContext = userContext.getSessionContext();
			if (_localSessionContext == null) {
				throw new JobException("Failed to obtain local session context."); //$NON-NLS-1$
			}
			// The lock is taken only when there is no factory, which is only in the user-context
			// constructor; factory sessions are never locked here.
			if (null == _userSessionFactory) {
				_localSessionContextLock = _localSessionContext.lock(LOCK_NAME);
			}
		} catch (RemoteException e) {
			String msg = "Failed to initialize local session context."; //$NON-NLS-1$
			LOGGER.error(msg);
			throw new JobException(msg, e);
		}
	}

	/**
	 * Stores the person name and the first simple identity's domain and
	 * principal of the given user.
	 * 
	 * @param localUserContext
	 *            User context of the currently logged in user.
	 */
	private void saveIdentity(UserContextInterface localUserContext) {
		Iterator<UserIdentityInterface> itr;
		UserIdentityInterface identity;
		List<UserIdentityInterface> identities;
		try {
			IdentityInterface personIdentity = localUserContext.getPerson();
			//personIdentity could be null in some circumstances.
			if (null != personIdentity) {
				_personIdentity = personIdentity.getName();
			}			
			identities = localUserContext.getIdentities();
			itr = identities.iterator();
			// Only the first SimpleUserIdentity is kept; if none is found the domain and principal
			// fields stay null.
			while (itr.hasNext()) {
				identity = itr.next();
				if (identity instanceof SimpleUserIdentity) {
					/*
					 * Only save simple identities.
					 */
					_userDomain = identity.getDomain();
					_userPrincipal = (String) identity.getPrincipal();
					_userPrincipalPersist = PersistenceUtility.getClientPrincipalWithoutGeneratedPasswordDomain(_userPrincipal);
					break;
				}
			}
		} catch (RemoteException e) {
			LOGGER.error("An exception was encountered attempting to save the identity.", e); //$NON-NLS-1$
		}
	}	

	/**
	 * Unlocks the local session context if it was locked, then destroys it or
	 * releases it through the session factory.
	 */
	public void destroy() {
		if (_localSessionContext != null) {
			if (_localSessionContextLock != null) {
				try {
					_localSessionContext.unlock(_localSessionContextLock);
					_localSessionContextLock = null;
				} catch (IllegalStateException ise) {
					_localSessionContextLock = null;
					_localSessionContext = null;	
				} catch (RemoteException e) {
					LOGGER.error("An exception was thrown attempting to unlock the session context using " + _localSessionContextLock, e); //$NON-NLS-1$
				}
			}
			if (null == _localSessionContextLock) {
				if (null != _localSessionContext) {
					try {
						// A session that came from the factory is handed back to it rather than
						// destroyed.
						if (null == _userSessionFactory) {
							_localSessionContext.destroy();
						} else {
							_userSessionFactory.releaseLocalSession(_localSessionContext);
						}
						_localSessionContext = null;	
					} catch (RemoteException e) {
						LOGGER.error("Unable to destroy the session context.", e); //$NON-NLS-1$
					} catch (LockingException e) {
						_localSessionContext = null;	
					} catch (IllegalStateException ise) {
						_localSessionContext = null;							
					}
				}
			}
		}
	}
	
	/**
	 * Gets the session context for the job execution context.
	 * 
	 * @return SessionContextInterface for the job execution context.
	 */
	public SessionContextInterface getLocalSessionContext() {
		return _localSessionContext;
	}	

	/**
	 * Gets the user context for the job execution context.
	 * 
	 * @return UserContextInterface for the job execution context.
	 */
	public UserContextInterface getLocalUserContext() throws JobException {		
		UserContextInterface userContext = null;
		// Returns null without error once destroy() has cleared the session context.
		if (_localSessionContext != null) {
			try {
				userContext = _localSessionContext.getUserContext();
			} catch (RemoteException e) {
				throw new JobException("Failed get local user context.", e); //$NON-NLS-1$
			}
		}
		return userContext;
	}	

	/**
	 * Determines if the user is authorized for the given action. If role based
	 * security is disabled, this method auto-returns true.
	 * 
	 * @return true if the user has the given capability.
	 */
	public boolean hasCapability(String action) throws JobException {
		// With role-based security off, every action is allowed without contacting the session.
		boolean hasCapability = true;
		
		if (_isRoleBasedSecurityEnabled) {
			hasCapability = false;
			/*
			 * The user's actions are fetched once and cached.
			 */
			synchronized (this) {
				if (_actions == null) {
					// This can return null after destroy(), in which case the getActions call
					// throws a NullPointerException.
					UserContextInterface localUserContext = getLocalUserContext();
					Exception exception = null;
					try {
						_actions = localUserContext
								.getActions("Web Infra Platform Services 9.4"); //$NON-NLS-1$
					} catch (RemoteException e) {
						exception = e;
					} catch (ServiceException e) {
						exception = e;
					}
					// Both remote and service failures are wrapped into one JobException; _actions
					// stays null, so the next call fetches again.
					if (exception != null) {
						throw new JobException(
								"Failed to get application authorizations for current user.", //$NON-NLS-1$
								exception);
					}
				}
			}
			Iterator<ApplicationAuthorization> iterator = _actions.iterator();
			ApplicationAuthorization applicationAction;
			while (iterator.hasNext()) {
				applicationAction = iterator.next();
				// Action identifiers are matched exactly and case-sensitively, so a null action
				// gives false.
				if (applicationAction.getActionIdentifier().equals(
						action)) {
					hasCapability = true;
					break;
				}
			}
		}
		return hasCapability;
	}

	/**
	 * Gets the name (as in userid) of the user being managed by this security
	 * context helper. This is cached so should be available even if the current
	 * session has expired.
	 * 
	 * @return User identity name (userid).
	 */
	public String getPersonIdentity() {
		return _personIdentity;
	}

	/** 
	 * Gets the user principal without any generated password domain. This is
	 * cached so should be available even if the current session has expired.
	 * @return The user principal without any generated password domain.
	 */
	public String getUserPrincipalPersist() {
		return _userPrincipalPersist;
	}
	
	/**
	 * Gets the user principal identity that was logged in. This is cached so 
	 * should be available even if the current session has expired.
	 * @return The user principal identity
	 */
	public String getUserPrincipal() {
		return _userPrincipal;
	}
	
	/**
	 * Gets the user identity domain. This is cached so should be available even 
	 * if the current session has expired.
	 * @return The user identity domain.
	 */
	public String getUserDomain() {
		return _userDomain;
	}	
}
