package com.obbenor.webchannel.core;

/**
 * Describes the scope in which the WebChannel sets and gets attributes.
 */
public enum WCAttributeScope {
	/**
	 * Indicates the attribute scope is on a per request basis.
	 * @see javax.servlet.ServletRequest#getAttribute(String)
	 */
	REQUEST {

		@Override
		public String getTrackedAttributeListKeyName (){
			return "REQUEST_ATTRIBUTE_LIST_KEY";
		}
	},
	/**
	 * Indicates the attribute is in a subsession scope (a major sub-division of the session)
	 */
	LOCAL_SESSION {

		@Override
		public String getTrackedAttributeListKeyName() {
			return "LOCAL_SESSION_ATTRIBUTE_LIST_KEY";
		}
	},
	/**
	 * Indicates the attribute is in an overall session scope
	 */
	SESSION {

		@Override
		public String getTrackedAttributeListKeyName() {
			return "SESSION_ATTRIBUTE_LIST_KEY";
		}
	};
	/**
	 * Get the name of the key that can be used to get a list of previously stored values within this scope.
	 * @return
	 */
	public abstract String getTrackedAttributeListKeyName();
	
}
