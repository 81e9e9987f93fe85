package com.obbenor.webchannel.profile.user;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.WCAction;
import com.obbenor.webchannel.utilities.WCMashupHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * <p>
 * Action for maintaining user preferences. 
 * Logged in user's preference can be saved in database so that
 * same can be retrieved later on for user in a different session.
 * 
 * </p> 
 *  
 */
public class UpdateUserPreference extends WCAction {

	private static final Logger log = Logger.getLogger(UpdateUserPreference.class);
	
	private static String UPDATE_USER_PREFERENCE_MASHUP_ID = "updateUserPreference";
	private static final String USR_UI_STATE_COMPONENT_NAME = "/UserUiState/@ComponentName";
	private static final String USR_UI_STATE_DEFINITION = "/UserUiState/@Definition";
	private static final String USR_UI_STATE_APPLICATION_NAME = "/UserUiState/@ApplicationName";	
	private static final String USR_UI_STATE_SCREEN_NAME = "/UserUiState/@ScreenName";
	private static final String USR_UI_STATE_LOGIN_ID = "/UserUiState/@Loginid";
	private static final String USR_UI_STATE_ACTION_NAME = "/UserUiState/@Action";
	
	private static final String ACTION_DELETE = "Delete";
	
	private String loginid;
	private String homePageViewMode;
	private String customerContactId;
	private String customerId;
	private String userCheckOutType;
	
	private static String REDIRECT = "redirect";

	/**
	* This method will save user preference in database.
	* @return the redirect result
	*/
	public String save() {
		if(log.isDebugEnabled()){
			log.debug("Calling to save");
			log.debug("SWC_SHOPPING_CART_MODE = " + getUserCheckOutType());
			log.debug("SWC_CHECKOUT_TYPE = " + getUserCheckOutType());
			log.debug("SWC_HOME_PAGE_VIEW = " + getHomePageViewMode());
		}
		//Save current selection for user
		updateUserPreference("SWC_CHECKOUT_TYPE", this.getUserCheckOutType(), false);
		updateUserPreference("SWC_HOME_PAGE_VIEW", this.getHomePageViewMode(), false);

		// Returned even if either update failed.
		return REDIRECT;
	}

	/**
	* This method will remove the user preference from database
	* for logged in user.
	* @return the redirect result
	*/
	public String reset() {
		if(log.isDebugEnabled()){
			log.debug("Calling to reset");
			log.debug("SWC_SHOPPING_CART_MODE = " + getUserCheckOutType());
			log.debug("SWC_HOME_PAGE_VIEW = " + getHomePageViewMode());
		}
		//Delete each user preference 
		updateUserPreference("SWC_CHECKOUT_TYPE", this.getUserCheckOutType(), true);
		updateUserPreference("SWC_HOME_PAGE_VIEW", this.getHomePageViewMode(), true);
		return REDIRECT;
	}

	/**
	* This method will update the user preference to database. 
	*
	* @param prefName name of the preference
	* @param prefValue value of the preference
	* @param isDelete true to delete the preference
	*/
	private void updateUserPreference(String prefName, String prefValue, boolean isDelete){
		if(log.isDebugEnabled()){
			log.debug("Setting value (" + prefValue + ") for preference (" + prefName + ")");
		}
		// Keeps the entries in the order they are put.
		Map<String,String> valueMap = new LinkedHashMap<String,String>();

    	valueMap.put(USR_UI_STATE_LOGIN_ID, loginid);
		valueMap.put(USR_UI_STATE_COMPONENT_NAME, prefName);
		valueMap.put(USR_UI_STATE_DEFINITION, prefValue);
		valueMap.put(USR_UI_STATE_SCREEN_NAME, "Webchannel");
		valueMap.put(USR_UI_STATE_APPLICATION_NAME, "swc");
		// The same mashup is used for save and delete; only this attribute tells them apart.
		if(isDelete){
			valueMap.put(USR_UI_STATE_ACTION_NAME, ACTION_DELETE);
		}

		try {
			
			Element input = WCMashupHelper.getMashupInput(UPDATE_USER_PREFERENCE_MASHUP_ID, valueMap, getWCContext());
			Element output = (Element)WCMashupHelper.invokeMashup(UPDATE_USER_PREFERENCE_MASHUP_ID, input, getWCContext().getSCUIContext());
			if(log.isDebugEnabled()) {
			   // The output is used only for this debug message.
			   log.debug("UserPreference successfully updated. API output is : " + SCXmlUtils.getString(output.getOwnerDocument()));
			}
		} catch (Exception ex) {
			//A failed preference update is only logged
			log.warn("Unable to update user preference. Error = " + ex.getMessage());
		}
	}

	public void setHomePageViewMode(String homePageViewMode) { this.homePageViewMode = homePageViewMode; }
	public String getHomePageViewMode() { return homePageViewMode; }
	
	public String getLoginid() {
		return this.loginid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}
	
	public String getCustomerContactId() {
		return this.customerContactId;
	}

	public void setCustomerContactId(String customerContactId) {
		this.customerContactId = customerContactId;
	}
	
	public String getCustomerId() {
		return this.customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	
	public String getUserCheckOutType() {
		// Logs at info level on every call, including calls from the debug blocks in save() and
		// reset().
		log.info("getUserCheckOutType=" + userCheckOutType);
		return this.userCheckOutType;
	}

	public void setUserCheckOutType(String checkOutType) {
		log.info("setUserCheckOutType=" + checkOutType);
		this.userCheckOutType = checkOutType;
	}
	
}
