/*
 * Stand-in for the platform data layer's insert statement that returns the generated key: a Spring
 * SqlUpdate with the key column named.
 */
package com.ralnoro.svcs.data.dao.jdbc;

import javax.sql.DataSource;

import org.springframework.jdbc.object.SqlUpdate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class SqlInsert extends SqlUpdate
{
    /**
     * @param dataSource where the row goes
     * @param sql the INSERT statement with ? parameters
     * @param types the java.sql.Types of the parameters
     * @param keyColumn the column of the generated key
     */
    public SqlInsert(DataSource dataSource, String sql, int[] types, String keyColumn)
    {
        super(dataSource, sql, types);
        setReturnGeneratedKeys(true);
        setGeneratedKeysColumnNames(new String[] {keyColumn});
        compile();
    }

    /**
     * @param params the parameter values
     * @return the generated key of the new row
     */
    public String insert(Object[] params)
    {
        KeyHolder keyHolder = new GeneratedKeyHolder();
        update(params, keyHolder);
        return keyHolder.getKey().toString();
    }
}
