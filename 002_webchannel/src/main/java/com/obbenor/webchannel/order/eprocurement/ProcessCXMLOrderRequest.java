package com.obbenor.webchannel.order.eprocurement;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.order.Integration.ProcessOrderMessage;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.util.YFCCommon;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This class is responsible for preparing the xml document from the request and sends to MASHUP API.
 * This class also handles if the incoming xml is for Configurable items.
 * 
 */
public class ProcessCXMLOrderRequest extends ProcessOrderMessage{

	/**
	 * These are mashup IDs, so they must match the names under which the mashups are configured.
	 */
	public static final String MASHUP_PROCESS_CXML_ORDER_REQUEST="processCXMLOrderRequest";
	public static final String MASHUP_GET_CONFIGURATION_DETAILS = "getConfigurationDetails";
	public static final String MASHUP_GET_PAYMENTTYPE="getPaymentType";
	
	private static final Logger log = 
		Logger.getLogger(ProcessCXMLOrderRequest.class); 
	
	/**
	 * Constructor to initialize the instance variables of parent class
	 * @param webContext
	 * @param document
	 */
	public ProcessCXMLOrderRequest(IWCContext webContext,Element document) {
		super(webContext,document);
	}
	
	
	/**
	 * This method is responsible for invoking a service to process cXML order requests
	 * and returns the status back to the calling function
	 * @return Element
	 * @throws Exception
	 */
	@Override
	protected Element sendOrderToBackendSystem() throws Exception {
		Element createOrderOutput=null;
		try{
			// The exception is logged here and then rethrown, so the caller still sees the
			// failure.
			createOrderOutput=(Element)WCMashupHelper.invokeMashup(MASHUP_PROCESS_CXML_ORDER_REQUEST, _OrderMessageInput, _webContext.getSCUIContext());
		}catch (Exception ex) {
			log.error("Ariba-eProcurement: Error while processing cXML order request at backend ", ex);
			throw ex;
		}
		return createOrderOutput;
	}	
	
	/**
	 * This method is used to for preparing the input for process cXML order request
	 * @throws Exception
	 */
	@Override
	protected void manipulateOrderMessageInput() throws Exception {
		String storefrontId = _webContext.getStorefrontId();
		String customerId = _webContext.getCustomerId();
		String customerContactId = _webContext.getCustomerContactId();
		// This is an absolute path. If there is no OrderRequestHeader, the attributes are not set
		// and processing continues with the configurable item check.
		Element eOrderRequestHeader = SCXmlUtils.getXpathElement(_OrderMessageInput, "/cXML/Request/OrderRequest/OrderRequestHeader");
		if(!YFCCommon.isVoid(eOrderRequestHeader))
			{
			// The storefront, customer and contact from the web context overwrite any values the
			// buyer sent in the header.
			eOrderRequestHeader.setAttribute("EnterpriseCode", storefrontId);
			eOrderRequestHeader.setAttribute("BillToID", customerId);
			eOrderRequestHeader.setAttribute("CustomerContactID", customerContactId);
			}
		try{
			// Any failure while fetching configuration details is logged and rethrown, so it
			// aborts the input preparation.
			checkForConfigurableItem();
			}catch (Exception e) {
				log.error("Ariba-eProcurement:Error while trying to fetch configuration details ", e);
				throw e;
			}			
	}
	
	/**
	 * This method handles incoming cXml where ItemOut has reference to Configurable items
	 * If we find the key we will fetch the configuration details using the getConfigurationDetails mashup
	 * and build the BOMXML [configuration details in xml format]
	 * 
	 */
	protected void checkForConfigurableItem() throws Exception {
		// The path is relative to the order message root. If there are no ItemOut elements, this
		// loop does nothing.
		List<Element> itemOutList = SCXmlUtils.getElements(_OrderMessageInput, "Request/OrderRequest/ItemOut");
		Iterator<Element> itr = itemOutList.iterator();
		while(itr.hasNext())
		{
			Element itemOut = itr.next();
			// Only items with a SupplierPartAuxiliaryID can carry a configuration key. Other items
			// are left unchanged.
			Element eNormalizedConfigInfo = SCXmlUtils.getXpathElement(itemOut,"ItemID/SupplierPartAuxiliaryID");
			if(eNormalizedConfigInfo!=null)
			{
				String sConfigurationKey = getConfigurationKey(eNormalizedConfigInfo);
				if(!YFCCommon.isVoid(sConfigurationKey))
				{
					log.info("Ariba-eProcurement: >>>>>>ConfigurationKey :"+sConfigurationKey);
					Map<String, String> valueMap = new HashMap<String, String>();
					valueMap.put("/Configuration/@ConfigId", sConfigurationKey);
					// Each configured item costs one getConfigurationDetails mashup call.
					Element input = WCMashupHelper.getMashupInput(MASHUP_GET_CONFIGURATION_DETAILS, valueMap, _webContext);
					Element output = (Element) WCMashupHelper.invokeMashup(MASHUP_GET_CONFIGURATION_DETAILS,input, _webContext.getSCUIContext());
					if(!YFCCommon.isVoid(output))
					{
						String bomXML = prepareBOMXML(output);
						// BOMXML is set only when the mashup returned data and the serialized BOM
						// is non-empty.
						if(!YFCCommon.isVoid(bomXML))
							itemOut.setAttribute("BOMXML", bomXML);
					}
				}
			}
		}
	}
	
	/** 
	 * This method is used to format the configuration details which
	 * is in different format to xml which is accepted by the OMS 
	 * @param output
	 * @return
	 */
	protected String prepareBOMXML(Element output) {
		// The mashup output must contain a ConfiguratorBOM child element.
		Element eConfiguerdBOM = SCXmlUtils.getChildElement(output, "ConfiguratorBOM");
		NodeList lineItemList = eConfiguerdBOM.getElementsByTagName("LineItem");
		for(int index =0; index < lineItemList.getLength();index++)
		{
			Node lineItem = lineItemList.item(index);
			// CommerceItemKey is removed from LineItem elements at any depth before serializing.
			// This changes the mashup output element in place.
			boolean hasCommerceItemKey = ((Element)lineItem).hasAttribute("CommerceItemKey");
			if(hasCommerceItemKey)
				((Element)lineItem).removeAttribute("CommerceItemKey");
		}
		String bomXML = SCXmlUtils.getString(eConfiguerdBOM);
		return bomXML;
	}
	/**
	 * This method extracts the configuration key from the SupplierPartAuxiliaryID node
	 * @param eNormalizedConfigInfo
	 * @return
	 */
	protected String getConfigurationKey(Element eNormalizedConfigInfo) {
		// The auxiliary ID text is treated as an XML fragment and wrapped in one root element, so
		// several sibling elements still parse. Example: " <ConfigurationKey> K1
		// </ConfigurationKey> " becomes "<Config><ConfigurationKey> K1
		// </ConfigurationKey></Config>" and yields "K1".
		String sNormalizedConfigInfo = eNormalizedConfigInfo.getTextContent();
		log.debug("SupplierPartAuxiliaryID :"+sNormalizedConfigInfo);
		String xmlString = "<Config>"+sNormalizedConfigInfo+"</Config>";
		Document docConfig = null;
		String sConfigurationKey =null;
		try{
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// Incoming content is untrusted; refuse DOCTYPE declarations
		docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder docBuild = docFactory.newDocumentBuilder();
		// A parse failure is logged and swallowed. The method then returns null, and the item is
		// treated as not configured.
		docConfig = docBuild.parse(new InputSource(new StringReader(xmlString.trim())));
		}catch (Exception e) {
			log.error("Ariba-eProcurement:error while fetching ConfigurationKey from incoming cXml",e);
		}
		if(docConfig !=null)
		{
			// Only a direct ConfigurationKey child of the wrapper root is read.
			Element configurationElement = SCXmlUtils.getXpathElement(docConfig.getDocumentElement(), "ConfigurationKey");
			if(configurationElement !=null)
			{
				sConfigurationKey = configurationElement.getTextContent();
				if(sConfigurationKey !=null)
					return sConfigurationKey.trim();
			}
		}
		return null;
	}

	/**
	 * This method looks up the payment type for the storefront and sets it
         * on the PCard element of the incoming order's payment information.
	 * @throws WCMashupHelper.CannotBuildInputException
	 */
	protected void populatePaymentInfo() throws WCMashupHelper.CannotBuildInputException{

		Map<String, String> valueMap =new HashMap<String, String>();
		// This looks up CUSTOMER_ACCOUNT payment types for the storefront. Only the first
		// PaymentType returned is applied.
		valueMap.put("/PaymentType/@CallingOrganizationCode", _webContext.getStorefrontId());
		valueMap.put("/PaymentType/@PaymentTypeGroup", "CUSTOMER_ACCOUNT");
		Element uomlistInput = WCMashupHelper.getMashupInput(MASHUP_GET_PAYMENTTYPE, valueMap, _webContext.getSCUIContext());
		Element ePaymentTypeList = (Element) WCMashupHelper.invokeMashup(MASHUP_GET_PAYMENTTYPE, uomlistInput, _webContext.getSCUIContext());
		if(!YFCCommon.isVoid(ePaymentTypeList)){
			Element ePaymentType = SCXmlUtils.getChildElement(ePaymentTypeList, "PaymentType");
			if(!YFCCommon.isVoid(ePaymentType)){
				String paymentType = ePaymentType.getAttribute("PaymentType");
				// When a payment type is found, the incoming header must have Payment/PCard for
				// the attribute to be set.
				Element ePayment = SCXmlUtils.getXpathElement(_OrderMessageInput,"/cXML/Request/OrderRequest/OrderRequestHeader/Payment");
				Element ePCard = ePayment == null ? null : SCXmlUtils.getChildElement(ePayment, "PCard");
				if(ePCard != null)
					ePCard.setAttribute("PaymentType", paymentType);
			}
		}
	}	
	
}
