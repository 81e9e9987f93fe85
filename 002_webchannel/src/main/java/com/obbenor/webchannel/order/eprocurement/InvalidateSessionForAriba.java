/*
 * Logs a user out by invalidating the HTTP session and expiring its cookies: the cookie named by
 * the "wc-ariba-session-identifier" init parameter, "StorefrontID", and, when SSL switching is on,
 * "SCUI_COOKIE_NAME". The request must be injected through setServletRequest before execute runs.
 * execute returns "success", or "error" after logging any exception and recording it in the web
 * context.
 */
package com.obbenor.webchannel.order.eprocurement;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.core.wcaas.WCCookieManager;
import com.obbenor.webchannel.utilities.SSLSwitchingHelper;
import com.obbenor.webchannel.utilities.WCUtils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.interceptor.ServletRequestAware;

/**
 * This class handles the session invalidation for Ariba
 * 
 * 
 */
public class InvalidateSessionForAriba extends WCMashupAction implements ServletRequestAware{
	protected HttpServletRequest request=null;
	private static final Logger LOG = Logger
	.getLogger(InvalidateSessionForAriba.class);
	@Override
	public void setServletRequest(HttpServletRequest servletRequest) {
		this.request = servletRequest;
	}
	/**
	 *  This method handles the session invalidation for Ariba
	 */
	@Override
	public String execute() {             
		String sessionIdentifier="";
		try {
			// If the request was never injected, this throws, and the catch below turns that into
			// "error".
			request.getSession().invalidate();
			sessionIdentifier= wcContext.getSCUIContext().getServletContext().getInitParameter("wc-ariba-session-identifier");
			WCCookieManager.setCookie(wcContext.getSCUIContext(), sessionIdentifier, "", 0);
			WCCookieManager.setCookie(wcContext.getSCUIContext(), "StorefrontID", "",0);
			// Adds a second cookie with this name straight onto the response, with path "/" and
			// max age 0.
			setCookie(wcContext.getSCUIContext(),sessionIdentifier,"",0);
			if( SSLSwitchingHelper.isSSLSwitchingEnabled() ){
				WCCookieManager.setCookie(wcContext.getSCUIContext(), "SCUI_COOKIE_NAME", "",0);
			}				
			 return "success";
		} catch (Exception e) {
            LOG.error(e.getMessage(),e);
            WCUtils.setErrorInContext(getWCContext(), e);
            return "error";
        }		
	}
	
	 /**
	  * Adds nothing when value is null. An age of 0 tells the browser to delete the cookie at
	  * once.
	  */
	 public static void setCookie(SCUIContext uiContext, String name, String value, int age) {          
         if( value != null ) {
            Cookie myCookie = new Cookie(name, value);
            myCookie.setPath("/");                    
            myCookie.setMaxAge(age);
            // Setting cookie secure to false to allow switching between protocols.
            if( SSLSwitchingHelper.isSSLSwitchingEnabled() ){
                   myCookie.setSecure(false);
            }
            uiContext.getResponse().addCookie(myCookie);
         }
	}
	 
	
	
}
