/*
 * Validates the order approval form by applying the inherited required-field check to its
 * ReasonText parameter.
 */
package com.obbenor.webchannel.order.approval;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.validators.AbstractWCFormFieldValidation;
import com.obbenor.webchannel.core.validators.ValidationInfo;

import java.util.Map;

/**
 * Order approval dialog form validation class which validate comment field.
*/
public class OrderApprovalValidation extends AbstractWCFormFieldValidation {

	public void validate(Map parameters, ValidationInfo jsonData, IWCContext wcContext) {

		validateRequired(parameters, jsonData, "ReasonText", wcContext);
	}

}
