/*
 * Provides XML helpers (building, parsing, writing and reading or changing element attributes)
 * through one shared object whose instance methods forward to same-named static methods of
 * com.obbenor.framework.utils.SCXmlUtils. Callers get the object from getInstance() and call its
 * methods in any order, since this class keeps no fields beyond the singleton reference. Each
 * forwarding method first calls getWrappedInstance(), so the framework class's getInstance() runs
 * before every static call. Arguments and return values pass through unchanged, and checked
 * exceptions pass through only where this class declares them.
 */
package com.obbenor.webchannel.compat;

import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Backward compatibility class for providing XML related utility functions.
 * Each method delegates to the framework SCXmlUtils class.
 */ 
public class SCXmlUtils {
    /**
     * Created once, when the class initializes, and returned by every getInstance() call; the
     * class holds no other state, so any other instance made through the implicit constructor
     * behaves the same.
     */
    private static final SCXmlUtils instance = new SCXmlUtils();
    
    /**
     * Asks the framework class for its own instance on each call instead of caching it here, so
     * this wrapper relies on whatever that getInstance() returns at the time.
     */
    private static com.obbenor.framework.utils.SCXmlUtils getWrappedInstance() {
    	com.obbenor.framework.utils.SCXmlUtils instance = com.obbenor.framework.utils.SCXmlUtils.getInstance();
    	return instance;
    }
    
    /**
     * Always hands back the object created at class initialization.
     */
    public static SCXmlUtils getInstance() {
		return instance;
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#getDocumentBuilder()
     */
	public synchronized DocumentBuilder getDocumentBuilder()
			throws ParserConfigurationException, FactoryConfigurationError {
		// The synchronized modifier locks this wrapper instance, so it orders only callers that go
		// through the same compat object; code calling the framework's static getDocumentBuilder()
		// directly is not ordered by this lock.
		getWrappedInstance();
		return com.obbenor.framework.utils.SCXmlUtils.getDocumentBuilder();
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#createFromString(String)
     */
	public Document createFromString(String xmlStr) {
		// Declares no checked exception, so any parse failure reaches the caller either as an
		// unchecked exception or through the framework method's return value.
		getWrappedInstance();
		return com.obbenor.framework.utils.SCXmlUtils.createFromString(xmlStr);
	}
	
	/**
	 * @see com.obbenor.framework.utils.SCXmlUtils#createFromFileOrUrl(String)
	 */
    public Document createFromFileOrUrl(String url) throws Exception {
		// Declares Exception, so any failure while reading the file or URL reaches the caller
		// unchanged.
		getWrappedInstance();
		return com.obbenor.framework.utils.SCXmlUtils.createFromFileOrUrl(url);
	}
    
    /**
	 * @see com.obbenor.framework.utils.SCXmlUtils#createFromStream(InputStream)
	 */
    public Document createFromStream(InputStream inputStream) {
		// The stream is passed straight through; this method neither reads it itself nor closes
		// it.
		getWrappedInstance();
		return com.obbenor.framework.utils.SCXmlUtils.createFromStream(inputStream);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#write2File(Document, String)
     */
    public void write2File(Document document, String fileName) throws Exception {
    	// Declares Exception, so a failure while writing the file reaches the caller unchanged.
    	getWrappedInstance();
		com.obbenor.framework.utils.SCXmlUtils.write2File(document, fileName);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#write2File(Element, String)
     */
    public void write2File(Element element, String fileName) throws Exception {
		// Same as the Document overload but writes an Element; which overload runs depends on the
		// argument's static type at compile time.
		getWrappedInstance();
		com.obbenor.framework.utils.SCXmlUtils.write2File(element, fileName);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#getString(Document)
     */
    public String getString(Document document) {
		// Returns the framework's text form of the whole document without changing it.
		getWrappedInstance();
		return com.obbenor.framework.utils.SCXmlUtils.getString(document);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#getString(Element)
     */
    public String getString(Element element) {
		// Element form of getString; a variable typed as Document selects the other overload.
		getWrappedInstance();
		return com.obbenor.framework.utils.SCXmlUtils.getString(element);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#writeXml(Document, Writer, boolean)
     */
    public void writeXml(Document document, Writer writer, boolean closeWriter) {
		// Returns nothing, while the Element overload returns a boolean; closeWriter is forwarded
		// unchanged, so whether the writer is closed is decided by the framework method.
		getWrappedInstance();
		com.obbenor.framework.utils.SCXmlUtils.writeXml(document, writer, closeWriter);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#writeXml(Element, Writer, boolean)
     */
    public boolean writeXml(Element element, Writer writer, boolean closeWriter) {
		// Forwards the framework's boolean result unchanged.
		getWrappedInstance();
		return com.obbenor.framework.utils.SCXmlUtils.writeXml(element, writer, closeWriter);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#hasAttribute(Element, String)
     */
    public boolean hasAttribute(Element element, String attributeName) {
		getWrappedInstance();
		return com.obbenor.framework.utils.SCXmlUtils.hasAttribute(element, attributeName);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#getAttribute(Element, String)
     */
    public String getAttribute(Element element, String attributeName) {
		getWrappedInstance();
		return com.obbenor.framework.utils.SCXmlUtils.getAttribute(element, attributeName);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#getIntAttribute(Element, String)
     */
    public int getIntAttribute(Element element, String attributeName) {
		// Has no fallback parameter here, so the framework method alone decides what happens when
		// the attribute is missing or not numeric.
		getWrappedInstance();
		return com.obbenor.framework.utils.SCXmlUtils.getIntAttribute(element, attributeName);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#getIntAttribute(Element, String, int)
     */
    public int getIntAttribute(Element element, String attributeName, int defaultRetValue) {
		// Forwards the caller's default unchanged, for example getIntAttribute(e, "Qty", 0) passes
		// 0 to the framework method.
		getWrappedInstance();
		return com.obbenor.framework.utils.SCXmlUtils.getIntAttribute(element, attributeName, defaultRetValue);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#getLongAttribute(Element, String)
     */
    public long getLongAttribute(Element element, String attributeName) {
		// Long form of the attribute read, with no fallback parameter here.
		getWrappedInstance();
		return com.obbenor.framework.utils.SCXmlUtils.getLongAttribute(element, attributeName);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#getLongAttribute(Element, String, long)
     */
    public long getLongAttribute(Element element, String attributeName, long defaultRetValue) {
		// Forwards defaultRetValue unchanged as a long.
		getWrappedInstance();
		return com.obbenor.framework.utils.SCXmlUtils.getLongAttribute(element, attributeName, defaultRetValue);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#getDoubleAttribute(Element, String)
     */
    public double getDoubleAttribute(Element element, String attributeName) {
		getWrappedInstance();
		return com.obbenor.framework.utils.SCXmlUtils.getDoubleAttribute(element, attributeName);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#getDoubleAttribute(Element, String, double)
     */
    public double getDoubleAttribute(Element element, String attributeName, double defaultRetValue) {
		// Double form of the attribute read, with the caller's default forwarded unchanged.
		getWrappedInstance();
		return com.obbenor.framework.utils.SCXmlUtils.getDoubleAttribute(element, attributeName, defaultRetValue);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#getBooleanAttribute(Element, String)
     */
    public boolean getBooleanAttribute(Element element, String attributeName) {
		getWrappedInstance();
		getWrappedInstance();
		return com.obbenor.framework.utils.SCXmlUtils.getBooleanAttribute(element, attributeName);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#getBooleanAttribute(Element, String, boolean)
     */
    public boolean getBooleanAttribute(Element element, String attributeName, boolean defaultRetValue) {
		// Forwards defaultRetValue unchanged.
		getWrappedInstance();
		return com.obbenor.framework.utils.SCXmlUtils.getBooleanAttribute(element, attributeName, defaultRetValue);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#getBoolean(String)
     */
    public boolean getBoolean(String value) {
		// Turns a plain string into a boolean through the framework method; no element is
		// involved.
		getWrappedInstance();
		return com.obbenor.framework.utils.SCXmlUtils.getBoolean(value);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#setAttribute(Element, String, String)
     */
    public void setAttribute(Element element, String attributeName, String attributeValue) {
		// Java picks the setAttribute overload by the static type of the third argument:
		// setAttribute(e, "Qty", 5) selects the int form, 5L the long form, 5.0 the double form,
		// 5.0f the float form and true the boolean form.
		getWrappedInstance();
		com.obbenor.framework.utils.SCXmlUtils.setAttribute(element, attributeName, attributeValue);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#setAttribute(Element, String, int)
     */
    public void setAttribute(Element element, String attributeName, int attributeValue) {
		// Int form; each numeric overload forwards to the framework overload of the same parameter
		// type.
		getWrappedInstance();
		com.obbenor.framework.utils.SCXmlUtils.setAttribute(element, attributeName, attributeValue);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#setAttribute(Element, String, long)
     */
    public void setAttribute(Element element, String attributeName, long attributeValue) {
		getWrappedInstance();
		com.obbenor.framework.utils.SCXmlUtils.setAttribute(element, attributeName, attributeValue);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#setAttribute(Element, String, double)
     */
    public void setAttribute(Element element, String attributeName, double attributeValue) {
		getWrappedInstance();
		com.obbenor.framework.utils.SCXmlUtils.setAttribute(element, attributeName, attributeValue);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#setAttribute(Element, String, float)
     */
    public void setAttribute(Element element, String attributeName, float attributeValue) {
		getWrappedInstance();
		// Float form; a float argument matches this overload exactly rather than widening to
		// double.
		com.obbenor.framework.utils.SCXmlUtils.setAttribute(element, attributeName, attributeValue);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#setAttribute(Element, String, boolean)
     */
    public void setAttribute(Element element, String attributeName, boolean attributeValue) {
		getWrappedInstance();
		com.obbenor.framework.utils.SCXmlUtils.setAttribute(element, attributeName, attributeValue);
	}
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#setAttributes(Element, Element)
     */
    public void setAttributes(Element fromElement, Element toElement) {
		getWrappedInstance();
		// Argument order matters: attributes go from the first element to the second.
		com.obbenor.framework.utils.SCXmlUtils.setAttributes(fromElement, toElement);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#setAttributes(Element, Element, boolean)
     */
    public void setAttributes(Element fromElement, Element toElement, boolean clearToElement) {
		getWrappedInstance();
		// clearToElement is forwarded unchanged, so its effect on the target's existing attributes
		// is decided by the framework method.
		com.obbenor.framework.utils.SCXmlUtils.setAttributes(fromElement, toElement, clearToElement);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#getChildren(Element)
     */
    public Iterator getChildren(Element element) {
		getWrappedInstance();
		// Returns a raw Iterator, so callers must cast each item themselves; the two-argument
		// overload returns a raw ArrayList instead.
		return com.obbenor.framework.utils.SCXmlUtils.getChildren(element);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#createChild(Element, String)
     */
    public Element createChild(Element parentElement, String childName) {
		getWrappedInstance();
		// Returns the element produced by the framework method for the given parent and child
		// name.
		return com.obbenor.framework.utils.SCXmlUtils.createChild(parentElement, childName);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#importElement(Element, Element)
     */
    public Element importElement(Element parentEle, Element ele2beImported) {
		getWrappedInstance();
		// Takes a parent Element; the overload below takes a parent Document, and the static type
		// of the first argument selects between them.
		return com.obbenor.framework.utils.SCXmlUtils.importElement(parentEle, ele2beImported);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#importElement(Document, Element)
     */
    public Element importElement(Document parentDoc, Element ele2beImported) {
		getWrappedInstance();
		// Document form of importElement; a variable typed as Element selects the overload above.
		return com.obbenor.framework.utils.SCXmlUtils.importElement(parentDoc, ele2beImported);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#getChildElement(Element, String)
     */
    public Element getChildElement(Element parentEle, String childName) {
		getWrappedInstance();
		// Two-argument form, with no createIfNotExists flag passed.
		return com.obbenor.framework.utils.SCXmlUtils.getChildElement(parentEle, childName);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#getChildElement(Element, String, boolean)
     */
    public Element getChildElement(Element parentEle, String childName, boolean createIfNotExists) {
		getWrappedInstance();
		// createIfNotExists is forwarded unchanged; the other overload takes no such flag.
		return com.obbenor.framework.utils.SCXmlUtils.getChildElement(parentEle, childName, createIfNotExists);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#getFirstChildElement(Element)
     */
    public Element getFirstChildElement(Element parentEle) {
		getWrappedInstance();
		return com.obbenor.framework.utils.SCXmlUtils.getFirstChildElement(parentEle);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#getLastChildElement(Element)
     */
    public Element getLastChildElement(Element parentEle) {
		getWrappedInstance();
		return com.obbenor.framework.utils.SCXmlUtils.getLastChildElement(parentEle);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#createDocument(String)
     */
    public Document createDocument(String rootElementName) {
		getWrappedInstance();
		// Builds a new document from the given root element name through the framework method.
		return com.obbenor.framework.utils.SCXmlUtils.createDocument(rootElementName);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#getCopy(Element)
     */
    public Element getCopy(Element element) {
		getWrappedInstance();
		// Returns the framework method's result for the given element.
		return com.obbenor.framework.utils.SCXmlUtils.getCopy(element);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#getChildren(Element, String)
     */
    public ArrayList getChildren(Element element, String childName) {
		getWrappedInstance();
		// Filters children by name and returns a raw ArrayList, unlike the one-argument overload
		// that returns an Iterator.
		return com.obbenor.framework.utils.SCXmlUtils.getChildren(element, childName);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#mergeElement(Element, Element, boolean)
     */
    public void mergeElement(Element fromElement, Element toElement, boolean checkHasAttributeInTarget) {
		getWrappedInstance();
		// checkHasAttributeInTarget is forwarded unchanged; the first argument is the source and
		// the second the target.
		com.obbenor.framework.utils.SCXmlUtils.mergeElement(fromElement, toElement, checkHasAttributeInTarget);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#mergeAttributes(Element, Element, boolean)
     */
    public void mergeAttributes(Element fromEle, Element toEle, boolean checkHasAttributeInTarget) {
		getWrappedInstance();
		// Same argument order as mergeElement: source element first, target second.
		com.obbenor.framework.utils.SCXmlUtils.mergeAttributes(fromEle, toEle, checkHasAttributeInTarget);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#getElements(Element, String)
     */
    public ArrayList getElements(Element element, String expression) {
		getWrappedInstance();
		// The expression string is handed to the framework method unchanged; this class neither
		// checks nor compiles it.
		return com.obbenor.framework.utils.SCXmlUtils.getElements(element, expression);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#getElementsByAttribute(Element, String, String, String)
     */
    public ArrayList getElementsByAttribute(Element element, String expression, String attrName, String value) {
		getWrappedInstance();
		// Forwards the expression plus one attribute name and value; the result comes back as a
		// raw ArrayList.
		return com.obbenor.framework.utils.SCXmlUtils.getElementsByAttribute(element, expression, attrName, value);
	}
    
    /**
     * @see com.obbenor.framework.utils.SCXmlUtils#getElementByAttribute(Element, String, String, String)
     */
    public Element getElementByAttribute(Element element, String expression, String attrName, String value) {
		getWrappedInstance();
		// Single-element form of getElementsByAttribute, with the same four arguments forwarded
		// unchanged.
		return com.obbenor.framework.utils.SCXmlUtils.getElementByAttribute(element, expression, attrName, value);
	}
    
}
