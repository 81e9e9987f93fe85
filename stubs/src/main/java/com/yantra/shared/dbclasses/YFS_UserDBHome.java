// Stand-in for the platform's YFS_USER table home.
package com.yantra.shared.dbclasses;

import com.yantra.yfc.dblayer.YFCEntityDBHome;

public class YFS_UserDBHome extends YFCEntityDBHome<YFS_UserBase> {

    private static final YFS_UserDBHome instance = new YFS_UserDBHome();

    private YFS_UserDBHome() {
        super("USER_KEY");
    }

    public static YFS_UserDBHome getInstance() {
        return instance;
    }

    protected YFS_UserBase newRecord() {
        return new YFS_UserBase();
    }
}
