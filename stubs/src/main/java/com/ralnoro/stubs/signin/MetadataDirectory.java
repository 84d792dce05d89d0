/*
 * Accounts of the sign-in stand-in, read from the metadata stand-in's repository (its seed): a user is a
 * Person (by Name, or by the UserID of one of its Logins) with an internal-account password; its groups
 * are its identity groups (transitively) with PUBLIC and SASUSERS; those of PublicType Role are its
 * roles; a member of the administrators' group is an unrestricted user.
 */
package com.ralnoro.stubs.signin;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdObjectHandler;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.stubs.metadata.Accounts;
import com.ralnoro.stubs.metadata.LocalServer;
import com.ralnoro.stubs.metadata.SmartObjects;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

class MetadataDirectory
{
    SignInServer.Account find(String userId)
    {
        MdObjectHandler person = Accounts.person(userId);
        if (person == null)
            return null;
        SignInServer.Account account = new SignInServer.Account();
        account.userId = userId;
        account.personName = person.getAttribute("Name");
        for (CMetadata login : person.getRelated("Logins"))
        {
            MdObjectHandler l = MdObjectHandler.of(login);
            if (userId.equals(l.getAttribute("UserID")) || account.domain == null)
                for (CMetadata domain : l.getRelated("Domain"))
                    account.domain = MdObjectHandler.of(domain).getAttribute("Name");
        }
        Set<String> groups = new LinkedHashSet<String>();
        account.roles = new ArrayList<String>();
        addGroups(person, groups, account.roles);
        groups.add("PUBLIC");
        groups.add("SASUSERS");
        account.groups = new ArrayList<String>(groups);
        account.userClass = Accounts.isAdministrator(userId) ? "Unrestricted" : "Normal";
        return account;
    }

    private void addGroups(MdObjectHandler identity, Set<String> groups, java.util.List<String> roles)
    {
        for (CMetadata group : identity.getRelated("IdentityGroups"))
        {
            MdObjectHandler g = MdObjectHandler.of(group);
            String name = g.getAttribute("Name");
            if ("Role".equals(g.getAttribute("PublicType")))
            {
                if (!roles.contains(name))
                {
                    roles.add(name);
                    addGroups(g, groups, roles);
                }
            }
            else if (groups.add(name))
                addGroups(g, groups, roles);
        }
    }

    boolean checkPassword(String userId, String password)
    {
        return Accounts.authenticate(userId, password);
    }

    ServerInterface serverFor(StandInUserContext user)
    {
        return new LocalServer(user.getAccount().personName);
    }

    IdentityInterface personFor(StandInUserContext user)
    {
        MdObjectHandler person = Accounts.person(user.getAccount().userId);
        return person == null ? null : (IdentityInterface) SmartObjects.view(person.getProxy(), new LocalServer(user.getAccount().personName));
    }
}
