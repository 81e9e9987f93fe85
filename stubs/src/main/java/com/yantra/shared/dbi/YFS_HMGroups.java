// Stand-in for the platform's YFS_HMGROUPS record: a named component of a type (API, ...).
package com.yantra.shared.dbi;

import com.yantra.yfc.dblayer.YFCEntity;

public class YFS_HMGroups extends YFCEntity {

    public YFS_HMGroups() {
        super("YFS_HMGROUPS");
    }

    public String getComponentName() {
        return get("COMPONENT_NAME");
    }
}
