package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.nls.collator.SASCollatorFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The auto-incrementing database table identity values for tables that use them
 * are managed by this class.
 */
public class IdentityManager {

    /**
     * Map containing per database table identity value tracking elements.
     * This map is keyed by the table name. This map serves the purpose of
     * allocating primary key IDs to arriving data records for tables having
     * auto-generated identity columns.
     */
    private final Map<String, Identity> _tableNameToIdentityTable = new HashMap<String, Identity>();

    /**
     * Add an identity tracker to this manager. The table name is upper
     * case-ed before the identity is added to the manager.
     *
     * @param identity
     *              The identity to add.
     */
    public void addIdentityTable(final Identity identity) {
        // The map is keyed by the upper-cased name, so a second identity for the same table, in
        // any case, replaces the first.
        _tableNameToIdentityTable.put(upperCaseTableName(identity.getTableName()), identity);
    }

    /**
     * Returns the identity tracker for the table name.
     *
     * @param tableName
     *              The table for which to return the identity.
     *
     * @return The identity tracker for the table.
     */
    public Identity getIdentityTable(String tableName) {
        return _tableNameToIdentityTable.get(upperCaseTableName(tableName));
    }

    /**
     * Remove an Identity object from this manager.
     *
     * @param tableName
     *              The name of the table for which the identity object is
     *              removed.
     */
    public void removeIdentityTable(String tableName) {
        _tableNameToIdentityTable.remove(upperCaseTableName(tableName));
    }

    /**
     * Upper-case the table name and return it.
     *
     * @param tableName
     *              The name to upper-case and return.
     *
     * @return The upper-cased table name.
     */
    private String upperCaseTableName(String tableName) {
        // Locale.US keeps the case mapping independent of the default locale, since some locales
        // map the letter i differently. A null name throws NullPointerException.
        return tableName.toUpperCase(Locale.US);
    }

    /**
     * A convenience method for logging the max identity IDs of tracked tables.
     */
    public void logIdentities() {
        Logger logger = Logger.getLogger(IdentityManager.class);
        // The text is built only when debug logging is enabled.
        if (logger.isDebugEnabled()) {
            final List<String> tables = new ArrayList<String>(_tableNameToIdentityTable.keySet());
            // Sorting gives a stable, collated order; HashMap key order is undefined.
            Collections.sort(tables, SASCollatorFactory.createCollator());

            final String lineSeparator = System.getProperty("line.separator");
            final int stringLength = 512;
            final StringBuilder sb = new StringBuilder(stringLength);

            sb.append("Tables with auto-incrementing identities:").append(lineSeparator);

            for (String tableName : tables) {
                // This logs the constant start value of each identity, not the IDs allocated since
                // tracking began.
                sb.append(tableName).append(" max identity ID: ").append(String.valueOf(
                    _tableNameToIdentityTable.get(tableName).getMaxID())).append(lineSeparator);
            }

            logger.debug(sb.toString());
        }
    }
}
