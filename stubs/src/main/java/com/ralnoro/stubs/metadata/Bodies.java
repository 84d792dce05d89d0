/*
 * Stand-in for the metadata server client API's smart objects: the view methods that do more than
 * read or write one attribute or association (see SmartObjects).
 */
package com.ralnoro.stubs.metadata;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdObjectHandler;
import com.ralnoro.metadata.remote.MdRepository;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.ExternalIdentityInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;

import java.util.ArrayList;
import java.util.List;

final class Bodies
{
    private Bodies()
    {
    }

    static void define()
    {
        SmartObjects.Body id = (v, m, a) -> v.getObject().getId();
        SmartObjects.define("getId", 0, id);
        SmartObjects.define("getReposId", 0, id);
        // an external identity's identifier is its attribute; every other object's is its id
        SmartObjects.define("getIdentifier", 0, (v, m, a) ->
            ExternalIdentityInterface.class == m.getDeclaringClass()
                ? v.attribute("Identifier") : v.getObject().getId());
        SmartObjects.define("getType", 0, (v, m, a) -> v.getObject().getType());
        SmartObjects.define("getRepository", 0, (v, m, a) -> v.getServer());
        SmartObjects.define("getRepositoryEntity", 0, (v, m, a) -> v.getObject().getProxy());
        SmartObjects.define("setPublicType", 2, (v, m, a) -> {
            v.getObject().setAttribute("PublicType", a[0]);
            v.getObject().setAttribute("UsageVersion", a[1] == null ? null : String.valueOf(a[1]));
            return null;
        });
        SmartObjects.define("update", 0, (v, m, a) -> {
            MdRepository.getInstance().persist(v.getObject());
            return null;
        });
        SmartObjects.define("refresh", 0, (v, m, a) -> null);
        SmartObjects.define("delete", 0, (v, m, a) -> {
            SmartObjects.delete(v.getObject());
            return null;
        });

        // keywords: Keyword objects known by their names
        SmartObjects.define("getKeywords", 0, (v, m, a) -> names(v, "Keywords"));
        SmartObjects.define("addKeyword", 1, (v, m, a) -> v.add("Keywords", "Keyword", (String) a[0]));
        SmartObjects.define("removeKeyword", 1, (v, m, a) -> {
            removeNamed(v, "Keywords", (String) a[0]);
            return null;
        });
        SmartObjects.define("setKeywords", 1, (v, m, a) -> {
            removeAll(v, "Keywords");
            for (Object keyword : (List<?>) a[0])
            {
                v.add("Keywords", "Keyword", (String) keyword);
            }
            return null;
        });

        // extensions: named values
        SmartObjects.define("addExtension", 3, (v, m, a) -> {
            MetadataInterface extension = v.add("Extensions", "Extension", (String) a[0]);
            SmartObjects.objectOf(extension).setAttribute("Value", a[1]);
            SmartObjects.objectOf(extension).setAttribute("ValueType", a[2]);
            return null;
        });
        SmartObjects.define("removeExtension", 1, (v, m, a) -> {
            removeNamed(v, "Extensions", (String) a[0]);
            return null;
        });
        SmartObjects.Body value = (v, m, a) -> {
            String attribute = "Property".equals(v.getObject().getType()) ? "DefaultValue" : "Value";
            if (a == null)
            {
                return v.attribute(attribute);
            }
            v.getObject().setAttribute(attribute, a[0]);
            return null;
        };
        SmartObjects.define("getValue", 0, value);
        SmartObjects.define("setValue", 1, value);
        SmartObjects.define("getKey", 0, (v, m, a) ->
            v.attribute("PropertyName") != null ? v.attribute("PropertyName") : v.attribute("Name"));

        // logins: the domain is given and read by its name
        SmartObjects.define("getDomain", 0, (v, m, a) -> {
            List<String> names = names(v, "Domain");
            return names.isEmpty() ? null : names.get(0);
        });
        SmartObjects.define("setDomain", 1, (v, m, a) -> {
            List<CMetadata> domains = MdRepository.getInstance().select(null, "AuthenticationDomain",
                "<XMLSelect search=\"AuthenticationDomain[@Name='" + a[0] + "']\"/>");
            if (domains.isEmpty())
            {
                throw new ServiceException("There is no authentication domain named " + a[0]);
            }
            for (CMetadata old : v.getObject().getRelated("Domain"))
            {
                MdRepository.getInstance().dissociate(v.getObject(), "Domain", MdObjectHandler.of(old));
            }
            MdRepository.getInstance().associate(v.getObject(), "Domain", MdObjectHandler.of(domains.get(0)));
            return null;
        });

        // internal account (local password) of a person
        SmartObjects.define("getInternalAccountOptions", 0, (v, m, a) -> {
            final MdObjectHandler h = v.getObject();
            return new IdentityInterface.InternalAccountOptions()
            {
                public boolean hasInternalLogin()
                {
                    return h.getAttribute("InternalPassword") != null;
                }

                public int getPasswordExpirationDays()
                {
                    String days = h.getAttribute("InternalPasswordExpirationDays");
                    return days == null ? 0 : Integer.parseInt(days);
                }

                public boolean isLocked()
                {
                    return "1".equals(h.getAttribute("InternalLocked"));
                }
            };
        });
        SmartObjects.define("createInternalAccount", 2, (v, m, a) -> {
            Accounts.checkPasswordRules((String) a[0], null);
            v.getObject().setAttribute("InternalPassword", a[0]);
            v.getObject().setAttribute("InternalPasswordExpirationDays", String.valueOf(a[1]));
            v.getObject().setAttribute("InternalLocked", "0");
            MdRepository.getInstance().persist(v.getObject());
            return null;
        });
        SmartObjects.define("updateInternalAccount", 1, (v, m, a) -> {
            v.getObject().setAttribute("InternalPasswordExpirationDays", String.valueOf(a[0]));
            MdRepository.getInstance().persist(v.getObject());
            return null;
        });
        SmartObjects.define("setInternalPassword", 1, (v, m, a) -> {
            Accounts.checkPasswordRules((String) a[0], v.attribute("InternalPassword"));
            v.getObject().setAttribute("InternalPassword", a[0]);
            MdRepository.getInstance().persist(v.getObject());
            return null;
        });
        SmartObjects.define("changeInternalPassword", 2, (v, m, a) -> {
            if (!String.valueOf(a[0]).equals(v.attribute("InternalPassword")))
            {
                throw new ServiceException("The current password is not correct.");
            }
            Accounts.checkPasswordRules((String) a[1], v.attribute("InternalPassword"));
            v.getObject().setAttribute("InternalPassword", a[1]);
            MdRepository.getInstance().persist(v.getObject());
            return null;
        });
        SmartObjects.define("unlockInternalAccount", 0, (v, m, a) -> {
            v.getObject().setAttribute("InternalLocked", "0");
            MdRepository.getInstance().persist(v.getObject());
            return null;
        });
        SmartObjects.define("deleteInternalAccount", 0, (v, m, a) -> {
            v.getObject().setAttribute("InternalPassword", null);
            v.getObject().setAttribute("InternalPasswordExpirationDays", null);
            v.getObject().setAttribute("InternalLocked", null);
            return null;
        });

        // folders (Tree objects): members, subfolders (SubTrees) and the path from the root
        SmartObjects.define("getPath", 0, (v, m, a) -> {
            StringBuilder path = new StringBuilder();
            for (MdObjectHandler h = v.getObject(); !h.getRelated("ParentTree").isEmpty();
                h = MdObjectHandler.of(h.getRelated("ParentTree").get(0)))
            {
                path.insert(0, "/" + h.getAttribute("Name"));
            }
            return path.length() == 0 ? "/" : path.toString();
        });
        SmartObjects.define("getItemByType", 2, (v, m, a) -> {
            for (Object item : v.related("Members"))
            {
                MdObjectHandler h = SmartObjects.objectOf(item);
                if (a[0].equals(h.getAttribute("Name"))
                    && (a[1] == null || a[1].equals(h.getAttribute("PublicType")) || a[1].equals(h.getType())))
                {
                    return item;
                }
            }
            return null;
        });
        SmartObjects.define("getSubfolder", 1, (v, m, a) -> {
            for (Object folder : v.related("SubTrees"))
            {
                if (a[0].equals(SmartObjects.objectOf(folder).getAttribute("Name")))
                {
                    return folder;
                }
            }
            return null;
        });
        SmartObjects.define("makeSubfolder", 1, (v, m, a) -> {
            for (Object folder : v.related("SubTrees"))
            {
                if (a[0].equals(SmartObjects.objectOf(folder).getAttribute("Name")))
                {
                    return folder;
                }
            }
            MetadataInterface folder = v.add("SubTrees", "Tree", (String) a[0]);
            SmartObjects.objectOf(folder).setAttribute("PublicType", "Folder");
            MdRepository.getInstance().persist(v.getObject());
            return folder;
        });
    }

    private static List<String> names(SmartObjects v, String association)
    {
        List<String> names = new ArrayList<String>();
        for (CMetadata related : v.getObject().getRelated(association))
        {
            names.add(MdObjectHandler.of(related).getAttribute("Name"));
        }
        return names;
    }

    private static void removeAll(SmartObjects v, String association)
    {
        for (CMetadata related : v.getObject().getRelated(association))
        {
            v.remove(association, MdObjectHandler.of(related));
        }
    }

    private static void removeNamed(SmartObjects v, String association, String name)
    {
        for (CMetadata related : v.getObject().getRelated(association))
        {
            if (name.equals(MdObjectHandler.of(related).getAttribute("Name")))
            {
                v.remove(association, MdObjectHandler.of(related));
            }
        }
    }
}
