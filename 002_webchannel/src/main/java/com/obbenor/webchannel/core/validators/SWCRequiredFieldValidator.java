/*
 * Extends the XWork required-field validator so that a value missing from the action is looked up
 * in the request parameters.
 */
package com.obbenor.webchannel.core.validators;

import com.opensymphony.xwork2.validator.ValidationException;
import com.opensymphony.xwork2.validator.validators.RequiredFieldValidator;

import org.apache.log4j.Logger;

public class SWCRequiredFieldValidator extends RequiredFieldValidator
{
	private static final Logger log = Logger.getLogger(SWCRequiredFieldValidator.class);

	protected Object getFieldValue(String name, Object object) throws ValidationException
	{
		Object value = super.getFieldValue(name, object);
		if (log.isDebugEnabled()) {
			log.debug("> getFieldValue, name=" + name + ", value=" + value);
		}

		// The field counts as missing only if the fallback also gives null; the fallback is
		// skipped while the shared static disable flag is set.
		if (value==null) {
			String type= getValidatorType();
			value = SWCFieldValidatorUtil.getFallbackFieldValue(name, object, type);
		}

		return value;
	}
}
