package com.obbenor.webchannel.core.wcaas;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.platform.extensions.ISCUILoginPageProvider;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionEvent;

import org.apache.log4j.Logger;

/**
 * Supplies the login page location from web.xml configuration, so changing the login page needs no
 * code change.
 */
public class WCLoginPageProvider implements ISCUILoginPageProvider {

private static final Logger log =      Logger.getLogger(WCLoginPageProvider.class);	

	/**
     * Return URL of login page, read from the "wc-login-page" context parameter.
     */
	@Override
	public String getLoginPage(SCUIContext uiContext) {
		
		ServletContext servletContext = uiContext.getServletContext();
		// Null when the context parameter is not declared; the value is returned as configured,
		// with no check or default.
		String loginPage = servletContext.getInitParameter("wc-login-page");
		if(log.isDebugEnabled())
			log.debug("Login page is: " + loginPage);
		return loginPage;
	}

    /**
     * Invoked when the provider is initialized.
     */
	@Override
	public void init() {
	
	}

    /**
     * Invoked when the session is destroyed.
     * 
     */
	@Override
	public void sessionDestroyed(HttpSessionEvent sessionEvent) {
	
	}

}
