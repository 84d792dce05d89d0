/*
 * Serializable value holding a nonce string and its expiration time, with a check against the
 * current clock.
 */
package com.ralnoro.svcs.authentication.impl;

import java.io.Serializable;
import java.util.Date;

public class Nonce implements Serializable
{
	public Nonce(String nonce, Date expirationTime)
	{
		super();
		this._nonce = nonce;
		this._expirationTime = expirationTime;
	}

	public String getNonce()
	{
		return _nonce;
	}

	public Date getExpirationTime()
	{
		return _expirationTime;
	}

    /**
     * Counts as expired only once the expiration is strictly before now, so the exact millisecond
     * is still valid; a null expiration throws NullPointerException here.
     */
    public boolean isExpired()
    {
       boolean isExpired = false;
       long now = System.currentTimeMillis();
       if (_expirationTime.getTime() < now)
       {
          isExpired = true;
       }
       return isExpired;
    }
    
    private final String _nonce;
	private final Date _expirationTime;

    private static final long serialVersionUID = 1L;
}
