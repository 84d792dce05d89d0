package com.ralnoro.svcs.identity.dao.omr;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PersonInterface;
import com.ralnoro.services.util.XMLUtil;
import com.ralnoro.svcs.common.client.dao.omr.MetadataTemplate;
import com.ralnoro.svcs.identity.client.Group;
import com.ralnoro.svcs.identity.client.Identity;
import com.ralnoro.svcs.identity.client.IdentityType;
import com.ralnoro.svcs.identity.client.InternalAccount;
import com.ralnoro.svcs.identity.client.InvalidPermissionException;
import com.ralnoro.svcs.identity.client.InvalidRequestException;
import com.ralnoro.util.UsageVersion;

import java.rmi.RemoteException;
import java.util.List;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Identity tasks the DAOs share: permission checks for the signed-in user, existence checks, making
 * and updating identities through a mapper, internal accounts, and the implicit groups PUBLIC and
 * SASUSERS.
 */
public class OmrIdentityUtil {

    /**
     * The :name placeholder takes the name as given; findGroup passes only the fixed names PUBLIC
     * and SASUSERS.
     */
    private static final String GROUP_XML_SELECT = "<XMLSelect search=\"*[@PublicType='UserGroup' and @Name=':name']\"/>";

    private MetadataTemplate metadataTemplate;
    private GroupMapper groupMapper;

    public void setMetadataTemplate(MetadataTemplate metadataTemplate) {
        this.metadataTemplate = metadataTemplate;
    }

    public void setGroupMapper(GroupMapper groupMapper) {
        this.groupMapper = groupMapper;
    }

    /**
     * @return true for null, empty or blank passwords
     */
    public static boolean isEmptyPassword(String password) {
        return password == null || password.trim().length() == 0;
    }

    /**
     * Refuses the signed-in user the operation unless the metadata server grants the permission on
     * the object (a null object: making a new one).
     */
    void checkPermissions(MetadataInterface object, String permission) throws ServiceException, RemoteException {
        // With no authentication on the thread the name is null, and the server decides on that.
        if (!metadataTemplate.getServer().isAuthorized(currentUserName(), object, permission)) {
            // Anything that is not a PersonInterface, a null object included, is reported as a
            // group.
            IdentityType type = object instanceof PersonInterface ? IdentityType.USER : IdentityType.GROUP;
            throw new InvalidPermissionException("The user does not have permission to perform this action",
                    type, object == null ? null : object.getName());
        }
    }

    boolean objectExists(ServerInterface server, String publicType, String type, String name)
            throws ServiceException, RemoteException {
        // Matches PublicType and Name together; only the name goes through XMLUtil.normalize.
        return objectExists(server, "<XMLSelect search=\"*[@PublicType='" + publicType + "' and @Name='"
                + XMLUtil.normalize(name) + "']\"/>", type);
    }

    boolean objectExists(ServerInterface server, String xmlSelect, String type) throws ServiceException, RemoteException {
        Filter filter = new Filter();
        filter.setType(type);
        filter.setExplicitSearchString("omi", xmlSelect);
        // True when at least one object matches; how many match is not counted.
        return !server.search(filter).isEmpty();
    }

    /**
     * Makes the metadata object of a new identity, writes the identity into it through the mapper,
     * saves it and returns the identity as stored.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    Identity makeNewMetadata(Identity identity, RepositoryInterface repository, String name, String type,
            String publicType, UsageVersion version, MutableOmrIdentityMapper mapper) throws ServiceException, RemoteException {
        MetadataInterface object = metadataTemplate.makeNewMetadata(repository, name, type);
        // Set before the mapper writes, because updateMetadata finds the object again by its
        // PublicType.
        object.setPublicType(publicType, version);
        return updateMetadata(identity, object, mapper);
    }

    /**
     * Writes the identity into its metadata object through the mapper, saves it and returns the
     * identity as stored.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    Identity updateMetadata(Identity identity, MetadataInterface object, MutableOmrIdentityMapper mapper)
            throws ServiceException, RemoteException {
        // The cast requires the object to be an IdentityInterface; anything else fails with
        // ClassCastException.
        mapper.mapToSmartObject(identity, (IdentityInterface) object);
        object.update();
        // Read back after the update so the caller gets the stored values, not the identity passed
        // in.
        return (Identity) metadataTemplate.searchSingleBrowseMetadataObject("<XMLSelect search=\"*[@PublicType='"
                + object.getPublicType() + "' and @Name='" + XMLUtil.normalize(object.getName()) + "']\"/>",
                mapper.getMappingTemplate(), 0, mapper);
    }

    /**
     * @return the person's internal account (without its password), or null when it has none
     */
    InternalAccount getInternalAccount(PersonInterface person) throws ServiceException, RemoteException {
        IdentityInterface.InternalAccountOptions options = person.getInternalAccountOptions();
        // No internal login means no account: null is returned, not an exception.
        if (!options.hasInternalLogin()) {
            return null;
        }
        // The password is never read back; only expiration days and the lock state are copied.
        InternalAccount account = new InternalAccount();
        account.setPasswordExpirationDays(options.getPasswordExpirationDays());
        account.setLocked(options.isLocked());
        return account;
    }

    InternalAccount createInternalAccount(PersonInterface person, InternalAccount account)
            throws ServiceException, RemoteException {
        // Checked here so a null or blank password fails with code 1300 before the person is
        // touched.
        if (isEmptyPassword(account.getPassword())) {
            throw new InvalidRequestException("No internal account password was specified.", 1300);
        }
        person.createInternalAccount(account.getPassword(), account.getPasswordExpirationDays());
        return getInternalAccount(person);
    }

    InternalAccount updateInternalAccount(PersonInterface person, InternalAccount account)
            throws ServiceException, RemoteException {
        // Only the expiration days change; any password set on the account is ignored here.
        person.updateInternalAccount(account.getPasswordExpirationDays());
        return getInternalAccount(person);
    }

    void unlockInternalAccount(PersonInterface person) throws ServiceException, RemoteException {
        person.unlockInternalAccount();
    }

    /**
     * Sets the password without the current one; a password the server's rules refuse raises ServiceException.
     */
    void updateInternalAccountPassword(PersonInterface person, String newPassword) throws ServiceException, RemoteException {
        person.setInternalPassword(newPassword);
    }

    /**
     * Changes the password given the current one; a wrong current password or one the server's
     * rules refuse raises ServiceException.
     */
    void updateSelfInternalAccountPassword(PersonInterface person, String currentPassword, String newPassword)
            throws ServiceException, RemoteException {
        person.changeInternalPassword(currentPassword, newPassword);
    }

    /**
     * @return true when the metadata server grants the signed-in user administration as a whole
     */
    boolean isIdentityAdministrator() throws ServiceException, RemoteException {
        return metadataTemplate.getServer().isAuthorized(currentUserName(), null, null);
    }

    /**
     * @return the group every identity belongs to, or null when the repository has none
     */
    Group getPublicGroup() {
        return findGroup("PUBLIC");
    }

    /**
     * @return the group every registered user belongs to, or null when the repository has none
     */
    Group getSASUsersGroup() {
        return findGroup("SASUSERS");
    }

    private Group findGroup(String name) {
        return metadataTemplate.searchSingleBrowseMetadataObject(GROUP_XML_SELECT.replace(":name", name),
                groupMapper.getMappingTemplate(), 0, groupMapper);
    }

    private static String currentUserName() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // No authentication gives a null name rather than an exception.
        return authentication == null ? null : authentication.getName();
    }
}
