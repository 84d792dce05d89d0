package com.ralnoro.svcs.jobexecution.dao.persistence;

import com.ralnoro.svcs.jobexecution.client.ExecutionState;
import com.ralnoro.svcs.jobexecution.client.JobExecutionType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This query class is used for more complex query of the database.
 */
public class JobQuery extends Object {

	// job execution type criteria
	private final Set<JobExecutionType> _jobExecutionTypes =
			new HashSet<JobExecutionType>( JobExecutionType.values().length );

	// job Execution state criteria
	private final Set<ExecutionState> _executionStates = new HashSet<ExecutionState>(
			ExecutionState.values().length );

	// keyword criteria
	private Set<String> _keywords;
	
	// match any keywords flag
	private boolean _isMatchAnyKeyword;
	
	// Submitted Date 
	private Date _submittedDate;
	/**
	 * Set the JobExecutionType(s) used for the query.
	 * 
	 * @param jobExecutionTypes can be null or contain any number of JobExecutionType.
	 */
	public void setJobExecutionTypes( final JobExecutionType[] jobExecutionTypes ) {
		// Clearing first makes this a full replacement, so null or an empty array leaves no type
		// criteria at all.
		this._jobExecutionTypes.clear();
		// A set drops duplicate entries, so repeating a type in the array has no effect.
		if ( null != jobExecutionTypes ) {
			for ( JobExecutionType item : jobExecutionTypes ) {
				this._jobExecutionTypes.add( item );
			}
		}
	}

	/**
	 * Set the ExecutionStates used for the query.
	 * 
	 * @param executionStates can be null or contain any number of ExecutionState. <br>
	 */
	public void setExecutionStates( final ExecutionState[] executionStates ) {
		// Clearing first makes this a full replacement, so null or an empty array leaves no state
		// criteria at all.
		this._executionStates.clear();
		if ( null != executionStates ) {
			for ( ExecutionState item : executionStates ) {
				this._executionStates.add( item );
			}
		}
	}

	/**
	 * Get ExecutionStates as a list of strings used for the query.
	 * 
	 * @return List of execution state string values
	 */
	public List<String> getExecutionStateList() {
		// Order follows HashSet iteration and is not the order the states were given.
		List<String> list = new ArrayList<String>(this._executionStates.size());
		Iterator<ExecutionState> iter = this._executionStates.iterator();
		while (iter.hasNext()) {
			list.add(iter.next().getState());
		}
		return list;
	}

	/**
	 * Get JobExecutionTypes as a list of strings used for the query.
	 * 
	 * @return List of jobExecutionType string values
	 */
	public List<String> getJobExecutionTypeList() {
		// Order follows HashSet iteration and is not the order the types were given.
		List<String> list = new ArrayList<String>(this._jobExecutionTypes.size());
		Iterator<JobExecutionType> iter = this._jobExecutionTypes.iterator();
		while (iter.hasNext()) {
			list.add(iter.next().getType());
		}
		return list;
	}
	
	/**
	 * @return java.util.List of Strings of Job's keywords.  This is modifiable.
	 */
	public List<String> getKeywords()
	{
		// A null keyword set counts as zero keywords, so this never returns null.
		int numKeywords = ( null == this._keywords ) ? 0 : this._keywords.size();
		List<String> list = new ArrayList<String>( numKeywords );
		
		if( 0 < numKeywords ) {
			// Copies into a new list, so changes to the result do not affect the query.
			list.addAll( this._keywords );
		}
				
		return( list );
	}

	/**
	 * Set the keywords to use for the Job query.
	 * 
	 * @param keywords
	 *            values to use for a Job query. A null will clear the keywords in the query.
	 */
	public void setKeywords( final Set<String> keywords )
	{
		// The set is copied, so later changes to the caller's set do not alter the query; null
		// clears the keywords.
		this._keywords = ( null == keywords ) ? null : new HashSet<String>( keywords );
	}

	/**
	 * @return the isMatchAnyKeyword
	 */
	public boolean getMatchAnyKeyword() {
		return this._isMatchAnyKeyword;
	}

	/**
	 * Set value indicating whether any keyword should be matched or ALL keywords must be matched.
	 * 
	 * @param isMatchAnyKeyword
	 *            if true then at least one keyword must match, otherwise the job must match
	 *            all of the keywords in the query.
	 */
	public void setMatchAnyKeyword( final boolean isMatchAnyKeyword )
	{
		this._isMatchAnyKeyword = isMatchAnyKeyword;
	}

	/**
	 * @return current keyword count (also size of keywords)
	 */
	public int getKeywordCount()
	{
		// Returns zero for a null keyword set, matching the size of the list from getKeywords.
		return ( null == this._keywords ) ? 0 : this._keywords.size();
	}

	/**
	 * @return  submitted date
	 */
	public Date getSubmittedDate() {
		return this._submittedDate;
	}

	
	/**
	 * set the submitted date
	 * @param submittedDate the submitted date to use for the query
	 */
	public void setSubmittedDate( final Date submittedDate ) {
		// Stores the caller's Date as given, so changing that Date later also changes the query.
		this._submittedDate = submittedDate;
	}
}
