/*
 * Extends the XWork URL validator only in how it finds the field value. When the standard lookup
 * returns null, the value comes from SWCFieldValidatorUtil, given the field name, the validated
 * object and this validator's type; URL checking itself is inherited unchanged.
 */
package com.obbenor.webchannel.core.validators;

import com.opensymphony.xwork2.validator.ValidationException;
import com.opensymphony.xwork2.validator.validators.URLValidator;

import org.apache.log4j.Logger;

public class SWCURLValidator extends URLValidator {
    
    private static final Logger log = Logger.getLogger(SWCURLValidator.class);    
    
    /* (non-Javadoc)
     * @see com.opensymphony.xwork2.validator.validators.FieldValidatorSupport#getFieldValue(java.lang.String, java.lang.Object)
     * added to check for field level value
     */
    @Override
    protected Object getFieldValue(String name, Object object) throws ValidationException {
    	
    	Object value = super.getFieldValue(name, object);
    	
    	if (log.isDebugEnabled())
    		log.debug("> getFieldValue, name=" + name + ", value=" + value);
    	
    	// A null from the standard lookup is replaced by the helper's value; a non-null value,
    	// even an empty string, is validated as is.
    	if (value == null) {
    		String type = getValidatorType();
    		value = SWCFieldValidatorUtil.getFallbackFieldValue(name, object, type);
    	}
    	
    	return value;
    }        
}
