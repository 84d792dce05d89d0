package com.ralnoro.svcs.authorization.acl.impl.springframework;

import org.springframework.security.acls.domain.AclAuthorizationStrategy;
import org.springframework.security.acls.model.Acl;

/**
 * Authorization strategy that performs no checks when an ACL is changed.
 */
public class NoopAclAuthorizationStrategy implements AclAuthorizationStrategy {

    /**
     * Every change type is accepted: a refusal would have to be thrown, and nothing is thrown
     * here.
     */
    public void securityCheck(Acl acl, int changeType) {

    }
}
