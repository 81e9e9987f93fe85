/*
 * Validates web form field values against data types looked up by attribute name and turns
 * failures into localized messages. validateFieldValue gets a data-type provider from the UI
 * context, re-formats numeric input in the user's locale, asks the provider to validate, and then
 * adds checks for attribute names found in the email, phone and URL name sets. localizedError
 * resolves message keys through a resource bundle for the user's Java locale and falls back to the
 * key itself. validateRepeatingElems runs validateFieldValue over every value of a multi-valued
 * request parameter and records per-index errors in a ValidationInfo. The remaining helpers cover
 * parameter lookup, Struts action config lookup, and age, zip and URL checks that return message
 * keys rather than text.
 */
package com.obbenor.webchannel.core.validators;

import com.opensymphony.xwork2.config.RuntimeConfiguration;
import com.opensymphony.xwork2.config.entities.ActionConfig;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.datatype.SCUIValidationResponse;
import com.obbenor.ui.web.framework.extensions.ISCUIDataType;
import com.obbenor.ui.web.framework.extensions.ISCUIDataTypeProvider;
import com.obbenor.ui.web.framework.extensions.ISCUILocale;
import com.obbenor.ui.web.framework.helpers.SCUIDataTypeHelper;
import com.obbenor.ui.web.platform.extensions.ISCUIValidator;
import com.obbenor.ui.web.platform.utils.SCUIValidationUtils;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.context.WCContextHelper;
import com.obbenor.webchannel.utilities.SWCProperties;
import com.obbenor.webchannel.utilities.UtilBean;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCI18NUtils;
import com.yantra.yfc.util.YFCLocale;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.Dispatcher;

/**
 *
 * This is helper class for Validation.
 */
public class WCValidationUtils {

	private static final Logger log = Logger.getLogger(WCValidationUtils.class);

	public static final String INVALID_EMAIL_ID_MESSAGE = "invalid.emailId";

	public static final String INVALID_PHONE_NO_MESSAGE = "invalid.phoneNo";

	public static final String INVALID_CREDIT_CARD_NO_MESSAGE = "invalid.creditCardNo";

	public static final String INVALID_CREDIT_CARD_TYPE_MESSAGE = "padssError_Invalid_Card_Type";
	
	public static final String INVALID_ZIP_CODE_MESSAGE = "invalid.ZipCode";
	
	public static final String INVALID_AGE_MESSAGE = "invalid.Age";

	public static final String INVALID_URL_MESSAGE = "invalid.URL";

	public static final String REQD_FIELD_MESSAGE = "required.Field";

	public static final String FIELDS_DO_MATCH_MESSAGE = "fields.Dont.Match";

	public static final String SELECT_CHECKBOX_MESSAGE = "select.checkbox";

	public static final String EMAIL_ADDRESS_SEPARATOR = ",";

	public static final String NUMBER_PARSING_FAILURE_MESSAGE = "parsing_of_entire_string_to_number_failed";

	public static final String DEFAULT_VALIDATION_ERROR_MESSAGE = "default.Invalid";

	public static final String DEFAULT_RESOURCE_PACKAGE_STRING = "com.obbenor.webchannel.package";

	public static final String CREDIT_CARD_TYPE_NOT_VALIDATED_MESSAGE = "cctype.notvalidated";

	/**
	 * Builds a fresh set on each call and tests exact, case-sensitive membership, so
	 * "CreditCardNo" matches and "creditcardno" does not.
	 */
	public static boolean isCreditNumberType(String type) {
		Set creditCardNumbers = getCreditCardNumberTypes();
		return (creditCardNumbers.contains(type));
	}

	private static Set getCreditCardNumberTypes() {
		Set creditCardNumberTypes = new HashSet();
		creditCardNumberTypes.add("CreditCardNo");
		return creditCardNumberTypes;
	}

	/**
	 * True only for one of the eight attribute names listed below; the match is exact and
	 * case-sensitive, and a null type gives false.
	 */
	public static boolean isPhoneNumberType(String type) {
		Set phoneNumberTypes = getPhoneNumberTypes();
		return (phoneNumberTypes.contains(type));
	}

	private static Set getPhoneNumberTypes() {
		Set phoneNumberTypes = new HashSet();
		phoneNumberTypes.add("EveningPhone");
		phoneNumberTypes.add("OtherPhone");
		phoneNumberTypes.add("CustomerPhoneNo");
		phoneNumberTypes.add("MobilePhone");
		phoneNumberTypes.add("DayPhone");
		phoneNumberTypes.add("PhoneNo");
		phoneNumberTypes.add("DayFaxNo");
		phoneNumberTypes.add("EveningFaxNo");
		return phoneNumberTypes;
	}

	/**
	 * Membership is case-sensitive, which is why the set below lists several spellings such as
	 * "EmailId", "EmailID" and "Emailid" as separate entries.
	 */
	public static boolean isEmailType(String type) {
		Set emailTypes = getEmailTypes();
		return (emailTypes.contains(type));
	}

	private static Set getEmailTypes() {
		Set emailTypes = new HashSet();
		emailTypes.add("EMailID");
		emailTypes.add("EmailId");
		emailTypes.add("EmailID");
		emailTypes.add("EmailAddress");
		emailTypes.add("AlternateEmailid");
		emailTypes.add("Emailid");
		emailTypes.add("CustomerEMailID");
		emailTypes.add("AlternateEmailID");
		return emailTypes;
	}

	/**
	 * Only the attribute name "PrimaryUrl" counts as a URL type.
	 */
	public static boolean isURLType(String type) {
		Set emailTypes = getURLTypes();
		return (emailTypes.contains(type));
	}

	private static Set getURLTypes() {
		Set urlTypes = new HashSet();
		urlTypes.add("PrimaryUrl");
		return urlTypes;
	}

	/**
	 * The Struts runtime configuration keeps action configs as a map from namespace to a map from
	 * action name to ActionConfig; null is returned when either level has no entry.
	 */
	public static ActionConfig getActionConfig(String actionNamespace,
			String actionName) {
		ActionConfig actionConfig = null;

		Dispatcher dispatcher = Dispatcher.getInstance();
		RuntimeConfiguration runtimeConfiguration = dispatcher
				.getConfigurationManager().getConfiguration()
				.getRuntimeConfiguration();

		Map actionNamespaces = runtimeConfiguration.getActionConfigs();

		if (actionNamespaces != null) {
			Map actionNames = (Map) actionNamespaces.get(actionNamespace);
			if (actionNames != null) {
				actionConfig = (ActionConfig) actionNames.get(actionName);
			}
		}

		return actionConfig;
	}

	/**
	 * Shorthand for the first value of the parameter, trimmed.
	 */
	public static String getParameterValue(String key, Map parameters) {
		return getParameterValue(key, 0, true, parameters);
	}

	/**
	 * Expects servlet-style parameters whose values are String arrays. Null comes back for a null
	 * map, a negative index, a missing key, a value that is not a String[], an empty array or an
	 * index past the end. Example: {"zip": [" 123 ", "456"]} gives "123" for index 0 with trim,
	 * and null for index 2.
	 */
	public static String getParameterValue(String key, int index,
			boolean trim, Map parameters) {
		if (parameters == null) {
			return null;
		}
		if (index < 0) {
			return null;
		}

		String[] strValues = null;
		Object values = parameters.get(key);

		if (values instanceof String[]) {
			strValues = (String[]) (String[]) parameters.get(key);
		}

		if (strValues == null) {
			return null;
		}
		if (strValues.length == 0) {
			return null;
		}
		if (index >= strValues.length) {
			return null;
		}

		String value = strValues[index];
		if (value != null) {
			if (trim) {
				value = value.trim();
			}
		}
		return value;
	}

	public static String validateFieldValue(String fieldName,
			String fieldValue, String attributeName, IWCContext wcContext) {

		// With no context passed in, one is built from the current Struts request and response, so
		// this path needs an active action thread.
		if (wcContext == null) {
			HttpServletRequest request = ServletActionContext.getRequest();
			HttpServletResponse response = ServletActionContext.getResponse();
			wcContext = WCContextHelper.getBuilder(request, response);
			
		}
		SCUIContext uiContext = wcContext.getSCUIContext();
		// Get the datatype provider
		ISCUIDataTypeProvider dataTypeProvider = SCUIDataTypeHelper
				.getDataTypeProvider(uiContext);
		String errorMessage = null;
		// Get the object that validates the field and then call validate on it
		ISCUIDataType dataType = dataTypeProvider.getDataType(attributeName);
		// An attribute with no data type leaves errorMessage null, so the value counts as valid;
		// at debug level every known data type is logged to help find the right name.
		if (dataType == null) {
			if (log.isDebugEnabled()) {
				log.debug("Cannot find dataType for attributeName=" + attributeName);

				Map<String, ISCUIDataType> map = dataTypeProvider.getDataTypes();
				for (String dataTypeName : map.keySet()) {
					dataType = dataTypeProvider.getDataType(dataTypeName);
					log.debug("dataTypeName=" + dataTypeName + ", type="
							+ dataType.getType());
				}
			}
		} else {
			ISCUILocale locale = wcContext.getSCUIContext().getUserPreferences().getLocale();
			// De-format numeric field and then get dataType validation.

			if (dataType.isNumeric()) {
				if (!YFCCommon.isVoid(fieldValue)) {
					try {
						// Types with decimal digits go through Double and the others through Long,
						// so for whole-number types the string is parsed with the Long
						// de-formatting call.
						if (dataType.getDecimalDigits() > 0) {
							Double doubleFieldValue = YFCI18NUtils.getDeFormattedDouble(YFCLocale.getYFCLocale(locale.getLocaleCode()), fieldValue);
							fieldValue = doubleFieldValue.toString();

							fieldValue = YFCI18NUtils.getFormattedDouble(YFCLocale.getYFCLocale(locale.getLocaleCode()), fieldValue);

						} else {
							Long longFieldValue = YFCI18NUtils.getDeFormattedLong(YFCLocale.getYFCLocale(locale.getLocaleCode()), fieldValue);
							fieldValue = longFieldValue.toString();
							fieldValue = YFCI18NUtils.getFormattedLong(YFCLocale.getYFCLocale(locale.getLocaleCode()), longFieldValue);
						}

					} catch (Exception e) {
						errorMessage = localizedError(NUMBER_PARSING_FAILURE_MESSAGE, DEFAULT_RESOURCE_PACKAGE_STRING, wcContext);
						return errorMessage;
					}
				}
			}

			// fieldValue here may be the re-formatted string produced above, not the raw input.
			SCUIValidationResponse resp = dataTypeProvider.validate(
					attributeName, fieldValue, locale);
			if (!resp.isValid()) {
				errorMessage = resp.getValidationResponse();
				// This provider key gets the type's maximum decimal digits as MessageFormat
				// argument {0}. Example: with 2 decimal digits, a bundle text such as "at most {0}
				// digits" becomes "at most 2 digits". Other provider messages are returned without
				// localizing here.
				if (null != errorMessage && "number_of_fraction_digits_exceeded".equals(errorMessage)) {
					int cnt = dataType.getDecimalDigits();
					if (cnt >= 0) {
						Integer[] maxCnt = { cnt };
						errorMessage = localizedError(errorMessage, maxCnt,
								DEFAULT_RESOURCE_PACKAGE_STRING, wcContext);
					}
				}
				// A failed validation with no message still produces the generic localized error,
				// so callers can rely on a non-null result meaning failure.
				if (errorMessage == null) {
					errorMessage = localizedError(DEFAULT_VALIDATION_ERROR_MESSAGE,DEFAULT_RESOURCE_PACKAGE_STRING, wcContext);
				}
			} else {
				ISCUIValidator validator = null;

				String type = attributeName;

				// These checks run only after the provider has accepted the value. Email values
				// are matched against the configured regex, phone values go through UtilBean, and
				// URL values go through URLValidate.
				if (isEmailType(type)) {
					if (!isValidEmailAddress(fieldValue)) {
						errorMessage = localizedError(INVALID_EMAIL_ID_MESSAGE,
								DEFAULT_RESOURCE_PACKAGE_STRING,wcContext);
					}
				} else if (isPhoneNumberType(type)) {
					if (!UtilBean.isValidPhoneNumber(fieldValue,wcContext)) {
						errorMessage = localizedError(INVALID_PHONE_NO_MESSAGE,
								DEFAULT_RESOURCE_PACKAGE_STRING,wcContext);
					}
				} else if (isURLType(type)) {
					// URLValidate returns a message key, which localizedError turns into text, so
					// an invalid URL yields the localized text for invalid.URL.
					errorMessage = localizedError(URLValidate(fieldName,
							fieldValue), DEFAULT_RESOURCE_PACKAGE_STRING,wcContext);
				}

				if (validator != null) {
					try {
						resp = validator.isValid(fieldValue);
					} catch (Exception e) {
						// Set message to be default message.
						errorMessage = localizedError(DEFAULT_VALIDATION_ERROR_MESSAGE, DEFAULT_RESOURCE_PACKAGE_STRING, wcContext);
					}
					if (!resp.isValid()) {
						errorMessage = resp.getValidationResponse();
						if (errorMessage == null) {
							errorMessage = localizedError(DEFAULT_VALIDATION_ERROR_MESSAGE, DEFAULT_RESOURCE_PACKAGE_STRING, wcContext);
						} else if(isEmailType(type)){								
							errorMessage = localizedError(INVALID_EMAIL_ID_MESSAGE,
									DEFAULT_RESOURCE_PACKAGE_STRING,wcContext);
							
						}
					}
				}
			}
		}

		return  errorMessage;
	}
	
	/**
	 * Returns the configured length for the attribute's data type, or null when the provider has
	 * no data type for that name.
	 */
	public static Integer getDatatypeLengthForAttributeName(IWCContext wcContext, String attributeName){
		SCUIContext uiContext = wcContext.getSCUIContext();
		// Get the datatype provider
		ISCUIDataTypeProvider dataTypeProvider = SCUIDataTypeHelper.getDataTypeProvider(uiContext);
		ISCUIDataType dataType = dataTypeProvider.getDataType(attributeName);
		if(dataType != null){
			return dataType.getLength();
		}
		return null;
	}

	/**
	 * This method builds message out of error-message-key.
	 *
	 * @param errorMessageKey
	 * @param resourcePackage
	 * @param wcContext IWCContext
	 * @return String
	 */
	public static String localizedError(String errorMessageKey,
			String resourcePackage, IWCContext wcContext) {
		return localizedError(errorMessageKey,null,resourcePackage,wcContext);
	}

	/**
	 * This method builds message out of error-message-key.
	 *
	 * @param errorMessageKey
	 * @param resourcePackage
	 * @param wcContext IWCContext
	 * @param parameters
	 * @return String
	 */
	public static String localizedError(String errorMessageKey,Object[] parameters,
			String resourcePackage, IWCContext wcContext) {
		// A void key returns null. A blank resource package falls back to the default package.
		String localizedError = null;
		if(YFCCommon.isVoid(errorMessageKey)){
			return null;
		}
		Locale locale = null;
		ResourceBundle rb = null;

		if (YFCCommon.isVoid(resourcePackage)) {
			resourcePackage = DEFAULT_RESOURCE_PACKAGE_STRING;
		}

		// wcContext must be non-null here, because the locale is read through its UI context and
		// user preferences.
		locale = wcContext.getSCUIContext().getUserPreferences().getLocale().getJLocale();
		
		if (locale != null) {
			rb = ResourceBundle.getBundle(resourcePackage, locale);
		} else {
			rb = ResourceBundle.getBundle(resourcePackage);
		}

		if (rb == null) {
			log.error("No Resource bundle file found for Resource-package = "
					+ resourcePackage);
			return errorMessageKey;
		}
		// ResourceBundle.getString throws MissingResourceException for an unknown key, and the
		// catch turns that into returning the key itself. Callers therefore get either bundle text
		// or the key they passed, never an exception.
		try {
			localizedError = rb.getString(errorMessageKey);
			// With parameters, the bundle text is treated as a MessageFormat pattern, and its {0},
			// {1}… placeholders are filled from the array in order.
			if(localizedError != null && parameters != null){
				MessageFormat mf = new MessageFormat(localizedError);
				localizedError = mf.format(parameters);
			}
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.debug("No resource found for resource-key = "
						+ errorMessageKey + " in resource-package = "
						+ resourcePackage);
			}
			return errorMessageKey;
		}

		if (localizedError != null) {
			return localizedError;
		}

		if (log.isDebugEnabled()) {
			log.debug("No resource found for resource-key = "
					+ errorMessageKey + " in resource-package = "
					+ resourcePackage);
		}
		return errorMessageKey;
	}

	public static String URLValidate(String fieldName, String fieldValue) {
		
		if(!fieldValue.startsWith("http") && !fieldValue.startsWith("www.")){
			return INVALID_URL_MESSAGE;
		}

		return ("");
	}
	
	// Age must be between 0 and 99 inclusive
	public static String ageValidate(String fieldName, String fieldValue) {		
		// Null or empty values pass. Integer.valueOf rejects "12.5" and " 12", which both give the
		// invalid-age key, as does "100"; "0" and "99" pass.
		if(fieldValue != null && fieldValue.length() > 0){
			try{
				int age = Integer.valueOf(fieldValue);
				if(age < 0 || age > 99)
				{
					return INVALID_AGE_MESSAGE;
				}										
			}			
			catch(NumberFormatException e){
				return INVALID_AGE_MESSAGE;
			}
		}
		return("");
	}
	
	// Zip code may only contain digits and '-'
	public static String zipCodeValidate(String fieldName, String fieldValue,
			ValidationInfo jsonData) {
		// Scans every character: "12345-6789" passes, and "12345 6789" fails at the space.
		// Character.isDigit also accepts non-ASCII Unicode digits. An empty value passes.
		if(fieldValue != null && fieldValue.length() > 0){
			for(int i = 0; i < fieldValue.length(); i++){
				char c = fieldValue.charAt(i);
				if(!Character.isDigit(c) && !(c == '-')){
					return INVALID_ZIP_CODE_MESSAGE;
				}
			}
		}
		return ("");
	}
	
	/**
	 * The pattern comes from the swc.email.validator.regex property. String.matches requires the
	 * whole address to match. When the property is missing, every address is rejected and an error
	 * is logged on each call. emailAddress must be non-null.
	 */
	public static boolean isValidEmailAddress(String emailAddress) {
		String emailRegex = SWCProperties
				.getProperty("swc.email.validator.regex");

		if (YFCCommon.isVoid(emailRegex)) {
			log.error("Setup data missing to validate email-address. Missing property : swc.email.validator.regex");
			return false;
		}

		if (emailAddress.matches(emailRegex)) {
			return true;
		}
		return false;
	}
	
	public static String validateEmailAddress(String emailAddressValue,
			IWCContext wcContext){
		String errorMessage = "";
		String[] emailAddress = emailAddressValue.split(EMAIL_ADDRESS_SEPARATOR);

		ISCUIValidator validator = SCUIValidationUtils.getEmailValidator();

		if (validator != null) {
			for (String address : emailAddress) {
				address = address.trim();
				address = address.toLowerCase();
				if(!isValidEmailAddress(address)){
					
					errorMessage = localizedError(INVALID_EMAIL_ID_MESSAGE,
							DEFAULT_RESOURCE_PACKAGE_STRING,wcContext);
					return  errorMessage;
				}
			}
		}
		return errorMessage;
	}
	
	/**
	 * parameters must be non-null. A missing field or a value that is not a String[] adds nothing,
	 * and a null fieldAttributeName skips every index. Empty values are never validated.
	 */
	public static void validateRepeatingElems(Map parameters, String fieldName,ValidationInfo jsonData, String fieldAttributeName,IWCContext wcContext ) {
		String[] strValues = null;
		Object values = parameters.get(fieldName);
	
		if (values instanceof String[]) {
			strValues = (String[]) (String[]) parameters.get(fieldName);
			String[] errorStrings = new String[strValues.length];	
			boolean errorAdded = false;
			
			for(int i = 0; i<strValues.length; i++) {
				log.info("  fieldAttributeName="+fieldAttributeName);
				if (fieldAttributeName != null) {
					String fieldValue = WCValidationUtils.getParameterValue(fieldName, 
							i, true, parameters);		

					
					log.info("  fieldValue["+i+"]= "+fieldValue);
					
					String errorMessage = null;
					if (!YFCCommon.isVoid(fieldValue)) {
						 errorMessage = WCValidationUtils.validateFieldValue(fieldName,
								fieldValue, fieldAttributeName, wcContext);
					}

					// errorMessage is already localized text, yet it is passed to localizedError
					// again as a key; when no bundle entry has that name, the text comes back
					// unchanged.
					if (errorMessage != null) {
						log.info("Add error for fieldName at index ["+i+"] = "+fieldName);
						errorStrings[i] = localizedError(errorMessage,WCValidationUtils.DEFAULT_RESOURCE_PACKAGE_STRING,wcContext);
						errorAdded = true;
					}			
				}			
			}
			// One entry per field holds an array aligned with the value indices, with null
			// wherever that value passed.
			if(errorAdded) {
				jsonData.add(new ValidationEntry(fieldName,errorStrings));
			}
		}
	}

}
