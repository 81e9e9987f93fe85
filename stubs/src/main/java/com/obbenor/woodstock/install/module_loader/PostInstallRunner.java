// Stand-in for the installer's part: loads an IPostInstall class by name and runs it with properties from a file.
package com.obbenor.woodstock.install.module_loader;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import com.obbenor.woodstock.install.utils.IPostInstall;

public class PostInstallRunner {
    /** Arguments: the IPostInstall class name, the properties file, and optionally the patch script directory. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: PostInstallRunner <IPostInstall class> <properties file> [patch script dir]");
            System.exit(2);
        }
        Properties props = new Properties();
        InputStream in = new FileInputStream(args[1]);
        try {
            props.load(in);
        } finally {
            in.close();
        }
        IPostInstall script = (IPostInstall) Class.forName(args[0]).newInstance();
        script.doPostInstallTasks(props, args.length > 2 ? args[2] : null);
    }
}
