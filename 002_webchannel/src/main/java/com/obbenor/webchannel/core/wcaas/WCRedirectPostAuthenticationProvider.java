package com.obbenor.webchannel.core.wcaas;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIPostAuthenticationProvider;
import com.obbenor.ui.web.framework.security.SCUISecurityResponse;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.RedirectURLHelper;
import com.obbenor.webchannel.core.context.WCContextHelper;
import com.yantra.yfc.core.YFCObject;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSessionEvent;

import org.apache.log4j.Logger;

/**
 * Sends the user back to a page saved in the local session before login, once only.
 */
public class WCRedirectPostAuthenticationProvider implements ISCUIPostAuthenticationProvider {

	/**
	 * Shared instance returned for any failure; a false status makes the chained provider stop at
	 * this entry.
	 */
	private final static SCUISecurityResponse ERROR_RESPONSE = new SCUISecurityResponse(false, "");
	private final static Logger log = Logger.getLogger(WCRedirectPostAuthenticationProvider.class);
	
	/**
	 * Invoked during initialization.
	 */
	public void init() {}

	/**
	 * 
	 * This is called after the login method. Redirects to the URL stored in the local session, if any.
	 * 
	 * @param scuiCtx The SCUIContext object 
	 * @return The SCUISecurityResponse object representing the state of authentication post login  
	 */
	public SCUISecurityResponse postAuthenticate(SCUIContext scuiCtx) {
		if(log.isDebugEnabled())
			log.debug("> postAuthenticate");
		try
		{
			SCUISecurityResponse response = (SCUISecurityResponse)
	        scuiCtx.getRequest().getAttribute("SCUI_SECURITY_RESPONSE");
		
			String redirectURL = getAndResetRedirectURLFromLocalSession(scuiCtx);
			
			if(log.isDebugEnabled())
				log.debug("RedirectURL = " + redirectURL);

			if(!YFCObject.isVoid(redirectURL)) {
				HttpServletResponse httpResponse = scuiCtx.getResponse();
				httpResponse.sendRedirect(redirectURL);
				// Clearing the forward URL keeps the framework from forwarding after the redirect,
				// since the response is already committed.
				response.setForwardURL(null);
			}
			
			return response;
			
		} catch (Exception ex) {
			log.error(ex.getMessage());
			return ERROR_RESPONSE;
		}
		finally {
			if(log.isDebugEnabled())
				log.debug("< postAuthentiate");
		}
	}

	/**
	 * Invoked when the session is destroyed.
	 */
	public void sessionDestroyed(HttpSessionEvent arg0) {}
	
	private String getAndResetRedirectURLFromLocalSession(SCUIContext scuiCtx)
	{
		String redirectParamName = scuiCtx.getServletContext().getInitParameter("URLRedirectParamName");
		IWCContext wcContext = (WCContextHelper.getBuilder(scuiCtx));
		// Added on every login, whether or not a redirect URL is found.
		RedirectURLHelper.addParameter(wcContext, "showBckBtnOnErrorPage", "NO");
		String redirectURL = (String)scuiCtx.getLocalSession().getAttribute(redirectParamName);
		// Clearing the saved URL makes the redirect one-shot, so a later login does not land on a
		// stale page.
		if(!YFCObject.isVoid(redirectURL))
		{
			// Lets make sure that we do not redirect again the next time user logs in.
			scuiCtx.getLocalSession().setAttribute(redirectParamName, null);		
		}

		return redirectURL;
	}
}
