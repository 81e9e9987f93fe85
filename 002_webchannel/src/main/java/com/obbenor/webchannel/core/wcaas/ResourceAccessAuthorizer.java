/*
 * Decides whether the current user may use a resource, through one shared instance returned by
 * getInstance. Both isAuthorized overloads take the same path. A void resource id grants access,
 * and so does a resource id already in the session's validation map. Otherwise the answer comes
 * from SCUIAuthorizationHelper.hasPermission on the SCUI context. The validation map lives in the
 * SCUI local session under "resourceValidationMap", so cached results are kept per session and the
 * singleton holds no per-user state.
 */
package com.obbenor.webchannel.core.wcaas;

import com.obbenor.ui.web.framework.SCUILocalSession;
import com.obbenor.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.obbenor.webchannel.utilities.XMLUtilities;
import com.yantra.yfc.core.YFCObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Authorizer for a particular resource
 */
public class ResourceAccessAuthorizer {

	private static final Logger log = Logger.getLogger(ResourceAccessAuthorizer.class);

	private static final String AUTH_GET_USER_RESOURCES_MASHUP_ID = "AuthGetUserResources";
	private static final String RESOURCE_VALIDATION_MAP = "resourceValidationMap";
	private static final String IN_ATTR_APPLICATION_CODE = "/getResourcesForUser/@ApplicationCode";
	private static final String IN_ATTR_LOGIN_ID = "/getResourcesForUser/@Loginid";
	private static final String IN_ATTR_RESOURCE_ID = "/getResourcesForUser/@ResourceId";
	private static final String OUT_ATTR_RESOURCE_ID = "/Resource/@ResourceId";

	private static ResourceAccessAuthorizer INSTANCE = new ResourceAccessAuthorizer();

	/**
	 * Default Trivial Constructor
	 */
	private ResourceAccessAuthorizer() {

	}

	public static ResourceAccessAuthorizer getInstance() {
		return INSTANCE;
	}

	/**
	 * Check access to a particular resource
	 * 
	 * @param resourceID
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public boolean isAuthorized(String resourceID, IWCContext context) throws Exception {

		if(log.isDebugEnabled()) {
			log.debug("ResourceID = " + resourceID);
		}
		// Nothing to check: a resource id that YFCObject.isVoid rejects is treated as open to
		// everyone.
		if (YFCObject.isVoid(resourceID)) {
			return true;
		}

		if (checkValidationFromCache(resourceID, context)) {
			return true;
		}

		// On a cache miss the permission check runs on every call, and its result is not written
		// to the cache here.
		return SCUIAuthorizationHelper.hasPermission(context.getSCUIContext(), resourceID);
	}

	/**
	 * Check access to a resource for a particular user.
	 * 
	 * @param loginID
	 * @param resourceID
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public boolean isAuthorized(String loginID, String resourceID, IWCContext context) throws Exception {
		if(log.isDebugEnabled()) {
			log.debug("LoginID = " + loginID + " : "+"ResourceID = " + resourceID);
		}
		if (YFCObject.isVoid(resourceID)) {
			return true;
		}

		if (checkValidationFromCache(resourceID, context)) {
			return true;
		}

		return SCUIAuthorizationHelper.hasPermission(context.getSCUIContext(), resourceID);
	}

	/**
	 * Only key presence counts, so an entry with a null value still means the resource was
	 * validated. A missing map, as before the first update in a session, means nothing is cached.
	 * For example, with {"X": null} stored, resource "X" gives true and "Y" gives false.
	 */
	@SuppressWarnings("unchecked")
	private boolean checkValidationFromCache(String resourceID, IWCContext context)  {

		SCUILocalSession session = context.getSCUIContext().getLocalSession();
		Map<String, String> resourceValidationMap = (Map<String, String>) session.getAttribute(RESOURCE_VALIDATION_MAP);

		if (resourceValidationMap != null && resourceValidationMap.containsKey(resourceID)) {
			// Already Validated.
			return true;
		}
		return false;
	}

	/**
	 * On first use this creates the map and stores it in the local session, then adds the resource
	 * id with a null value. The map is changed in place, so later lookups through
	 * checkValidationFromCache see the new key without the attribute being set again.
	 */
	@SuppressWarnings("unchecked")
	private void updateResourceValidationCache(String resourceID, IWCContext context) {

		SCUILocalSession session = context.getSCUIContext().getLocalSession();
		Map<String, String> resourceValidationMap = (Map<String, String>) session.getAttribute(RESOURCE_VALIDATION_MAP);

		if (YFCObject.isNull(resourceValidationMap)) {
			resourceValidationMap = new HashMap<String, String>();
			session.setAttribute(RESOURCE_VALIDATION_MAP, resourceValidationMap);
		}

		resourceValidationMap.put(resourceID, null);
	}

	@SuppressWarnings({ "unchecked" })
	private boolean prepareAndInvokeMashup(String loginID, String resourceID, IWCContext context) throws Exception {

		Map<String, String> inputMap = new HashMap<String, String>();
		inputMap.put(IN_ATTR_APPLICATION_CODE, "swc");
		inputMap.put(IN_ATTR_LOGIN_ID, loginID);
		inputMap.put(IN_ATTR_RESOURCE_ID, resourceID);

		Element getResourceMashupInput =  WCMashupHelper.getMashupInput(AUTH_GET_USER_RESOURCES_MASHUP_ID, inputMap, context.getSCUIContext());

		if(log.isDebugEnabled()) {
			log.debug("Input: " + XMLUtilities.getXMLDocString(getResourceMashupInput.getOwnerDocument()));
		}
		Element output  = (Element)  WCMashupHelper.invokeMashup(AUTH_GET_USER_RESOURCES_MASHUP_ID, getResourceMashupInput, context.getSCUIContext());

		if(log.isDebugEnabled()) {
			log.debug("Output: " + XMLUtilities.getXMLDocString(output.getOwnerDocument()));
		}

		// get the ResourceId of the Mashup Output.
		Node outputResIdNode = XMLUtilities.evaluatePath(output, OUT_ATTR_RESOURCE_ID);
		if (!YFCObject.isVoid(outputResIdNode)
				&& YFCObject.equals(resourceID, outputResIdNode.getNodeValue())) {
			// Update the Resource Validation Cache.
			updateResourceValidationCache(resourceID, context);
			return true;
		}

		return false;
	}
}
