package com.obbenor.webchannel.core.binding;

import com.obbenor.webchannel.core.IWCContext;

import java.util.Stack;

public class WCXmlBindingFactory {
	
	/**
	 * This method returns a default binding stack containing the OGNL binding source
	 */
	public static Stack<IWCXmlBindingSource> getDefaultStack() {
		Stack<IWCXmlBindingSource> stack = new Stack<IWCXmlBindingSource>();
		
		// Add OGNL Binding in the binding stack
		IWCXmlBindingSource ognlSource = new OgnlExprEvaluator_BindingSource();
		stack.push(ognlSource);
		
		return stack;
	}
	
	/**
	 * Return a binding stack containing WCContext binding
	 */
	public static Stack<IWCXmlBindingSource> getWCContextStack(IWCContext wcCtx) {
		Stack<IWCXmlBindingSource> stack = new Stack<IWCXmlBindingSource>();
		IWCXmlBindingSource wcCtxSource = new WCContext_BindingSource(wcCtx);
		stack.push(wcCtxSource);
		return stack;
	}
}
