/*
 * Checked exception that carries a proxy URI validation message.
 */
package com.ralnoro.workspace.mgmt.visuals.customizers.proxy;

public class InvalidProxyURIException extends Exception {

	public InvalidProxyURIException(String message) {
		super(message);
	}
}
