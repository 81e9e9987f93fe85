// Stand-in for the platform's query builder factory.
package com.yantra.yfc.dblayer;

public class PLTQueryBuilderHelper {

    public static PLTQueryBuilder createPLTQueryBuilder() {
        return new PLTQueryBuilder();
    }
}
