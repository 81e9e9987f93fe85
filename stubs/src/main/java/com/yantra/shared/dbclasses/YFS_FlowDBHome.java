// Stand-in for the platform's YFS_FLOW table home (flows, i.e. services).
package com.yantra.shared.dbclasses;

import com.yantra.shared.dbi.YFS_Flow;
import com.yantra.yfc.dblayer.YFCEntityDBHome;

public class YFS_FlowDBHome extends YFCEntityDBHome<YFS_Flow> {

    private static final YFS_FlowDBHome instance = new YFS_FlowDBHome();

    private YFS_FlowDBHome() {
        super("FLOW_KEY");
    }

    public static YFS_FlowDBHome getInstance() {
        return instance;
    }

    protected YFS_Flow newRecord() {
        return YFS_Flow.newInstance();
    }
}
