package com.ralnoro.smu.webinfpltfm.schema.version_7_0;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.wip.DefaultTableImporter;

import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Table importer used to import the data from the SAS_WF_PROCESS_ACE table in the source schema to the target schema,
 * discarding the rows with invalid workflow roles.
 */
public class TableImporterSASWFProcessACE extends DefaultTableImporter
{
   private static final Logger LOGGER = Logger.getLogger(TableImporterSASWFProcessACE.class);

   /**
    * This is the parameter index of ROLE_NM, captured on the first matching call. It is kept for
    * the life of the instance, so every row must bind columns in the same order.
    */
   private int roleNameColumnIndex = -1;
   private static Set<String> validRoles;
   private boolean validRole;

   static
   {
      validRoles = new HashSet<String>(Arrays.asList(new String[] { "ActualOwner", "PotentialOwner", "ExcludedOwner", "BusinessAdministrator", "TaskInitiator", "NotificationRecipient", "TaskStakeHolder" }));
   }

   @Override
   public boolean isOKToBatchPreparedStatement()
   {
      return validRole;
   }

   @Override
   protected int setPreparedStatementParameter(PreparedStatement preparedStatement, int parameterIndex, ColumnDefinition columnDefinition, Object data) throws DbException
   {
      int nextIndex = 0;
      // isOKToBatchPreparedStatement returns the flag set when the ROLE_NM column was bound.

      // Get the 1-based index of the 'ROLE_NM' column.
      if ((-1 == roleNameColumnIndex) && columnDefinition.getColumnName().equalsIgnoreCase("ROLE_NM"))
      {
         roleNameColumnIndex = parameterIndex;
      }

      if (parameterIndex == roleNameColumnIndex)
      {
         validRole = false;
         // A null or blank role is rejected. The set lookup is case-sensitive, so "actualowner" is
         // not accepted.
         String value = StringUtils.trimToNull((String)data);
         // Check if the workflow role is a valid value.
         if ((null != value) && validRoles.contains(value))
         {
            validRole = true;
         }
      }
      else if (-1 == roleNameColumnIndex)
      { // Not the ROLE_NM column, OK to add
         validRole =  true;
      }
      
      if (validRole || parameterIndex != roleNameColumnIndex)
      {
         nextIndex = super.setPreparedStatementParameter(preparedStatement, parameterIndex, columnDefinition, data);
      }
      else
      {
         LOGGER.warn("Row from SAS_WF_PROCESS_ACE will be discarded due to invalid workflow role, " + data + ".");
         // The value is not bound, but the index still advances so later columns keep their
         // positions.
         nextIndex = 1 + parameterIndex;
      }
      return nextIndex;
   }
}
