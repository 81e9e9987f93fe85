/*
 * Struts 2 interceptor that, for actions implementing both IWCXmlBindingAware and IWCContextAware,
 * sets the stack from WCXmlBindingFactory.getDefaultStack() before the action runs.
 */
package com.obbenor.webchannel.core.binding;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.obbenor.webchannel.core.IWCContextAware;

import java.util.Stack;

public class WCXmlBindingStackInjectorInterceptor extends AbstractInterceptor {

	private static final long serialVersionUID = 8270120557288646378L;

	@Override
	public String intercept(ActionInvocation invocation) throws Exception {
		// Actions lacking either interface go straight to invoke without a stack.
		if((invocation.getAction() instanceof IWCXmlBindingAware)
			&& (invocation.getAction() instanceof IWCContextAware)){
			IWCXmlBindingAware action = (IWCXmlBindingAware) invocation.getAction();
			Stack<IWCXmlBindingSource> stack = WCXmlBindingFactory.getDefaultStack();
			action.setXmlBindingSourceStack(stack);
			return invocation.invoke();
		}
		return invocation.invoke();
	}

}
