/*
 * Binds the base mapper to groups: it builds Group instances and an IdentityGroup template whose
 * attribute and child names (DisplayName, Keywords, Extensions, Logins with Domain,
 * ExternalIdentities) match what the base mapper reads from browse metadata.
 */
package com.ralnoro.svcs.identity.dao.omr;

import com.ralnoro.services.information.metadata.IdentityGroupInterface;
import com.ralnoro.svcs.identity.client.Group;

public class GroupMapper extends AbstractIdentityMapper<Group, IdentityGroupInterface> {

    @Override
    public Group createIdentity(String name, String displayName) {
        return new Group(name, displayName);
    }

    @Override
    public String getMappingTemplate() {
        return "<Templates>" +
                "<IdentityGroup Name=\"\" DisplayName=\"\" PublicType=\"\" Desc=\"\" MetadataCreated=\"\" MetadataUpdated=\"\">" +
                "<Keywords/><Extensions/><Logins/><ExternalIdentities/>" + "</IdentityGroup>" +
                "<Login><Domain/></Login>" +
                "</Templates>";
    }
}
