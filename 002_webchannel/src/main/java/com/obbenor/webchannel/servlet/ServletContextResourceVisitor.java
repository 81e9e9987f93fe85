/*
 * Resource walker over a web application's ServletContext that loads each visited XML file as a
 * mashup definition through SCUIMashupHelper. A load failure is logged as a warning and the walk
 * goes on to the next file.
 */
package com.obbenor.webchannel.servlet;

import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;

import java.util.Collection;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

public class ServletContextResourceVisitor extends AbstractResourceVisitor {
    private static final Logger log = Logger.getLogger(ServletContextResourceVisitor.class);
    private ServletContext context;
    public ServletContextResourceVisitor(ServletContext context, boolean recursive) {
        this.context = context;
        setRecursive(recursive);
    }

    public Collection getResourcePaths(String dirPath) {
        // ServletContext lists the entries directly under dirPath, with subdirectory paths ending
        // in /, which is what isDir expects.
        return context.getResourcePaths(dirPath);
    }

    protected void visitFile(String path) {
        log.info("#loadMashupXml path=" + path);
        try {
            SCUIMashupHelper.loadMashupXml(path, context);
        } catch (SCUIException e) {
            log.warn(e);
        }
    }
}
