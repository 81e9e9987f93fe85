/*
 * Extends the XWork regex validator so that a value the action does not supply is taken from the
 * request parameters.
 */
package com.obbenor.webchannel.core.validators;

import com.opensymphony.xwork2.validator.ValidationException;
import com.opensymphony.xwork2.validator.validators.RegexFieldValidator;

import org.apache.log4j.Logger;

public class SWCRegexFieldValidator extends RegexFieldValidator
{
	private static final Logger log = Logger.getLogger(SWCRegexFieldValidator.class);

	protected Object getFieldValue(String name, Object object) throws ValidationException
	{
		Object value = super.getFieldValue(name, object);
		if (log.isDebugEnabled()) {
			log.debug("> getFieldValue, name=" + name + ", value=" + value);
		}

		// Several values under one name come back joined with ", ", so the pattern is matched
		// against "a, b" rather than each value.
		if (value==null) {
			String type= getValidatorType();
			value = SWCFieldValidatorUtil.getFallbackFieldValue(name, object, type);
		}

		return value;
	}
}
