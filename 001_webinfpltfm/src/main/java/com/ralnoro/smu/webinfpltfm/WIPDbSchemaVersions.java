/*
 * Holds shared, immutable-reference constants for the known WEBINF.PLTFM schema versions, numbered
 * 1.0.0 through 8.0.0, so callers compare against one instance each.
 */
package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.util.UsageVersion;

/**
 * WEBINF.PLTFM database schema version constants.
 */
public final class WIPDbSchemaVersions
{

    public static final UsageVersion VERSION_1_0_0 = new UsageVersion(1, 0, 0);

    public static final UsageVersion VERSION_2_0_0 = new UsageVersion(2, 0, 0);

    public static final UsageVersion VERSION_3_0_0 = new UsageVersion(3, 0, 0);

    public static final UsageVersion VERSION_4_0_0 = new UsageVersion(4, 0, 0);

    public static final UsageVersion VERSION_5_0_0 = new UsageVersion(5, 0, 0);

    public static final UsageVersion VERSION_6_0_0 = new UsageVersion(6, 0, 0);

    public static final UsageVersion VERSION_7_0_0 = new UsageVersion(7, 0, 0);

    public static final UsageVersion VERSION_8_0_0 = new UsageVersion(8, 0, 0);

    /**
     * The private constructor leaves only the static constants usable, because the class is final
     * and never instantiated.
     */
    private WIPDbSchemaVersions()
    {
        // do not instantiate
    }

}
