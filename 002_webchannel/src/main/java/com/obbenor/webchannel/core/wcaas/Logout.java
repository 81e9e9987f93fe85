/*
 * Ends a user's session as a Struts action. execute takes the storefront id from the web channel
 * context, sets a flag attribute on the request, then invalidates the HTTP session and returns
 * "success". The storefront id stays on the action, so the result can still read it through either
 * getter after the session is gone.
 */
package com.obbenor.webchannel.core.wcaas;

import com.obbenor.webchannel.core.WCAction;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.interceptor.ServletRequestAware;

public class Logout extends WCAction implements ServletRequestAware {

	private static final Logger log = Logger.getLogger(Logout.class);
	private HttpServletRequest request;
	private String sfId;

	public String getStorefrontId() {
		return this.sfId;
	}

	@Override
	public void setServletRequest(final HttpServletRequest request) {
		this.request = request;
	}

	public String execute() throws Exception {

		this.sfId = getWCContext().getStorefrontId();

		request.setAttribute("SCUI_SKIP_ADDING_ADDITIONAL_PARAMETERS", "Y");

		// Invalidate the session to drop all of its attributes.
		request.getSession().invalidate();
		return "success";
	}

	public String getSfId() {
		return sfId;
	}

	/**
	 * Needs the request that setServletRequest injected first. Logs the parameter count at info
	 * level, then each key with its value.
	 */
	protected void printRequestParams() {

		@SuppressWarnings("rawtypes")
		final Map reqMap = request.getParameterMap();
		log.info("Request param count=" + reqMap.size());
		@SuppressWarnings("rawtypes")
		final Iterator it = reqMap.keySet().iterator();
		while (it.hasNext()) {
			final String key = (String) it.next();
			final Object value = reqMap.get(key);
			log.info("Request params:");
			log.info("\tKey=" + key + "\t" + " value=" + value);
		}
	}
}
