/*
 * Implements impersonation on top of stored delegations. impersonate looks up a delegation from
 * the caller to the named user that is in effect now, and builds a new Spring security context
 * from the delegator's stored or generated credentials. It then records an impersonation keyed by
 * the session identifier found in the new CAS token's principal attributes. getImpersonator,
 * getDelegation, isImpersonated and endImpersonation read that same identifier from a given
 * context to rebuild from, return, check or delete the record. Credentials are stored encoded
 * twice with SasPasswordString and decoded twice when read back. If the impersonated context comes
 * out public, one retry with a domain-patched subject is attempted.
 */
package com.ralnoro.svcs.authentication.impl;

import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.framework.annotation.services.ServerEnvironment;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.PasswordCredential;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.security.login.OMIServerPrincipal;
import com.ralnoro.services.security.login.PFSCredential;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.svcs.authentication.client.Delegation;
import com.ralnoro.svcs.authentication.client.ImpersonationService;
import com.ralnoro.svcs.authentication.client.LoginPreservingAuthenticationToken;
import com.ralnoro.svcs.authentication.client.SubjectMatter;
import com.ralnoro.svcs.authentication.dao.DelegationDao;
import com.ralnoro.svcs.authentication.dao.DelegationData;
import com.ralnoro.svcs.authentication.dao.ImpersonationDao;
import com.ralnoro.svcs.authentication.dao.ImpersonationData;
import com.ralnoro.svcs.authentication.helper.PasswordRecoveryUtil;
import com.ralnoro.svcs.authentication.helper.SpringSecurityContextFactory;
import com.ralnoro.svcs.authorization.impl.AuthorizationPrincipalUtilities;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Publishable
@Service
@ServerEnvironment
public class ImpersonationServiceImpl implements ImpersonationService
{
   /**
    * Deletes the impersonation record for the context's session identifier. It throws
    * IllegalArgumentException when the context holds no CAS token, and does nothing when the token
    * carries no identifier attribute.
    */
   @Override
   public void endImpersonation(SecurityContext impersonated)
   {
      String sasSessionId = extractSASSessionIdentifier(impersonated);
      if (null == sasSessionId) { return; }
      _impersonationDao.deleteImpersonationById(sasSessionId);
      return;
   }

   /**
    * Rebuilds the impersonator's context from the record that impersonate stored. With no stored
    * credentials it asks the trusted user's auth server for a generated password, and the returned
    * principal also replaces the login id. Encoded credentials are decoded twice, mirroring the
    * double encoding in impersonate; anything else is used as the plain password. A failed
    * generation or decode leaves the password null, and the context is still built with it.
    */
   @Override
   public SecurityContext getImpersonator(SecurityContext impersonated)
   {
      String sasSessionId = extractSASSessionIdentifier(impersonated);
      ImpersonationData impersonationData = _impersonationDao.getImpersonationById(sasSessionId);
      String impersonatorLoginId = impersonationData.getImpersonatorLoginId();
      Object impersonatorCredentials = impersonationData.getImpersonatorCredentials();
      String password = null;
      if (null == impersonatorCredentials)
      {
    	  try {
			UserIdentityInterface genid = null;
			ServerInterface si = _trustedUser.getAuthServer();
		    genid = si.generatePassword(impersonatorLoginId);
		    impersonatorLoginId = (String)genid.getPrincipal();
		    password = (String)genid.getCredential();
		} catch (RemoteException e) {
			 logger.warn("Unable to generate OTP for impersonator.", e);
		} catch (ServiceException e) {
			logger.warn("Unable to generate OTP for impersonator.", e);
		}
      }
      else if (SasPasswordString.isEncoded((String)impersonatorCredentials))
      {
	      try
	      {
	          password =
	             SasPasswordString.decode(SasPasswordString.decode((String)impersonatorCredentials));
	       }
	      catch (SasPasswordEncodingException e)
          {
             // Local logger that shadows the field; both log under the same class category.
             Logger logger = Logger.getLogger(ImpersonationServiceImpl.class);
             logger.warn("Unable to decode impersonator's credentials,", e);
          }
      }
      else		   
      {
          password = (String)impersonatorCredentials;
      }
      SecurityContext impersonatorSecurityContext =
         _springSecurityContextFactory.newSecurityContext(impersonatorLoginId, password, false);
      return impersonatorSecurityContext;
   }

   /**
    * Returns the delegation under which the context's session was impersonated, converted from the
    * stored record by DelegationServiceImpl.
    */
   @Override
   public Delegation getDelegation(SecurityContext impersonated)
   {
      String sasSessionId = extractSASSessionIdentifier(impersonated);
      ImpersonationData impersonationData = _impersonationDao.getImpersonationById(sasSessionId);
      DelegationData delegationData = impersonationData.getDelegationData();;
      Delegation delegation = DelegationServiceImpl.delegationDataToDelegation(delegationData);
      return delegation;
   }

   /**
    * Reports true only when a record exists for the context's session identifier.
    */
   @Override
   public boolean isImpersonated(SecurityContext securityContext)
   {
      try {
         String sasSessionId = extractSASSessionIdentifier(securityContext);
         ImpersonationData impersonationData = _impersonationDao.getImpersonationById(sasSessionId);
         if (null != impersonationData) { return true; }
         else { return false; }
      } catch (IllegalArgumentException iae) {
          //  A user cannot be deemed impersonated if they don't belong to the
          //  CASRealm (aka not using CASRealm)
          return false;
      }
   }

   /**
    * Login and password for the impersonated user are chosen in this order: stored delegator
    * credentials, decoded twice if encoded; else the stored subject's first PFSCredential with a
    * non-blank password; else a generated one-time password. If generation fails, this throws
    * IllegalArgumentException.
    */
   public SecurityContext impersonate(String impersonatedName)
   {
	  // The caller's current context is the impersonator, and its principal name is the key for
	  // the delegation lookup.
	  SecurityContext impersonator = DelegationServiceImpl.getSecurityContext();
	  Authentication impersonatorToken = impersonator.getAuthentication();
	  Object impersonatorPrincipal = impersonatorToken.getPrincipal();
	  String impersonatorName = AuthorizationPrincipalUtilities.getPrincipalName(impersonatorPrincipal);
      Set<DelegationData> delegationSet = _delegationDao.getDelegationsByPair(impersonatorName, impersonatedName);
      DelegationData delegationData = null;
      // Only the first delegation found in effect is used, so the iteration order of the returned
      // set decides which one wins when several overlap.
      for (DelegationData d : delegationSet)
      {
         if (isDelegationInEffect(d)) { delegationData = d; break; }
      }
      // No delegation covering the current time means the caller may not impersonate, reported as
      // IllegalArgumentException.
      if (delegationData == null) 
      { 
    	 throw new IllegalArgumentException(impersonatorName + " does not currently have permission to impersonate " + impersonatedName);
      }

      String impersonatedLoginId = delegationData.getDelegatorLoginId();
      Object impersonatedCredentials = delegationData.getDelegatorCredentials();
      if (logger.isDebugEnabled())
      {
         logger.debug("Creating security context for impersonated user " + impersonatedLoginId);
      }
      // Stored plain or encoded credentials take priority over the stored subject.
      if ( null != impersonatedCredentials )
      {
    	  String password = null;
   	      if (SasPasswordString.isEncoded((String)impersonatedCredentials))
    	  {
          	  try
          	  {
              	  password = 
                 	 SasPasswordString.decode(SasPasswordString.decode((String)impersonatedCredentials));  			   
          	  }
              catch (SasPasswordEncodingException e)
              {
            	  Logger logger = Logger.getLogger(ImpersonationServiceImpl.class);
            	  logger.warn("Unable to decode impersonated credentials,", e);
              }
    	  }
    	  else
    	  {
    		  password = (String)impersonatedCredentials;
    	  }
    	  // If decoding failed, password is null here and the context below is built with a null
    	  // credential.
    	  impersonatedCredentials = password;
      }
      else
      {
    	  // Without stored credentials, the subject's first PFSCredential may supply both login id
    	  // and password. getPassword returns null for a blank password, so that case falls
    	  // through to generation.
    	  SubjectMatter subjectMatter = delegationData.getDelegatorSubject();
     	  if (null != subjectMatter)
     	  {
    		  if (this.logger.isDebugEnabled())
    		  {
    			  this.logger.debug("Getting 9.3 style subject for impersonated user.");
    		  }
     		  PFSCredential cred = getCredentialFromSubject(subjectMatter);
     		  if (null != cred)
     		  {
     			  impersonatedLoginId = cred.getUserId();
     			  impersonatedCredentials = getPassword(cred); // may be null
     		  }
     	  }
     	  // Reached when there was no subject, no PFSCredential, or only a blank password.
     	  if ( null == impersonatedCredentials )
     	  {
     		  if (this.logger.isDebugEnabled())
     		  {
     			  this.logger.debug("Generating password for impersonated user.");
     		  }
     		  UserIdentityInterface genid = generatePassword(impersonatedLoginId);
    		  if (null == genid)
    		  {
    			  // Could not generate password.
    			  throw new IllegalArgumentException("Could not create security context for impersonated user.");
    		  }
    		  // The generated identity's principal replaces the login id, so the context is
    		  // created for the name the server returns.
    		  impersonatedLoginId = (String)genid.getPrincipal();
           	  impersonatedCredentials = genid.getCredential();
     	  }
    	  
      }
	  SecurityContext impersonatedSecurityContext = 
          _springSecurityContextFactory.newSecurityContext(impersonatedLoginId, 
             (String)impersonatedCredentials, false);
      
      // A ROLE_PUBLIC context built from a stored subject means the login resolved to the public
      // user. One patched retry follows, and the original context is kept unless the retry yields
      // a non-public one.
      if (userIsPublic(impersonatedSecurityContext) && delegationData.getDelegatorSubject() != null)
      {
     	  if (this.logger.isDebugEnabled())
     	  {
     		  this.logger.debug("Created public user from impersonated subject. Will attempt to patch and try again.");
     	  }
    	  SubjectMatter originalSubject = delegationData.getDelegatorSubject();
    	  SubjectMatter patchedSubject = patchSubject(originalSubject);
    	  if (null != patchedSubject)
    	  {
        	 PFSCredential patchedCred = getCredentialFromSubject(patchedSubject);
    		 if ( null == patchedCred )
    		 {
    	        throw new IllegalStateException("patched subject does not have a private credential");
    	     }
    		 String patchedLoginId = patchedCred.getUserId();
    		 String patchedCredential = getPassword(patchedCred); // may be null
    		 if (this.logger.isDebugEnabled())
    		 {
    			 this.logger.debug("Patched impersonated user name is " + patchedLoginId);
    		 }
             // A PFSCredential rebuilt by patchSubject has an empty password, so when it is the
             // one found, getPassword yields null and a one-time password is requested.
             if (null == patchedCredential)
             {
                UserIdentityInterface patchedGenid = generatePassword(patchedLoginId);
     		    if (null != patchedGenid)
     		    {
        			 if (this.logger.isDebugEnabled())
        			 {
        				 this.logger.debug("Generated password for impersonated user.");
        			 }
               		 patchedLoginId = (String)patchedGenid.getPrincipal();
              		 patchedCredential = (String)patchedGenid.getCredential();
     		    }
             }
        	 // If generation failed, the patched attempt is dropped and the public context built
        	 // above is returned.
        	 if (null != patchedLoginId && null != patchedCredential)
        	 {
        		  SecurityContext patchedCtx = 
        	          _springSecurityContextFactory.newSecurityContext(patchedLoginId, patchedCredential, false);
        		  if (!userIsPublic(patchedCtx))
        		  {
        			  if (this.logger.isDebugEnabled())
        			  {
        				  this.logger.debug("Replacing impersonated security context with patched context.");
        			  }
        			  impersonatedSecurityContext = patchedCtx;
        		  }
        	 }
    	  }
      }
	  // Captures the impersonator's own login so getImpersonator can switch back later. A
	  // recovered password is stored encoded twice, the outer layer base64, with plain text as the
	  // fallback. CAS and login-preserving tokens keep only the login id, so getImpersonator will
	  // generate a password.
	  String impersonatorLoginId = null;
	  Object impersonatorPassword = null;
	  PasswordCredential pwCred = _passwordRecoveryUtil.recoverUserNameAndPassword(impersonator);
	  if (null != pwCred)
	  {
		 impersonatorLoginId = pwCred.getUserName();
	     try
		 {
	    	 impersonatorPassword = SasPasswordString.encode("base64", SasPasswordString.encode(pwCred.getPassword()));
		 }
		 catch (SasPasswordEncodingException e)
		 {
			 this.logger.warn("Unable to encode impersonator's credentials,", e);
			 impersonatorPassword = pwCred.getPassword();
		 }
	  }
	  else if (impersonatorToken instanceof CasAuthenticationToken)
	  {
		  CasAuthenticationToken casToken = (CasAuthenticationToken)impersonatorToken;
		  impersonatorLoginId = casToken.getAssertion().getPrincipal().getName();
	  }
	  else if (impersonatorToken instanceof LoginPreservingAuthenticationToken)
	  {
		  LoginPreservingAuthenticationToken loginToken = 
			  (LoginPreservingAuthenticationToken)impersonatorToken;
		  impersonatorLoginId = loginToken.getLoginId();
	  }
	  Authentication impersonatedToken = impersonatedSecurityContext.getAuthentication();
      // A record is written only when the new context holds a CAS token, since its session
      // identifier attribute is the record key. For any other token, isImpersonated later reports
      // false.
      if (impersonatedToken instanceof CasAuthenticationToken)
      {
    	  CasAuthenticationToken casToken = (CasAuthenticationToken)impersonatedToken;
    	  Object value = casToken.getAssertion().getPrincipal().getAttributes().get(CAS_SESSION_ID);
    	  String sasSessionIdentifier = (String)value;
    	  ImpersonationData impersonationData = new ImpersonationData();
    	  impersonationData.setDelegationData(delegationData);
    	  impersonationData.setImpersonatorLoginId(impersonatorLoginId);
    	  impersonationData.setImpersonatorCredentials(impersonatorPassword);
    	  impersonationData.setSessionId(sasSessionIdentifier);
    	  impersonationData = _impersonationDao.createImpersonation(impersonationData);
      }
      return impersonatedSecurityContext;
   }

   @Autowired
   public void setDelegationDao(DelegationDao delegationDao)
   {
      _delegationDao = delegationDao;
   }

   @Autowired
   public void setImpersonationDao(ImpersonationDao impersonationDao)
   {
      _impersonationDao = impersonationDao;
   }

   @Autowired
   public void setSpringSecurityContextFactory(SpringSecurityContextFactory springSecurityContextFactory)
   {
      _springSecurityContextFactory = springSecurityContextFactory;
   }

   private final Logger logger = Logger.getLogger(ImpersonationServiceImpl.class);
   private SpringSecurityContextFactory _springSecurityContextFactory;
   private DelegationDao _delegationDao;
   private ImpersonationDao _impersonationDao;
   /**
    * Recovers the impersonator's user name and password from the caller's context in impersonate.
    */
   private PasswordRecoveryUtil _passwordRecoveryUtil;
   /**
    * Context of the bean qualified localSecuredUser; its auth server generates one-time passwords
    * for delegators and for the impersonator.
    */
   private UserContextInterface _trustedUser;
   
   @Autowired
   public void setPasswordRecoveryUtil(PasswordRecoveryUtil passwordRecoveryUtil)
   {
	   _passwordRecoveryUtil = passwordRecoveryUtil;
   }
   
   @Autowired
   public void setTrustedUser(@Qualifier("localSecuredUser") UserContextInterface trustedUser)
   {
	   _trustedUser = trustedUser;
   }


   /**
    * A missing start date counts as already started and a missing expiration as never ending. The
    * window includes its start but excludes its expiration: with start 1000 and expiration 2000
    * ms, now 1999 is in effect but 2000 is not.
    */
   private boolean isDelegationInEffect(DelegationData delegationData)
   {
     long now = System.currentTimeMillis();
     Date startDate = delegationData.getStartDate();
     long start = (startDate != null) ? startDate.getTime() : Long.MIN_VALUE;
     Date expirationDate = delegationData.getExpirationDate();
     long expiration = (expirationDate != null) ? expirationDate.getTime() : Long.MAX_VALUE;
     return (start <= now) && (now < expiration);
   }
   
   /**
    * Returns the server-generated identity for userName, or null after logging a warning when the
    * remote call or service fails; callers decide whether null is fatal.
    */
   private UserIdentityInterface generatePassword(String userName)
   {
	   try
	   {
		   ServerInterface si = _trustedUser.getAuthServer();
           return si.generatePassword(userName);
	   }
	   catch (RemoteException e)
	   {
		   logger.warn("Unable to generate OTP for delegator.", e);
	   }
	   catch (ServiceException e)
	   {
		   logger.warn("Unable to generate OTP for delegator.", e);
	   }
  
	   return null;
   }
   
   /**
    * Copies the subject, prefixing the server principal's domain to each PFSCredential in the same
    * auth domain whose bare name matches the server's resolved name. Returns null if no server
    * principal exists, its name is unknown, its user id has no domain, or nothing changed.
    * Example: server user id corp\jdoe and credential jdoe give corp\jdoe.
    */
   private SubjectMatter patchSubject(SubjectMatter originalSubject)
   {
	   // Find the server principal among the subject's principals
	   List<Principal> principalLst = originalSubject.getPrincipals();
	   OMIServerPrincipal serverPrincipal = null;
	   for (Principal principal : principalLst)
	   {
		   if (principal instanceof OMIServerPrincipal)
		   {
			   serverPrincipal = (OMIServerPrincipal)principal;
			   break;
		   }
	   }
	   if (serverPrincipal == null)
	   {
		   if (this.logger.isDebugEnabled())
		   {
			   this.logger.debug("Cannot patch subject. No server principal.");
		   }
		   return null;
	   }
	   if ("unknown".equals(serverPrincipal.getName())) /* magic string value */
	   {
		   if (this.logger.isDebugEnabled())
		   {
			   this.logger.debug("Cannot patch subject. It was originally for a public user.");
		   }
		   return null; // The logged-in user really is anonymous
	   }
	   
	   String resolvedName = serverPrincipal.getUserId();
	   String[] normalizedName = normalizeUserId(resolvedName);
	   // A one-element result means neither the backslash nor the at-sign form applied, so there
	   // is no domain to add.
	   if (normalizedName == null || normalizedName.length == 1)
	   {
		   if (this.logger.isDebugEnabled())
		   {
			   this.logger.debug("Cannot patch subject. The resolved user name does not include a domain.");
		   }
		   return null;
	   }
	   
	   String serverAuthDomain = serverPrincipal.getDomain();
	   List<Object> privateCredentialLst = originalSubject.getPrivateCredentials();
	   Set<Object> patchedPrivateCredentialSet = new HashSet<Object>();
	   boolean patched = false;
	   for (Object privateCredential : privateCredentialLst)
	   {
		   // Keep credentials other than PFSCredentials unchanged
		   if (!(privateCredential instanceof PFSCredential))
		   {
			   patchedPrivateCredentialSet.add(privateCredential);
			   continue;
		   }
		   
		   PFSCredential pfsCredential = (PFSCredential)privateCredential;
		   
		   // See if they are in the same authentication domain
		   String credentialAuthDomain = pfsCredential.getDomain();
		   // Null-safe comparison of the two auth domains; credentials from another domain are
		   // carried over unchanged.
		   if (serverAuthDomain != null ? !serverAuthDomain.equals(credentialAuthDomain) :
			   credentialAuthDomain != null)
		   {
			   patchedPrivateCredentialSet.add(privateCredential);
			   continue;
		   }
		   
		   // See if the user names match
		   String credentialName = pfsCredential.getUserId();
		   String[] normalizedCredentialName = normalizeUserId(credentialName);
		   // Credentials whose user id already splits into name and domain, or whose bare name
		   // differs, are kept as they are.
		   if (normalizedCredentialName == null || normalizedCredentialName.length == 2 ||
			   !normalizedName[0].equals(normalizedCredentialName[0]))
		   {
			   patchedPrivateCredentialSet.add(privateCredential);
			   continue;
		   }
		   
		   // Patch the credential's name so it explicitly contains the server's resolved domain
		   String patchedCredentialName = normalizedName[1] + "\\" + credentialName;
		   PFSCredential patchedCredential = 
			   new PFSCredential(patchedCredentialName, "", credentialAuthDomain);
		   patchedPrivateCredentialSet.add(patchedCredential);
		   patched = true;
		   if (this.logger.isDebugEnabled())
		   {
			   this.logger.debug("Replacing credential name " + credentialName + " with " + patchedCredentialName);
		   }
	   }
	   if (!patched)
	   {
		   if (this.logger.isDebugEnabled())
		   {
			   this.logger.debug("Cannot patch subject. No private credentials to patch.");
		   }
	       return null;
	   }
	   // The patched Subject is created read-only, because the first argument is true, with the
	   // original principals and public credentials.
	   Set<Principal> principalSet = new HashSet<Principal>(principalLst);
	   Set<Object> publicCredentialSet = new HashSet<Object>(originalSubject.getPublicCredentials());
	   Subject patchedSubject = new Subject(true, principalSet, publicCredentialSet, patchedPrivateCredentialSet);
	   return new SubjectMatter(patchedSubject);
   }

   /**
    * Throws IllegalArgumentException for a missing or non-CAS token and returns null when the
    * attribute is absent; a non-String attribute value would throw ClassCastException at the cast.
    */
   private static String extractSASSessionIdentifier(SecurityContext securityContext)
   {
      Authentication authToken = securityContext.getAuthentication();
      if (null == authToken || !(authToken instanceof CasAuthenticationToken))
      {
         throw new IllegalArgumentException(
            "The security context does not represent an impersonated user");
      }
      CasAuthenticationToken casToken = (CasAuthenticationToken)authToken;
      Object value = casToken.getAssertion().getPrincipal().getAttributes().get(CAS_SESSION_ID);
      return (String)value;
   }

   /**
    * True when any granted authority is named ROLE_PUBLIC; a null authority collection counts as
    * not public.
    */
   private static boolean userIsPublic(SecurityContext ctx)
   {
	   Authentication token = ctx.getAuthentication();
	   Collection<? extends GrantedAuthority> authorityBag = token.getAuthorities();
	   if (null == authorityBag) { return false; }
	   for (GrantedAuthority authority : authorityBag)
	   {
		   String authorityName = authority.getAuthority();
		   if (PUBLIC_ROLE_NAME.equals(authorityName)) { return true; }
	   }
	   return false;      
   }
   
   /**
    * Returns the first PFSCredential in the subject's private credential list, or null if there is
    * none.
    */
   private static PFSCredential getCredentialFromSubject(SubjectMatter subject)
   {
	   List<Object> credentialLst = subject.getPrivateCredentials();
	   for (Object p : credentialLst)
	   {
		   if (p instanceof PFSCredential)
		   {
			   return (PFSCredential)p;
		   }
	   }
	   return null;
   }
   
   /**
    * Maps null, empty or whitespace-only passwords to null so that callers treat them as missing.
    */
   private static String getPassword(PFSCredential cred)
   {
      String password = cred.getPassword();
      return StringUtils.hasText(password) ? password : null;
   }
   
   /**
    * Splits a user id into {name, domain}, trying domain\name first and then name@domain; the
    * separator needs text on both sides. Other ids, such as \jdoe or jdoe@, return a one-element
    * array holding the whole id, and null maps to null. Example: corp\jdoe gives {jdoe, corp}.
    */
   private static String[] normalizeUserId(String userId)
   {
	   if (userId == null)
	   {
		   return null;
	   }
	   int bsIndex = userId.indexOf("\\");
	   if (bsIndex > 0 && userId.length() > (bsIndex + 1))
	   {
		   String domain = userId.substring(0, bsIndex);
		   String name = userId.substring(bsIndex + 1);
		   return new String[]{name, domain};
	   }
	   int atIndex = userId.indexOf("@");
	   if (atIndex > 0 && userId.length() > (atIndex + 1))
	   {
		   String name = userId.substring(0, atIndex);
		   String domain = userId.substring(atIndex + 1);
		   return new String[]{name, domain};
	   }
	   return new String[]{userId};
   }
   
   private static final String PUBLIC_ROLE_NAME = "ROLE_PUBLIC";
   private static final String CAS_SESSION_ID = "SAS_SESSION_IDENTIFIER";
}
