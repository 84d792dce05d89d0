/*
 * Chooses converters between values of two java.sql.Types codes, so that a value read as one SQL
 * type can be written as another. newDataAdapter(int, int) first switches on the target type, then
 * passes the source type to a per-target helper. That helper builds a new adapter, or returns null
 * when it has no case for the pair. getDefaultDataAdapters runs every pair in
 * DEFAULT_CONVERSION_TYPES through that dispatch and stores each non-null result under the key
 * from getTypeToTypeMapKey. The constant table is the only state shared between calls, and the
 * DbVendor given to the constructor is only handed back by its getter.
 */
package com.ralnoro.smu.webinfpltfm.adapters;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbVendor;

import java.util.HashMap;
import java.util.Map;

/**
 * The Data Adapter Factory provides for adaption of input data to output data
 *
 */
public class DataAdapterFactory {
    
	/**
	 * Each row is a {from, to} pair of java.sql.Types codes. A row becomes a map entry only if
	 * newDataAdapter returns an adapter for it, so rows such as CLOB to NVARCHAR, INTEGER to
	 * BIGINT, BOOLEAN to BIT and BIT to BOOLEAN produce nothing. Adding a row without a matching
	 * case in the dispatch has no effect.
	 */
	private static final int[][] DEFAULT_CONVERSION_TYPES = new int[][]{
			{java.sql.Types.BIGINT, java.sql.Types.BIGINT}, 
			{java.sql.Types.BIGINT, java.sql.Types.DECIMAL}, 
			{java.sql.Types.BIGINT, java.sql.Types.INTEGER},
			{java.sql.Types.BIGINT, java.sql.Types.TIMESTAMP}, 
			{java.sql.Types.BIT, java.sql.Types.BOOLEAN}, 
			{java.sql.Types.BIT, java.sql.Types.DECIMAL}, 
			{java.sql.Types.BIT, java.sql.Types.INTEGER}, 
			{java.sql.Types.BIT, java.sql.Types.SMALLINT},
			{java.sql.Types.BIT, java.sql.Types.TINYINT},
			{java.sql.Types.BIT, java.sql.Types.VARCHAR},
			{java.sql.Types.BINARY, java.sql.Types.BLOB},
			{java.sql.Types.BLOB, java.sql.Types.BINARY}, 
			{java.sql.Types.BOOLEAN, java.sql.Types.BIT}, 
			{java.sql.Types.BOOLEAN, java.sql.Types.DECIMAL}, 
			{java.sql.Types.BOOLEAN, java.sql.Types.INTEGER},
			{java.sql.Types.BOOLEAN, java.sql.Types.TINYINT},
			{java.sql.Types.BOOLEAN, java.sql.Types.SMALLINT},
			{java.sql.Types.CLOB, java.sql.Types.LONGVARCHAR},
			{java.sql.Types.CLOB, java.sql.Types.NVARCHAR},
			{java.sql.Types.CLOB, java.sql.Types.VARCHAR},
			{java.sql.Types.DATE, java.sql.Types.TIMESTAMP},
			{java.sql.Types.DECIMAL, java.sql.Types.BIGINT},
			{java.sql.Types.DECIMAL, java.sql.Types.BIT},
			{java.sql.Types.DECIMAL, java.sql.Types.BOOLEAN},
			{java.sql.Types.DECIMAL, java.sql.Types.TIMESTAMP},
			{java.sql.Types.INTEGER, java.sql.Types.BIGINT},
			{java.sql.Types.INTEGER, java.sql.Types.BIT},
			{java.sql.Types.INTEGER, java.sql.Types.BOOLEAN},
			{java.sql.Types.SMALLINT, java.sql.Types.BIT},
			{java.sql.Types.SMALLINT, java.sql.Types.BOOLEAN},
			{java.sql.Types.TINYINT, java.sql.Types.BIT},
			{java.sql.Types.TINYINT, java.sql.Types.BOOLEAN},
			{java.sql.Types.VARCHAR, java.sql.Types.CLOB},
			{java.sql.Types.LONGVARBINARY, java.sql.Types.BLOB},
			{java.sql.Types.LONGVARCHAR, java.sql.Types.CLOB},
			{java.sql.Types.NVARCHAR, java.sql.Types.CLOB},
			{java.sql.Types.VARCHAR, java.sql.Types.BINARY},
	        {java.sql.Types.VARCHAR, java.sql.Types.BIT}
	}; 
	private final DbVendor _dbVendor;
	
	public DataAdapterFactory(DbVendor dbVendor) {
	    _dbVendor = dbVendor;
	}

    public DbVendor getDbVendor() {
        return _dbVendor;
    }
    
    /**
     * Builds a new map on each call and fills it with newly created adapters, so changes to one
     * returned map never reach another.
     */
    public Map<String,DataAdapterInterface> getDefaultDataAdapters() {
        Map<String, DataAdapterInterface> dataAdaptorMap = new HashMap<String, DataAdapterInterface>();
        for (int[] fromToEventTypes : DEFAULT_CONVERSION_TYPES) {
        	DataAdapterInterface dataAdapter = newDataAdapter(fromToEventTypes[0], fromToEventTypes[1]);
        	if(null != dataAdapter) {
        		dataAdaptorMap.put(getTypeToTypeMapKey(fromToEventTypes[0], fromToEventTypes[1]), dataAdapter);
        	}
        }
        return dataAdaptorMap;
    }
    
    /**
     * Joins the two codes with a colon, so BIGINT (-5) to DECIMAL (3) gives the key "-5:3".
     * Lookups in the default map must build their keys the same way.
     */
    public String getTypeToTypeMapKey(int fromJavaSqlType, int toJavaSqlType) {
    	return Integer.toString(fromJavaSqlType)+':'+Integer.toString(toJavaSqlType);
    }
    
    /**
     * Returns null if either definition is null. Otherwise only the two data types are used, and
     * the rest of each definition is ignored.
     */
    public DataAdapterInterface newDataAdapter(ColumnDefinition fromColumnDefinition, ColumnDefinition toColumnDefinition) {
    	DataAdapterInterface dataAdapter = null;
        if (null != fromColumnDefinition && null != toColumnDefinition) {
	        int fromDataType = fromColumnDefinition.getDataType();
	        int toDataType = toColumnDefinition.getDataType();
	        
	        dataAdapter = newDataAdapter(fromDataType, toDataType);
        }
        return dataAdapter;
    }
    
    public DataAdapterInterface newDataAdapter(int fromDataType, int toDataType) {
    	DataAdapterInterface dataAdapter = null;
        // Equal source and target types give null, with BIGINT to BIGINT as the one exception.
        // INTEGER to INTEGER returns null, while BIGINT to BIGINT reaches the integer case and
        // gets DataAdapterNumberLong. Target types with no case below also give null.
        if (fromDataType != toDataType || java.sql.Types.BIGINT == toDataType) { //NOSONAR
            switch (toDataType) {
            case java.sql.Types.TINYINT:
            case java.sql.Types.BIGINT:
            case java.sql.Types.INTEGER:
            case java.sql.Types.SMALLINT:
                // For the integer targets the adapter depends only on the source type, not on the
                // target width. DECIMAL to BIGINT is singled out for the long adapter, so DECIMAL
                // to INTEGER gets DataAdapterDecimalInteger instead. BIGINT to INTEGER also ends
                // up with DataAdapterNumberLong, through getIntegerAdapter.
                dataAdapter = (java.sql.Types.BIGINT == toDataType && java.sql.Types.DECIMAL == fromDataType)
                    ? getBIGINTAdapter() : getIntegerAdapter(fromDataType);
                break;
            case java.sql.Types.BINARY:
                dataAdapter = getBinaryAdapter(fromDataType);
                break;
            case java.sql.Types.BIT:
            case java.sql.Types.BOOLEAN:
                dataAdapter = getBooleanAdapter(fromDataType);
                break;
            case java.sql.Types.BLOB:
                dataAdapter = getBLOBAdapter(fromDataType);
                break;
            case java.sql.Types.LONGVARCHAR: 
            case java.sql.Types.VARCHAR:
                dataAdapter = getStringAdapter(fromDataType);
                break;
            case java.sql.Types.DECIMAL:
                dataAdapter = getBigDecimalAdapter(fromDataType);
                break;
            case java.sql.Types.TIMESTAMP:
                dataAdapter = getTimestampAdapter(fromDataType);
                break;
            // A CLOB target is served by getByteArrayAdapter, whose adapter turns a string into a
            // byte array.
            case java.sql.Types.CLOB:
                dataAdapter = getByteArrayAdapter(fromDataType);
                break;
            }
        }
        return dataAdapter;
    }

    /**
     * Each helper below switches on the source type alone. It builds a new adapter for a listed
     * source and returns null for any other.
     */
    public DataAdapterInterface getBinaryAdapter(int fromDataType) {
        DataAdapterInterface dataAdapter = null;
        switch (fromDataType) {
        case java.sql.Types.BLOB:
            dataAdapter = new DataAdapterBLOBBinary();
            break;
        case java.sql.Types.VARCHAR:
            dataAdapter = new DataAdapterStringBinary();
            break;
        }
        return dataAdapter;
    }

    public DataAdapterInterface getBLOBAdapter(int fromDataType) {
        DataAdapterInterface dataAdapter = null;
        switch (fromDataType) {
        case java.sql.Types.BINARY:
        case java.sql.Types.LONGVARBINARY:
            dataAdapter = new DataAdapterBinaryBLOB();
            break;
        }
        return dataAdapter;
    }

    /**
     * BIT and BOOLEAN are not listed sources, so converting between those two types yields null.
     */
    public DataAdapterInterface getBooleanAdapter(int fromDataType) {
        DataAdapterInterface dataAdapter = null;
        switch (fromDataType) {
        case java.sql.Types.TINYINT:
        case java.sql.Types.INTEGER:
        case java.sql.Types.SMALLINT:
            dataAdapter = new DataAdapterNumberBoolean();
            break;
        case java.sql.Types.DECIMAL:
            dataAdapter = new DataAdapterDecimalBoolean();
            break;
        case java.sql.Types.VARCHAR:
            dataAdapter = new DataAdapterStringBoolean();
            break;
        }
        return dataAdapter;
    }

    public DataAdapterInterface getBigDecimalAdapter(int fromDataType) {
        DataAdapterInterface dataAdapter = null;
        switch (fromDataType) {
        case java.sql.Types.BIT:
        case java.sql.Types.BOOLEAN:
            dataAdapter = new DataAdapterBooleanDecimal();
            break;
        case java.sql.Types.BIGINT:
            dataAdapter = new DataAdapterNumberDecimal();
            break;
        }
        return dataAdapter;
    }

    /**
     * INTEGER is not a listed source, so INTEGER to BIGINT or to SMALLINT yields null.
     */
    public DataAdapterInterface getIntegerAdapter(int fromDataType) {
        DataAdapterInterface dataAdapter = null;
        switch (fromDataType) {
        case java.sql.Types.BOOLEAN:
        case java.sql.Types.BIT:
            dataAdapter = new DataAdapterBooleanInteger();
            break;
        case java.sql.Types.BIGINT:
            dataAdapter = getBIGINTAdapter();
            break;
        case java.sql.Types.DECIMAL:
            dataAdapter = new DataAdapterDecimalInteger();
            break;
        case java.sql.Types.TINYINT:
            dataAdapter = new DataAdapterByteInteger();
            break;
        case java.sql.Types.SMALLINT:
            dataAdapter = new DataAdapterShortInteger();
            break;
       }
        return dataAdapter;
    }

    /**
     * Used both by the DECIMAL-to-BIGINT branch in newDataAdapter and by the BIGINT source case in
     * getIntegerAdapter, so both paths give DataAdapterNumberLong.
     */
    private DataAdapterInterface getBIGINTAdapter() {
        return new DataAdapterNumberLong();
    }

    /**
     * VARCHAR and LONGVARCHAR targets only have cases for CLOB and BIT sources, so a BOOLEAN
     * source gives null.
     */
    public DataAdapterInterface getStringAdapter(int fromDataType) {
        DataAdapterInterface dataAdapter = null;
        switch (fromDataType) {
        case java.sql.Types.CLOB:
            dataAdapter = new DataAdapterCLOBString();
            break;
        case java.sql.Types.BIT:
            dataAdapter = new DataAdapterBooleanString();
            break;
        }
        return dataAdapter;
    }

    /**
     * BIGINT and DECIMAL sources share one adapter, which reads the number as milliseconds since
     * the epoch.
     */
    public DataAdapterInterface getTimestampAdapter(int fromDataType) {
        DataAdapterInterface dataAdapter = null;
        switch (fromDataType) {
        case java.sql.Types.BIGINT:
        case java.sql.Types.DECIMAL:
            dataAdapter = new DataAdapterNumberTimestamp();
            break;
        case java.sql.Types.DATE:
            dataAdapter = new DataAdapterDateTimestamp();
            break;
        }
        return dataAdapter;
    }

    /**
     * All three character source types get the same string-to-bytes adapter.
     */
    public DataAdapterInterface getByteArrayAdapter(int fromDataType) {
        DataAdapterInterface dataAdapter = null;
        switch (fromDataType) {
        case java.sql.Types.NVARCHAR:
        case java.sql.Types.LONGVARCHAR:        
        case java.sql.Types.VARCHAR:
            dataAdapter = new DataAdapterStringCLOB();
            break;
        }
        return dataAdapter;
    }
}
