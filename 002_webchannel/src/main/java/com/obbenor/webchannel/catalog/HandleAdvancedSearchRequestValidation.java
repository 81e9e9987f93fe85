/*
 * Validates the advanced-search price range. Each of priceRange_From and priceRange_To is checked
 * separately by the platform validator against the UnitPrice field rules. Each failing bound gets
 * a localized CatalogInvalidPrice entry, so both bounds can be flagged at once.
 */
package com.obbenor.webchannel.catalog;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.validators.AbstractWCFormFieldValidation;
import com.obbenor.webchannel.core.validators.ValidationEntry;
import com.obbenor.webchannel.core.validators.ValidationInfo;
import com.obbenor.webchannel.core.validators.WCValidationUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * This class validates the REST call while searching for the Advanced Search
 * 
 */
public class HandleAdvancedSearchRequestValidation extends
		AbstractWCFormFieldValidation {

	/**
	 * Overwritten on every validate call along with wcContext, so an instance keeps the parameters
	 * and context of its last call.
	 */
	Map parameters = new HashMap();

	IWCContext wcContext = null;

	public static final String CATALOG_RESOURCE_PACKAGE_STRING = "com.obbenor.webchannel.catalog.package";

	/**
	 * Creates an instance of <code>HandleAdvancedSearchRequestValidation</code>.
	 */
	public HandleAdvancedSearchRequestValidation() {
	}

	public void validate(Map parameters, ValidationInfo jsonData,
			IWCContext wcContext) {
		this.parameters = parameters;
		this.wcContext = wcContext;
		
		//Validate Price Range values
		String price_Range_From = WCValidationUtils.getParameterValue(
				"priceRange_From", parameters);
		String price_Range_To = WCValidationUtils.getParameterValue("priceRange_To",
				parameters);
		String platformValidationErrorMessage = WCValidationUtils.validateFieldValue(
				"priceRange_From", price_Range_From, "UnitPrice", wcContext);
		// Only whether the validator's message is non-null matters. Its text is discarded in
		// favour of the catalog resource message.
		if (platformValidationErrorMessage != null) {
			jsonData.add(new ValidationEntry("priceRange_From",
					getLocalizedErrorMessage("CatalogInvalidPrice",
							CATALOG_RESOURCE_PACKAGE_STRING, wcContext)));
		}
		String toPriceErrorMessage = WCValidationUtils.validateFieldValue(
				"priceRange_To", price_Range_To, "UnitPrice", wcContext);
		 if(toPriceErrorMessage != null) {
				jsonData.add(new ValidationEntry("priceRange_To",
						getLocalizedErrorMessage("CatalogInvalidPrice",
								CATALOG_RESOURCE_PACKAGE_STRING, wcContext)));
		}
		
		return;
	}	

}
