/*
 * XWork interceptor that keeps, in the HTTP session, which order a signed-in user is working on
 * and where to return. Before a WCAction runs for a non-guest user, it reads orderHeaderKey,
 * flowID, currency and _r_url_ from the request. When any of the first three is present,
 * manageWCAppFlowSessions creates or refreshes the FlowContext attribute. It then removes that
 * attribute if the action name is absent from the list WCAppFlowSessionHandler loads, and only
 * after both steps invokes the action, so the action sees the updated session.
 */
package com.obbenor.webchannel.common.flow;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.IWCContextAware;
import com.obbenor.webchannel.core.WCAction;
import com.yantra.yfc.util.YFCCommon;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * manage the r'url for cancelling the orders in appflow. Once the users select an order to be edited,
 * or to create an order from same type under same key, it then creates a session variable with new return
 * url details. The session variable is removed for actions not listed in the action definition.
 */
public class WCAppFlowInterceptor extends AbstractInterceptor {
	
	private final Logger log = Logger.getLogger( WCAppFlowInterceptor.class );
	
	public String intercept(ActionInvocation invocation) throws Exception {

        try{
        	if ( invocation.getAction()  instanceof WCAction ) {
	        	invocation.getClass().getName();
	        	IWCContextAware ctxtAware	= ( IWCContextAware )invocation.getAction();
	        	IWCContext wcContext		= ctxtAware.getWCContext();
	        	
	        	// Guest users skip both steps, so their session flow data is neither set nor
	        	// cleared here.
	        	if( !wcContext.isGuestUser() ) {
		       		HttpServletRequest request = wcContext.getSCUIContext().getRequest();
		      		String key =  null;
		      		String type = null;
		      		String currency = null;
		      		String retrunURL = null;
		      		
		       		key = request.getParameter( "orderHeaderKey" );
		      		
		      		type = request.getParameter( "flowID" );
		      		
		      		currency = request.getParameter( "currency" );
		      		
		      		retrunURL = request.getParameter( "_r_url_" );
		      		
		      		// A request carrying only _r_url_ does not trigger the update; a flowID other
		      		// than the order type passes this test but is ignored in
		      		// manageWCAppFlowSessions.
		      		if ( !YFCCommon.isVoid( key ) || !YFCCommon.isVoid( type ) || !YFCCommon.isVoid( currency ) ) {
		      			log.debug("*************** manageWCAppFlowSessions ");
		      			manageWCAppFlowSessions( key, type, currency, retrunURL, wcContext );
		      		}
		      		// This check follows the update step, so an action missing from the list
		      		// removes the flow data even when this same request just stored it; a null or
		      		// empty list removes nothing.
		      		String actionName = invocation.getInvocationContext().getName();
					List actionList = WCAppFlowSessionHandler.getInstance().readActionDefinition();
					if(actionList!=null && actionList.size()>0) {
						if(!actionList.contains(actionName)) {
							log.debug("******************managePostWCAppFlowSessions");
							managePostWCAppFlowSessions(wcContext);
						}
					}
	        	}
        	}
        	
       	}catch( Exception ex ){
       		// The exception is rethrown, so a failure here stops the invocation and the action
       		// never runs.
       		log.error("Exception while trying to read/add flow variables into session", ex );
       		throw ex;
       	}
        return invocation.invoke();
    }
    
	private void manageWCAppFlowSessions( String key, String type, String currency, String retrunURL, IWCContext wcContext ){
		IWCAppFlowData wcAppFlowData = null;
		
		HttpSession session = wcContext.getSCUIContext().getSession();
		
		// An existing object is rewritten only when the key differs, so a later request with the
		// same key but a new _r_url_ keeps the old return URL.
		if(YFCCommon.equals(type, IWCAppFlowTypes.FLOW_TYPE_ORDER)) {
			wcAppFlowData = ( IWCAppFlowData )session.getAttribute( IWCAppFlowTypes.FLOW_TYPE_ORDER_SESSION_KEY );
			
			if(wcAppFlowData==null) {
				
				log.debug("Creating new Session variable ******************"+IWCAppFlowTypes.FLOW_TYPE_ORDER_SESSION_KEY);
				
				wcAppFlowData = new WCAppFlowDataImpl();
 	      		wcAppFlowData.setKey( key );
 	      		wcAppFlowData.setType( type );
	      		wcAppFlowData.setCurrency( currency );
	      		wcAppFlowData.setReturnURL(retrunURL);
	      		session.setAttribute( IWCAppFlowTypes.FLOW_TYPE_ORDER_SESSION_KEY, wcAppFlowData );
				
			} else if( !YFCCommon.equals( wcAppFlowData.getKey(), key )) {
				
				log.debug("Updating Session variable with new data *******NewKey="+key+"*******OldKey="+wcAppFlowData.getKey());
				
				wcAppFlowData.setKey(key);
	      		wcAppFlowData.setType(type);
	      		wcAppFlowData.setCurrency(currency);
	      		wcAppFlowData.setReturnURL(retrunURL);
			}
		}
	}
	
	/**
	 * Removes only the order flow attribute; other session data is left as it is.
	 */
	private void managePostWCAppFlowSessions( IWCContext wcContext ){
		HttpSession session = wcContext.getSCUIContext().getSession();
		
		if(session.getAttribute(IWCAppFlowTypes.FLOW_TYPE_ORDER_SESSION_KEY)!=null) {
			log.debug("Cleaning the session variable ******************"+IWCAppFlowTypes.FLOW_TYPE_ORDER_SESSION_KEY);
			session.removeAttribute( IWCAppFlowTypes.FLOW_TYPE_ORDER_SESSION_KEY );	
		}
		
    }
}
