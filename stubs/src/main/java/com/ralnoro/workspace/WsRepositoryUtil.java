package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdRepository;

/**
 * Stand-in for the console's repository helper.
 */
public final class WsRepositoryUtil
{
    private WsRepositoryUtil()
    {
    }

    /** Returns the type (FOUNDATION, CUSTOM, PROJECT) of a repository, or "" if unknown. */
    public static String getRepositoryType(MdFactory factory, String reposId)
    {
        String[] r = MdRepository.getInstance().getRepositories().get(MdRepository.shortId(reposId));
        return r == null ? "" : r[1];
    }
}
