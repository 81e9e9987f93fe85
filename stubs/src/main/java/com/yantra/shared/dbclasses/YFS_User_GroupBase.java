// Stand-in for the platform's YFS_USER_GROUP record.
package com.yantra.shared.dbclasses;

import com.yantra.yfc.dblayer.YFCEntity;

public class YFS_User_GroupBase extends YFCEntity {

    YFS_User_GroupBase() {
        super("YFS_USER_GROUP");
    }

    public String getUsergroup_Key() {
        return get("USERGROUP_KEY");
    }
}
