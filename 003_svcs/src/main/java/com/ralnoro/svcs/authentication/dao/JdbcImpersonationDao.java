/*
 * Stores impersonation records in sas_impersonation, each tied to an existing delegation by that
 * delegation's numeric ID. The record is looked up and deleted singly by its session ID. The
 * impersonator's login ID and credentials are wrapped in a JdbcDelegationDao.LoginInfo and stored
 * as a serialized blob with that class's helpers. Reading joins the delegation table, so one row
 * mapper rebuilds both the ImpersonationData and its DelegationData, the latter through the mapper
 * that JdbcDelegationDao exposes.
 */
package com.ralnoro.svcs.authentication.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.PreparedStatementCreatorFactory;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.core.support.SqlLobValue;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobHandler;

/**
 * An implementation of {@link ImpersonationDao} that uses a JDBC DataSource and the Spring Framework.
 */
public class JdbcImpersonationDao
    extends JdbcDaoSupport
    implements ImpersonationDao
{
    // tablename SAS_IMPERSONATION
    private static final String _tableNameSasImpersonation = "sas_impersonation";

    /*
     * bigint
     */
    private static final String _columnNameId = "impersonation_id";

    /*
     * bigint
     */
    private static final String _columnNameDelegationId = "delegation_id";
    
    /*
     * varchar
     */
    private static final String _columnNameSessionId = "session_id";
    
    /*
     * blob
     */
    private static final String _columnNameImpersonatorInfo = "impersonator_info";
    
    // region SQL columns
    
    
    private static final int _columnTypeId = Types.BIGINT;

    /**
     * Session IDs are strings, unlike the numeric impersonation and delegation IDs.
     */
    private static final int _columnTypeSessionId = Types.VARCHAR;

    private static final int _columnTypeImpersonatorInfo = Types.BLOB;

    // endregion
    
    private static final String _createImpersonationSql =
        "insert into sas_impersonation(delegation_id,session_id,impersonator_info) values (?,?,?)";
    
    /**
     * Type codes in the order of the insert placeholders: delegation ID, session ID, impersonator
     * blob.
     */
    private static final int[] _createImpersonationArgt = {
        _columnTypeId,
        _columnTypeSessionId,
        _columnTypeImpersonatorInfo
        };
    
    /**
     * Matches on session_id, so the ID taken by deleteImpersonationById is a session ID, not
     * impersonation_id.
     */
    private static final String _deleteImpersonationByIdSql =
        "delete from sas_impersonation where session_id = ?";
    
    private static final int[] _deleteImpersonationByIdArgt = {
        _columnTypeSessionId
        };

    /**
     * Removes every impersonation linked to one delegation, possibly several rows.
     */
    private static final String _deleteImpersonationsByDelegationIdSql =
        "delete from sas_impersonation where delegation_id = ?";

    
    private static final int[] _deleteImpersonationByDelegationIdArgt = {
        _columnTypeId
        };
    
    /**
     * The inner join returns only impersonations whose delegation row exists, and each row carries
     * the columns of both tables, which the two mappers read by name.
     */
    private static final String _getImpersonationByIdSql =
        "select * from sas_impersonation imp inner join sas_delegation on imp.delegation_id = sas_delegation.delegation_id where imp.session_id = ?";
    
    private static final int[] _getImpersonationByIdArgt = {
        _columnTypeSessionId
        };
    
    /**
     * Inserts the impersonation and returns a copy carrying the generated key as its ID.
     */
    @Override
    public ImpersonationData createImpersonation(ImpersonationData impersonation)
    {
        JdbcTemplate jdbcTemplate = getJdbcTemplate();
        PreparedStatementCreatorFactory pscf = new PreparedStatementCreatorFactory(
            _createImpersonationSql,
            _createImpersonationArgt);
        pscf.setReturnGeneratedKeys(true);
        String[] genKeyNameArr = {_columnNameId};
        pscf.setGeneratedKeysColumnNames(genKeyNameArr);
        KeyHolder holder = new GeneratedKeyHolder();
        
        DelegationData delegation = impersonation.getDelegationData();
        // The delegation must already have a numeric ID, such as one returned by createDelegation;
        // Long.parseLong throws NumberFormatException otherwise.
        long delegationId = Long.parseLong(delegation.getId());
        String impersonatorLoginId = impersonation.getImpersonatorLoginId(); 
        Object impersonatorCredentials = impersonation.getImpersonatorCredentials();
        // The LoginInfo constructor throws IllegalArgumentException for credentials that are not
        // Serializable, before any SQL runs.
        JdbcDelegationDao.LoginInfo impersonatorInfo = new JdbcDelegationDao.LoginInfo(impersonatorLoginId, impersonatorCredentials);
        byte[] impersonatorInfoArr = JdbcDelegationDao.serializeObject(impersonatorInfo);
        SqlLobValue impersonatorInfoBlob = new SqlLobValue(impersonatorInfoArr, _lobHandler);
        String sessionId = impersonation.getSessionId();
        // Values follow the order of _createImpersonationArgt.
        Object[] argv = { delegationId , sessionId, impersonatorInfoBlob };
        
        PreparedStatementCreator psc = pscf.newPreparedStatementCreator(argv);
        jdbcTemplate.update(psc, holder);
        
        // The generated impersonation_id, for example 7, becomes the string ID "7".
        Number keyNum = holder.getKey();
        String id = Long.toString(keyNum.longValue());
        
        // The result reuses the caller's DelegationData instance rather than a fresh copy read
        // from the table.
        ImpersonationData i = new ImpersonationData();
        i.setId(id);
        i.setDelegationData(delegation);
        i.setImpersonatorLoginId(impersonatorLoginId);
        i.setImpersonatorCredentials(impersonatorCredentials);
        i.setSessionId(sessionId);

        return i;
    }
    
    @Override
    public void deleteImpersonationById(String id)
    {
        JdbcTemplate jdbcTemplate = getJdbcTemplate();
        // The session ID is bound unparsed as VARCHAR.
        Object[] argv = { id };
        int rows = jdbcTemplate.update(_deleteImpersonationByIdSql, argv, _deleteImpersonationByIdArgt);
        if (rows == 0) {
            // No deleted row means no impersonation had this session ID.
            throw notFoundByIdException(id);
        }
    }
    
    @Override
    public void deleteImpersonationsByDelegationId(String id)
    {
        JdbcTemplate jdbcTemplate = getJdbcTemplate();
        // The delegation ID must be numeric; Long.valueOf throws NumberFormatException otherwise.
        Object[] argv = { Long.valueOf(id) };
        int rows = jdbcTemplate.update(_deleteImpersonationsByDelegationIdSql, argv, _deleteImpersonationByDelegationIdArgt);
        // A delegation with no impersonations also counts as not found and throws.
        if (rows == 0) {
            throw notFoundByIdException(id);
        }
    }

    @Override
    public ImpersonationData getImpersonationById(String id)
    {
        JdbcTemplate jdbcTemplate = getJdbcTemplate();
        Object[] argv = { id };
        // Looks up by session ID through the join; only the first mapped row is returned if
        // several match.
        List<ImpersonationData> idLst = jdbcTemplate.query(_getImpersonationByIdSql, argv, _getImpersonationByIdArgt, _rowMapper);
        int idLstL = (idLst != null)?idLst.size():0;
        if (idLstL == 0) {
            throw notFoundByIdException(id);
        }
        return idLst.get(0);
    }
    
    
    // region Access and utility methods
    
    
    private static IllegalArgumentException notFoundByIdException(String id)
    {
        return new IllegalArgumentException("No impersonation with ID " + id + " was found.");
    }

    
    // endregion
    
    // region Inner class
    
    
    private final LobHandler _lobHandler = new DefaultLobHandler();
    /**
     * Created once per DAO instance; the row mapper below uses the same handler.
     */
    private final ImpersonationDataRowMapper _rowMapper = new ImpersonationDataRowMapper(_lobHandler);
    
    private final class ImpersonationDataRowMapper
        implements
            RowMapper<ImpersonationData>
    {
        private final LobHandler _lobHandler;
        private final RowMapper<DelegationData> _delegationDataRowMapper;
        
        private ImpersonationDataRowMapper(LobHandler lobHandler)
        {
            _lobHandler = lobHandler;
            // The delegation mapper shares this LobHandler to read the delegator blob from the
            // joined row.
            _delegationDataRowMapper = JdbcDelegationDao.getRowMapper(_lobHandler);
        }
        
        @Override
        public ImpersonationData mapRow(ResultSet rs, int row) throws SQLException
        {
            // Read by column name, so the impersonation key is not confused with the delegation
            // columns of the join.
            long id = rs.getLong(_columnNameId);
            // Fills the full DelegationData from the same row, including deserializing its
            // delegator blob.
            DelegationData dd = _delegationDataRowMapper.mapRow(rs, row);
            
            ImpersonationData impersonationData = new ImpersonationData();
            byte[] impersonatorInfoArr =
                _lobHandler.getBlobAsBytes(rs, _columnNameImpersonatorInfo);
            // The blob must hold a LoginInfo; any other type raises IllegalArgumentException.
            JdbcDelegationDao.LoginInfo impersonatorInfo = JdbcDelegationDao.deserializeObject(impersonatorInfoArr, JdbcDelegationDao.LoginInfo.class);
            impersonationData.setId(Long.toString(id));
            impersonationData.setDelegationData(dd);
            impersonationData.setSessionId(rs.getString(_columnNameSessionId));
            impersonationData.setImpersonatorLoginId(impersonatorInfo.getLoginId());
            impersonationData.setImpersonatorCredentials(impersonatorInfo.getCredentials());

            return impersonationData;
        }
    }
    
    // endregion
}
