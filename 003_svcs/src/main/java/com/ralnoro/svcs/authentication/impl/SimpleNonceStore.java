/*
 * Guards against replayed nonces. validateNonce parses an xsd:dateTime created timestamp and
 * rejects it if it is older than the configured duration. It also rejects a nonce value already
 * held in the shared map, and otherwise stores the nonce with an expiry time. A daemon Timer runs
 * NonceExpiryTimerTask every 30 seconds to drop expired entries, and the task cancels the timer
 * once the map is empty; validateNonce and setNonceValidationEnabled start a new timer when one is
 * needed. Enablement and duration come from the "SecurityTokenService" registry entry at
 * construction and can later be changed through JMX attributes.
 */
package com.ralnoro.svcs.authentication.impl;

import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.registry.client.RegisteredService;
import com.ralnoro.svcs.registry.client.ServiceRegistryInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;
import org.springframework.util.Assert;

/**
 * A simple, unbounded nonce store that stores nonces in an internal 
 * data map. It is NOT recommended that this implementation be used 
 * in production environments in which valid nonce count can grow
 * unchecked eating up memory. 
 */
@ManagedResource(
    description = "Nonce store management bean used to control runtime " +
        "nonce storage for target Web services authenticated via STS.")
public class SimpleNonceStore implements InitializingBean {

    /**
     * Keys are random UUIDs, not nonce values, so a lookup by nonce scans every stored value. The
     * map is supplied by the caller and may already hold entries.
     */
    private final Map<String, Nonce> nonceCache;
    /**
     * Held in milliseconds, while the JMX accessors convert to and from seconds. It serves both as
     * the maximum age of a created timestamp and as the lifetime of a stored nonce.
     */
    private int _nonceDuration = 5*60*1000; // 5 minute default
    private boolean _nonceValidationEnabled = true;
    /**
     * Null while no expiry sweep is scheduled; startMonitor assigns it and the cancel paths in the
     * setter and the task reset it.
     */
    private Timer _timer;
    private static final Logger _logger = Logger.getLogger(SimpleNonceStore.class);
    /**
     * Delay in milliseconds between now and the first sweep.
     */
    private static final int SCHEDULE_PERIOD = 30 * 1000;

    //==================================================
    //  Constructor
    //==================================================
    
    public SimpleNonceStore(Map<String, Nonce> nonceCache,
                            ServiceRegistryInterface serviceRegistry,
                            UserContextInterface privUser) {
        Assert.notNull(nonceCache, "nonceCache must not be null.");
        Assert.notNull(serviceRegistry, "serviceRegistry must not be null.");
        Assert.notNull(privUser, "securedUser must not be null.");
        
        this.nonceCache = nonceCache;
        
        // look up the STS settings under a temporary pre-authenticated identity
        RegisteredService sts = null;
        // The caller's authentication is saved so the finally block can restore it, which leaves
        // the caller's security context unchanged even if the registry lookup throws.
        Authentication before = SecurityContextHolder.getContext().getAuthentication();
        try {
            // The registry lookup runs under a pre-authenticated token with no authorities in
            // place of the caller's authentication.
            SecurityContextHolder.getContext().setAuthentication(new PreAuthenticatedAuthenticationToken("", null, new ArrayList<>()));
            sts = serviceRegistry.getService("SecurityTokenService");
        } finally {
            SecurityContextHolder.getContext().setAuthentication(before);
        }

        // With no STS entry the defaults stand: validation is enabled and the duration is 5
        // minutes.
        if (sts != null) {
            String strNonceValidationEnabled = sts.getProperty("NonceValidationEnabled");
            if (strNonceValidationEnabled != null) {
                _nonceValidationEnabled = Boolean.parseBoolean(strNonceValidationEnabled);
            }
            
            if (_nonceValidationEnabled) {
                String strNonceDuration = sts.getProperty("NonceDuration");
                if (strNonceDuration != null) {
                    try {
                        int i = Integer.parseInt(strNonceDuration);
                        // The registry value is in seconds, so "120" becomes 120000 ms. A
                        // non-numeric value keeps the 5-minute default.
                        _nonceDuration = i * 1000;
                    } catch (NumberFormatException nfe) {
                        // use default value
                    }
                }
            }
        } 
        
        // The monitor starts here only if the supplied map already holds nonces; with an empty map
        // it waits for the first accepted nonce.
        if (_nonceValidationEnabled && nonceCache.size() > 0) {
            //run the timer
            startMonitor();
        }
        
    }
    
    //==================================================
    //  Public Interface Methods
    //==================================================
    
    /**
     * Validates the nonce against the STS nonce cache.
     */
    public void validateNonce(String nonce, String createdTime) {
        // When validation is disabled, any nonce and timestamp pass without checks and nothing is
        // stored.
        if (getNonceValidationEnabled()) {
            //first check if the created time has expired
            Date ctDate = null;
            try {
                // Only a DatatypeFactory configuration failure is rewrapped; malformed timestamp
                // text makes newXMLGregorianCalendar throw its own exception, which propagates to
                // the caller.
                XMLGregorianCalendar cal = 
                    DatatypeFactory.newInstance().newXMLGregorianCalendar(createdTime);
                ctDate = cal.toGregorianCalendar().getTime();
            } catch (DatatypeConfigurationException e) {
                throw new RuntimeException("Invalid created timestamp.");
            }
            
            // With the 300000 ms default, a timestamp created at 12:00:00 is rejected from just
            // after 12:05:00 on. A timestamp in the future passes this check.
            if ((ctDate.getTime() + _nonceDuration) < System.currentTimeMillis()) {
                throw new RuntimeException("Created timestamp is out-dated: " + ctDate.toString());
            }
            
            // this lock prevents a possible race condition on adding a 
            // nonce to the nonce cache in an async environment.
            synchronized(this) {
                // The replay check and the put share one monitor, so two concurrent requests
                // carrying the same nonce cannot both pass.
                if (containsNonce(nonce)) {
                    throw new RuntimeException("Reject nonce replay.");
                }
            
                //add to the cache
                String key = UUID.randomUUID().toString();
                
                // Expiry counts from acceptance time, not from the created timestamp, so an
                // accepted nonce stays stored for the full duration.
                Date expiresTime = new Date();
                expiresTime.setTime(expiresTime.getTime() + _nonceDuration);
                Nonce n = new Nonce(nonce, expiresTime);
                nonceCache.put(key, n);

                if (_logger.isDebugEnabled()) {
                    int size = nonceCache.size();
                    _logger.debug("Added nonce to store: " + nonce + ", count=" + size);
                }
                // The task may have cancelled the timer after emptying the map; a new one is
                // started so this entry still gets swept.
                if (_timer == null) {
                    //run the timer
                    startMonitor();
                } 
            }
        }        
    }
    
    //==================================================
    //  Support Methods
    //==================================================
    public boolean containsNonce(String nonce) {
        // This is a linear scan over every stored nonce, using case-sensitive equals.
        for (Nonce cachedNonce : nonceCache.values()) {
            if (cachedNonce.getNonce().equals(nonce)) {
                return true;
            }
        }
        return false;
    }

    @ManagedAttribute(description = "Nonce validation enablement.")
    public synchronized void setNonceValidationEnabled(boolean nonceValidationEnabled) {
        // The checks below read the old enablement value, so the field assignment must stay after
        // them. Enabling with an empty map starts no timer; the next accepted nonce starts it.
        if (nonceValidationEnabled) {
            //only start if currently disabled and there are nonces in the cache
            if (!getNonceValidationEnabled() && !nonceCache.isEmpty()) {
                //start timer
                startMonitor();
            }
        } else {
            //only stop if currently enabled and the timer has been started
            if (getNonceValidationEnabled() && null != _timer) {
                // Cancelling stops the sweeps, but stored nonces stay in the map until validation
                // is re-enabled or purgeNonces clears them.
                _timer.cancel();
                _timer = null;
            }
        }

        //do the critical variable assignment
        _nonceValidationEnabled = nonceValidationEnabled;
    }

    @ManagedAttribute
    public boolean getNonceValidationEnabled() {
        return _nonceValidationEnabled;
    }

    @ManagedAttribute(description = "Nonce duration in seconds.")
    public void setNonceDuration(int nonceDuration) {
        // Takes seconds and stores milliseconds. Only nonces accepted afterwards see the new
        // value, because stored expiry times are already fixed.
        _nonceDuration = (nonceDuration * 1000);
    }

    @ManagedAttribute
    public int getNonceDuration() {
        return (_nonceDuration / 1000);
    }

    @ManagedAttribute(description = "Nonce count.")
    public int getNonceCount() {
        int count = 0;
        // Reports 0 while validation is disabled, even if entries remain in the map.
        if (_nonceValidationEnabled) {
            count = nonceCache.size();
        }
        return count;
    }
    
    @ManagedOperation(description = "Purge nonces from store.")
    public synchronized void purgeNonces() {
        if (_logger.isDebugEnabled())
            _logger.debug("Purging nonces.");
        // The timer keeps running after the clear; its next sweep finds the map empty and cancels
        // itself.
        nonceCache.clear();
    }

    private void startMonitor() {
        // The daemon flag keeps this thread from holding the JVM open. Each call creates a new
        // Timer and overwrites the field, so callers invoke it only when no timer is held.
        _timer = new Timer("com.ralnoro.svcs.authenticaton NonceExpiration-Monitor", true);

        //create start time by adding 30 seconds to current time
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MILLISECOND, SCHEDULE_PERIOD);

        // The first run is 30 seconds from now, and later runs follow at a fixed delay of 30000 ms
        // after each one.
        _timer.schedule(new NonceExpiryTimerTask(this), calendar.getTime(), 30000);
    }

    /**
     * Clean up the resources used by this object.
     */
    public void destroy() {
        // Stops any scheduled sweep and leaves the map contents as they are.
        if (_timer != null) {
            _timer.cancel();
        }
    }

    //===================================================================================================
    //  Inner Class Definition
    //===================================================================================================

    /**
     * A TimerTask that removes expired nonces from the nonce store and stops
     * the timer once the store is empty.
     */
    public class NonceExpiryTimerTask extends TimerTask {
        private final SimpleNonceStore _thisStore;

        //=======================
        // Constructor
        //=======================

        public NonceExpiryTimerTask(SimpleNonceStore store) {
            _thisStore = store;
        }

        //=======================
        // TimerTask Implementation
        //=======================
        @Override public void run() {
            // The task locks the same monitor as validateNonce and the synchronized setters,
            // because startMonitor passes the store itself, so a sweep never interleaves with an
            // add or a purge.
            synchronized (_thisStore) {
                Iterator<Map.Entry<String, Nonce>> keysIter = 
                    nonceCache.entrySet().iterator();
                
                while (keysIter.hasNext()) {
                    Map.Entry<String, Nonce> entry = keysIter.next();
                    
                    if (entry.getValue().isExpired()) {
                        // Removing through the iterator is what lets entries be deleted during the
                        // traversal.
                        keysIter.remove();
                        if (_logger.isDebugEnabled()) {
                            _logger.debug("Removed expired nonce from store: " + 
                                          entry.getValue().getNonce());                        
                        }
                    }
                } // while
     
                // stop timer if there are not nonces left in the cache
                if (nonceCache.isEmpty()) {
                    // _timer is the enclosing store's field. Cancelling from inside the task ends
                    // the timer thread after this run, and the null lets validateNonce start a
                    // fresh timer.
                    _timer.cancel();
                    _timer = null;
                }
            }
        }
    }

    /**
     * Nothing to initialise here; all configuration is done in the constructor.
     */
    public void afterPropertiesSet() throws Exception {
        
    }

}
