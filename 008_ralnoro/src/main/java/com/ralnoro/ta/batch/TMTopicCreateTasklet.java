/*
 * Runs topic generation for one project by submitting SAS code to a workspace server. execute
 * loads the project, then submits a short probe program that normalizes the term-document data and
 * reads back two macro variables. If either value is too small, it adds a warning and stops the
 * step. Otherwise it submits the %tm_topic_create macro, using data set names taken from project
 * properties. It then either computes sentiment metrics or adds sentiment columns to the topics
 * and document-topics tables. The finally block destroys the connection, the data service and the
 * workspace it opened, in reverse order of creation. All seven setters must be called before
 * afterPropertiesSet checks them.
 */
package com.ralnoro.ta.batch;

import com.ralnoro.svcs.workspace.client.DataConnectionServiceInterface;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.CreateDataConnection;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.Message;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.service.util.TopicUtils;
import com.ralnoro.ta.service.util.WorkspaceServiceHelper;
import com.ralnoro.ta.util.StringUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Spring Batch tasklet; implementing InitializingBean lets the container reject a bean whose
 * required properties were never injected, before execute can run.
 */
public class TMTopicCreateTasklet implements Tasklet, InitializingBean
{
    private WorkspaceFactoryServiceInterface workspaceFactory;

    private ProjectDAO                       projectDAO;
    private String                           projectId;

    private String                           projectLibraryLogicalWorkspaceServerName;
    private String                           projectLibraryLibnameStatement;
    private String                           projectLibraryLibref;

    /**
     * Unboxed by the comparison in execute, so a null value would throw NullPointerException
     * there; afterPropertiesSet asserts it is set for that reason.
     */
    private Boolean                          termsUpToDate;

    /**
     * MessageFormat pattern where {0} is the fully qualified table reference and {1} is the column
     * to add; it contains no single quotes, so MessageFormat passes the text through unchanged.
     */
    private static final String              ALTER_DOC_DS            = "ALTER TABLE {0} ADD {1} varchar;";

    private static final Logger              logger                  = Logger.getLogger( TMTopicCreateTasklet.class );

    /**
     * REQUIRES_NEW suspends any caller transaction and runs this step in its own. The method
     * returns FINISHED on every path that does not throw. A stop for too few documents is
     * signalled only through ExitStatus.STOPPED on the contribution, which step listeners can
     * read.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public RepeatStatus execute( StepContribution stepContribution, ChunkContext chunkContext ) throws Exception
    {
        logger.log( Level.INFO, "In TMTopicCreateTasklet execute()." );

        Project project = projectDAO.getById( projectId );
        WorkspaceServiceInterface workspaceService = null;
        DataServiceInterface dataService = null;
        DataConnectionServiceInterface dataConnectionService = null;
        // A project without a data source skips all SAS work and finishes with the default exit
        // status.
        if( project.getDataSource() != null )
        {
            try
            {
                workspaceService = workspaceFactory.newWorkspaceByLogicalName( projectLibraryLogicalWorkspaceServerName );

                // run initial SAS code to check if topic generation will work
                String variableToCheck = "k_cutoff";
                String numDocsVar = "num_docs";
                List<String> termCountSasCodeLines = new ArrayList<String>();
                termCountSasCodeLines.add( projectLibraryLibnameStatement );
                termCountSasCodeLines.add( "filename temp catalog 'sashelp.emtxtext.row_pivot_normalize.source';" );
                termCountSasCodeLines.add( "%include temp;" );
                termCountSasCodeLines.add( "%let out_ds=" + StringUtils.generateFullyQualifiedDatasetRef( projectLibraryLibref, project.getProperty( Property.OUT_DATA_SET_NAME ) ) + ";" );
                termCountSasCodeLines.add( "%let " + variableToCheck + "=;" );
                termCountSasCodeLines.add( "%let docs_ds=" + StringUtils.generateFullyQualifiedDatasetRef( projectLibraryLibref, project.getProperty( Property.OUT_DOCS_DATA_SET_NAME ) ) + ";" );
                // assuming a pivot value of 0.7 for the row_pivot_normalize
                // macro
                termCountSasCodeLines
                .add( "%row_pivot_normalize(transds=&out_ds, outtransds=_normds, col_sumds=_col_sum_ds, row=_document_, col=_termnum_, entry=_count_, pivot=.7);" );
                termCountSasCodeLines.add( "proc sql noprint;" );
                // k_cutoff is the smaller of the distinct term and distinct document counts, minus
                // 6. Example: 40 distinct terms and 7 distinct documents give 7-6 = 1.
                termCountSasCodeLines.add( "select min(_termnum_,_document_)-6 into :" + variableToCheck );
                termCountSasCodeLines.add( "from (select count(distinct _termnum_) as _termnum_, count(distinct _document_) as _document_ from _normds);" );
                termCountSasCodeLines.add( "select count(*) into :" + numDocsVar + " from &docs_ds; quit;" );

                List<String> variablesToCheck = new ArrayList<String>();
                variablesToCheck.add( variableToCheck );
                variablesToCheck.add( numDocsVar );
                WorkspaceServiceHelper workspaceServiceHelper = new WorkspaceServiceHelper( workspaceService );
                // Returns the values of the named macro variables after the program runs; execute
                // reads both names back from this map.
                Map<String, String> returnedMacroVariables = workspaceServiceHelper.submitSASCode( termCountSasCodeLines, null, variablesToCheck, true );

                String kCutoffValue = (String) returnedMacroVariables.get( variableToCheck );
                String numDocs = (String) returnedMacroVariables.get( numDocsVar );
                // A missing or blank k_cutoff skips this check and falls through to the
                // document-count check.
                if( ( kCutoffValue != null ) && ( !kCutoffValue.trim().equals( "" ) ) )
                {
                    int kCutoffInteger = Integer.parseInt( kCutoffValue );
                    if( kCutoffInteger < 2 )
                    {
                        // The message argument is k_cutoff+4, clamped at 0. Example: k_cutoff 1 (7
                        // documents) gives 5, and k_cutoff -10 gives 0.
                        project.addMessage( new Message( Message.Type.WARNING, ResourceBundle.getTaskNameString( "TOPICS" ), ResourceBundle.getString( "batch.topic.tooFewDocs.message.fmt.txt", Math.max( kCutoffInteger + 4, 0 ) ) ) );
                        stepContribution.setExitStatus( ExitStatus.STOPPED );
                        return RepeatStatus.FINISHED;
                    }
                }

                if( ( numDocs != null ) && ( !numDocs.trim().isEmpty() ) )
                {
                    int numDocsInteger = Integer.parseInt( numDocs );
                    // The docs data set needs at least 15 rows. Example: 12 rows stops the step,
                    // and 12 appears in the warning.
                    if( numDocsInteger < 15 )
                    {
                        project.addMessage( new Message( Message.Type.WARNING, ResourceBundle.getTaskNameString( "TOPICS" ), ResourceBundle.getString( "batch.topic.tooFewDocs.message.fmt.txt", numDocsInteger ) ) );
                        stepContribution.setExitStatus( ExitStatus.STOPPED );
                        return RepeatStatus.FINISHED;
                    }
                }

                // run %tm_topic_create SAS macro code
                List<String> sasCodeLines = new ArrayList<String>();
                sasCodeLines.add( "filename temp catalog \"sashelp.untxtan.tm_topic_create.source\";" );
                sasCodeLines.add( "%include temp;" );
                sasCodeLines.add( "%let out_docs=" + StringUtils.generateFullyQualifiedDatasetRef( projectLibraryLibref, project.getProperty( Property.OUT_DOCS_DATA_SET_NAME ) ) + ";" );
                sasCodeLines.add( "%let out_ds=" + StringUtils.generateFullyQualifiedDatasetRef( projectLibraryLibref, project.getProperty( Property.OUT_DATA_SET_NAME ) ) + ";" );
                sasCodeLines.add( "%let doc_topics_ds=" + StringUtils.generateFullyQualifiedDatasetRef( projectLibraryLibref, project.getProperty( Property.DOC_TOPICS_DATA_SET_NAME ) ) + ";" );
                sasCodeLines.add( "%let term_topics_ds=" + StringUtils.generateFullyQualifiedDatasetRef( projectLibraryLibref, project.getProperty( Property.TERM_TOPICS_DATA_SET_NAME ) ) + ";" );
                sasCodeLines.add( "%let topics_ds=" + StringUtils.generateFullyQualifiedDatasetRef( projectLibraryLibref, project.getProperty( Property.TOPICS_DATA_SET_NAME ) ) + ";" );
                sasCodeLines.add( "%let out_pos_ds=" + StringUtils.generateFullyQualifiedDatasetRef( projectLibraryLibref, project.getProperty( Property.OUT_POS_DATA_SET ) ) + ";" );
                sasCodeLines.add( "%let normalized_ds=" + StringUtils.generateFullyQualifiedDatasetRef( projectLibraryLibref, project.getProperty( Property.NORMALIZED_DATA_SET_NAME ) ) + ";" );
                sasCodeLines.add( "%let topic_pos_ds=" + StringUtils.generateFullyQualifiedDatasetRef( projectLibraryLibref, project.getProperty( Property.TOPIC_POS_DATA_SET_NAME ) ) + ";" );
                sasCodeLines.add( "%let term_ds=" + StringUtils.generateFullyQualifiedDatasetRef( projectLibraryLibref, project.getProperty( Property.TERMS_DATA_SET_NAME ) ) + ";" );
                // When the terms are not current, the terms data set is rebuilt first so that
                // %tm_topic_create reads only kept terms.
                if( termsUpToDate == false )
                {
                    // rebuild the terms data set from the terms marked as kept
                    // in the all_terms data set
                    sasCodeLines.add( "%let all_terms_ds=" + StringUtils.generateFullyQualifiedDatasetRef( projectLibraryLibref, project.getProperty( Property.ALL_TERMS_DATA_SET_NAME ) ) + ";" );
                    sasCodeLines.add( "data &term_ds; set &all_terms_ds (where=(KEEP='Y')); run;" );
                }
                // These two property values are written into the SAS code verbatim, with no
                // quoting or validation here.
                sasCodeLines.add( "%let num_topics=" + project.getProperty( Property.NUM_TOPICS_TO_GENERATE ) + ";" );
                sasCodeLines.add( "%let term_cutoff_std=" + project.getProperty( Property.TOPIC_TERM_CUTOFF_NUM_STD ) + ";" );
                sasCodeLines.add( "%tm_topic_create(&out_docs, &out_ds, &doc_topics_ds, &term_topics_ds, &topics_ds, outpos=&out_pos_ds, norm_out=&normalized_ds, topicpos=&topic_pos_ds, termcutoff_multiple=&term_cutoff_std, num_topics=&num_topics);" );

                // Any exception from this submission reaches the catch below, and the sentiment
                // work is skipped.
                workspaceServiceHelper.submitSASCode( sasCodeLines, true );

                // add sentiment column to topics and docs data sets
                dataService = workspaceService.getDataService( null );
                if( project.getBooleanProperty( Property.APPLY_SENTIMENT ) )
                {
                    TopicUtils.calculateSentimentMetrics( dataService, projectLibraryLibref, project );
                }
                else
                {
                    // The data connection is created only in this branch; otherwise it stays null
                    // and finally skips destroying it.
                    dataConnectionService = dataService.createDataConnection( new CreateDataConnection() );
                    TopicUtils.addSentimentColumnsToTopicsDs( dataConnectionService, projectLibraryLibref, project.getProperty( Property.TOPICS_DATA_SET_NAME ) );
                    Object[] addSentimentValues = { StringUtils.generateFullyQualifiedDatasetRef( projectLibraryLibref, project.getProperty( Property.DOC_TOPICS_DATA_SET_NAME ) ), "_sentiment" };
                    // Produces, for example, "ALTER TABLE <qualified doc topics name> ADD
                    // _sentiment varchar;".
                    String queryStr = MessageFormat.format( ALTER_DOC_DS, addSentimentValues );
                    logger.log( Level.INFO, "Update string: " + queryStr );
                    dataConnectionService.executeUpdate( queryStr );
                }
            }
            catch( Exception e )
            {
                logger.log( Level.ERROR, "Error, unable to successfully run the %tm_topic_create macro.", e );
                // The original exception is rethrown unchanged after logging, so the step fails
                // with it.
                throw e;
            }
            finally
            {
                // Cleanup errors are logged and swallowed, so they cannot replace an exception
                // already propagating. One try wraps all three destroys, so if an earlier destroy
                // throws, the later ones are skipped.
                try
                {
                    if( null != dataConnectionService )
                    {
                        dataConnectionService.destroy();
                    }

                    if( null != dataService )
                    {
                        dataService.destroy();
                    }

                    if( null != workspaceService )
                    {
                        workspaceService.destroy();
                    }
                }
                catch( Exception e )
                {
                    logger.log( Level.ERROR, "Error, unable to cleanly destroy WIP services.", e );
                }
            }
        }
        return RepeatStatus.FINISHED;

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

    public void setProjectLibraryLogicalWorkspaceServerName( String projectLibraryLogicalWorkspaceServerName )
    {
        this.projectLibraryLogicalWorkspaceServerName = projectLibraryLogicalWorkspaceServerName;
    }

    public void setProjectLibraryLibnameStatement( String projectLibraryLibnameStatement )
    {
        this.projectLibraryLibnameStatement = projectLibraryLibnameStatement;
    }

    public void setProjectLibraryLibref( String projectLibraryLibref )
    {
        this.projectLibraryLibref = projectLibraryLibref;
    }

    public void setTermsUpToDate( Boolean termsUpToDate )
    {
        this.termsUpToDate = termsUpToDate;
    }

    /**
     * Fails bean initialization if any of the seven injected properties is null.
     */
    @Override
    public void afterPropertiesSet() throws Exception
    {
        Assert.notNull( workspaceFactory );
        Assert.notNull( projectDAO );
        Assert.notNull( projectId );
        Assert.notNull( projectLibraryLogicalWorkspaceServerName );
        Assert.notNull( projectLibraryLibnameStatement );
        Assert.notNull( projectLibraryLibref );
        Assert.notNull( termsUpToDate );
    }
}
