/*
 * Holds the string ID and rule text of one category; ECCCategoryHandler fills both fields from the
 * StringID and rules elements.
 */
package com.ralnoro.ta.ecc;

/**
 * Bean class representing a concept category
 */
public class ECCCategory {
	private String stringId;
	private String rules;

	public String getStringId() {
		return stringId;
	}

	public void setStringId(String stringId) {
		this.stringId = stringId;
	}

	public String getRules() {
		return rules;
	}

	public void setRules(String rules) {
		this.rules = rules;
	}
}
