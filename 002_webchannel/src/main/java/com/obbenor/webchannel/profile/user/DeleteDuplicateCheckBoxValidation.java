/*
 * Checks that a checkbox selection was made for three profile actions, chosen by the
 * "#action.name" request parameter. deleteAddress, duplicateAddress and deletePayment each call
 * the inherited validateCheckBoxSelected with the "states" field and their own key. Any other
 * action name passes with no check.
 */
package com.obbenor.webchannel.profile.user;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.validators.AbstractWCFormFieldValidation;
import com.obbenor.webchannel.core.validators.ValidationInfo;
import com.obbenor.webchannel.core.validators.WCValidationUtils;

import java.util.Map;

public class DeleteDuplicateCheckBoxValidation extends AbstractWCFormFieldValidation
{
	@SuppressWarnings("rawtypes")
	public void validate(Map parameters, ValidationInfo jsonData, IWCContext wcContext)
	{
		String actionName = WCValidationUtils.getParameterValue("#action.name", parameters);
		if (actionName.equals("deleteAddress"))
		{
			validateCheckBoxSelected(parameters, jsonData, "states", "deleteAdd", wcContext);
		}
		else if (actionName.equals("duplicateAddress"))
		{
			validateCheckBoxSelected(parameters, jsonData, "states", "duplicateAdd", wcContext);
		}
		else if (actionName.equals("deletePayment"))
		{
			validateCheckBoxSelected(parameters, jsonData, "states", "deletePayment", wcContext);
		}
	}
}
