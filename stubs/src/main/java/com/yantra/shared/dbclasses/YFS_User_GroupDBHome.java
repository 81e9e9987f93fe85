// Stand-in for the platform's YFS_USER_GROUP table home.
package com.yantra.shared.dbclasses;

import com.yantra.yfc.dblayer.YFCEntityDBHome;

public class YFS_User_GroupDBHome extends YFCEntityDBHome<YFS_User_GroupBase> {

    private static final YFS_User_GroupDBHome instance = new YFS_User_GroupDBHome();

    private YFS_User_GroupDBHome() {
        super("USERGROUP_KEY");
    }

    public static YFS_User_GroupDBHome getInstance() {
        return instance;
    }

    protected YFS_User_GroupBase newRecord() {
        return new YFS_User_GroupBase();
    }
}
