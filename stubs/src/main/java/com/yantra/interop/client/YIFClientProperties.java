// Stand-in for the platform's API client properties: yifclient.properties on the classpath, overridden by -D.
package com.yantra.interop.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class YIFClientProperties {

    private static YIFClientProperties instance;

    private final Properties props = new Properties();

    public static synchronized YIFClientProperties getInstance() throws ClientPropertiesNotFoundException {
        if (instance == null) {
            InputStream in = YIFClientProperties.class.getClassLoader().getResourceAsStream("yifclient.properties");
            if (in == null) {
                throw new ClientPropertiesNotFoundException("yifclient.properties not found on the classpath");
            }
            YIFClientProperties p = new YIFClientProperties();
            try {
                p.props.load(in);
                in.close();
            } catch (IOException e) {
                throw new ClientPropertiesNotFoundException("yifclient.properties cannot be read: " + e);
            }
            instance = p;
        }
        return instance;
    }

    public String getProperty(String name) {
        return System.getProperty(name, props.getProperty(name));
    }
}
