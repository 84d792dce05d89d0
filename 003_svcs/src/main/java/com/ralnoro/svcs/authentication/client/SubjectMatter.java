/*
 * Copies a Subject's three sets into lists at construction, so the content can be serialized and
 * read back later, for example as the delegator's Subject stored in DelegationData.
 */
package com.ralnoro.svcs.authentication.client;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.Subject;

/**
 * The serializable content of a sign-in Subject: its principals and its public and private credentials.
 */
public class SubjectMatter implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final List<Principal> principals;
    private final List<Object> publicCredentials;
    private final List<Object> privateCredentials;

    public SubjectMatter(Subject subject)
    {
        // The lists are snapshots: later additions to or removals from the Subject's sets don't
        // reach them, but the getters hand out these same lists, so a caller's changes do.
        principals = new ArrayList<Principal>(subject.getPrincipals());
        publicCredentials = new ArrayList<Object>(subject.getPublicCredentials());
        privateCredentials = new ArrayList<Object>(subject.getPrivateCredentials());
    }

    public List<Principal> getPrincipals() { return principals; }

    public List<Object> getPublicCredentials() { return publicCredentials; }

    public List<Object> getPrivateCredentials() { return privateCredentials; }
}
