// Stand-in for the platform's entity record: one row of a table, its columns by name.
package com.yantra.yfc.dblayer;

import java.util.LinkedHashMap;
import java.util.Map;

public class YFCEntity {

    private final String table;
    private final Map<String, String> columns = new LinkedHashMap<String, String>();

    protected YFCEntity(String table) {
        this.table = table;
    }

    String getTable() {
        return table;
    }

    protected String get(String column) {
        String v = columns.get(column);
        return v == null ? "" : v;
    }

    protected void set(String column, String value) {
        columns.put(column, value);
    }

    public String toString() {
        StringBuilder b = new StringBuilder(table);
        for (Map.Entry<String, String> e : columns.entrySet()) {
            b.append(' ').append(e.getKey()).append('=').append(e.getValue());
        }
        return b.toString();
    }
}
