/*
 * Drives AbstractResourceVisitor over an in-memory directory tree. getResourcePaths is served from
 * a map and visitFile records each path, so the test can assert visit order with recursion on and
 * off.
 */
package com.obbenor.webchannel.servlet;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AbstractResourceVisitorTest {

    private final Map<String, List<String>> tree = new HashMap<String, List<String>>();
    private final List<String> visited = new ArrayList<String>();

    /**
     * An unlisted directory makes getResourcePaths return null.
     */
    private final AbstractResourceVisitor visitor = new AbstractResourceVisitor() {
        public Collection getResourcePaths(String dirPath) {
            return tree.get(dirPath);
        }

        protected void visitFile(String path) {
            visited.add(path);
        }
    };

    @Test
    public void visitsSortedFilesBeforeSubdirectoriesAndSkipsPathsWithAnotherDot() {
        // The listing is unsorted and includes notes.txt and a.bak.xml; neither is visited.
        tree.put("/m/", Arrays.asList("/m/sub/", "/m/b.xml", "/m/a.xml", "/m/notes.txt", "/m/a.bak.xml"));
        tree.put("/m/sub/", Arrays.asList("/m/sub/z.xml", "/m/sub/deeper/"));
        tree.put("/m/sub/deeper/", Arrays.asList("/m/sub/deeper/c.xml"));

        visitor.walkDir("/m/");
        // Files of a directory come in sorted order before its subdirectories, which are walked
        // depth first.
        assertEquals(Arrays.asList("/m/a.xml", "/m/b.xml", "/m/sub/z.xml", "/m/sub/deeper/c.xml"), visited);

        visited.clear();
        // Without recursion only the top directory's files are visited.
        visitor.setRecursive(false);
        visitor.walkDir("/m/");
        assertEquals(Arrays.asList("/m/a.xml", "/m/b.xml"), visited);
    }
}
