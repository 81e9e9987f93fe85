// Stand-in for the platform's table home: an in-memory table seeded from yfs-tables.xml, read with where clauses.
package com.yantra.yfc.dblayer;

import com.obbenor.framework.utils.SCXmlUtils;
import com.yantra.interop.util.UUIdGenerator;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfc.core.YFCObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Rows live in an in-memory list seeded from the yfs-tables.xml resource rather than in a
 * database, and where a database would run the where clause as SQL, this stub accepts only
 * COLUMN='value' conditions joined by AND and throws IllegalArgumentException on anything else,
 * such as OR, LIKE or a comparison.
 */
public abstract class YFCEntityDBHome<T extends YFCEntity> {

    // One condition COLUMN = 'value' ('' for a quote), with any brackets around it, then AND or the end.
    private static final Pattern CONDITION = Pattern.compile("[\\s(]*(\\w+)\\s*=\\s*'((?:[^']|'')*)'[\\s)]*(?:(?i:and)\\b|$)");
    private static final UUIdGenerator generator = new UUIdGenerator();

    private final List<YFCEntity> rows = new ArrayList<YFCEntity>();
    private final String keyColumn;

    protected YFCEntityDBHome(String keyColumn) {
        this.keyColumn = keyColumn;
        String table = newRecord().getTable();
        NodeList seed = SCXmlUtils.createFromStream(YFCEntityDBHome.class.getResourceAsStream("/yfs-tables.xml")).getElementsByTagName(table);
        for (int i = 0; i < seed.getLength(); i++) {
            T rec = newRecord();
            NamedNodeMap attrs = seed.item(i).getAttributes();
            for (int j = 0; j < attrs.getLength(); j++) {
                rec.set(attrs.item(j).getNodeName(), attrs.item(j).getNodeValue());
            }
            rows.add(rec);
        }
    }

    protected abstract T newRecord();

    public static String fixDBString(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public T selectWithWhere(YFSContext env, String where) {
        List<T> found = list(env, where, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    public List<T> listWithWhere(YFSContext env, PLTQueryBuilder query, int max) {
        return list(env, query.toString(), max);
    }

    // The row reaches the table when env commits; until then only env sees it.
    public void insert(YFSContext env, T rec) {
        if (YFCObject.isVoid(rec.get(keyColumn))) {
            rec.set(keyColumn, generator.generateKey());
        }
        env.getWritten(rows).add(rec);
    }

    @SuppressWarnings("unchecked")
    private List<T> list(YFSContext env, String where, int max) {
        String cond = where.trim();
        if (cond.regionMatches(true, 0, "where", 0, 5)) {
            cond = cond.substring(5);
        }
        List<YFCEntity> all = new ArrayList<YFCEntity>(rows);
        all.addAll(env.getWritten(rows));
        List<T> found = new ArrayList<T>();
        for (YFCEntity rec : all) {
            if (found.size() < max && matches(rec, cond)) {
                found.add((T) rec);
            }
        }
        return found;
    }

    private static boolean matches(YFCEntity rec, String cond) {
        Matcher m = CONDITION.matcher(cond);
        boolean match = true;
        for (int at = 0; cond.substring(at).trim().length() > 0; at = m.end()) {
            m.region(at, cond.length());
            if (!m.lookingAt()) {
                throw new IllegalArgumentException("Not a condition of the form COLUMN='value' [AND ...]: " + cond);
            }
            match &= rec.get(m.group(1).toUpperCase()).equals(m.group(2).replace("''", "'"));
        }
        return match;
    }
}
