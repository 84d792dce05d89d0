/*
 * Stand-in for the metadata client API's entry point: the information service of this process.
 */
package com.ralnoro.services.information;

import com.ralnoro.stubs.metadata.LocalInformationService;

public final class OMIRepository
{
    private static final InformationServiceInterface SERVICE = new LocalInformationService();

    private OMIRepository()
    {
    }

    public static InformationServiceInterface getInformationService()
    {
        return SERVICE;
    }
}
