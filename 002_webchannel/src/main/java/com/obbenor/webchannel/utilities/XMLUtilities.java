package com.obbenor.webchannel.utilities;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XPath helpers over DOM: evaluating expressions, picking elements, and building the nodes an
 * input XPath names but the document lacks.
 */
public class XMLUtilities {
    private static final Logger log = Logger.getLogger(XMLUtilities.class);
    /** One location step of a path that can be built: a name with an optional position, or an attribute. */
    private static final Pattern STEP = Pattern.compile("(@?[\\w.-]+)(?:\\[(\\d+)\\])?");

    public static Object evaluate(String xpath, Node context, QName returnType) throws XPathExpressionException {
        // A new XPath is made for each call, and no namespace context is set on it.
        return XPathFactory.newInstance().newXPath().evaluate(xpath, context, returnType);
    }

    public static Object evaluateXPath(String xpath, Node context, QName returnType) throws XPathExpressionException {
        return evaluate(xpath, context, returnType);
    }

    public static Node evaluatePath(Node context, String xpath) throws XPathExpressionException {
        return (Node) evaluate(xpath, context, XPathConstants.NODE);
    }

    public static Element getElement(Node context, String xpath) throws XPathExpressionException {
        // The cast throws when the expression selects a node that is not an element, such as an
        // attribute.
        return (Element) evaluate(xpath, context, XPathConstants.NODE);
    }

    public static List<Element> getElements(Node context, String xpath) throws XPathExpressionException {
        NodeList nodes = (NodeList) evaluate(xpath, context, XPathConstants.NODESET);
        List<Element> list = new ArrayList<Element>();
        for (int i = 0; i < nodes.getLength(); i++) {
            // Every node in the set must be an element, or the cast throws.
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    public static List<Element> getChildElements(Element parent, String childName) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Only direct children match, compared by node name including any prefix.
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(childName)) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /** The first element of the expression whose attribute equals the value, compared as a string or as a number. */
    public static Element getElementByAttribute(Node context, String xpath, String attrName, String value,
            boolean isStringValue) throws XPathExpressionException {
        return getElement(context, byAttribute(xpath, attrName, value, isStringValue));
    }

    public static List<Element> getElementsByAttribute(Node context, String xpath, String attrName, String value,
            boolean isStringValue) throws XPathExpressionException {
        return getElements(context, byAttribute(xpath, attrName, value, isStringValue));
    }

    private static String byAttribute(String xpath, String attrName, String value, boolean isStringValue) {
        // A value that contains a single quote is wrapped in double quotes. A number goes in
        // unquoted, so XPath compares numerically and "5" matches "5.0". For example ("Item",
        // "ID", "O'Neil", true) gives Item[@ID="O'Neil"].
        String literal = isStringValue ? (value.indexOf('\'') < 0 ? "'" + value + "'" : "\"" + value + "\"") : value;
        return xpath + "[@" + attrName + "=" + literal + "]";
    }

    public static Element getElementFromString(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Any parse failure is rethrown as an IllegalArgumentException that carries the text.
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("Not an XML element: " + xml, e);
        }
    }

    public static String getXMLDocString(Document doc) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // The output has no XML declaration.
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            log.warn("Cannot write the document", e);
            // On failure the caller still gets text, the node's toString, instead of an exception.
            return String.valueOf(doc);
        }
    }

    /**
     * Creates the elements and the attribute that a simple path names and the element lacks, so that
     * the path then selects a node. A path from the root ("/Order/PriceInfo/@Currency") starts at the
     * element's document element, whose name must match; other paths are relative to the element.
     * Steps may carry a position ("OrderLine[2]"): missing siblings up to it are created. Returns
     * false when the path has a step that cannot be built, such as a predicate or a function.
     */
    public static boolean conformToXPATH(Element element, String xpath) {
        Node current = element;
        String path = xpath.trim();
        if (path.startsWith("/")) {
            // Descendant paths cannot be built.
            if (path.startsWith("//")) {
                return false;
            }
            Element root = element.getOwnerDocument().getDocumentElement();
            // Splitting with a limit of 2 turns "Order/PriceInfo/@Currency" into "Order" and
            // "PriceInfo/@Currency".
            String[] parts = path.substring(1).split("/", 2);
            Matcher m = STEP.matcher(parts[0]);
            // A document has one root, so the first step must name it and carry no position other
            // than 1.
            if (!m.matches() || !m.group(1).equals(root.getNodeName())
                    || (m.group(2) != null && !"1".equals(m.group(2)))) {
                return false;
            }
            current = root;
            // A path of only the root, such as "/Order", leaves nothing to build and returns true.
            path = parts.length > 1 ? parts[1] : "";
        }
        if (path.length() == 0) {
            return true;
        }
        // Empty steps, as in "a//b" or a trailing slash, fail the pattern. Elements already
        // created for earlier steps stay in the document.
        String[] steps = path.split("/");
        for (int i = 0; i < steps.length; i++) {
            Matcher m = STEP.matcher(steps[i]);
            if (!m.matches()) {
                return false;
            }
            String name = m.group(1);
            Element parent = (Element) current;
            if (name.startsWith("@")) {
                // An attribute may only be the last step and cannot carry a position.
                if (i != steps.length - 1 || m.group(2) != null) {
                    return false;
                }
                if (!parent.hasAttribute(name.substring(1))) {
                    // An existing attribute keeps its value, and a new one is empty.
                    parent.setAttribute(name.substring(1), "");
                }
                return true;
            }
            int position = m.group(2) == null ? 1 : Integer.parseInt(m.group(2));
            List<Element> children = getChildElements(parent, name);
            // For example, OrderLine[3] with one existing OrderLine appends two more, after all of
            // the parent's children.
            while (children.size() < position) {
                Element child = parent.getOwnerDocument().createElement(name);
                parent.appendChild(child);
                children.add(child);
            }
            current = children.get(position - 1);
        }
        return true;
    }
}
