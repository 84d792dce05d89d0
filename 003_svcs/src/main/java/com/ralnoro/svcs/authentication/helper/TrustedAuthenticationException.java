package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.ServiceException;

/**
 * A trusted sign-in (without password) was refused.
 */
public class TrustedAuthenticationException extends ServiceException
{
    private static final long serialVersionUID = 1L;

    /**
     * Is a ServiceException, so callers catching that also catch refusals.
     */
    public TrustedAuthenticationException(String message)
    {
        super(message);
    }
}
