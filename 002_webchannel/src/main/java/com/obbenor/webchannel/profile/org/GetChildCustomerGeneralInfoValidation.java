/*
 * Requires a customerId parameter, adding the localized required.selectOne error on that field
 * when it is null or empty.
 */
package com.obbenor.webchannel.profile.org;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.validators.AbstractWCFormFieldValidation;
import com.obbenor.webchannel.core.validators.ValidationEntry;
import com.obbenor.webchannel.core.validators.ValidationInfo;
import com.obbenor.webchannel.core.validators.WCValidationUtils;
import com.yantra.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.Map;

public class GetChildCustomerGeneralInfoValidation extends AbstractWCFormFieldValidation {

	Map parameters = new HashMap();
	IWCContext wcContext = null;
	public static final String ORG_RESOURCE_PACKAGE_STRING = "com.obbenor.webchannel.profile.org.package";
	
	@SuppressWarnings("unchecked")
	public void validate(Map parameters, ValidationInfo jsonData, IWCContext wcContext) {
		// Both are kept on the instance and overwritten on each call, so the fields hold only the
		// latest call's values.
		this.parameters = parameters;
		this.wcContext = wcContext;
		String customerId = WCValidationUtils.getParameterValue("customerId", parameters);
		
		if(YFCCommon.isVoid(customerId)) {
			jsonData.add(new ValidationEntry("customerId", getLocalizedErrorMessage("required.selectOne", ORG_RESOURCE_PACKAGE_STRING, wcContext)));
		}

	}
	
	
}
