/*
 * Bridges this package's ObjectIdentity to Spring Security's PermissionEvaluator. Each check
 * converts the identity to Spring's form and asks the evaluator by identifier and type.
 * getEffectivePermissions builds an AccessControlEntry by running one such check per base
 * permission. The evaluator must be injected before any check runs.
 */
package com.ralnoro.svcs.authorization.impl;

import com.ralnoro.svcs.authorization.acl.client.AccessControlEntry;
import com.ralnoro.svcs.authorization.client.AuthorizationPrincipal;
import com.ralnoro.svcs.authorization.client.ObjectIdentityUtilities;
import com.ralnoro.svcs.commons.ObjectIdentity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.PermissionEvaluator;
import org.springframework.security.acls.domain.BasePermission;
import org.springframework.security.acls.model.Permission;
import org.springframework.security.core.Authentication;

public class PermissionHelper
{
	private PermissionEvaluator permissionEvaluator;

	public PermissionHelper() { }

	@Autowired
	public void setPermissionEvaluator(PermissionEvaluator permissionEvaluator)
	{
		this.permissionEvaluator = permissionEvaluator;
	}

	public boolean hasPermission(Authentication authentication, ObjectIdentity objectIdentity, Object permission)
	{
		org.springframework.security.acls.model.ObjectIdentity oid =
			ObjectIdentityUtilities.getSpringObjectIdentityFromSasObjectIdentity(objectIdentity);
		// Uses the evaluator's identifier-and-type overload, passing only those two values rather
		// than a domain object.
		return permissionEvaluator.hasPermission(authentication, oid.getIdentifier(), oid.getType(), permission);
	}

	private AccessControlEntry.PermissionValue getPermissionValue(Authentication authentication, ObjectIdentity objectIdentity, Permission perm)
	{
		return hasPermission(authentication, objectIdentity, perm) ? AccessControlEntry.PermissionValue.GRANTED :
					AccessControlEntry.PermissionValue.DENIED;
	}

	/**
	 * Runs five independent checks, one each for administration, create, delete, read and write. A
	 * GRANTED for one never implies another here, so any such implication must come from the
	 * evaluator.
	 */
	public AccessControlEntry getEffectivePermissions(AuthorizationPrincipal principal, ObjectIdentity securedObject, Authentication authentication)
	{
		AccessControlEntry ret = new AccessControlEntry(principal);
		ret.setAdministrationPermission(getPermissionValue(authentication, securedObject, BasePermission.ADMINISTRATION));
		ret.setCreatePermission(getPermissionValue(authentication, securedObject, BasePermission.CREATE));
		ret.setDeletePermission(getPermissionValue(authentication, securedObject, BasePermission.DELETE));
		ret.setReadPermission(getPermissionValue(authentication, securedObject, BasePermission.READ));
		ret.setWritePermission(getPermissionValue(authentication, securedObject, BasePermission.WRITE));
		return ret;
	}
}
