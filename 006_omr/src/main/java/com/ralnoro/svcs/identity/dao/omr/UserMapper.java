package com.ralnoro.svcs.identity.dao.omr;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.information.metadata.EmailInterface;
import com.ralnoro.services.information.metadata.LocationInterface;
import com.ralnoro.services.information.metadata.PersonInterface;
import com.ralnoro.services.information.metadata.PhoneNumberInterface;
import com.ralnoro.svcs.identity.client.Address;
import com.ralnoro.svcs.identity.client.EmailAddress;
import com.ralnoro.svcs.identity.client.PhoneNumber;
import com.ralnoro.svcs.identity.client.User;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Maps Users to and from Person metadata in the OMR Repository.
 */
public class UserMapper extends AbstractIdentityMapper<User, PersonInterface> {

	public UserMapper() {}
	
	@Override
	public User createIdentity(String name, String displayName) {
		return new User(name, displayName);
	}

	@Override
	public String getMappingTemplate() {
		// Attribute and association names listed here decide what the browse metadata holds.
		// mapBrowseMetadata reads EmailAddresses, Locations and PhoneNumbers, so removing those
		// entries leaves the User's lists empty.
		return 
		  "<Templates>" +
    	    "<Person Name=\"\" DisplayName=\"\" Title=\"\" PublicType=\"\" Desc=\"\" MetadataCreated=\"\" MetadataUpdated=\"\">" +
    	        "<EmailAddresses/>" +
    	        "<PhoneNumbers/>" +
    	        "<Locations/>" +
    	        "<Keywords/>" +
    	        "<Extensions/>" +
    	        "<Logins/>" +
    	        "<ExternalIdentities/>" +
    	    "</Person>" +
    	    "<Login><Domain/></Login>" +
    	 "</Templates>";
	}

		 
	//
	// Map from Metadata to an Identity
	//
	
	@Override
	public User mapBrowseMetadata(BrowseMetadataInterface brMD) {
		// The base class maps the shared identity fields first. The contact lists below are
		// appended to whatever that returns.
		User identity = super.mapBrowseMetadata(brMD);
	    identity.setTitle((String) brMD.get("Title"));
	    readEmailAddresses(brMD, identity);
	    readAddresses(brMD, identity);
	    readPhoneNumbers(brMD, identity);
	    return identity;
	}
	
	protected void readPhoneNumbers(BrowseMetadataInterface md, User resp) {
		// Uses the PhoneNumbers association requested in the mapping template. A null list means
		// the person has no numbers.
		List<BrowseMetadataInterface> phones  = (List<BrowseMetadataInterface>) md.get("PhoneNumbers");
		  if ((phones!=null) && (phones.size() > 0)) {
		  	for (BrowseMetadataInterface phone : phones) {
		  		String value = (String) phone.get("Number");
		  		// Entries with a null or empty number are skipped, so stored blanks never reach
		  		// the User.
		  		if ((value != null) && (value.length() > 0)) {
		  			String typeLabel = null;
		  			String typeAsString = (String) phone.get("PhoneType");
		  			PhoneNumber.Type type = PhoneNumber.Type.fromString(typeAsString);
		  			// Only CUSTOM keeps the raw stored type string as its label. Known types carry
		  			// no label.
		  			if (type == PhoneNumber.Type.CUSTOM)
		  				typeLabel = typeAsString;
		  			PhoneNumber phoneNumber = new PhoneNumber(value, type, typeLabel);
		  			resp.addUserPhoneNumber(phoneNumber);  		  			
		  		}
		  	}
		  }
	}

	protected void readAddresses(BrowseMetadataInterface md, User resp) {
		List<BrowseMetadataInterface> locations  = (List<BrowseMetadataInterface>) md.get("Locations");
		  if ((locations!=null) && (locations.size() > 0)) {
		  	// Unlike phones and emails, every location is kept even if all its fields are empty.
		  	for (BrowseMetadataInterface mbMeta : locations) {
		  			String typeLabel = null;
		  			String typeAsString = (String) mbMeta.get("LocationType");
		  			Address.Type type = Address.Type.fromString(typeAsString);
		  			if (type == Address.Type.CUSTOM)
		  				typeLabel = typeAsString;
		  			Address address = new Address();
		  			address.setStreet((String) mbMeta.get("Address"));
		  			address.setLocality((String) mbMeta.get("City"));
		  			address.setRegion((String) mbMeta.get("Area"));
		  			address.setCountry((String) mbMeta.get("Country"));
		  			address.setPostalCode((String) mbMeta.get("PostCode"));
		  			address.setType(type);
		  			address.setTypeLabel(typeLabel);
		  			resp.addUserAddress(address);
		  	}
		  }
	}
	/**
	 * @param metaUser
	 * @param user
	 */
	protected void readEmailAddresses(BrowseMetadataInterface metaUser, User user) {
		List<BrowseMetadataInterface> list = (List<BrowseMetadataInterface>) metaUser.get("EmailAddresses");
		  if ((list!=null) && (list.size() > 0)) {
		  	for (BrowseMetadataInterface emailMeta : list) {
		  		String value = (String) emailMeta.get("Address");
		  		// Blank addresses are dropped, as with phone numbers.
		  		if ((value != null) && (value.length() > 0)) {
		  			String typeLabel = null;
		  			String typeAsString = (String) emailMeta.get("EmailType");
		  			EmailAddress.Type type = EmailAddress.Type.fromString(typeAsString);
		  			if (type == EmailAddress.Type.CUSTOM)
		  				typeLabel = typeAsString;
		  			EmailAddress emailAddress = new EmailAddress(value, type, typeLabel);
		  			user.addUserEmailAddress(emailAddress);  		  			
		  		}
		  	}
		  }
	}
	
	//
	// Map from an Identity to a Metadata
	//
	
	@Override
    public void mapToSmartObject(User identity, PersonInterface metaIdentity) {
		super.mapToSmartObject(identity, metaIdentity);
	    try {
	      // A null title leaves the stored title untouched, and a change in letter case alone is
	      // not written back.
	      if ((identity.getTitle() != null) &&
	            (!identity.getTitle().equalsIgnoreCase(metaIdentity.getTitle()))) {
	        metaIdentity.setTitle(identity.getTitle());
	      }
	      // Each list is synced independently. An empty or null list on the User deletes every
	      // matching entry on the Person, so a caller that leaves a list unset clears that data.
	      updateEmailAddresses(metaIdentity, identity);
	      updateAddresses(metaIdentity, identity);
	      updatePhoneNumbers(metaIdentity, identity);
	    } catch (Exception ex) {
		      throw new RuntimeException(ex.getMessage(), ex);
	    }		
	}
	
	void updateEmailAddresses(PersonInterface metaPerson, User user) throws RemoteException, ServiceException {
		List<EmailAddress> emailAddresses = user.getUserEmailAddresses();
		// Null and empty are treated alike: both delete all existing email entries.
		if ( (emailAddresses != null) && (emailAddresses.size()>0) ) {
			List<EmailInterface> existingEmailAddresses = metaPerson.getEmails();
			// With nothing stored yet there is nothing to match or remove, so every new address is
			// added directly.
			if ( (existingEmailAddresses != null) && (existingEmailAddresses.size()>0) ) {
				updateEmailAddresses(emailAddresses, existingEmailAddresses, metaPerson);
			} else {
				//existing list is empty, add all new emails
				for (EmailAddress emailAddress : emailAddresses) {
					addNewEmailAddress(emailAddress, metaPerson);
				}
			}
		} else {
			//the new list is empty, delete all the old ones
			deleteAllEmailAddresses(metaPerson);
		}
	}

	void updateAddresses(PersonInterface metaPerson, User user) throws RemoteException, ServiceException {
		List<Address> addresses = user.getUserAddresses();
		if ( (addresses!=null) && (addresses.size()>0) ) {
			List<LocationInterface> existingAddresses = metaPerson.getLocations();
			if ( (existingAddresses!=null) && (existingAddresses.size()>0) ) {
				updateAddresses(addresses, existingAddresses, metaPerson);
			}
			else {
				//existing list is empty, add all new locations
				for (Address address : addresses) {
					addNewAddress(address, metaPerson);
				}				
			}
		} else {
			//the new list is empty, delete all the old ones
			deleteAllAddresses(metaPerson);
		}
	}

	void updatePhoneNumbers(PersonInterface metaPerson, User user) throws RemoteException, ServiceException {
		List<PhoneNumber> phoneNumbers = user.getUserPhoneNumbers();
		if ( (phoneNumbers!=null) && (phoneNumbers.size()>0) ) {
			List<PhoneNumberInterface> existingPhoneNumbers = metaPerson.getPhoneNumbers();
			if ( (existingPhoneNumbers!=null) && (existingPhoneNumbers.size()>0) ) {
				updatePhoneNumbers(phoneNumbers, existingPhoneNumbers, metaPerson);
			}
			else {
				//existing list is empty, add all new PhoneNumbers
				for (PhoneNumber number : phoneNumbers) {
					addNewPhoneNumber(number, metaPerson);
				}				
			}
		} else {
			//the new list is empty, delete all the old ones
			deleteAllPhoneNumbers(metaPerson);
		}
	}

	/**
	 * Delete all the existing email addresses from the person
	 * @param personMI
	 * @throws RemoteException
	 * @throws ServiceException
	 */
	private void deleteAllEmailAddresses(PersonInterface personMI) throws RemoteException, ServiceException {
		// Removal happens while iterating the list returned by getEmails. This relies on that list
		// not being the live backing list, or the iteration could fail.
		List<EmailInterface> existingAddresses = personMI.getEmails();
		for(EmailInterface existingAddress : existingAddresses) {
			personMI.removeEmail(existingAddress);
		}
	}
	
	/**
	 * Adds a new email address for the person
	 * @param emailAddress
	 * @param personMI
	 * @throws RemoteException
	 * @throws ServiceException 
	 */
	private void addNewEmailAddress(EmailAddress emailAddress, PersonInterface personMI)
		throws RemoteException, ServiceException{

		//Create a new PersonEmail		
		String type = null;
		EmailAddress.Type emailType = emailAddress.getType();
		if (emailType == EmailAddress.Type.CUSTOM)
			type = emailAddress.getTypeLabel();
		// A CUSTOM type with no label falls back to the enum value, so the Name and EmailType are
		// never null.
		if (type == null)
			type = emailType.value();
		
		// The Name of the new metadata object is the resolved type string. The update methods rely
		// on this Name to recognise the entry later.
		EmailInterface newEmail = (EmailInterface) metadataTemplate.makeNewMetadata(personMI.getRepository(), type, "Email");
		
		//add all the fields from the new address
		newEmail.setAddress(emailAddress.getValue());
		newEmail.setEmailType(type);
		
		//add the address to person
		personMI.addEmail(newEmail);
	}	
	
	/**
	 * Update the newly defined email addresses into the meta identity 
	 * Note that this function assumes that all the changes (new, modify,delete) must be 
	 * made into the person->emails structure.
	 * 
	 * Approach:  
	 * First loop through all the new values, if an existing, item exists modify it with the new
	 * values, else add the new item to the person object.
	 *      
	 * Second, loop through the existing list and delete any items that do not exist in the new list.
	 *
	 * @param newEmails
	 * @param existingEmails
	 * @param personMI
	 * @throws RemoteException
	 * @throws ServiceException
	 */
	private void updateEmailAddresses(List<EmailAddress> newEmails, List<EmailInterface> existingEmails, PersonInterface personMI) 
		throws RemoteException, ServiceException {
		
		// Each existing entry can be matched by one new address only.
		boolean[] used = new boolean[existingEmails.size()];
		//loop through the new emails
		for(EmailAddress newEmail : newEmails) {
			boolean found = false;
			//check to see if item exists
			for(int i = 0; i < existingEmails.size(); i++) {
				EmailInterface existingEmail = existingEmails.get(i);
				// Existing entries are matched to new ones by metadata Name against the plain type
				// value. A CUSTOM entry is created with its label as its Name, so it never matches
				// here and is added again on every update.
				if (!used[i] && existingEmail.getName().equals(newEmail.getType().value())) {
					used[i] = true;
					found = true;  					
					existingEmail.setAddress(newEmail.getValue());
					existingEmail.setEmailType(newEmail.getType().value());
					break;
				}
			}			

			//if not found create a new item
			if (!found) {
				addNewEmailAddress(newEmail, personMI);
			}
		}
		
		//Loop through existing emails. Entries added during the first pass are not in this list.
		for (int i = 0; i < existingEmails.size(); i++) {
			//if not matched in the first pass remove the existing item
			if (!used[i]) {
				//remove from the person object
				personMI.removeEmail(existingEmails.get(i));
			}
		}
	}	

	/**
	 * Delete all the existing addresses from the person.
	 * @param personMI
	 * @throws RemoteException
	 * @throws ServiceException
	 */
	private void deleteAllAddresses(PersonInterface personMI) throws RemoteException, ServiceException {
		List<LocationInterface> existingAddresses = personMI.getLocations();
		for(LocationInterface existingAddress : existingAddresses) {
			personMI.removeLocation(existingAddress);
		}
	}
	
	/**
	 * Adds a new address to the metadata
	 * @param address
	 * @param personMI
	 * @throws RemoteException
	 * @throws ServiceException 
	 */
	private void addNewAddress(Address address, PersonInterface personMI)
		throws RemoteException, ServiceException{
		//Create a new PersonLocation		
		
		String type = null;
		Address.Type addressType = address.getType();
		if (addressType == Address.Type.CUSTOM)
			type = address.getTypeLabel();
		if (type == null)
			type = addressType.value();
			
		// The resolved type becomes the location's Name, and updateAddresses matches on it.
		LocationInterface newLocation = (LocationInterface) metadataTemplate.makeNewMetadata(personMI.getRepository(), type, "Location");
		
		//add all the fields from the new address
		newLocation.setAddress(address.getStreet());
		newLocation.setCity(address.getLocality());
		newLocation.setArea(address.getRegion());
		newLocation.setCountry(address.getCountry());
		newLocation.setPostalCode(address.getPostalCode());
		newLocation.setLocationType(type);
		
		//add the address to person
		personMI.addLocation(newLocation);
	}	
	
	/**
	 * @param newAddresses
	 * @param existingAddresses
	 * @param personMI
	 * @throws RemoteException 
	 * @throws ServiceException 
	 */
	private void updateAddresses(List<Address> newAddresses, List<LocationInterface> existingAddresses, PersonInterface personMI) throws RemoteException, ServiceException {
		// Each existing location can be matched by one new address only.
		boolean[] used = new boolean[existingAddresses.size()];
		//loop through the new addresses
		for(Address newAddress : newAddresses) {
			boolean found = false;
			String type = null;
			if (newAddress.getType() == Address.Type.CUSTOM)
				type = newAddress.getTypeLabel();
			if (type == null)
				type = newAddress.getType().value();
			//check to see if item exists
			for(int i = 0; i < existingAddresses.size(); i++) {
				LocationInterface existingAddress = existingAddresses.get(i);
				// Matching is by the Name given when the location was created, which is the type
				// value or the custom label. Each existing location is updated by at most one
				// new address.
				if (!used[i] && existingAddress.getName().equals(type)) {
					found = true;
					used[i] = true;
					existingAddress.setAddress(newAddress.getStreet());
					existingAddress.setCity(newAddress.getLocality());
					existingAddress.setArea(newAddress.getRegion());
					existingAddress.setCountry(newAddress.getCountry());
					existingAddress.setPostalCode(newAddress.getPostalCode());
					// Writes the resolved type, the enum value or the custom label.
					existingAddress.setLocationType(type);
					break;
				}
			}			
			if (!found) {
				addNewAddress(newAddress, personMI);
			}
		}
		
		// Removal pass: any existing location not matched by a new address is detached from the
		// person.
		for (int i = 0; i < existingAddresses.size(); i++) {
			//remove the existing item from the person object
			if (!used[i]) {
				personMI.removeLocation(existingAddresses.get(i));
			}
		}
	}

	/**
	 * Delete all existing PhoneNumbers from the metadata.
	 * @param personMI
	 * @throws RemoteException 
	 * @throws ServiceException 
	 */
	private void deleteAllPhoneNumbers(PersonInterface personMI) throws RemoteException, ServiceException {
		List<PhoneNumberInterface> existingPhoneNumbers = personMI.getPhoneNumbers();
		for(PhoneNumberInterface existingPhoneNumber : existingPhoneNumbers) {
			personMI.removePhoneNumber(existingPhoneNumber);
		}		
	}
	
	/**
	 * Add a new PhoneNumber into the metadata.
	 * @param number
	 * @param personMI
	 * @throws RemoteException  
	 * @throws ServiceException 
	 */
	private void addNewPhoneNumber(PhoneNumber number, PersonInterface personMI)
		throws RemoteException, ServiceException{
		
		//Create a new PersonPhone		
		String type = null;
		PhoneNumber.Type phoneType = number.getType();
		if (phoneType == PhoneNumber.Type.CUSTOM)
			type = number.getTypeLabel();
		if (type == null)
			type = phoneType.value();
		
		// Phone entries are named by resolved type, like emails and locations, so later updates
		// can find them by Name.
		PhoneNumberInterface newPhoneNumber = (PhoneNumberInterface)metadataTemplate.makeNewMetadata(personMI.getRepository(), type, "Phone");
		
		//add all the fields from the new phone number
		newPhoneNumber.setNumber(number.getValue());
		newPhoneNumber.setPhoneType(type);
		
		//add the phone number to person
		personMI.addPhoneNumber(newPhoneNumber);
	}	
	
	/**
	 * @param newPhoneNumbers
	 * @param existingPhoneNumbers
	 * @param personMI
	 * @throws RemoteException
	 * @throws ServiceException
	 */
	private void updatePhoneNumbers(List<PhoneNumber> newPhoneNumbers, List<PhoneNumberInterface> existingPhoneNumbers, PersonInterface personMI) 
		throws RemoteException, ServiceException {
		
		// Each existing entry can be matched by one new number only.
		boolean[] used = new boolean[existingPhoneNumbers.size()];
		//loop through the new phone numbers
		for(PhoneNumber newPhoneNumber : newPhoneNumbers) {
			boolean found = false;
			//check to see if item exists
			for(int i = 0; i < existingPhoneNumbers.size(); i++) {
				PhoneNumberInterface existingPhoneNumber = existingPhoneNumbers.get(i);
				// The first unmatched existing entry with a matching Name is updated.
				if (!used[i] && existingPhoneNumber.getName().equals(newPhoneNumber.getType().value())) {
					used[i] = true;
					found = true;  					
					existingPhoneNumber.setNumber(newPhoneNumber.getValue());
					existingPhoneNumber.setPhoneType(newPhoneNumber.getType().value());
					break;
				}
			}			

			//if not found create a new item
			if (!found) {
				addNewPhoneNumber(newPhoneNumber, personMI);
			}
		}
		
		// Removal pass: existing numbers not matched by a new number are detached from the person.
		for (int i = 0; i < existingPhoneNumbers.size(); i++) {
			//remove the existing item from the person object
			if (!used[i]) {
				personMI.removePhoneNumber(existingPhoneNumbers.get(i));
			}
		}
	}	
}
