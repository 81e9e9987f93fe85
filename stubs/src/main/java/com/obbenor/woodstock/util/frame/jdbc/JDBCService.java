// Stand-in for the platform's JDBC pool registry: pools read from the classpath file jdbc.properties
// (dbtype=..., <pool>.url=..., <pool>.userid=...); with no file there are no pools.
package com.obbenor.woodstock.util.frame.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;

public class JDBCService {
    private static final Properties PROPS = new Properties();

    static {
        InputStream in = JDBCService.class.getClassLoader().getResourceAsStream("jdbc.properties");
        if (in != null) {
            try {
                PROPS.load(in);
                in.close();
            } catch (IOException e) {
                throw new IllegalStateException("jdbc.properties cannot be read", e);
            }
        }
    }

    public static String getDBType() {
        return PROPS.getProperty("dbtype");
    }

    public static Enumeration getPoolNames() {
        TreeSet<String> names = new TreeSet<String>();
        for (String key : PROPS.stringPropertyNames()) {
            if (key.endsWith(".url")) {
                names.add(key.substring(0, key.length() - ".url".length()));
            }
        }
        return Collections.enumeration(names);
    }

    public static JDBCProps getProps(String poolName) {
        JDBCProps props = new JDBCProps();
        props.url = PROPS.getProperty(poolName + ".url");
        props.userid = PROPS.getProperty(poolName + ".userid");
        return props;
    }
}
