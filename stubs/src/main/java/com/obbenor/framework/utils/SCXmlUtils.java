// Stand-in for the platform's DOM and XPath helpers.
package com.obbenor.framework.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SCXmlUtils {

    private static final SCXmlUtils instance = new SCXmlUtils();
    private static final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

    public static SCXmlUtils getInstance() {
        return instance;
    }

    public static synchronized DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
        return factory.newDocumentBuilder();
    }

    private static Document parse(InputSource in) {
        try {
            return getDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot parse XML: " + e.getMessage(), e);
        }
    }

    // Text that is not XML gives null: SWCXmlValidationRule reads null as a format error.
    public static Document createFromString(String xml) {
        try {
            return getDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return null;
        }
    }

    public static Document createFromFileOrUrl(String url) throws Exception {
        File f = new File(url);
        return getDocumentBuilder().parse(f.exists() ? f.toURI().toString() : url);
    }

    public static Document createFromStream(InputStream in) {
        return parse(new InputSource(in));
    }

    public static Document createDocument(String rootName) {
        try {
            Document doc = getDocumentBuilder().newDocument();
            doc.appendChild(doc.createElement(rootName));
            return doc;
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serialize(Node node, Writer writer) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.transform(new DOMSource(node), new StreamResult(writer));
    }

    public static void write2File(Document document, String fileName) throws Exception {
        writeXml(document, new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"), true);
    }

    public static void write2File(Element element, String fileName) throws Exception {
        write2File(getCopy(element).getOwnerDocument(), fileName);
    }

    public static String getString(Document document) {
        StringWriter w = new StringWriter();
        writeXml(document, w, false);
        return w.toString();
    }

    public static String getString(Element element) {
        StringWriter w = new StringWriter();
        writeXml(element, w, false);
        return w.toString();
    }

    public static void writeXml(Document document, Writer writer, boolean closeWriter) {
        if (!writeXml(document.getDocumentElement(), writer, closeWriter)) {
            throw new IllegalStateException("Cannot write XML document");
        }
    }

    // Returns false when the element cannot be written.
    public static boolean writeXml(Element element, Writer writer, boolean closeWriter) {
        try {
            serialize(element, writer);
            if (closeWriter) {
                writer.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasAttribute(Element element, String name) {
        return element != null && element.hasAttribute(name);
    }

    public static String getAttribute(Element element, String name) {
        return element == null ? null : element.getAttribute(name);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static int getIntAttribute(Element element, String name) {
        return getIntAttribute(element, name, 0);
    }

    public static int getIntAttribute(Element element, String name, int defaultValue) {
        String v = getAttribute(element, name);
        return isBlank(v) ? defaultValue : Integer.parseInt(v.trim());
    }

    public static long getLongAttribute(Element element, String name) {
        return getLongAttribute(element, name, 0);
    }

    public static long getLongAttribute(Element element, String name, long defaultValue) {
        String v = getAttribute(element, name);
        return isBlank(v) ? defaultValue : Long.parseLong(v.trim());
    }

    public static double getDoubleAttribute(Element element, String name) {
        return getDoubleAttribute(element, name, 0);
    }

    public static double getDoubleAttribute(Element element, String name, double defaultValue) {
        String v = getAttribute(element, name);
        return isBlank(v) ? defaultValue : Double.parseDouble(v.trim());
    }

    public static boolean getBooleanAttribute(Element element, String name) {
        return getBoolean(getAttribute(element, name));
    }

    public static boolean getBooleanAttribute(Element element, String name, boolean defaultValue) {
        String v = getAttribute(element, name);
        return isBlank(v) ? defaultValue : getBoolean(v);
    }

    // "Y" and "true" (any case) are true.
    public static boolean getBoolean(String value) {
        return "Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }

    public static void setAttribute(Element element, String name, String value) {
        element.setAttribute(name, value);
    }

    public static void setAttribute(Element element, String name, int value) {
        element.setAttribute(name, String.valueOf(value));
    }

    public static void setAttribute(Element element, String name, long value) {
        element.setAttribute(name, String.valueOf(value));
    }

    public static void setAttribute(Element element, String name, double value) {
        element.setAttribute(name, String.valueOf(value));
    }

    public static void setAttribute(Element element, String name, float value) {
        element.setAttribute(name, String.valueOf(value));
    }

    public static void setAttribute(Element element, String name, boolean value) {
        element.setAttribute(name, value ? "Y" : "N");
    }

    public static void setAttributes(Element fromElement, Element toElement) {
        setAttributes(fromElement, toElement, false);
    }

    public static void setAttributes(Element fromElement, Element toElement, boolean clearToElement) {
        if (clearToElement) {
            NamedNodeMap old = toElement.getAttributes();
            while (old.getLength() > 0) {
                toElement.removeAttributeNode((Attr) old.item(0));
            }
        }
        mergeAttributes(fromElement, toElement, false);
    }

    // With checkHasAttributeInTarget, attributes the target already has are kept.
    public static void mergeAttributes(Element fromEle, Element toEle, boolean checkHasAttributeInTarget) {
        NamedNodeMap attrs = fromEle.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            if (!checkHasAttributeInTarget || !toEle.hasAttribute(a.getNodeName())) {
                toEle.setAttribute(a.getNodeName(), a.getNodeValue());
            }
        }
    }

    public static void mergeElement(Element fromElement, Element toElement, boolean checkHasAttributeInTarget) {
        mergeAttributes(fromElement, toElement, checkHasAttributeInTarget);
        for (Element child : getChildren(fromElement, null)) {
            importElement(toElement, child);
        }
    }

    public static Iterator<Element> getChildren(Element element) {
        return getChildren(element, null).iterator();
    }

    // A null childName takes every child element; a null element has none.
    public static ArrayList<Element> getChildren(Element element, String childName) {
        ArrayList<Element> list = new ArrayList<Element>();
        for (Node n = element == null ? null : element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (childName == null || childName.equals(n.getNodeName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    public static Element createChild(Element parentElement, String childName) {
        Element child = parentElement.getOwnerDocument().createElement(childName);
        parentElement.appendChild(child);
        return child;
    }

    public static Element importElement(Element parentEle, Element ele2beImported) {
        Node copy = parentEle.getOwnerDocument().importNode(ele2beImported, true);
        parentEle.appendChild(copy);
        return (Element) copy;
    }

    // The copy becomes the document element when the document has none yet.
    public static Element importElement(Document parentDoc, Element ele2beImported) {
        Element root = parentDoc.getDocumentElement();
        if (root != null) {
            return importElement(root, ele2beImported);
        }
        return (Element) parentDoc.appendChild(parentDoc.importNode(ele2beImported, true));
    }

    public static Element getChildElement(Element parentEle, String childName) {
        ArrayList<Element> list = getChildren(parentEle, childName);
        return list.isEmpty() ? null : list.get(0);
    }

    public static Element getChildElement(Element parentEle, String childName, boolean createIfNotExists) {
        Element e = getChildElement(parentEle, childName);
        return e == null && createIfNotExists ? createChild(parentEle, childName) : e;
    }

    public static Element getFirstChildElement(Element parentEle) {
        return getChildElement(parentEle, null);
    }

    public static Element getLastChildElement(Element parentEle) {
        ArrayList<Element> list = getChildren(parentEle, null);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    // A deep copy as the document element of a new document, so absolute XPaths work on it.
    public static Element getCopy(Element element) {
        Document doc;
        try {
            doc = getDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        return importElement(doc, element);
    }

    private static Object evaluate(Node node, String xpath, javax.xml.namespace.QName type) {
        try {
            return XPathFactory.newInstance().newXPath().evaluate(xpath, node, type);
        } catch (XPathExpressionException e) {
            throw new IllegalArgumentException("Bad XPath " + xpath, e);
        }
    }

    public static Element getXpathElement(Node node, String xpath) {
        return (Element) evaluate(node, xpath, XPathConstants.NODE);
    }

    public static String getXpathAttribute(Node node, String xpath) {
        Node n = (Node) evaluate(node, xpath, XPathConstants.NODE);
        return n == null ? null : n.getNodeValue();
    }

    // Callers write paths under the given element with a leading slash ("/OrderLine" on
    // <OrderLines>), so a single leading slash is read relative to the element.
    public static ArrayList<Element> getElements(Element element, String expression) {
        ArrayList<Element> list = new ArrayList<Element>();
        if (element == null) {
            return list;
        }
        String path = expression.startsWith("/") && !expression.startsWith("//") ? "." + expression : expression;
        NodeList nodes = (NodeList) evaluate(element, path, XPathConstants.NODESET);
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    public static ArrayList<Element> getElementsByAttribute(Element element, String expression, String attrName, String value) {
        ArrayList<Element> list = new ArrayList<Element>();
        for (Element e : getElements(element, expression)) {
            if (e.getAttribute(attrName).equals(value)) {
                list.add(e);
            }
        }
        return list;
    }

    public static Element getElementByAttribute(Element element, String expression, String attrName, String value) {
        ArrayList<Element> list = getElementsByAttribute(element, expression, attrName, value);
        return list.isEmpty() ? null : list.get(0);
    }
}
