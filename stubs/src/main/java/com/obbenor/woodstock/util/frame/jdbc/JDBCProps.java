// Stand-in for the platform's JDBC pool settings: the url and user of one pool.
package com.obbenor.woodstock.util.frame.jdbc;

public class JDBCProps {
    public String url;
    public String userid;
}
