/*
 * Allows automatic guest login for every request context without condition; its init and
 * session-destroyed hooks do nothing.
 */
package com.obbenor.webchannel.core.wcaas;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.platform.extensions.ISCUIAutoGuestLoginProvider;

import javax.servlet.http.HttpSessionEvent;

public class WCAutoGuestLoginProvider implements ISCUIAutoGuestLoginProvider {

	@Override
	public boolean allowAutoGuestLogin(SCUIContext uiContext) {
		return true;
	}

	@Override
	public void init() {
	
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event) {
	
	}

}
