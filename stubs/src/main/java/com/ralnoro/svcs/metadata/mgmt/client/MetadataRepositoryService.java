package com.ralnoro.svcs.metadata.mgmt.client;

import java.util.List;

/**
 * Stand-in for the repository-management service's client interface. The one implementation
 * is {@link LocalMetadataRepositoryService}.
 */
public interface MetadataRepositoryService
{
    /** Returns the foundation repository, or null when there is none. */
    Repository getFoundationRepository();

    List<Repository> getRepositories();

    /** Creates a repository at its path; the result holds it with its id, or the error. */
    RepositoryCreationResult createRepository(Repository repository);

    /** Registers an existing repository; returns it with its id. */
    Repository registerRepository(Repository repository) throws Exception;
}
