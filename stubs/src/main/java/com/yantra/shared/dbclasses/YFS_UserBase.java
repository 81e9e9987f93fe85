// Stand-in for the platform's YFS_USER record.
package com.yantra.shared.dbclasses;

import com.yantra.yfc.dblayer.YFCEntity;

public class YFS_UserBase extends YFCEntity {

    YFS_UserBase() {
        super("YFS_USER");
    }

    public String getUser_Key() {
        return get("USER_KEY");
    }
}
