/*
 * Checks that an input string parses as XML and that each of its attributes passes the
 * application's parameter-value validation. getValidInput parses the string and validates the root
 * element's attributes. It then walks child elements recursively through validateChildXMLAtribs,
 * passing each element's attributes to validateXMLAtribs. Attribute names and values are decoded
 * by a lazily built, class-wide percent-and-JavaScript encoder. The attribute checks read the
 * context that getValidInput stores in an instance field. Only attributes are checked, not element
 * text, and the original input is returned when nothing throws.
 */
package com.obbenor.webchannel.core.security.xss.rules;

import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCCodecsManager;
import com.obbenor.security.dv.SCJavaValidationRule;
import com.obbenor.security.dv.SCValidationException;
import com.obbenor.security.dv.SCValidator;
import com.obbenor.security.dv.web.SCUIWebValidationContext;
import com.obbenor.security.dv.web.SCUIWebValidationHelper;
import com.obbenor.webchannel.compat.SCXmlUtils;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.owasp.esapi.Encoder;
import org.owasp.esapi.codecs.Codec;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.reference.DefaultEncoder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * SWCXmlValidationRule validates the input to conform to proper XML format.  If the XML format
 * is not valid, an exception is thrown.
 *
 */
public class SWCXmlValidationRule extends SCJavaValidationRule<SCUIWebValidationContext> {

    private static final Logger log = Logger.getLogger(SWCXmlValidationRule.class);

    // Overides method from SCJavaValidationRule
    public String getValidInput(String context, String input) throws SCValidationException {
      // Logs at debug when enabled, otherwise at info, so each call records its context at one of
      // the two levels.
      if (log.isDebugEnabled()) {
        log.debug("Validating XML-Format for context : " + context);
        } else { 
        log.info("Validating XML-Format for context : " +  context);
        }
        // Stored before the early return so that attribute checks and their canonicalization
        // errors report this call's context.
        this.context = context;
        // Void input, and the literal word null in any letter case (for example "NULL"), are
        // returned without being parsed.
        if (YFCCommon.isVoid(input) || input.equalsIgnoreCase("null"))
            return input;
        SCUIWebValidationContext validationContext = getValidationContext();

        // A null result is treated below as malformed XML.
        Document xmlDoc = SCXmlUtils.getInstance().createFromString(input);

        if (xmlDoc == null) {
            // The key error_input_xml_format is paired with a detail message that includes the
            // full input and the rule name from getName.
            SCValidationException ex = new SCValidationException("error_input_xml_format",
                    "Input does not conform to proper XML format for characters: context=" + context + ", type=" + getName()
                            + ", input=" + input, context);
            throw ex;
        }

        //found the document, validate attributes and attribute values
        NamedNodeMap attribs = xmlDoc.getDocumentElement().getAttributes();

        // Root attributes are checked first; descendants follow depth first.
        validateXMLAtribs(attribs, validationContext);

        validateChildXMLAtribs(xmlDoc.getDocumentElement(), validationContext);

        return input;
    }

    /**
     * Recursively iterate child elements and validates the child attributes and their values.
     * @throws SCValidationException
     */
    private void validateChildXMLAtribs(Element documentElement, SCUIWebValidationContext validationContext)
            throws SCValidationException {

        //need to iterate over and validate each child element
        Iterator<Element> childElems = SCXmlUtils.getInstance().getChildren(documentElement);
        // Each child's attributes are validated before recursing into that child, so the walk is
        // pre-order and its stack depth grows with the document's nesting depth.
        while (childElems.hasNext()) {
            Element elem = childElems.next();
            NamedNodeMap attribs = elem.getAttributes();

            validateXMLAtribs(attribs, validationContext);
            //drill down into nested elements
            validateChildXMLAtribs(elem, validationContext);
        }

    }

    /**
     * Iterates through the xml attributes and validates each canonicalized name, value pair
     * @throws SCValidationException 
     */
    private void validateXMLAtribs(NamedNodeMap attribs, SCUIWebValidationContext validationContext)
            throws SCValidationException {

        // An element with no attributes has length zero, so the loop body never runs.
        for (int i = 0; i < attribs.getLength(); i++) {
            Node n = attribs.item(i);
            // The namespace URI is used raw, not canonicalized, as a rule key below; DOM returns
            // null here for an attribute with no namespace.
            String nodeNamespace = n.getNamespaceURI();
            String name = n.getNodeName();
            String value = n.getNodeValue();
            // The decoded name feeds the error message and, when the namespace has no rules,
            // serves as the rule key.
            name = myCanonicalize(context, name);
            value = myCanonicalize(context, value);

            // The helper and validator are looked up again for every attribute, both by the
            // context's application id.
            SCUIWebValidationHelper helper = SCUIWebValidationHelper.getInstanceFor(validationContext.getApplicationId());
            SCValidator validator = SCValidator.getInstanceFor(validationContext.getApplicationId());

            // validate against the namespace's rules if any exist, otherwise against the attribute name
            ArrayList<ISCValidationRule> rules = validator.getRules(nodeNamespace, "HTTPParameterValue");
            // A null or empty rule list falls back to rules keyed by the attribute name. For
            // example, an attribute id in a namespace that has HTTPParameterValue rules is checked
            // under the namespace, not under id.
            if (rules != null && rules.size() > 0) {
                helper.getValid("HTTP parameter value (Name:" + name + ")", value, nodeNamespace, "HTTPParameterValue",
                        validationContext.getRequest(), validationContext.getResponse());
            } else {
                helper.getValid("HTTP parameter value (Name:" + name + ")", value, name, "HTTPParameterValue",
                        validationContext.getRequest(), validationContext.getResponse());
            }

        }

    }

    public String getSafe(String context, String input) {
        // Returns an empty string for any input.
        return "";
    }

    public String canonicalize(String context, String input) {
        // Returns the input unchanged; decoding is done by myCanonicalize during attribute checks.
        return input;
    }

    /**
     * Canonicalizes the input with the percentage and javascript codecs.
     * @throws SCValidationException if the input cannot be canonicalized
     */
    private String myCanonicalize(String context, String input) throws SCValidationException {
        Encoder encoder = getQueryStringEncoder();
        try {
            return encoder.canonicalize(input);
        } catch (IntrusionException e) {
            // An ESAPI IntrusionException is rethrown as SCValidationException. When called from
            // validateXMLAtribs, the context is the one stored by getValidInput.
            throw new SCValidationException(context + ": Invalid query string. Encoding problem detected.",
                    "Error canonicalizing query string part", e, context);
        }
    }
    
    /**
     * Null until the first canonicalization, then shared by every instance of this rule.
     */
    private static Encoder queryStringEncoder = null;
    private static Encoder getQueryStringEncoder() {
        // Returns without locking once built; otherwise it defers to the synchronized builder.
        if(queryStringEncoder != null) return queryStringEncoder;
        else
            return createAndReturnEncoder();
    }
     
    private static synchronized Encoder createAndReturnEncoder() {
        // Rechecked under the class lock, so the encoder is built only once even when threads race
        // past the unlocked check.
        if(queryStringEncoder != null) return queryStringEncoder;
        ArrayList<Codec> list = new ArrayList<Codec>();
        list.add(SCCodecsManager.getCodec("percentageCodec")); // percentage decoding
        list.add(SCCodecsManager.getCodec("javascriptCodec")); // javascript decoding
        // Codecs are passed in add order, percent then JavaScript, as class names from which
        // DefaultEncoder creates its own instances.
        queryStringEncoder = new DefaultEncoder(list.stream().map(c -> c.getClass().getName()).collect(java.util.stream.Collectors.toList())); // ESAPI 2.2 takes codec class names
        return queryStringEncoder;
    }

    /**
     * Starts empty and is overwritten on each getValidInput call; validateXMLAtribs reads
     * whichever value that call last stored.
     */
    private String context = "";
}
