/*
 * Looks up binding variables by evaluating OGNL expressions against the value stack of the
 * ActionContext bound to the current thread, so it only works while an action context is active.
 */
package com.obbenor.webchannel.core.binding;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.util.ValueStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class is a bridge for the OGNL Expression Evaluation Stack instance
 */
public class OgnlExprEvaluator_BindingSource implements IWCXmlBindingSource {

	public static final String OGNL_EXPR_EVALUATOR_SOURCE_NAME = "ognl";
	
	public String getSourceName() {
		return OGNL_EXPR_EVALUATOR_SOURCE_NAME;
	}

	/**
	 * Delegates the value retrieval to Ognl
	 */
	public String getVariable(String expr) {
		ActionContext aCtx = ActionContext.getContext();
		ValueStack stack = aCtx.getValueStack();
		// findString turns the expression's result into text.
		return (String)stack.findString(expr);
	}

	/**
	 * Delegates the value retrieval to Ognl
	 */
	public List<String> getVariableValues(String variableName) {
		List<String> values = new ArrayList<String>();
		ActionContext aCtx = ActionContext.getContext();
		ValueStack stack = aCtx.getValueStack();
		// A String[] becomes a fixed-size list view that cannot be added to. List elements are
		// copied without checking their type, a single String becomes a one-element list, and any
		// other result, including null, gives an empty list.
		Object retVal = stack.findValue(variableName);
		if (retVal instanceof String[]) {
			values = Arrays.asList((String [])retVal);
		} else if (retVal instanceof List) {
			List retList = (List)retVal;
			List<String> tempList= retList;
			values.addAll(tempList);
		} else if (retVal instanceof String) {
			values.add((String)retVal);
		}
		return values;
	}
}
