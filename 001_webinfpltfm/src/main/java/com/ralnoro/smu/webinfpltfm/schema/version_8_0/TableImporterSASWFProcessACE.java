/*
 * Imports SAS_WF_PROCESS_ACE through the inherited importer, then calls updateWorkflowKeyGenValues
 * for its REAL_ID. When the source schema is 6.0.0 or older, rows whose role is not in a fixed set
 * are dropped. processTable sets the schema flag before the inherited import runs.
 * setPreparedStatementParameter updates the role flag as each row's columns are bound, and
 * isOKToBatchPreparedStatement reports that flag.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_8_0;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.util.UsageVersion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TableImporterSASWFProcessACE extends WorkFlowKeyGenDefaultTableImporter {
   private static final Logger LOGGER = Logger.getLogger(TableImporterSASWFProcessACE.class);
   /**
    * Parameter index of the ROLE_NM column. It is found the first time that column is bound and
    * kept for the life of the instance; -1 means it has not been seen yet.
    */
   private int _roleNameColumnIndex = -1;
   private static final Set<String> VALID_ROLES;
   private boolean _isValidRole;
   private boolean _isSourceDatabaseSchemaBefore94m1;

   public long processTable(String tableName, ImportSummary importSummary) throws DbException {
      UsageVersion sourceSchemaVersion = this.getImportProfile().getSourceSchemaVersion();
      // Uses <= so that schema 6.0.0 itself also gets the role check.
      this._isSourceDatabaseSchemaBefore94m1 = sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) <= 0;
      long numInsertedRows = super.processTable(tableName, importSummary);
      Connection connection = null;

      try {
         connection = this.getConnection();
         this.updateWorkflowKeyGenValues(connection, "sasapp/wface", "SAS_WF_PROCESS_ACE", "REAL_ID");
      } finally {
         SQLUtil.closeConnection(connection);
      }

      return numInsertedRows;
   }

   /**
    * Returns the role check of the row bound most recently. It stays true while no ROLE_NM column
    * has been seen, and always on newer schemas.
    */
   public boolean isOKToBatchPreparedStatement() {
      return this._isValidRole;
   }

   /**
    * Called once per column in parameter order. _isValidRole is set when the role column is bound,
    * so it reflects the role of the row being bound.
    */
   protected int setPreparedStatementParameter(PreparedStatement preparedStatement, int parameterIndex, ColumnDefinition columnDefinition, Object data) throws DbException {
      int nextIndex = 0;
      if (this._isSourceDatabaseSchemaBefore94m1) {
         if (-1 == this._roleNameColumnIndex && columnDefinition.getColumnName().equalsIgnoreCase("ROLE_NM")) {
            this._roleNameColumnIndex = parameterIndex;
         }

         // Rows whose role is not a known workflow role are skipped rather than batched
         if (parameterIndex == this._roleNameColumnIndex) {
            this._isValidRole = false;
            // The value is trimmed and then matched case-sensitively: " PotentialOwner " passes,
            // while "potentialowner" or a blank value fails.
            String value = StringUtils.trimToNull((String)data);
            if (null != value && VALID_ROLES.contains(value)) {
               this._isValidRole = true;
            }
         } else if (-1 == this._roleNameColumnIndex) {
            this._isValidRole = true;
         }

         if (this._isValidRole || parameterIndex != this._roleNameColumnIndex) {
            nextIndex = super.setPreparedStatementParameter(preparedStatement, parameterIndex, columnDefinition, data);
         } else {
            LOGGER.warn("Row from SAS_WF_PROCESS_ACE will be discarded due to invalid workflow role, " + data + ".");
            nextIndex = parameterIndex + 1;
         }
      } else {
         this._isValidRole = true;
         nextIndex = super.setPreparedStatementParameter(preparedStatement, parameterIndex, columnDefinition, data);
      }

      return nextIndex;
   }

   static {
      // The seven accepted role names. HashSet lookup is case-sensitive, so spelling and case must
      // match exactly.
      VALID_ROLES = new HashSet(Arrays.asList("ActualOwner", "PotentialOwner", "ExcludedOwner", "BusinessAdministrator", "TaskInitiator", "NotificationRecipient", "TaskStakeHolder"));
   }
}
