/*
 * Converts identities between two forms, in both directions. mapBrowseMetadata builds a client
 * identity T from browse metadata, storing external identities, keywords and extensions as
 * properties tagged with the categories "ExternalIdentity", "Keyword" and "Extension".
 * mapToSmartObject goes the other way: it pushes the display name and description onto the
 * metadata object S, then syncs keywords, extensions, external identities and logins from those
 * same tagged properties. The one shared MetadataTemplate must be set through setMetadataTemplate
 * before mapToSmartObject needs to create external identities or logins.
 */
package com.ralnoro.svcs.identity.dao.omr;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.information.metadata.ExtensionInterface;
import com.ralnoro.services.information.metadata.ExternalIdentityInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.svcs.common.client.dao.omr.MetadataTemplate;
import com.ralnoro.svcs.identity.client.Identity;
import com.ralnoro.svcs.identity.client.IdentityProperty;
import com.ralnoro.svcs.identity.client.IdentityRuntimeException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Subclasses fix T and S and supply createIdentity and getMappingTemplate; all reading and syncing
 * logic lives here.
 */
public abstract class AbstractIdentityMapper<T extends Identity, S extends IdentityInterface>
        implements MutableOmrIdentityMapper<T, S> {

    /**
     * Used by addNewExternalIdentity to create new ExternalIdentity metadata objects in the
     * repository of the identity being updated.
     */
    protected MetadataTemplate metadataTemplate;
    /**
     * Both helpers are built at construction but get no template until setMetadataTemplate runs.
     */
    protected LoginUtil loginUtil = new LoginUtil();
    protected OmrIdentityUtil identityUtil = new OmrIdentityUtil();

    public MetadataTemplate getMetadataTemplate() {
        return metadataTemplate;
    }

    /**
     * Keeps this field and both helpers pointing at the same template; assigning the field
     * directly would leave the helpers with the old or a null template.
     */
    public void setMetadataTemplate(MetadataTemplate metadataTemplate) {
        this.metadataTemplate = metadataTemplate;
        this.loginUtil.setMetadataTemplate(metadataTemplate);
        this.identityUtil.setMetadataTemplate(metadataTemplate);
    }

    @Override
    public abstract String getMappingTemplate();

    /**
     * Creates a new Identity instance with the specified name and display name
     *
     * @param name the identity name
     * @param displayName the identity display name
     * @return the newly created identity
     */
    public abstract T createIdentity(String name, String displayName);

    @Override
    @SuppressWarnings("unchecked")
    public T mapBrowseMetadata(BrowseMetadataInterface browse) {
        String name = browse.getName();
        String displayName = (String) browse.get("DisplayName");
        // An absent or empty DisplayName falls back to the name, e.g. name "admins" with
        // DisplayName "" gives display name "admins".
        if (displayName == null || displayName.length() == 0) {
            displayName = name;
        }

        // Subclass hook: the concrete identity type is chosen here, and every field after this is
        // set on the instance it returns.
        T identity = createIdentity(name, displayName);

        Date createdDate = browse.getCreateDateAsDate();
        identity.setCreatedDate(createdDate);
        Date modifiedDate = browse.getModifyDateAsDate();
        identity.setModifiedDate(modifiedDate);

        identity.setDescription(browse.getDescription());
        // Logins go to the identity's external login IDs; the three calls after it append
        // properties in the order external identities, keywords, extensions.
        readInboundLogins(browse, identity);
        readExternalIdentities(browse, identity);
        readKeywords(browse, identity);
        readExtensions(browse, identity);

        return identity;
    }

    protected final void readInboundLogins(BrowseMetadataInterface browse, T identity) {
        loginUtil.readInboundLogins(browse, identity);
    }

    /*
     * Adds a property of category "ExternalIdentity" to the identity for each entry in the "ExternalIdentities" data of the browse
     * metadata that has an identifier. The identifier becomes the property name and the context its value.
     */
    protected final void readExternalIdentities(BrowseMetadataInterface browse, T identity) {
        @SuppressWarnings("unchecked")
        List<BrowseMetadataInterface> externalIdentities = (List<BrowseMetadataInterface>) browse.get("ExternalIdentities");
        if (externalIdentities != null && !externalIdentities.isEmpty()) {
            for (BrowseMetadataInterface externalIdentity : externalIdentities) {
                // Entries with a null or empty identifier are skipped; a null context is stored as
                // the property value unchanged.
                String identifier = (String) externalIdentity.get("Identifier");
                if (identifier != null && !identifier.isEmpty()) {
                    String context = (String) externalIdentity.get("Context");
                    identity.addProperty(
                            new IdentityProperty(identifier, IdentityProperty.Type.STRING, context, "ExternalIdentity"));
                }
            }
        }
    }

    /**
     * Each extension with a non-empty name becomes one "Extension" property whose value is the
     * entry's "Value" string, possibly null; unnamed entries are skipped.
     */
    protected final void readExtensions(BrowseMetadataInterface browse, T identity) {
        @SuppressWarnings("unchecked")
        List<BrowseMetadataInterface> extensions = (List<BrowseMetadataInterface>) browse.get("Extensions");
        if (extensions != null && extensions.size() > 0) {
            for (BrowseMetadataInterface extension : extensions) {
                String name = extension.getName();
                if (name != null && name.length() > 0) {
                    String value = (String) extension.get("Value");
                    IdentityProperty ip = new IdentityProperty(name, IdentityProperty.Type.STRING, value, "Extension");
                    identity.addProperty(ip);
                }
            }
        }
    }

    /**
     * All keyword names are gathered into a single property named "Keywords" with category
     * "Keyword", the form updateKeywords looks for.
     */
    @SuppressWarnings("unchecked")
    protected final void readKeywords(BrowseMetadataInterface browse, T identity) {
        List<BrowseMetadataInterface> keywords = (List<BrowseMetadataInterface>) browse.get("Keywords");
        if (keywords != null && keywords.size() > 0) {
            // The LinkedHashSet drops repeats and keeps first-seen order, e.g. names [a, b, a, ""]
            // give ["a", "b"].
            Set<String> keywordsProperty = new LinkedHashSet<String>(keywords.size());
            for (BrowseMetadataInterface keyword : keywords) {
                String value = keyword.getName();
                if (value != null && value.length() > 0) {
                    keywordsProperty.add(value);
                }
            }
            // Added whenever the browse list is non-empty, even if every name was empty; the
            // property then has no values, and updateKeywords treats that as no keywords.
            identity.addProperty(new IdentityProperty(
                    "Keywords",
                    IdentityProperty.Type.STRING,
                    new ArrayList<String>(keywordsProperty),
                    "Keyword"));
        }
    }

    /**
     * The steps are not undone here when a later one fails, so earlier changes to metaIdentity
     * stay applied.
     */
    @Override
    public void mapToSmartObject(T identity, S metaIdentity) {
        try {
            // A null value on the identity leaves the metadata value alone, and a change only in
            // letter case (e.g. "Admins" to "admins") is not written because the comparison
            // ignores case.
            if (identity.getDisplayName() != null) {
                if (!identity.getDisplayName().equalsIgnoreCase(
                        metaIdentity.getDisplayName())) {
                    metaIdentity.setDisplayName(identity.getDisplayName());
                }
            }
            if (identity.getDescription() != null) {
                if (!identity.getDescription().equalsIgnoreCase(
                        metaIdentity.getDescription())) {
                    metaIdentity.setDescription(identity.getDescription());
                }
            }

            // Each sync reads the full property list and picks out its own category, so the order
            // of these calls does not affect which properties each one uses.
            updateKeywords(identity, metaIdentity);
            updateExtendedAttributes(identity, metaIdentity);
            updateExternalIdentities(identity, metaIdentity);
            loginUtil.updateInboundLogins(identity, metaIdentity);
        } catch (Exception e) {
            // Checked remote and service failures become an unchecked IdentityRuntimeException
            // with code 0 and the original as cause.
            throw new IdentityRuntimeException(e.getMessage(), 0, e);
        }
    }

    /**
     * Synchronize the keywords assigned to the specified metaIdentity according to updated properties on the given identity
     */
    void updateKeywords(Identity identity, IdentityInterface metaIdentity) throws RemoteException, ServiceException {
        // Only the first "Keyword" property (case-insensitive) with values is used, and it
        // replaces the whole keyword list. With no properties, no such property, or one without
        // values, the method falls through and removes every keyword.
        List<IdentityProperty> newProperties = identity.getProperties();
        if (newProperties != null && newProperties.size() > 0) {
            for (IdentityProperty property : newProperties) {
                if (property.getCategory() != null && property.getCategory().equalsIgnoreCase("Keyword")) {
                    List<String> keywords = property.getValues();
                    if (keywords != null && keywords.size() > 0) {
                        metaIdentity.setKeywords(keywords);
                        return;
                    }
                }
            }
        }
        // No keywords specified in the modified identity, so remove
        // all associated keywords from the metadata user/group.
        deleteAllKeywords(metaIdentity);
    }

    /**
     * Synchronize the list of extended attributes assigned to the specified metadata identity according to the properties on the given
     * identity
     */
    @SuppressWarnings("unchecked")
    void updateExtendedAttributes(Identity identity, IdentityInterface metaIdentity) throws RemoteException, ServiceException {
        // Extension properties are those whose category is null or "Extension". With no properties
        // at all, every extension is deleted; with no existing extensions, each extension property
        // is added; otherwise the two lists are merged.
        List<IdentityProperty> newProperties = identity.getProperties();
        if (newProperties != null && newProperties.size() > 0) {
            List<ExtensionInterface> extensions = metaIdentity.getExtensions();
            if (extensions != null && extensions.size() > 0) {
                updateExtendedAttributes(newProperties, extensions, metaIdentity);
            } else {
                // No extensions present on the metadata identity, so add
                // all the extension properties of the modified identity.
                for (IdentityProperty property : newProperties) {
                    // A property without a category counts as an extension here, unlike in the
                    // external identity sync, which requires the category.
                    if (property.getCategory() == null || property.getCategory().equalsIgnoreCase("Extension")) {
                        addNewExtendedAttribute(property, metaIdentity);
                    }
                }
            }
        } else {
            // No properties specified in the modified identity,
            // so remove all associated extended attributes from the
            // metadata user/group.
            deleteAllExtendedAttributes(metaIdentity);
        }
    }

    private void deleteAllKeywords(IdentityInterface metaIdentity) throws RemoteException {
        List<String> keywords = metaIdentity.getKeywords();
        if (keywords != null && keywords.size() > 0) {
            for (String keyword : keywords) {
                metaIdentity.removeKeyword(keyword);
            }
        }
    }

    /**
     * Removes each extension by name, one call per extension.
     */
    private void deleteAllExtendedAttributes(IdentityInterface metaIdentity) throws RemoteException, ServiceException {
        List<ExtensionInterface> extensions = metaIdentity.getExtensions();
        for (ExtensionInterface extension : extensions) {
            metaIdentity.removeExtension(extension.getName());
        }
    }

    /**
     * Add new extended attribute to the given metadata identity from the given property
     */
    private void addNewExtendedAttribute(IdentityProperty property, IdentityInterface metaIdentity)
            throws RemoteException, ServiceException {
        List<String> extensionValues = property.getValues();
        // Only the first value is stored; a property with no values creates the extension with an
        // empty string.
        String extValue = "";
        if (extensionValues != null && extensionValues.size() > 0) {
            extValue = extensionValues.get(0);
        }
        // The value type is the string form of the property's type.
        metaIdentity.addExtension(property.getName(), extValue, property.getType().toString());
    }

    /**
     * Synchronize the specified Metadata user/group extended attributes based on the given properties
     */
    private void updateExtendedAttributes(
            List<IdentityProperty> newProperties,
            List<ExtensionInterface> extensions,
            IdentityInterface metaIdentity) throws RemoteException, ServiceException {
        // Merges in two passes, matching names exactly (case-sensitive). Example: existing {A=1,
        // B=2} and properties A=[5], C=[7] give A set to 5, C added and B removed.
        boolean found = false;
        for (IdentityProperty property : newProperties) {
            // Reset for each property so a match on an earlier property cannot hide a missing one.
            found = false;
            if (property.getCategory() == null || property.getCategory().equalsIgnoreCase("Extension")) {
                for (ExtensionInterface extension : extensions) {
                    if (extension.getName().equals(property.getName())) {
                        found = true;
                        List<String> extensionValues = property.getValues();
                        // A matched property with no values keeps the old extension value.
                        if (extensionValues != null && extensionValues.size() > 0) {
                            extension.setValue(extensionValues.get(0));
                        }
                        // The value type is updated even when the value itself is kept.
                        extension.setValueType(property.getType().toString());
                        break;
                    }
                }
                if (!found) {
                    addNewExtendedAttribute(property, metaIdentity);
                }
            }
        }
        // Second pass: an existing extension with no extension property of the same name is
        // removed. This happens even when the identity has properties but none in this category.
        for (ExtensionInterface extension : extensions) {
            found = false;
            for (IdentityProperty property : newProperties) {
                if (property.getCategory() == null || property.getCategory().equalsIgnoreCase("Extension")) {
                    if (extension.getName().equals(property.getName())) {
                        found = true;
                        break;
                    }
                }
            }
            if(!found){
                metaIdentity.removeExtension(extension.getName());
            }
        }
    }

    /**
     * Synchronize the external identities assigned to the specified metadata user/group according to the properties on the given identity
     */
    @SuppressWarnings("unchecked")
    void updateExternalIdentities(Identity identity, IdentityInterface metaIdentity) throws RemoteException, ServiceException {
        // Same shape as the extension sync, but a property only counts when its category is
        // non-null and equals "ExternalIdentity" (ignoring case).
        List<IdentityProperty> newProperties = identity.getProperties();
        if (newProperties != null && newProperties.size() > 0) {
            List<ExternalIdentityInterface> externalIdentities = metaIdentity.getExternalIdentities();
            if (externalIdentities != null && externalIdentities.size() > 0) {
                updateExternalIdentities(newProperties, externalIdentities, metaIdentity);
            } else {
                // No external identities present on the metadata identity,
                // so add all the external identity properties of the
                // modified identity.
                for (IdentityProperty property : newProperties) {
                    if (property.getCategory() != null && property.getCategory().equalsIgnoreCase("ExternalIdentity")) {
                        addNewExternalIdentity(property, metaIdentity);
                    }
                }
            }
        } else {
            // No properties specified in the modified identity,
            // so remove all associated external identities from the
            // metadata user/group.
            deleteAllExternalIdentities(metaIdentity);
        }
    }

    /**
     * Removes each external identity object one at a time.
     */
    private void deleteAllExternalIdentities(IdentityInterface metaIdentity) throws RemoteException, ServiceException {
        List<ExternalIdentityInterface> externalIdentities = metaIdentity.getExternalIdentities();
        for (ExternalIdentityInterface externalIdentity : externalIdentities) {
            metaIdentity.removeExternalIdentity(externalIdentity);
        }
    }

    /**
     * Add new external identities to the given metadata identity
     */
    private void addNewExternalIdentity(IdentityProperty property, IdentityInterface metaIdentity)
            throws RemoteException, ServiceException {

        String externalIdentityName = property.getName();
        List<String> externalIdValues = property.getValues();
        String externalIdValue = "";
        if (externalIdValues != null && externalIdValues.size() > 0) {
            externalIdValue = externalIdValues.get(0);
        }

        // Needs metadataTemplate set beforehand. The new object is named after the property, so
        // the name-based matching in the merge finds it on a later sync.
        ExternalIdentityInterface newExternalIdentity = (ExternalIdentityInterface) metadataTemplate.makeNewMetadata(
                metaIdentity.getRepository(), externalIdentityName,
                "ExternalIdentity");

        // Mirrors readExternalIdentities: the property name becomes the identifier and its first
        // value, or "" when it has none, becomes the context.
        newExternalIdentity.setIdentifier(externalIdentityName);
        newExternalIdentity.setContext(externalIdValue);
        metaIdentity.addExternalIdentity(newExternalIdentity);
    }

    /**
     * Synchronize the specified metadata user/group external identities with the values from the given external identity properties
     */
    private void updateExternalIdentities(List<IdentityProperty> newProperties, List<ExternalIdentityInterface> externalIdentities,
            IdentityInterface metaIdentity) throws RemoteException, ServiceException {
        // First pass: each external identity property updates the existing object with the same
        // name (compared with getName, case-sensitive) or is added as a new one.
        boolean found = false;
        for (IdentityProperty property : newProperties) {
            if (property.getCategory() != null && property.getCategory().equalsIgnoreCase("ExternalIdentity")) {
                found = false;
                for (ExternalIdentityInterface extIdentity : externalIdentities) {
                    if (extIdentity.getName().equals(property.getName())) {
                        found = true;
                        List<String> externalIdValues = property.getValues();
                        if (externalIdValues != null && externalIdValues.size() > 0) {
                            // The context is changed only when the property has at least one
                            // value.
                            extIdentity.setContext(externalIdValues.get(0));
                        }
                        break;
                    }
                }
                if (!found) {
                    addNewExternalIdentity(property, metaIdentity);
                }
            }
        }

        // Second pass: an existing external identity with no property of the same name is removed
        // from the metadata identity.
        for (ExternalIdentityInterface extIdentity : externalIdentities) {
            found = false;
            for (IdentityProperty property : newProperties) {
                if (property.getCategory() != null && property.getCategory().equalsIgnoreCase("ExternalIdentity")) {
                    if (extIdentity.getName().equals(property.getName())) {
                        found = true;
                        break;
                    }
                }
            }
            if(!found){
                metaIdentity.removeExternalIdentity(extIdentity);
            }
        }
    }

}
