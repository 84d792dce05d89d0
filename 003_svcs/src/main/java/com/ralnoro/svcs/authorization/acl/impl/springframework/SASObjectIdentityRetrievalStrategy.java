package com.ralnoro.svcs.authorization.acl.impl.springframework;

import com.ralnoro.svcs.authorization.client.ObjectIdentityUtilities;

import org.springframework.security.acls.domain.ObjectIdentityRetrievalStrategyImpl;
import org.springframework.security.acls.model.ObjectIdentity;

/**
 * Gives the ACL object identity of a domain object: a platform object identity is converted (its object
 * type is the ACL class); any other object as Spring does.
 */
public class SASObjectIdentityRetrievalStrategy extends ObjectIdentityRetrievalStrategyImpl
{
    @Override
    public ObjectIdentity getObjectIdentity(Object domainObject)
    {
        // Fully qualified, because the platform type and Spring's share the simple name
        // ObjectIdentity. Its id must parse as a long.
        if (domainObject instanceof com.ralnoro.svcs.commons.ObjectIdentity)
            return ObjectIdentityUtilities.getSpringObjectIdentityFromSasObjectIdentity((com.ralnoro.svcs.commons.ObjectIdentity) domainObject);
        // Any other object goes through Spring's default, which reads its getId().
        return super.getObjectIdentity(domainObject);
    }
}
