/*
 * Answers authorization questions for whoever is authenticated on the current thread, reading the
 * Authentication from Spring's SecurityContextHolder on every call rather than storing it.
 * Permission checks and effective-permission lookups go to the injected PermissionHelper.
 * getUserDetails merges the principal's own authorities with those from the CapabilityResolver.
 * Both collaborators arrive through setters and must be injected before any method runs for an
 * authenticated caller. With no Authentication present, each method falls back to a denying
 * result: false, an empty set, null, or an all-denied entry.
 */
package com.ralnoro.svcs.authorization.impl;

import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.svcs.authorization.acl.client.AccessControlEntry;
import com.ralnoro.svcs.authorization.client.AuthorizationPrincipal;
import com.ralnoro.svcs.authorization.client.AuthorizationService;
import com.ralnoro.svcs.authorization.client.PrincipalResolver;
import com.ralnoro.svcs.authorization.client.UserDetailsImpl;
import com.ralnoro.svcs.commons.ObjectIdentity;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * AuthorizationService implementation to be used in a server-side security context.
 *
 */
@Publishable
public class AuthorizationServiceImpl implements AuthorizationService
{

	/**
	 * Supplies extra authorities for the current user; only getUserDetails uses it.
	 */
	private CapabilityResolver capabilityResolver;

	private PermissionHelper permissionHelper;

	@Autowired
	public void setPermissionHelper(PermissionHelper permissionHelper)
	{
		this.permissionHelper = permissionHelper;
	}

	@Autowired
	public void setCapabilityResolver(CapabilityResolver capabilityResolver)
	{
		this.capabilityResolver = capabilityResolver;
	}

	public boolean hasPermission(ObjectIdentity objectIdentity, Object permission)
	{
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		if (authentication == null)
			return false;
		return permissionHelper.hasPermission(authentication, objectIdentity, permission);
	}

	public Collection<ObjectIdentity> filterOnPermission(Collection<ObjectIdentity> objectIdentities, Object permission)
	{
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		// A LinkedHashSet keeps the input order of the permitted identities and drops duplicates,
		// so [a, b, a] with every entry permitted yields [a, b].
		LinkedHashSet<ObjectIdentity> ret = new LinkedHashSet<ObjectIdentity>();
		if (authentication == null)
			return ret;
		for (ObjectIdentity oi : objectIdentities)
			if (permissionHelper.hasPermission(authentication, oi, permission))
				ret.add(oi);

		return ret;
	}

	public UserDetails getUserDetails()
	{
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		if (null == authentication)
			return null;
		Object principal = authentication.getPrincipal();
		if (!(principal instanceof UserDetails))
			return null;

		UserDetails deets = (UserDetails) principal;
		// Copying into a new set lets the capabilities be added without touching the principal's
		// own authority collection; an authority found in both sources appears once.
		HashSet<GrantedAuthority> authorities = new HashSet<GrantedAuthority>(deets.getAuthorities());
		authorities.addAll(capabilityResolver.getCapabilitiesForCurrentUserAndApplication());

		// The negations turn the non-expired and non-locked flags into the expired and locked
		// flags this constructor takes.
		UserDetails ret = new UserDetailsImpl(deets.getUsername(),
											authorities,
											!deets.isAccountNonExpired(),
											!deets.isAccountNonLocked());

		return ret;
	}

	public AccessControlEntry getEffectivePermissions(ObjectIdentity securedObject)
	{
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		if (null == authentication)
		{
			// An unauthenticated caller gets a principal named "anon" with all five permissions
			// denied, matching the five checks PermissionHelper makes for an authenticated one.
			return new AccessControlEntry(new AuthorizationPrincipal("anon"),
										AccessControlEntry.PermissionValue.DENIED, AccessControlEntry.PermissionValue.DENIED,
										AccessControlEntry.PermissionValue.DENIED, AccessControlEntry.PermissionValue.DENIED,
										AccessControlEntry.PermissionValue.DENIED);
		}
		AuthorizationPrincipal principal = PrincipalResolver.authorizationPrincipalForPrincipalObject(authentication.getPrincipal());
		return permissionHelper.getEffectivePermissions(principal, securedObject, authentication);
	}
}
