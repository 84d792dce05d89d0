package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.smu.webinfpltfm.DbConfigInterface;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.TableProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom profile that contains SQL for an individual table.
 */
public class TableProfileTicketGrantingTicket extends TableProfile implements PrePostCommandsInterface
{
  /**
   * The name of the table in the database.
   */
  public static final String TABLE_NAME = "TICKETGRANTINGTICKET";
  
  /**
   * Creates an instance of TableProfileTicketGrantingTicket.
   */
  public TableProfileTicketGrantingTicket() {
    // The two true flags are passed on to TableProfile, whose meaning is defined there.
    super(TABLE_NAME, true, true);
  }

  /**
   * Returns the SQL commands to execute before inserting the rows for the table.
   * @param dbConfig Configuration information for connecting to the database.
   * @param tableName The table name.
   * @return The SQL to execute before the insert of rows in a table.
   * @throws DbException Database exception.
   */
  @Override
  public List<String> getPreInsertSQL(DbConfigInterface dbConfig, String tableName) throws DbException
  {
    DbVendor dbVendor = dbConfig.getDatabaseVendor();
    List<String> sqlCommands = new ArrayList<String>(1);
    
    // The self-referencing foreign key is dropped before rows are inserted, so parent and child
    // tickets can load in any order. MySQL needs the "drop foreign key" syntax, while other
    // vendors use "drop constraint".
    switch ( dbVendor ) {
      case MYSQL:
          sqlCommands.add("alter table TICKETGRANTINGTICKET drop foreign key FKB4C4CDDE32A2C0E5");
          break;
      default:
          sqlCommands.add("alter table TICKETGRANTINGTICKET drop constraint FKB4C4CDDE32A2C0E5");
          break;
    }
    return sqlCommands;
  }
  /**
   * Returns the SQL commands to execute after inserting the rows for the table.
   * @param dbConfig Configuration information for connecting to the database.
   * @param tableName The table name.
   * @return The SQL to execute after the insert of rows in a table.
   * @throws DbException Database access exception.
   */
  @Override
  public List<String> getPostInsertSQL(DbConfigInterface dbConfig, String tableName) throws DbException
  {
    DbVendor dbVendor = dbConfig.getDatabaseVendor();
    // Teradata gets a capacity of 2 because it adds whatever getTablePreInsertSQL returns and not
    // the single constraint statement.
    List<String> sqlCommands = new ArrayList<String>(DbVendor.TERADATA == dbVendor ? 2 : 1);
    
    switch ( dbVendor ) {
      case MYSQL:
          sqlCommands.add("alter table TICKETGRANTINGTICKET add constraint FKB4C4CDDE32A2C0E5 foreign key (ticketGrantingTicket_ID) references TICKETGRANTINGTICKET (ID)");
          break;
      case TERADATA:
          // Teradata does not restore the constraint with this class's own statement. It uses
          // getTablePreInsertSQL for the table instead.
          sqlCommands.addAll(getTablePreInsertSQL(tableName));
          break;
      default:
          // Unlike the MySQL form, this one relies on the referenced table's primary key, with no
          // column list, and ends with a semicolon.
          sqlCommands.add("alter table TICKETGRANTINGTICKET add constraint FKB4C4CDDE32A2C0E5 foreign key (ticketGrantingTicket_ID) references TICKETGRANTINGTICKET;");
          break;
    }
    
    return sqlCommands;
  }
  
  /** {@inheritDoc} */
  @Override
  public PrePostCommandsInterface getPrePostCommands() {
    // This table supplies its own pre- and post-insert commands, so the profile is its own command
    // provider.
    return this;
  }
}
