/*
 * Looks up users, user groups, customer contacts and password policies through named mashups. Each
 * lookup fills a map from input XPath to value, builds the request with
 * WCMashupHelper.getMashupInput, and runs it with invokeMashup against the context's UI context.
 * Most failures are logged and turned into an empty list, null, an empty string or false, so
 * callers cannot tell a failed call from an empty result. getUserLoginidListForResource chains the
 * group lookup and the per-group user lookup. getResetTypeAllwdForUser relies on
 * getEffectivePwdPolicyKeyForUser, which falls back from the user to the organization and then the
 * enterprise through getOrgPwdPolicyKey.
 */
package com.obbenor.webchannel.profile.user;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.utilities.BusinessRuleUtil;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Helper methods for user, user group and password policy lookups.
 * 
 */
public class UserProfileHelper {

  private static final Logger log = Logger.getLogger(UserProfileHelper.class);

  /**
   * Mashup ids. Each one is used both to build the input and to invoke the mashup, so the two
   * calls must name the same mashup.
   */
  private static final String GET_USER_LIST_WITH_ROLE = "getUserListWithRole";
  private static final String GET_PWD_POLICY_DETAILS = "getPasswordPolicyDetails";
  private static final String GET_USER_PWD_POLICY = "getUserPwdPolicy";
  private static final String GET_ORG_PWD_POLICY = "getOrgInfo";
  private static final String GET_LOGIN_FOR_CUST_CONTACT = "getLoginForContact";
  private static final String GET_USER_DETAILS_MASHUP = "validateUserIdMashup";
  
  
  private static final String GET_USER_GROUP_LIST_FOR_RESOURCE = "getUserGroupListForResource";
  
  private static final String IS_GLOBAL_USER_RULE_NAME = "IS_GLOBAL_USER";

  /**
   * XPath keys into the mashup input documents. getMashupInput places each mapped value at its
   * path.
   */
  private static final String INPUT_USER_ORG = "/User/@OrganizationKey";
  private static final String INPUT_USER_LOGINID = "/User/@Loginid";
  private static final String INPUT_USER_DISPLAY_USER_ID = "/User/@DisplayUserID";
  private static final String INPUT_USER_ENTERPRISE_CODE = "/User/@EnterpriseCode";
  private static final String INPUT_USER_USERGROUP_KEY = "/User/UserGroupLists/UserGroupList/@UsergroupKey";
  
  private static final String INPUT_PWDPOLICY_PWDPOLICYKEY = "/PasswordPolicy/@PasswordPolicyKey";
  
  private static final String INPUT_ORG_ORGCODE = "/Organization/@OrganizationCode";
  
  private static final String INPUT_CUSTOMER_CONTACT_LIST_CUSTOMER_CONTACT_ID = "/CustomerContact/@CustomerContactID";

  private static final String INPUT_GET_RESOURCE_HIERARCHY_RESOURCE_ID = "/getResourceHierarchy/@ResourceId";

  private static final String API_INPUT_BUILD_EX_STRING = "Exception while building input for mashup : ";

  /**
   * 
   * <h3>getUserLoginidListWithUserRole</h3>
   * 
   * <pre>
   *  getUsersLoginidList with specified extended ResourcePermission
   * </pre>
   * 
   * @param buyerOrgCode
   * @param userRole
   * @param wcContext
   * @return
   */
  public static List<String> getUserLoginidListWithUserRole(String buyerOrgCode, String userRole,
      IWCContext wcContext) {

    // The organization and the user group key become the User filter for the getUserListWithRole
    // mashup.
    Map<String, String> valueMapinput = new HashMap<String, String>();
    valueMapinput.put(INPUT_USER_ORG, buyerOrgCode);
    valueMapinput.put(INPUT_USER_USERGROUP_KEY, userRole);
    Element input = null;
    Element userListElem = null;
    // The list is created before the call so that both failure paths can return it empty.
    List<String> loginidList = new ArrayList<String>();

    try {
      input = WCMashupHelper.getMashupInput(GET_USER_LIST_WITH_ROLE, valueMapinput, wcContext);

      userListElem = (Element) WCMashupHelper.invokeMashup(GET_USER_LIST_WITH_ROLE, input,
          wcContext.getSCUIContext());
    } catch (WCMashupHelper.CannotBuildInputException cbEx) {
      log.error(API_INPUT_BUILD_EX_STRING + GET_USER_LIST_WITH_ROLE, cbEx.getCause());
      return loginidList;
    } catch (APIManager.XMLExceptionWrapper ex) {
      log.error("Problem getting User List for Organization : " + buyerOrgCode
          + ", with Role : " + userRole, ex.getCause());
      return loginidList;
    }

    // DOM getAttribute returns "" for a missing attribute, so a User without Loginid adds an empty
    // string rather than null.
    ArrayList<Element> nodeUserList = SCXmlUtils.getChildren(userListElem, "User");

    for (Iterator<Element> iter = nodeUserList.iterator(); iter.hasNext();) {
      Element oNode = iter.next();
      String loginid = oNode.getAttribute("Loginid");
      loginidList.add(loginid);
    }

    return loginidList;
  }

  /**
   * 
   * <h3>getUserGroupListForResource</h3>
   * 
   * <pre>
   *  getUserGroupListForResource with specified extended ResourcePermission
   * </pre>
   * 
   * @param resourceId
   * @param wcContext
   * @return
   */
  public static List<String> getUserGroupListForResource(String resourceId, IWCContext wcContext) {

    // The resource id goes into a getResourceHierarchy input. The result is expected to hold
    // ResourcePermissionList/ResourcePermission children.
    Map<String, String> valueMapinput = new HashMap<String, String>();
    valueMapinput.put(INPUT_GET_RESOURCE_HIERARCHY_RESOURCE_ID, resourceId);
    Element input = null;
    Element userGroupListElem = null;
    List<String> userGroupList = new ArrayList<String>();

    try {
      input = WCMashupHelper.getMashupInput(GET_USER_GROUP_LIST_FOR_RESOURCE, valueMapinput, wcContext);

      userGroupListElem = (Element) WCMashupHelper.invokeMashup(GET_USER_GROUP_LIST_FOR_RESOURCE, input,
          wcContext.getSCUIContext());
    } catch (WCMashupHelper.CannotBuildInputException cbEx) {
      log.error(API_INPUT_BUILD_EX_STRING + GET_USER_GROUP_LIST_FOR_RESOURCE,
          cbEx.getCause());
      return userGroupList;
    } catch (APIManager.XMLExceptionWrapper ex) {
      log.error("Problem getting User GroupList for Resource : " + resourceId + ex.getCause());
      return userGroupList;
    }

    // collect the UsergroupKey of every ResourcePermission for the resource
    Element permissionListElem = SCXmlUtils.getChildElement(userGroupListElem, "ResourcePermissionList");
    // Only UsergroupKey is kept. The order follows the mashup output, and keys are not
    // de-duplicated.
    ArrayList<Element> nodeUserList = SCXmlUtils.getChildren(permissionListElem, "ResourcePermission");

    for (Iterator<Element> iter = nodeUserList.iterator(); iter.hasNext();) {
      Element oNode = iter.next();
      String userGroupKey = oNode.getAttribute("UsergroupKey");
      userGroupList.add(userGroupKey);
    }

    return userGroupList;
  }

  /**
   * 
   * <h3>getUserLoginidListForResource</h3>
   * 
   * <pre>
   *  getUserLoginidListForResource with specified extended ResourcePermission
   * </pre>
   * 
   * @param buyerOrgCode
   * @param resourceId
   * @param wcContext
   * @return
   */
  public static List<String> getUserLoginidListForResource(String buyerOrgCode, String resourceId,
      IWCContext wcContext) {

    // Costs one mashup call for the groups plus one per group. For example, 3 groups make 4 calls.
    List<String> userGroupList = new ArrayList<String>();
    List<String> loginidList = new ArrayList<String>();

    //  getUserGroupListForResource: find resourcePermissions for resourceID, with their UserGroupId
    userGroupList = getUserGroupListForResource(resourceId, wcContext);
    
    // If the group lookup failed or found nothing, the loop is skipped and an empty list is
    // returned.
    for (int i = 0; i < userGroupList.size(); i++) {
      

      List<String> loginidListForUserGroup = new ArrayList<String>();
      // getUserLoginidListWithUserRole: get users for given role
      loginidListForUserGroup = getUserLoginidListWithUserRole(buyerOrgCode, userGroupList.get(i),
          wcContext);
      
      // combine the userID
      loginidList.addAll(loginidListForUserGroup);
    }

    return loginidList;
  }

  /**
   * <h3>getResetTypeAllwdForUser</h3>
   * 
   * <pre>
   *  Get the reset type allowed for a user
   * </pre>
   * 
   * @param loginid
   * @param wcContext
   * @return
   */
  public static String getResetTypeAllwdForUser(String loginid, IWCContext wcContext) {

    String resetType = null;
    // The key may come from the user, their organization or their enterprise. Null or "" takes the
    // else branch and returns null without calling the policy mashup.
    String pwdPolicyKey = getEffectivePwdPolicyKeyForUser(loginid, wcContext);
    if (pwdPolicyKey != null && !pwdPolicyKey.equals("")) {
      Map<String, String> valueMapinput = new HashMap<String, String>();

      valueMapinput.put(INPUT_PWDPOLICY_PWDPOLICYKEY, pwdPolicyKey);

      Element input = null;
      Element pwdPolicyDetailEleme = null;

      try {
        input = WCMashupHelper.getMashupInput(GET_PWD_POLICY_DETAILS, valueMapinput, wcContext);
        pwdPolicyDetailEleme = (Element) WCMashupHelper.invokeMashup(GET_PWD_POLICY_DETAILS,
            input, wcContext.getSCUIContext());

      } catch (WCMashupHelper.CannotBuildInputException cbEx) {
        log.error("Exception while building input for mashup : " + GET_PWD_POLICY_DETAILS,
            cbEx.getCause());
        return resetType;
      } catch (APIManager.XMLExceptionWrapper ex) {
        log.error(
            "Problem getting Password Policy Details for Password Policy Key : " + pwdPolicyKey,
            ex.getCause());
        return resetType;
      }

      Element ruleCfgListElem = SCXmlUtils.getChildElement(pwdPolicyDetailEleme,
          "PasswordRuleCfgList");
      ArrayList<Element> nodeRuleCfgList = SCXmlUtils.getChildren(ruleCfgListElem, "PasswordRuleCfg");
      // Each PasswordRuleCfg carries its parameters as an XML string in Params. That string is
      // parsed into its own document before its Param children are read.
      for (Iterator<Element> iter = nodeRuleCfgList.iterator(); iter.hasNext();) {
        Element oNode = iter.next();
        String params = oNode.getAttribute("Params");
        if (params != null && !params.equals("")) {
          Document paramDoc = SCXmlUtils.createFromString(params);
          Element paramDocElem = paramDoc.getDocumentElement();
          ArrayList<Element> nodeParamList = SCXmlUtils.getChildren(paramDocElem, "Param");

          for (Iterator<Element> iter1 = nodeParamList.iterator(); iter1.hasNext();) {
            Element oParam = iter1.next();
            String paramName = oParam.getAttribute("Name");
            // The match is exact and case-sensitive. The first ResetType Param found across all
            // rule configs wins, and the rest are not read.
            if (paramName.equals("ResetType")) {
              resetType = oParam.getAttribute("Value");
              return resetType;
            }
          }
        }
      }
    } else {
      log.debug("Password policy not found for User : " + loginid + "  or Storefront : "
          + wcContext.getStorefrontId());
      return null;
    }
    // Reached when the policy exists but no rule config has a ResetType Param. This gives the same
    // null as a failed lookup.
    return null;
  }

  /**
   * <h3>getEffectivePwdPolicyKeyForUser</h3>
   * 
   * <pre>
   *  Get the effective Password Policy for a user
   * </pre>
   * 
   * @param loginid
   * @param wcContext
   * @return
   */
  public static String getEffectivePwdPolicyKeyForUser(String loginid, IWCContext wcContext) {

    // The three sources are tried in order: the user's own PasswordPolicyKey, then their
    // organization, then their EnterpriseCode. For example, with no user key, none on org "O1" and
    // "P9" on enterprise "E1", the result is "P9" after three mashup calls.
    Map<String, String> valueMapinput = new HashMap<String, String>();
    valueMapinput.put(INPUT_USER_LOGINID, loginid);
    Element input = null;
    Element userElem = null;
    try {
      input = WCMashupHelper.getMashupInput(GET_USER_PWD_POLICY, valueMapinput, wcContext);
      userElem = (Element) WCMashupHelper.invokeMashup(GET_USER_PWD_POLICY, input,
          wcContext.getSCUIContext());
    } catch (WCMashupHelper.CannotBuildInputException cbEx) {
      log.error(API_INPUT_BUILD_EX_STRING + GET_USER_PWD_POLICY, cbEx.getCause());
      return null;
    } catch (APIManager.XMLExceptionWrapper ex) {
      log.error("Password policy not found for User : " + loginid);
      return null;
    }

    String userPwdPolicyKey = userElem.getAttribute("PasswordPolicyKey");
    // An empty key is treated as missing, so the search moves on to the organization.
    if (userPwdPolicyKey != null && !userPwdPolicyKey.equals("")) {
      return userPwdPolicyKey;
    }

    // OrganizationKey is what getOrgPwdPolicyKey receives as the organization code for getOrgInfo.
    String userOrg = userElem.getAttribute("OrganizationKey");
    String userEnterprise = userElem.getAttribute("EnterpriseCode");

    String userOrgPwdPolicyKey = getOrgPwdPolicyKey(userOrg, wcContext);
    if (userOrgPwdPolicyKey != null && !userOrgPwdPolicyKey.equals("")) {
      log.info("Password policy found for Organization : " + userOrg);
      return userOrgPwdPolicyKey;
    }
    log.info("Password policy not found for Organization : " + userOrg);

    String userEnterprisePwdPolicyKey = getOrgPwdPolicyKey(userEnterprise, wcContext);
    if (userEnterprisePwdPolicyKey != null && !userEnterprisePwdPolicyKey.equals("")) {
      log.info("Password policy found for Storefront : " + userEnterprise);
      return userEnterprisePwdPolicyKey;
    }
    log.info("Password policy not found for Storefront : " + userEnterprise);

    // Null also covers a failed organization or enterprise lookup, since getOrgPwdPolicyKey
    // returns null in those cases too.
    return null;
  }

  /**
   * <h3>getOrgPwdPolicyKey</h3>
   * 
   * <pre>
   *   Get Password policy key connected to an organization
   * </pre>
   * 
   * @param org
   * @param wcContext
   * @return pwdPolicyKey
   */
  private static String getOrgPwdPolicyKey(String org, IWCContext wcContext) {
    // APIS: getOrgInfo

    Map<String, String> valueMapinput = new HashMap<String, String>();

    valueMapinput.put(INPUT_ORG_ORGCODE, org);

    Element input = null;
    Element orgElem = null;

    try {
      input = WCMashupHelper.getMashupInput(GET_ORG_PWD_POLICY, valueMapinput, wcContext);

      orgElem = (Element) WCMashupHelper.invokeMashup(GET_ORG_PWD_POLICY, input,
          wcContext.getSCUIContext());
    } catch (WCMashupHelper.CannotBuildInputException cbEx) {
      log.error(API_INPUT_BUILD_EX_STRING + GET_ORG_PWD_POLICY, cbEx.getCause());
      return null;
    } catch (APIManager.XMLExceptionWrapper ex) {
      log.error("Password policy not found for Organization : " + org);
      return null;
    }

    // An empty attribute is turned into null, so callers get either a non-empty key or null.
    String orgPwdPolicyKey = orgElem.getAttribute("PasswordPolicyKey");
    if (orgPwdPolicyKey != null && !orgPwdPolicyKey.equals("")) {
      return orgPwdPolicyKey;
    }

    return null;
  }

  /**
   * 
   * <h3>userIdExistsForCustomerContact</h3>
   * 
   * <pre>
   * Checks if User ID for a given customer contact already exists 
   * </pre>
   * 
   * @param customerContactId
   * @param displayUserID
   * @param wcContext
   * @return true/false
   */

  public static boolean userIdExistsForCustomerContact(String customerContactId, String displayUserID,
      IWCContext wcContext) {
    // The result is true only when the contact's linked User has exactly the given DisplayUserID.
    boolean userExists = false;
    
    Map<String, String> valueMapinput = new HashMap<String, String>();
    valueMapinput.put(INPUT_CUSTOMER_CONTACT_LIST_CUSTOMER_CONTACT_ID, customerContactId);
    Element input = null;
    Element contactListElem = null;
    Element userElem = null;

    try {
      input = WCMashupHelper.getMashupInput(GET_LOGIN_FOR_CUST_CONTACT, valueMapinput,
          wcContext);
      contactListElem = (Element) WCMashupHelper.invokeMashup(GET_LOGIN_FOR_CUST_CONTACT,
          input, wcContext.getSCUIContext());
      // The result may hold several contacts, so the one whose CustomerContactID equals the
      // requested id is picked.
      Element contactElem = SCXmlUtils.getElementByAttribute(contactListElem, "/CustomerContact",
          "CustomerContactID", customerContactId);
      userElem = SCXmlUtils.getChildElement(contactElem, "User");
      
      if (userElem != null) {
        String duid = userElem.getAttribute("DisplayUserID");
        // The comparison is exact and case-sensitive. A missing DisplayUserID reads as "", and a
        // null displayUserID never matches.
        if (duid.equals(displayUserID)) {
          userExists = true;
        } else {
          userExists = false;
        }
      } else {
        userExists = false;
      }
    } 
     catch (WCMashupHelper.CannotBuildInputException e) {
      log.error(API_INPUT_BUILD_EX_STRING + GET_LOGIN_FOR_CUST_CONTACT);
      userExists = false;
    } 
  return userExists;
    
  }

  /**
   * 
   * <h3>displayUserIDAlreadyExists</h3> 
   * 
   * <pre>
   *  Checks whether a Display User ID already exists
   * </pre>
   * 
   * @param displayUserID
   * @param wcContext
   * @return true/false
   */
  public static boolean displayUserIdAlreadyExists(String displayUserID, IWCContext wcContext) {

	// Empty input returns false before any business rule or mashup call.
	if (YFCCommon.isVoid(displayUserID)){
		return false;
	}
	  	 
	boolean userExists = false;
    Map<String, String> valueMapinput = new HashMap<String, String>();
    
    // The IS_GLOBAL_USER rule ("y" in any case) chooses the search. A global search uses Loginid
    // alone. Otherwise the search uses DisplayUserID scoped to the customer master organization.
    String isGlobalUser = BusinessRuleUtil.getBusinessRule(IS_GLOBAL_USER_RULE_NAME, wcContext);
    if(isGlobalUser.equalsIgnoreCase("y")){
    	valueMapinput.put(INPUT_USER_LOGINID, displayUserID);   
    }
    else{
         valueMapinput.put(INPUT_USER_DISPLAY_USER_ID, displayUserID);
         valueMapinput.put(INPUT_USER_ENTERPRISE_CODE, wcContext.getCustomerMstrOrg());
    }
    Element input = null;
    Element userElem = null;
    
    try {
      input = WCMashupHelper.getMashupInput(GET_USER_DETAILS_MASHUP, valueMapinput, wcContext);
      userElem = (Element) WCMashupHelper.invokeMashup(GET_USER_DETAILS_MASHUP, input, wcContext.getSCUIContext());
      Element userlistElem = userElem;
      if(userlistElem == null)
    	return false;
      
      // A missing or "0" TotalNumberOfRecords skips the scan and returns true.
      String totalRecords = userlistElem.getAttribute("TotalNumberOfRecords");
      if(!YFCCommon.isVoid(totalRecords) && (!totalRecords.equals("0"))){
    	  SCXmlUtils.getInstance();
    	  ArrayList<Element> nodeuserList = SCXmlUtils.getChildren(userlistElem, "User");
    	  for(Iterator<Element> iter = nodeuserList.iterator(); iter.hasNext();){
    		  Element userInfoElem = iter.next();
    		  if(userInfoElem != null){
    			  // The same rule value chooses which attribute is compared, matching the key used
    			  // in the input. The comparison is exact. A User that matches returns false at
    			  // once.
    			  if(isGlobalUser.equalsIgnoreCase("y")){
    				  if(userInfoElem.getAttribute("Loginid").equals(displayUserID))
    	    			  return false;
    			  }
    			  else{
    				  if(userInfoElem.getAttribute("DisplayUserID").equals(displayUserID))
    	    			  return false;
    			  }
    		  }
    	  }
    	  // Also reached when records exist but none match exactly. For example, a search for
    	  // "abc" that returns only "ABC" gives true.
    	  return true;
      }
      else{
    	  return true;
      }
    }
    catch (WCMashupHelper.CannotBuildInputException e) {
        // The build failure is logged, at error level, only when debug logging is on. Either way
        // the method returns false.
        if (log.isDebugEnabled()) {
          log.error("Exception while building input for mashup : " + GET_USER_DETAILS_MASHUP);
        }
        userExists = false;
    }
    catch (APIManager.XMLExceptionWrapper xmlEx) {
    	if (log.isDebugEnabled()) {
            log.debug("User : " + displayUserID + " does not exist and can be created");
          }
    	userExists = false;
    }

    return userExists;
  }
  
  /**
   * 
   * <h3>getDisplayUserIDForContact</h3>
   * <pre>
   * Get the DisplayUserID from CustomerContactID
   * </pre>
   * @param contactId
   * @param wcContext
   * @param customerID
   */
  public static String getDisplayUserIDForContact(String contactId, IWCContext wcContext, String customerID) {
	  
	  // The contact is looked up within the current storefront as the customer's organization and
	  // the given customer id.
	  Map<String, String> valueMapinput = new HashMap<String, String>();
	  valueMapinput.put("/CustomerContact/@CustomerContactID", contactId);
	  valueMapinput.put("/CustomerContact/Customer/@OrganizationCode", wcContext.getStorefrontId());
	  valueMapinput.put("/CustomerContact/Customer/@CustomerID", customerID);
	  
	  Element input = null;
	  Element userElem = null;
	  try {
			input = WCMashupHelper.getMashupInput("getCustomerContactDetails", valueMapinput, wcContext);
			userElem = (Element)WCMashupHelper.invokeMashup("getCustomerContactDetails", input, wcContext.getSCUIContext());
		} catch (WCMashupHelper.CannotBuildInputException e) {
			log.error(API_INPUT_BUILD_EX_STRING + "getCustomerContactDetails");
			// "" is returned on failure and also when no contact or User is found, so callers
			// cannot tell these cases apart.
			return "";
		}
		catch (APIManager.XMLExceptionWrapper xmlEx) {
			log.info("Error in gettting User-info");
		    return "";
		}
	  if(userElem != null){
		  // The contact whose CustomerContactID matches is picked, and the DisplayUserID of its
		  // User child is returned.
		  Element contact = SCXmlUtils.getElementByAttribute(userElem, "/CustomerContact", "CustomerContactID", contactId);
		  if(contact != null){
			  Element user = SCXmlUtils.getChildElement(contact, "User");
			  if(user != null){
				  String loggedInuserName = user.getAttribute("DisplayUserID");
				  return loggedInuserName;
			  }
		  }
	  }
	 return(""); 
  }
  
  /**
   * 
   * <h3>isContactProxyForResolver</h3>
   * <pre>
   * Check if the logged in user is the proxy approver for other customer contact
   * </pre>
   * @param customerContactId
   * @param resolverUserID
   * @param wcContext
   */
  public static boolean isContactProxyForResolver(String customerContactId, String resolverUserID, IWCContext wcContext){
	  
	  Map<String, String> valueMapinput = new HashMap<String, String>();
	  // The query is made for the resolver's contact, not for customerContactId, within the
	  // current storefront.
	  valueMapinput.put("/CustomerContact/@CustomerContactID", resolverUserID);
	  valueMapinput.put("/CustomerContact/@OrganizationCode", wcContext.getStorefrontId());
	  
	  Element input = null;
	  Element customerContactList = null;
	  try {
			input = WCMashupHelper.getMashupInput("getProxyUserForApproval", valueMapinput, wcContext);
			customerContactList = (Element)WCMashupHelper.invokeMashup("getProxyUserForApproval", input, wcContext.getSCUIContext());
		} catch (WCMashupHelper.CannotBuildInputException e) {
			log.error(API_INPUT_BUILD_EX_STRING + "getProxyUserForApproval");
			return false;
		}
		catch (APIManager.XMLExceptionWrapper xmlEx) {
			log.info("Error in gettting User-info");
		    return false;
		}
	  if(customerContactList != null){
		  SCXmlUtils.getInstance();
    	  ArrayList<Element> nodeCustomerContactList = SCXmlUtils.getChildren(customerContactList, "CustomerContact");
    	  for(Iterator<Element> iter = nodeCustomerContactList.iterator(); iter.hasNext();){
    		Element customerContactElem = iter.next();
    		String customerContactID = customerContactElem.getAttribute("CustomerContactID");
    		String proxyApproverforCustCont = customerContactElem.getAttribute("ApproverProxyUserId");
    		// True only when the resolver's contact lists customerContactId as
    		// ApproverProxyUserId. For example, resolver "C2" with ApproverProxyUserId "C1" and
    		// customerContactId "C1" gives true. Any other pairing falls through to false.
    		if(customerContactID.equals(resolverUserID) && (proxyApproverforCustCont.equals(customerContactId))){
    			return true;
    		}
    		}
	  }
	 return false; 
  }
  
}
