/*
 * Checks that a form field on a web-channel action, when filled in, holds a whole number no
 * smaller than a configured minimum, and records a field error on that field otherwise. The
 * minimum arrives as text through setMin; until that is called it is 0.
 */
package com.obbenor.webchannel.order.validators;

import com.opensymphony.xwork2.validator.ValidationException;
import com.opensymphony.xwork2.validator.validators.FieldValidatorSupport;
import com.obbenor.webchannel.core.AbstractWCAction;

import org.apache.log4j.Logger;

public class StringIntValidator extends FieldValidatorSupport {

	private static final Logger LOG = Logger.getLogger(StringIntValidator.class);
    
    public StringIntValidator() {
        LOG.info("> StringIntValidator");
    }

    /**
     * Inclusive lower bound, parsed by setMin, so a non-numeric setting throws
     * NumberFormatException there.
     */
    private int min;
    
    @Override
    public void validate(Object object) throws ValidationException {

        LOG.info("> validate, object=" +object.getClass().getName());

        // Any other kind of object passes with no check and no error.
        if (!(object instanceof AbstractWCAction)) {
        	return;
        }
            
        String fieldName = getFieldName();
        log.info("- validate, fieldName=" +fieldName);
        String fieldValue = (String) getFieldValue(fieldName, object);
        log.info("- validate, fieldValue=" +fieldValue);
        
        boolean valid = true;
        
        // A null or empty value counts as valid, so a blank field passes. With min 1: "" passes,
        // "1" passes, "0" and "abc" fail.
        if (fieldValue != null && fieldValue.length() > 0) {

        	int value = 0;
        	
	        try {
	        	value = Integer.parseInt(fieldValue);
	        } catch (NumberFormatException nfe) {
	        	// Any text Integer.parseInt rejects fails the field, including numbers past the
	        	// int range such as "2147483648".
	        	valid = false;
	        }
	        
	        if (valid && value < min) {
	        	valid = false;
	        }
        }
        
        LOG.info("- validate, valid=" +valid);
        if (!valid) {
        	addFieldError(fieldName, object);
        }
    }

	public int getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = Integer.parseInt(min);
	}
}
