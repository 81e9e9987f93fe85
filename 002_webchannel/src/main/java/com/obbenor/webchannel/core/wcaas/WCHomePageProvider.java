package com.obbenor.webchannel.core.wcaas;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIHomePageProvider;
import com.obbenor.webchannel.core.context.WCContextHelper;
import com.obbenor.webchannel.utilities.UserPreferenceUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.log4j.Logger;

/**
 * Chooses the home page path. After login, users whose home page preference is the portal view
 * get the account landing page; everyone else gets the catalog landing page.
 *
 */

public class WCHomePageProvider implements ISCUIHomePageProvider{

	private static final Logger log = Logger.getLogger(WCHomePageProvider.class);

	public String getHomePagePath(SCUIContext scuiCtx) {
		log.info("========= > getHomePagePath");
		final HttpServletRequest request = scuiCtx.getRequest();
		// Assumes the framework wraps the response; any other response type raises
		// ClassCastException.
		final HttpServletResponseWrapper response = (HttpServletResponseWrapper) scuiCtx.getResponse();

		StringBuffer requestUrl = request.getRequestURL();

		final String loginUri = scuiCtx.getServletContext().getInitParameter("scui_login_post_url");
		// A request to the login post URL means login has just completed, so the user goes to a
		// landing page rather than back to the request.
		if (requestUrl.toString().contains(loginUri)) {
			// Post login
			final String defaultLandingPage = scuiCtx.getServletContext().getInitParameter("wc-postlogin-catalog-landingpage");
			if (log.isDebugEnabled()) {
				log.debug("Post login - default landing page: " + defaultLandingPage);
			}

			if (isGuestUser(scuiCtx)) {
				// Catalog landing page
				return response.encodeRedirectURL(defaultLandingPage);
			}
			else {
				final String homePageMode = UserPreferenceUtil.getUserPreference("SWC_HOME_PAGE_VIEW", 
						WCContextHelper.getBuilder(scuiCtx), scuiCtx.getSecurityContext().getLoginId());
				// If the user has no SWC_HOME_PAGE_VIEW preference, null is returned and the
				// default landing page is used.
				if ("Portal_View".equalsIgnoreCase(homePageMode)) {
					final String accountLandingPage = scuiCtx.getServletContext().getInitParameter(
					"wc-postlogin-account-landingpage");
					return response.encodeRedirectURL(accountLandingPage);
				}
				else {
					return response.encodeRedirectURL(defaultLandingPage);
				}
			}
		}
		else {
			// Redirect to the initial requested url (or forward)
			String qs = request.getQueryString();
			if (qs != null) {
				requestUrl.append('?');
				requestUrl.append(qs);
			}

			String contextRoot = request.getContextPath();
			int index = requestUrl.indexOf(contextRoot);
			if (index >= 0) {
				String homepagePath = requestUrl.substring(index + contextRoot.length());

				if (log.isDebugEnabled()) {
					log.debug("Home page path: " + homepagePath);
				}
				return response.encodeRedirectURL(homepagePath);
			}
			else {
				return null;
			}
		}
	}

	protected boolean isGuestUser(SCUIContext context) {

		// A null context is treated as a guest.
		boolean isGuestUser = true;
		if (context != null) {
			if (!context.getSecurityContext().isGuestUser()) {
				isGuestUser = false;
			}
		}
		return isGuestUser;
	}
}
