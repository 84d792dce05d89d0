package com.ralnoro.svcs.metadata.mgmt.client;

import com.ralnoro.metadata.remote.MdRepository;
import com.ralnoro.stubs.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Stand-in for the repository-management service: the repositories of the metadata stand-in
 * ({@link MdRepository}). A repository lives in a directory (relative paths are under
 * {@code <data.dir>/metadata}); creating one writes its description file there, making the
 * directory when asked; registering one reads an existing description.
 */
public class LocalMetadataRepositoryService implements MetadataRepositoryService
{
    private static final Logger LOG = Logger.getLogger(LocalMetadataRepositoryService.class);

    /** Name of the file that marks a directory as a repository. */
    public static final String DESCRIPTION_FILE = "repository.properties";

    /** Returns the directory of a repository path. */
    public static File directory(String path)
    {
        File f = new File(path);
        if (f.isAbsolute())
            return f;
        return new File(new File(Settings.get("data.dir", System.getProperty("java.io.tmpdir")), "metadata"), path);
    }

    public Repository getFoundationRepository()
    {
        for (Repository r : getRepositories())
            if (r.isFoundation())
                return r;
        return null;
    }

    public List<Repository> getRepositories()
    {
        List<Repository> list = new ArrayList<Repository>();
        for (Map.Entry<String, String[]> e : MdRepository.getInstance().getRepositories().entrySet())
        {
            Repository r = make(e.getValue()[1]);
            r.setId("A0000001." + e.getKey());
            r.setName(e.getValue()[0]);
            r.setPath(e.getValue()[2]);
            list.add(r);
        }
        return list;
    }

    private static Repository make(String type)
    {
        if ("FOUNDATION".equalsIgnoreCase(type))
            return new FoundationRepository();
        if ("PROJECT".equalsIgnoreCase(type))
            return new ProjectRepository();
        return new CustomRepository();
    }

    public RepositoryCreationResult createRepository(Repository repository)
    {
        LOG.info("Creating " + repository);
        RepositoryCreationResult result = create(repository);
        if (result.getStatus() == Operation.Status.ERROR)
            LOG.error(result.getErrorMessage());
        else
            LOG.info("Created repository " + repository.getName() + " with id " + repository.getId());
        return result;
    }

    private RepositoryCreationResult create(Repository repository)
    {
        String error = check(repository);
        if (error != null)
            return new RepositoryCreationResult(Operation.Status.ERROR, error, null);
        File dir = directory(repository.getPath());
        if (!dir.isDirectory() && !(repository.isCreateRepositoryPath() && dir.mkdirs()))
            return new RepositoryCreationResult(Operation.Status.ERROR,
                "The repository directory does not exist: " + dir, null);
        File description = new File(dir, DESCRIPTION_FILE);
        if (description.exists())
            return new RepositoryCreationResult(Operation.Status.ERROR,
                "A repository already exists in " + dir, null);
        String id = MdRepository.getInstance().addRepository(repository.getName(), repository.getType(),
            repository.getPath());
        repository.setId("A0000001." + id);
        Properties p = new Properties();
        p.setProperty("id", repository.getId());
        p.setProperty("name", repository.getName());
        p.setProperty("type", repository.getType());
        p.setProperty("engine", String.valueOf(repository.getEngine()));
        p.setProperty("options", String.valueOf(repository.getOptions()));
        p.setProperty("access", String.valueOf(repository.getRegisteredAccess()));
        if (repository.getDescription() != null)
            p.setProperty("description", repository.getDescription());
        if (repository instanceof ProjectRepository && ((ProjectRepository) repository).getProjectOwner() != null)
            p.setProperty("owner", ((ProjectRepository) repository).getProjectOwner());
        OutputStream out = null;
        try
        {
            out = new FileOutputStream(description);
            p.store(out, "metadata repository");
        }
        catch (IOException e)
        {
            return new RepositoryCreationResult(Operation.Status.ERROR, e.getMessage(), null);
        }
        finally
        {
            try
            {
                if (out != null)
                    out.close();
            }
            catch (IOException e)
            {
                // closed as far as it can be
            }
        }
        return new RepositoryCreationResult(Operation.Status.SUCCESS, null, repository);
    }

    private String check(Repository repository)
    {
        if (repository.getName() == null || repository.getName().trim().length() == 0)
            return "A repository needs a name.";
        if (repository.getPath() == null || repository.getPath().trim().length() == 0)
            return "A repository needs a path.";
        for (Repository r : getRepositories())
        {
            if (r.getName().equalsIgnoreCase(repository.getName()))
                return "A repository named " + repository.getName() + " exists.";
            if (repository.isFoundation() && r.isFoundation())
                return "There is a foundation repository already.";
        }
        return null;
    }

    public Repository registerRepository(Repository repository) throws Exception
    {
        String error = check(repository);
        if (error != null)
            throw new Exception(error);
        File description = new File(directory(repository.getPath()), DESCRIPTION_FILE);
        if (!description.isFile())
            throw new Exception("No repository found in " + description.getParentFile());
        String id = MdRepository.getInstance().addRepository(repository.getName(), repository.getType(),
            repository.getPath());
        repository.setId("A0000001." + id);
        LOG.info("Registered repository " + repository.getName() + " with id " + repository.getId());
        return repository;
    }
}
