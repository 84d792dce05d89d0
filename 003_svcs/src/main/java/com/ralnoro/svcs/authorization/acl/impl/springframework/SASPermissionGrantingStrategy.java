package com.ralnoro.svcs.authorization.acl.impl.springframework;

import java.util.ArrayList;
import java.util.List;

import org.springframework.security.acls.domain.AuditLogger;
import org.springframework.security.acls.domain.BasePermission;
import org.springframework.security.acls.domain.GrantedAuthoritySid;
import org.springframework.security.acls.domain.PrincipalSid;
import org.springframework.security.acls.model.AccessControlEntry;
import org.springframework.security.acls.model.Acl;
import org.springframework.security.acls.model.NotFoundException;
import org.springframework.security.acls.model.Permission;
import org.springframework.security.acls.model.PermissionGrantingStrategy;
import org.springframework.security.acls.model.Sid;
import org.springframework.util.Assert;

/**
 * Decides access from ACL ownership, an override authority, the ACL's own entries and then its
 * parent. SIDs are taken in the order given.
 */
public class SASPermissionGrantingStrategy implements PermissionGrantingStrategy {
    private final transient AuditLogger auditLogger;

    //~ Constructors ===================================================================================================

    public SASPermissionGrantingStrategy(AuditLogger auditLogger) {
        Assert.notNull(auditLogger, "auditLogger cannot be null");
        this.auditLogger = auditLogger;
    }

    //~ Methods ========================================================================================================

    private static Permission ownerCheckedPermission = new Permission() {
        // The marker uses identity equality, so only this exact instance counts for the contains
        // check below.
        private static final long serialVersionUID = 1L;

        public int getMask() {
            // The marker also goes through the entry loop, where it can only match an entry whose
            // mask is -1.
            return -1;
        }

        public String getPattern() {
            return "";
        }

    };

    /**
     * Determines the SIDs' permission using the supplied <tt>Acl</tt> instance.
     * <p>
     * If one of the SIDs is the owner of the ACL, administration and read permissions are granted.
     * A SID carrying the PRIV_OVERRIDE_PERMISSIONS granted authority is granted any permission.
     * Otherwise the ACEs are searched for matching entries; a matching denying entry causes a refusal,
     * and if nothing matches the parent ACL is asked when entries are inheriting.
     *
     * @param acl                the ACL we are evaluating
     * @param permissions        the permissions to check
     * @param sids               the Sids we need to match
     * @param administrativeMode true to suppress audit logging
     *
     * @return true if one of the permissions has been granted, false otherwise
     */
    public boolean isGranted(Acl acl, List<Permission> permissions, List<Sid> sids, boolean administrativeMode)
            throws NotFoundException {
        List<AccessControlEntry> aces = acl.getEntries();
        AccessControlEntry firstRejection = null;
        boolean granted = false;

        // The marker shows that the owner shortcut has already been tried. It travels with the
        // list passed to the parent ACL, so a parent evaluated by this strategy skips the
        // shortcut.
        if (!permissions.contains(ownerCheckedPermission)) {
            // Ownership grants only ADMINISTRATION or READ. Any other permission falls through to
            // the entry checks.
            if (sids.contains(acl.getOwner())) {
                    if (permissions.contains(BasePermission.ADMINISTRATION) ||
                            permissions.contains(BasePermission.READ)) {
                        return true;
                    }
                }
            // The list is copied before the marker is added, so the caller's list, which may be
            // unmodifiable, is left alone.
            permissions = new ArrayList<Permission>(permissions);
            permissions.add(ownerCheckedPermission);
        }
            
        // The list always holds at least the marker, so the override check below runs even if no
        // permissions were requested.
        for (Permission p : permissions) {
            for (Sid sid : sids) {
                /*
                 * check for privilege override permission
                 */
                if (sid instanceof GrantedAuthoritySid) {
                // The override returns before any entry is looked at and writes no audit record.
                if ("PRIV_OVERRIDE_PERMISSIONS".equals(((GrantedAuthoritySid)sid).getGrantedAuthority())) {
                        return true;
                    }
                }
                // The break statements below leave only this entry loop. The remaining SIDs and
                // permissions are still checked.
                for (AccessControlEntry ace : aces) {
                    if (ace.getPermission().getMask() == p.getMask() && ace.getSid().equals(sid)) {
                        if (ace.isGranting()) {
                            if (!administrativeMode) {
                                auditLogger.logIfNeeded(true, ace);
                            }

                            // A granting entry for the principal itself decides at once
                            if (sid instanceof PrincipalSid) {
                                return true;
                            }

                            // A grant for a non-principal SID does not decide alone. Any deny
                            // found in the whole scan still wins over it.
                            granted = true;
                            break;
                        } else {
                            // Corresponding deny permission present, so we'll fail. However, continue looking for an
                            // ACE that specifically matches this one, as its ACEs take precedence over our ACLs
                            // parents here.
                            if (firstRejection == null) {
                                firstRejection = ace;
                            }
                            break;
                        }
                    }
                }
            }
        }

        // A deny beats any group grant. Only the first deny found is logged.
        if (firstRejection != null) {
            if (!administrativeMode) {
                auditLogger.logIfNeeded(false, firstRejection);
            }

            return false;
        }
        else if (granted) {
            return true;
        }
        else if (acl.isEntriesInheriting() && (acl.getParentAcl() != null)) {
            // We have no entry for this permission, but we have a parent that we can ask
            return acl.getParentAcl().isGranted(permissions, sids, false);
        }
        else {
            // Ok, we're quite stuck now...
            throw new NotFoundException("Unable to locate a matching ACE for passed permissions and SIDs");
        }
    }
}
