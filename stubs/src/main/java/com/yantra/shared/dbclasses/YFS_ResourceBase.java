// Stand-in for the platform's YFS_RESOURCE record: a resource that permissions grant, with the permissions written along with it.
package com.yantra.shared.dbclasses;

import com.yantra.shared.dbi.YFS_Resource_Permission;
import com.yantra.yfc.dblayer.YFCEntity;

import java.util.ArrayList;
import java.util.List;

public class YFS_ResourceBase extends YFCEntity {

    final List<YFS_Resource_Permission> permissions = new ArrayList<YFS_Resource_Permission>();

    YFS_ResourceBase() {
        super("YFS_RESOURCE");
    }

    public static YFS_ResourceBase newInstance() {
        return new YFS_ResourceBase();
    }

    public String getResource_Key() {
        return get("RESOURCE_KEY");
    }

    public String getResource_Type() {
        return get("RESOURCE_TYPE");
    }

    public String getResource_Create_Type() {
        return get("RESOURCE_CREATE_TYPE");
    }

    public void setResource_Id(String v) {
        set("RESOURCE_ID", v);
    }

    public void setResource_Desc(String v) {
        set("RESOURCE_DESC", v);
    }

    public void setResource_Type(String v) {
        set("RESOURCE_TYPE", v);
    }

    public void setResource_Create_Type(String v) {
        set("RESOURCE_CREATE_TYPE", v);
    }

    public void setParent_Resource_Id(String v) {
        set("PARENT_RESOURCE_ID", v);
    }

    public void setApplication_Name(String v) {
        set("APPLICATION_NAME", v);
    }

    public void setApplication_Code(String v) {
        set("APPLICATION_CODE", v);
    }

    public void setResource_Seq(long v) {
        set("RESOURCE_SEQ", String.valueOf(v));
    }

    public void setIs_Permission_Controlled(String v) {
        set("IS_PERMISSION_CONTROLLED", v);
    }

    public void setApi_Name(String v) {
        set("API_NAME", v);
    }

    public void setFlow_Name(String v) {
        set("FLOW_NAME", v);
    }

    public void addResource_Permission(YFS_Resource_Permission perm) {
        permissions.add(perm);
    }
}
