/*
 * Validates and maintains user sessions addressed by the key of the SecurityContext in this
 * package's own SecurityContextHolder, not Spring's. Sessions are looked up through the injected
 * services facade. validate treats its key as single-use: the session attribute it reads is
 * removed at once. recreate, touch and isValid each fetch the session for a context's key and then
 * rebuild a SecurityContext from it, refresh it, or report whether it is still live.
 */
package com.ralnoro.svcs.authorization.impl;

import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.framework.services.SASServicesException;
import com.ralnoro.framework.services.ServicesFacadeInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.svcs.authentication.client.SecurityContext;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;
import com.ralnoro.svcs.authentication.helper.SecurityContextFactory;
import com.ralnoro.svcs.authorization.client.UserValidationFailedException;
import com.ralnoro.svcs.authorization.client.UserValidationInterface;

import java.rmi.RemoteException;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

@Publishable
public class UserValidationService implements UserValidationInterface
{
	
	private ServicesFacadeInterface services;
	
	private static final Logger LOGGER = Logger.getLogger(UserValidationService.class);

	public UserValidationService() {}
	
	@Autowired
	public void setServices(ServicesFacadeInterface servicesFacade)
	{
		services = servicesFacade;
	}
	
	@Override
	public Map validate(String key) throws UserValidationFailedException
	{
		// Each precondition fails with UserValidationFailedException: an empty key, no
		// SecurityContext on the holder, or a context without an entity key.
		if (null == key || key.length() < 1)
		{
			throw new UserValidationFailedException("Cannot validate user with null or empty user key.");
		}
		
		SecurityContext sc = SecurityContextHolder.get();
		if (null == sc)
		{
			throw new UserValidationFailedException("Cannot validate user when SecurityContext is null.");
		}
		String entityKey = sc.getKey();
		if (null == entityKey || entityKey.length() < 1)
		{
			throw new UserValidationFailedException("Cannot validate user with null or empty entity key from SecurityContext.");
		}
		Map info = null;
		try
		{
			SessionContextInterface sci = services.getSessionContext(entityKey);
			if (null == sci)
			{
				// Thrown inside the try but caught by neither handler below, so it reaches the
				// caller unchanged.
				throw new UserValidationFailedException("Cannot validate user with an invalid session entity key.");
			}
			info = (Map)sci.getAttribute(key);
			// Removing the attribute after reading it makes the key single-use: a second validate
			// with the same key reads null and fails with "Session map is null".
			sci.removeAttribute(key);
		}
		catch (RemoteException e)
		{
			LOGGER.error("Unable to validate user: " + e.getMessage(), e);
			// Remote and services failures become unchecked exceptions carrying only the message;
			// the full cause goes only to the log.
			throw new RuntimeException(e.getMessage());
		}
		catch (SASServicesException e)
		{
			LOGGER.error("Unable to validate user: " + e.getMessage(), e);
			throw new RuntimeException(e.getMessage());
		}

		if (null == info)
		{
			throw new UserValidationFailedException("Session map is null.");
		}

		return info;
	}

	@Override
	public SecurityContext recreate(SecurityContext context)
	{
		try
		{
			String key = context.getKey();
			
			SessionContextInterface session = services.getSessionContext(key);

			// The passed context only supplies the key; callers must use the returned context,
			// which is built fresh from the session.
			context = SecurityContextFactory.newSecurityContext(session);
			return context;
		}
		catch (RemoteException e)
		{
			LOGGER.error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage());
		} 
		catch (ServiceException e)
		{
			LOGGER.error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage());
		}
		catch (SASServicesException e) 
		{
			LOGGER.error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage());
		}
	}

	@Override
	public void touch(SecurityContext context)
	{
		try
		{
			String key = context.getKey();
			SessionContextInterface session = services.getSessionContext(key);
			// Errors here are logged and rethrown unchecked, whereas isValid absorbs the same
			// failures.
			session.touch();
		}
		catch (SASServicesException e)
		{
			LOGGER.error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage());
		}
		catch (RemoteException e)
		{
			LOGGER.error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage());
		}
	}

	@Override
	public boolean isValid(SecurityContext context)
	{
		String key = context.getKey();
		try
		{
			SessionContextInterface session = services.getSessionContext(key);
			// A session marked for destruction counts as invalid even though it can still be
			// fetched.
			if (session == null || session.isDestroyPending())
				return false;
			return true;
		}
		catch (SASServicesException e)
		{
			// A lookup failure is treated as a logged-out user: it is logged at info level and
			// reported as false rather than thrown.
			if (LOGGER.isInfoEnabled())
				LOGGER.info("Could not get session for user '" + context.getId() + "', user likely not logged in.", e);
			return false;
		}
		catch (RemoteException e)
		{
			if (LOGGER.isInfoEnabled())
				LOGGER.info("Could not get session for user '" + context.getId() + "', user likely not logged in.", e);
			return false;
		}
	}
}
