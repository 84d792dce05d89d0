package com.ralnoro.ta.txtansvc.schema;

import com.ralnoro.util.UsageVersion;

/**
 * Shared version constants, compared with compareTo against versions read from the profile or the
 * database.
 */
public class TxtansvcDbSchemaVersions  {
	/**
	 * Prevents instantiation; this class holds only constants.
	 */
	private TxtansvcDbSchemaVersions() {
		// Throws even on reflective calls, so no instance can exist.
		throw new AssertionError();
	}

	/**
	 * Represents version 1.0.0 of the schema of the database.
	 */
	public static final UsageVersion VERSION_1_0_0 = new UsageVersion(1,0,0);
	/**
	 * Represents version 2.0.0 of the schema of the database.
	 */
	public static final UsageVersion VERSION_2_0_0 = new UsageVersion(2,0,0);
	/**
	 * Represents version 3.0.0 of the schema of the database.
	 */
	public static final UsageVersion VERSION_3_0_0 = new UsageVersion(3,0,0);
}
