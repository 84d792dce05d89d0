/*
 * Stores delegation records in the sas_delegation table and reads them back as DelegationData
 * objects. Every public operation first calls checkDataSource, which reads the JDBC URL and
 * rejects one driver scheme. It then runs a fixed parameterized statement through the JdbcTemplate
 * that JdbcDaoSupport supplies. A null start date is written as Long.MIN_VALUE and a null
 * expiration date as Long.MAX_VALUE, and the row mapper turns both back into null. The delegator's
 * identity goes into one blob column as a serialized Java object, either the SubjectMatter or a
 * LoginInfo holding login ID and credentials, and the type read back decides which setters are
 * filled. The serialization helpers, LoginInfo and getRowMapper are also used by
 * JdbcImpersonationDao.
 */
package com.ralnoro.svcs.authentication.dao;

import com.ralnoro.svcs.authentication.client.SubjectMatter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.PreparedStatementCreatorFactory;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.core.support.SqlLobValue;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.jdbc.support.MetaDataAccessException;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobHandler;

/**
 * An implementation of {@link DelegationDao} that uses a JDBC DataSource.
 */
public class JdbcDelegationDao
    extends JdbcDaoSupport
    implements DelegationDao
{
    // tablename SAS_DELEGATION
    protected static final String _tableNameSasDelegation = "sas_delegation";

    /*
     * bigint
     */
    protected static final String _columnNameId = "delegation_id";
    
    /*
     * string
     */
    protected static final String _columnNameDelegateName = "delegate_name";
    
    /*
     * string
     */
    protected static final String _columnNameDelegatorName = "delegator_name";

    /*
     * bigint (milliseconds)
     */
    protected static final String _columnNameStartDate = "start_date";
    
    /*
     * bigint (milliseconds)
     */
    protected static final String _columnNameExpirationDate = "expiration_date";
    
    /*
     * blob
     */
    protected static final String _columnNameDelegatorSubject = "delegator_subject";
    
    // region SQL columns
    
    private static final int _columnTypeId = Types.BIGINT;

    /**
     * SQL type codes passed to Spring with each bound argument; the two date columns are BIGINT
     * because dates are stored as epoch milliseconds, not as SQL dates.
     */
    private static final int _columnTypeDelegateName = Types.VARCHAR;

    private static final int _columnTypeDelegatorName = Types.VARCHAR;

    private static final int _columnTypeStartDate = Types.BIGINT;

    private static final int _columnTypeExpirationDate = Types.BIGINT;

    /**
     * With Types.BLOB, the SqlLobValue arguments built in createDelegation and updateDelegation
     * are written through the LobHandler.
     */
    private static final int _columnTypeDelegatorSubject = Types.BLOB;

    // endregion
    
    private static final String _createDelegationSql =
        "insert into sas_delegation ( delegate_name , delegator_name , start_date , expiration_date , delegator_subject ) values (?,?,?,?,?)";
    
    /**
     * Type codes in the same order as the placeholders of _createDelegationSql; the argv array in
     * createDelegation must follow this order too, or values are bound with the wrong types.
     */
    private static final int[] _createDelegationArgt = {
        _columnTypeDelegateName,
        _columnTypeDelegatorName,
        _columnTypeStartDate,
        _columnTypeExpirationDate,
        _columnTypeDelegatorSubject
        };
    
    /**
     * delegation_id is the only key used for deletion, so the number of affected rows tells
     * whether the ID existed.
     */
    private static final String _deleteDelegationByIdSql =
        "delete from sas_delegation where delegation_id = ?";
    
    /**
     * The ID is bound as BIGINT, so callers' string IDs must be parsed to Long before binding.
     */
    private static final int[] _deleteDelegationByIdArgt = {
        _columnTypeId
        };
    
    /**
     * No where clause, so every row in the table is mapped and returned.
     */
    private static final String _getAllDelegationsSql =
        "select delegation_id , delegate_name , delegator_name , start_date , expiration_date"
        + " , delegator_subject from sas_delegation";

    /**
     * Column list shared by all select statements here; DelegationDataRowMapper reads these
     * columns by name.
     */
    private static final String _getDelegationByIdSql =
        "select delegation_id , delegate_name , delegator_name , start_date , expiration_date"
        + " , delegator_subject from sas_delegation where delegation_id = ?";
    
    private static final int[] _getDelegationByIdArgt = {
        _columnTypeId
        };
    
    /**
     * Exact match on delegate_name; a null name binds SQL NULL, which "=" never matches, so the
     * result is empty.
     */
    private static final String _getDelegationByDelegateSql =
        "select delegation_id , delegate_name , delegator_name , start_date , expiration_date"
        + " , delegator_subject from sas_delegation where delegate_name = ?";
    
    private static final int[] _getDelegationByDelegateArgt = {
        _columnTypeDelegateName
        };
    
    /**
     * Same as the delegate query but filtered on delegator_name.
     */
    private static final String _getDelegationByDelegatorSql =
        "select delegation_id , delegate_name , delegator_name , start_date , expiration_date"
        + " , delegator_subject from sas_delegation where delegator_name = ?";
    
    private static final int[] _getDelegationByDelegatorArgt = {
        _columnTypeDelegatorName
        };
    
    /**
     * Both names must match; the delegate name binds first and the delegator name second.
     */
    private static final String _getDelegationByPairSql =
        "select delegation_id , delegate_name , delegator_name , start_date , expiration_date"
        + " , delegator_subject from sas_delegation where delegate_name = ? AND delegator_name = ?";
    
    /**
     * Order follows the two placeholders in _getDelegationByPairSql.
     */
    private static final int[] _getDelegationByPairArgt = {
        _columnTypeDelegateName,
        _columnTypeDelegatorName
        };

    /**
     * Rewrites every column, including the blob, for the row whose delegation_id matches.
     */
    private static final String _updateDelegationSql =
        "update sas_delegation set delegate_name = ? , delegator_name = ? , start_date = ? , expiration_date = ?"
        + " , delegator_subject = ? where delegation_id = ?";
    
    /**
     * The ID type comes last because delegation_id is the final placeholder, in the where clause.
     */
    private static final int[] _updateDelegationArgt = {
        _columnTypeDelegateName,
        _columnTypeDelegatorName,
        _columnTypeStartDate,
        _columnTypeExpirationDate,
        _columnTypeDelegatorSubject,
        _columnTypeId
        };
    
    /**
     * Inserts the delegation and returns a copy carrying the generated key as its ID.
     */
    @Override
    public DelegationData createDelegation(DelegationData delegation)
    {
        // Fails with RuntimeException before any SQL if the connection URL uses the refused driver
        // scheme.
        checkDataSource();
        JdbcTemplate jdbcTemplate = getJdbcTemplate();
        PreparedStatementCreatorFactory pscf = new PreparedStatementCreatorFactory(
            _createDelegationSql,
            _createDelegationArgt);
        // Asks the driver to return the generated delegation_id so the new row's key can be read
        // from the holder after the insert.
        pscf.setReturnGeneratedKeys(true);
        String[] genKeyNameArr = {_columnNameId};
        pscf.setGeneratedKeysColumnNames(genKeyNameArr);
        KeyHolder holder = new GeneratedKeyHolder();

        String delegateName = delegation.getDelegateName();
        String delegatorName = delegation.getDelegatorName();
        Date startDate = delegation.getStartDate();
        // A null start becomes Long.MIN_VALUE, the value DelegationDataRowMapper reads back as
        // null, so a missing start date survives the round trip.
        long start = (startDate != null)?startDate.getTime():Long.MIN_VALUE;
        Date expirationDate = delegation.getExpirationDate();
        // A null expiration becomes Long.MAX_VALUE, which the row mapper likewise reads back as
        // null.
        long expiration = (expirationDate != null)?expirationDate.getTime():Long.MAX_VALUE;
        // Holds the Subject if one is set, otherwise a LoginInfo built from login ID and
        // credentials.
        byte[] delegatorInfoArr = serializeDelegatorInfo(delegation);
        // The shared DefaultLobHandler writes these bytes into the blob column when the
        // statement's parameters are set.
        SqlLobValue delegatorInfoBlob = new SqlLobValue(delegatorInfoArr, _lobHandler);
        Object[] argv = { delegateName , delegatorName , start , expiration , delegatorInfoBlob };
        
        PreparedStatementCreator psc = pscf.newPreparedStatementCreator(argv);
        // Runs the insert; the generated key is stored in the holder.
        jdbcTemplate.update(psc, holder);
        
        // GeneratedKeyHolder.getKey returns the single generated value; a numeric key such as 42
        // becomes the string ID "42".
        Number keyNum = holder.getKey();
        String id = Long.toString(keyNum.longValue());
        
        // The result is built from the caller's values, not re-read from the table; the caller's
        // object is not changed and does not receive the ID.
        DelegationData d = new DelegationData();
        d.setDelegateName(delegateName);
        d.setDelegatorName(delegatorName);
        d.setStartDate(startDate);
        d.setExpirationDate(expirationDate);
        d.setId(id);
        SubjectMatter subject = delegation.getDelegatorSubject();
        if (subject != null) {
            // The caller provided and expects as return value a Subject.
            d.setDelegatorSubject(subject);
        } else {
            // No Subject was provided initially and no need for one as return value.
            d.setDelegatorLoginId(delegation.getDelegatorLoginId());
            d.setDelegatorCredentials(delegation.getDelegatorCredentials());
        }

        return d;
    }
    
    /**
     * Removes one row by numeric ID; an unknown ID raises IllegalArgumentException instead of
     * doing nothing.
     */
    @Override
    public void deleteDelegationById(String id)
    {
        checkDataSource();
        JdbcTemplate jdbcTemplate = getJdbcTemplate();
        // Long.valueOf throws NumberFormatException for a null or non-numeric ID, before any SQL
        // runs.
        Object[] argv = { Long.valueOf(id) };
        int rows = jdbcTemplate.update(_deleteDelegationByIdSql, argv, _deleteDelegationByIdArgt);
        // Zero affected rows means no delegation had this ID.
        if (rows == 0) {
            throw notFoundByIdException(id);
        }
    }
    
    @Override
    public Set<DelegationData> getAllDelegations()
    {
        checkDataSource();
        JdbcTemplate jdbcTemplate = getJdbcTemplate();
        // Each row passes through _rowMapper, which also deserializes the delegator blob; an empty
        // table gives an empty set.
        List<DelegationData> ddLst = jdbcTemplate.query(_getAllDelegationsSql, _rowMapper);
        return listToSet(ddLst);
    }

    @Override
    public DelegationData getDelegationById(String id)
    {
        checkDataSource();
        JdbcTemplate jdbcTemplate = getJdbcTemplate();
        Object[] argv = { Long.valueOf(id) };
        List<DelegationData> ddLst = jdbcTemplate.query(_getDelegationByIdSql, argv, _getDelegationByIdArgt, _rowMapper);
        // A null list counts as empty, so both cases end in the not-found exception.
        int ddLstL = (ddLst != null)?ddLst.size():0;
        if (ddLstL == 0) {
            throw notFoundByIdException(id);
        }
        // Only the first mapped row is returned if more than one row matches.
        return ddLst.get(0);
    }

    @Override
    public Set<DelegationData> getDelegationsByDelegate(String delegateName)
    {
        checkDataSource();
        JdbcTemplate jdbcTemplate = getJdbcTemplate();
        Object[] argv = { delegateName };
        // All delegations granted to this delegate, returned as an unmodifiable set.
        List<DelegationData> ddLst = jdbcTemplate.query(_getDelegationByDelegateSql, argv, _getDelegationByDelegateArgt, _rowMapper);
        return listToSet(ddLst);
    }
    
    @Override
    public Set<DelegationData> getDelegationsByDelegator(String delegatorName)
    {
        checkDataSource();
        JdbcTemplate jdbcTemplate = getJdbcTemplate();
        Object[] argv = { delegatorName };
        // All delegations made by this delegator, returned as an unmodifiable set.
        List<DelegationData> ddLst = jdbcTemplate.query(_getDelegationByDelegatorSql, argv, _getDelegationByDelegatorArgt, _rowMapper);
        return listToSet(ddLst);
    }
    
    @Override
    public Set<DelegationData> getDelegationsByPair(String delegateName, String delegatorName)
    {
        checkDataSource();
        JdbcTemplate jdbcTemplate = getJdbcTemplate();
        Object[] argv = { delegateName , delegatorName };
        // Rows where both names match; possibly several, hence a set.
        List<DelegationData> ddLst = jdbcTemplate.query(_getDelegationByPairSql, argv, _getDelegationByPairArgt, _rowMapper);
        return listToSet(ddLst);
    }
    
    @Override
    public void updateDelegation(DelegationData delegation)
    {
        checkDataSource();
        JdbcTemplate jdbcTemplate = getJdbcTemplate();
        
        String delegateName = delegation.getDelegateName();
        String delegatorName = delegation.getDelegatorName();
        Date startDate = delegation.getStartDate();
        // Same sentinel encoding as createDelegation, so rows written by either method read back
        // the same way.
        long start = (startDate != null)?startDate.getTime():Long.MIN_VALUE;
        Date expirationDate = delegation.getExpirationDate();
        long expiration = (expirationDate != null)?expirationDate.getTime():Long.MAX_VALUE;
        // The blob is rewritten on every update, so switching from a Subject to login ID and
        // credentials replaces the stored content.
        byte[] delegatorInfoArr = serializeDelegatorInfo(delegation);
        SqlLobValue delegatorInfoBlob = new SqlLobValue(delegatorInfoArr, _lobHandler);
        String id = delegation.getId();
        // The ID is parsed last to match the trailing where placeholder; a null or non-numeric ID
        // throws NumberFormatException.
        Object[] argv = { delegateName , delegatorName , start , expiration , delegatorInfoBlob , Long.valueOf(id) };

        int rows = jdbcTemplate.update(_updateDelegationSql, argv, _updateDelegationArgt);
        // No updated row means the ID is unknown; nothing is inserted in that case.
        if (rows == 0) {
            throw notFoundByIdException(id);
        }
    }
    
    // region Access and utility methods
    
    
    protected static RowMapper<DelegationData> getRowMapper(LobHandler lobHandler)
    {
        // Lets JdbcImpersonationDao map the delegation columns of its joined rows; each call
        // creates a new mapper over the given handler.
        return new DelegationDataRowMapper(lobHandler);
    }
    
    /**
     * Serialize a Java object to a byte array. The object must be serializable according to the contract
     * described in the Java serialization specification. Specifically, the object must implement the
     * Serializable or Externalizable interface.
     * 
     * @param obj the Java object to serialize. If null, null will be returned.
     * @return the serialized object
     * @see java.io.Serializable
     * @see java.io.Externalizable
     */
    protected static byte[] serializeObject(Object obj)
    {
        // A null object is returned as null without writing a stream header.
        if (obj == null) return null;
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
            objectStream.writeObject(obj);
            // Flushing pushes buffered object data into byteStream before its bytes are copied
            // out.
            objectStream.flush();
            return byteStream.toByteArray();
        } catch (IOException ioe) {
            // Write failures, such as NotSerializableException for a field that cannot be
            // serialized, are rethrown unchecked.
            throw new RuntimeException(ioe);
        }
    }
    
    /**
     * De-serialize a byte array to a Java object. The de-serialized object must be an instance of the
     * specified class or of a subclass of it.
     * 
     * @param objArr a byte array that represents a serialized object
     * @param clazz the class expected as the type of the returned object
     * @return the de-serialized object
     * @throws IllegalArgumentException if the resulting object is not an instance of the specified
     *             class, or if the serialized bytes could not be read
     */
    protected static <T> T deserializeObject(byte[] objArr, Class<T> clazz)
    {
        try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(objArr);
            // The ObjectInputStream constructor reads the stream header, so an empty array fails
            // here with an IOException, reported as IllegalArgumentException.
            ObjectInputStream objectStream = new ObjectInputStream(byteStream);
            Object obj = objectStream.readObject();
            // A null object passes this check, and clazz.cast(null) returns null.
            if (obj != null && !clazz.isInstance(obj)) {
                throw new IllegalArgumentException(
                    "Serialized object not of the expected class: "
                    + obj.getClass().getName());
            }
            return clazz.cast(obj);
        } catch (IOException ioe) {
            throw new IllegalArgumentException(ioe);
        } catch (ClassNotFoundException cnfe) {
            // A class missing from the classpath is reported as RuntimeException, not as
            // IllegalArgumentException.
            throw new RuntimeException(cnfe);
        }
    }
    
    private void checkDataSource()
    {
        try {
            DataSource dataSource = getDataSource();
            // JdbcUtils opens a connection from the DataSource and calls DatabaseMetaData.getURL
            // on it.
            String url = (String) JdbcUtils.extractDatabaseMetaData(dataSource, "getURL");
            // For a URL such as jdbc:xyz:host, tokens[1] is the driver scheme "xyz".
            String[] tokens = url.split((":"));
            String driverScheme = "sastkts";
            // The comparison ignores case; a match aborts the calling DAO method.
            if (driverScheme.equalsIgnoreCase(tokens[1])) {
                throw new RuntimeException("The Delegation Service does not support this JDBC driver: " + driverScheme);
            }
        } catch(MetaDataAccessException mdae) {
            // If the metadata cannot be read, only a warning is logged and the operation goes
            // ahead.
            _logger.warn("Unable to get DatabaseMetaData", mdae);
        }
    }
    
    private static byte[] serializeDelegatorInfo(DelegationData dd)
    {
        SubjectMatter subject = dd.getDelegatorSubject();
        if (subject != null) {
            // The caller passed a Subject initially, so serialize it.
            return serializeObject(subject);
        } else {
            // If the caller did not pass a Subject initially, create a LoginInfo object for the serialization.
            String loginId = dd.getDelegatorLoginId();
            Object credentials = dd.getDelegatorCredentials();
            // Credentials that are not Serializable are replaced by null, so the LoginInfo
            // constructor does not throw and those credentials are not stored.
            Object cred = (credentials instanceof Serializable)?credentials:null;
            LoginInfo loginInfo = new LoginInfo(loginId, cred);
            return serializeObject(loginInfo);
        }
    }
    
    private static void deserializeDelegatorInfo(DelegationData dd, byte[] delegatorInfoArr)
    {
        // The blob is read as Object so that either stored type is accepted, and the instanceof
        // checks below pick the setters.
        Object delegatorInfo = deserializeObject(delegatorInfoArr, Object.class);
        if (delegatorInfo instanceof SubjectMatter) {
            // The caller initially passed a Subject.
            dd.setDelegatorSubject((SubjectMatter)delegatorInfo);
        } else if (delegatorInfo instanceof LoginInfo) {
            // The caller initially did not pass a Subject, so we operate only on LoginInfo.
            LoginInfo loginInfo = (LoginInfo)delegatorInfo;
            String loginId = loginInfo.getLoginId();
            Object credentials = loginInfo.getCredentials();
            dd.setDelegatorLoginId(loginId);
            dd.setDelegatorCredentials(credentials);
        } else {
            // Any other stored type is rejected, so only SubjectMatter and LoginInfo blobs can be
            // read.
            throw new IllegalArgumentException(
                "Delegation DAO does not support delegator info type "
                + delegatorInfo.getClass().getName());
        }
    }
    
    private static IllegalArgumentException notFoundByIdException(String id)
    {
        return new IllegalArgumentException("No delegation with ID " + id + " was found.");
    }

    // Because the API contract of the DelegationDao specifies that {@link Set}s are returned from
    // the queries, that's what we want.  However, the query was done using {@link List}s.  This
    // method is a way to go from List to Set.  Additionally, the Set returned is unmodifiable.
    private static Set<DelegationData> listToSet(List<DelegationData> ddLst)
    {
        Set<DelegationData> ddSet = null;
        if (ddLst == null || ddLst.isEmpty()) {
            ddSet = Collections.emptySet();
        } else {
            // Copying into a HashSet drops rows that DelegationData.equals treats as duplicates
            // and loses the query order.
            ddSet = Collections.unmodifiableSet(new HashSet<DelegationData>(ddLst));
        }
        return ddSet;
    }

    
    // endregion
    
    // region Inner class
    
    
    private final LobHandler _lobHandler = new DefaultLobHandler();
    /**
     * One mapper per DAO instance, shared by all queries; it keeps no per-row state.
     */
    private final DelegationDataRowMapper _rowMapper = new DelegationDataRowMapper(_lobHandler);

    /**
     * Used to wrap the login ID and the credentials into one serializable object.
     */
    protected static class LoginInfo
        implements
            Serializable
    {
        /**
         * A fixed serialVersionUID keeps LoginInfo blobs that are already stored readable as long
         * as the class stays serialization-compatible.
         */
        private static final long serialVersionUID = -597746994821042869L;
        private final String _loginId;
        private final Object _credentials;

        /**
         * 
         * @param loginId the login ID
         * @param credentials may be null
         * @throws IllegalArgumentException if the credentials are not serializable
         */
        protected LoginInfo(String loginId, Object credentials)
        {
            _loginId = loginId;
            // Null credentials are allowed; anything else must be Serializable so that writeObject
            // can store it.
            if (credentials != null && !(credentials instanceof Serializable)) {
                throw new IllegalArgumentException(
                    "Stored credentials must be serializable.");
            }
            _credentials = credentials;
        }

        protected String getLoginId()
        {
            return _loginId;
        }

        protected Object getCredentials()
        {
            return _credentials;
        }
    }
    
    /**
     * Builds a DelegationData from the current row, reading columns by name so the same mapper
     * also works on the joined rows of JdbcImpersonationDao.
     */
    private static final class DelegationDataRowMapper
        implements
            RowMapper<DelegationData>
    {
        private final LobHandler _lobHandler;
        
        private DelegationDataRowMapper(LobHandler lobHandler)
        {
            _lobHandler = lobHandler;
        }
        
        @Override
        public DelegationData mapRow(ResultSet rs, int row) throws SQLException
        {
            long id = rs.getLong(_columnNameId);
            String delegateName = rs.getString(_columnNameDelegateName);
            String delegatorName = rs.getString(_columnNameDelegatorName);
            long start = rs.getLong(_columnNameStartDate);
            // Long.MIN_VALUE is the stored marker for a missing start date; for example, a stored
            // value of 0 becomes the epoch date, not null.
            Date startDate = (start != Long.MIN_VALUE)?new Date(start):null;
            long expiration = rs.getLong(_columnNameExpirationDate);
            // Long.MAX_VALUE is the stored marker for a missing expiration date.
            Date expirationDate = (expiration != Long.MAX_VALUE)?new Date(expiration):null;
            // Reads the whole blob into memory through the handler given at construction.
            byte[] delegatorInfoArr =
                _lobHandler.getBlobAsBytes(rs, _columnNameDelegatorSubject);
            
            DelegationData dd = new DelegationData();
            dd.setId(Long.toString(id));
            dd.setDelegateName(delegateName);
            dd.setDelegatorName(delegatorName);
            dd.setStartDate(startDate);
            dd.setExpirationDate(expirationDate);
            // Sets either the Subject or the login ID and credentials, depending on what was
            // serialized; other stored types throw IllegalArgumentException.
            deserializeDelegatorInfo(dd, delegatorInfoArr);

            return dd;
        }
    }
    
    // endregion
    
    // region Static fields
    
    
    private final static Logger _logger = Logger.getLogger(JdbcDelegationDao.class);
    
    
    // endregion
}
