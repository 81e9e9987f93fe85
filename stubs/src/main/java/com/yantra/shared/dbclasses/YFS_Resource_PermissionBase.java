// Stand-in for the platform's YFS_RESOURCE_PERMISSION record factory.
package com.yantra.shared.dbclasses;

import com.yantra.shared.dbi.YFS_Resource_Permission;
import com.yantra.yfc.dblayer.YFCEntity;

public class YFS_Resource_PermissionBase extends YFCEntity {

    protected YFS_Resource_PermissionBase() {
        super("YFS_RESOURCE_PERMISSION");
    }

    public static YFS_Resource_Permission newInstance() {
        return new YFS_Resource_Permission();
    }
}
