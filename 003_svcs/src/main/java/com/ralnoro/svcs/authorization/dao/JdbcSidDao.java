/*
 * Stores and looks up security identities in the acl_sid table, where the principal column is 1
 * for a user principal and 0 for a granted authority, and sid holds the name. A data source must
 * be injected first, because it yields the plain and named-parameter JDBC templates every query
 * uses. Single lookups go by name and type or by id. The bulk lookups build where clauses with
 * getOracleInClause and collect rows through a row handler into a map keyed by the id as a decimal
 * string.
 */
package com.ralnoro.svcs.authorization.dao;

import com.ralnoro.svcs.data.dao.jdbc.SqlInsert;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.security.acls.domain.GrantedAuthoritySid;
import org.springframework.security.acls.domain.PrincipalSid;
import org.springframework.security.acls.model.Sid;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class JdbcSidDao implements SidDao {

    // ~ Static fields/initializers
    // ============================================

    private static final String SELECT_SID_SQL = "select id from acl_sid where principal=? and sid=?";
    private static final String INSERT_SID_SQL = "insert into acl_sid (principal, sid) values (?, ?)";
    private static final String FIND_SID_SQL = "select * from acl_sid where id = ?";
    private static final String FIND_SIDS_SQL = "select principal, sid, sid, id from acl_sid where ";

    // ~ Instance fields
    // ================================================================================================

    DataSource dataSource;
    JdbcTemplate jdbcTemplate;
    NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    // ~ Methods
    // ========================================================================================================

    @Autowired
    public void setDataSource(DataSource dataSource) {
        // The templates are built only here, so a query method called before this setter fails
        // with a NullPointerException on the null template.
        this.dataSource = dataSource;
        this.jdbcTemplate = new JdbcTemplate(dataSource);
        this.namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
    }

    protected DataSource getDataSource() {
        return dataSource;
    }

    protected JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    protected NamedParameterJdbcTemplate getNamedParameterJdbcTemplate() {
        return namedParameterJdbcTemplate;
    }

    public String getOrCreateSid(Sid sid, boolean create) {
        Assert.notNull(sid, "Sid required");

        String sidName;
        boolean sidIsPrincipal = true;

        if (sid instanceof PrincipalSid) {
            sidName = ((PrincipalSid) sid).getPrincipal();
        } else if (sid instanceof GrantedAuthoritySid) {
            sidName = ((GrantedAuthoritySid) sid).getGrantedAuthority();
            sidIsPrincipal = false;
        } else {
            throw new IllegalArgumentException("Unsupported implementation of Sid");
        }

        // The type is bound as 1 or 0 to match the principal column encoding, and if several rows
        // match, the first id returned is used.
        List<Long> sidIds = getJdbcTemplate().queryForList(SELECT_SID_SQL, new Object[] { sidIsPrincipal ? 1 : 0, sidName }, Long.class);

        if (!sidIds.isEmpty()) {
            return Long.toString(sidIds.get(0));
        }

        // A missing identity is inserted only when create is true, with SMALLINT and VARCHAR
        // matching the flag and the name; otherwise null tells the caller no row exists.
        if (create) {
            SqlInsert sql = new SqlInsert(getDataSource(), INSERT_SID_SQL, new int[] {Types.SMALLINT, Types.VARCHAR}, "ID");
            return sql.insert(new Object[]{sidIsPrincipal ? 1 : 0, sidName});
        } else {
            return null;
        }
    }

    public void deleteSid(String id) {
        throw new RuntimeException("Not implemented yet");
    }

    public Map<String, Sid> getSids(Collection<? extends Sid> sids) {
        // Empty input returns at once, so no where clause without terms is ever built.
        if (sids.isEmpty()) {
            return Collections.emptyMap();
        }

        List<String> groups = new ArrayList<String>(sids.size() - 1);
        List<String> principals = new ArrayList<String>();
        // Identities are split by type because each type is matched against the sid column under
        // its own principal flag.
        for (Sid sid : sids) {
            if (sid instanceof PrincipalSid) {
                principals.add(((PrincipalSid) sid).getPrincipal());
            } else if (sid instanceof GrantedAuthoritySid) {
                groups.add(((GrantedAuthoritySid) sid).getGrantedAuthority());
            } else {
                throw new IllegalArgumentException("Unsupported implementation of Sid");
            }
        }

        SidRowCallbackHandler rch = new SidRowCallbackHandler();

        List<String> clauses = new ArrayList<String>(2);
        MapSqlParameterSource params = new MapSqlParameterSource();

        // With one principal and two groups the query ends as (principal = 1 and sid in
        // (:principal_sids1)) OR (principal = 0 and sid in (:group_sids1)), with the named list
        // parameters expanded by the template.
        if (!principals.isEmpty()) {
            clauses.add("(principal = 1 and " + getOracleInClause(principals, "sid", "principal_sids", params) + ")");
        }

        if (!groups.isEmpty()) {
            clauses.add("(principal = 0 and " + getOracleInClause(groups, "sid", "group_sids", params) + ")");
        }

        String clause = StringUtils.collectionToDelimitedString(clauses, " OR ");

        namedParameterJdbcTemplate.query("select * from acl_sid where " + clause, params, rch);

        // Identities not found in the table are simply absent from the returned map, and nothing
        // is created here.
        return rch.sidMap;
    }

    /**
     * Collects each result row into sidMap, keyed by the row's ID as a decimal string. A fresh
     * handler is made per query because the map is never cleared.
     */
    private static class SidRowCallbackHandler implements RowCallbackHandler {

        public Map<String, Sid> sidMap = new HashMap<String, Sid>();

        public void processRow(ResultSet rs) throws SQLException {
            // Any principal value other than 1 is read as a granted authority.
            boolean principal = rs.getInt("principal") == 1;
            Sid sid = null;
            if (principal) {
                sid = new PrincipalSid(rs.getString("sid"));
            } else {
                sid = new GrantedAuthoritySid(rs.getString("sid"));
            }
            long id = rs.getLong("ID");
            sidMap.put(Long.toString(id), sid);
        }
    }

    public Sid getSid(long id) {
        SidRowCallbackHandler rch = new SidRowCallbackHandler();
        getJdbcTemplate().query(FIND_SID_SQL, rch, id);
        // Exactly one row must match; zero or several rows make Assert throw
        // IllegalArgumentException.
        Assert.isTrue(rch.sidMap.size() == 1, "Expected to find one Sid with id " + id + " but found " + rch.sidMap.size());
        return rch.sidMap.values().iterator().next();
    }

    private static List<Long> stringCollectionToLongs(Collection<String> coll) {
        List<Long> list = new ArrayList<Long>(coll.size());

        for (String item : coll) {
            // Each id must be numeric text, otherwise parseLong throws NumberFormatException.
            list.add(Long.parseLong(item));
        }

        return list;
    }

    /**
     * Builds a where clause matching the column against the given items. Oracle
     * doesn't accept more than 1000 entries in an "in" list, so the items are
     * split into chunks of at most 1000, each bound to its own named parameter,
     * and the resulting "in" clauses are joined with OR.
     */
    static String getOracleInClause(List<?> items, String columnName,
    		String parameterName, MapSqlParameterSource parameterSources) {
        List<String> whereClauses = new ArrayList<String>();

        final int MAX_ORACLE_IN_CLAUSE_LIST_SIZE = 1000;

        int i;
        // Each full chunk of 1000 gets its own parameter, numbered from 1. With 2500 items, ids1
        // holds items 0-999, ids2 holds items 1000-1999, and the loop stops at i = 3000.
        for (i = MAX_ORACLE_IN_CLAUSE_LIST_SIZE; i < items.size(); i += MAX_ORACLE_IN_CLAUSE_LIST_SIZE) {
        	String parmName = parameterName + i/MAX_ORACLE_IN_CLAUSE_LIST_SIZE;


        	parameterSources.addValue(parmName, items.subList(i - MAX_ORACLE_IN_CLAUSE_LIST_SIZE, i));
        	whereClauses.add(columnName + " in (:"+parmName+")");
        }
        
    	// The tail chunk always gets a clause, so with 2500 items ids3 holds items 2000-2499. With
    	// 1000 or fewer items, this is the only clause made.
    	String parmName = parameterName + i/MAX_ORACLE_IN_CLAUSE_LIST_SIZE;

        parameterSources.addValue(parmName, items.subList(i - MAX_ORACLE_IN_CLAUSE_LIST_SIZE, items.size()));
        whereClauses.add(columnName + " in (:"+parmName+")");

        return StringUtils.collectionToDelimitedString(whereClauses, " OR ");
    }

    public Map<String, Sid> getSidsForIds(Collection<String> principalIds) {
        SidRowCallbackHandler rch = new SidRowCallbackHandler();
        // An empty id collection returns the handler's empty map without querying.
        if (principalIds.isEmpty()) {
            return rch.sidMap;
        }

        MapSqlParameterSource parameterSources = new MapSqlParameterSource();
        // Ids are converted to longs before binding so they compare as numbers against the id
        // column.
        String whereClause = getOracleInClause(stringCollectionToLongs(principalIds), "id", "ids", parameterSources);
        getNamedParameterJdbcTemplate().query(FIND_SIDS_SQL + whereClause, parameterSources,  rch);
        return rch.sidMap;
    }

}
