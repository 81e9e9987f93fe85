package com.obbenor.webchannel.utilities;

import com.yantra.yfs.core.YFSSystem;

/**
 * Wrapper class around the YFSSystem properties.
 * 
 */
public class SWCProperties {

	/**
	 * Returns the value of specified property.
	 * @param key key for the property
	 * 
	 * @return String value of property
	 */
	public static String getProperty(String key) {
		// Each call goes through to YFSSystem with no caching; a missing key returns whatever
		// YFSSystem returns.
		return YFSSystem.getProperty(key);
	}
}
