package com.ralnoro.svcs.jobexecution.dao.persistence;


/**
 * Utility class to pass information to/from SQL.
 */
public final class IDKeyword {
	private String _id;
	private String _keyword;
	
	/**
	 * Create IDKeyword.
	 * 
	 * @param id
	 * @param keyword
	 */
	public IDKeyword( final String id, final String keyword ) {
		// Both fields go through the setters, so a setter override also applies during
		// construction.
		super();
		setID( id );
		setKeyword( keyword );
	}
	
	/**
	 * Get the ID
	 * 
	 * @return The ID
	 */
	public String getID() {
		return ( _id );
	}
	
	/**
	 * Set the ID.
	 * 
	 * @param id
	 */
	public void setID( String id ) {
		_id = id;
	}
	
	/**
	 * Get the keyword
	 * 
	 * @return The keyword
	 */
	public String getKeyword() {
		return ( _keyword );
	}
	
	/**
	 * Set the keyword.
	 * 
	 * @param keyword
	 */
	public void setKeyword( String keyword ) {
		_keyword = keyword;
	}
	
	@Override
	public String toString() {
		// Initial capacity only; the builder grows if the ID, keyword and identity text are
		// longer.
		final int numExtraChars = 100;
		
		StringBuilder sb = new StringBuilder( numExtraChars );
		
		// Starts with the identity text from Object, so two instances with equal ID and keyword
		// still print differently.
		sb.append( super.toString() );
		sb.append( "[ID=" ).append( getID() );
		sb.append( "][keyword=" ).append( getKeyword() ).append( ']' );
		
		return ( sb.toString() );
	}
}
