package com.obbenor.webchannel.core.validators;

import com.obbenor.webchannel.core.IWCContext;
import com.yantra.yfc.util.YFCCommon;

import java.util.Map;

/**
 * Provides a base implementation of the Validation interface <code>IWCFormFieldValidation</code>. 
 * This class provides implementation for most of the commonly used methods that are the part
 * of any input field validation. 
 * 
 */

public abstract class AbstractWCFormFieldValidation implements IWCFormFieldValidation
{
		/**
		 * The default base package for all of the properties files for <code>WebChannel</code>. 
		 */
		private static final String DEFAULT_RESOURCE_PACKAGE="com.obbenor.webchannel.package";

		/**
		 * Checks if the required field is entered by the user.
		 * @param parameters Map containing all the parameters passed in the request.
		 * @param jsonData Collects the validation entries.
		 * @param fieldName Name of the field that needs to be validated.
		 * @param wcContext Reference to the WCContext.
		 */		
		public void validateRequired(Map parameters, ValidationInfo jsonData, String fieldName, IWCContext wcContext)
		{
		        String fieldValue = WCValidationUtils.getParameterValue(fieldName, parameters);
		        // An empty value counts as missing the same way an absent one does, assuming
		        // isVoid treats both alike.
		        if (YFCCommon.isVoid(fieldValue))
		        {
		            jsonData.add(new ValidationEntry(fieldName, getLocalizedErrorMessage("required.Field", wcContext)));
		        }
		}
		
		/**
		 * Checks if the values of the two fields are equal.
		 * @param parameters Map containing all the parameters passed in the request.
		 * @param jsonData Collects the validation entries.
		 * @param fieldName1 Name of the first field that needs to be validated.
		 * @param fieldName2 Name of the second field that needs to be validated.
		 * @param wcContext Reference to the WCContext.
		 */		
		public void compareFields(Map parameters, ValidationInfo jsonData, String fieldName1, String fieldName2, IWCContext wcContext)
		{
		        String fieldValue1 = WCValidationUtils.getParameterValue(fieldName1, parameters);
		        String fieldValue2 = WCValidationUtils.getParameterValue(fieldName2, parameters);

		        // Assumes the first field is present; a null first value throws instead of
		        // producing an entry. Both fields get marked, but only the first gets the message.
		        if(!fieldValue1.equals(fieldValue2))
		        {	        	
		            // The second field gets an entry with no message so it is flagged without
		            // showing the text twice.
		            jsonData.add(new ValidationEntry(fieldName1, getLocalizedErrorMessage("fields.Dont.Match", wcContext),""));
		            jsonData.add(new ValidationEntry(fieldName2, null,""));
		        }
		}
		
		/**
		 * Checks if the required fields are entered by the user. 
		 * If the first field value is entered, then the second field value is required.
		 * @param parameters Map containing all the parameters passed in the request.
		 * @param jsonData Collects the validation entries.
		 * @param fieldNameIfExists Name of the field value to be checked if exists or not.
		 * @param fieldNameReqdCondtnlly Name of the field that needs to be validated conditionally.
		 * @param wcContext Reference to the WCContext.
		 */	
		public void validateRequiredFieldOnCondition(Map parameters, ValidationInfo jsonData, String fieldNameIfExists, String fieldNameReqdCondtnlly, IWCContext wcContext)
		{	
		        String fieldValue1 = WCValidationUtils.getParameterValue(fieldNameIfExists, parameters);
		        String fieldValue2 = WCValidationUtils.getParameterValue(fieldNameReqdCondtnlly, parameters);

	            // Reports an error only when the conditional field is empty and the first field
	            // holds a value; if both are empty, nothing is added.
	            if(YFCCommon.isVoid(fieldValue2))
	            {
	                if(!YFCCommon.isVoid(fieldValue1))
	                {	            	
	                	jsonData.add(new ValidationEntry(fieldNameReqdCondtnlly, getLocalizedErrorMessage("required.Field", wcContext)));
	                }
	            }
		}
		
		
		/**
		 * Checks if checkbox is selected or not for an action
		 * @param parameters Map containing all the parameters passed in the request.
		 * @param jsonData Collects the validation entries.
		 * @param checkBoxParamName The checkbox name to check if the check is selected or not
		 * @param fieldNameToAddError The field name to which the error message is to be appended
		 * @param wcContext Reference to the WCContext.
		 */
		public void validateCheckBoxSelected(Map parameters, ValidationInfo jsonData, String checkBoxParamName, String fieldNameToAddError, IWCContext wcContext)
		{	
				String checkBoxParams = WCValidationUtils.getParameterValue(checkBoxParamName, parameters);

	            // An unchecked checkbox sends no parameter, so an empty value means not selected;
	            // the error is attached to another field for display.
	            if(YFCCommon.isVoid(checkBoxParams))
	            {
	            	jsonData.add(new ValidationEntry(fieldNameToAddError, getLocalizedErrorMessage("select.checkbox", wcContext)));
	            }
		}

		
		/**
		 * Returns the localized error message for the <code>errorMessage</code> key,
		 * looked up in the default resource package.
		 * @param errorMessage Key to find the error message.
		 * @param wcContext Reference to the WCContext.
		 */	
		public String getLocalizedErrorMessage(String errorMessage, IWCContext wcContext)
		{
			// Shorthand that looks up the key in the default WebChannel resource package.
			return getLocalizedErrorMessage(errorMessage, DEFAULT_RESOURCE_PACKAGE, wcContext);				
		}  
		
		/**
		 * Returns the localized error message for the <code>errorMessage</code> key. This 
		 * error message resides in the properties file represented by <code>resourcePackage</code>.
		 * @param errorMessage Key to find the error message.
		 * @param resourcePackage Package of the properties file holding the message.
		 * @param wcContext Reference to the WCContext.
		 */	
		public String getLocalizedErrorMessage(String errorMessage, String resourcePackage, IWCContext wcContext)
		{
			return WCValidationUtils.localizedError(errorMessage, resourcePackage, wcContext);				
		}  

		/**
		 * Returns the localized error message for the <code>errorMessage</code> key. This 
		 * error message resides in the properties file represented by <code>resourcePackage</code>.
		 * @param errorMessage Key to find the error message.
		 * @param parameters Array of all the parameters to be replaced in the error message.
		 * @param resourcePackage Package of the properties file holding the message.
		 * @param wcContext Reference to the WCContext.
		 */	
		public String getLocalizedErrorMessage(String errorMessage, Object [] parameters, String resourcePackage, IWCContext wcContext)
		{
			return WCValidationUtils.localizedError(errorMessage, parameters, resourcePackage, wcContext);				
		}	
}
