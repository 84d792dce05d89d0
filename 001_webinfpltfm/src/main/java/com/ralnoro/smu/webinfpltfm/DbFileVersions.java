package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.util.UsageVersion;

/**
 * The versions of the database files that this library can export or import.
 * 
 */
public final class DbFileVersions {

   // Not meant to be instantiated
   private DbFileVersions() {
   }

   /**
    * The 1.0.0 usage version for the database file.
    */
   public static final UsageVersion VERSION_1_0_0 = new UsageVersion(1, 0, 0);

   /**
    * The 2.0.0 usage version for the database file.
    */
   public static final UsageVersion VERSION_2_0_0 = new UsageVersion(2, 0, 0);

   /**
    * The 3.0.0 usage version for the database file.
    */
   public static final UsageVersion VERSION_3_0_0 = new UsageVersion(3, 0, 0);
   
   /**
    * Versions that validate accepts; a new file version must be added here and it then appears
    * automatically in the error message.
    */
   private static final UsageVersion[] SUPPORTED_VERSIONS = new UsageVersion[] {
      VERSION_1_0_0, VERSION_2_0_0, VERSION_3_0_0
   };
   
   /**
    * Throws an exception if the given database file version is not supported by this version of the library.
    * @param usageVersion the database file version. It cannot be <code>null</code>.
    * 
    * @throws IllegalArgumentException If the required version of the database file is not supported.
    */
   public static void validate(final UsageVersion usageVersion) {
      // Matching uses compareTo rather than equals, so a version is accepted when it compares
      // equal to one of the listed versions.
      boolean isSupported = false;
      
      for (UsageVersion supportedVersion : SUPPORTED_VERSIONS) {
         if (0 == supportedVersion.compareTo(usageVersion)) {
            isSupported = true;
            break;
         }
      }
      
      // usageVersion is dereferenced only on this path, so a null argument fails with
      // NullPointerException here, or earlier inside compareTo.
      if (!isSupported) {
         final String lineSeparator = System.getProperty("line.separator");
         final int numChars = 64;
         final int numCharsPerVersion = 16;
         final StringBuilder builder;
         // This is only an initial capacity estimate. With three versions it is 64 + 16 * 3 = 112
         // characters, and the builder grows if the text is longer.
         final int stringLength = numChars + (numCharsPerVersion * DbFileVersions.SUPPORTED_VERSIONS.length);
         
         builder = new StringBuilder(stringLength).append("Database file usage version ").append(usageVersion.toString())
                  .append(" is not supported. The following versions are supported:");
         
         for (UsageVersion supportedVersion : SUPPORTED_VERSIONS) {
            builder.append(lineSeparator)
               .append(supportedVersion.toString());
         }

         throw new IllegalArgumentException(builder.toString());
      }
   }
}
