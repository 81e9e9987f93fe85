// Stand-in for the platform's YFS_HMGROUPS table home (components by type, APIs among them).
package com.yantra.shared.dbclasses;

import com.yantra.shared.dbi.YFS_HMGroups;
import com.yantra.yfc.dblayer.YFCEntityDBHome;

public class YFS_HMGroupsDBHome extends YFCEntityDBHome<YFS_HMGroups> {

    private static final YFS_HMGroupsDBHome instance = new YFS_HMGroupsDBHome();

    private YFS_HMGroupsDBHome() {
        super("HMGROUPS_KEY");
    }

    public static YFS_HMGroupsDBHome getInstance() {
        return instance;
    }

    protected YFS_HMGroups newRecord() {
        return new YFS_HMGroups();
    }
}
