// Stand-in for the platform's YFS_FLOW record: flows are the same flow when their names are.
package com.yantra.shared.dbi;

import com.yantra.yfc.dblayer.YFCEntity;

public class YFS_Flow extends YFCEntity {

    private YFS_Flow() {
        super("YFS_FLOW");
    }

    public static YFS_Flow newInstance() {
        return new YFS_Flow();
    }

    public void setFlowName(String v) {
        set("FLOW_NAME", v);
    }

    public boolean equals(Object o) {
        return o instanceof YFS_Flow && get("FLOW_NAME").equals(((YFS_Flow) o).get("FLOW_NAME"));
    }

    public int hashCode() {
        return get("FLOW_NAME").hashCode();
    }
}
