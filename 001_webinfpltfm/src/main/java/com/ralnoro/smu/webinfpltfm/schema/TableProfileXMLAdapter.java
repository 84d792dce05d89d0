/*
 * Serializes one table profile into an indented XML fragment by appending to a single
 * StringBuilder through the static helpers of XMLAdapter. toXML writes the table-profile element
 * and its attributes, then the child elements in a fixed order: identity column with per-vendor
 * sequences, uses, usedBy, foreign keys under the table's own name, pre- and post-insert SQL, and
 * deleted columns. Name collections are sorted with a US-locale collator before they are written,
 * so the output order does not follow the iteration order of the profile's sets and maps. The two
 * private helpers build the SQL-line elements as separate strings, which toXML appends only when
 * they are non-null.
 */
package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;
import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.TableProfile;
import com.ralnoro.util.UsageVersion;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Converts a {@link TableProfile} to XML
 */
public final class TableProfileXMLAdapter {

    /**
     * Returns the fragment as a string. A null indent is treated as empty, and each nested level
     * adds four spaces, so an indent of two spaces gives 6 spaces at indent2 and 18 at indent5.
     * The profile itself must be non-null, because its name is read unconditionally.
     */
    public String toXML(final TableProfile tableProfile, final String indent) {
        final StringBuilder sb = new StringBuilder(256);
        final String defaultIndent = "    ";
        final String indent1 = null == indent ? "" : indent;
        final String indent2 = indent1 + defaultIndent;
        final String indent3 = indent2 + defaultIndent;
        final String indent4 = indent3 + defaultIndent;
        final String indent5 = indent4 + defaultIndent;

        // One collator is created here and passed to every sortCollection call below, so the uses,
        // usedBy, foreign-key and deleted-column names share one US-locale ordering.
        final SASStringComparator comparator = SASCollatorFactory.createCollator(Locale.US);
        final String tableName = tableProfile.getName();

        // -- <tableProfile>
        XMLAdapter.appendOpeningElement(sb, MigrationProfileSchemaConstants.ELEMENT_TABLEPROFILE,
                false, true, indent1);
        XMLAdapter.appendAttribute(sb, MigrationProfileSchemaConstants.ATTRIBUTE_NAME,
                tableName, false, true, false, indent2);

        final UsageVersion schemaVersionUV = tableProfile.getSchemaVersion();
        // A missing schema version is written as an empty attribute value instead of failing on
        // toString.
        final String schemaVersion = null == schemaVersionUV ? "" : schemaVersionUV.toString();
        XMLAdapter.appendAttribute(sb, MigrationProfileSchemaConstants.ATTRIBUTE_SCHEMAVERSION,
                schemaVersion, false, true, false, indent2);

        XMLAdapter.appendAttribute(sb, MigrationProfileSchemaConstants.ATTRIBUTE_ISEXPORTENABLED,
                Boolean.toString(tableProfile.isExportEnabled()), false, true, false, indent2);
        // The last attribute of the list passes true as its first flag, where the earlier ones
        // pass false; the same pattern ends every attribute list below.
        XMLAdapter.appendAttribute(sb, MigrationProfileSchemaConstants.ATTRIBUTE_ISIMPORTENABLED,
                Boolean.toString(tableProfile.isImportEnabled()), true, true, false, indent2);

        // -- <identityColumn>
        if (tableProfile.hasIdentityColumn()) {
            XMLAdapter.appendOpeningElement(sb, MigrationProfileSchemaConstants.ELEMENT_IDENTITYCOLUMN,
                    false, false, indent2);
            // The name attribute uses a single space as its indent rather than a nested level,
            // unlike the attributes of the table-profile element.
            XMLAdapter.appendAttribute(sb, MigrationProfileSchemaConstants.ATTRIBUTE_NAME,
                    tableProfile.getColumnNameID(), true, true, false, " ");

            // <identityColumn> -- <identitySequences>
            XMLAdapter.appendOpeningElement(sb, MigrationProfileSchemaConstants.ELEMENT_IDENTITYSEQUENCES,
                    true, true, indent3);
            // Vendors are visited in name order, and those with no sequence name for this table
            // are skipped, so the identitySequences element can end up with no children.
            for (final DbVendor dbVendor : DbVendor.getValuesSortedByName()) {
                final String sequenceName = tableProfile.getSequenceNameForDbVendor(dbVendor);
                if (null != sequenceName) {
                    XMLAdapter.appendOpeningElement(sb, MigrationProfileSchemaConstants.ELEMENT_IDENTITYSEQUENCE,
                            false, true, indent4);
                    XMLAdapter.appendAttribute(sb, MigrationProfileSchemaConstants.ATTRIBUTE_DBVENDOR,
                            dbVendor.name(), false, true, false, indent5);
                    XMLAdapter.appendAttribute(sb, MigrationProfileSchemaConstants.ATTRIBUTE_NAME,
                            sequenceName, true, true, true, indent5);
                }
            }
            // </identitySequences>
            XMLAdapter.appendClosingElement(sb, MigrationProfileSchemaConstants.ELEMENT_IDENTITYSEQUENCES, indent3);
            // </identityColumn>
            XMLAdapter.appendClosingElement(sb, MigrationProfileSchemaConstants.ELEMENT_IDENTITYCOLUMN, indent2);
        }

        // -- <uses>
        if (tableProfile.getUses().isEmpty()) {
            // An empty uses set still yields an empty element rather than being left out; usedBy
            // below follows the same rule.
            XMLAdapter.appendEmptyElement(sb, MigrationProfileSchemaConstants.ELEMENT_USES, indent2);
        }
        else {
            XMLAdapter.appendOpeningElement(sb, MigrationProfileSchemaConstants.ELEMENT_USES, true, true, indent2);

            List<String> uses = XMLAdapter.sortCollection(tableProfile.getUses(), comparator);
            for (String name : uses) {
                XMLAdapter.appendElementItem(sb, name, indent3);
            }
            XMLAdapter.appendClosingElement(sb, MigrationProfileSchemaConstants.ELEMENT_USES, indent2);
        }

        // -- <usedBy>
        if (tableProfile.getUsedBy().isEmpty()) {
            XMLAdapter.appendEmptyElement(sb, MigrationProfileSchemaConstants.ELEMENT_USEDBY, indent2);
        }
        else {
            XMLAdapter.appendOpeningElement(sb, MigrationProfileSchemaConstants.ELEMENT_USEDBY, true, true, indent2);
            final List<String> usedByTableNames = XMLAdapter.sortCollection(tableProfile.getUsedBy(), comparator);
            for (final String name : usedByTableNames) {
                XMLAdapter.appendElementItem(sb, name, indent3);
            }
            XMLAdapter.appendClosingElement(sb, MigrationProfileSchemaConstants.ELEMENT_USEDBY, indent2);
        }

        // -- <foreignKeys>
        final Set<String> selfRefFKs = tableProfile.getForeignKeys(tableName);
        // Unlike uses and usedBy, the foreignKeys element is left out entirely when the table has
        // no foreign keys under its own name.
        if (!selfRefFKs.isEmpty()) {
            final List<String> selfRefForeignKeys = XMLAdapter.sortCollection(selfRefFKs, comparator);
            XMLAdapter.appendOpeningElement(sb, MigrationProfileSchemaConstants.ELEMENT_FOREIGNKEYS, true, true, indent2);
            for (final String selfRefFK : selfRefForeignKeys) {
                XMLAdapter.appendOpeningElement(sb, MigrationProfileSchemaConstants.ELEMENT_FOREIGNKEY, false, false, indent3);
                XMLAdapter.appendAttribute(sb, MigrationProfileSchemaConstants.ATTRIBUTE_NAME,
                        selfRefFK, true, true, false, " ");
                // -- <foreignKeys> -- <dbVendors>
                XMLAdapter.appendOpeningElement(sb, MigrationProfileSchemaConstants.ELEMENT_DBVENDORS,
                        true, true, indent4);
                // -- <foreignKeys> -- <dbVendors> -- dbVendor
                XMLAdapter.appendDbVendor(sb, DbVendor.TERADATA, indent5);
                XMLAdapter.appendClosingElement(sb, MigrationProfileSchemaConstants.ELEMENT_DBVENDORS, indent4);
                // </foreignKey>
                XMLAdapter.appendClosingElement(sb, MigrationProfileSchemaConstants.ELEMENT_FOREIGNKEY, indent3);
            }
            // </foreignKeys>
            XMLAdapter.appendClosingElement(sb, MigrationProfileSchemaConstants.ELEMENT_FOREIGNKEYS, indent2);
        }

        // -- <preInsertSQLLines>
        String preInsertSQLElement = getPreInsertSQLElement(tableProfile, indent2, defaultIndent);
        // appendSQLLines may return null, and then no pre-insert element is written; the
        // post-insert element below is handled the same way.
        if (null != preInsertSQLElement) {
            sb.append(preInsertSQLElement);
        }

        // -- <postInsertSQLLines>
        String postInsertSQLElement = getPostInsertSQLElement(tableProfile, indent2, defaultIndent);
        if (null != postInsertSQLElement) {
            sb.append(postInsertSQLElement);
        }

        // -- <deletedColumns>
        final Map<String, UsageVersion> deletedColumnMap = tableProfile.getDeletedColumns();
        // The deletedColumns element is left out when the map is empty; otherwise each column is
        // written in collator order together with the schema version mapped to it.
        if (!deletedColumnMap.isEmpty()) {
            XMLAdapter.appendOpeningElement(sb, MigrationProfileSchemaConstants.ELEMENT_DELETEDCOLUMNS, true,
                    true, indent2);

            // Only the map's keys are sorted, and each version is then looked up by its column
            // name.
            final List<String> deletedColumnNames = XMLAdapter.sortCollection(deletedColumnMap.keySet(), comparator);
            for (final String deletedColumnName : deletedColumnNames) {
                XMLAdapter.appendOpeningElement(sb, MigrationProfileSchemaConstants.ELEMENT_DELETEDCOLUMN,
                        false, true, indent3);
                XMLAdapter.appendAttribute(sb, MigrationProfileSchemaConstants.ATTRIBUTE_SCHEMAVERSION,
                        deletedColumnMap.get(deletedColumnName).toString(), false, true, false, indent4);
                XMLAdapter.appendAttribute(sb, MigrationProfileSchemaConstants.ATTRIBUTE_NAME,
                        deletedColumnName, true, true, true, indent4);
            }
            // </deletedColumns>
            XMLAdapter.appendClosingElement(sb, MigrationProfileSchemaConstants.ELEMENT_DELETEDCOLUMNS, indent2);
        }

        // </tableProfile>
        XMLAdapter.appendClosingElement(sb, MigrationProfileSchemaConstants.ELEMENT_TABLEPROFILE, indent1);

        return sb.toString();
    }

    /**
     * Delegates to XMLAdapter.appendSQLLines with the pre-insert vendor-to-SQL map. The indent is
     * the child depth, the increment is the four-space step that toXML passes in, and the result
     * may be null.
     */
    private static String getPreInsertSQLElement(final TableProfile tableProfile, final String indent, final String defaultSpacesIndentIncrement) {
        String xml = XMLAdapter.appendSQLLines(tableProfile.getPreInsertDbVendorToSQLMap(),
                MigrationProfileSchemaConstants.ELEMENT_PREINSERTSQLLINES, indent, defaultSpacesIndentIncrement);
        return xml;
    }

    /**
     * Works like getPreInsertSQLElement, but with the post-insert map and element name.
     */
    private static String getPostInsertSQLElement(final TableProfile tableProfile, final String indent, final String defaultSpacesIndentIncrement) {
        String xml = XMLAdapter.appendSQLLines(tableProfile.getPostInsertDbVendorToSQLMap(),
                MigrationProfileSchemaConstants.ELEMENT_POSTINSERTSQLLINES, indent, defaultSpacesIndentIncrement);
        return xml;
    }
}
