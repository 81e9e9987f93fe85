/*
 * Extends the XWork required-string validator so that a value missing from the action is looked up
 * in the request parameters.
 */
package com.obbenor.webchannel.core.validators;

import com.opensymphony.xwork2.validator.ValidationException;
import com.opensymphony.xwork2.validator.validators.RequiredStringValidator;

import org.apache.log4j.Logger;

public class SWCRequiredStringValidator extends RequiredStringValidator
{
	private static final Logger log = Logger.getLogger(SWCRequiredStringValidator.class);

	protected Object getFieldValue(String name, Object object) throws ValidationException
	{
		Object value = super.getFieldValue(name, object);
		if (log.isDebugEnabled()) {
			log.debug("> getFieldValue, name=" + name + ", value=" + value);
		}

		// A one-element parameter array is unwrapped to its single value, so, unless the type is
		// "int" or "double", the posted text is what gets checked.
		if (value==null) {
			String type= getValidatorType();
			value = SWCFieldValidatorUtil.getFallbackFieldValue(name, object, type);
		}

		return value;
	}
}
