/*
 * Stand-in for the platform's REST support: the options a query result was made with.
 */
package com.ralnoro.commons.restsupport.query;

import java.io.Serializable;

public class QueryOptions implements Serializable
{
    private static final long serialVersionUID = 1L;
}
