package com.ralnoro.svcs.identity.dao.omr;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ChildServerInterface;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.IdentityGroupInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.information.metadata.PersonInterface;
import com.ralnoro.services.util.XMLUtil;
import com.ralnoro.svcs.common.client.dao.omr.MetadataTemplate;
import com.ralnoro.svcs.identity.client.Group;
import com.ralnoro.svcs.identity.client.Identity;
import com.ralnoro.svcs.identity.client.IdentityExistsException;
import com.ralnoro.svcs.identity.client.IdentityNotFoundException;
import com.ralnoro.svcs.identity.client.IdentityRuntimeException;
import com.ralnoro.svcs.identity.client.IdentityService;
import com.ralnoro.svcs.identity.client.IdentityType;
import com.ralnoro.svcs.identity.client.IllegalOperationException;
import com.ralnoro.svcs.identity.client.InternalAccount;
import com.ralnoro.svcs.identity.client.InvalidPermissionException;
import com.ralnoro.svcs.identity.client.InvalidRequestException;
import com.ralnoro.svcs.identity.client.ResourceExistsException;
import com.ralnoro.svcs.identity.client.ResourceNotFoundException;
import com.ralnoro.svcs.identity.client.User;
import com.ralnoro.svcs.identity.dao.IdentityAdminDAO;
import com.ralnoro.util.UsageVersion;

import java.rmi.RemoteException;
import java.util.List;

/**
 * <p>
 * An implementation of IdentityAdminDAO that performs Identity Administration
 * against the Open Metadata Repository.
 * </p>
 *
 * <h2>Error Handling</h2> 
 * for update methods (create/update/delete) this class will handle the following exceptions:
 * <br/><ul>
 * <li>ServiceException - this is an OMA exception and will ALWAYS be replaced with an (unchecked) 
 * IdentityRuntimeException.</li>
 * <li>RemoteException - this is a low level RMI exception.  It is replaced with an
 * IdentityRuntimeException.</li>
 * </ul><br/>
 * <p/>
 */
public class OmrIdentityAdminDAO implements IdentityAdminDAO {

    // A utility object to help with common identity related tasks
    private OmrIdentityUtil identityUtil = new OmrIdentityUtil();

    // This object manages the OMA calls (open/close, errorhandling, etc)
    private MetadataTemplate template;
    
    // Mappers to convert between Java POJOs and Meta objects
    private GroupMapper groupMapper;
    private UserMapper userMapper;
    
    // Used to specify which version (anti-corruption) these objects are.
    public final UsageVersion CURRENT_VERSION = new UsageVersion(1, 0);
    
    // Used for reporting back the logged-in user for self-editing security.
    protected IdentityService identityService;
    
    /**
     * Sets the Identity Service
     * 
     * @param identityService the Identity Service object
     */
    public void setIdentityService(IdentityService identityService) {
    	this.identityService = identityService;
    }

    /**
     * Sets the MetadataTemplate.  Used to open and close OMA connections.
     * 
     * @param template
     */
    public void setMetadataTemplate(MetadataTemplate template) {
    	this.template = template;
    	// The template is shared with identityUtil, so its lookups use the same connection source.
    	identityUtil.setMetadataTemplate(template);
    }    
    
    /**
     * Sets the GroupMapper - used to map between the OMA UserGroup and IdentityGroup meta-objects
     * and the Java POJOs {@link Group}.
     * 
     * @param groupMapper
     */
    public void setGroupMapper(GroupMapper groupMapper) {
        this.groupMapper = groupMapper;
        // identityUtil also needs the group mapper, but not the user mapper.
        identityUtil.setGroupMapper(groupMapper); 
    }

    /**
     * Sets the UserMapper - used to map between the OMA User and Person meta-objects
     * and the Java POJOs {@link User}.
     * 
     * @param userMapper
     */
    public void setUserMapper(UserMapper userMapper) {
        this.userMapper = userMapper;
    }

    /**
     *
     * All methods should use this method to make a ChildServerInterface transaction
     * with the MetadataTemplate.
     *
     * @return <T>
     */
    private <T> T executeMethod(MethodCallback<T> callback) {
        // Each call gets its own child transaction. The finally block closes it whether the
        // callback returns or throws.
        ChildServerInterface childServer = template.createNewTransaction();
        try {
            // Runtime exceptions thrown inside the callback pass through unwrapped. These include
            // IdentityNotFoundException, IllegalOperationException and InvalidPermissionException.
            // The transaction is still closed.
            return callback.invokeCallback(childServer);
        } catch(ServiceException e) {
            // ServiceException is checked. It is wrapped in the unchecked IdentityRuntimeException
            // with code 0, so callers never see the checked form.
            throw new IdentityRuntimeException(e.getLocalizedMessage(), 0, e);
        } catch(RemoteException e) {
            throw new IdentityRuntimeException(e.getLocalizedMessage(), 0, e);
        } finally {
            // If createNewTransaction returned null, there is nothing to close. The callback still
            // runs with a null server in that case.
            if (childServer != null) {
                template.closeTransaction(childServer);
            }
        }
    }

    /**
     * Generic Callback to handle the delete operations.  This class is used to both delete
     * Users and Groups.
     */
    class DeleteCallback implements MethodCallback<Void> {

        private Identity identity;

        DeleteCallback(Identity identity) {
            this.identity = identity;
        }

        public Void invokeCallback(ServerInterface server) throws ServiceException, RemoteException {

            // fetchIdentity throws IdentityNotFoundException when there is no match, so
            // metaIdentity is never null here.
            IdentityInterface metaIdentity = fetchIdentity(identity, server);

            // The WriteMetadata permission is checked on the existing object before the delete is
            // attempted.
            identityUtil.checkPermissions(metaIdentity, "WriteMetadata");

            metaIdentity.delete();

            return null;
        }
     }

    /**
     * Generic Callback to handle the create operations.  This class is used to both create
     * Users and Groups.
     */
    class CreateCallback<T extends Identity> implements MethodCallback<T> {

        private T identity;
        private String publicType;
        private String metadataType;

        private MutableOmrIdentityMapper<T, ? extends IdentityInterface> mapper;

        /**
         * publicType and metadataType must match the pair that fetchIdentity uses for the same
         * POJO type, or later lookups will not find the object.
         */
        CreateCallback(T identity,            // The POJO that will be persisted (e.g. new User)
                       MutableOmrIdentityMapper<T, ? extends IdentityInterface> mapper,   // The mapper specific to this POJO 
                       String publicType,     // The OMA PublicType this object should get (e.g. 'User', 'UserGroup', etc)
                       String metadataType) { // The MetadataTYpe of the underlying Meta object (e.g. 'Person', 'IdentityGroup')
            this.identity = identity;
            this.mapper = mapper;
            this.publicType = publicType;
            this.metadataType = metadataType;
        }

        @SuppressWarnings("unchecked")
		public T invokeCallback(ServerInterface server) throws ServiceException, RemoteException {
            IdentityType identityType = IdentityType.fromIdentity(identity);

            // Does it already exist?
            boolean exists = identityUtil.objectExists(server, publicType, metadataType, identity.getId());
            // The existence check uses the POJO ID as the Name. A duplicate ID for the same public
            // and metadata type is rejected before any object is created.
            if (exists) {
                throw new IdentityExistsException("The identity already exists", identityType, identity.getId());
            }

            // This permission check passes nulls, because no metadata object exists yet to check
            // against. It runs only after the existence test has passed.
            identityUtil.checkPermissions(null, null);
            
            // If we made it here, we're good to create.  Return the T (Identity) object
            return (T)identityUtil.makeNewMetadata(identity,            // Identity (POJO)
                                         server.getFoundationRepository(),     // ReposId - create it in Foundation
                                         identity.getId(),                     // Name 
                                         metadataType,                         // (e.g. 'Person' or 'IdentityGroup')
                                         publicType,                           // (e.g. 'User' or 'UserGroup')
                                         CURRENT_VERSION,                      // specify CURRENT version
                                         mapper);                              // which mapper to use
        }
    }

    /**
     * Generic Callback to handle the update operations.  This class is used to both update
     * Users and Groups.
     *
     * @param <T> the Java object
     * @param <S> the OMA object
     */
    class UpdateCallback<T extends Identity, S extends IdentityInterface> implements MethodCallback<T> {

        private T identity;
        private MutableOmrIdentityMapper<T, S> mapper;

        UpdateCallback(T identity, MutableOmrIdentityMapper<T, S> mapper) {
            this.identity = identity;
            this.mapper = mapper;
        }

        @SuppressWarnings("unchecked")
		public T invokeCallback(ServerInterface server) throws ServiceException, RemoteException {
            // The object must already exist in order to be updated
            S mi = (S) fetchIdentity(identity, server);
            IdentityType identityType = IdentityType.fromIdentity(identity);

            // fetchIdentity already throws when there is no match, so this branch is only a
            // fallback.
            if (mi == null) {
                throw new IdentityNotFoundException("The identity does not exist", identityType, identity.getId());
            }

            // The permission is checked on the stored object before any mapped values are written.
            identityUtil.checkPermissions(mi, "WriteMetadata");

            // Return the T 
            return (T)identityUtil.updateMetadata(identity, mi, mapper);
        }
    }

    /**
     * Simple interface representing a generic method call back.  
     */
    interface MethodCallback<T> {
        /**
         * Performs the work of a single operation against the given server transaction.
         * Any ServiceException or RemoteException thrown here is wrapped by executeMethod.
         */
        public T invokeCallback(ServerInterface server) throws ServiceException, RemoteException;
    }


    /**
     * Deletes the specified group from the underlying identity directory mechanism.
     *
     * @param group
     * @throws IdentityNotFoundException thrown when the specified identity does not exist.
     * @throws InvalidPermissionException when the specified identity requires a particular permission
     * and the account does not have that permission.
     */
    public void deleteGroup(Group group) throws IdentityNotFoundException, InvalidPermissionException {
        executeMethod(new DeleteCallback(group));
    }

    /**
     * Deletes the specified user in the underlying identity directory mechanism.
     *
     * @param user to delete.
     * @throws IdentityNotFoundException thrown when the specified identity does not exist.
     * @throws InvalidPermissionException when the specified identity requires a particular permission
     * and the account does not have that permission.
     */
    public void deleteUser(User user) throws IdentityNotFoundException, InvalidPermissionException {
        executeMethod(new DeleteCallback(user));
    }

    /**
     * Updates the specified group in the identity directory mechanism.
     *
     * @param group
     * @throws IdentityNotFoundException
     * @throws InvalidPermissionException
     */
    public Group updateGroup(Group group) throws IdentityNotFoundException, InvalidPermissionException {
    	return executeMethod(new UpdateCallback<Group, IdentityGroupInterface>(group, groupMapper));
    }

    /**
     * Creates a new group in the in the underlying identity directory mechanism.
     * <p/>
     *
     * @param group the group to create
     */
    public Group createGroup(Group group) throws IdentityExistsException, InvalidPermissionException {
        return executeMethod(new CreateCallback<Group>(group, groupMapper, "UserGroup", "IdentityGroup"));
    }

    /**
     * Creates a new user in the in the underlying identity directory mechanism.
     * <p/>
     *
     * @param user the user to create.
     */
    public User createUser(User user) throws IdentityExistsException, InvalidPermissionException {
    	return executeMethod(new CreateCallback<User>(user, userMapper, "User", "Person"));
    }

    /**
     * Updates the specified user in the in the underlying identity directory mechanism.
     * <p/>
     *
     * @param user to update.
     */
    public User updateUser(User user) throws IdentityNotFoundException, InvalidPermissionException {
    	return executeMethod(new UpdateCallback<User, PersonInterface>(user, userMapper));
    }


    /**
     * Retrieves an internal account object (credentials) for the specified user.
     *
     * @param user
     * @return an internal account for the user
     * @throws IdentityNotFoundException
     * @throws InvalidPermissionException
     */
    public InternalAccount getInternalAccount(final User user) throws IdentityNotFoundException, InvalidPermissionException {
        return executeMethod(new MethodCallback<InternalAccount>() {
        	
            @Override
            public InternalAccount invokeCallback(ServerInterface server) throws ServiceException, RemoteException {
                // fetchIdentity returns a PersonInterface for a User argument, so this cast holds.
                PersonInterface metaPerson = (PersonInterface) fetchIdentity(user, server);
                identityUtil.checkPermissions(metaPerson, "ManageCredentialsMetadata");
                InternalAccount ia = identityUtil.getInternalAccount(metaPerson);
                return ia;
            }
        });
    }
    
    /**
     * Checks for the existence of an internal account (i.e. credentials) for the specified user.
     *
     * @param user
     * @return true if the user already owns an internal account, false otherwise
     * @throws IdentityNotFoundException
     * @throws InvalidPermissionException
     */
    public boolean internalAccountExists(final User user) throws IdentityNotFoundException, InvalidPermissionException {
        return executeMethod(new MethodCallback<Boolean>() {
        	
            @Override
            public Boolean invokeCallback(ServerInterface server) throws ServiceException, RemoteException {
                PersonInterface metaPerson = (PersonInterface) fetchIdentity(user, server);
                
                // Only check credential setting permissions if editing someone else from the logged in user.
                if (!isEditingSelf(user))
                    identityUtil.checkPermissions(metaPerson, "ManageCredentialsMetadata");
                
                // This returns the value of hasInternalLogin directly as the result.
                if (metaPerson.getInternalAccountOptions().hasInternalLogin())
                	return true;
                else
                	return false;
            }
        });
    }    

    /**
     * Deletes an internal account (i.e. credentials) for the specified user.
     *
     * @param user
     * @throws ResourceNotFoundException thrown when the internal account doesn't exist
     * @throws IdentityNotFoundException
     * @throws InvalidPermissionException
     */
    public void deleteInternalAccount(final User user) throws ResourceNotFoundException, IdentityNotFoundException, InvalidPermissionException {
        executeMethod(new MethodCallback<Void>() {
            @Override
            public Void invokeCallback(ServerInterface server) throws ServiceException, RemoteException {

                // Look up the specified person
                PersonInterface metaPerson = (PersonInterface) fetchIdentity(user, server);

                identityUtil.checkPermissions(metaPerson, "ManageCredentialsMetadata");

                // The delete is only attempted when an internal login exists. Otherwise
                // ResourceNotFoundException is raised instead of making a no-op call.
                if (metaPerson.getInternalAccountOptions().hasInternalLogin()) {
                    metaPerson.deleteInternalAccount();
                    // update() persists the deletion made on metaPerson.
                    metaPerson.update();
                } else {
                    throw new ResourceNotFoundException("The user does not have an internal account", user.getId());
                }
                return null;

            }
        });

    }

    /**
     * Creates a new internal account (i.e. credentials) for the specified user.
     *
     * @param user
     * @param internalAccount
     * @throws ResourceExistsException thrown when the internal account already exists
     * @throws IdentityNotFoundException
     * @throws InvalidPermissionException
     */
    public InternalAccount createInternalAccount(final User user,final InternalAccount internalAccount) throws ResourceExistsException, IdentityNotFoundException, InvalidPermissionException {
        return executeMethod(new MethodCallback<InternalAccount>(){

            public InternalAccount invokeCallback(ServerInterface server) throws ServiceException, RemoteException {

                // Look up the specified person
                PersonInterface metaPerson = (PersonInterface) fetchIdentity(user, server);

                identityUtil.checkPermissions(metaPerson, "ManageCredentialsMetadata");

                // Creating an account over an existing internal login is refused rather than
                // overwriting it.
                if (metaPerson.getInternalAccountOptions().hasInternalLogin()) {
                    throw new ResourceExistsException("The internal account could not be created because it already exists", user.getId());
                } else {
                    return identityUtil.createInternalAccount(metaPerson, internalAccount);
                }
            }
        });
    }

    /**
     * Updates an internal account (i.e. credentials) for the specified user.
     *
     * @param user
     * @param internalAccount
     * @throws ResourceNotFoundException thrown when the internal account doesn't exist
     * @throws IdentityNotFoundException 
     * @throws InvalidPermissionException
     */
    public InternalAccount updateInternalAccount(final User user,final InternalAccount internalAccount) throws ResourceNotFoundException, IdentityNotFoundException, InvalidPermissionException {

        return executeMethod(new MethodCallback<InternalAccount>() {
            @Override
            public InternalAccount invokeCallback(ServerInterface server) throws ServiceException, RemoteException {
                // Look up the specified person
                PersonInterface metaPerson = (PersonInterface) fetchIdentity(user, server);
                identityUtil.checkPermissions(metaPerson, "ManageCredentialsMetadata");

                // An update needs an existing internal login. It never creates one implicitly.
                if (metaPerson.getInternalAccountOptions().hasInternalLogin()) {
                    return identityUtil.updateInternalAccount(metaPerson, internalAccount);
                }
                throw new ResourceNotFoundException("The user does not have an internal account", user.getId());
            }
        });
    }

    /**
     * Unlocks an internal account (i.e. credentials) for the specified user.
     *
     * @param user
     * @throws ResourceNotFoundException thrown when the internal account doesn't exist
     * @throws IdentityNotFoundException
     * @throws InvalidPermissionException
     */
    public void unlockInternalAccount(final User user) throws ResourceNotFoundException, IdentityNotFoundException, InvalidPermissionException {

        executeMethod(new MethodCallback<Void>() {

            @Override
            public Void invokeCallback(ServerInterface server) throws ServiceException, RemoteException {
                // Look up the specified person
                PersonInterface metaPerson = (PersonInterface) fetchIdentity(user, server);

                identityUtil.checkPermissions(metaPerson, "ManageCredentialsMetadata");

                // Unlocking also needs an existing internal login.
                if (metaPerson.getInternalAccountOptions().hasInternalLogin()) {
                    identityUtil.unlockInternalAccount(metaPerson);
                    return null;
                }
                throw new ResourceNotFoundException("The user does not have an internal account", user.getId());
            }
        });
    }

    /**
     * Administrator-only function to set a user's internal account password without specifying the
     * existing password.  
     * 
     * @param user
     * @param newPassword the new password that the user will have, subject to the password
     * rules enforced by the identity server (default or custom).
     * @throws ResourceNotFoundException thrown when the internal account doesn't exist
     * @throws IdentityNotFoundException
     * @throws InvalidPermissionException when the caller is not an administrator.
     */
    public void setInternalAccountPassword(final User user, final String newPassword) throws ResourceNotFoundException, IdentityNotFoundException, InvalidPermissionException {

        executeMethod(new MethodCallback<Void>() {

            @Override
            public Void invokeCallback(ServerInterface server) throws ServiceException, RemoteException {

                // Look up the specified person
                PersonInterface metaPerson = (PersonInterface) fetchIdentity(user, server);

                // This admin path does not need the current password, so it is gated by
                // ManageCredentialsMetadata on the target person.
                identityUtil.checkPermissions(metaPerson, "ManageCredentialsMetadata");

                if (metaPerson.getInternalAccountOptions().hasInternalLogin()) {
                    // A ServiceException from the password update, such as a rule violation, is
                    // reported as InvalidRequestException with code 1501. It is not wrapped as an
                    // IdentityRuntimeException by executeMethod.
                    try {
                        identityUtil.updateInternalAccountPassword(metaPerson, newPassword);
                        return null;
                    } catch (ServiceException e) {
                        throw new InvalidRequestException(e.getMessage(), 1501);
                    }
                }
                throw new ResourceNotFoundException("The user does not have an internal account", user.getId());
            }
        });

    }

    /**
     * Changes the currently-logged in user's internal account password.  The caller 
     * must specify the correct current password as well as the new password that the user
     * will have.  Subject to the password rules enforces by the identity server (default or
     * custom)
     * 
     * @param user
     * @param currentPassword the user's current password.
     * @param newPassword the user's new password, which will be subject to the identity server's 
     * password enforcement rules.
     * @throws ResourceNotFoundException when the internal account doesn't exist
     * @throws IdentityNotFoundException when the user cannot be found.
     * @throws InvalidPermissionException when the logged-in user is not the user in question.
     */
    public void changeInternalAccountPassword(final User user, final String currentPassword, final String newPassword) throws ResourceNotFoundException, IdentityNotFoundException, InvalidPermissionException {

        executeMethod(new MethodCallback<Void>() {
            @Override
            public Void invokeCallback(ServerInterface server) throws ServiceException, RemoteException {
                // Look up the specified person
                PersonInterface metaPerson = (PersonInterface) fetchIdentity(user, server);

                // Self-editing allowed, don't need permissions check
                if (isEditingSelf(user)) {
                    if (metaPerson.getInternalAccountOptions().hasInternalLogin()) {
                        try {
                            identityUtil.updateSelfInternalAccountPassword(metaPerson, currentPassword, newPassword);
                            return null;
                        } catch (ServiceException e) {
                            throw new InvalidRequestException(e.getMessage(), 1501);
                        }
                    }
                    throw new ResourceNotFoundException("The user does not have an internal account", user.getId());
                }
                throw new InvalidPermissionException("The user does not have permission to perform this action", IdentityType.USER, user.getId());
            }


        });
    }

    /**
     * Adds a membership to a group.  The member must be an {@link com.ralnoro.svcs.identity.client.Identity}
     * object that is in the identity directory mechanism.
     * <p/>
     *
     * @param group  The group to add a member to.
     * @param member the Identity to add as a member of the group
     */
    public void addMembership(Group group, Identity member) throws IdentityNotFoundException, IllegalOperationException {
        executeMethod(new MethodCallback<Void>() {
            @Override
            public Void invokeCallback(ServerInterface server) throws ServiceException, RemoteException {

                IdentityGroupInterface metaGroup = (IdentityGroupInterface) fetchIdentity(group, server);

                IdentityInterface metaIdentity = fetchIdentity(member, server);

                // Both the group and the member are looked up first, so a missing member raises
                // IdentityNotFoundException before the implicit-group test runs.
                boolean implicitGroup = isImplicitGroup(metaGroup);

                // Membership of the implicit groups cannot be changed. This is refused with code
                // 2050 before the permission check.
                if (implicitGroup) {
                    throw new IllegalOperationException("Implicit memberships to the group " + metaGroup.getName() + " cannot be updated", 2050);
                }
                
                identityUtil.checkPermissions(metaGroup, "ManageMemberMetadata");
               
                metaGroup.addIdentity(metaIdentity);

                // addIdentity only changes the in-memory object, and update() writes the change to
                // the repository.
                metaGroup.update();

               return null;

            }
        });
    }

    /**
     * Removes a member from a group.  The member must be an {@link com.ralnoro.svcs.identity.client.Identity}
     * object that is in the identity directory mechanism.
     * <p/>
     *
     * @param group  The group from which to remove a member.
     * @param member the Identity to remove as a member of the group
     */
    public void removeMembership(Group group, Identity member) throws IdentityNotFoundException, IllegalOperationException {
        executeMethod(new MethodCallback<Void>() {
            @Override
            public Void invokeCallback(ServerInterface server) throws ServiceException, RemoteException {

                IdentityGroupInterface metaGroup = (IdentityGroupInterface) fetchIdentity(group, server);

                IdentityInterface metaIdentity = fetchIdentity(member, server);

                // This uses the same implicit-group rule as addMembership, and the same 2050 code.
                boolean implicitGroup = isImplicitGroup(metaGroup);

                if (implicitGroup) {
                    throw new IllegalOperationException("Implicit memberships to the group " + metaGroup.getName() + " cannot be updated", 2050);
                } 

                identityUtil.checkPermissions(metaGroup, "ManageMemberMetadata");

                metaGroup.removeIdentity(metaIdentity);

                // update() persists the removal.
                metaGroup.update();

                return null;

            }
        });
    }


	/**
	 * Returns true if the current user is an administrator
	 * @return true if the logged in user is an administrator.
	 */
	public boolean isIdentityAdministrator() {
		try {
			// Any exception, checked or not, is rethrown as a plain RuntimeException.
			return identityUtil.isIdentityAdministrator();
		} catch(Exception e) {  
			throw new RuntimeException("Error determining if user is an authorized administrator.", e);
		}
	}


    /**
     * Checks to see if the underlying user matches the currently-logged in user.
     * 
     * @param user in question
     * @return true if they are the same user
     */
    private boolean isEditingSelf(User user) {
        String userId = user.getId();
        // A user without an ID cannot be the currently logged-in user
   	    if (userId != null) {
   	    	User currentUser = identityService.getCurrentUser();
   	    	String currentUserId = null;
   	    	// If no one is logged in, currentUserId stays null, and equals returns false.
   	    	if (currentUser != null)
   	    		currentUserId = currentUser.getId();
   	        if (userId.equals(currentUserId)) {
   	            return true;
   	        }
   	    }
   	    return false;
    }
    
	/**
	 * Checks whether the group is one of the implicit groups (PUBLIC or SASUSERS)
	 * 
	 * @param group in question
	 * @return true if the group is an implicit group
	 * @throws RemoteException 
	 * @throws ServiceException 
	 */
    private boolean isImplicitGroup(IdentityGroupInterface group) throws ServiceException, RemoteException {
    	  
    	  Group publicGroup = identityUtil.getPublicGroup();
    	  Group sasUsersGroup = identityUtil.getSASUsersGroup();

    	  // The group's Name is compared with the ID of each implicit group. A null lookup result
    	  // is skipped rather than treated as a match.
    	  if (publicGroup != null && publicGroup.getId().equals(group.getName())) {
    		  return true;
    	  } else if (sasUsersGroup != null && sasUsersGroup.getId().equals(group.getName())) {
    		  return true;
          }

    	  return false;

      }

    /*
     * Utility method -- searches the OMR for a particular identity.
     *
     * @param identity
     * @param server the ServerInterface to use (i.e. Foundation or Session level)
     * @return an IdentityInterface object (e.g IdentityGrouPInterface or PersonInterface) 
     * from the OMA.
     * @throws IdentityNotFoundException
     */
    private IdentityInterface fetchIdentity(Identity identity, ServerInterface server) throws ServiceException, RemoteException, IdentityNotFoundException {

        String publicType = null;
        String metadataType = null;

        if (identity instanceof User) {
            publicType = "User";
            metadataType = "Person";
        } else if (identity instanceof Group) {
            publicType = "UserGroup";
            metadataType = "IdentityGroup";
        } else {
            // Only User and Group are supported. Any other Identity subtype is rejected, and a
            // null identity fails on getClass with a NullPointerException.
            throw new IllegalArgumentException("Invalid identity type: " + identity.getClass().getName());
        }

        //Create an XMLSelect to query the OMI both for naming and for public type
        String name = XMLUtil.normalize(identity.getId());

        // The name is passed through XMLUtil.normalize before it is placed in the single-quoted
        // @Name test, so the ID is not spliced into the search string unchanged. Both PublicType
        // and Name are matched, so a User and a UserGroup that share an ID never match each other.
        String xmlSelect = "<XMLSelect search=\"*[@PublicType='" + publicType + "' and @Name='" + name + "']\"/>";

        // Create a Filter object to query the repository
        FilterInterface filter = new Filter();

        // Specify the metadata type we're looking for (e.g. 'Person' or 'IdentityGroup')
        filter.setType(metadataType);

        // Specify which XMLFormat the search should be sent to.
        filter.setExplicitSearchString("omi", xmlSelect);

        // Perform the search
        List<IdentityInterface> results = server.search(filter);

        if (results != null && !results.isEmpty()) {
            // Only the first match is used. If the search returns several objects, the rest are
            // ignored.
            return results.get(0);
        }

        // The exception carries the normalized name, which can differ from the raw ID passed in.
        throw new IdentityNotFoundException("The identity could not be found", IdentityType.fromIdentity(identity), name);

    }

}
