/*
 * Validates the forgot-password form fields before the action runs, choosing the checks by the
 * "#action.name" parameter: user id for the user name submit, answer for the answer submit, and
 * the new and confirm password fields for the password change. Only when those checks leave the
 * ValidationInfo empty is the new password sent to a policy-validation mashup for the user stored
 * in session under "userInProcess", the key the action sets. Policy errors become a localized
 * entry on the new password field plus an entry on the confirm field.
 */
package com.obbenor.webchannel.home.forgotPassword;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.WCAttributeScope;
import com.obbenor.webchannel.core.validators.AbstractWCFormFieldValidation;
import com.obbenor.webchannel.core.validators.ValidationEntry;
import com.obbenor.webchannel.core.validators.ValidationInfo;
import com.obbenor.webchannel.core.validators.WCValidationUtils;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class ForgotPasswordFormsValidation extends AbstractWCFormFieldValidation {

	/**
	 * Both fields are overwritten on each validate call so the private helpers can reach them;
	 * they keep the values of the last call.
	 */
	IWCContext wcContext = null;
	Map parameters = new HashMap();
	private static final Logger log = Logger.getLogger(ForgotPasswordFormsValidation.class);
	private static final String VALIDATE_PASSWORD_WITH_POLICY_MASHUP_ID = "validatePasswordWithPolicy";
	private static final String OLD_PASSWORD_NOT_ALLWD="old.password.not.allowed";
	private static final String PWD_TOO_SHORT="password.too.short";
	private static final String PWD_TOO_LONG="password.too.long";
	private static final String SPL_CHAR_RQD="spl.char.rqd";
	private static final String INVALID_PASSWORD_FORMAT="invalid.pwd.format";
	private static final String NEW_PASSWORD_UI_FILED_NAME = "newPassword";
	private static final String CONFIRM_PASSWORD_UI_FILED_NAME = "confirmNewPassword";
	private String USER_IN_PROCESS = "userInProcess";
	public static final String DEFAULT_RESOURCE_PACKAGE_STRING = "com.obbenor.webchannel.package";
	
	

	/* (non-Javadoc)
	*
	* @see com.obbenor.webchannel.core.validators.AbstractWCFormFieldValidation#validate(java.util.Map, com.obbenor.webchannel.core.validators.ValidationInfo, com.obbenor.webchannel.core.IWCContext)
	*/
	public void validate(Map parameters, ValidationInfo jsonData, IWCContext wcContext) {
		this.parameters = parameters;
		this.wcContext = wcContext;
		// Each action name is matched separately; a name matching none of the three adds no
		// entries.
		String actionName = WCValidationUtils.getParameterValue("#action.name", parameters);
		if(actionName.equals("usernameSubmit")){
			validateRequired(parameters, jsonData, "UserId", wcContext);
		}
		if(actionName.equals("answerSubmit")){
			validateRequired(parameters, jsonData, "answer", wcContext);
		}
		if(actionName.equals("changePwdForgotPwd")){
			// An empty new password gets only the required error. Otherwise confirm becomes
			// required, and the two fields are compared only when confirm is present, so one
			// missing field does not also raise a mismatch error.
			if(YFCCommon.isVoid(WCValidationUtils.getParameterValue(NEW_PASSWORD_UI_FILED_NAME, parameters))){
				validateRequired(parameters, jsonData, NEW_PASSWORD_UI_FILED_NAME, wcContext);
			}else{
				validateRequiredFieldOnCondition(parameters, jsonData, NEW_PASSWORD_UI_FILED_NAME, CONFIRM_PASSWORD_UI_FILED_NAME, wcContext);
				if(!YFCCommon.isVoid(WCValidationUtils.getParameterValue(CONFIRM_PASSWORD_UI_FILED_NAME, parameters))){
					compareFields(parameters, jsonData, NEW_PASSWORD_UI_FILED_NAME, CONFIRM_PASSWORD_UI_FILED_NAME, wcContext);
				}
			}
			// The policy mashup is called only when jsonData holds no entries, so a password that
			// already failed the form checks is not sent on.
			if(jsonData.getCount() == 0){
				validatePasswordwithPolicy((WCValidationUtils.getParameterValue(NEW_PASSWORD_UI_FILED_NAME, parameters)), jsonData);
			}
		}
	}
	
	private void validatePasswordwithPolicy(String pwd, ValidationInfo jsonData) {
		Map<String,String> valueMapinput = new HashMap<String,String>();
		Element input = null;
		// The user id comes from the session value that the action's validateUser stores after a
		// successful lookup.
		String displayUserId = (String)wcContext.getWCAttribute(USER_IN_PROCESS, WCAttributeScope.SESSION);
		valueMapinput = new HashMap<String,String>(); 
		valueMapinput.put("/User/@DisplayUserID", displayUserId);
		valueMapinput.put("/User/@EnterpriseCode", wcContext.getStorefrontId());
		valueMapinput.put("/User/@Password", pwd);
		// A successful call adds nothing. An input-build failure is only logged and adds no entry,
		// so the form still passes.
		try {
             input = WCMashupHelper.getMashupInput(VALIDATE_PASSWORD_WITH_POLICY_MASHUP_ID, valueMapinput, wcContext);
             WCMashupHelper.invokeMashup(VALIDATE_PASSWORD_WITH_POLICY_MASHUP_ID, input, wcContext.getSCUIContext());
 		} catch (WCMashupHelper.CannotBuildInputException cbEx) {
 		    log.error("Exception while building input for mashup : "+VALIDATE_PASSWORD_WITH_POLICY_MASHUP_ID, cbEx.getCause());
 		}catch(APIManager.XMLExceptionWrapper xmlEx){
 			log.error("Password policy validation failed for entered password",xmlEx.getCause());
 			setChangePwdErrorMessageType(xmlEx, jsonData);
 		}
	}
	
	/**
	 * Maps the same error codes as the action, in the same order, to resource keys; any other code
	 * falls back to the invalid-format message.
	 */
	private void setChangePwdErrorMessageType(
			APIManager.XMLExceptionWrapper xmlEx, ValidationInfo jsonData) {
			if(xmlEx.getXML().getString().contains("YCP0468")){
				jsonData.add(new ValidationEntry(NEW_PASSWORD_UI_FILED_NAME, getLocalizedErrorMessage(OLD_PASSWORD_NOT_ALLWD, DEFAULT_RESOURCE_PACKAGE_STRING, wcContext),""));
			}
			else if(xmlEx.getXML().getString().contains("YCP0469")){
				jsonData.add(new ValidationEntry(NEW_PASSWORD_UI_FILED_NAME, getLocalizedErrorMessage(PWD_TOO_SHORT, DEFAULT_RESOURCE_PACKAGE_STRING, wcContext),""));
			}
			else if(xmlEx.getXML().getString().contains("YCP0471")){
				jsonData.add(new ValidationEntry(NEW_PASSWORD_UI_FILED_NAME, getLocalizedErrorMessage(PWD_TOO_LONG, DEFAULT_RESOURCE_PACKAGE_STRING, wcContext),""));
			}
			else if(xmlEx.getXML().getString().contains("YCP0473")){
				jsonData.add(new ValidationEntry(NEW_PASSWORD_UI_FILED_NAME, getLocalizedErrorMessage(SPL_CHAR_RQD, DEFAULT_RESOURCE_PACKAGE_STRING, wcContext),""));
			}
			else{
				jsonData.add(new ValidationEntry(NEW_PASSWORD_UI_FILED_NAME, getLocalizedErrorMessage(INVALID_PASSWORD_FORMAT, DEFAULT_RESOURCE_PACKAGE_STRING, wcContext),""));
			}
			// Always added after the new password entry, with a null message, so the confirm field
			// is flagged together with it.
			jsonData.add(new ValidationEntry(CONFIRM_PASSWORD_UI_FILED_NAME, null,""));
	}
	
}
