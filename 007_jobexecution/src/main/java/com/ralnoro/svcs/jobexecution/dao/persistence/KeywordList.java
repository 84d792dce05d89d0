/*
 * Pairs one ID with its keywords, the form the DAO's keyword insert and delete calls take. The
 * keyword list is built lazily, so reads never return null; setKeywords keeps the caller's list by
 * reference.
 */
package com.ralnoro.svcs.jobexecution.dao.persistence;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to return a list of keywords based on a id from the database.
 */
public class KeywordList {
	
	private String _id;
	
	private List<String> _keywords;
	
	public String getID() {
		return _id;
	}
	public void setID(String id) {
		this._id = id;
	}
	
	public List<String> getKeywords() {
		// Null, whether never set or set by setKeywords(null), becomes a fresh empty list that
		// later adds go into.
		if (null == _keywords) {
			_keywords = new ArrayList<String>(0);
		}
		return _keywords;
	}
	public void setKeywords(List<String> keywords) {
		this._keywords = keywords;
	}
	 
	@Override
	public String toString() {
		final int numCharsExtra = 100;
		final int numCharsPerKeyword = 80;	// estimated
		
		List<String> keywordList = getKeywords();
		// Presizes the builder; for example, 3 keywords give 100 + 80 * 3 = 340 chars.
		int stringLength = numCharsExtra + ( numCharsPerKeyword * keywordList.size() );

		StringBuilder sb = new StringBuilder( stringLength );
		
		sb.append( super.toString() );
		sb.append( "[ID=" ).append( _id );
		sb.append( "][keywords=" );
		for( String keyword : keywordList ) {
			sb.append( '{' ).append( keyword ).append( '}' );
		}

		sb.append( ']' );

		return ( sb.toString() );
	}

}
