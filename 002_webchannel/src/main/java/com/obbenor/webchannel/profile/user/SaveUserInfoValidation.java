package com.obbenor.webchannel.profile.user;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.validators.AbstractWCFormFieldValidation;
import com.obbenor.webchannel.core.validators.ValidationEntry;
import com.obbenor.webchannel.core.validators.ValidationInfo;
import com.obbenor.webchannel.core.validators.WCValidationUtils;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * <p>
 * This java class implements the validation class for user management for buyer while creating and updating the users.
 * Also, it validates a user on updating profile page for mandatory fields on UI which are editable by user.
 * The Response will be a validation error or no error at all.
 * 
 * </p>
 *  
 */
public class SaveUserInfoValidation extends AbstractWCFormFieldValidation {

	/**
	 * Shared by every validation run on this instance; validate() sets parameters and wcContext
	 * before any helper reads them.
	 */
	private static final Logger log = Logger.getLogger(SaveUserInfoValidation.class);
	
	Map parameters = new HashMap();
	IWCContext wcContext = null;

	/** This Field contains the list of all required fields
	 */
	List<String> reqdFields = new ArrayList<String>();
	/** This Field contains the list of all conditionally required fields, which are made mandatory based on required field.
	 */
	List<String> conditllyReqdFields = new ArrayList<String>();

	/** This field holds com.obbenor.webchannel.profile.user.package value.
	 */	
	public static final String USER_RESOURCE_PACKAGE_STRING = "com.obbenor.webchannel.profile.user.package";
		
	/** Password policy validation Mashup input: MashupID
	 */
	private static final String VALIDATE_PASSWORD_WITH_POLICY_MASHUP_ID = "validatePasswordWithPolicy";
	
	/**Below static final String fields hold the resource bundle keys for the messages matching the 'YCP' error codes.
	 * In case the password policy validation fails, the corresponding 'YCP' error code is looked up in the error
	 * output and the matching localized error message is displayed.
	 */
	private static final String OLD_PASSWORD_NOT_ALLWD = "old.password.not.allowed";
	private static final String PWD_TOO_SHORT = "password.too.short";
	private static final String PWD_TOO_LONG = "password.too.long";
	private static final String SPL_CHAR_RQD = "spl.char.rqd";
	private static final String INVALID_PASSWORD_FORMAT = "invalid.pwd.format";
	
	/**This field holds value for UI field key name for User Name text element on User Info page i.e. userName  for 
	 * Resource Bundle.
	 */
	private static final String USER_NAME_UI_FIELD_NAME = "userName";
	
	/**This field holds value for UI field key name for User Password text element on User Info page i.e. userpassword for
	 * Resource Bundle.
	 */
	private static final String PASSWORD_UI_FIELD_NAME = "userpassword";

	/** Implementation of the overridden method of the superclass AbstractWCFormFieldValidation.
	 * 	 
	 * <p>This method performs the validation of input fields and adds the validation errors that are encountered 
	 *			for creating or updating a user.
	 * <p>This code checks for the mandatory fields in following sequence.
	 * <p>Checks against an empty input field data :
	 * <li> User Name
	 * <li> firstName
	 * <li> lastName
	 * <li> Locale
	 * <li> Email Id
	 * <li> Secret Question
	 * <li> Secret Answer and Confirmed Secret Answer
	 * <li> User Password and Confirmed Password
	 * 			
	 * <p>In case no value or empty is retrieved from the input fields, the method adds an entry 
	 *			 having the field name as the key and the appropriate message for the error.
	 * 
	 * 
	 * @param parameters, Contains request parameters.
	 * @param jsonData, Errors encountered during execution of validation code are returned here.
	 * @param wcContext, Contains the context information for currently logged in user.
	 */
	
	public void validate(Map parameters, ValidationInfo jsonData,
			IWCContext wcContext) {
		
		// The private helpers read these fields instead of taking arguments, so they must be
		// assigned before any helper is called.
		this.parameters = parameters;
		this.wcContext = wcContext;
		
		//Making Mandatory Fields as First Name and Last Name even if they arent mandatory on UI
		reqdFields.add("firstName");
		reqdFields.add("lastName");

		//Conditionally Required Fields
		conditllyReqdFields.add("preferredLocale");
		conditllyReqdFields.add("emailId");
		

		
		// Retrieve the value of the user name from the request
		String userIdValue = WCValidationUtils.getParameterValue("userName", parameters);
		 
		// Check and validate for an existing User Id
		if (!YFCCommon.isVoid(userIdValue)) {
			// A duplicate user ID ends validation at once, so no other field errors are reported
			// alongside it.
			boolean isUserIdValidated = validateUserId();
			if(!isUserIdValidated) { 
			    jsonData.add(new ValidationEntry("userName", 
				    getLocalizedErrorMessage("userId.exists", USER_RESOURCE_PACKAGE_STRING, wcContext)));
			    return;
			}
		}
		
		// With no user name but any locale or role parameter present, only these five fields are
		// checked and the secret and password checks are skipped.
		if (YFCCommon.isVoid(userIdValue)) {
			String prefLocale = WCValidationUtils.getParameterValue("preferredLocale", parameters);
			String buyerAdminRole = WCValidationUtils.getParameterValue("buyerAdmin", parameters);
			String buyerUserRole = WCValidationUtils.getParameterValue("test", parameters);
			String buyerApproverRole = WCValidationUtils.getParameterValue("buyerApprover", parameters);

			if (!YFCCommon.isVoid(prefLocale) ||
				!YFCCommon.isVoid(buyerAdminRole) ||
				!YFCCommon.isVoid(buyerUserRole) ||
				!YFCCommon.isVoid(buyerApproverRole)) {
				
				validateRequired(parameters, jsonData, "userName", wcContext);
				validateRequired(parameters, jsonData, "preferredLocale", wcContext);
				validateRequired(parameters, jsonData, "emailId", wcContext);
				validateRequired(parameters, jsonData, "firstName", wcContext);
				validateRequired(parameters, jsonData, "lastName", wcContext);
				return;
			}
		}

		
		//Check for all Mandatory Fields
		for(String fieldName:reqdFields){
			validateRequired(this.parameters, jsonData, fieldName, wcContext);
		}
		
		//Check Mandaroty only if Required field has value
		for(String fieldName:conditllyReqdFields){
			// Locale and email become required only when userName has a value.
			validateRequiredFieldOnCondition(parameters,jsonData,"userName",fieldName,wcContext);
		}

		
		
		//Check if Secret Question has any value
		String secretQuestion = WCValidationUtils.getParameterValue("secretQuestion", parameters);
		// Only a posted but empty question is an error; a missing parameter (null) goes on to the
		// answer and password checks. The question error skips those checks.
		if(secretQuestion != null && secretQuestion.equals("")){
			 jsonData.add(new ValidationEntry("secretQuestion", 
					    getLocalizedErrorMessage("secretQuestion.mandatory", USER_RESOURCE_PACKAGE_STRING, wcContext)));
		}else{
			validatePwdAndAnsrField(jsonData);
		}
		
	}
	
	/** 
	 * <p>Checks the User Id with UserProfileHelper when the request asks for User Id validation.
	 * 
	 * @return the result of UserProfileHelper.displayUserIdAlreadyExists if validation is requested,
	 *         true otherwise 
	 */
	private boolean validateUserId() {
		
		// Read from the raw request, not the parameters map passed to validate().
		String validateUserId = wcContext.getSCUIContext().getRequest().getParameter("validateUserId");
		
		// Any value other than exactly "true", including a missing one, skips the lookup and
		// counts as valid.
		if ("true".equals(validateUserId)) {
			return UserProfileHelper.displayUserIdAlreadyExists(WCValidationUtils.getParameterValue("userName", 
					parameters), wcContext);
			
		} 
		else return true;
	}
	
	/** 
	 * <p>This method is dedicated to password and answer field validations and performs these validations
	 * 		on the creating/updating user form.
	 * 
	 * @param jsonData, Errors encountered during execution of validation code are returned here.
	 */	
	private void validatePwdAndAnsrField(ValidationInfo jsonData) {
		
		String pwd= WCValidationUtils.getParameterValue("userpassword", parameters);
		String answer= WCValidationUtils.getParameterValue("secretAnswer", parameters);
		String confirmAnswer= WCValidationUtils.getParameterValue("confirmAnswer", parameters);
		String confirmPwd= WCValidationUtils.getParameterValue("confirmpassword", parameters);
		
		
		// If answer and confirmAnswer are not changed, we wont validate them.
		if(answer!=null && (!answer.equals("********") || !confirmAnswer.equals("********"))){  
			// Answer could be empty. Add required validation
			if(answer.equals("") && confirmAnswer.equals("")){ 
				// Returning here also skips the password checks, so an empty answer hides any
				// password error.
				jsonData.add(new ValidationEntry("secretAnswer",
					getLocalizedErrorMessage("secretAnswer.mandatory", USER_RESOURCE_PACKAGE_STRING, wcContext)));
				return;
			}
			else if (!answer.equals(confirmAnswer)) {
				jsonData.add(new ValidationEntry("secretAnswer",
						getLocalizedErrorMessage("answer.Fields.Not.Same", USER_RESOURCE_PACKAGE_STRING, wcContext), ""));
				// A null message marks the confirm field without a second message.
				jsonData.add(new ValidationEntry("confirmAnswer", null, ""));
			}
		}
		
		//If password is not changed; we won't validate it.
		if(pwd!=null && (!pwd.equals("********")|| !confirmPwd.equals("********"))){ 
			// For empty password
			if(pwd.equals("") && confirmPwd.equals("")){
				jsonData.add(new ValidationEntry(PASSWORD_UI_FIELD_NAME,
						 getLocalizedErrorMessage("password.mandatory", USER_RESOURCE_PACKAGE_STRING, wcContext)));
				// Both fields empty gives one mandatory error and no policy check.
				return;
			}
			else if(!pwd.equals(confirmPwd)) {
				jsonData.add(new ValidationEntry(PASSWORD_UI_FIELD_NAME,
						 getLocalizedErrorMessage("password.Fields.Not.Same", USER_RESOURCE_PACKAGE_STRING, wcContext), "********"));
				jsonData.add(new ValidationEntry("confirmpassword", null,"********"));

			}
			//pwd = confirmpwd.
			else if(pwd.equals(confirmPwd)) {
				// Check the password with policy
				validatePasswordwithPolicy(pwd, jsonData);

			}
		}

	}
	
	/**This method validates the password against the password policy
	 *  on the Creating/Updating User form.
	 * 
	 * @param pwd, this argument holds password enterd in password field on User Information panel
	 * @param jsonData, Errors encountered during execution of validation code are returned here
	 */
	private void validatePasswordwithPolicy(String pwd, ValidationInfo jsonData) {
		Map<String,String> valueMapinput = new HashMap<String,String>();
		Element input= null; 
		String displayUserId = WCValidationUtils.getParameterValue("userName", parameters);

		// Check the new password per policy
		valueMapinput = new HashMap<String,String>();
		valueMapinput.put("/User/@DisplayUserID", displayUserId);
		// The policy is looked up for the customer master organization of the current context.
		valueMapinput.put("/User/@EnterpriseCode", wcContext.getCustomerMstrOrg());  
		valueMapinput.put("/User/@Password", pwd);
		
		try {			
			input = WCMashupHelper.getMashupInput(VALIDATE_PASSWORD_WITH_POLICY_MASHUP_ID, 
					valueMapinput, wcContext);			
			
			// The output is ignored; a rejected password arrives as an XMLExceptionWrapper.
			WCMashupHelper.invokeMashup(VALIDATE_PASSWORD_WITH_POLICY_MASHUP_ID, input, wcContext.getSCUIContext());
		} catch (WCMashupHelper.CannotBuildInputException cbEx) {
			// Only logged: no validation entry is added, so the password is not rejected when the
			// input cannot be built.
			log.error("Exception while building input for mashup : "+VALIDATE_PASSWORD_WITH_POLICY_MASHUP_ID , cbEx.getCause());
		} catch (APIManager.XMLExceptionWrapper xmlEx) {
			log.error("Password policy validation failed for entered password" , xmlEx.getCause());
			setChangePwdErrorMessageType(xmlEx, jsonData);
	    } 
	}

	/**This method matches the error returned from the password policy validation
	 * and on basis of the error code adds the appropriate error message. 
	 *  
	 * @param xmlEx, this argument holds validation response of password field.
	 * @param jsonData, Errors encountered during execution of validation code are returned here
	 */
	private void setChangePwdErrorMessageType(APIManager.XMLExceptionWrapper xmlEx, ValidationInfo jsonData) {
		// Codes are tested in order and the first match wins. Any other error, such as a code not
		// listed here, falls through to the generic invalid-format message.
		if (xmlEx.getXML().getString().contains("YCP0468")) {
			jsonData.add(new ValidationEntry(PASSWORD_UI_FIELD_NAME,
					 getLocalizedErrorMessage(OLD_PASSWORD_NOT_ALLWD, USER_RESOURCE_PACKAGE_STRING, wcContext), "********"));
		} else if (xmlEx.getXML().getString().contains("YCP0469")) {
			jsonData.add(new ValidationEntry(PASSWORD_UI_FIELD_NAME,
					 getLocalizedErrorMessage(PWD_TOO_SHORT, USER_RESOURCE_PACKAGE_STRING, wcContext), "********"));
		} else if (xmlEx.getXML().getString().contains("YCP0471")) {
			jsonData.add(new ValidationEntry(PASSWORD_UI_FIELD_NAME,
					 getLocalizedErrorMessage(PWD_TOO_LONG, USER_RESOURCE_PACKAGE_STRING, wcContext), "********"));
		} else if (xmlEx.getXML().getString().contains("YCP0473")) {
			jsonData.add(new ValidationEntry(PASSWORD_UI_FIELD_NAME,
					 getLocalizedErrorMessage(SPL_CHAR_RQD, USER_RESOURCE_PACKAGE_STRING, wcContext), "********"));
		} else {		
			jsonData.add(new ValidationEntry(PASSWORD_UI_FIELD_NAME,
					 getLocalizedErrorMessage(INVALID_PASSWORD_FORMAT, USER_RESOURCE_PACKAGE_STRING, wcContext), "********"));
		}
		// The confirm field is flagged whatever the error code, with no message of its own.
		jsonData.add(new ValidationEntry("confirmpassword", null,"********"));

	}  

}
