package com.ralnoro.ta.service.util;

public class JsonConstants {
	
	public static final String CATEGORIES = "categories";
	public static final String CONCEPTS = "concepts";
	public static final String NAME = "name";
	public static final String VALUE = "value";
	public static final String ENABLED = "enabled";
	public static final String PREDEFINED = "preDefined";
	public static final String CHILDREN = "children";
	/* Flag that indicates if we should use case insensitive search for the predefined concepts. */
	public static final String CASE_INSENSITIVE = "caseInsensitive";
	/**
	 * JSON key that toggles whether predefined concepts are included.
	 */
	public static final String INCLUDE_PREDEFINED_CONCEPTS = "includePredefinedConcepts";

	private JsonConstants() {}
}
