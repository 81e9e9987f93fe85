package com.obbenor.webchannel.core.validators;

import com.opensymphony.xwork2.validator.ValidationException;
import com.opensymphony.xwork2.validator.validators.FieldValidatorSupport;

import org.apache.log4j.Logger;

/**
 * Field validator for server-side validation of AJAX requests.
 */
public class SWCAjaxServerSideValidator extends FieldValidatorSupport
{
	private static final Logger log = Logger.getLogger(SWCAjaxServerSideValidator.class);
	
	/**
	 * Called from the XWork framework to validate the given object.
	 * This implementation only logs entry and exit.
	 */
	public void validate(Object object) throws ValidationException 
	{
		log.info("> validate");
		log.info("< validate");
	}
	
}
