/*
 * Turns an authenticated user into the list of security identities checked against ACLs. The
 * user's own principal identity comes first, followed by one identity for each group authority the
 * user holds. A null authentication fails the assert before anything is built.
 */
package com.ralnoro.svcs.authorization.acl.impl.springframework;

import com.ralnoro.svcs.authorization.client.AuthorizationPrincipal;
import com.ralnoro.svcs.authorization.client.GroupGrantedAuthority;
import com.ralnoro.svcs.authorization.impl.AuthorizationPrincipalUtilities;

import java.util.ArrayList;
import java.util.List;

import org.springframework.security.acls.domain.PrincipalSid;
import org.springframework.security.acls.model.Sid;
import org.springframework.security.acls.model.SidRetrievalStrategy;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.util.Assert;

public class SASSidRetrievalStrategy implements SidRetrievalStrategy {

    public List<Sid> getSids(Authentication authentication) {
        Assert.notNull(authentication, "The Authentication object must not be null");
        List<Sid> sids = new ArrayList<Sid>();

        // Principal Sid's are before the roles assigned to them
        sids.add(new PrincipalSid(authentication));
        for (GrantedAuthority ga : authentication.getAuthorities()) {
            // Only GroupGrantedAuthority entries become identities, and any other authority is
            // skipped. A user with no group authorities therefore gets a one-element list.
            if (ga instanceof GroupGrantedAuthority) {
                AuthorizationPrincipal groupPrincipal = new AuthorizationPrincipal(((GroupGrantedAuthority)ga).getGroupName(), AuthorizationPrincipal.PrincipalType.Group);
                Sid sid = AuthorizationPrincipalUtilities.sidForAuthorizationPrincipal(groupPrincipal);

                sids.add(sid);
            }
        }
        return sids;
    }

}
