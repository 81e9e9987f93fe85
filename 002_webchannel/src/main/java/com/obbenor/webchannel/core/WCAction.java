package com.obbenor.webchannel.core;

import com.opensymphony.xwork2.ActionSupport;
import com.obbenor.webchannel.compat.SCXmlUtils;
import com.obbenor.webchannel.utilities.WCUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.interceptor.ServletRequestAware;

/**
 * Base WCAction.  Request/response type action classes used in the WebChannel should inherit from this type
 * and not {@link ActionSupport} directly.
 */
public class WCAction extends ActionSupport implements IWCContextAware, IWCResourceIdAware, ServletRequestAware  {

	private static final long serialVersionUID = -2683632354869471529L;

	/**
	 * The IWCContext that is injected into the action.  Access to it is exposed through setters/getters, 
	 * which allows subclasses to control the IWCContext input if they need to.
	 */	
	protected IWCContext wcContext=null;
	/**
	 * The resourceId of the action.
	 * @see #setResourceId(String)
	 * @see #getResourceId()
	 */
	protected String resourceId;

	/**
	 * The current servlet request.
	 */
	protected HttpServletRequest request = null;

	/**
	 * Setter used for dependency injection.
	 */
	@Override
	public void setWCContext(IWCContext ctx) {
		this.wcContext=ctx;
	}
	
	/**
	 * Getter used for dependency injection.
	 */
	@Override
	public IWCContext getWCContext() {
		return wcContext;
	}
	
	@Override
	public void setResourceId(String id) {
		resourceId = id;
	}

	@Override
	public String getResourceId() {
		return resourceId;
	}

	public SCXmlUtils getXMLUtils() throws InstantiationException, IllegalAccessException {
		return SCXmlUtils.getInstance();
	}
	
	/**
	 * Returns the error message stored in the context; if there is none and the request carries an 
	 * XML exception, the error code in brackets is returned instead.
	 * @return the error message, or an empty string
	 */
	public String getSummaryErrorMessage() {
		// The framework sets the request in setServletRequest. Both the request and wcContext must
		// be non-null before this is called.
		String errorMsg = (String)wcContext.getSCUIContext().getAttribute("WC_ERROR_MSG");
		Exception ex = (Exception)request.getAttribute("SCUI_EXCEPTION_ATTR");
		// The error code from the exception XML is used only when no message is stored. It takes
		// the form "[CODE].".
		if ((ex instanceof APIManager.XMLExceptionWrapper) &&
				(errorMsg == null || errorMsg.length() == 0)) {
			errorMsg = "["+WCUtils.getErrorCodeFromErrorXML(((APIManager.XMLExceptionWrapper)ex).getXML().getDOMNode())+"].";
		}
		// This never returns null. Both null and an empty message become "".
		if (errorMsg == null || errorMsg.length() == 0) {
			errorMsg = "";	
		}
		return errorMsg;
	}
	
	/**
	 * The HttpServletRequest is injected into the action.
	 */
	public void setServletRequest(HttpServletRequest httpServletRequest) {
        this.request = httpServletRequest;
	}
	
	public String getSFLogo(ServletContext servletContext){	
		return WCUtils.getSFLogoURL(this.wcContext,servletContext);
	}
}
