/*
 * Extends the XWork email validator so that a value the action does not supply is taken from the
 * request parameters.
 */
package com.obbenor.webchannel.core.validators;

import com.opensymphony.xwork2.validator.ValidationException;
import com.opensymphony.xwork2.validator.validators.EmailValidator;

import org.apache.log4j.Logger;

public class SWCEmailValidator extends EmailValidator
{
	private static final Logger log = Logger.getLogger(SWCEmailValidator.class);

	protected Object getFieldValue(String name, Object object) throws ValidationException
	{
		Object value = super.getFieldValue(name, object);
		if (log.isDebugEnabled()) {
			log.debug("> getFieldValue, name=" + name + ", value=" + value);
		}

		// The fallback also returns null when the shared static disable flag is set or no
		// parameter has this name.
		if (value==null) {
			String type= getValidatorType();
			value = SWCFieldValidatorUtil.getFallbackFieldValue(name, object, type);
		}

		return value;
	}
}
