/*
 * Runs after authentication to carry the user's locale into Struts. postAuthenticate copies the
 * Locale from the session's YFC_LOCALE into WW_TRANS_I18N_LOCALE, then returns the security
 * response already stored on the request, unchanged.
 */
package com.obbenor.webchannel.core.wcaas;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIPostAuthenticationProvider;
import com.obbenor.ui.web.framework.security.SCUISecurityResponse;
import com.yantra.yfc.util.YFCLocale;

import java.util.Locale;

import javax.servlet.http.HttpSessionEvent;

import org.apache.log4j.Logger;

public class WCL10NPostAuthenticationProvider implements ISCUIPostAuthenticationProvider {

	private static final Logger log = Logger.getLogger(WCL10NPostAuthenticationProvider.class);

	private static final SCUISecurityResponse ERROR_RESPONSE = new SCUISecurityResponse(false, "");

	@Override
	public void init() {
		//nothing to do
	}

	/**
	 * Copies the YFC locale of the session into the session's Struts i18n locale attribute.
	 * 
	 */
	@Override
	public SCUISecurityResponse postAuthenticate(SCUIContext scuiCtx) {
		if (log.isDebugEnabled()) {
			log.debug(" > postAuthentiate");
		}

		try {
			// May be null if no response was stored under SCUI_SECURITY_RESPONSE; it is returned
			// as it is either way.
			SCUISecurityResponse response = (SCUISecurityResponse) scuiCtx.getRequest().getAttribute("SCUI_SECURITY_RESPONSE");
			YFCLocale localeObj = (YFCLocale) scuiCtx.getRequest().getSession().getAttribute("YFC_LOCALE");
			Locale locale = null;
			
			if (localeObj != null) {
				log.info("YFCLocale code="+localeObj.getLocaleCode());
		    	locale = localeObj.getLocale();
			}
			// The session attribute is left alone when there is no YFC locale or it carries no
			// Locale, so any earlier Struts locale stays in place.
			if (locale != null) {
				log.info("Adding to the session locale="+locale);
				scuiCtx.getRequest().getSession().setAttribute("WW_TRANS_I18N_LOCALE", locale);
			}

			return response;
		} finally {
			if (log.isDebugEnabled()) {
				log.debug(" < postAuthentiate");
			}
		}
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event) {
		//nothing to do
	}
}
