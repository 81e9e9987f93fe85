/*
 * Extends the XWork double-range validator so that a value the action does not supply is read from
 * the request parameters.
 */
package com.obbenor.webchannel.core.validators;

import com.opensymphony.xwork2.validator.ValidationException;
import com.opensymphony.xwork2.validator.validators.DoubleRangeFieldValidator;

import org.apache.log4j.Logger;

public class SWCDoubleRangeFieldValidator extends DoubleRangeFieldValidator
{
	private static final Logger log = Logger.getLogger(SWCDoubleRangeFieldValidator.class);

	protected Object getFieldValue(String name, Object object) throws ValidationException
	{
		Object value = super.getFieldValue(name, object);
		if (log.isDebugEnabled()) {
			log.debug("> getFieldValue, name=" + name + ", value=" + value);
		}

		// Only a null triggers the fallback; with type "double" the parameter text becomes a
		// Double, or null if it does not parse.
		if (value==null) {
			String type= getValidatorType();
			value = SWCFieldValidatorUtil.getFallbackFieldValue(name, object, type);
		}

		return value;
	}
}
