/*
 * Extends the XWork int-range validator so that a value the action does not supply is read from
 * the request parameters.
 */
package com.obbenor.webchannel.core.validators;

import com.opensymphony.xwork2.validator.ValidationException;
import com.opensymphony.xwork2.validator.validators.IntRangeFieldValidator;

import org.apache.log4j.Logger;

public class SWCIntRangeFieldValidator extends IntRangeFieldValidator
{
	private static final Logger log = Logger.getLogger(SWCIntRangeFieldValidator.class);

	protected Object getFieldValue(String name, Object object) throws ValidationException
	{
		Object value = super.getFieldValue(name, object);
		if (log.isDebugEnabled()) {
			log.debug("> getFieldValue, name=" + name + ", value=" + value);
		}

		// With type "int" the fallback parses the parameter to an Integer; "" or "abc" gives null,
		// and the superclass then sees no value.
		if (value == null) {
			String type = getValidatorType();
			value = SWCFieldValidatorUtil.getFallbackFieldValue(name, object, type);
		}

		return value;
	}
}
