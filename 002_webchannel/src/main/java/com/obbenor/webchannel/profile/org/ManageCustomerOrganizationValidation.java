/*
 * Checks the customer organization form by requiring the organizationName parameter and recording
 * any failure in the given ValidationInfo; no other field is checked.
 */
package com.obbenor.webchannel.profile.org;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.validators.AbstractWCFormFieldValidation;
import com.obbenor.webchannel.core.validators.ValidationInfo;

import java.util.Map;

/**
 * Validates the customer organization form.
 */
public class ManageCustomerOrganizationValidation extends
		AbstractWCFormFieldValidation {

	@Override
	public void validate(Map parameters, ValidationInfo jsonData,
			IWCContext wcContext) {

		validateRequired(parameters, jsonData, "organizationName", wcContext);

	}

}
