// Stand-in for the server's transaction context: its reads see its own writes, which reach the tables on commit; the first one made starts the server.
package com.yantra.shared.ycp;

import com.yantra.yfc.dblayer.YFCEntity;
import com.yantra.yfc.mdm.YFCModuleInitializer;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

public class YFSContext {

    private static boolean started;

    private final Map<List<YFCEntity>, List<YFCEntity>> written = new IdentityHashMap<List<YFCEntity>, List<YFCEntity>>();

    public YFSContext() {
        start();
    }

    // The server's start: the module initializers named in the classpath's
    // META-INF/services/com.yantra.yfc.mdm.YFCModuleInitializer files, once.
    private static synchronized void start() {
        if (!started) {
            started = true;
            for (YFCModuleInitializer init : ServiceLoader.load(YFCModuleInitializer.class)) {
                init.initialize();
            }
        }
    }

    // The rows written through this context into the given table, not committed yet.
    public List<YFCEntity> getWritten(List<YFCEntity> table) {
        List<YFCEntity> rows = written.get(table);
        if (rows == null) {
            rows = new ArrayList<YFCEntity>();
            written.put(table, rows);
        }
        return rows;
    }

    public void commit() {
        for (Map.Entry<List<YFCEntity>, List<YFCEntity>> e : written.entrySet()) {
            e.getKey().addAll(e.getValue());
        }
        written.clear();
    }
}
