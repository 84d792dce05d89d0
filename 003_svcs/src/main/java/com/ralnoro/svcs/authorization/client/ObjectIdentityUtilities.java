package com.ralnoro.svcs.authorization.client;

import com.ralnoro.svcs.commons.ObjectIdentity;

import org.springframework.security.acls.domain.ObjectIdentityImpl;

/**
 * Converts between the platform's object identities and Spring ACL's: the object type becomes the ACL
 * class (its decimal text) and the object id the ACL identifier (a number, as the ACL tables keep it).
 */
public final class ObjectIdentityUtilities
{
    private ObjectIdentityUtilities()
    {
    }

    public static org.springframework.security.acls.model.ObjectIdentity getSpringObjectIdentityFromSasObjectIdentity(ObjectIdentity oi)
    {
        // The object id must be decimal text fitting a long, else NumberFormatException. E.g. type
        // 7 and id "42" give class "7" and identifier 42L.
        return new ObjectIdentityImpl(Long.toString(oi.getObjectType()), Long.valueOf(oi.getId()));
    }

    public static ObjectIdentity getSasObjectIdentity(org.springframework.security.acls.model.ObjectIdentity oi)
    {
        // The reverse: the ACL class must be decimal text of a long.
        return new ObjectIdentity(Long.parseLong(oi.getType()), oi.getIdentifier().toString());
    }
}
