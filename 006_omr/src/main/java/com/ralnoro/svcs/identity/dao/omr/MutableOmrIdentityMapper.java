/*
 * Contract for a browse mapper over identities of type T that can also copy an identity onto a
 * smart object of type S and supply a mapping template.
 */
package com.ralnoro.svcs.identity.dao.omr;

import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.svcs.common.client.dao.omr.BrowseMetadataMapper;
import com.ralnoro.svcs.identity.client.Identity;

public interface MutableOmrIdentityMapper<T extends Identity, S extends IdentityInterface>
		extends BrowseMetadataMapper<T> {
	void mapToSmartObject(T identity, S smartObject);

	String getMappingTemplate();
}
