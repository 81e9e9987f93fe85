package com.obbenor.webchannel.core.validators;

import com.obbenor.webchannel.core.IWCContext;

import java.util.Map;

/**
 * Interface for all the Input Field Validation. 
 */

public interface IWCFormFieldValidation 
{
	/**
	 * All the input field validation is performed from this method.
	 * @param parameters Map containing all the parameters passed in the request.
	 * @param jsonData Collects the validation entries.
	 * @param wcContext Reference to the WCContext.
	 */	
	public void validate(Map parameters,ValidationInfo jsonData, IWCContext wcContext);
	
	/**
	 * Checks if the required field is entered by the user.
	 * @param parameters Map containing all the parameters passed in the request.
	 * @param jsonData Collects the validation entries.
	 * @param fieldName Name of the field to be validated
	 * @param wcContext Reference to the WCContext.
	 */	
	public void validateRequired(Map parameters, ValidationInfo jsonData, String fieldName, IWCContext wcContext);
	
	/**
	 * Checks if the values of the two fields are equal.
	 * @param parameters Map containing all the parameters passed in the request.
	 * @param jsonData Collects the validation entries.
	 * @param fieldName1 Name of the first field to be compared
	 * @param fieldName2 Name of the second field to be compared
	 * @param wcContext Reference to the WCContext.
	 */	
	public void compareFields(Map parameters, ValidationInfo jsonData, String fieldName1, String fieldName2, IWCContext wcContext);
	
	/**
	 * Checks if the required fields are entered by the user. 
	 * If the first field value is entered, then the second field value is required.
	 * @param parameters Map containing all the parameters passed in the request.
	 * @param jsonData Collects the validation entries.
	 * @param fieldNameIfExists Name of the field to be validated
	 * @param fieldNameReqdCondtnlly Name of the field that needs to be validated conditionally.
	 * @param wcContext Reference to the WCContext.
	 */	
	public void validateRequiredFieldOnCondition(Map parameters,  ValidationInfo jsonData, String fieldNameIfExists, String fieldNameReqdCondtnlly, IWCContext wcContext);
}
