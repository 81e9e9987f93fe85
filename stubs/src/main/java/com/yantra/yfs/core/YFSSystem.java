// Stand-in for the platform's system properties: yfs.properties on the classpath, overridden by -D.
package com.yantra.yfs.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class YFSSystem {

    private static final Properties props = new Properties();

    static {
        InputStream in = YFSSystem.class.getClassLoader().getResourceAsStream("yfs.properties");
        if (in != null) {
            try {
                props.load(in);
                in.close();
            } catch (IOException e) {
                throw new ExceptionInInitializerError(e);
            }
        }
    }

    public static String getProperty(String name) {
        return System.getProperty(name, props.getProperty(name));
    }
}
