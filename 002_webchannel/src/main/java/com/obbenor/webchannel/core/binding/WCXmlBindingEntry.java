package com.obbenor.webchannel.core.binding;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class represents a single XML binding evaluation statement
 * <p>
 * The Binding evaluation statement is the combination of the following data elements
 * <br><br>
 * 1. Binding Expression <br>
 * 2. XPATH expression 
 */
public class WCXmlBindingEntry {

	/**
	 * Matches empty brackets with optional spaces, such as "[]" or "[ ]", which mark the repeated
	 * step of an XPath.
	 */
	public static final String REPEATING_ELEMENT_REGEX = "\\[\\s*\\]";
	
	private static final Pattern REPEATING_ELEMENT_PATTERN = Pattern.compile(REPEATING_ELEMENT_REGEX);
	
	/**
	 * The binding expression
	 */
	private String bindingExpr;
	
	/**
	 * XPATH expression 
	 */
	private String xpathExpr;
	
	/**
	 * True if syntax of the XPATH expression contains special markers to execute 
	 * this binding for all entries associated with the binding expression. Otherwise false
	 */
	private boolean isRepeatingElementSyntax;

	public WCXmlBindingEntry(String expr, String xpathExpr, boolean isRepeatingElementSyntax) {
		this.bindingExpr = expr;
		this.xpathExpr = xpathExpr;
		this.isRepeatingElementSyntax = isRepeatingElementSyntax;
	}
	
	public String getBindingExpr() {
		return bindingExpr;
	}
	
	public String getXpathExpr() {
		return xpathExpr;
	}
	
	public boolean isRepeatingElementSyntax() {
		return isRepeatingElementSyntax;
	}

	/**
	 * Returns true if the given binding expression or variable is in the repeating element format
	 */
	public static boolean isExprOfRepeatingElementSyntax(String expr) {
		Matcher m = REPEATING_ELEMENT_PATTERN.matcher(expr);
		// find rather than matches, so the marker may appear anywhere in the expression.
		return m.find();
	}	
}
