/*
 * Stand-in for the stored process service's metadata (services.storedprocess.metadata): stored
 * process definitions are objects of the metadata type ClassifierMap (public type StoredProcess) in
 * the metadata stand-in, seen through StoredProcessInterface. Attributes: SourceCode (the code),
 * ServerType (STORED_PROCESS or WORKSPACE; by default that of its server), OutputParameters (names,
 * comma separated), UsageVersion; the association ComputeLocations names its logical server.
 */
package com.ralnoro.stubs.storedprocess;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.storedprocess.StoredProcess2Interface;
import com.ralnoro.services.storedprocess.metadata.StoredProcessInterface;
import com.ralnoro.stubs.metadata.SmartObjects;
import com.ralnoro.util.UsageVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoredProcessViews
{
    /* Class identifier of the stored process server. */
    private static final String STORED_PROCESS_SERVER = "15931e31-667f-11d5-8804-00c04f35ac8c";

    /** Gives the methods of StoredProcessInterface their bodies in the metadata stand-in. */
    public void init()
    {
        SmartObjects.register("ClassifierMap", StoredProcessInterface.class);
        SmartObjects.define("getServer", 0, (v, m, a) -> server(v));
        SmartObjects.define("getLogicalServerType", 0, (v, m, a) -> serverType(v));
        SmartObjects.define("getUsageVersion", 0, (v, m, a) -> v.attribute("UsageVersion") == null
            ? new UsageVersion(2, 0) : UsageVersion.parseVersion(v.attribute("UsageVersion")));
        SmartObjects.define("newServiceObject", 0, (v, m, a) -> {
            String outputs = v.attribute("OutputParameters");
            List<String> outputNames = outputs == null || outputs.trim().length() == 0 ? new ArrayList<String>()
                : Arrays.asList(outputs.trim().split("\\s*,\\s*"));
            return new LocalStoredProcess(v.attribute("Name"), v.attribute("SourceCode"),
                serverType(v) == StoredProcessInterface.LogicalServerType.WORKSPACE
                    ? StoredProcess2Interface.SERVER_TYPE_WORKSPACE : StoredProcess2Interface.SERVER_TYPE_STORED_PROCESS,
                outputNames);
        });
    }

    private static LogicalServerInterface server(SmartObjects v)
    {
        List<CMetadata> servers = v.getObject().getRelated("ComputeLocations");
        return servers.isEmpty() ? null
            : (LogicalServerInterface) SmartObjects.view(servers.get(0), v.getServer(), LogicalServerInterface.class);
    }

    private static StoredProcessInterface.LogicalServerType serverType(SmartObjects v) throws Exception
    {
        if (v.attribute("ServerType") != null)
        {
            return StoredProcessInterface.LogicalServerType.valueOf(v.attribute("ServerType"));
        }
        LogicalServerInterface server = server(v);
        return server != null && !STORED_PROCESS_SERVER.equalsIgnoreCase(server.getClassIdentifier())
            ? StoredProcessInterface.LogicalServerType.WORKSPACE : StoredProcessInterface.LogicalServerType.STORED_PROCESS;
    }
}
