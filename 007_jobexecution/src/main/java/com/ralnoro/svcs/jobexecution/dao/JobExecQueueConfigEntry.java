package com.ralnoro.svcs.jobexecution.dao;

import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.svcs.jobexecution.client.LogicalServerEnum;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Entry for a job queue configuration.
 *
 */
public class JobExecQueueConfigEntry {
   /** 
    * Synonyms for server types 
    */
   @Deprecated
   public static final int WORKSPACE_SERVER_TYPE          = LogicalServerEnum.WORKSPACE.getType();
   @Deprecated
   public static final int STOREDPROCESS_SERVER_TYPE      = LogicalServerEnum.STORED_PROCESS.getType();
   @Deprecated
   public static final int POOLED_WORKSPACE_SERVER_TYPE   = LogicalServerEnum.POOLED_WORKSPACE.getType();

   @Deprecated
   public static final String SERVER_TYPE_NAME_WORKSPACE  = "workspace";
   @Deprecated
   public static final String SERVER_TYPE_NAME_STOREDPROCESS = "storedprocess";
   @Deprecated
   public static final String SERVER_TYPE_NAME_POOLEDWORKSPACE = "pooledworkspace";


   /**
    * List order sets the order of getServerTypes and getServerTypeNames. The same index in both
    * arrays refers to the same server type.
    */
   private static final List<LogicalServerEnum> LOGICAL_SERVER_ENUMS = Arrays.asList (
         LogicalServerEnum.WORKSPACE,
         LogicalServerEnum.STORED_PROCESS,
         LogicalServerEnum.POOLED_WORKSPACE);

   // Declare class members.
   private String _serverContextName;
   private String _logicalServerName;
   private LogicalServerInterface _logicalServer;
   private int _serverType;
   private boolean _isInteractive;
   private int _minThreads;
   private int _maxThreads;
   private Set<String> _resources;

   /**
    * Constructs a new instance of a <code>JobExecQueueConfigEntry</code> object.
    * 
    * @param serverContextName The server context name.
    * @param logicalServerName The server name.
    * @param logicalServer The logical server.
    * @param serverType The server type.
    * @param isInteractive Whether this queue is interactive.
    * @param minThreads The minimum number of threads.
    * @param maxThreads The maximum number of threads.
    * @param resources The resources.
    */
   public JobExecQueueConfigEntry(final String serverContextName, final String logicalServerName, final LogicalServerInterface logicalServer,
         final int serverType, final boolean isInteractive, final int minThreads, final int maxThreads, final Set<String> resources) { 
      // The setters are final, so these calls cannot be overridden by a subclass. Thread counts go
      // through setMinMaxThreads so min and max are checked together. An invalid count throws
      // IllegalArgumentException before the resources are set.
      setServerContextName (serverContextName);
      setLogicalServerName (logicalServerName);
      setLogicalServer     (logicalServer);
      setServerType        (serverType);
      setIsInteractive     (isInteractive);
      setMinMaxThreads     (minThreads, maxThreads);
      setResources         (resources);
   }

   /**
    * Sets the server context name.
    * 
    * @param serverContextName The server context name.
    */
   public final void setServerContextName (final String serverContextName) { 
      _serverContextName = serverContextName;
   }

   /**
    * Gets the server context name.
    *
    * @return The server context name.
    */
   public String getServerContextName() { 
      return _serverContextName;
   }

   /**
    * Sets the logical server name.
    * 
    * @param logicalServerName The logical server name.
    */
   public final void setLogicalServerName (final String logicalServerName) { 
      _logicalServerName = logicalServerName;
   }

   /**
    * Gets the logical server name.
    *
    * @return The logical server name.
    */
   public String getLogicalServerName() { 
      return _logicalServerName;
   }

   /**
    * Sets the LogicalServer associated with this execqueue entry 
    * <em>(optional)</em>.
    * 
    * @param logicalServer the logicalServer interface associated with this entry.
    */
   public final void setLogicalServer (final LogicalServerInterface logicalServer) { 
      _logicalServer = logicalServer;
   }

   /**
    * Gets the logical server that is associated with this execqueue entry.
    *
    * @return The logical server interface associated with this entry.
    */
   public LogicalServerInterface getLogicalServer() { 
      return _logicalServer;
   }

   /**
    * Sets the server type.
    * 
    * @param serverType The server type.
    */
   public final void setServerType (final int serverType) { 
      _serverType = serverType;
   }

   /**
    * Gets the server type.
    *
    * @return The server type.
    */
   public int getServerType() { 
      return _serverType;
   }

   /**
    * Return an int array with the numeric server types.
    * @return  an int array with the numeric server types.
    */
   public static int[] getServerTypes () {
      // Builds a new array on every call, so callers may change it without affecting this class.
      int numItems = LOGICAL_SERVER_ENUMS.size();
      int[] values = new int[numItems];
      for (int i = 0; i < numItems; ++i) {
         values[i] = LOGICAL_SERVER_ENUMS.get(i).getType();
      }
      return values;
   }

   /**
    * Return a String array with the serverTypeNames.
    * @return  a String array with the serverTypeNames.
    */
   public static String[] getServerTypeNames () {
      int numItems = LOGICAL_SERVER_ENUMS.size();
      String[] values = new String[numItems];
      for (int i = 0; i < numItems; ++i) {
         values[i] = LOGICAL_SERVER_ENUMS.get(i).getName();
      }
      return values;
   }

   /**
    * Return the name for a serverType
    * @param serverType numeric server type
    * @return the name for a serverType
    */
   public static String getServerTypeName (final int serverType) {
      return LogicalServerEnum.fromType (serverType).getName();
   }

   /**
    * Sets whether this queue can execute interactive jobs.
    * 
    * @param isInteractive Whether this queue can execute interactive jobs.
    */
   public final void setIsInteractive (final boolean isInteractive) { 
      _isInteractive = isInteractive;
   }

   /**
    * Determines whether this queue can execute interactive jobs.
    *
    * @return 'true' if this queue can execute interactive jobs; otherwise, 'false'.
    */
   public boolean isInteractive() { 
      return _isInteractive;
   }

   /**
    * Sets the minimum number of threads that can be used to execute jobs.
    * 
    * @param minThreads The minimum number of threads that can be used to execute jobs.
    * @throws IllegalArgumentException when the minimum number of threads is less than 1.
    */
   public final void setMinThreads (final int minThreads) { 
      // Zero or a negative count is rejected, and the stored value is left unchanged.
      if (1 > minThreads)
         throw new IllegalArgumentException ("The minimum thread count must be greater than zero."); 
      _minThreads = minThreads;
   }

   /**
    * Gets the minimum number of threads that can execute jobs.
    *
    * @return The minimum number of threads that can execute jobs.
    */
   public int getMinThreads() { 
      return _minThreads;
   }

   /**
    * Sets the maximum number of threads that can be used to execute jobs.
    * 
    * @param maxThreads The maximum number of threads that can be used to execute jobs.
    * @throws IllegalArgumentException when the maximum number of threads is less than 1.
    */
   public final void setMaxThreads (final int maxThreads) {
      // Only the lower bound is checked here. Use setMinMaxThreads when the order of min and max
      // must also be kept.
      if (1 > maxThreads)
         throw new IllegalArgumentException ("The maximum thread count must be greater than zero."); 
      _maxThreads = maxThreads;
   }

   /**
    * Gets the maximum number of threads that can execute jobs.
    *
    * @return The maximum number of threads that can execute jobs.
    */
   public int getMaxThreads() {
      return _maxThreads;
   }

   /**
    * Sets the minimum and maximum number of threads that can be used to execute jobs.
    * 
    * @param minThreads The minimum number of threads that can be used to execute jobs.
    * @param maxThreads The maximum number of threads that can be used to execute jobs.
    * @throws IllegalArgumentException when the maximum number of threads is less than 1.
    */
   public final void setMinMaxThreads (final int minThreads, final int maxThreads) { 
      // Examples: (2, 1) fails the order check; (0, 5) passes both checks here and is then
      // rejected by setMinThreads before either field changes.
      if (1 > maxThreads)
         throw new IllegalArgumentException ("The maximum thread count must be greater than zero."); 
      if (minThreads > maxThreads)
         throw new IllegalArgumentException ("The maximum thread count must be greater than or equal to the minimum thread count."); 
      // The min is set first. Because the max was already checked above, a rejected min leaves
      // both fields unchanged.
      setMinThreads (minThreads);
      setMaxThreads (maxThreads);
   }

   /**
    * Sets the resources for this job configuration queue.
    *
    * @param resources The resources for this job configuration queue.
    */
   public final void setResources (final Set<String> resources) { 
      _resources = resources;
   }

   /**
    * Gets the resources for this job configuration queue.
    *
    * @return The resources for this job configuration queue.  A non-null set is returned.
    */
   public Set<String> getResources() { 
      // When no set is stored, a new empty set is returned on each call, so anything added to it
      // is not kept.
      return null == _resources ? new HashSet<String>(0) : _resources;
   }

   @Override
   public String toString() {
      StringBuilder stringBuilder = new StringBuilder(200);
      // Starts with Object's class-name and hash text. The resources are not included in the
      // output.
      stringBuilder.append (super.toString ());

      stringBuilder.append ("[serverContext=");
      stringBuilder.append (_serverContextName);
      stringBuilder.append ("][logicalServer=");
      stringBuilder.append (_logicalServerName);
      stringBuilder.append ("][serverType=");
      stringBuilder.append (_serverType);
      stringBuilder.append ("][isInteractive=");
      stringBuilder.append (_isInteractive);
      stringBuilder.append ("][maxThreads=");
      stringBuilder.append (_maxThreads);
      stringBuilder.append ("][minThreads=");
      stringBuilder.append (_minThreads);
      stringBuilder.append (']');

      return stringBuilder.toString();
   }
}
