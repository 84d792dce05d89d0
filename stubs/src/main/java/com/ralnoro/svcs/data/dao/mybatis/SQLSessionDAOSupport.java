/*
 * Stand-in for the platform data layer's MyBatis DAO base class: mybatis-spring's SqlSessionDaoSupport
 * (set sqlSessionFactory or sqlSessionTemplate) plus the vendor of the session's DataSource.
 */
package com.ralnoro.svcs.data.dao.mybatis;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.mybatis.spring.support.SqlSessionDaoSupport;
import org.springframework.jdbc.datasource.DataSourceUtils;

import com.ralnoro.svcs.data.vendor.DatabaseVendor;

public abstract class SQLSessionDAOSupport extends SqlSessionDaoSupport
{
    private DatabaseVendor _databaseVendor;

    /** @return the vendor read from the URL of the DataSource of the SQL session factory */
    protected DatabaseVendor getDatabaseVendor()
    {
        if (_databaseVendor == null)
        {
            DataSource dataSource = getSqlSession().getConfiguration().getEnvironment().getDataSource();
            Connection connection = DataSourceUtils.getConnection(dataSource);
            try
            {
                _databaseVendor = DatabaseVendor.forUrl(connection.getMetaData().getURL());
            }
            catch (SQLException e)
            {
                throw new IllegalStateException("Cannot read the database URL", e);
            }
            finally
            {
                DataSourceUtils.releaseConnection(connection, dataSource);
            }
        }
        return _databaseVendor;
    }
}
