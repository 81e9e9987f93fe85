package com.obbenor.webchannel.core.validators;

import com.obbenor.ui.web.framework.context.SCUIContext;

/**
 * Country-specific phone number validation, formatting and deformatting; the country code selects
 * the rules.
 */
public interface IWCPhoneNumberFormatter
{	
	/**
	 * Returns whether the phone number is a valid phone number based on the country code
	 * @param String phoneNumber
	 * @param String countryCode
	 * @param SCUIContext uiContext
	 * @return boolean
	 */
	public boolean isValidPhoneNumber(String phoneNumber, String countryCode, SCUIContext uiContext);
	
	/**
	 *  Return phone number formatted based on the country code
	 * @param String phoneNumber
	 * @param String countryCode
	 * @param SCUIContext uiContext
	 * @return String
	 */
	public String getformattedPhoneNumber(String phoneNumber, String countryCode, SCUIContext uiContext);
	
	/**
	 *  Return phone number deformatted based on the country code
	 * @param String phoneNumber
	 * @param String countryCode
	 * @param SCUIContext uiContext
	 * @return String
	 */ 
	public String getDeformattedPhoneNumber(String phoneNumber, String countryCode,SCUIContext uiContext);
	
}
