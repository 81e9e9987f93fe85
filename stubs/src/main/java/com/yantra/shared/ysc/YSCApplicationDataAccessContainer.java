// Stand-in for the server's holder of the data-access policy a client application registers.
package com.yantra.shared.ysc;

public class YSCApplicationDataAccessContainer {

    private YSCDataAccessPolicyAware handler;

    public YSCDataAccessPolicyAware getDataAccessPolicyHandler() {
        return handler;
    }

    public void registerDataAccessPolicyHandler(YSCDataAccessPolicyAware handler) {
        this.handler = handler;
    }
}
