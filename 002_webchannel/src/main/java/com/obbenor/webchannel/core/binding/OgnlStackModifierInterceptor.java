package com.obbenor.webchannel.core.binding;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.opensymphony.xwork2.interceptor.PreResultListener;
import com.obbenor.webchannel.core.IWCMashupAware;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Interceptor that can be pushed into the core interceptor stack to add the wcAction object to 
 * the ognl value stack for use in ognl expressions
 *
 */
public class OgnlStackModifierInterceptor extends AbstractInterceptor {

	
	private static final long serialVersionUID = 2806643615160647028L;
	
	private final Logger log = Logger.getLogger(OgnlStackModifierInterceptor.class);

	/**
	 * Checks to see if the action is wcaction aware, if so it adds the action to the valueStack for use in the generic 
	 * ognl dispatcher
	 */
	public String intercept(ActionInvocation invocation) throws Exception {
		// Actions that are not IWCMashupAware pass through untouched and get no listener.
		if(!(invocation.getAction() instanceof IWCMashupAware)) {
			return invocation.invoke();
		}
		
		// Register the preResultListener
		registerPreResultListener(invocation);
		IWCMashupAware action = (IWCMashupAware)invocation.getAction();
		Map<String, Object> ctxMap = invocation.getInvocationContext().getContextMap();
		try {
			// Exposes the action under "wcAction" in the invocation context map; the listener
			// below removes that key again.
			ctxMap.put("wcAction", action);
			return invocation.invoke();
		} catch(Exception ex) {
			log.error("Exception while trying to add action into the ognl value stack", ex);
			throw ex;
		}
	}

	/**
	 * This method will register a preResultListener where we can remove the IWCMashup action from the 
	 * ognl value stack
	 * @param invocation
	 */
	private void registerPreResultListener(ActionInvocation invocation) {
		invocation.addPreResultListener(new PreResultListener() {
			
			/**
			 * Here we will remove the action from the Ognl value stack
			 */
			public void beforeResult(ActionInvocation invocation, String resultCode) {
				Map<Object, Object> ctxMap = invocation.getInvocationContext().getContextMap();
				if(ctxMap.containsKey("wcAction")) {
					ctxMap.remove("wcAction");
				}
			}
		});
	}
}
