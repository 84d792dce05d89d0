package com.ralnoro.svcs.dav.webservice.client;

/**
 * Checked exception that carries the DAVException fault bean; the bean itself is not a Throwable.
 */
public class DAVExceptionHolder
		extends Exception
{
	private DAVException DAVException;

	/**
	 * Gets the value of the DAVException property.
	 *
	 * @return possible object is {@link DAVException }
	 */
	public DAVException getDAVException()
	{
		// Null unless a fault bean has been attached with the setter.
		return DAVException;
	}

	/**
	 * Sets the value of the DAVException property.
	 *
	 * @param value allowed object is {@link DAVException }
	 */
	public void setDAVException(DAVException value)
	{
		this.DAVException = value;
	}

}
