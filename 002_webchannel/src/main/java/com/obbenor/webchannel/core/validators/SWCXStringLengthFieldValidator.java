/*
 * Extends the XWork string length validator so that a null field value falls back to
 * SWCFieldValidatorUtil, given the field name, object and validator type. Unlike
 * SWCStringLengthFieldValidator, it does no data type lookup, so its length limits come only from
 * its configured parameters.
 */
package com.obbenor.webchannel.core.validators;

import com.opensymphony.xwork2.validator.ValidationException;
import com.opensymphony.xwork2.validator.validators.StringLengthFieldValidator;

import org.apache.log4j.Logger;

public class SWCXStringLengthFieldValidator extends StringLengthFieldValidator {
    
    private static final Logger log = Logger.getLogger(SWCXStringLengthFieldValidator.class);    
    
    /* (non-Javadoc)
     * @see com.opensymphony.xwork2.validator.validators.FieldValidatorSupport#getFieldValue(java.lang.String, java.lang.Object)
     * added to check for field level value
     */
    @Override
    protected Object getFieldValue(String name, Object object) throws ValidationException {
    	
    	Object value = super.getFieldValue(name, object);
    	
    	if (log.isDebugEnabled())
    		log.debug("> getFieldValue, name=" + name + ", value=" + value);
    	
    	// Only a null from the standard lookup triggers the fallback; any other value, including
    	// an empty string, is checked against the configured lengths.
    	if (value == null) {
    		String type = getValidatorType();
    		value = SWCFieldValidatorUtil.getFallbackFieldValue(name, object, type);
    	}
    	
    	return value;
    }        
}
