package com.obbenor.webchannel.core.binding;

import com.obbenor.webchannel.utilities.XMLUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * This utility class evaluates given collection of XML binding entries using the binding variables list passed.
 */
public class WCXmlBindingEntryEvaluator {

	private static final Logger log = Logger.getLogger(WCXmlBindingEntryEvaluator.class);
	
	/* Binding variable list*/
	private Stack<IWCXmlBindingSource> bStack;
	
	/**
	 * Caches evaluated expressions, and also the elements found or created per indexed path, for
	 * the life of this evaluator.
	 */
	private Map<String /*Binding Expression*/, Object /*Binding value*/> bValueMap = 
		new HashMap<String, Object>();
	
	public WCXmlBindingEntryEvaluator(Stack<IWCXmlBindingSource> stack) {
		this.bStack = stack;
	}

	/**
	 * Returns a hash map for all XPATH expression and evaluated values.
	 * This method will consider the repeating element syntax of the XPATH expression 
	 */
	public Map<String, String> evaluate(List<WCXmlBindingEntry> bEntries, Element mashupInput){
		Map<String, String> retMap = new LinkedHashMap<String, String>();
		// Locks the entry list so concurrent evaluators do not iterate it while it is being
		// changed.
		synchronized(bEntries) {
			for (WCXmlBindingEntry entry : bEntries) {
				if (entry.isRepeatingElementSyntax()) {
					retMap.putAll(processRepeatingElement(entry, mashupInput));
					continue;
				}
				String xpathExpr = entry.getXpathExpr();
				String expr = entry.getBindingExpr();
				// A cached value is reused before the sources are asked again.
				String value = (String) bValueMap.get(expr);
				if (value == null){
					value = evaluateAgainstStack(expr);
				}
				// Entries whose expression resolves to nothing are left out of the result.
				if (value != null) {
					retMap.put(xpathExpr, value);
				}
			}
		}
		return retMap;
	}

	/**
	 * Handles binding entries for repeating elements. 
	 */
	private Map<String, String> processRepeatingElement(WCXmlBindingEntry entry, Element mashupInput) {
		String expr = entry.getBindingExpr();
		String xpathExpr = entry.getXpathExpr();				
		List<String> values = getVariableValues(expr);
		return evaluateRepeatingElements(xpathExpr, mashupInput, values);
	}

	/**
	 * Evaluate the given binding expression (variable) against available XML Binding sources
	 */
	private String evaluateAgainstStack(String expr) {
		for (IWCXmlBindingSource source : bStack) {
			String value = source.getVariable(expr);
			if (value == null) {
				continue;
			}
			bValueMap.put(expr, value);
			if (log.isDebugEnabled()) {
				log.debug("Expr: " + expr + " evaluated to value: " + value);
			}
			return value;		
		}
		return null;
	}
	
	/**
	 * Lookup all XML Binding Sources and return the values of the requested expression. 
	 * This method will be hitting underlying resources to return more than one value only if the 
	 * XML binding variable name follows repeating element syntax
	 */
	private List<String> getVariableValues(String expr) {
		List<String> values = new ArrayList<String>();
		for (IWCXmlBindingSource source : bStack) {
			List<String> retList = source.getVariableValues(expr);
			if (retList == null) {
				continue;
			}
			values.addAll(retList);
			// Only the first source returning a non-null list is used; one that throws
			// UnsupportedOperationException aborts the lookup.
			break;
		}
		return values;		
	}
	
	
	private Map<String, String> evaluateRepeatingElements(String xpathExpr, Element mashupInput, List<String> values) {
		
		Map<String, String> retMap = new HashMap<String, String>();		
		
		try {
			int entrySize = values.size();
			if (entrySize <= 0) {
				return retMap;
			}
			// Splits at the first marker only, e.g. "/A/B[]/@C" gives "/A/B" and "/@C", producing
			// "/A/B[1]/@C", "/A/B[2]/@C" and so on.
			String [] xpaths = xpathExpr.split(WCXmlBindingEntry.REPEATING_ELEMENT_REGEX, 2);
			
			String preIdentifier = xpaths[0];//Parent XPATH expression 
			String postIdentifier = xpaths[1];//Remaining XPATH expression till the end of the XPATH expression
			
			List<Element> repeatingElements = getRepeatingElements(preIdentifier, entrySize, mashupInput);
			int index = 0;
			for (Element rElement : repeatingElements) {
				String exprValue = values.get(index);
				// A null value skips its element and advances index.
				if (exprValue == null) {
					index++;
					continue;
				}
				
				String relativeChildPath = postIdentifier.startsWith("/") ? postIdentifier.substring(1) : postIdentifier;
				if (!XMLUtilities.conformToXPATH(rElement, relativeChildPath)) {
					log.warn("Cannot conform repeating element: " + rElement + " to child path: " + relativeChildPath);
				}
				StringBuilder repeatingXpathExpr = new StringBuilder(preIdentifier);
				repeatingXpathExpr = repeatingXpathExpr.append("[").append(++index).append("]").append(postIdentifier);
				
				retMap.put(repeatingXpathExpr.toString(), exprValue);				
			}
		} catch (Throwable t) {
			log.error("Error while evaluating repeating elements for xpath expression: " + xpathExpr, t);
		}
		return retMap;
	}

	private List<Element> getRepeatingElements(String reXpath, int noOfElements, Element mashupInput) {
		List<Element> retList = new ArrayList<Element>();
		try {
			// XPath positions are 1-based; missing elements are created through conformToXPATH and
			// cached by their indexed path.
			for (int i = 1; i <= noOfElements; i++) {
				String oneElementPath = new StringBuilder(reXpath).append("[").append(i).append("]").toString();
				Object reObj = bValueMap.get(oneElementPath);
				if (reObj != null) {
					retList.add((Element)reObj);
				} else {
					Element oneElement = (Element) XMLUtilities.evaluatePath(mashupInput, oneElementPath);
					if (oneElement == null) {
						if (log.isDebugEnabled()) {
							log.debug("Repeating element not present in the input document. Creating: " + oneElementPath);
						}
						if (!XMLUtilities.conformToXPATH(mashupInput, oneElementPath)) {
							log.warn("Cannot conform mashup input: " + mashupInput + " to XPATH: " + oneElementPath);
						}
						oneElement = (Element) XMLUtilities.evaluatePath(mashupInput, oneElementPath);
					}
					retList.add(oneElement);
					bValueMap.put(oneElementPath, oneElement);
				}
			}
		} catch (Throwable t) {
			log.error("Error while retrieving/creating repeating elements for expression: " + reXpath, t);
		}
		return retList;
	}
}
