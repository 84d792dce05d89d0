/*
 * Registers the tables of a project's library in metadata by running SAS code on a workspace
 * server. execute loads the project and resolves its library through the library service. It
 * builds a libname statement and opens a workspace on the logical server that serverDataService
 * reports for that library. It then submits the libname together with the generated registration
 * code. Any failure is logged and rethrown as ServiceException, and finally destroys the helper
 * and then the workspace.
 */
package com.ralnoro.ta.batch;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.platform.di.client.Library;
import com.ralnoro.svcs.content.platform.di.client.LibraryService;
import com.ralnoro.svcs.resource.platform.serverdata.client.ServerDataService;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.service.util.SASCodeUtils;
import com.ralnoro.ta.service.util.ServiceUtils;
import com.ralnoro.ta.service.util.WorkspaceServiceHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

public class TableRegistrationTasklet implements Tasklet, InitializingBean
{
    private LibraryService           libraryService;
    private ServerDataService        serverDataService;
    private WorkspaceFactoryServiceInterface workspaceFactory;

    private ProjectDAO               projectDAO;
    private String                   projectId;

    private static final Logger      logger = Logger.getLogger( TableRegistrationTasklet.class );

    @Override
    @Transactional
    public RepeatStatus execute( StepContribution stepContribution, ChunkContext chunkContext ) throws Exception
    {
        logger.log( Level.INFO, "In TableRegistrationTasklet execute()." );

        Project project = projectDAO.getById( projectId );
        WorkspaceServiceInterface workspaceService = null;
        WorkspaceServiceHelper workspaceServiceHelper = null;
        if( project.getDataSource() != null )
        {
            try
            {
                // The library is looked up by the id stored on the project; a lookup failure ends
                // in the catch below.
                Library projectLibrary = libraryService.getLibraryById( new ObjectIdentity( 31L, project.getLibraryId() ) );

                // get the libname statement for the project library
                String projectLibnameStatement = libraryService.generateLibname( projectLibrary, null, null, true, true, true );

                // create a workspace server using the project library
                workspaceService = workspaceFactory.newWorkspaceByLogicalName( ServiceUtils.getLogicalWorkspaceServerNameForLibrary( serverDataService, projectLibrary ) );
                // The helper wraps this workspace and is created only after it, so finally checks
                // each of them for null separately.
                workspaceServiceHelper = new WorkspaceServiceHelper( workspaceService );

                // register SAS Tables
                List<String> sasCode = new ArrayList<String>();
                // The libname statement comes first in the submitted list, so the library is
                // assigned in the session before the registration code runs.
                sasCode.add( projectLibnameStatement );
                SASCodeUtils.addLibraryTableRegistrationCode( sasCode, projectLibrary.getId(), null, null );
                workspaceServiceHelper.submitSASCode( sasCode, false );
            }
            catch( Exception e )
            {
                logger.log( Level.ERROR, "Error, unable to register tables in metadata.", e );
                // The original exception is kept as the cause, so callers see one exception type
                // whichever service call failed.
                throw new ServiceException( "Error, unable to register tables in metadata.", e );
            }
            finally
            {
                // The helper is destroyed before the workspace it wraps. These calls are not
                // guarded, so an exception here skips the workspace destroy and replaces any
                // exception already propagating.
                if( null != workspaceServiceHelper )
                {
                    workspaceServiceHelper.destroy();
                }

                if( workspaceService != null )
                {
                    workspaceService.destroy();
                }
            }
        }

        return RepeatStatus.FINISHED;
    }

    public void setLibraryService( LibraryService libraryService )
    {
        this.libraryService = libraryService;
    }

    public void setServerDataService( ServerDataService serverDataService )
    {
        this.serverDataService = serverDataService;
    }

    public void setWorkspaceFactory( WorkspaceFactoryServiceInterface workspaceFactory )
    {
        this.workspaceFactory = workspaceFactory;
    }

    public void setProjectDAO( ProjectDAO projectDAO )
    {
        this.projectDAO = projectDAO;
    }

    public void setProjectId( String projectId )
    {
        this.projectId = projectId;
    }

    @Override
    public void afterPropertiesSet() throws Exception
    {
        // All five injected properties must be set, or the bean fails at initialization.
        Assert.notNull( libraryService );
        Assert.notNull( serverDataService );
        Assert.notNull( workspaceFactory );
        Assert.notNull( projectDAO );
        Assert.notNull( projectId );
    }
}
