// Stand-in for the platform's YFS_RESOURCE_PERMISSION record: a user's or user group's access to a resource.
package com.yantra.shared.dbi;

import com.yantra.shared.dbclasses.YFS_Resource_PermissionBase;
import com.yantra.shared.ycp.YFSContext;

public class YFS_Resource_Permission extends YFS_Resource_PermissionBase {

    private YFSContext dbContext;

    public void setActivate_Flag(String v) {
        set("ACTIVATE_FLAG", v);
    }

    public void setUsergroup_Key(String v) {
        set("USERGROUP_KEY", v);
    }

    public void setUser_Key(String v) {
        set("USER_KEY", v);
    }

    public void setResource_Key(String v) {
        set("RESOURCE_KEY", v);
    }

    // The context a recursive write of the owning resource writes this row through.
    public void setDBContext(YFSContext env) {
        dbContext = env;
    }

    public YFSContext getDBContext() {
        return dbContext;
    }
}
