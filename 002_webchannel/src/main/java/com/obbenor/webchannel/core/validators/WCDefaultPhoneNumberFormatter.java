package com.obbenor.webchannel.core.validators;

import com.obbenor.ui.web.framework.context.SCUIContext;

import java.util.regex.Pattern;

/**
 * Default formatter for 10-digit numbers, optionally led by a country digit 1.
 */
public class WCDefaultPhoneNumberFormatter implements IWCPhoneNumberFormatter {

	/**
	 * @argument
	 * 		phoneNoString - formatted phone number
	 * @argument
	 * 		countryCode - Country code
	 * 
	 * @returns
	 * 		Returns the phone number w/o formatting
	 * 
	 */
	public String getDeformattedPhoneNumber(String phoneNoString, String countryCode, SCUIContext scuiCtx)
	{
		// Null and empty input are returned unchanged.
		if (phoneNoString == null || phoneNoString.equals("")) {
			return phoneNoString;
		}
		String tempValue = phoneNoString;
		tempValue = removeNonDigitCharacters(phoneNoString);
		// When the digits are not 10, or 11 starting with 1, the input is returned with its
		// formatting kept.
		if(isValidDeformattedValue(tempValue)) {
			return tempValue;
		}
		return phoneNoString;
	}

	/**
	 * @argument
	 * 		phoneNoString - unformatted phone number
	 * @argument
	 * 		countryCode - Country code
	 * 
	 * @returns
	 * 		Returns the phone number formatted as (NNN)NNN-NNNN when it has 10 digits
	 * 		(after dropping a leading "1" from 11 digits), otherwise unchanged
	 * 
	 */	
	public String getformattedPhoneNumber(String phoneNoString, String countryCode,SCUIContext scuiCtx) {
	
		// Throws on null input, unlike the other two public methods.
		String temp = removeNonDigitCharacters(phoneNoString);
		// remove prefix "1"
		if (temp.length() == 11 && String.valueOf(temp.charAt(0)).equals("1")) {
			temp = temp.substring(1);
			
		}
		// Any other digit count returns the original string, formatting included.
		if (temp.length() == 10) {
			phoneNoString = "(";
			phoneNoString = phoneNoString.concat(temp.substring(0, 3));
			phoneNoString = phoneNoString.concat(")");
			phoneNoString = phoneNoString.concat(temp.substring(3, 6));
			phoneNoString = phoneNoString.concat("-");
			phoneNoString = phoneNoString.concat(temp.substring(6, 10));
		}
		
		return phoneNoString;
	}
	
	/**
	 * @argument
	 * 		phoneNoString - formatted phone number
	 * @argument
	 * 		countryCode - Country code
	 * 
	 * @returns
	 * 		Returns true if the phone number is empty or has 10 digits, or 11 digits starting with "1"
	 * 
	 */
	public boolean isValidPhoneNumber(String phoneNoString, String countryCode, SCUIContext scuiCtx)
	{
		// Empty counts as valid, so a required check has to be done elsewhere.
		if (phoneNoString == null || phoneNoString.equals("")) {
			return true;
		}
		String tempValue = phoneNoString;
		tempValue = removeNonDigitCharacters(phoneNoString);
		if(isValidDeformattedValue(tempValue)) {
			return true;
		}
		return false;
	}
	
	private static String removeNonDigitCharacters(String value){
		// The pattern can match empty runs, but replacing those with nothing has no effect on the
		// result.
		String notDigitsRegEx = Pattern.compile("[^\\d]*") .pattern();
		return value.replaceAll(notDigitsRegEx, "");
	}
	
	private boolean isValidDeformattedValue(String tempValue) {
		if (tempValue == null || tempValue.equals("")) {
			return false;
		}
		
		int length = tempValue.length();
		char leadingChar = tempValue.charAt(0);
		if (length == 10|| (length == 11 && leadingChar == '1')) {
			return true;
		}
		return false;
	}
	
}
