/*
 * Looks up a rule value for a rule name and an optional document type by invoking the
 * getOrgPreference mashup, and caches each answer in the local session. On a cache miss, the
 * binding file is loaded once under CACHE_KEY and the bound mashup input is built. The rule name
 * and document type are then written into that input before the mashup is invoked and RuleSetValue
 * is read from its output. Errors are logged and give an empty string.
 */
package com.obbenor.webchannel.utilities;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.WCAttributeScope;
import com.obbenor.webchannel.core.binding.IWCXmlBindingSource;
import com.obbenor.webchannel.core.binding.WCXmlBindingFactory;
import com.obbenor.webchannel.core.binding.WCXmlBindingHelper;

import java.util.HashSet;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * This utility class is supposed to be used for obtaining values of business rules implemented in Sterling Commerce
 * Applications using Global Rule Defaults. It extensively relies on a custom mashup called "getOrgPreference".
 */
public class BusinessRuleUtil {
    private static final Logger log = Logger.getLogger(BusinessRuleUtil.class);

    private static final String XML_BINDING_FILE = "BusinessRule_binding.xml";
    private static final String CACHE_KEY = "BusinessRuleUtil";
    private static final String EMPTY_STRING = "";
    private static final String GET_ORG_PREFERENCE_MASHUP_ID = "getOrgPreference";
    private static final String GRD_RULE_SET_FIELD_NAME = "/Rules/@RuleSetFieldName";
    private static final String GRD_DOCUMENT_TYPE = "/Rules/@DocumentType";


    public static String getBusinessRule(String ruleName, IWCContext context) {
        // A null document type still forms part of the cache key; string concatenation turns it
        // into "null", so the key for rule "X" is "BR-Xnull".
        return getBusinessRule(ruleName, null, context);
    }

    public static String getBusinessRule(String ruleName, String documentType, IWCContext context) {
        String result = EMPTY_STRING;
        try {
            // An empty string cached by an earlier call is non-null and is returned as is, so a
            // rule with no value is not queried again in the same session.
            result = (String) context.getWCAttribute("BR-" + ruleName + documentType, WCAttributeScope.LOCAL_SESSION);
            if (result != null)
                return result;
            result = EMPTY_STRING;

            // The binding file is read only when nothing is loaded under CACHE_KEY yet. A load
            // failure throws into the catch below, which leaves the result empty and caches
            // nothing.
            if (!WCXmlBindingHelper.INSTANCE.isBindingInformationLoaded(CACHE_KEY)) {
                boolean isFileLoaded = WCXmlBindingHelper.INSTANCE.loadBindingInformation(CACHE_KEY, XML_BINDING_FILE, BusinessRuleUtil.class);
                if (!isFileLoaded) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("Failed to load Xml binding file: ").append(XML_BINDING_FILE).append(" for cache key: ").append(CACHE_KEY);

                    throw new Exception(sb.toString());
                }
            }

            Stack<IWCXmlBindingSource>ctxStack = WCXmlBindingFactory.getWCContextStack(context);
            Map<String, Element> inputMap = null;
            Map<String, Element> outputMap = null;
            HashSet<String> mashupIds = new HashSet<>();
            mashupIds.add(GET_ORG_PREFERENCE_MASHUP_ID);
            inputMap = WCMashupHelper.getMashupInputs(mashupIds, context);
            @SuppressWarnings("unchecked")
			Map<String, Map<String, String>> valueMapinput = WCMashupHelper.evaluateMashupBindings(CACHE_KEY, inputMap, ctxStack, context);
            // This map holds XPath-to-value pairs for the mashup input. Putting the rule name at
            // /Rules/@RuleSetFieldName replaces any value the bindings produced for that path.
            Map <String, String> valuemapForRuleName = valueMapinput.get(GET_ORG_PREFERENCE_MASHUP_ID);
            valuemapForRuleName.put(GRD_RULE_SET_FIELD_NAME, ruleName);
            if(documentType != null){
                valuemapForRuleName.put(GRD_DOCUMENT_TYPE, documentType);
            }
            // This must run after the overrides above so that the input elements carry them. It
            // must also run before invocation, which sends the populated inputs.
            WCMashupHelper.populateMashupInputs(valueMapinput, inputMap, context);
            outputMap = WCMashupHelper.invokeMashups(inputMap, context);

            Element output = outputMap.get(GET_ORG_PREFERENCE_MASHUP_ID);
            if (output != null)
				result = output.getAttribute("RuleSetValue");
//	            When the mashup returns no output element, the value to be returned is a no-value i.e. EMPTY_STRING  
            context.setWCAttribute("BR-" + ruleName + documentType, result, WCAttributeScope.LOCAL_SESSION);
		} catch (Exception ex) {
			// Nothing is cached on this path, so the next call for the same rule tries the mashup
			// again.
			log.error(ex.getMessage(), ex);
		}
		if (log.isDebugEnabled())
			log.debug("Value of business rule (" + ruleName + ") = " + result);
		return result;
	}
	
}
