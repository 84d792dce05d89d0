/*
 * Holds default values, as strings, for enterprise configuration properties. These cover the job
 * queue's thread counts, flags for role-based security, job persistence and a trigger handler, and
 * the name of an execution-queue algorithm. The thread defaults for each server type are private
 * and reach other code only through an array of name/value pairs. Callers read each pair through
 * its two getters. Nothing here parses or checks the values, so turning them into numbers or
 * booleans is left to whoever reads them.
 */
package com.ralnoro.svcs.jobexecution.dao;

/**
 * Enterprise configuration property defaults.
 *
 */
class EnterpriseConfigurationDefaults {
   // Define configuration property default values.
   static final String CONFIG_PROPERTY_JOB_QUEUE_MINTHREADS_DEFAULT              = "5";
   /**
    * The queue defaults to a minimum of 5 and a maximum of 30 threads, so the minimum stays at or
    * below the maximum.
    */
   static final String CONFIG_PROPERTY_JOB_QUEUE_MAXTHREADS_DEFAULT              = "30";
   /**
    * Boolean.toString gives the text "false" or "true", which Boolean.parseBoolean reads back to
    * the same value.
    */
   static final String CONFIG_PROPERTY_ROLEBASED_SECURITY_DEFAULT                = Boolean.FALSE.toString();
   static final String CONFIG_PROPERTY_JOB_PERSISTENCE_DEFAULT                   = Boolean.TRUE.toString();
   static final String CONFIG_PROPERTY_DIP_TRIGGER_HANDLER_DEFAULT               = Boolean.TRUE.toString();
   static final String CONFIG_PROPERTY_EXECQ_ALGORITHM_DEFAULT                   = "cost";

   // Declare thread configuration property default values for logical server types (e.g Stored process server, etc.)
   private static final String CONFIG_PROPERTY_EXEC_QUEUE_WORKSPACE_SERVER_MINTHREADS_DEFAULT        = "1";
   /**
    * Each server type defaults to a minimum of one thread, with maxima of 10, 12 and 10.
    */
   private static final String CONFIG_PROPERTY_EXEC_QUEUE_WORKSPACE_SERVER_MAXTHREADS_DEFAULT        = "10";
   private static final String CONFIG_PROPERTY_EXEC_QUEUE_STOREDPROCESS_SERVER_MINTHREADS_DEFAULT   = "1";
   private static final String CONFIG_PROPERTY_EXEC_QUEUE_STOREDPROCESS_SERVER_MAXTHREADS_DEFAULT   = "12";
   private static final String CONFIG_PROPERTY_EXEC_QUEUE_POOLED_WORKSPACE_SERVER_MINTHREADS_DEFAULT= "1";
   private static final String CONFIG_PROPERTY_EXEC_QUEUE_POOLED_WORKSPACE_SERVER_MAXTHREADS_DEFAULT= "10";

   /**
    * Written as a literal, but it gives the same text as Boolean.TRUE.toString().
    */
   static final String CONFIG_PROPERTY_EXEC_QUEUE_IS_INTERACTIVE_DEFAULT         = "true";
   /**
    * Holds six pairs, a minthreads entry and then a maxthreads entry for each of three server
    * types. The names are dotted suffixes used exactly as written.
    */
   static final EnterpriseConfigurationDefaults[] CONFIG_PROPERTY_EXEC_QUEUE_DEFAULTS = {
      new EnterpriseConfigurationDefaults ("workspaceserver.minthreads",        CONFIG_PROPERTY_EXEC_QUEUE_WORKSPACE_SERVER_MINTHREADS_DEFAULT),
      new EnterpriseConfigurationDefaults ("workspaceserver.maxthreads",        CONFIG_PROPERTY_EXEC_QUEUE_WORKSPACE_SERVER_MAXTHREADS_DEFAULT),
      new EnterpriseConfigurationDefaults ("storedprocessserver.minthreads",    CONFIG_PROPERTY_EXEC_QUEUE_STOREDPROCESS_SERVER_MINTHREADS_DEFAULT),
      new EnterpriseConfigurationDefaults ("storedprocessserver.maxthreads",    CONFIG_PROPERTY_EXEC_QUEUE_STOREDPROCESS_SERVER_MAXTHREADS_DEFAULT),
      new EnterpriseConfigurationDefaults ("pooledworkspaceserver.minthreads",  CONFIG_PROPERTY_EXEC_QUEUE_POOLED_WORKSPACE_SERVER_MINTHREADS_DEFAULT),
      new EnterpriseConfigurationDefaults ("pooledworkspaceserver.maxthreads",  CONFIG_PROPERTY_EXEC_QUEUE_POOLED_WORKSPACE_SERVER_MAXTHREADS_DEFAULT),
   }; 

   // Declare class members.
   private final String _name;
   private final String _value;

   // Define the class constructor.
   public EnterpriseConfigurationDefaults(final String propertyName, final String propertyValue) {
      // Neither argument is checked, so a null name or value is stored as it is.
      _name  = propertyName;
      _value = propertyValue;
   }

   // Define class methods.

   /**
    * Gets the property name.
    *
    * @return The property name.
    */
   public String getName() {
      return _name;
   }

   /**
    * Gets the property value.
    *
    * @return The property value.
    */
   public String getValue() {
      return _value;
   }
}
