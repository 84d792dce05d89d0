package com.ralnoro.svcs.jobexecution.dao;

import com.ralnoro.framework.services.metadata.BaseAssociationFilter;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;
import com.ralnoro.svcs.config.client.Service;
import com.ralnoro.svcs.jobexecution.client.LogicalServerEnum;
import com.ralnoro.svcs.jobexecution.impl.QueuingInitializationException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * Implementation of JobQueueConfig that retrieves the configuration settings
 * from the Configuration Service.
 */
@ManagedResource(description="Job Execution Service Services-Backed DAO")
public class JobQueueConfigSvcDAO extends JobQueueConfig {

  private static final Logger LOGGER = Logger.getLogger(JobQueueConfigSvcDAO.class);
  private ConfigurationServiceInterface configService;
  private UserContextInterface searchUser;

  public JobQueueConfigSvcDAO() {
    super(true);
  }

  /**
   * Setter for the Configuration Service.
   *
   * @param configService Configuration Service instance.
   */
  @Autowired
  public void setConfigService(ConfigurationServiceInterface configService) {
    this.configService = configService;
  }

  /**
   * Setter for the user context used for metadata searches.
   *
   * @param searchUser user context used to search the metadata.
   */
  @Autowired
  public void setSearchUser(@Qualifier("metadataUser") UserContextInterface searchUser) {
    this.searchUser = searchUser;
  }

  /**
   * Compare a given String to a collection of Strings to determine if any of
   * the given strings is a prefix of the String.
   *
   * @param name the String to compare against the set of prefixes.
   * @param prefixes the set of prefixes to compare against.
   * @return String array with two elements, the first being the first prefix
   * found that is contained in the original String and the second being the
   * remainder of the String after that prefix and the one character (the '.'
   * separator) following it. An empty array is returned when there is no match.
   * Thus, if the name passed in is "sas.prop.one" and the prefixes collection
   * contains "sas", then "sas" would be returned in the
   * String[] [0] entry and "prop.one" would be returned in [1].
   */
  private String[] startsWith(String name, Collection<String> prefixes) {
    String[] match = null;
    if (null != name) {
      for (String prefix : prefixes) {
        if (name.startsWith(prefix + '.')) {
          // The prefix must be followed by the '.' separator, so with contexts "sas" and "sasx",
          // a name like "sasx.a" matches only "sasx"; a name equal to a prefix does not match.
          match = new String[] {prefix, name.substring(prefix.length() + 1)};
          break;
        }
      }
    }

    if (null == match) {
      match = new String[0];
    }

    return match;
  }

  /**
   * Data structure for configuration data from the Configuration Service.
   */
  private static class JesSettings {
    Map<String, Map<String, String>> serverContextProperties = new HashMap<>();
    Map<String, String> systemProperties = new HashMap<>();
  }

  /**
   * Helper method to sort the properties into the individual contexts and the
   * system-wide properties.
   *
   * @param props Properties retrieved from the configuration service.
   * @return JesSettings instance with the parsed settings.
   */
  private JesSettings parseProperties(Properties props) {
    JesSettings settings = new JesSettings();
    String contextsProp = props.getProperty("sas.svcs.jobexecution.contexts");
    // When the contexts property is absent, no property is sorted at all, so both the context map
    // and the system map stay empty and no global setting is applied either.
    if (null != contextsProp) {
      // Context names in the property are separated by the literal three-character token "#,#",
      // not by a plain comma, so "ctxA#,#ctxB" gives two contexts.
      List<String> contexts = Arrays.asList(contextsProp.split("#,#"));
      for (String propName : props.stringPropertyNames()) {
        String[] contextAndSetting = startsWith(propName, contexts);
        // An empty array means no context prefix matched, so the property is treated as
        // system-wide.
        if ((null != contextAndSetting) && (0 < contextAndSetting.length)) {
          Map<String, String> serverProperties = settings.serverContextProperties.get(contextAndSetting[0]);
          if (null == serverProperties) {
            serverProperties = new HashMap<>();
            settings.serverContextProperties.put(contextAndSetting[0], serverProperties);
          }
          // The key stored is the remainder after "context.", so "ctxA.workspaceserver.maxthreads"
          // is stored under "workspaceserver.maxthreads" for "ctxA".
          serverProperties.put(contextAndSetting[1], props.getProperty(propName));
        } else {
          settings.systemProperties.put(propName, props.getProperty(propName));
        }
      }
    }
    return settings;
  }

  /**
   * Get a list of the Software Component metadata objects for the given Server Context.
   *
   * @param contextName the Server Context with which the Software Components must be compatible.
   * @return List of LogicalServerInterface underlying Software Components.
   */
  private List<LogicalServerInterface> getServersForContext(String contextName) {
    BaseAssociationFilter filter = new BaseAssociationFilter();
    filter.setName(contextName);
    filter.setType("LogicalServer");
    filter.setSubType("ServerContext");
    filter.setSubTypeAttribute("Name");
    filter.setRelationshipType("UsedByComponents");
    try {
      List<?> results = searchUser.getAuthServer().search(filter);
      List<LogicalServerInterface> servers = new ArrayList<>(results.size());
      for (Object result : results) {
        if (result instanceof  LogicalServerInterface) {
          servers.add((LogicalServerInterface)result);
        }
      }

      return servers;
    } catch (ServiceException e) {
      LOGGER.error("Error searching for server context with name '" + contextName + '\'', e);
    } catch (RemoteException e) {
      LOGGER.error("Error searching for server context with name '" + contextName + '\'', e);
    }

    // A failed search is logged and treated as a context with no servers, so the context simply
    // contributes no queue entries instead of failing initialization.
    return Collections.emptyList();
  }

  /**
   * Parses configuration properties for the setting whether a server should be interactive or noninteractive.
   *
   * @param properties Map of property name to property value.
   * @return boolean, interactive or not.
   */
  private static boolean getIsInteractive(Map<String, String> properties) {
    String strIsInteractive = properties.get("isInteractive");
    if (strIsInteractive == null) {
      // A context without an isInteractive setting defaults to interactive; any value other than
      // "true" (case-insensitive) yields false.
      strIsInteractive = "true";
    }
    return Boolean.parseBoolean(strIsInteractive);
  }

  /**
   * Retrieve the minimum number of threads from the properties map provided.
   *
   * @param properties Map of String property name to String value for the property. Used as the configuration source.
   * @param propertiesPrefix String prefix for properties of the type of server.
   * @return int value for minimum number of threads desired.
   */
  private static int getMinThreads(Map<String, String> properties, String propertiesPrefix) {

    int minThreads = 0;
    String propertyName = propertiesPrefix + '.' + "minthreads";
    String value = properties.get(propertyName);
    if (null != value) {
      try {
        minThreads = Integer.parseInt(value);
      } catch (NumberFormatException numberFormatException) {
        LOGGER.error("Unable to parse the value of property " + propertyName + " as an integer.", numberFormatException);
      }
    }
    // Zero, a negative number and an unparsable value all fall back to the default, so a
    // configured value must be at least 1 to take effect. If no default has this exact name, 0 is
    // returned.
    if (minThreads <= 0) {
      // Check the defaults
      for (EnterpriseConfigurationDefaults config : EnterpriseConfigurationDefaults.CONFIG_PROPERTY_EXEC_QUEUE_DEFAULTS) {
        if (config.getName().equals(propertyName)) {
          minThreads = Integer.parseInt(config.getValue());
          break;
        }
      }
    }

    return minThreads;
  }

  /**
   * Retrieve the maximum number of threads from the properties map provided.
   *
   * @param properties Map of String property name to String value for the property. Used as the configuration source.
   * @param propertiesPrefix String prefix for properties of the type of server.
   * @return int value for maximum number of threads desired.
   */
  private static int getMaxThreads(Map<String, String> properties, String propertiesPrefix) {
    int maxThreads = 0;
    String propertyName = propertiesPrefix + '.' + "maxthreads";
    String value = properties.get(propertyName);
    if (null != value) {
      try {
        maxThreads = Integer.parseInt(value);
      } catch (NumberFormatException numberFormatException) {
        LOGGER.error("Unable to parse the value of property " + propertyName + " as an integer.", numberFormatException);
      }
    }

    // Same fallback rule as for min threads: only a value of 1 or more overrides the default.
    if (maxThreads <= 0) {
      // Check the defaults
      for (EnterpriseConfigurationDefaults config : EnterpriseConfigurationDefaults.CONFIG_PROPERTY_EXEC_QUEUE_DEFAULTS) {
        if (config.getName().equals(propertyName)) {
          maxThreads = Integer.parseInt(config.getValue());
          break;
        }
      }
    }

    return maxThreads;
  }

  /**
   * Retrieve the set of resources from the properties map provided.
   *
   * @param properties Map of String property name to String value for the property. Used as the configuration source.
   * @param propertiesPrefix String prefix for properties of the type of server.
   * @return Set of String resource names.
   */
  private static Set<String> getResources(Map<String, String> properties, String propertiesPrefix) {
    String resourcesStr = properties.get(propertiesPrefix + '.' + "resource");
    if ((null == resourcesStr) || ("".equals(resourcesStr))) {
      return Collections.emptySet();
    }

    // Values are comma separated; blank items are dropped and duplicates collapse, so " a, ,b,a"
    // yields {a, b}.
    String[] resourcesArr = resourcesStr.split(",");
    Set<String> resources = new HashSet<String>(resourcesArr.length);
    for (String resourceCandidate : resourcesArr) {
      if (!"".equals(resourceCandidate.trim())) {
        resources.add(resourceCandidate.trim());
      }
    }

    return resources;
  }

  /**
   * Look up the servers of each server context and build the jobExecQueueConfig
   * collection from them and the properties of each context.
   *
   * @param contextProperties Map of context names to Map of String name to String value for the context's properties.
   * @throws QueuingInitializationException when the server properties cannot be retrieved.
   */
  private void setupContextSettings(Map<String, Map<String, String>> contextProperties) throws QueuingInitializationException {

    try {
      List<JobExecQueueConfigEntry> jobExecQueueConfigEntries = new ArrayList<JobExecQueueConfigEntry>(5);

      for (Map.Entry<String, Map<String, String>> context : contextProperties.entrySet()) {

        List<LogicalServerInterface> servers = getServersForContext(context.getKey());
        for (LogicalServerInterface softwareComponent : servers) {

          String propertiesPrefix = null; // properties prefix by server type
          int jeqceType = 0;              // type of configuration entry

          // The class identifier decides the server type and the property prefix; components with
          // any other identifier get no queue entry.
          if (softwareComponent.getClassIdentifier().equalsIgnoreCase("440196d4-90f0-11d0-9f41-00a024bb830c")) {
            propertiesPrefix = "workspaceserver";
            jeqceType = LogicalServerEnum.WORKSPACE.getType();
          } else if (softwareComponent.getClassIdentifier().equalsIgnoreCase("15931e31-667f-11d5-8804-00c04f35ac8c")) {
            propertiesPrefix = "storedprocessserver";
            jeqceType = LogicalServerEnum.STORED_PROCESS.getType();
          } else if (softwareComponent.getClassIdentifier().equalsIgnoreCase("620963ee-32bf-4128-bf5f-4b0df8ff90eb")) {
            propertiesPrefix = "pooledworkspaceserver";
            jeqceType = LogicalServerEnum.POOLED_WORKSPACE.getType();
          }

          if (null != propertiesPrefix) {
            // The interactive flag is read per context, not per server type, so all servers of one
            // context share it.
            boolean isInteractive = getIsInteractive(context.getValue());
            int minThreads = getMinThreads(context.getValue(), propertiesPrefix);
            int maxThreads = getMaxThreads(context.getValue(), propertiesPrefix);
            Set<String> resources = getResources(context.getValue(), propertiesPrefix);

            if (LOGGER.isDebugEnabled()) {
              LOGGER.debug(getConfigurationMessage(context.getKey(), softwareComponent.getName(),
                      isInteractive, minThreads, maxThreads, resources));
            }

            JobExecQueueConfigEntry configEntry = new JobExecQueueConfigEntry(context.getKey(),
                    softwareComponent.getName(), softwareComponent, jeqceType, isInteractive,
                    minThreads, maxThreads, resources);
            jobExecQueueConfigEntries.add(configEntry);
          }
        }
      }

      // The collected list replaces the queue configuration even when it is empty, and an empty
      // list later marks the DAO as not configured.
      setJobExecQueueConfig(jobExecQueueConfigEntries);

    } catch (RemoteException e) {
        LOGGER.error("Error retrieving server properties while initializing JES Queue", e);
        throw new QueuingInitializationException(e.getMessage(), e);
    } catch (ServiceException e) {
        LOGGER.error("Error retrieving server properties while initializing JES Queue", e);
        throw new QueuingInitializationException(e.getMessage(), e);
    }
  }

  /**
 * Process all of the properties that should be applied globally.
 *
 * @param systemProperties all of the properties that are not specific to a context.
 */
  private void initGlobalSettings(Map<String, String> systemProperties) {
    String propertyNameMinThreads = "minthreads";
    if (systemProperties.containsKey(propertyNameMinThreads)) {
      try {
        String value = systemProperties.get(propertyNameMinThreads);
        if (null != value) {
          int numThreads = Integer.parseInt(value);
          setJobQueueMinThreads(numThreads);
        }
      } catch (NumberFormatException numberFormatException) {
        LOGGER.warn("Unable to parse an integer value from system property minthreads", numberFormatException);
      }
    }

    String propertyNameMaxThreads = "maxthreads";
    if (systemProperties.containsKey(propertyNameMaxThreads)) {
      try {
        String value = systemProperties.get(propertyNameMaxThreads);
        if (null != value) {
          int numThreads = Integer.parseInt(value);
          setJobQueueMaxThreads(numThreads);
        }
      } catch (NumberFormatException numberFormatException) {
        LOGGER.warn("Unable to parse an integer value from system property maxthreads", numberFormatException);
      }
    }

    if (systemProperties.containsKey("enableRoleBasedSecurity")) {
      // Present keys are parsed with Boolean.parseBoolean, so any value other than "true"
      // (case-insensitive) turns the feature off rather than leaving it unchanged.
      setIsRoleBasedSecurityEnabled(Boolean.parseBoolean(systemProperties.get("enableRoleBasedSecurity")));
    }

    // set Job persistence enabled/disabled
    if (systemProperties.containsKey("enableJobPersistence")) {
      setIsJobPersistenceEnabled(Boolean.parseBoolean(systemProperties.get("enableJobPersistence")));
    }

    if (systemProperties.containsKey("enableDIPTriggerHandler")) {
      setIsDIPTriggerHandlerEnabled(Boolean.parseBoolean(systemProperties.get("enableDIPTriggerHandler")));
    }

    //  Queuing Algorithm configuration
    if (systemProperties.containsKey("execQAlg")) {
      setExecQAlg(systemProperties.get("execQAlg"));
    }

    String propertyNameMaxNeglectTime = "maxNeglectTimeForBatchJobs";
    if (systemProperties.containsKey(propertyNameMaxNeglectTime)) {
      try {
        String value = systemProperties.get(propertyNameMaxNeglectTime);
        if (null != value) {
          long maxNeglectTimeMsec = Long.parseLong(value);
          setMaxNeglectTimeForBatchJobs(maxNeglectTimeMsec);
        }
      } catch (NumberFormatException numberFormatException) {
        LOGGER.warn("Unable to parse an integer value from system property maxNeglectTimeForBatchJobs", numberFormatException);
      }
    }

    if (systemProperties.containsKey("maxLogLines")) {
      String value = systemProperties.get("maxLogLines");
      try {
        long numLines = Long.parseLong(value);
        // Values above Integer.MAX_VALUE are clamped to it, so 5000000000 becomes 2147483647;
        // smaller values are reparsed as int. Negative values are not rejected here.
        int maxNumLines = (Integer.MAX_VALUE < numLines) ? Integer.MAX_VALUE : Integer.parseInt(value);
        setMaxLogLines(maxNumLines);
      } catch (NumberFormatException e) {
        LOGGER.warn("The 'maxLogLines' property's value '" + value
                + "' is invalid. This value must be an int value where 0 <= value <= Integer.MAX_VALUE");
      }
    }

    if (systemProperties.containsKey("maxHistoryRecordsForScheduledTasks")) {
      try {
        // A null or unparsable value throws NumberFormatException and is ignored without logging.
        int numRecords = Integer.parseInt(systemProperties.get("maxHistoryRecordsForScheduledTasks"));
        setMaxHistoryRecordsForScheduledTasks(numRecords);
      } catch (NumberFormatException e) {
        // an invalid value leaves the current setting unchanged
      }
    }

    String propertyNameDefaultHistoryRecords = "defaultHistoryRecordsForScheduledTasks";
    if (systemProperties.containsKey(propertyNameDefaultHistoryRecords)) {
      try {
        String value = systemProperties.get(propertyNameDefaultHistoryRecords);
        if (null != value) {
          int numRecords = Integer.parseInt(value);
          setDefaultHistoryRecordsForScheduledTasks(numRecords);
        }
      } catch (NumberFormatException numberFormatException) {
        LOGGER.warn("Unable to parse an integer value from system property defaultHistoryRecordsForScheduledTasks", numberFormatException);
      }
    }

    logConfiguration(Level.DEBUG);
  }

  /**
   * Reload simply reruns init.
   */
  @Override
  public void reload() throws QueuingInitializationException {
    init();
  }

  /**
   * Read the values from the Configuration Service to initialize the DAO.
   *
   * @throws QueuingInitializationException when the server properties cannot be retrieved.
   */
  @ManagedOperation(description="Initialize and read settings for the DAO")
  public void init() throws QueuingInitializationException {
    List<Service> services = configService.getServices("JobExecutionService");
    if (services.isEmpty()) {
      LOGGER.error("No JobExecutionService configuration found in the Configuration Service");
      // Returning here leaves the DAO without a queue configuration and without setting the
      // configured flag.
      return;
    }

    Properties props = null;
    for (Service service : services) {
      // Only the first service whose parent name contains "Web Infra Platform Services" is used;
      // settings of any other matching services are ignored.
      if ((null != service.getParent()) && (service.getParent().contains("Web Infra Platform Services"))) {
        props = service.getSettings();
        break;
      }
    }

    if (null == props) {
      LOGGER.error("No JobExecutionService found with Web Infra Platform Services parent");
      return;
    }

    JesSettings settings = parseProperties(props);
    // Context settings are applied before global settings; a failure in the context lookup throws
    // before any global setting is applied.
    setupContextSettings(settings.serverContextProperties);
    initGlobalSettings(settings.systemProperties);

    // The DAO counts as configured only when at least one recognised server was found in some
    // context.
    boolean isConfigured = !getJobExecQueueConfig().isEmpty();
    setIsConfigured(isConfigured);

    if (! isConfigured) {
      StringBuilder stringBuilder = new StringBuilder(160);

      String lineSeparator = System.getProperty("line.separator");
      stringBuilder.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
      stringBuilder.append(lineSeparator);
      stringBuilder.append("JES can not process client requests.");
      stringBuilder.append(lineSeparator);
      stringBuilder.append("No Execution Queues are defined.");
      stringBuilder.append(lineSeparator);
      stringBuilder.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

      LOGGER.warn(stringBuilder.toString());
    }
  }

  @Override
  public void setIsEnterpriseDeployment(boolean isEnterpriseDeployment) {
    // This DAO only accepts an enterprise deployment; the constructor already passes true to the
    // superclass, and setting false throws.
    if (!isEnterpriseDeployment) {
      throw new IllegalStateException("This configuration only supports an enterprise deployment.");
    }

    super.setIsEnterpriseDeployment(isEnterpriseDeployment);
  }
}
