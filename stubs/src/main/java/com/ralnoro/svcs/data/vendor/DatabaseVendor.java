/*
 * Stand-in for the platform data layer's database vendor: the vendor of a JDBC URL, named by the URL's
 * protocol (jdbc:<protocol>:...), which the audit mappers receive as their "dialect".
 */
package com.ralnoro.svcs.data.vendor;

public enum DatabaseVendor
{
    MYSQL("mysql"),
    MSSQL("sqlserver"),
    ORACLE("oracle"),
    DB2("db2"),
    POSTGRES("postgresql"),
    SAS("sastkts"),
    TERADATA("teradata");

    private final String _protocol;

    private DatabaseVendor(String protocol)
    {
        _protocol = protocol;
    }

    /** @return the JDBC protocol, e.g. mysql */
    public String getProtocol()
    {
        return _protocol;
    }

    /**
     * @param url a JDBC connection URL
     * @return the vendor whose protocol the URL names
     * @throws IllegalStateException if no vendor has the URL's protocol
     */
    public static DatabaseVendor forUrl(String url)
    {
        for (DatabaseVendor vendor : values())
        {
            if (url != null && url.startsWith("jdbc:" + vendor._protocol + ":"))
                return vendor;
        }
        throw new IllegalStateException("No database vendor for the JDBC URL " + url);
    }
}
