/*
 * Stand-in for the compute server client interface UtilitiesServiceInterface: system options of a workspace (implemented by
 * com.ralnoro.stubs.compute.LocalWorkspaceFactory over the local compute engine).
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.workspace.client.types.OptionType;

public interface UtilitiesServiceInterface {
    OptionType getOption(String name) throws GeneralServiceExceptionHolder, OptionErrorHolder;
}
