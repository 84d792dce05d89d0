package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.util.UsageVersion;

/**
 * Contains the definition of version numbers of the WIP DB schemas.
 */
public final class WIPDbSchemaVersions {

	/**
	 * The private constructor blocks instantiation. Each version is one shared UsageVersion
	 * constant, and a new schema version needs a new constant added after VERSION_10_0_0.
	 */
	private WIPDbSchemaVersions() {
	}

	/**
	 * WIP database schema version 1.0.0.
	 */
	public static final UsageVersion VERSION_1_0_0 = new UsageVersion(1, 0, 0);

	/**
	 * WIP database schema version 2.0.0.
	 */
	public static final UsageVersion VERSION_2_0_0 = new UsageVersion(2, 0, 0);

	/**
	 * WIP database schema version 3.0.0.
	 */
	public static final UsageVersion VERSION_3_0_0 = new UsageVersion(3, 0, 0);

	/**
	 * WIP database schema version 4.0.0.
	 */
	public static final UsageVersion VERSION_4_0_0 = new UsageVersion(4, 0, 0);

	/**
	 * WIP database schema version 5.0.0.
	 */
	public static final UsageVersion VERSION_5_0_0 = new UsageVersion(5, 0, 0);
	
	/**
	 * WIP database schema version 6.0.0.
	 */
	public static final UsageVersion VERSION_6_0_0 = new UsageVersion(6, 0, 0);

	/**
	 * WIP database schema version 7.0.0.
	 */
	public static final UsageVersion VERSION_7_0_0 = new UsageVersion(7, 0, 0);

	/**
	 * WIP database schema version 8.0.0.
	 */
	public static final UsageVersion VERSION_8_0_0 = new UsageVersion(8, 0, 0);

	/**
	 * WIP database schema version 9.0.0.
	 */
	public static final UsageVersion VERSION_9_0_0 = new UsageVersion(9, 0, 0);

	/**
	 * WIP database schema version 10.0.0.
	 */
	public static final UsageVersion VERSION_10_0_0 = new UsageVersion(10, 0, 0);
}
