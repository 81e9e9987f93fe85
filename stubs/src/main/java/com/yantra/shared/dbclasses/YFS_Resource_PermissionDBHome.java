// Stand-in for the platform's YFS_RESOURCE_PERMISSION table home.
package com.yantra.shared.dbclasses;

import com.yantra.shared.dbi.YFS_Resource_Permission;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfc.dblayer.YFCEntityDBHome;

public class YFS_Resource_PermissionDBHome extends YFCEntityDBHome<YFS_Resource_PermissionBase> {

    private static final YFS_Resource_PermissionDBHome instance = new YFS_Resource_PermissionDBHome();

    private YFS_Resource_PermissionDBHome() {
        super("RESOURCE_PERMISSION_KEY");
    }

    public static YFS_Resource_PermissionDBHome getInstance() {
        return instance;
    }

    protected YFS_Resource_PermissionBase newRecord() {
        return new YFS_Resource_Permission();
    }
}
