// Stand-in for the platform's YFS_RESOURCE table home.
package com.yantra.shared.dbclasses;

import com.yantra.shared.dbi.YFS_Resource_Permission;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.dblayer.YFCEntityDBHome;

public class YFS_ResourceDBHome extends YFCEntityDBHome<YFS_ResourceBase> {

    private static final YFS_ResourceDBHome instance = new YFS_ResourceDBHome();

    private YFS_ResourceDBHome() {
        super("RESOURCE_KEY");
    }

    public static YFS_ResourceDBHome getInstance() {
        return instance;
    }

    protected YFS_ResourceBase newRecord() {
        return new YFS_ResourceBase();
    }

    // A resource with a key is a stored row already (rows are the records themselves); its new
    // permissions are written through their own contexts with the resource's key.
    public void updateRecursive(YFSContext env, YFS_ResourceBase resource) {
        if (YFCObject.isVoid(resource.getResource_Key())) {
            insert(env, resource);
        }
        for (YFS_Resource_Permission perm : resource.permissions) {
            perm.setResource_Key(resource.getResource_Key());
            YFS_Resource_PermissionDBHome.getInstance().insert(perm.getDBContext(), perm);
        }
        resource.permissions.clear();
    }
}
