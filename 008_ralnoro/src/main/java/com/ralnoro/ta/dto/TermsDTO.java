package com.ralnoro.ta.dto;

import java.io.Serializable;
import java.util.List;

/**
 * An object to carry terms and the offset of the first returned term to the client.
 */
public class TermsDTO extends AbstractCollectionDTO<TermDTO> implements Serializable{
	/**
	 * Position of the first returned term in the full result list, so the client can page.
	 */
	private int offset;

	public TermsDTO() {}

	/**
	 * Copies the given elements into the inherited collection rather than keeping the list itself.
	 */
	public TermsDTO(List<TermDTO> terms) {
		setTerms(terms);
	}

	public List<TermDTO> getTerms() {
		return getCollection();
	}

	/**
	 * Replaces the contents in place; a null argument throws from addAll after the collection has
	 * already been cleared.
	 */
	public void setTerms(List<TermDTO> terms) {
		getCollection().clear();
		getCollection().addAll(terms);
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
}
