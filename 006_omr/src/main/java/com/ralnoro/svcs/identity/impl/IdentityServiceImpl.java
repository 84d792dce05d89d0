package com.ralnoro.svcs.identity.impl;

import com.ralnoro.svcs.identity.client.IdentityService;
import com.ralnoro.svcs.identity.client.User;
import com.ralnoro.svcs.identity.dao.IdentityInformationDAO;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * The signed-in user: the name of the Spring Security authentication of the thread, looked up
 * in the identity store.
 */
public class IdentityServiceImpl implements IdentityService {

    private IdentityInformationDAO identityInformationDAO;

    public void setIdentityInformationDAO(IdentityInformationDAO identityInformationDAO) {
        this.identityInformationDAO = identityInformationDAO;
    }

    @Override
    public User getCurrentUser() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // No authentication gives null, and so does a name the store doesn't hold; descriptorBased
        // is true here, unlike getUser.
        return authentication == null ? null : identityInformationDAO.findUser(authentication.getName(), true);
    }
}
