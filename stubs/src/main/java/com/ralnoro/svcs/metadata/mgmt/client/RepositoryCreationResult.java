package com.ralnoro.svcs.metadata.mgmt.client;

/**
 * Stand-in for the repository-management service's answer to a creation request.
 */
public class RepositoryCreationResult
{
    private final Operation.Status m_status;
    private final String m_errorMessage;
    private final Repository m_repository;

    public RepositoryCreationResult(Operation.Status status, String errorMessage, Repository repository)
    {
        m_status = status;
        m_errorMessage = errorMessage;
        m_repository = repository;
    }

    public Operation.Status getStatus()
    {
        return m_status;
    }

    /** The reason of a failure, or null. */
    public String getErrorMessage()
    {
        return m_errorMessage;
    }

    public Repository getRepository()
    {
        return m_repository;
    }
}
