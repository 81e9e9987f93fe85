// Stand-in for the platform's query builder: builds the where clause that a table home evaluates.
package com.yantra.yfc.dblayer;

public class PLTQueryBuilder {

    private final StringBuilder where = new StringBuilder();

    public void appendString(String column, String operator, String value) {
        where.append(column).append(' ').append(operator).append(" '").append(YFCEntityDBHome.fixDBString(value)).append('\'');
    }

    public void appendAND() {
        where.append(" AND ");
    }

    public String toString() {
        return where.toString();
    }
}
