/*
 * Walks a tree of resource paths and hands each accepted file to a subclass hook. walkDir asks the
 * subclass for a directory's children and sorts them into a file bucket and a directory bucket. It
 * visits the files first and then, if recursive, descends into each directory. Paths ending in /
 * count as directories; files must match the XML name pattern or are logged and skipped. Buckets
 * are TreeSets, so each level is visited in sorted order with duplicates dropped.
 */
package com.obbenor.webchannel.servlet;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public abstract class AbstractResourceVisitor {
    private static final Logger log = Logger.getLogger(AbstractResourceVisitor.class);
    private static final int DIRS_BUCKET = 1;
    private static final int FILES_BUCKET = 0;
	private boolean recursive = true;
    /**
     * The whole path must match, so only paths with a single dot that end in .xml pass: /a/b.xml
     * does, while /a/b.c.xml and /a.b/c.xml do not.
     */
    private Pattern pattern = Pattern.compile("[^\\.]*\\.xml");

    /**
     * Read each time a directory's buckets are created, so it orders both buckets of every
     * directory walked after it is set.
     */
    protected Comparator comparator;
    /**
     * Returns the child paths of dirPath; null ends the walk at that directory.
     */
    public abstract Collection getResourcePaths(String dirPath);

    protected boolean isDir(String path) {
        return path.endsWith("/");
    }

    protected abstract void visitFile(String path);

    private void processDirs(Collection dirs) {
        Iterator iter = dirs.iterator();
        while(iter.hasNext()) {
            String dir = (String)iter.next();
            // Recurses through walkDir, so the recursion goes as deep as the directory tree.
            walkDir(dir);
        }
    }

    private void processFiles(Collection files) {
        String file = null;
        Iterator iter = files.iterator();
        while(iter.hasNext()) {
            file = (String)iter.next();
            if(!acceptFile(file)) {
                // skip
                log.warn("# skip mashupxml file=" + file);
            } else {
                visitFile(file);
            }
        }
    }

    private Collection[] getFilesDirs(Collection resourcePaths) {
        Collection buckets[] = createBuckets();
        Iterator iter = resourcePaths.iterator();
        while(iter.hasNext()) {
            String path = (String)iter.next();
            if(isDir(path)) {
                if(log.isDebugEnabled()) {
                    log.debug("#dir path=" + path);
                }
                buckets[DIRS_BUCKET].add(path);
            } else {
                if(log.isDebugEnabled()) {
                    log.debug("#file path=" + path);
                }
                buckets[FILES_BUCKET].add(path);
            }
        }
        return buckets;
    }

    public void walkDir(String dirPath) {
        if(log.isDebugEnabled()) {
            log.debug("> dirPath=" + dirPath);
        }
        Collection resourcePaths = getResourcePaths(dirPath);
        if(resourcePaths == null) {
            return;
        }
        Collection buckets[] = getFilesDirs(resourcePaths);
        // All files of a directory are visited before any of its subdirectories.
        processFiles(buckets[FILES_BUCKET]);

        if(isRecursive()) {
        	processDirs(buckets[DIRS_BUCKET]);
        }
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    protected boolean acceptFile(String path) {
        if(pattern == null) {
            return true;
        }
        return pattern.matcher(path).matches();
    }

    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    protected Collection[] createBuckets() {
        Collection col[] = new Collection[2];

        for(int i = 0; i < col.length; i++) {
            if(comparator != null) {
                // Without a comparator the TreeSet uses natural String order.
                col[i] = new TreeSet(comparator);
            } else {
                col[i] = new TreeSet();
            }
        }
        return col;
    }

}
