/*
 * Pairs a loaded post-authentication provider with the init parameter name it was configured
 * under. Ordering and TreeSet equality depend only on the name, so the name sets the order in
 * which providers run.
 */
package com.obbenor.webchannel.core.wcaas;

import com.obbenor.ui.web.framework.extensions.ISCUIPostAuthenticationProvider;

class WCPostAuthenticationProviderInfo implements Comparable<WCPostAuthenticationProviderInfo>{

	private String name;
	private ISCUIPostAuthenticationProvider postAuthProvider;
	
	public WCPostAuthenticationProviderInfo(String name,ISCUIPostAuthenticationProvider postAuthProvider) {
		super();
		this.name = name;
		this.postAuthProvider = postAuthProvider;
	}

	public String getName() {
		return name;
	}

	public ISCUIPostAuthenticationProvider getPostAuthProvider() {
		return postAuthProvider;
	}
	
	/**
	 * Plain String comparison, which is case-sensitive and goes character by character.
	 */
	public int compareTo(WCPostAuthenticationProviderInfo providerInfo) {
		return this.name.compareTo(providerInfo.name);
	}
	
	@Override
	public String toString() {
		return "WCPostAuthenticationProviderInfo:"+this.name;
	}
	
}
