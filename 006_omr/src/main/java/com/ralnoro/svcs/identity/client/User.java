/*
 * A user identity that extends the shared identity with a title and three contact lists. Each list
 * starts empty and grows only through its add method or through the list its getter returns.
 */
package com.ralnoro.svcs.identity.client;

import java.util.ArrayList;
import java.util.List;

/**
 * A user (metadata Person of public type User), with title and contact details.
 */
public class User extends Identity {

    private static final long serialVersionUID = 1L;

    private String title;
    /**
     * The getter returns this list itself, not a copy, so a caller that changes the returned list
     * changes the user.
     */
    private List<EmailAddress> emailAddresses = new ArrayList<EmailAddress>();
    private List<Address> addresses = new ArrayList<Address>();
    private List<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>();

    public User(String name, String displayName) {
        super(name, displayName);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<EmailAddress> getUserEmailAddresses() {
        return emailAddresses;
    }

    /**
     * Appends without checking for null or duplicates, so the same address can be listed twice;
     * the other two add methods behave the same way.
     */
    public void addUserEmailAddress(EmailAddress emailAddress) {
        emailAddresses.add(emailAddress);
    }

    public List<Address> getUserAddresses() {
        return addresses;
    }

    public void addUserAddress(Address address) {
        addresses.add(address);
    }

    public List<PhoneNumber> getUserPhoneNumbers() {
        return phoneNumbers;
    }

    public void addUserPhoneNumber(PhoneNumber phoneNumber) {
        phoneNumbers.add(phoneNumber);
    }
}
