/*
 * Stand-in for the metadata server's account rules: internal-account passwords (checked against
 * the server's password rules), sign-in with them, and who administers the server (the members of
 * the group SASAdministrators).
 */
package com.ralnoro.stubs.metadata;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdObjectHandler;
import com.ralnoro.metadata.remote.MdRepository;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.util.XMLUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Accounts
{
    /** The group whose members (directly or through other groups) hold every permission. */
    public static final String ADMINISTRATORS = "SASAdministrators";

    private static final int MINIMUM_LENGTH = 6;

    private Accounts()
    {
    }

    /** Refuses a password shorter than six characters, without both letters and digits, or equal to the current one. */
    public static void checkPasswordRules(String password, String current) throws ServiceException
    {
        if (password == null || password.length() < MINIMUM_LENGTH)
        {
            throw new ServiceException("The password must have at least " + MINIMUM_LENGTH + " characters.");
        }
        if (!password.matches(".*[0-9].*") || !password.matches(".*[A-Za-z].*"))
        {
            throw new ServiceException("The password must hold both letters and digits.");
        }
        if (password.equals(current))
        {
            throw new ServiceException("The new password must differ from the current one.");
        }
    }

    /** The person of a user: the Person of that Name, or the one owning a login with that UserID; null when none. */
    public static MdObjectHandler person(String userName)
    {
        if (userName == null)
        {
            return null;
        }
        String name = XMLUtil.normalize(userName);
        List<CMetadata> found = MdRepository.getInstance().select(null, "Person",
            "<XMLSelect search=\"Person[@Name='" + name + "']\"/>");
        if (found.isEmpty())
        {
            for (CMetadata login : MdRepository.getInstance().select(null, "Login",
                "<XMLSelect search=\"Login[@UserID='" + name + "'][AssociatedIdentity/Person]\"/>"))
            {
                found.addAll(MdObjectHandler.of(login).getRelated("AssociatedIdentity"));
            }
        }
        return found.isEmpty() ? null : MdObjectHandler.of(found.get(0));
    }

    /** Whether the user has an unlocked internal account with this password. */
    public static boolean authenticate(String userName, String password)
    {
        MdObjectHandler person = person(userName);
        return person != null && password != null && password.equals(person.getAttribute("InternalPassword"))
            && !"1".equals(person.getAttribute("InternalLocked"));
    }

    /** Whether the user belongs, directly or through other groups, to the administrators' group. */
    public static boolean isAdministrator(String userName)
    {
        MdObjectHandler person = person(userName);
        return person != null && memberOf(person, ADMINISTRATORS, new HashSet<MdObjectHandler>());
    }

    private static boolean memberOf(MdObjectHandler identity, String groupName, Set<MdObjectHandler> seen)
    {
        for (CMetadata group : identity.getRelated("IdentityGroups"))
        {
            MdObjectHandler g = MdObjectHandler.of(group);
            if (seen.add(g) && (groupName.equals(g.getAttribute("Name")) || memberOf(g, groupName, seen)))
            {
                return true;
            }
        }
        return false;
    }
}
