/*
 * Diagnostic field validator that only logs the configured field name, that field's value read as
 * a String, and each request parameter name from the current ActionContext. It never adds a field
 * error, so it never makes validation fail.
 */
package com.obbenor.webchannel.core.validators;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.validator.ValidationException;
import com.opensymphony.xwork2.validator.validators.FieldValidatorSupport;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class WCTestValidator extends FieldValidatorSupport {
	
	private static final Logger log = Logger.getLogger(WCTestValidator.class);
	
	/**
	 * @see com.opensymphony.xwork2.validator.validators.FieldValidatorSupport#validate(java.lang.Object)
	 */
	@Override
	public void validate(Object object) throws ValidationException {
		String fieldName = getFieldName();
		log.info("- validate, fieldName="+fieldName);
		// The cast expects the field to hold a String or null.
		String fieldValue = (String) getFieldValue(fieldName, object);
		log.info("- validate, fieldValue="+fieldValue);
		
		ActionContext context = ActionContext.getContext();
		Map parameters = context.getParameters();
		Iterator iter = parameters.keySet().iterator();
		while (iter.hasNext()) {
			log.info("param="+iter.next());
		}
	}	
}
