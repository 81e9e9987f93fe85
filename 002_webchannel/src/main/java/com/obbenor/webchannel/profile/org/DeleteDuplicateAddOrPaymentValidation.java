/*
 * Picks a checkbox-selection check by the submitted action name. Deleting or duplicating an
 * address requires a custAddressID selection. Deleting a payment method requires a
 * custPmtMethodKey selection. Each case passes its own key.
 */
package com.obbenor.webchannel.profile.org;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.validators.AbstractWCFormFieldValidation;
import com.obbenor.webchannel.core.validators.ValidationInfo;
import com.obbenor.webchannel.core.validators.WCValidationUtils;

import java.util.Map;

public class DeleteDuplicateAddOrPaymentValidation extends AbstractWCFormFieldValidation {

	public void validate(Map parameters, ValidationInfo jsonData, IWCContext wcContext) {

		String actionName = WCValidationUtils.getParameterValue("#action.name", parameters);
		// Any other action name adds no error.
		if (actionName.equals("deleteCustomerAddress")) {
			validateCheckBoxSelected(parameters, jsonData, "custAddressID", "deleteAdd", wcContext);
		} else if (actionName.equals("duplicateCustomerAddress")) {
			validateCheckBoxSelected(parameters, jsonData, "custAddressID", "duplicateAdd", wcContext);		
		} else if (actionName.equals("deleteCustomerPaymentMethod")) {
			validateCheckBoxSelected(parameters, jsonData, "custPmtMethodKey", "deletePay", wcContext);
		}
	}
}
