package com.obbenor.webchannel.core.validators;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Contains methods for validating a credit card.
 */
public class SWCCreditCardTypeValidator
{


// -----------------------------------------------------------------------------
// 	 Constructor
// -----------------------------------------------------------------------------

	/** Creates a new instance of SWCCreditCardTypeValidator */
	private SWCCreditCardTypeValidator() {
	}


// -----------------------------------------------------------------------------
//   	 Enum
// -----------------------------------------------------------------------------

	public static enum SWCCreditCardType
	{
		/**
		 * A number is matched by prefix only. Length and checksum are not checked.
		 */
		MASTERCARD, VISA,
		AMEX, CARTE_BLANCHE,
		DISCOVER, JCB, DINERS_CLUB;

		public boolean matches(String ccNum)
		{
			return SWCCreditCardTypeValidator.matches(this, ccNum);
		}
	}


// -----------------------------------------------------------------------------
// 	 Methods of class
// -----------------------------------------------------------------------------

	/**
	 * Checks whether {@code ccNum} consists of digits and starts with one of the
	 * prefixes of the given card type.
	 *
	 * Arguments must not be null
	 * @param type expected credit card type
	 * @param ccNum is the actual credit card number
	 *
	 * @return true if {@code ccNum} matches one of the patterns of {@code type}
	 *
	 */
	private static boolean matches (SWCCreditCardType type, final String ccNum)
	{
		//Match credit card number as per pattern
		for ( int i = 0; i < typeValidatorMap.get(type).length; i++ ){
			// A null ccNum would cause a NullPointerException in the matcher, and so would a type
			// with no entry in the map.
			if ( typeValidatorMap.get(type)[i].matcher(ccNum).matches() ){
				return true;
			}
		}
		return false;
	}

	/**
	 * Map holding the number patterns associated with each credit card type
	 */
	private static Map<SWCCreditCardType, Pattern[]> typeValidatorMap = new HashMap<SWCCreditCardType, Pattern[]>();

	static {
		typeValidatorMap.put(SWCCreditCardType.AMEX,
				new Pattern[] { Pattern.compile ("^3[47][0-9]*")});

		// The "3[68]" pattern also accepts numbers beginning 36 and 38. Example: "3812" matches
		// CARTE_BLANCHE.
		typeValidatorMap.put(SWCCreditCardType.CARTE_BLANCHE,
				new Pattern[] {
		                        Pattern.compile ("^30[0-5][0-9]*"),
		                        Pattern.compile ("^3[68][0-9]*") });

		typeValidatorMap.put(SWCCreditCardType.DINERS_CLUB,
				new Pattern[] {
		                        Pattern.compile ("^2014[0-9]*"),
		                        Pattern.compile ("^2149[0-9]*")});

		typeValidatorMap.put(SWCCreditCardType.DISCOVER,
				new Pattern[] {
		                        Pattern.compile ("^6011[0-9]*"),
		                        Pattern.compile ("^65[0-9]*")});

		typeValidatorMap.put(SWCCreditCardType.JCB,
				new Pattern[] {
		                        Pattern.compile ("^2131[0-9]*"),
		                        Pattern.compile ("^35(?:2[89]|[3-8][0-9])[0-9]*"),
		                        Pattern.compile ("^1800[0-9]*")});

		typeValidatorMap.put(SWCCreditCardType.MASTERCARD,
				new Pattern[] {
		                        Pattern.compile ("^5[1-5][0-9]*")});

		typeValidatorMap.put(SWCCreditCardType.VISA,
				new Pattern[] {
		                        Pattern.compile ("^4[0-9]*")});
	}
}
