package com.obbenor.webchannel.core;

/**
 * Use this enum to describe the the type of text that should be retrieved for a Common Code.
 */
public enum CommonCodeDescriptionType {
	/**
	 * Get a short description of the Common Code.
	 */
	SHORT {
		// Each constant names the attribute on a Common Code element that holds that form of its
		// description.
		public String getAttributeName() {
			return "CodeShortDescription";
		}
	},
	/**
	 * Get a long description of the Common Code.
	 */
	LONG {
		public String getAttributeName() {
			return "CodeLongDescription";
		}
	};
	
	/**
	 * Get the name of the attribute that contains the code's description
	 * @return the attribute name for which to get a value.
	 */
	public abstract String getAttributeName();
}
