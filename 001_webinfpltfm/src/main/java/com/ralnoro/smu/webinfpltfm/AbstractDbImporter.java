package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.smu.webinfpltfm.schema.PrePostCommands;
import com.ralnoro.smu.webinfpltfm.schema.PrePostCommandsInterface;
import com.ralnoro.util.UsageVersion;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

/**
 * Provides basic functionality that is common among database importers.
 */
public abstract class AbstractDbImporter implements DbImporterInterface
{
    private static final Logger LOGGER = Logger.getLogger(AbstractDbImporter.class.getName());

    private ImportProfile _importProfile;

    private final Map<String,TableImporterInterface> _tableImporters   = new HashMap( 10);
    private final Set<UsageVersion>                  _supportedDbFileVersions = new HashSet(  5);
    private final Set<UsageVersion>                  _supportedDbSchemaVersions = new HashSet( 10);
    private final TableImporterInterface             _defaultTableImporter = new DefaultTableImporter();
    private final List<String>                       _exportTableNames = new ArrayList(50);
    private final List<String>                       _importTableNames = new ArrayList(50);
    private final Map<String,PrePostCommandsInterface> _tableName2Commands  = new HashMap(5);
    private final List<TableProfile> _tables = new ArrayList(150);

    /**
     * Registers the {@link TableImporterInterface}s used to import the tables.
     *
     * @throws DbException If an error occurs
     */
    protected abstract Map<String,TableImporterInterface> getTableImporters( ImportProfile importProfile ) throws DbException;


    /**
     * Imports the source database system records.
     *
     * @throws DbException If an error occurs
     */
    @Override
    public ImportSummary importDatabase( File databaseFile ) throws DbException
    {
        final ImportSummary importSummary = new ImportSummary();
        final boolean isDebugLogEnabled  = LOGGER.isDebugEnabled();
        final boolean isInfoLogEnabled   = LOGGER.isInfoEnabled();
		final List<TableProfile> importTables = getImportTables();
		final Map<String,File> tableNameToFileMap = new HashMap( importTables.size() );

        if ( isInfoLogEnabled )
        {
            LOGGER.info( "Reading database records from " + databaseFile.getAbsolutePath() + " using " + getClass().getName() );
        }

        ZipFile zipFile = null;
        Boolean isAutoCommit = null;
        ObjectInputStream objectInput = null;
        boolean isValidated = false;

        try
        {
            // The archive stays open after the version check because the table entries are read
            // from the same ZipFile during the insert.
            zipFile = new ZipFile( databaseFile.getAbsolutePath() );

            // expectation is that db file version and schema version are written to database.ser
            final ZipEntry dbSerFile  = zipFile.getEntry( "database.ser" );
            // Only the two version objects are read from this stream, so resolveClass limits
            // deserialization to the classes that isVersionClass accepts and rejects anything else
            // with InvalidClassException before it is built.
            objectInput = new ObjectInputStream( 
            		new BufferedInputStream( zipFile.getInputStream(dbSerFile) ) )
            {
                @Override
                protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException
                {
                    final Class<?> cls = super.resolveClass( desc );
                    // A rejected class surfaces as an IOException and is reported as "Unable to
                    // read database file."
                    if ( !isVersionClass(cls) )
                    {
                        throw new InvalidClassException( desc.getName(), "Class is not permitted in the database file version entry." );
                    }
                    return cls;
                }
            };

            // validate source database file version
            final UsageVersion versionSourceDatabaseFile = (UsageVersion)objectInput.readObject();
            // A null or unlisted file version fails here, before the schema version is read or any
            // database work begins.
            if ( !isSupportedSourceDbFileVersion(versionSourceDatabaseFile) )
            {
                throw new DbException(
                	"Database file version " + versionSourceDatabaseFile.toString() + " is not supported by " + getClass().getName() );
            }

            // validate source database schema version
            final UsageVersion versionSourceDatabase = (UsageVersion)objectInput.readObject();
            if 	(isInfoLogEnabled)
            {
	            final StringBuilder sb = new StringBuilder(64);
	            sb.append( "Source database [schemaVersion=" );
	            sb.append( versionSourceDatabase.toString() );
	            sb.append( "][fileVersion=" );
	            sb.append( versionSourceDatabaseFile.toString() );
	            sb.append( ']' );
	            LOGGER.info( sb.toString() );
            }
            // An unsupported schema version is raised as IllegalStateException, not DbException,
            // so it is not caught by the handlers below.
            if ( !isSupportedSourceDbSchemaVersion(versionSourceDatabase) )
            {
                throw new IllegalStateException( 
                	"Database schema version " + versionSourceDatabase.toString() + " is not supported by " + getClass().getName() );
            }
            isValidated = true;
        }
        catch( ClassNotFoundException e )
        {
            throw new DbException( "An unexpected object was found in the database file.", e );
        }
        catch( IOException e )
        {
            throw new DbException( "Unable to read database file.", e );
        }
        finally
        {
            // The object stream is closed whether or not validation passed, but the ZipFile itself
            // is left open for the table import once validation passes.
            CloseUtil.closeObjectInput( objectInput );
            objectInput = null;
            if ( !isValidated )
            {
                closeZipFile( zipFile );
            }
        }

        // The connection is opened only after both versions are accepted, so a rejected file never
        // touches the target database.
        final Connection conn;
        boolean isConnected = false;
        try
        {
            conn = getImportProfile().getDbConfig().getConnection();
            isConnected = true;
        }
        finally
        {
            if ( !isConnected )
            {
                closeZipFile( zipFile );
            }
        }

        try
        {
			// TRUE records that auto-commit was on and has to be restored; null means it was
			// already off and is left alone.
			isAutoCommit = conn.getAutoCommit() ? Boolean.TRUE : null;
			if ( conn.getAutoCommit() )
			{
				// Auto-commit is switched off so the whole import runs as one transaction that
				// importDatabaseTables and executeInsert can commit or roll back together.
				conn.setAutoCommit( false );
			}

			// import records
			importDatabaseTables( conn, importTables, zipFile, importSummary );
		}
		catch( SQLException e )
		{
			throw new DbException( "Unable to open database connection.", e );
		}
		finally
		{
			// Auto-commit is turned back on only when this method switched it off, so a caller's
			// own setting is never changed.
			if ( Boolean.TRUE.equals(isAutoCommit) )
            {
                try
                {
                    conn.setAutoCommit( isAutoCommit.booleanValue() );
                }
                catch( SQLException e )
                {
                    LOGGER.error( "Unable to set auto commit.", e );
                }
			}
			
			// delete the record export files
            for( File tableFile : tableNameToFileMap.values() )
            {
                if ( isDebugLogEnabled )
                {
                    LOGGER.debug( "Deleting file " + tableFile.getAbsolutePath() );
                }

                tableFile.delete();
            }

            closeZipFile( zipFile );
        }

        return importSummary;
    }


    /**
     * Closes the database file archive, logging any error.
     */
    private static void closeZipFile( ZipFile zipFile )
    {
        if ( null != zipFile )
        {
            try
            {
                zipFile.close();
            }
            catch( IOException e )
            {
                LOGGER.error( "Unable to close database file.", e );
            }
        }
    }


    /**
     * Determines if a class may be read from the database.ser version entry.
     */
    private static boolean isVersionClass( Class<?> cls )
    {
        Class<?> type = cls;
        while ( type.isArray() )
        {
            type = type.getComponentType();
        }
        if ( type.isPrimitive() || type.isAssignableFrom(UsageVersion.class) )
        {
            return true;
        }
        // getPackage can return null, for example for classes with no package, and those are
        // rejected.
        final Package pkg = type.getPackage();
        return null != pkg && "java.lang".equals( pkg.getName() );
    }


    /**
     * Invokes the database specific importer to perform the data import.
     */
    private long importDatabaseTables( 
    				Connection conn, 
    				List<TableProfile> tableProfiles, ZipFile zipFile, ImportSummary importSummary )
    			throws DbException
    {
        long numRowsInserted = 0;
    	DbMetaData dbMetaData = null;
        boolean hasRemovedForeignKeys = false;
        DbException exception = null;
        Statement jdbcStmt = null;

        try
        {
        	// get metadata for the database table definitions
        	final DatabaseMetaData jdbcDbMetaData = conn.getMetaData();
            final String url = conn.getMetaData().getURL();
            final DbVendor dbVendor = DbVendor.getDbVendorForURL( url );
            
        	// The vendor is taken from the connection URL here, while getTableDefinitions uses the
        	// vendor from the DbConfig.
        	validateDatabaseVendor( dbVendor );

        	dbMetaData = DbMetaData.newDbMetaData( jdbcDbMetaData, dbVendor );
        	
        	// the target database table definitions
        	getTableDefinitions( conn, tableProfiles );
			
			try
			{
                jdbcStmt = conn.createStatement();
			}
			catch( SQLException e )
			{
			    throw new DbException( "Unable to create SQL statement.", e );
			}

            // The pre-insert SQL is executed and committed before any rows are inserted, so it
            // survives the rollback of a failed insert.
            hasRemovedForeignKeys = dropSelfReferentialForeignKeys( conn, jdbcStmt, dbMetaData, tableProfiles );

			// insert the records
            numRowsInserted = executeInsert( conn, tableProfiles, zipFile, importSummary );

        }
        catch( SQLException e )
        {
            exception = new DbException( "Error reading the database's meta data.", e );
        }
        catch( DbException e )
        {
            exception = e;
		}
		catch( RuntimeException e )
		{
			exception = new DbException( "Error encountered while migrating database.", e );
		}
		finally
		{
            // Constraints are restored even when the insert failed, so the target is not left
            // without them; a failure here replaces any earlier exception.
            if ( hasRemovedForeignKeys )
            {
            	try
            	{
            		addSelfReferentialForeignKeys( conn, jdbcStmt, dbMetaData, tableProfiles );
            	}
            	catch( DbException e )
            	{
            		exception = e;
            		LOGGER.error( 
            			"An exception occurred while altering database tables to add foreign key constraints.", e);
            	}
            }

            // This rollback only covers work not already committed; the constraint drop and add
            // statements commit on their own.
            if ( null != exception )
            {
                try
                {
                    if ( LOGGER.isInfoEnabled() )
                    {
                        LOGGER.info( "Executing SQL rollback." );
                    }
                    conn.rollback();
                    if ( LOGGER.isInfoEnabled() )
                    {
                        LOGGER.info( "Executed SQL rollback." );
                    }
                }
                catch( SQLException e )
                {
                    LOGGER.error( "Error during SQL rollback.", e );
                }
            }

			// The statement is closed only after addSelfReferentialForeignKeys has used it.
			SQLUtil.closeStatement( jdbcStmt );

            if ( null != exception )
            {
				LOGGER.error( "Error importing database.", exception );
	            throw exception;
            }
		}

        return numRowsInserted;
    }


    /**
     * Performs the execution of all the table imports.
     * 
     * @param conn The database connection
     * @param zipFile The ZIP containing the serialized database table records
     * @return The number of records imported
     * @throws DbException If an error occurs
     */
    private long executeInsert( 
    				Connection conn, 
    				List<TableProfile> tableProfiles, ZipFile zipFile, ImportSummary importSummary )
    	throws DbException
    {
	    int  numRowsInserted = 0;
	    DbException exception = null;
	    String tableName = null;
	    boolean isAutoCommit = false;

        try
        {
        	// for each table...
        	long startTimeMsec = System.currentTimeMillis();
			// The auto-commit state is read once; when it is on each insert is already permanent
			// and neither commit nor rollback is issued here.
			isAutoCommit = conn.getAutoCommit();
        	for( TableProfile table : tableProfiles )
        	{
				// Table names are upper-cased with Locale.US so the entry name and importer lookup
				// match regardless of the default locale, which could otherwise change letters
				// such as "i".
				final String tableProfileName = table.getName().toUpperCase( Locale.US );		
				tableName = tableProfileName;

				final ZipEntry tableZipFile = zipFile.getEntry( 
						"tables/" + tableProfileName + ".ser" );

				// get table specific record importer
				if ( null != tableZipFile )
                {
                    // getTableImporter falls back to the default importer, so the null check below
                    // only trips if that default is null.
                    final TableImporterInterface tableImporter = getTableImporter( tableProfileName );

                    if ( null == tableImporter )
                    {
                        throw new DbException( "A table importer is not defined for table " + tableProfileName );
                    }

                    final long numRows = tableImporter.processTableRecords( conn, zipFile, tableZipFile, importSummary );
                    // The running total is kept as an int, and each table's long count is cast
                    // down before it is added.
                    numRowsInserted += (int)numRows;

                    if ( 0 < numRowsInserted )
                    {
                        // give the GC an opportunity to perform garbage collection
                        System.gc();
                    }
                }
			}
			// With no rows inserted, nothing is committed and no timing is logged.
			if ( 0 < numRowsInserted )
			{
				if ( !isAutoCommit )
				{
		            try
		            {
		                if ( LOGGER.isInfoEnabled() )
		                {
		                    LOGGER.info( "Executing SQL commit." );
		                }
                		conn.commit();
		            }
		            catch( SQLException e )
		            {
		            	throw new DbException( "Error encountered during SQL commit.", e );
		            }
				}

            	if ( LOGGER.isInfoEnabled() )
            	{
                    long elapsedTimeMsec = System.currentTimeMillis() - startTimeMsec;
                    // Elapsed time is counted in whole minutes with a floor of one, so 120000 rows
                    // in 150000 ms gives 150000/60000 = 2 minutes and 60000 records per minute;
                    // any run under one minute reports the full row count.
                    long recordsPerMinute = (long)numRowsInserted / Math.max( 1L, elapsedTimeMsec/(1000L*60L) );

            		StringBuilder sb = new StringBuilder(128);
            		sb.append( "Database import [recordCount=" );
            		sb.append( numRowsInserted );
            		sb.append( "][elapsedTime(" );
            		sb.append( DateUtil.getElapsedTimeFormat() );
            		sb.append( ")=" );
            		sb.append( DateUtil.formatElapsedTime(elapsedTimeMsec) );
            		sb.append( "][recordsPerMinute=" );
            		sb.append( recordsPerMinute );
            		sb.append( "]" );
            		LOGGER.info( sb.toString() );
            	}
			}
        }
        catch( DbException e )
        {
            exception = e;
        }
        catch( SQLException e )
        {
            exception = new DbException( "Exception accessing the database.", e );
		}
		catch( RuntimeException e )
		{
		
			// tableName holds the last table the loop reached, which names the table that was
			// being imported when the runtime error occurred.
			exception = new DbException( "Exception encountered migrating database table: " + tableName, e );
		}
        finally
        {
            // The rollback is only attempted when the connection is in manual-commit mode; in
            // auto-commit mode the rows already inserted stay in the target.
            if ( null != exception && !isAutoCommit )
			{
		        // the entire transaction is rolled back
				try 
				{
					conn.rollback();
					LOGGER.warn( "Executed SQL rollback since an exception was encountered.", exception );
				}
				catch ( SQLException e )
				{
					LOGGER.error( "Error during SQL rollback.", e );
				}
			}
			
			if ( null != exception )
			{
                // log the exception details and re-throw the error
				LOGGER.error( "Error importing database.", exception);
	            throw exception;
            }
        }

		return numRowsInserted;
    }


	/**
	 * Runs each table's pre-insert SQL in profile order through the shared statement and returns
	 * true if any statement ran, which tells the caller that the post-insert SQL must be run
	 * afterwards.
	 */
	private boolean dropSelfReferentialForeignKeys( 
						Connection conn, 
						Statement jdbcStmt,
						DbMetaData dbMetaData,
						List<TableProfile> tableProfiles ) 
					throws DbException
	{
		boolean hasChanges = false;
		String sql_dropConstraint = null;

		try
		{
            boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
			DbVendor dbVendor = dbMetaData.getDbVendor();
			
			for( TableProfile table : tableProfiles )
			{
				// The profile name is mapped to the real target table name, using the map built by
				// getTableDefinitions, so this must run after it.
				String tableName  = _importProfile.getTableName(table.getName());
				List<String> sqlLines = getPreInsertSQL( tableName, dbVendor );

				if ( null != sqlLines && !sqlLines.isEmpty() )
				{
					for( String sql : sqlLines )
					{
						if ( isDebugLogEnabled )
						{
							LOGGER.debug( "Executing SQL to remove self referential foreign key constraint: " + sql );
						}

						// The statement being run is kept so a failure message can name the exact
						// SQL that failed.
						sql_dropConstraint = sql;
						jdbcStmt.execute( sql );
						hasChanges = true;
					}
				}
			}
			
			// The drops are committed right away, so a later rollback of the inserts does not
			// bring the constraints back.
			if ( hasChanges && !conn.getAutoCommit() )
			{
                if ( isDebugLogEnabled )
                {
                    LOGGER.debug( "Committing SQL to remove self referential foreign key constraints.");
				}
				conn.commit();
                if ( LOGGER.isDebugEnabled() )
                {
                    LOGGER.debug( "Committed SQL to remove self referential foreign key constraints.");
				}
			}

			return hasChanges;
		}
		catch( SQLException e )
		{
			throw new DbException( 
				"Error dropping self-referential foreign key constraint using: " + sql_dropConstraint, e);
		}
	}


	/**
	 * Runs each table's post-insert SQL, including any ALTER TABLE text stored while building the
	 * pre-insert SQL, and commits it when auto-commit is off.
	 */
	private boolean addSelfReferentialForeignKeys( 
						Connection conn, 
						Statement jdbcStmt,
						DbMetaData dbMetaData,
						List<TableProfile> tableProfiles ) 
					throws DbException
	{
		boolean hasChanges = false;
		String sql_addConstraint = null;
		boolean isAutoCommit = false;

		try
		{
			// The auto-commit state is read before any SQL runs, so the rollback in the catch
			// block matches the mode the statements ran in.
			isAutoCommit = conn.getAutoCommit();
		}
		catch( SQLException e )
		{
			throw new DbException( "Unable to determine database connection's auto commmit setting.", e );
		}

		try
		{
			for( TableProfile table : tableProfiles )
			{
				String tableName  = _importProfile.getTableName(table.getName());
				List<String> sqlLines = getPostInsertSQL( tableName );

				if ( null != sqlLines && !sqlLines.isEmpty() )
				{
					for( String sql : sqlLines )
					{
						sql_addConstraint = sql;
						if ( LOGGER.isInfoEnabled() )
						{
							LOGGER.info( "Executing SQL to add self referential foreign key constraint: " + sql );
						}

						jdbcStmt.execute( sql );
						hasChanges = true;
					}
				}
			}
			
			if ( hasChanges && !isAutoCommit )
			{
                if ( LOGGER.isDebugEnabled() )
                {
                    LOGGER.debug( "Committing SQL to add self referential foreign key constraints.");
				}
				conn.commit();
                if ( LOGGER.isDebugEnabled() )
                {
                    LOGGER.debug( "Committed SQL to add self referential foreign key constraints.");
				}
			}

			return hasChanges;
		}
		catch( SQLException e )
		{
			String msg = "Error adding self-referential foreign key constraints using SQL: " + sql_addConstraint;
			LOGGER.error( msg, e );
			
			// Only statements that ran before the failure and are still uncommitted are rolled
			// back.
			if ( hasChanges && !isAutoCommit )
			{
	            try
	            {
	                conn.rollback();
	            }
	            catch( SQLException ee )
	            {
	            	LOGGER.error( "Exception encountered attempting to rollback changes to add self-referential foreign key constraints.", ee );
	            }
            }

			throw new DbException( msg, e );
		}
	}


	/**
	 * The target database's table definitions.
	 * 
	 * @param conn The database connection
	 * @param tableProfiles The database tables
	 * @return The target database's table definitions
	 * @throws SQLException If an error occurs
	 * @throws DbException If an error occurs
	 */
	private  Set<TableDefinition> getTableDefinitions( 
					final Connection conn,
					final List<TableProfile> tableProfiles )
				throws SQLException, DbException
	{
		final Set<TableDefinition> tableDefinitions = new HashSet( tableProfiles.size() );
	    ResultSet rsColumns = null;

		try {
			final DatabaseMetaData jdbcDbMetaData = conn.getMetaData();
			// The vendor here comes from DbConfig, not from the connection URL.
			final DbMetaData dbMetaData = DbMetaData.newDbMetaData( 
							jdbcDbMetaData, _importProfile.getDbConfig().getDatabaseVendor() );
			
			if ( LOGGER.isInfoEnabled() )
			{
				LOGGER.info( dbMetaData.toString() );
			}
			
	        // scan the database's tables and create a map containing the real database table names
	        final Map<String,String> targetTableNameMap = newTargetTableNameMap( jdbcDbMetaData );
			_importProfile.setTableNameMap( targetTableNameMap );
			
			final ColumnDefinitionFactoryInterface columnDefinitionFactory = 
					ColumnDefinitionFactory.newColumnDefinitionFactory( dbMetaData );
			
			final IdentityManager identityManager = _importProfile.getIdentityManager();
			for( TableProfile tableProfile : tableProfiles )
			{
				String tableName = tableProfile.getName();
				// A profile without a name is only logged and still processed, so the column
				// lookup below runs with a null table name.
				if ( null == tableName )
				{
					LOGGER.warn( tableProfile.toString() + " does not have a table name");
				}
				
				// the target database's table name
				final String targetTableName = _importProfile.getTableName( tableName );

				// discover the column names, data types, and nullable constraint
				rsColumns = jdbcDbMetaData.getColumns( 
								_importProfile.getDatabaseCatalog(), _importProfile.getDatabaseSchema(), targetTableName, null );
				
		    	// When the target table is not found, the definition keeps the profile name and
		    	// usually has no columns.
		    	final TableDefinition tableDefinition = 
		    		new TableDefinition( 
		    			null == targetTableName ? tableName : targetTableName, rsColumns.getMetaData().getColumnCount() );

				// get the column definitions for the table
		    	while( rsColumns.next() )
		    	{
		    		final ColumnDefinition columnDefinition = 
		    			columnDefinitionFactory.newColumnDefinition( targetTableName, rsColumns );

					tableDefinition.addColumnDefinition( columnDefinition );

					if ( LOGGER.isTraceEnabled() )
					{
						LOGGER.trace( "   " + columnDefinition.toString() );
					}
		    	}
		    	
		    	// Each column result set is closed inside the loop so only one is open at a time;
		    	// the finally block covers an exception thrown part-way.
		    	SQLUtil.closeResultSet( rsColumns );
		    	rsColumns = null;

		    	// get the table's identity column MAX(ID) value
		    	if ( tableProfile.hasIdentityColumn() )
		    	{
					// Needs the column definitions just loaded, because getMaxIDSQL only builds a
					// query when the identity column exists in the target.
					final Identity identity = newIdentityTable( 
		    				conn, tableDefinition, tableProfile.getColumnNameID() );
		    		
					if ( null == identity )
					{
						LOGGER.warn(
								"Unable to get identity for table " + tableDefinition.getTableName());
					}
					else 
					{
						tableDefinition.setIdentity( identity );
						identityManager.addIdentityTable( identity );
					}
		    	}
		    	
		    	// Definitions are kept in a HashSet, so a table whose definition is equal to one
		    	// already added appears once.
		    	tableDefinitions.add( tableDefinition );
			}
			
			identityManager.logIdentities();
		}
		finally {
	        if ( null != rsColumns )
	        {
	        	SQLUtil.closeResultSet( rsColumns );
	        	rsColumns = null;
	        }
		}

		// Skipped if any step above throws, so the profile then keeps its previous definitions.
		_importProfile.setTableDefinitions( tableDefinitions );
		return tableDefinitions;
	}


	private Identity newIdentityTable( 
						Connection    conn, 
						TableDefinition tableDefinition, 
						String columnNameID )
					throws DbException
	{
		Identity identity = null;
		Statement statement = null;
		ResultSet rsID = null;

		try
		{
			String sql = getMaxIDSQL(tableDefinition);
			
			if ( null != sql )
			{
				statement = conn.createStatement();
				final boolean hasResultSet = statement.execute( sql );
				
				// get the result set containing the MAX(ID) value
				if ( hasResultSet ) 
				{
					rsID = statement.getResultSet();
					
					if ( rsID.next() )
					{
						// getLong returns 0 for SQL NULL, so an empty table gives a max ID of 0.
						Long maxID = rsID.getLong(1);
						identity = new Identity( tableDefinition.getTableName(), columnNameID, maxID );
					}
				}
			}
		}
		catch( SQLException e )
		{
			throw new DbException( e );
		}
		finally
		{
			SQLUtil.closeResultSet( rsID );
			SQLUtil.closeStatement( statement );
		}
		
		return identity;
	}


	/**
	 * Builds the SQL query for the identity table's MAX(ID) value.
	 * 
	 * @param tableDefinition The target database table definition
	 * @return The MAX(ID) SQL query, or <code>null</code> if the table has no identity column
	 */
	private String getMaxIDSQL( TableDefinition tableDefinition )
	{
		String sql = null;
		
		// make sure this table has an identity column
		final String tableName = tableDefinition.getTableName();
		// The lookup uses the target table name, so a profile is found only if it resolves from
		// that name.
		final TableProfile tableProfile = getImportProfile().getTableProfile( tableName );
		if ( null != tableProfile && tableProfile.hasIdentityColumn() )
		{
			final ColumnDefinition columnDefinition = tableDefinition.getColumnDefinition( tableProfile.getColumnNameID() );
		
			// only build the sql if the target database has the identity column
			if ( null != columnDefinition )
			{
				StringBuilder sb = new StringBuilder();
				sb.append( "SELECT MAX(" );
				// The column name from the target metadata is used, so its case matches the target
				// database.
				sb.append( columnDefinition.getColumnName() );
				sb.append( ") FROM " );
				sb.append( tableName );
				sql = sb.toString();
			}
		}
		
		return sql;
	}


    /**
     * Scans the database tables to build a Map for finding the table in the database regardless of the case sensitivity.
     * The key is the table name, expressed in upper case, and the value is the actual database table name.<br/>
     * NOTE: An exception is thrown if more than one table name maps to the same upper case table name.
     *
     * @param jdbcDbMetaData The database meta data for the connection
     * @return The map contain table names
     * @throws DbException If a duplicate table name already exists or no tables were found
     */
    private Map<String,String> newTargetTableNameMap( DatabaseMetaData  jdbcDbMetaData ) throws DbException
    {
        // Keys are the upper-case names (Locale.US) and values are the names as stored, for
        // example "USERS" to "Users".
        final Map<String,String> targetTableNameMap = new HashMap( 100 );

        ResultSet rsTables = null;

        try
        {
            // execute the query
            rsTables = jdbcDbMetaData.getTables( 
            					_importProfile.getDatabaseCatalog(), _importProfile.getDatabaseSchema(), null, new String[]{"TABLE"} );

            // process database meta data results for the tables
            while( rsTables.next() )
            {
                final String tableType   = rsTables.getString( "TABLE_TYPE" );
                final String tableSchema = rsTables.getString( "TABLE_SCHEM" );
                final String tableName   = rsTables.getString( "TABLE_NAME" );
                final String tableNameUpperCase = tableName.toUpperCase( Locale.US );

                if ( LOGGER.isTraceEnabled() )
                    LOGGER.trace( "[TABLE_NAME=" + tableName + "][TABLE_TYPE=" + tableType + "][TABLE_SCHEM=" + tableSchema + ']' );

                // Two tables whose names differ only in case within the chosen catalog and schema
                // would share one key, so the import stops instead of choosing one.
                if ( targetTableNameMap.containsKey(tableNameUpperCase) )
                {
                    final String msg = "More than one table was found for \"" + tableNameUpperCase + "\". Specify the desired database catalog or schema to uniquely identify the table and re-run this importer.";
                    LOGGER.error( msg );
                    throw new DbException( msg );
                }

                targetTableNameMap.put( tableNameUpperCase, tableName );
            }

        }
        catch( SQLException e )
        {
            throw new DbException( "Unable to query metadata for the database tables.", e );
        }
        finally
        {
            // release any pending resources
            SQLUtil.closeResultSet( rsTables );
        }

        // An empty result usually means the catalog or schema setting matches nothing, and the
        // import stops before any table is read.
        if ( targetTableNameMap.isEmpty() )
        {
            throw new DbException( "No tables were found in the database metadata that match the import table profile.");
        }

        return targetTableNameMap;
    }



    /*
     * @deprecated Use SQLUtil.closeResultSet(ResultSet)
     */
    @Deprecated
    protected void closeResultSet( ResultSet rset )
    {
        SQLUtil.closeResultSet( rset );
    }


    /**
     * @deprecated Use SQLUtil.closeStatement(Statement)
     */
    @Deprecated
    protected void closeStatement( Statement stmt )
    {
        SQLUtil.closeStatement( stmt );
    }


    /**
     * Sets a list of SQL commands to execute for each of the tables.
     * 
     * @param tableName2Command The Map of pre and post insert SQL executed for each table
     */
    public void setPrePostCommands( final Map<String,PrePostCommandsInterface> tableName2Command ) 
    {
        // Replaces all earlier commands; keys must be upper case because lookups upper-case the
        // table name.
        _tableName2Commands.clear();
        _tableName2Commands.putAll( tableName2Command );
    }


    /**
     * Gets the SQL commands to execute prior to inserting records in the target database table.
     * 
     * @param tableName The name of the source database table whose records are to be migrated
     * @return The imported database table pre insert SQL commands
     * @throws DbException If an error occurs
     */
    public List<String> getPreInsertSQL( final String tableName, final DbVendor dbVendor ) throws DbException 
    {
        // This uses the default locale, unlike the Locale.US upper-casing elsewhere, so keys can
        // differ under locales with special case rules.
        final String tableNameUpCase = tableName.toUpperCase();
        final PrePostCommandsInterface commands = _tableName2Commands.get(tableNameUpCase);
        // With no commands for the table an empty list is returned, so the null branch below only
        // runs if the commands object returns null.
        List<String> sqlCommands = null == commands ? 
        									new ArrayList(0) : commands.getPreInsertSQL( _importProfile.getDbConfig(), tableName );

		// For Teradata, commands to drop the table's foreign keys are appended after any
		// configured pre-insert SQL.
		if ( DbVendor.TERADATA == dbVendor )
		{
			// check if pre insert SQL commands are required to drop foreign key constraints
			TableProfile tableProfile = getTable(tableNameUpCase);
			if ( null != tableProfile )
			{
				final Set<String> foreignKeys = tableProfile.getForeignKeys(tableNameUpCase);
				if ( !foreignKeys.isEmpty() )
				{
					final List<String> preSQL = getPreInsertSQL( tableNameUpCase, foreignKeys );
					if ( !preSQL.isEmpty() )
					{
						if ( null == sqlCommands )
						{
							// no import custom SQL commands were defined
							sqlCommands = preSQL;
						}
						else 
						{
							// combine any import custom SQL commands with this target vendor's SQL commands
							sqlCommands.addAll( preSQL );
						}
					}
				}
			}
		}

        return sqlCommands;
    }


    /**
     * Teradata Only: Get the pre SQL commands required to remove the specified foreign keys.  Retrieve the
	 * foreign key ALTER TABLE SQL from the Teradata system tables, and store them in the tableName2Command
	 * map so they can be restored when the table import has completed.
     * 
     * @param tableName The table name
     * @param foreignKeyNames The names of the foreign keys to remove
     * @return The pre insert SQL commands
     * @throws DbException If an error occurs
     */
	protected List<String> getPreInsertSQL( String tableName, Set<String> foreignKeyNames ) throws DbException
	{
		List<String> preInsertSQL = null;

		final DbConfig dbConfig = _importProfile.getDbConfig();
		final String tableNameUpCase = tableName.toUpperCase(Locale.US);
        final DbVendor dbVendor = dbConfig.getDatabaseVendor();

		if ( DbVendor.TERADATA == dbVendor && !foreignKeyNames.isEmpty() )
		{
			preInsertSQL = new ArrayList( foreignKeyNames.size()*2 );

			final Connection conn = dbConfig.getConnection();
			PreparedStatement preparedStatement = null;
			ResultSet resultSet = null;
			String preparedStatementSQL = null;
			String sqlQuery = null;


            try
            {
				// Retrieve ALTER TABLE... ADD FOREIGN KEY sql commands 
				StringBuilder sb = new StringBuilder(256);
				// Database name and request text are compared in upper case, so the match does not
				// depend on how the DDL was cased.
				sb.append( "SELECT tablename, requesttext FROM DBC.TABLES WHERE tablekind='T' and UPPER(databasename)=?" );
				sb.append( " AND UPPER(requesttext) LIKE ?");
				preparedStatementSQL = sb.toString();
				preparedStatement = conn.prepareStatement(preparedStatementSQL);
				preparedStatement.setString( 1, dbConfig.getDatabaseName().toUpperCase(Locale.US) );
				
				for( String foreignKeyName : foreignKeyNames )
				{
					PrePostCommandsInterface commands = _tableName2Commands.get(tableNameUpCase);
					if ( null == commands )
					{
						commands = new PrePostCommands();
						_tableName2Commands.put( tableNameUpCase, commands );
					}
					
					// The list is added to directly, which only stores the restore SQL if the
					// commands object returns its own list and not a copy.
					List<String> postCommands = commands.getPostInsertSQL( dbConfig, tableNameUpCase );
					final String foreignKeyUpCase = foreignKeyName.toUpperCase(Locale.US);
	
                    // ALTER TABLE table_name ADD CONSTRAINT foreign_key_constraint_name FOREIGN KEY (column_name...) REFERENCES...
                    sqlQuery = "ALTER TABLE " + tableNameUpCase + " ADD CONSTRAINT " + foreignKeyUpCase + " FOREIGN KEY ";
					// The pattern brackets the ALTER TABLE text with % wildcards, so it matches
					// when that text appears anywhere in the request text.
					preparedStatement.setString( 2, '%'+sqlQuery+'%' );
					resultSet = preparedStatement.executeQuery();
					
					while( resultSet.next() )
					{
						final String riErrorTableName = resultSet.getString(1);
						// Each matching row adds four statements: drop the constraint, commit,
						// drop the table named in the row, commit.
						preInsertSQL.add( "ALTER TABLE " + tableNameUpCase + " DROP CONSTRAINT " + foreignKeyUpCase );
						preInsertSQL.add( "COMMIT WORK" );
						preInsertSQL.add( "DROP TABLE " + riErrorTableName.trim() );
						preInsertSQL.add( "COMMIT WORK" );

						// store the post insert SQL so they can be restored after the table import is completed
						String alterTableSQL = resultSet.getString(2);
						postCommands.add( alterTableSQL );
						postCommands.add( "COMMIT WORK" );
					}
					
	                // Each result set is closed before the next foreign key's query reuses the
	                // variable; the finally block covers the last one if a failure occurs.
	                SQLUtil.closeResultSet( resultSet );
				}
            }
            catch( SQLException e )
            {
                throw new DbException( "Unable to query foreign key alter table commands from " + DbVendor.TERADATA.toString() + 
                						" DBC.TABLES for table " + tableNameUpCase + ' ' +
                						"using " + "[preparedStatement=" + preparedStatementSQL + "][query=" + sqlQuery + "]", e );
            }
            finally
            {
                SQLUtil.closeResultSet( resultSet );
                SQLUtil.closeStatement( preparedStatement );
            }
		}
		
		
		if ( null == preInsertSQL )
		{
			preInsertSQL = new ArrayList(0);
		}
		return preInsertSQL;
	}


	/**
     * Gets the SQL commands to execute following to inserting records in the target database table.
     * 
     * @param tableName The name of the source database table whose records are to be migrated
     * @return The post insert SQL commands
     * @throws DbException If an error occurs
     */
    public List<String> getPostInsertSQL( final String tableName ) throws DbException 
    {
        // Keys are looked up in upper case with the default locale, the same as getPreInsertSQL; a
        // table with no commands gets an empty list.
        final PrePostCommandsInterface commands = _tableName2Commands.get( tableName.toUpperCase() );
        List<String> sqlCommands = null == commands ? 
        		new ArrayList(0) : commands.getPostInsertSQL( _importProfile.getDbConfig(), tableName );

        return sqlCommands;
    }


    /**
     * The match ignores case and returns the first profile found, or null when none match.
     */
    public TableProfile getTable( final String tableName )
    {
		TableProfile tableProfile = null;
		
		// get the table profile for the specified table name
		for( TableProfile nextTable : _tables )
		{
			if ( tableName.equalsIgnoreCase( nextTable.getName() ) )
			{
				tableProfile = nextTable;
				break;
			}
		}

		return tableProfile;
	}


    public List<TableProfile> getTables() 
    {
        // The live list is returned, so callers' changes affect this importer.
        return _tables;
    }
    public void setTables( final List<TableProfile> tables ) 
    {
        _tables.clear();

        // A null argument just leaves the profile list empty.
        if ( null != tables )
            _tables.addAll( tables );
    }

    /**
     * Gets the table profiles for the database tables that are to be exported.
     * 
     * @return The table profiles for the database tables that are to be exported
     */
    public List<TableProfile> getExportTables()
    {
	    List<TableProfile> tables = new ArrayList( _tables.size() );
        for( TableProfile table : _tables )
        {
            if ( table.isExportEnabled() )
            {
		        tables.add( table );
            }
	    }

	    return tables;
   }


    /**
     * Gets the table profiles for the database tables that are to be imported.
     * 
     * @return The table profiles for the database tables that are to be imported
     */
    public List<TableProfile> getImportTables()
    {
	    List<TableProfile> tables = new ArrayList( _tables.size() );
        for( TableProfile table : _tables )
        {
            if ( table.isImportEnabled() )
            {
		        tables.add( table );
            }
	    }

	    return tables;
   }


    /**
     * Gets the names of the database tables that are to be exported.
     * 
     * @return The names of the database tables that are to be exported.
     */
    public List<String> getExportTableNames()
    {
        List<String> tableNames = _exportTableNames;

        // check if table profiles were defined
        if ( 0 < _tables.size() )
        {
            tableNames = new ArrayList( _tables.size() );
            for( TableProfile table : _tables )
            {
                if ( table.isExportEnabled() )
                {
	                tableNames.add( table.getName() );
                }
            }
        }

        // The list is read-only; the stored names come back as a read-only view that still follows
        // later setExportTableNames calls.
        return Collections.unmodifiableList( tableNames );
    }


    /**
     * Gets the names of the database tables that are to be imported.
     * 
     * @return The names of the database tables that are to be imported.
     */
    public List<String> getImportTableNames()
    {
        List<String> tableNames = _importTableNames;

        // check if table profiles were defined
        if ( 0 < _tables.size() )
        {
            tableNames = new ArrayList( _tables.size() );
            for( TableProfile table : _tables )
            {
                if ( table.isImportEnabled() )
                {
	                tableNames.add( table.getName() );
                }
            }
        }

        return Collections.unmodifiableList( tableNames );
    }

    /**
     * Sets the names of the tables to be included in the export process.
     * Has no effect if the tables profiles are not empty.
     * 
     * @param exportTableNames The names of the tables to export.
     */
    public void setExportTableNames( final List<String> exportTableNames )
    {
        _exportTableNames.clear();
        _exportTableNames.addAll( exportTableNames );
    }


    /**
     * Sets the names of the tables to be included in the import process.
     * Has no effect if the tables profiles are not empty.
     * 
     * @param importTableNames The names of the tables to import.
     */
    public void setImportTableNames( final List<String> importTableNames )
    {
        _importTableNames.clear();
        _importTableNames.addAll( importTableNames );
    }


    /**
     * @return Returns the supported database file versions.
     */
    protected final List<UsageVersion> getSupportedDbFileVersions()
    {
        return new ArrayList( _supportedDbFileVersions );
    }


    /**
     * Sets the supported database file versions.
     *
     * @param usageVersions The supported source database file versions
     */
    protected final void setSupportedDbFileVersions( final List<UsageVersion> usageVersions )
    {
        _supportedDbFileVersions.clear();
        for( UsageVersion usageVersion : usageVersions )
        {
            addSupportedDbFileVersion( usageVersion );
        }
    }


    /**
     * Registers a supported source database file version.  Duplicate versions are ignored.
     *
     * @param usageVersion The supported source database file version
     */
    protected final void addSupportedDbFileVersion( final UsageVersion usageVersion )
    {
        if ( null == usageVersion ) 
            throw new IllegalArgumentException( "A version must be specified.");

        // determine if the specified version is already defined
        boolean isDefined = false;
        for( UsageVersion supportedVersion : _supportedDbFileVersions )
        {
            // Duplicates are found with compareTo rather than equals, so versions that compare as
            // equal count as the same.
            if ( 0 == usageVersion.compareTo(supportedVersion) )
            {
                isDefined=true;
                break;
            }
        }

        // only add the version if it has not been explicitly defined
        if ( !isDefined )
            _supportedDbFileVersions.add( usageVersion );
    }

 
    /**
     * @return Returns the supported database schema versions.
     */
    protected final List<UsageVersion> getSupportedDbSchemaVersions()
    {
        return new ArrayList( _supportedDbSchemaVersions );
    }


    /**
     * Sets the supported source database schema version.
     *
     * @param usageVersions The supported source database schema version
     */
    protected final void setSupportedDbSchemaVersions( final List<UsageVersion> usageVersions )
    {
        _supportedDbSchemaVersions.clear();
        for( UsageVersion usageVersion : usageVersions )
        {
            addSupportedDbSchemaVersion( usageVersion );
        }
    }


    /**
     * Registers a supported source database schema version.  Duplicate versions are ignored.
     *
     * @param usageVersion The supported source database schema version
     */
    protected final void addSupportedDbSchemaVersion( final UsageVersion usageVersion )
    {
        if ( null == usageVersion ) 
            throw new IllegalArgumentException( "A version must be specified.");

        // determine if the specified version is already defined
        boolean isDefined = false;
        for( UsageVersion supportedVersion : _supportedDbSchemaVersions )
        {
            if ( 0 == usageVersion.compareTo(supportedVersion) )
            {
                isDefined=true;
                break;
            }
        }

        // only add the version if it has not been explicitly defined
        if ( !isDefined )
            _supportedDbSchemaVersions.add( usageVersion );
    }


    /**
     * Registers the {@link TableImporterInterface}s used to import the tables.
     * The key is the table name and the value is
     * the {@link TableImporterInterface} used to import the table.
     *
     * @param tableImporters The {@link TableImporterInterface}s
     */
    protected void setTableImporters( final Map<String,TableImporterInterface> tableImporters )
    {
        for( Map.Entry<String,TableImporterInterface> entry : tableImporters.entrySet() )
        {
            addTableImporter( entry.getKey(), entry.getValue() );
        }
    }


    /**
     * Registers a {@link TableImporterInterface} used to import a table.
     *
     * @param tableName The table name
     * @param tableImporter The {@link TableImporterInterface} used to import the table
     */
    protected void addTableImporter( 
    						final String tableName, final TableImporterInterface tableImporter )
    {
        if ( null == tableName ) throw new IllegalArgumentException( "A table name must be specified.");
        if ( null == tableImporter ) throw new IllegalArgumentException( "A table importer must be specified.");

        if ( LOGGER.isDebugEnabled() )
        {
            LOGGER.debug( 
                        "TableImporter[class=" + tableImporter.getClass().getName() + 
                        "][table=" + tableName + ']' );
        }

        // Keys are upper-cased with Locale.US, so registering the same name with different case
        // replaces the earlier importer.
        _tableImporters.put( tableName.toUpperCase( Locale.US ), tableImporter );
    }


    /**
     * Determines if the version of the source database file is supported by this importer.
     * The source database file version is read from the database.ser entry of the database file.
     *
     * @param dbFileVersion The database file version
     * @return <code>true</code> if the specified database file version is supported by this importer
     */
    public boolean isSupportedSourceDbFileVersion( final UsageVersion dbFileVersion )
    {
        boolean isSupported = false;

        if ( null != dbFileVersion )
        {
            for( UsageVersion supportedVersion : _supportedDbFileVersions )
            {
                // Matching uses compareTo, so a version is supported when it compares equal to a
                // registered one even if it is a different object.
                if ( 0 == dbFileVersion.compareTo(supportedVersion) )
                {
                    isSupported = true;
                    break;
                }
            }
        }

        return isSupported;
    }


    /**
     * Determines if the version of the source database schema is supported by this importer.
     * The source database schema version is read from the database.ser entry of the database file.
     *
     * @param dbSchemaVersion The database schema version
     * @return <code>true</code> if the specified database schema version is supported by this importer
     */
    public boolean isSupportedSourceDbSchemaVersion( final UsageVersion dbSchemaVersion )
    {
        boolean isSupported = false;

        if ( null != dbSchemaVersion )
        {
            for( UsageVersion supportedVersion : _supportedDbSchemaVersions )
            {
                if ( 0 == dbSchemaVersion.compareTo(supportedVersion) )
                {
                    isSupported = true;
                    break;
                }
            }
        }

        return isSupported;
    }


    /**
     * Gets the table importer implementation for the specified table name.
     * If a table importer implementation has not been defined for the table, 
     * a default table importer implementation is used.
     *
     * @param tableName The table name
     * @return The table importer implementation for the specified table name
     */
    public TableImporterInterface getTableImporter( final String tableName )
    {
        // look up table import implementation based on the table name
        TableImporterInterface tableImporter = _tableImporters.get( tableName.toUpperCase( Locale.US ) );

        // check if a table import implementation was defined for the table
        if ( null == tableImporter )
        {
            // Tables with no registered importer share this one default instance.
            tableImporter = _defaultTableImporter;
        }

        return tableImporter;
    }

    /**
     * Releases the table importers and supported versions managed by the instance.
     */
    @Override
    public void destroy()
    {
        // The import profile, table profiles and pre/post commands are kept; only importers and
        // versions are cleared.
        _tableImporters.clear();
        _supportedDbFileVersions.clear();
        _supportedDbSchemaVersions.clear();
    }


    /**
     * Gets the import profile.
     * 
     * @return The import profile
     */
    @Override
    public ImportProfile getImportProfile()
    {
        return _importProfile;
    }


    /**
     * Sets the import profile.
     * 
     * @param importProfile The import profile
     * @throws DbException If an error occurs
     */
    @Override
    public void setImportProfile( final ImportProfile importProfile ) throws DbException
    {
    	// join the table profiles with the importer
    	importProfile.setTableProfiles( getTables() );
        _importProfile = importProfile;

        // set the import profile
        _defaultTableImporter.setImportProfile( importProfile );

        // set the table importer implementation for each of the tables
        setTableImporters( getTableImporters(importProfile) );
    }


    /**
     * The table importer implementations that have been registered for this database type.
     * 
     * @return The table importer implementations
     */
    protected final Set<TableImporterInterface> getTableImporters() 
    {
        final HashSet<TableImporterInterface> tableImporters =  new HashSet( _tableImporters.values() );
        // The default importer is always included, even when every table has its own importer.
        tableImporters.add( _defaultTableImporter );
        return tableImporters;
    }

	/**
	 * A null vendor fails with IllegalArgumentException, while Teradata fails with DbException.
	 */
	public static void validateDatabaseVendor( final DbVendor dbVendor ) throws DbException
	{
		// validate the specified database vendor
		if ( null == dbVendor )
		{
			throw new IllegalArgumentException( "A database vendor must be specified." );
		}
		else if ( DbVendor.TERADATA.equals(dbVendor) )
		{
			throw new DbException( 
						"Database vendor Teradata is not supported." );
		}
	}
}
