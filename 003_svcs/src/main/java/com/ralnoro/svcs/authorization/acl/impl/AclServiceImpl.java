/*
 * Translates between the service's AccessControlList and AccessControlEntry model and Spring
 * Security ACLs stored through MutableAclService. Reads go through getAcl(Acl), which folds
 * Spring's per-permission entries into one entry per principal. Writes go through
 * updateAcl(AccessControlList, MutableAcl), which expands each entry back into one Spring ACE per
 * granted or denied permission and then saves the ACL. Before any write, verifyAclIdentities
 * checks the owner and the principals against the identity service. getEffectivePermissions builds
 * a synthetic Authentication for a user or a group and hands the evaluation to PermissionHelper.
 */
package com.ralnoro.svcs.authorization.acl.impl;

import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.svcs.authorization.acl.client.AccessControlEntry;
import com.ralnoro.svcs.authorization.acl.client.AccessControlEntry.PermissionValue;
import com.ralnoro.svcs.authorization.acl.client.AccessControlList;
import com.ralnoro.svcs.authorization.acl.client.AclService;
import com.ralnoro.svcs.authorization.client.AuthorizationPrincipal;
import com.ralnoro.svcs.authorization.client.AuthorizationPrincipal.PrincipalType;
import com.ralnoro.svcs.authorization.client.GroupGrantedAuthority;
import com.ralnoro.svcs.authorization.client.ObjectIdentityUtilities;
import com.ralnoro.svcs.authorization.impl.AuthorizationPrincipalUtilities;
import com.ralnoro.svcs.authorization.impl.AuthorizationServiceImpl;
import com.ralnoro.svcs.authorization.impl.PermissionHelper;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.identity.client.Group;
import com.ralnoro.svcs.identity.client.IdentityInformationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.acls.domain.BasePermission;
import org.springframework.security.acls.domain.GrantedAuthoritySid;
import org.springframework.security.acls.domain.ObjectIdentityImpl;
import org.springframework.security.acls.domain.PrincipalSid;
import org.springframework.security.acls.model.Acl;
import org.springframework.security.acls.model.MutableAcl;
import org.springframework.security.acls.model.MutableAclService;
import org.springframework.security.acls.model.NotFoundException;
import org.springframework.security.acls.model.Permission;
import org.springframework.security.acls.model.Sid;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

@Publishable
@Transactional
public class AclServiceImpl implements AclService {

	private static final Logger log = Logger.getLogger(AclServiceImpl.class.getName());

    /**
     * These three collaborators are set by the autowired setters and are used without null checks,
     * so all three must be injected first.
     */
    private MutableAclService springAclService;
    private IdentityInformationService identityService;
    private PermissionHelper permissionHelper;

	public AclServiceImpl() {
	}

    @Autowired
    public void setSpringAclService(MutableAclService springAclService) {
        this.springAclService = springAclService;
    }

    @Autowired
    public void setIdentityInformationService(IdentityInformationService identityService) {
        this.identityService = identityService;
    }

    @Autowired
    public void setPermissionHelper(PermissionHelper permissionHelper) {
        this.permissionHelper = permissionHelper;
    }

	/**
	 * Returns null for a null Spring ACL. Entries are grouped by principal name in order of first
	 * appearance. For example, Spring ACEs (alice, READ, grant) and (alice, WRITE, deny) become
	 * one alice entry with read GRANTED and write DENIED, while her other permissions keep the
	 * entry's defaults.
	 */
	protected AccessControlList getAcl(Acl springAcl) {
		if (springAcl == null) {
			return null;
		}
		AccessControlList ret = null;
		ret = new AccessControlList();
		ret.setSecuredObjectId(ObjectIdentityUtilities.getSasObjectIdentity(springAcl.getObjectIdentity()));
		// The owner is cast to PrincipalSid, so an ACL owned by any other Sid type throws
		// ClassCastException here.
		ret.setOwner(new AuthorizationPrincipal(((PrincipalSid)springAcl.getOwner()).getPrincipal()));
		List<org.springframework.security.acls.model.AccessControlEntry> springAces = springAcl.getEntries();
		Map<String,AccessControlEntry> acesById = new HashMap<String,AccessControlEntry>();
		List<AccessControlEntry> aces = new ArrayList<AccessControlEntry>();
		boolean authenticatedUsersAceFound = false;
		for (org.springframework.security.acls.model.AccessControlEntry springAce : springAces) {
			Sid sid = springAce.getSid();
			AuthorizationPrincipal principal;
			if (sid instanceof PrincipalSid) {
				principal = new AuthorizationPrincipal(((PrincipalSid)sid).getPrincipal());
			} else if (sid instanceof GrantedAuthoritySid) {
				String groupName = new GroupGrantedAuthority((GrantedAuthoritySid)sid).getGroupName();
				if ("SAS_AUTHENTICATED_USERS".equals(groupName)) {
					authenticatedUsersAceFound = true;
				}
				principal = new AuthorizationPrincipal(groupName,PrincipalType.Group);
			} else {
				// Only user and group sids are mapped; any other Sid aborts the whole conversion.
				throw new RuntimeException("Unrecognized sid type: " + sid);
			}
			AccessControlEntry ace = acesById.get(principal.getName());
			if (ace == null) {
				ace = new AccessControlEntry();
				ace.setPrincipal(principal);
				acesById.put(principal.getName(),ace);
				aces.add(aces.size(),ace);
			}
			// If a principal has two ACEs for the same permission, the later one overwrites the
			// earlier. Permissions other than the five base ones are ignored.
			Permission springPermission = springAce.getPermission();
			PermissionValue value = springAce.isGranting() ? PermissionValue.GRANTED : PermissionValue.DENIED;
			if (springPermission.equals(BasePermission.READ)) {
				ace.setReadPermission(value);
			} else if (springPermission.equals(BasePermission.ADMINISTRATION)) {
				ace.setAdministrationPermission(value);
			} else if (springPermission.equals(BasePermission.WRITE)) {
				ace.setWritePermission(value);
			} else if (springPermission.equals(BasePermission.DELETE)) {
				ace.setDeletePermission(value);
			} else if (springPermission.equals(BasePermission.CREATE)) {
				ace.setCreatePermission(value);
			}
		}
		// Every returned list carries a SAS_AUTHENTICATED_USERS entry, set to all UNSET when no
		// stored ACE names that group. Because updateAcl writes nothing for UNSET values, the
		// synthesized entry does not persist on round trips.
		if (!authenticatedUsersAceFound) {
			AccessControlEntry authenticatedAce = new AccessControlEntry(new AuthorizationPrincipal("SAS_AUTHENTICATED_USERS",PrincipalType.Group),
					PermissionValue.UNSET,PermissionValue.UNSET,PermissionValue.UNSET,PermissionValue.UNSET,PermissionValue.UNSET);
			aces.add(authenticatedAce);
		}
		ret.setAces(aces);
		ret.setInheritable(springAcl.isEntriesInheriting());
		if (null != springAcl.getParentAcl()) {
			ret.setParentAclId(ObjectIdentityUtilities.getSasObjectIdentity(springAcl.getParentAcl().getObjectIdentity()));
		}
		return ret;
	}

	@Transactional(readOnly = true)
    @PreAuthorize(value = "hasPermission(#securedObject, 'read')")
	public AccessControlList getAcl(ObjectIdentity securedObject) {
		Acl springAcl = null;
		try {
			// The catch below covers NotFoundException and any other failure; in those cases
			// getAcl(null) returns null.
			springAcl = springAclService.readAclById(ObjectIdentityUtilities.getSpringObjectIdentityFromSasObjectIdentity(securedObject));
		}
		// a missing or unreadable ACL is logged and reported as null
		catch(Exception e) {
			log.debug("Returning null from getAcl()", e);
		}
		return getAcl(springAcl);
	}

    @PreAuthorize(value = "hasPermission(#securedObject, 'administration')")
    public AccessControlList updateAcl(ObjectIdentity securedObject, AccessControlList acl) {
        // A missing ACL is not caught here and fails in the read or in the verification that
        // follows.
        MutableAcl springAcl = (MutableAcl) springAclService.readAclById(ObjectIdentityUtilities.getSpringObjectIdentityFromSasObjectIdentity(securedObject));
        // The check runs before any entry is deleted, because it needs the existing ACEs to
        // tolerate principals that no longer exist.
        verifyAclIdentities(acl,springAcl);
        int size = springAcl.getEntries().size();
        for (int i = 0; i < size; i++) {
            // The size is captured first and index 0 is removed each time, since the remaining
            // entries shift down after every delete.
            springAcl.deleteAce(0);
        }
        return updateAcl(acl,springAcl);
    }

    /**
     * The owner must exist, unless the ACL already exists and its owner is unchanged, in which
     * case only a warning is logged. Each ACE principal must exist, be SAS_AUTHENTICATED_USERS, or
     * already appear on the existing ACL. When existingSpringAcl is null, every missing principal
     * is rejected. All failures throw IllegalArgumentException before anything is written.
     */
    private void verifyAclIdentities(AccessControlList acl, MutableAcl existingSpringAcl) {
        boolean isNew = existingSpringAcl == null;
        boolean ownerExists = identityService.userExists(acl.getOwner().getName());
        if (!ownerExists) {
            if (isNew || !acl.getOwner().getName().equals(((PrincipalSid)existingSpringAcl.getOwner()).getPrincipal())) {
                throw new IllegalArgumentException("Owner of ACL doesn't exist: " + acl.getOwner());
            } else {
                log.warn("Owner of ACL doesn't exist: " + acl.getOwner() + " on object: " + existingSpringAcl.getObjectIdentity());
            }
        }
        List<AccessControlEntry> aces = acl.getAces();
        for (AccessControlEntry ace : aces) {
            AuthorizationPrincipal principal = ace.getPrincipal();

            boolean exists = "SAS_AUTHENTICATED_USERS".equals(principal.getName()) || AuthorizationPrincipalUtilities.principalExists(principal, identityService);
            if (!exists) {
                boolean isAceNew = true;
                if (!isNew) {
                    // The Sid is built exactly as updateAcl builds it, so that equals can match
                    // the sids already stored.
                    Sid sid = principal.getType() == PrincipalType.User
                        ? new PrincipalSid(principal.getName())
                        : new GrantedAuthoritySid(new GroupGrantedAuthority(principal));
                    @SuppressWarnings("unchecked")
                    List<org.springframework.security.acls.model.AccessControlEntry> springAces = existingSpringAcl.getEntries();
                    for (org.springframework.security.acls.model.AccessControlEntry springAce : springAces) {
                        if (springAce.getSid().equals(sid)) {
                            isAceNew = false;
                            break;
                        }
                    }
                }

                if (isAceNew) {
                    throw new IllegalArgumentException("Principal for ACE doesn't exist: " + principal);
                } else {
                    log.warn("Principal for ACE doesn't exist: " + principal + " on object: " + existingSpringAcl.getObjectIdentity());
                }
            }
        }
    }

    public AccessControlList createAcl(ObjectIdentity securedObject, AccessControlList acl) {
        Assert.notNull(securedObject, "Object to be secured must not be null");

        verifyAclIdentities(acl,null);

        // Identity checks run first, so invalid principals fail before any ACL is created for the
        // object.
        MutableAcl springAcl = springAclService.createAcl(ObjectIdentityUtilities.getSpringObjectIdentityFromSasObjectIdentity(securedObject));

        return updateAcl(acl, springAcl);
    }

	/**
	 * ACLs are created one at a time from each list's own secured object id. An exception from any
	 * one of them propagates out of the loop, and no result list is returned.
	 */
	public List<AccessControlList> createAcls(List<AccessControlList> acls) {
		Assert.notNull(acls, "List of acls can't be null");
		ArrayList<AccessControlList> ret = new ArrayList<AccessControlList>(acls.size());
		for (AccessControlList acl : acls) {
			ret.add(createAcl(acl.getSecuredObjectId(), acl));
		}
		return ret;
	}

	public AccessControlList createAcl(AccessControlList acl) {
		return createAcl(acl.getSecuredObjectId(), acl);
	}

    /**
     * The expression reads the securedObjectId property of the acl argument to authorize against.
     */
    @PreAuthorize(value = "hasPermission(#acl.securedObjectId, 'administration')")
	public AccessControlList updateAcl(AccessControlList acl) {
        return updateAcl(acl.getSecuredObjectId(), acl);
	}

    /**
     * Expects springAcl to have no entries. For each entry, ACEs are inserted from index 0 in the
     * order READ, WRITE, ADMINISTRATION, DELETE, CREATE. Because i restarts at 0 for every entry,
     * later entries land ahead of earlier ones. Example: alice(read granted) gives [alice READ];
     * bob(write denied, delete granted) then gives [bob WRITE deny, bob DELETE grant, alice READ],
     * so a later getAcl lists bob first.
     */
    private AccessControlList updateAcl(AccessControlList acl, MutableAcl springAcl) {
        List<AccessControlEntry> entries = acl.getAces();
        for (AccessControlEntry entry : entries) {
            AuthorizationPrincipal principal = entry.getPrincipal();

            Sid sid = principal.getType() == PrincipalType.User
                    ? new PrincipalSid(principal.getName())
                    : new GrantedAuthoritySid(new GroupGrantedAuthority(principal));

            int i = 0;
            i = insertAce(springAcl, i, BasePermission.READ, sid, entry.getReadPermission());
            i = insertAce(springAcl, i, BasePermission.WRITE, sid, entry.getWritePermission());
            i = insertAce(springAcl, i, BasePermission.ADMINISTRATION, sid, entry.getAdministrationPermission());
            i = insertAce(springAcl, i, BasePermission.DELETE, sid, entry.getDeletePermission());
            insertAce(springAcl, i, BasePermission.CREATE, sid, entry.getCreatePermission());
        }

        springAcl.setEntriesInheriting(acl.isInheritable());
        if (acl.getParentAclId() == null) {
            springAcl.setParent(null);
        } else {
            // The parent must already have an ACL; readAclById throws NotFoundException otherwise.
            springAcl.setParent(springAclService.readAclById(ObjectIdentityUtilities.getSpringObjectIdentityFromSasObjectIdentity(acl.getParentAclId())));
        }

        if (acl.getOwner() == null) {
            springAcl.setOwner(null);
        } else {
            springAcl.setOwner(new PrincipalSid(acl.getOwner().getName()));
        }

        // The saved ACL is converted back to the service model, so the returned list includes the
        // synthesized SAS_AUTHENTICATED_USERS entry.
        springAcl = springAclService.updateAcl(springAcl);
        return getAcl(springAcl);
    }

    /**
     * Returns the next insertion index. It advances only when an ACE is inserted, so an UNSET or
     * null value leaves it unchanged, and the next permission takes the same slot.
     */
    private int insertAce(MutableAcl springAcl, int index, Permission springPermission, Sid sid, PermissionValue permissionValue) {
        if (PermissionValue.GRANTED.equals(permissionValue)) {
            springAcl.insertAce(index++,springPermission,sid,true);
        } else if (PermissionValue.DENIED.equals(permissionValue)) {
            springAcl.insertAce(index++,springPermission,sid,false);
        }
        return index;
    }

    @PreAuthorize(value = "hasPermission(#securedObject, 'delete')")
	public void deleteAcl(ObjectIdentity securedObject, boolean deleteChildren) {
        // deleteChildren is passed straight to Spring, which decides whether child ACLs are
        // removed as well.
        springAclService.deleteAcl(ObjectIdentityUtilities.getSpringObjectIdentityFromSasObjectIdentity(securedObject),deleteChildren);
	}

	/**
	 * Only NotFoundException yields false; any other failure from the read propagates.
	 */
	public boolean aclExists(ObjectIdentity securedObject) {
		org.springframework.security.acls.model.ObjectIdentity oid = ObjectIdentityUtilities.getSpringObjectIdentityFromSasObjectIdentity(securedObject);
		try {
			springAclService.readAclById(oid);
			return true;
		} catch (NotFoundException e) {
			return false;
		}
	}

    @PreAuthorize(value = "hasPermission(#securedObject, 'read')")
    public AccessControlEntry getEffectivePermissions(AuthorizationPrincipal principal, ObjectIdentity securedObject) {
        Authentication auth;
        if (principal.getType().equals(PrincipalType.User)) {
            Collection<GrantedAuthority> deets = getGrantedAuthorities(principal.getName());
            // The random password only fills the token; evaluation relies on the name and the
            // authorities collected above.
            auth = new UsernamePasswordAuthenticationToken(principal.getName(), UUID.randomUUID().toString(), deets);
        } else {
            @SuppressWarnings("unchecked")
            List<? extends GrantedAuthority> gas = Arrays.asList(
                    new GroupGrantedAuthority(principal),
                    new GroupGrantedAuthority("SAS_AUTHENTICATED_USERS"));
            // A group is evaluated through an anonymous token whose only authorities are that
            // group and SAS_AUTHENTICATED_USERS.
            auth = new AnonymousAuthenticationToken(AuthorizationServiceImpl.class.getName(),"anon",(Collection) gas);
        }

        return permissionHelper.getEffectivePermissions(principal,securedObject,auth);
    }

    /**
     * When the requested user is the current caller, the live session's authorities are reused
     * rather than reloaded from the identity service.
     */
    private Collection<GrantedAuthority> getGrantedAuthorities(String userid) {
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        if (auth != null && userid.equals(auth.getName())) {
            @SuppressWarnings("unchecked")
            Collection<GrantedAuthority> tmp = (Collection<GrantedAuthority>) auth.getAuthorities();
            return tmp;
        }

        // Otherwise the user must exist, or Assert throws IllegalArgumentException. The result
        // then holds one authority per group id plus SAS_AUTHENTICATED_USERS, which is why the set
        // is sized groups + 1.
        Assert.isTrue(identityService.userExists(userid), "Username does not exist: " + userid);

        Set<Group> groups = identityService.getGroupsForUser(userid);

        HashSet<GrantedAuthority> ret = new HashSet<GrantedAuthority>(groups.size() + 1);
        for (Group group : groups) {
            ret.add(new GroupGrantedAuthority(group.getId()));
        }
        ret.add(new GroupGrantedAuthority("SAS_AUTHENTICATED_USERS"));

        return ret;
    }
}
