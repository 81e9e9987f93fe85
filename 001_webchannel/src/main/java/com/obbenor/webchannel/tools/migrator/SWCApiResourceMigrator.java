/*
 * Reads a migration element that declares named ResourceGroup bundles of APIs and flows and
 * ResourceAccess grants for one user group or one login, then writes the matching API-permission
 * resource rows and permission rows. migrate first loads a master API set, either by reflection
 * over YIFApi or from HM groups rows depending on a system property. It then loads the master flow
 * list and parses the groups, in that order, because the readXML validators of the inner classes
 * read those fields. Each ResourceAccess is parsed, checked for duplicates and applied at once.
 * The completion status is stored and committed only after every block succeeds, and a stored
 * status skips the whole run.
 */
package com.obbenor.webchannel.tools.migrator;

import com.yantra.interop.util.UUIdGenerator;
import com.yantra.shared.dbclasses.YFS_FlowDBHome;
import com.yantra.shared.dbclasses.YFS_HMGroupsDBHome;
import com.yantra.shared.dbclasses.YFS_ResourceBase;
import com.yantra.shared.dbclasses.YFS_ResourceDBHome;
import com.yantra.shared.dbclasses.YFS_Resource_PermissionBase;
import com.yantra.shared.dbclasses.YFS_Resource_PermissionDBHome;
import com.yantra.shared.dbclasses.YFS_UserBase;
import com.yantra.shared.dbclasses.YFS_UserDBHome;
import com.yantra.shared.dbclasses.YFS_User_GroupBase;
import com.yantra.shared.dbclasses.YFS_User_GroupDBHome;
import com.yantra.shared.dbi.YFS_Flow;
import com.yantra.shared.dbi.YFS_HMGroups;
import com.yantra.shared.dbi.YFS_Resource_Permission;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.tools.migrator.DefaultMigratorImpl;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.dblayer.PLTQueryBuilder;
import com.yantra.yfc.dblayer.PLTQueryBuilderHelper;
import com.yantra.yfc.dblayer.YFCEntityDBHome;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs as a migrator step through the migrate entry point; the master fields below are
 * per-instance state filled at the start of each run.
 */
public class SWCApiResourceMigrator extends DefaultMigratorImpl {

    
    /**
     * Appended to an API or flow name to form the description of a new resource, e.g.
     * "getOrderList" gives "getOrderList - Full Access".
     */
    private final static String DESCRIPTION_SUFFIX = " - Full Access";
    /**
     * Used as both id and name when looking up or creating the root resource; insertNewResource
     * writes the same literal as parent id and application name.
     */
    private final static String PARENT_ID = "API_ROOT";
    private final static String ROOT_DESCRIPTION = "API_Security_Root";
    private final static String PERMISSION_CONTROLLED = "Y";
    /**
     * Static and shared, it supplies generated ids for the extra resource inserted when a name is
     * already held by a row that is not a system-created APIPERM.
     */
    private static UUIdGenerator generator = new UUIdGenerator();
    
    /**
     * Filled by migrate before any XML is parsed; the three validate methods read these fields, so
     * parsing before they are set would hit null.
     */
    private Set<String> masterApiSet = null;
    private List<YFS_Flow> masterFlowList = null;
    private Map<String, ResourceGroup> masterResourceGroupMap = null;
    
    /**
     * Resource sequence number given to every resource this class inserts.
     */
    private final static long SEQ_NO = 0;

    
    /**
     * Builds a probe flow that holds only the name and tests membership in masterFlowList, so a
     * match depends on how YFS_Flow defines equality; an unknown name throws.
     */
    private void valiateFlowName(String sFlowName) {
        YFS_Flow temp = YFS_Flow.newInstance();
        temp.setFlowName(sFlowName);
        if(!masterFlowList.contains(temp))
            throw new YFCException("There is no flow(service) with Name: "+ sFlowName);
    }

    /**
     * Matches the name exactly, case included, against the set built in migrate.
     */
    private void validateAPIName(String sAPIName) {
        if(!masterApiSet.contains(sAPIName))
            throw new YFCException("There is no API with Name: "+ sAPIName);
    }
      
    /**
     * Checks only groups parsed earlier from the same element, so a ResourceAccess can reference
     * only groups declared as ResourceGroup children.
     */
    private void validateResourceGroup(String sResourceGroupName) {
        if(!masterResourceGroupMap.containsKey(sResourceGroupName))
            throw new YFCException("There is no ResourceGroup with Name: "+ sResourceGroupName);
    }
    
    /**
     * Named bundle of API and flow names, declared once and expanded into every ResourceAccess
     * that references it.
     */
    private class ResourceGroup {
        private String name = "";
        private List<String> apiList = new ArrayList<String>();
        private List<String> flowList = new ArrayList<String>();
        
        /**
         * Name is required; API and Flow children with a void Name are skipped, while a non-void
         * name that is not in the master lists throws and aborts parsing.
         */
        public void readXML(YFCElement resGroupElem) {
            name = resGroupElem.getAttribute("Name");
            if(YFCObject.isVoid(name))
                throw new YFCException("Blank ResourceGroup Name");
            YFCIterable<YFCElement> apiIter=resGroupElem.getChildren("API");                
            while (apiIter.hasNext()) {
                YFCElement apiElem = apiIter.next();
                String sAPIName = apiElem.getAttribute("Name");
                if(!YFCObject.isVoid(sAPIName)) {
                    apiList.add(sAPIName);
                    SWCApiResourceMigrator.this.validateAPIName(sAPIName);
                }
            }                    
            YFCIterable<YFCElement> flowIter=resGroupElem.getChildren("Flow");                
            while (flowIter.hasNext()) {
                YFCElement flowElem = flowIter.next();
                String sFlowName = flowElem.getAttribute("Name");
                if(!YFCObject.isVoid(sFlowName)) {
                    flowList.add(sFlowName);
                    SWCApiResourceMigrator.this.valiateFlowName(sFlowName);
                }
            }
            // At least one API or flow must remain after blanks are dropped, e.g. a group whose
            // only API child has an empty Name is rejected.
            if(apiList.size() <= 0 && flowList.size() <= 0) {
                throw new YFCException("No resources for the ResourceGroup with Name: "+ name);
            }
        }
        
        public String getName() {
            return name;
        }

        public List<String> getApiList() {
            return apiList;
        }
        public List<String> getFlowList() {
            return flowList;
        }
    }
    
    /**
     * One grant block for a single subject, a user group or a login, listing APIs, flows and group
     * references to permit.
     */
    private class ResourceAccess {
        private String userGroupId = "";
        private String loginid = "";
        private List<String> apiList = new ArrayList<String>();
        private List<String> flowList = new ArrayList<String>();
        private List<String> resGroupList = new ArrayList<String>();
        
        /**
         * Exactly one of UsergroupId and Loginid must be non-void; both set or both void throws.
         * Grant is optional here, but without it all three lists stay empty and the final check
         * throws.
         */
        public void readXML(YFCElement resAccessElem) {
            userGroupId = resAccessElem.getAttribute("UsergroupId");
            loginid = resAccessElem.getAttribute("Loginid");
            if(!YFCObject.isVoid(userGroupId) && !YFCObject.isVoid(loginid))
                throw new YFCException("Only one of UsergroupId or Loginid should be specified, and not both");
            if(YFCObject.isVoid(userGroupId) && YFCObject.isVoid(loginid))
                throw new YFCException("Either one of UsergroupId or Loginid should be specified");
            YFCElement grantElem = resAccessElem.getChildElement("Grant");
            if(grantElem != null) {
                YFCIterable<YFCElement> apiIter=grantElem.getChildren("API");                
                while (apiIter.hasNext()) {
                    YFCElement apiElem = apiIter.next();
                    String sAPIName = apiElem.getAttribute("Name");
                    if(!YFCObject.isVoid(sAPIName)) {
                        apiList.add(sAPIName);
                        SWCApiResourceMigrator.this.validateAPIName(sAPIName);
                    }
                }                    
                YFCIterable<YFCElement> flowIter=grantElem.getChildren("Flow");                
                while (flowIter.hasNext()) {
                    YFCElement flowElem = flowIter.next();
                    String sFlowName = flowElem.getAttribute("Name");
                    if(!YFCObject.isVoid(sFlowName)) {
                        flowList.add(sFlowName);
                        SWCApiResourceMigrator.this.valiateFlowName(sFlowName);
                    }
                }
                YFCIterable<YFCElement> groupIter=grantElem.getChildren("ResourceGroup");                
                while (groupIter.hasNext()) {
                    YFCElement groupElem = groupIter.next();
                    String sGroupName = groupElem.getAttribute("Name");
                    if(!YFCObject.isVoid(sGroupName)) {
                        resGroupList.add(sGroupName);
                        SWCApiResourceMigrator.this.validateResourceGroup(sGroupName);
                    }
                }
            }
            if(apiList.size() <= 0 && flowList.size() <= 0 && resGroupList.size() <= 0) {
                // The message names the login when one is set, otherwise the user group.
                throw new YFCException("No Resources for ResourceAccess define for : "+ (YFCObject.isVoid(getLoginid())? "UsergroupId: " + getUserGroupId() : "Loginid: " + getLoginid()));
            }
        }
        
        public String getUserGroupId() {
            return userGroupId;
        }
        public String getLoginid() {
            return loginid;
        }
        
        /**
         * Resolves the subject to its key, merges direct grants with the contents of referenced
         * groups, then makes sure the root and every API and flow resource exist and carry a
         * permission for this subject. readXML guarantees a single subject, so only one of the two
         * keys is set; a lookup throws when the id or login is not in the database.
         */
        public void setAccessPermissions(YFSContext env) {
            YFS_ResourceBase resource = null;
            String userGroupKey = null;
            String userKey = null;
            
            if (! YFCCommon.isVoid(getUserGroupId())) {
                userGroupKey = getUserGroupKeyFromId(env, userGroupId);
            }
            if (! YFCCommon.isVoid(getLoginid())) {
                userKey = getUserKeyFromId(env, loginid);
            }
            
            // Sets collapse repeats, so an API granted directly and again through one or two
            // groups is processed once.
            Set<String> apiSet = new HashSet<String>();
            Set<String> flowSet = new HashSet<String>();
            apiSet.addAll(apiList);
            flowSet.addAll(flowList);
            Iterator<String> iter = resGroupList.iterator();
            while(iter.hasNext()) {
                String resGroupName = iter.next();
                // This lookup cannot miss, because readXML validated each group name against this
                // map.
                ResourceGroup resGroup = masterResourceGroupMap.get(resGroupName);
                apiSet.addAll(resGroup.getApiList());
                flowSet.addAll(resGroup.getFlowList());
            }
            String apiName = null;
            String description = null;

            // The root is handled first; when none exists, insertNewResource creates it with a
            // permission for this subject attached.
            resource = getEntityResource(env, PARENT_ID, PARENT_ID, true);
            if(YFCCommon.isVoid(resource)) {
                //insert parent
                insertNewResource(env, PARENT_ID, PARENT_ID, ROOT_DESCRIPTION, userGroupKey, userKey, true); 
            } 
            else {
                // entity found for the parent.
                if (!(resource.getResource_Type().equalsIgnoreCase("APIPERM")) || 
                    !(resource.getResource_Create_Type().equalsIgnoreCase("SYSTEM") )) {
                    // add a new one if not created by system.
                    insertNewResource(env, generator.generateKey(),apiName, DESCRIPTION_SUFFIX, 
                        userGroupKey, userKey, true);    
                }
                // For an existing root, a permission row is added only if this subject has none on
                // it, so running the same subject again adds no duplicate row.
                if(! permissionEntityExists(env, userGroupKey, userKey, resource.getResource_Key())) {
                    insertNewPermission(env, userGroupKey, userKey, resource.getResource_Key());
                }
            }           
           //add permissions for apis.
            Iterator apiIter = apiSet.iterator();
            while (apiIter.hasNext()) {
                apiName = (String)apiIter.next();
                // These four API names are skipped and never get a resource or a permission.
                if( "createEnvironment".equalsIgnoreCase(apiName)  || 
                    "executeFlow".equalsIgnoreCase(apiName)  || 
                    "releaseEnvironment".equalsIgnoreCase(apiName) || 
                    "invoke".equalsIgnoreCase(apiName)) {
                    //do nothing
                    continue;
                } 
                // getEntityResource prefers a system-created APIPERM row matched by API_NAME and
                // otherwise falls back to any row whose RESOURCE_ID equals the name.
                resource = getEntityResource(env, apiName, apiName, true);
                if(YFCCommon.isVoid(resource)) {
                    // no permission entity found. 
                    description = apiName + DESCRIPTION_SUFFIX;
                    insertNewResource(env, apiName, apiName, description, userGroupKey, userKey, true);
                    
                } 
                else {
                    // entity found.
                    if (!(resource.getResource_Type().equalsIgnoreCase("APIPERM")) || 
                        !(resource.getResource_Create_Type().equalsIgnoreCase("SYSTEM") )) {
                        // add a new one if not created by system.
                        description = apiName + DESCRIPTION_SUFFIX;                
                        // A found row that is not a system-created APIPERM can only come from the
                        // RESOURCE_ID fallback; the name is taken as an id, so the new system
                        // resource gets a generated id. The permission check below still uses the
                        // found row's key.
                        insertNewResource(env, generator.generateKey(),apiName, description, 
                        userGroupKey, userKey, true);
                    }
                    // Same rule as for the root: a permission is added only when the subject lacks
                    // one on the found resource.
                    if(! permissionEntityExists(env, userGroupKey, userKey, resource.getResource_Key())) {
                        insertNewPermission(env, userGroupKey, userKey, resource.getResource_Key());
                    }
                }
            }
            String flowName = null;
            Iterator<String> flowIter = flowSet.iterator();
            while (flowIter.hasNext()) {
                flowName = flowIter.next();
                // Flows follow the API steps, but they are matched on FLOW_NAME, written to the
                // flow name column and have no skip list.
                resource = getEntityResource(env, flowName, flowName, false);
                if(YFCCommon.isVoid(resource)) {
                    description = flowName + DESCRIPTION_SUFFIX;
                    insertNewResource(env, flowName, flowName, description, userGroupKey, userKey, false);
                } 
                else {
                    if (!(resource.getResource_Type().equalsIgnoreCase("APIPERM")) || 
                        !(resource.getResource_Create_Type().equalsIgnoreCase("SYSTEM") )) {
                        // add a new one if not created by system.
                        description = flowName + DESCRIPTION_SUFFIX;
                        insertNewResource(env, generator.generateKey(),flowName, description, 
                            userGroupKey, userKey, false);
                    }
                    if(! permissionEntityExists(env, userGroupKey, userKey, resource.getResource_Key())) {
                        insertNewPermission(env, userGroupKey, userKey, resource.getResource_Key());
                    } 
                }
            }
        }      
    }
    
     /**
      * Parses every ResourceGroup child into a map keyed by name; a repeated name throws, so each
      * name has exactly one definition.
      */
     private Map<String, ResourceGroup> readResourceGroups(YFCElement restartInfo) {
        Map<String, ResourceGroup> resourceGroups = new HashMap<String, ResourceGroup>();
        YFCIterable<YFCElement> groupIter=restartInfo.getChildren("ResourceGroup");
        while (groupIter.hasNext()) {
            YFCElement resGroupElem = groupIter.next();
            ResourceGroup resGroup = new ResourceGroup();
            resGroup.readXML(resGroupElem);
            if(resourceGroups.containsKey(resGroup.getName())) 
                throw new YFCException("Duplicate ResourceGroup with Name: "+ resGroup.getName());
            resourceGroups.put(resGroup.getName(), resGroup);
        }
        return resourceGroups;
     }
     
    //set permission and create  
    public void migrate(YFSContext env, YFCElement restartInfo) throws Exception{

        // don't run if migration has already successfully run.
        if (getMigrationStatus(restartInfo)) {
            // A status already stored in restartInfo ends the run before any database read or
            // write, so a finished migration is not applied twice.
            return;
        }
        
        // Only the exact value "true" selects the database source; any other value, or none, uses
        // reflection over YIFApi.
        String readAPIFromDB = System.getProperty("ReadAPIListFromDB");
        if (readAPIFromDB != null && readAPIFromDB.equals("true")) {
            masterApiSet = getApiSet(env);        
        }
        else {
            // The cast to Set selects the reflection overload, and the null filter keeps every
            // public method name.
            masterApiSet = getApiSet((Set)null);
        }
        // Flows and APIs must be loaded before readResourceGroups, because group parsing validates
        // against them, and the group map must exist before any ResourceAccess is parsed.
        masterFlowList = getFlowList(env);
        masterResourceGroupMap = readResourceGroups(restartInfo);

        Map<String, ResourceAccess> resourceAccessMap = new HashMap<String, ResourceAccess>();
        
        //Parse the ResourceAccess elements        
        YFCIterable<YFCElement> accessIter=restartInfo.getChildren("ResourceAccess");
        while (accessIter.hasNext()) {
            YFCElement resAccessElem = accessIter.next();
            ResourceAccess resAccess = new ResourceAccess();
            resAccess.readXML(resAccessElem);
            // The key joins the group id and the login with "||", so two blocks for the same group
            // or the same login are rejected, e.g. two entries with UsergroupId="Sales" and no
            // Loginid.
            if(resourceAccessMap.containsKey(resAccess.getUserGroupId()+"||"+resAccess.getLoginid()))
                throw new YFCException("Duplicate ResourceAccess defined for "+ (YFCObject.isVoid(resAccess.getLoginid())? "UsergroupId: " + resAccess.getUserGroupId() : "Loginid: " + resAccess.getLoginid()));
            // Blocks are applied as they are parsed, so writes from earlier blocks are already
            // made in env when a later block throws; the status and commit below are then not
            // reached.
            resAccess.setAccessPermissions(env);
            resourceAccessMap.put((resAccess.getUserGroupId()+"||"+resAccess.getLoginid()), resAccess);
        }

        // mark that the migration successfully ran.
        setMigrationStatus(true, restartInfo);
        // Status is set on restartInfo before the commit, and both run only after every block
        // succeeded.
        commit(env);
    }

    /**
     * Two-step lookup. It first looks for a SYSTEM APIPERM row by API_NAME when api is true, or by
     * FLOW_NAME otherwise, then for any row whose RESOURCE_ID equals resourceId, whatever its
     * type. Every caller passes the same string for both arguments.
     */
    private YFS_ResourceBase getEntityResource(YFSContext env, String resourceName, 
                                    String resourceId, boolean api) {
        String whereClause = "";
        if (api == true) {
            whereClause = "where ((API_NAME='" + 
            YFS_ResourceDBHome.fixDBString(resourceName) +
            "' and RESOURCE_CREATE_TYPE='SYSTEM') and " +
            "RESOURCE_TYPE='" + YFS_ResourceDBHome.fixDBString("APIPERM")+
            "')" ;
        } else {
            whereClause = "where ((FLOW_NAME='" + 
            YFS_ResourceDBHome.fixDBString(resourceName) +
            "' and RESOURCE_CREATE_TYPE='SYSTEM' and " +
            "RESOURCE_TYPE='" + YFS_ResourceDBHome.fixDBString("APIPERM")+
            "'))";
        }
        YFS_ResourceBase resourceEntity = YFS_ResourceDBHome.getInstance().selectWithWhere(env, whereClause);
        // isVoid treats a missing match as absent and triggers the id fallback; the fallback
        // result may itself be void, which callers read as "not found".
        if(YFCCommon.isVoid(resourceEntity)) {
            return YFS_ResourceDBHome.getInstance().selectWithWhere(env, "where RESOURCE_ID='" + 
                YFS_ResourceDBHome.fixDBString(resourceId) + "'");
        } else {
            return resourceEntity;
        }
    }
    
    private boolean permissionEntityExists(YFSContext env, String userGroupKey, 
        String userKey, String resourceKey) {
        // Filters on USER_KEY when a user key is present, otherwise on USERGROUP_KEY, which
        // matches the single subject a ResourceAccess carries.
        String whereClause = "where RESOURCE_KEY='" + 
            YFS_ResourceDBHome.fixDBString(resourceKey) +
            (YFCCommon.isVoid(userKey) ? "' AND USERGROUP_KEY='" 
                    + YFS_ResourceDBHome.fixDBString(userGroupKey)+ "'" 
                    : "' AND USER_KEY='" 
                    + YFS_ResourceDBHome.fixDBString(userKey)+ "'");
        YFS_Resource_PermissionBase permissions = YFS_Resource_PermissionDBHome.getInstance().
            selectWithWhere(env, whereClause);
        if (YFCCommon.isVoid(permissions)) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Builds a system APIPERM resource under API_ROOT with an active permission for the subject
     * attached, and updateRecursive writes both; the api flag decides whether resourceName fills
     * the API name or the flow name.
     */
    private void insertNewResource(YFSContext env, String resourceId, String resourceName, 
        String resourceDesc, String userGroupKey, String userKey, boolean api){
        
        YFS_ResourceBase resource = YFS_ResourceBase.newInstance();
        resource.setResource_Id(resourceId);
        resource.setResource_Desc(resourceDesc); //name - all full access
        resource.setResource_Type("APIPERM");
        resource.setResource_Create_Type("SYSTEM");
        resource.setParent_Resource_Id("API_ROOT");
        resource.setApplication_Name("API_ROOT");
        resource.setApplication_Code("api");
        resource.setResource_Seq(SEQ_NO);
        resource.setIs_Permission_Controlled(PERMISSION_CONTROLLED);
        YFS_Resource_Permission perm = generatePermissionsForGroup(userGroupKey,
            userKey);
        perm.setDBContext(env);
        resource.addResource_Permission(perm);
        if (api) {
            resource.setApi_Name(resourceName);
        } else {
            resource.setFlow_Name(resourceName);
        }

        YFS_ResourceDBHome.getInstance().updateRecursive(env, resource);
    }

    /**
     * Adds a standalone permission to an existing resource, linked to it through resourceKey.
     */
    private void insertNewPermission(YFSContext env, String userGroupKey,
        String userKey, String resourceKey) {

        YFS_Resource_Permission permission = generatePermissionsForGroup(userGroupKey,
                userKey);
        permission.setResource_Key(resourceKey);

        YFS_Resource_PermissionDBHome.getInstance().insert(env, permission);
    }
    
    /**
     * Creates an active permission and sets whichever of the group and user keys is non-void,
     * leaving the other unset.
     */
    private YFS_Resource_Permission generatePermissionsForGroup(String userGroupKey, 
    String userKey) {
        YFS_Resource_Permission resourcePermission = YFS_Resource_PermissionBase.newInstance();
        resourcePermission.setActivate_Flag("Y");
        if(! YFCCommon.isVoid(userGroupKey)) {
            resourcePermission.setUsergroup_Key(userGroupKey);
        }
        if(! YFCCommon.isVoid(userKey)) {
            resourcePermission.setUser_Key(userKey);
        }
        return resourcePermission;
    }

    /**
     * Resolves a group id to its key; no matching row throws, which stops that block before any of
     * its writes.
     */
    private String getUserGroupKeyFromId(YFSContext env, String userGroupId){
        YFS_User_GroupBase userGroup = YFS_User_GroupDBHome.getInstance().
            selectWithWhere(env, "WHERE USERGROUP_ID=\'" + 
                YFCEntityDBHome.fixDBString(userGroupId) + "\'");
        if( !YFCCommon.isVoid(userGroup) ) {
            return userGroup.getUsergroup_Key();
        } else {
            throw new YFCException("Invalid UsergroupId: " + userGroupId);
        }
    }
    
    /**
     * Resolves a login id to its user key, with the same throw-on-miss rule as group ids.
     */
    private String getUserKeyFromId(YFSContext env, String loginid){
        YFS_UserBase user = YFS_UserDBHome.getInstance().
            selectWithWhere(env, "WHERE LOGINID=\'" + 
                YFCEntityDBHome.fixDBString(loginid) + "\'");
        if( !YFCCommon.isVoid(user) ) {
            return user.getUser_Key();
        } else {
            throw new YFCException("Invalid Loginid: " + loginid);
        }
    }
    

    /**
     * Collects the names of YIFApi's public methods by reflection, so overloads collapse into one
     * name; a non-null filter keeps only the names it contains.
     */
    private Set getApiSet(Set filterSet) throws Exception 
    {              
        Set classSet = new HashSet();
        Class cls = Class.forName("com.yantra.interop.japi.YIFApi");
        Method methods[] = cls.getMethods();     
        for (int index = 0; index < methods.length; index++) {
                Method method = methods[index];
                if( filterSet == null || filterSet.contains(method.getName()) ) {
                    classSet.add(method.getName());
                }
        }
        return classSet;      
      }
    
    private Set getApiSet(YFSContext env) throws Exception
    {

        Set classSet = new HashSet();
        PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
        pltQryBuilder.appendString("TYPE","=","API");
        // Takes the component name of each HM groups row with TYPE API, up to the 5000-row limit
        // passed to the list call.
        List<YFS_HMGroups> apiList = YFS_HMGroupsDBHome.getInstance().listWithWhere(env, pltQryBuilder,5000);
        Iterator<YFS_HMGroups> iter = apiList.iterator();
        while(iter.hasNext()){
            YFS_HMGroups hmcomponent = iter.next();
            classSet.add(hmcomponent.getComponentName());
         }
         return classSet;
    }
    
    //get outgoing flows with flow type = 00
    private List getFlowList(YFSContext env) throws Exception
    {
        // Only flows that pass both column filters, up to 5000 rows, enter masterFlowList and can
        // pass valiateFlowName.
        PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
        pltQryBuilder.appendString("FLOW_TYPE","=","00");
        pltQryBuilder.appendAND();
        pltQryBuilder.appendString("IS_OUT_GOING","=","Y");
        return YFS_FlowDBHome.getInstance().listWithWhere(env, pltQryBuilder,5000);
        
    }
}
// vim:ts=4:et:sw=4:sts=4:
