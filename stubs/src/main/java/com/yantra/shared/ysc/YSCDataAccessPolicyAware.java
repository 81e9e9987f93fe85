// Stand-in for the server's data-access policy: whom a client acts for and which document it may reach.
package com.yantra.shared.ysc;

public interface YSCDataAccessPolicyAware {

    String getClaimsAsUserID();

    void setClaimsAsUserID(String userId);

    void setDocumentSearchKey(String key);

    void setDocumentSearchType(String type);
}
