/*
 * Builds and checks cXML messages for a procurement integration, and decides whether a session
 * user may use it. Incoming XML is parsed by a namespace-aware builder that resolves every
 * external entity to a cXML.dtd resource beside the class, and any validation error aborts the
 * parse with WCException. Callers then check the root tag with validateMessage. Replies are built
 * as a cXML Response document and serialized by AttachDocType, which adds a DOCTYPE system id
 * taken from properties. postAuthenticate reads the "CurrentUser" element from the HTTP session
 * and succeeds only when its owner document lists a PROCUREMENT-USER group.
 */
package com.obbenor.webchannel.utilities;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.security.SCUISecurityResponse;
import com.obbenor.webchannel.common.eprocurement.CXMLMessageFields;
import com.obbenor.webchannel.common.integration.WCIntegrationResponse;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.WCException;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCLocale;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.sql.Timestamp;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.xml.XMLConstants;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class WCIntegrationXMLUtils
{

    /**
     * Shared, prebuilt results that postAuthenticate hands back, so every call returns one of
     * these two instances.
     */
    private final static SCUISecurityResponse ERROR_RESPONSE = new SCUISecurityResponse( false, "Ariba Post Authentication failure" );
    private final static SCUISecurityResponse SUCCESS_RESPONSE = new SCUISecurityResponse( true, "Ariba Post Authentication success" );
    private final static Logger log =  Logger.getLogger(WCIntegrationXMLUtils.class) ;
    /**
     * Parses an XML document from a <code>Reader</code>, returning the newly created <code>Document</code>.
     * DTD validation is on unless the property swc.ariba.dtd.validate is set to "N".
     */
    public static Document parse(Reader reader) throws SAXException, IOException {
        try {

			InputSource source = new InputSource(reader);
			
			// Only the exact value "N" turns validation off. A missing, empty or other value such
			// as "n" or "no" leaves validateDTD true.
			String s = SWCProperties.getProperty("swc.ariba.dtd.validate");
			boolean validateDTD = true;
			
			
			if(!YFCCommon.isVoid(s) && YFCCommon.equals("N", s))
			{
				validateDTD = false;
			}
			
			// With validation on, the first DTD error reaches the error handler set in
			// getDocumentBuilder, which throws and ends the parse.
			Document doc = (Document) getDocumentBuilder(
					true, validateDTD).parse(source);

			return doc;

		} catch (ParserConfigurationException pcex) {
			logError("WCIntegrationXMLUtils:Exception while Parsing the Document from stream", pcex);
			throw new WCException("WCIntegrationXMLUtils", pcex);
		} catch (Exception ex) {
			logError("WCIntegrationXMLUtils", ex);
			throw new WCException("WCIntegrationXMLUtils", ex);
		}
    }
    
    public static Document parse(String reader) throws SAXException, IOException {
        try {
			// DocumentBuilder.parse(String) reads the string as a URI to fetch, not as XML text.
			// Validation is always on here, whatever swc.ariba.dtd.validate says.
			Document doc = (Document) getDocumentBuilder(
					true, true).parse(reader);
			return doc;

		} catch (ParserConfigurationException pcex) {
			logError("WCIntegrationXMLUtils:Exception while Parsing the Document from stream", pcex);
			throw new WCException("WCIntegrationXMLUtils", pcex);
		} catch (Exception ex) {
			logError("WCIntegrationXMLUtils", ex);
			throw new WCException("WCIntegrationXMLUtils", ex);
		}
    }

    public static DocumentBuilder getDocumentBuilder(boolean namespaceAware, boolean validate)
            throws ParserConfigurationException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // A new factory and builder are made on each call, with secure processing on and XInclude
        // off.
        dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        dbf.setXIncludeAware(false);
        // Passing false leaves the factory's default namespace setting as it is.
        if (namespaceAware) {
            dbf.setNamespaceAware(namespaceAware);
        }
        if (validate) {
        	 dbf.setValidating(true);
        }
        DocumentBuilder db = dbf.newDocumentBuilder();

        // Every external entity is resolved to the bundled cXML.dtd
        db.setEntityResolver(new EntityResolver() {

            // publicId and systemId are ignored, so any DOCTYPE or external entity loads cXML.dtd
            // from the classpath, resolved against this class's package.
            public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
            	log.info(this.getClass().getResourceAsStream("cXML.dtd").toString());
                return new InputSource(this.getClass().getResourceAsStream("cXML.dtd"));
            }
        });

        db.setErrorHandler(new ErrorHandler() {

            // Warnings are only logged and parsing continues.
            public void warning(SAXParseException exception) throws SAXException {
                logInfo(" WARNING: DTD validation error " + exception);
            }

            // Fatal errors and recoverable errors both throw, so a validating parse stops at the
            // first problem.
            public void fatalError(SAXParseException exception) throws SAXException {
                logError(" FATALERROR: DTD validation error " + exception);
                throw new WCException("DTD validation error", exception);
            }

            public void error(SAXParseException exception) throws SAXException {
                logError(" ERROR: DTD validation error " + exception);
                throw new WCException("DTD validation error", exception);
            }
        });

        return db;
    }
	
    
    /**
     * This method checks that the root element of the message document matches the expected message family
     * 
     * @param doc
     *            the message document
     * @param messageFamily
     *            the expected root element name
     * @return boolean wether validMessageDoc or not
     */
    public static boolean validateMessage(final Document doc, final String messageFamily) {
        boolean isValid = true;

        // Check the root element name, ignoring case
        if (!messageFamily.equalsIgnoreCase(doc.getDocumentElement().getTagName())) {
              return false;
        }

        return isValid;
    }
    
    /**
     * Builds a "Login" root with LoginID and Password attributes. Only the ID reaches the debug
     * log.
     */
    public static Document prepareLoginInputDoc(String sUserId, String sPassword) {
    	Document loginDoc = SCXmlUtils.createDocument("Login");
    	loginDoc.getDocumentElement().setAttribute("LoginID", sUserId);
    	loginDoc.getDocumentElement().setAttribute("Password", sPassword);
    	
    	if(log.isDebugEnabled())
    	{
    		log.debug("Login Document created for LoginID:::::::::::::::"+sUserId);
    	}
    	return loginDoc;
    }

	public static String prepareAribaResponseDoc(CXMLMessageFields cXMLFields,WCIntegrationResponse response,IWCContext ctx) 
	{
		Document cXMLResDoc = SCXmlUtils.createDocument("cXML");
		Element cXMLElem = cXMLResDoc.getDocumentElement();
		// payloadID falls back to an empty string when cXMLFields is null. The language comes from
		// the system locale, and the timestamp uses java.sql.Timestamp text such as "2000-01-01
		// 10:00:00.123".
		cXMLElem.setAttribute("payloadID",cXMLFields == null ? "" : cXMLFields.getPayLoadId());
		cXMLElem.setAttribute("xml:lang",YFCLocale.getSysLocale().getLanguage());
		cXMLElem.setAttribute("timestamp",new Timestamp(System.currentTimeMillis()).toString());
		
		Element responseElem = SCXmlUtils.createChild(cXMLElem,"Response");
		Element statusElem = SCXmlUtils.createChild(responseElem,"Status");
		
		
		// On success the Status is code 200 with text "success". Only when the response type is
		// exactly "PunchOutSetupResponse" is a StartPage/URL holding the start page URL added.
		if(response.getReturnStatus())
		{
			statusElem.setAttribute("code","200");
			statusElem.setAttribute("text","success");
			
			if(YFCCommon.equals("PunchOutSetupResponse", cXMLFields.getCXMLResponseType()))
			{
				Element punchOutElem = SCXmlUtils.createChild(responseElem,"PunchOutSetupResponse");
				Element startPageElem = SCXmlUtils.createChild(punchOutElem, "StartPage");
				Element urlElem = SCXmlUtils.createChild(startPageElem,"URL");
				urlElem.setNodeValue(cXMLFields.getStartPageURL());
				urlElem.setTextContent(cXMLFields.getStartPageURL());
				urlElem.getTextContent();
			}
		}
		else
		{
			// On failure the code is 500. When an error object exists, its code goes in the text
			// attribute and its message becomes the Status element's body. Otherwise Status
			// carries only the code.
			statusElem.setAttribute("code","500");
			if(!YFCCommon.isVoid(response.getErrorObj()))
			{
				com.obbenor.webchannel.common.integration.Error err = response.getErrorObj();
				statusElem.setAttribute("text", err.getErrorCode().toString());
				statusElem.setTextContent(err.getErrorMessage());
			}
		}
		if(log.isDebugEnabled())
    	{
    		log.debug("Ariba Response Document:::::::::::::::"+SCXmlUtils.getString(cXMLResDoc));
    	}
		// The document leaves as a serialized string with a DOCTYPE, not as a DOM.
		return AttachDocType(cXMLResDoc);
	}
	
	 /**
	  * Logs at ERROR with the same prefix that logInfo and logVerbose use at their levels.
	  */
	 public static void logError(String s) {
        log.error("Ariba-eProcurement:" + s);
    }
	 
	 public static void logInfo(String s) 
	 {
	        log.info("Ariba-eProcurement:" + s);
	 }
	 public static void logVerbose(String s) {
	        log.debug("Ariba-eProcurement:" + s);
	    }
	
    /**
     * Returns null when the session has no CurrentUser. req.getSession() creates a session if none
     * exists.
     */
    public static String getUserEnterpriseCode(HttpServletRequest req)
    {
    	String enterpriseCode = null;
    	final HttpSession session = req.getSession();
    	 if(!YFCCommon.isVoid(session.getAttribute("CurrentUser")))
         {
         	YFCElement userElement = (YFCElement) session.getAttribute("CurrentUser");
         	enterpriseCode = userElement.getAttribute("EnterpriseCode");
         }
    	return enterpriseCode;
    }
    
    /**
     * Every exception from the role check is logged and turned into ERROR_RESPONSE, so a lookup
     * failure counts as a denied login.
     */
    public static SCUISecurityResponse postAuthenticate(SCUIContext scuiCtx) {
        if (log.isDebugEnabled()) 
        {
            logDebug(">>>>>>> post Ariba Authenticate>>>>>>>>>");
        }
        
        boolean returnValue = false;        
        try {
        	returnValue = validateUserForProcurementRole(scuiCtx);
        	if(returnValue == true)
        	{
        		return SUCCESS_RESPONSE;
        	}
        	else
        	{
        		return ERROR_RESPONSE;
        	}
        } catch (Exception ex) {
        	logError(ex.getMessage());
            return ERROR_RESPONSE;
        } finally {
            if (log.isDebugEnabled()) 
            {
                logDebug("< post Ariba Authentiate done");
            }
        }
    }
    
    /*
     * This method will validate the user's Procurement Role along with Authentication.
     * If user is also having PROCUREMENT-USER role then only it will return true.
     */
    private static boolean validateUserForProcurementRole(SCUIContext scuiCtx) {
    	// Returns false when the session holds no CurrentUser, and otherwise returns whatever
    	// isProcurementRoleExist finds.
    	boolean validUser = false;
    	final HttpSession session = scuiCtx.getSession();
    	if(!YFCCommon.isVoid(session.getAttribute("CurrentUser")))
        {
        	YFCElement userElement = (YFCElement) session.getAttribute("CurrentUser");
        	return isProcurementRoleExist(userElement);
        }
    	return validUser;
	}
    
    

	private static boolean isProcurementRoleExist(YFCElement userEle) { 
		boolean roleExist = false;
		if(!YFCCommon.isVoid(userEle))
		{
			// The search starts at the root of the document that owns the user element, not at the
			// element itself, so UserGroupLists must be a direct child of that root.
			Element element = userEle.getOwnerDocument().getDocument().getDocumentElement();
			if(!YFCCommon.isVoid(element))
			{
				Element userGroupLists = SCXmlUtils.getChildElement(element, "UserGroupLists");
				if(!YFCCommon.isVoid(userGroupLists))
				{
					Element userGrpListEle ;
					// Each group child's UsergroupKey is compared exactly and case-sensitively
					// with "PROCUREMENT-USER". The first match returns true and the loop stops. No
					// match, or a missing list, gives false.
					Iterator<Element> groupList = SCXmlUtils.getChildren(userGroupLists);
					for(Iterator<Element> i = groupList ; i.hasNext();)
					{
						userGrpListEle = (Element) i.next();
						String userProcRole = SCXmlUtils.getAttribute(userGrpListEle, "UsergroupKey");
						if(YFCCommon.equals("PROCUREMENT-USER", userProcRole))
						{
							roleExist = true;
							return roleExist;
						}
					}
				}
			}
		}
		return roleExist;
	}

	/**
     * This log interface will use for logging debug level DEBUG
     * 
     * @param s
     * 
     */
    public static void logDebug(String s) {
        log.debug("Ariba-eProcurement:" + s);
    }
    
    /**
     * This log interface logs the message and throwable at level DEBUG
     * 
     * @param s
     * @param t
     * 
     */
    public static void logError(String s, Throwable t) {
        log.debug("Ariba-eProcurement:" + s,t);
    }
  

    public static String AttachDocType(Document doc) {
    	String returnString = null;
		try
		{
			// The DOCTYPE system id comes from swc.ariba.dtd.url, with a fixed cXML DTD address
			// used when the property is unset or empty.
			String systemIdForDTD = SWCProperties.getProperty("swc.ariba.dtd.url");
			
			if(YFCCommon.isVoid(systemIdForDTD))
			{
				logInfo("The DTD property:swc.ariba.dtd.url"+"not defined");
				systemIdForDTD ="http://xml.cXML.org/schemas/cXML/1.2.014/cXML.dtd";
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// A transformer made without a stylesheet copies the DOM unchanged, and the
			// "doctype-system" property makes it write a DOCTYPE that names that system id.
			Transformer tFormer = TransformerFactory.newInstance().newTransformer();
			tFormer.setOutputProperty("doctype-system", systemIdForDTD);
			Source source = new DOMSource(doc);
			Result result = new StreamResult(baos);
			tFormer.transform(source, result);
			// The output bytes are decoded with the platform's default charset.
			returnString= new String(baos.toByteArray());
			return returnString;
		}
		catch(Exception e)
		{
			// Any transformer or property failure is logged and rethrown as WCException, so
			// callers get no partial string.
			logError("Exception while trying to attach the the DTD to the document", e);
			throw new WCException("Exception",e);
		}
	}
}
