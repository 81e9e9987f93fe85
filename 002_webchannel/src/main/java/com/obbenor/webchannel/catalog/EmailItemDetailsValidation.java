package com.obbenor.webchannel.catalog;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.validators.AbstractWCFormFieldValidation;
import com.obbenor.webchannel.core.validators.ValidationEntry;
import com.obbenor.webchannel.core.validators.ValidationInfo;
import com.obbenor.webchannel.core.validators.WCValidationUtils;
import com.yantra.yfc.util.YFCCommon;

import java.util.Map;

/**
 * This class validates the REST call for sending mail.
 * 
 */
public class EmailItemDetailsValidation extends
		AbstractWCFormFieldValidation {

	public static final String CATALOG_ITEM_DETAILS_EMAIL_RESOURCE_PACKAGE_STRING = "com.obbenor.webchannel.catalog.package";

	/**
	 * Creates an instance of <code>EmailItemDetailsValidation</code>.
	 */
	public EmailItemDetailsValidation() {
	}

	/**
	 * This is the only overridden method in
	 * <code>EmailItemDetailsValidation</code>. If any of the form parameters are invalid,
	 * <code>String</code> object is added to <code>ValidationInfo</code> Object with the
	 * corresponding error message. The error messages are retrieved from the
	 * following resource file: <BR>
	 * com.obbenor.webchannel.catalog.package.properties
	 * 
	 * @param parameters
	 *            <code>Map</code> object containing form parameters.
	 * @param jsonData
	 *            <code>ValidationInfo</code> object which is added with any error
	 *            messages from this method.
	 * @param wcContext
	 *            Context object is passed when <code>WCUtils</code> methods are
	 *            called.
	 */
	public void validate(Map parameters, ValidationInfo jsonData,
			IWCContext wcContext) {
		
		String errorMessage = "";
		// toAddress is mandatory. Its format is checked only when it is non-blank, so an empty
		// value yields just the required-field error.
		validateRequired(parameters, jsonData, "toAddress", wcContext);
		String toAddressValue = WCValidationUtils.getParameterValue("toAddress",
				parameters);
		String ccAddressValue = WCValidationUtils.getParameterValue("ccAddress",
				parameters);
		 
        if(!YFCCommon.isVoid(toAddressValue)) {
        	errorMessage = WCValidationUtils.validateEmailAddress(
    				toAddressValue, wcContext);
        }		
		// errorMessage is still "" when toAddress was blank, so no format error is added in that
		// case.
		if (!YFCCommon.isVoid(errorMessage)) {
			jsonData.add(new ValidationEntry("toAddress",
					getLocalizedErrorMessage(errorMessage,
							CATALOG_ITEM_DETAILS_EMAIL_RESOURCE_PACKAGE_STRING, wcContext)));
		}
		
		// ccAddress is optional and is validated only when supplied. A malformed value adds an
		// entry under its own field name, independent of any toAddress errors.
		if(!YFCCommon.isVoid(ccAddressValue)) {
			errorMessage = WCValidationUtils.validateEmailAddress(
					ccAddressValue, wcContext);
		    if (!YFCCommon.isVoid(errorMessage)) {
			jsonData.add(new ValidationEntry("ccAddress",
					getLocalizedErrorMessage(errorMessage,
							CATALOG_ITEM_DETAILS_EMAIL_RESOURCE_PACKAGE_STRING, wcContext)));
		    }
		}
		return;
	}	

}
