/*
 * While the request's context builder flags its storefront for validation, the validator looks the
 * storefront up through the getStorefrontInfo mashup, using the builder's storefront-id as the
 * organization code. On success it clears the flag and stores the builder back. If the input
 * cannot be built or the mashup returns an error, it forwards to the configured error page and
 * resets the builder. On login, a WCC_STOREFRONT_ID attribute fills in the builder's storefront-id
 * when it has none.
 */
package com.obbenor.webchannel.core.storefront;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.security.SCUISecurityResponse;
import com.obbenor.ui.web.platform.extensions.ISCUIRequestValidator;
import com.obbenor.webchannel.core.IWCContextBuilder;
import com.obbenor.webchannel.core.context.WCContextHelper;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionEvent;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Checks whether the given storefront is valid. If it is not, the request is directed to
 * the Error Page (configured by the init parameter wc-storefront-errorpage)
 * Uses the mashup "getStorefrontInfo" to check for storefront validity. If this mashup invocation
 * raises an exception, then the storefront is assumed to be invalid
 */
public class WCStorefrontValidator implements ISCUIRequestValidator{

	private static final Logger log = Logger.getLogger(WCStorefrontValidator.class);
	
	/**
	 * A shared allow response with no target page, returned both when validation is off and when
	 * the storefront passes.
	 */
	private static final SCUISecurityResponse DEFAULT_RESPONSE = new SCUISecurityResponse(true,null);
	
	@Override
	public void init(ServletContext servletContext) {
	}

	@Override
	public void init() {
	}

	@Override
	public SCUISecurityResponse validate(SCUIContext uiContext) {
		
		IWCContextBuilder builder = WCContextHelper.getBuilder(uiContext.getRequest(), uiContext.getResponse());
		if(builder.validateStorefront()) {
			Element inputEl;
			Map<String, String> valueMap = new HashMap<String, String>();
			//key is 'xpath', value is mashup parameter's default value
			valueMap.put("/Organization/@OrganizationCode", builder.getStorefrontId());
			try {
				inputEl = WCMashupHelper.getMashupInput("getStorefrontInfo", valueMap, uiContext);
				// The returned node is never inspected; a storefront counts as valid just by
				// reaching the next line, because failures surface as the exceptions caught below.
				Node resp = (Node) WCMashupHelper.invokeMashup("getStorefrontInfo", inputEl, uiContext);
					// Clearing the flag and storing the builder back keeps the mashup from being
					// invoked again for this builder.
					builder.setValidateStorefront(false);
					WCContextHelper.setBuilder(uiContext.getRequest(), builder);
					return DEFAULT_RESPONSE;
			} catch (WCMashupHelper.CannotBuildInputException cbex) {
				log.warn("Exception while trying to build the input for storefront validation", cbex);
				return this.getErrorResponse(uiContext);
			}catch (APIManager.XMLExceptionWrapper ex) {
				log.warn("Mashup invocation returned an error response", ex.getCause());
				return this.getErrorResponse(uiContext);
			}
			
		}
		
		return DEFAULT_RESPONSE;
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event) {
	}

	@Override
	public void handleLogin(SCUIContext uiContext) {
		String sfId = (String) uiContext.getAttribute("WCC_STOREFRONT_ID");
		IWCContextBuilder builder = WCContextHelper.getBuilder(uiContext.getRequest(), uiContext.getResponse());
		// A storefront-id already on the builder is kept; the attribute only fills an empty one.
		if(builder.getStorefrontId() == null && sfId != null) {
			builder.setStorefrontId(sfId);
			WCContextHelper.setBuilder(uiContext.getRequest(), builder);
		}
	}
	
	/**
	 * Builds a deny response that forwards to the wc-storefront-errorpage init parameter, then
	 * resets the builder held for the request.
	 */
	private SCUISecurityResponse getErrorResponse(SCUIContext ctx) {
		String sfErrorPage = ctx.getServletContext().getInitParameter("wc-storefront-errorpage");
		if(log.isDebugEnabled()) {
			log.debug("Storefront is invalid. Taking to error page: " + sfErrorPage);
		}
		SCUISecurityResponse error=new SCUISecurityResponse(false, sfErrorPage);
		error.setForwardURL(sfErrorPage);
		WCContextHelper.resetBuilder(ctx.getRequest());
		return error;
	}

}
