/*
 * Wraps the SCUI authentication step to keep web channel state across login. authenticate reads
 * the storefront id from the request's context builder and the redirect URL from the local
 * session, then calls super.authenticate. After that it writes the SCUI context into the builder,
 * restores the storefront id if the builder lost it, and puts the redirect URL back encoded. A
 * failed guest login is forwarded to the page named by the "wc-guest-login-error" init parameter.
 * Session and user changes are passed on to WCContext, partly through a listener registered once
 * when the class loads.
 */
package com.obbenor.webchannel.core.wcaas;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUISessionChangeAware;
import com.obbenor.ui.web.framework.listeners.SCUISessionChangeData;
import com.obbenor.ui.web.framework.listeners.SCUISessionChangeListener;
import com.obbenor.ui.web.framework.security.SCUISecurityResponse;
import com.obbenor.ui.web.platform.security.SCUIAuthenticationProvider;
import com.obbenor.webchannel.core.IWCContextBuilder;
import com.obbenor.webchannel.core.context.WCContext;
import com.obbenor.webchannel.core.context.WCContextHelper;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * SCUI Override
 *
 */

public class WCAuthenticationProvider extends SCUIAuthenticationProvider {

	private static final Logger log = Logger.getLogger(WCAuthenticationProvider.class);

	@Override
	public SCUISecurityResponse authenticate(SCUIContext context) {
		// The IWCContextBuilder object (stored in the request) may have the storefrontId obtained in a preLogin action
		String saveSfId = WCContextHelper.getBuilder(context.getRequest(), context.getResponse()).getStorefrontId();
		// This URL and the storefront id above are both captured before super.authenticate, so
		// they can be put back afterwards. The authorization interceptor stores this URL under the
		// same init-parameter name when a guest hits a protected GET request.
		final String redirectURL = getRedirectURLFromLocalSession(context);

		SCUISecurityResponse response = super.authenticate(context);
		if (response != null && response.getReturnStatus() == false) {
			if (isGuestLogin(context)) {
				final ServletContext servletContext = context.getServletContext();
				final String guestLoginErrorPage = servletContext.getInitParameter("wc-guest-login-error");
				response.setForwardURL(guestLoginErrorPage);
			}
		}

		IWCContextBuilder builder = WCContextHelper.getBuilder(context.getRequest(), context.getResponse());
		if (log.isDebugEnabled()) {
			log.debug("Trying to set the SCUIContext in the IWCContextBuilder object");
		}

		// The builder is fetched again rather than reused. It is stored back on the request after
		// the SCUI context and storefront id are set.
		builder.setSCUIContext(context);
		String sfId = builder.getStorefrontId();
		// A storefront id already on the builder wins; the saved one is used only when the
		// builder's id is null.
		if (sfId == null && saveSfId != null) {
			// set the sfId (passed in the preAuth action) in the builder
			builder.setStorefrontId(saveSfId);
			log.info("******* setting sfID=" + saveSfId + " in the context from preAuth");
		}
		WCContextHelper.setBuilder(context.getRequest(), builder);

		if(redirectURL != null) {
			// Written back through encodeRedirectURL, which may add the session id to the URL.
			setRedirectURLInLocalSession(context, context.getResponse().encodeRedirectURL(redirectURL));
		}

		return response;
	}

	private String getRedirectURLFromLocalSession(SCUIContext scuiCtx) {
		final String redirectParamName = scuiCtx.getServletContext().getInitParameter("URLRedirectParamName");
		final String redirectURL = (String) scuiCtx.getLocalSession().getAttribute(redirectParamName);
		return redirectURL;
	}

	private void setRedirectURLInLocalSession(SCUIContext scuiCtx, String redirectUrl) {
		final String redirectParamName = scuiCtx.getServletContext().getInitParameter("URLRedirectParamName");
		scuiCtx.getLocalSession().setAttribute(redirectParamName, redirectUrl);
	}

	@Override
	public void handleSessionUserChange(String oldUser, String newUser, SCUIContext uiContext) {

		super.handleSessionUserChange(oldUser, newUser, uiContext);
		if (log.isDebugEnabled()) {
			log.debug("$$$$$$$$$$ handleSessionUserChange: oldUser=" + oldUser + " newUser=" + newUser + " uiContext=" + uiContext);
		}
		WCContext.handleSessionUserChange(oldUser, newUser, uiContext);
	}

	/**
	 * Registered in the static block below, so one shared handler serves all sessions however many
	 * providers exist. The one-argument form always delegates to WCContext. The two-argument form
	 * delegates only when the user changed, and otherwise returns an empty SCUISessionChangeData.
	 */
	private static ISCUISessionChangeAware sessionChangeAware = new ISCUISessionChangeAware() {

		/**
		 * 
		 * @see com.obbenor.ui.web.framework.extensions.ISCUISessionChangeAware#handleSessionChange(com.obbenor.ui.web.framework.context.SCUIContext)
		 */
		@Override
		public SCUISessionChangeData handleSessionChange(SCUIContext uiContext) {

			if(log.isDebugEnabled()) {
				log.info("$$$$$$$$$$ > ISCUISessionChangeAware.handleSessionChange uiContext=" + uiContext);
			}
			return WCContext.handleSessionChange(uiContext);
		}

		/**
		 * 
		 * @see com.obbenor.ui.web.framework.extensions.ISCUISessionChangeAware#handleSessionChange(com.obbenor.ui.web.framework.context.SCUIContext, boolean)
		 */
		@Override
		public SCUISessionChangeData handleSessionChange(SCUIContext uiContext, boolean hasUserChanged) {
			if (log.isDebugEnabled()) {
				log.info("$$$$$$$$$$ > ISCUISessionChangeAware.handleSessionChange hasUserChanged="+hasUserChanged+" uiContext="+uiContext);
			}
			if(hasUserChanged){
				return WCContext.handleSessionChange(uiContext);
			}
			return new SCUISessionChangeData();
		}
	};

	static {
		SCUISessionChangeListener.addListener(sessionChangeAware);
	}

	private boolean isGuestLogin(SCUIContext uiContext) {
		// A missing IS_GUEST_LOGIN attribute counts as not a guest login.
		Boolean b = (Boolean) uiContext.getAttribute("IS_GUEST_LOGIN");
		if (b != null) {
			return b.booleanValue();
		}
		else {
			return false;
		}
	}
}
