/*
 * Validates the create-customer form. Organization name and customer ID are required. The customer
 * ID, once joined by an underscore to the enterprise suffix from ProfileUtility, must also pass
 * the OrgCode field check. A failure there is reported on customerId as the localized too.Long
 * message instead of the generic one.
 */
package com.obbenor.webchannel.profile.org;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.validators.AbstractWCFormFieldValidation;
import com.obbenor.webchannel.core.validators.ValidationEntry;
import com.obbenor.webchannel.core.validators.ValidationInfo;
import com.obbenor.webchannel.core.validators.WCValidationUtils;
import com.obbenor.webchannel.profile.ProfileUtility;
import com.yantra.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.Map;

public class CreateCustomerProfileValidation extends AbstractWCFormFieldValidation {

	Map parameters = new HashMap();
	IWCContext wcContext = null;
	public static final String ORG_RESOURCE_PACKAGE_STRING = "com.obbenor.webchannel.profile.org.package";
	private static final String CUSTOMER_ID_UI_FIELD_NAME = "customerId";
	
	@SuppressWarnings("unchecked")
	public void validate(Map parameters, ValidationInfo jsonData, IWCContext wcContext) {
		this.parameters = parameters;
		this.wcContext = wcContext;

		validateRequired(parameters, jsonData, "organizationName", wcContext);
		validateRequired(parameters, jsonData, "customerId", wcContext);
		
		// The returned value is assigned only to the local parameter; errors reach the caller
		// because entries are added to the ValidationInfo it passed in.
		jsonData = validateGenOrgCode(WCValidationUtils.getParameterValue(CUSTOMER_ID_UI_FIELD_NAME, parameters), jsonData);
	}
	
	private ValidationInfo validateGenOrgCode(String customerId, ValidationInfo jsonData) {
		String maxLengthOrgSuffix = ProfileUtility.getMaxLengthOrgSuffixForEnterprise(this.wcContext);
		// For example, customer ID "ACME" with suffix "S01" is checked as "ACME_S01", so the ID
		// plus suffix must fit the OrgCode rules.
		String genOrgCode = customerId + "_" + maxLengthOrgSuffix;
		String errorMessage = WCValidationUtils.validateFieldValue(CUSTOMER_ID_UI_FIELD_NAME, genOrgCode, "OrgCode", wcContext);
		if (!YFCCommon.isVoid(errorMessage)) {
			// Override with custom code
			jsonData.add(new ValidationEntry(CUSTOMER_ID_UI_FIELD_NAME, getLocalizedErrorMessage( "too.Long", ORG_RESOURCE_PACKAGE_STRING, this.wcContext)));
		}
		return jsonData;
	}
}
