/*
 * Stand-in for the platform framework's association filter: objects of a type whose association
 * (relationship type) holds an object of the subtype whose attribute (by default Name) is the
 * given name, e.g. LogicalServer[UsedByComponents/ServerContext[@Name='SASApp']].
 */
package com.ralnoro.framework.services.metadata;

import com.ralnoro.services.information.Filter;
import com.ralnoro.services.util.XMLUtil;

public class BaseAssociationFilter extends Filter
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String subType;
    private String subTypeAttribute = "Name";
    private String relationshipType;

    public void setName(String name)
    {
        this.name = name;
    }

    public void setSubType(String subType)
    {
        this.subType = subType;
    }

    public void setSubTypeAttribute(String subTypeAttribute)
    {
        this.subTypeAttribute = subTypeAttribute;
    }

    public void setRelationshipType(String relationshipType)
    {
        this.relationshipType = relationshipType;
    }

    public String getXMLSelectString()
    {
        return "<XMLSelect search=\"" + (getType() == null ? "*" : getType()) + "[" + relationshipType + "/"
            + (subType == null ? "*" : subType) + "[@" + subTypeAttribute + "='" + XMLUtil.normalize(name) + "']]\"/>";
    }
}
