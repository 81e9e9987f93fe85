/*
 * Gives page code one bean for common web-channel helpers: XML lookups, reference lists (units of
 * measure, payment types, currencies, states, carrier services, charges, common codes),
 * locale-aware date, number and phone formatting, and string escaping. XML calls pass straight to
 * XMLUtilities, most list lookups pass to YfsUtils, and formatting reads the user's locale from
 * the SCUIContext preferences reached through the IWCContext. Many list lookups log a failed call
 * and return an empty map, while the customer-specific currency lookup and the price formatter
 * pass failures on to the caller. The only shared state is static constants and the logger, and
 * phone handling loads its formatter class afresh on every call.
 */
package com.obbenor.webchannel.utilities;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.security.dv.SCEncoder;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUILocale;
import com.obbenor.webchannel.common.eprocurement.IProcurementContext;
import com.obbenor.webchannel.common.flow.IWCAppFlowData;
import com.obbenor.webchannel.core.CommonCodeDescriptionType;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.WCAttributeScope;
import com.obbenor.webchannel.core.validators.IWCPhoneNumberFormatter;
import com.yantra.yfc.date.YDate;
import com.yantra.yfc.ui.backend.util.Util;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCDate;
import com.yantra.yfc.util.YFCI18NUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Declares no instance fields, since every field is a static final constant, so any instance
 * behaves the same as any other and the static and instance methods can be mixed freely.
 */
public class UtilBean
{
	private static final Logger log = Logger.getLogger(UtilBean.class);
    private static final String EMPTY_STRING = "";
    /**
     * Used as the parse format when formatDate gets no input format, and as the output format in
     * deFormatDate, so the two methods convert in opposite directions between XML timestamps and
     * the user's date format.
     */
    public static final String DEFAULT_XML_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DEFAULT_XML_SHORT_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Number of consecutive years getCreditCardYears returns, counting the current year as the
     * first.
     */
    private static final Integer NO_YEARS = 5;
    /**
     * Passed as a string flag to YfsUtils by the IWCContext overload of
     * formatPriceWithCurrencySymbol, so that overload always asks for the symbol.
     */
    private static final String SHOW_CURRENCY_SYMBOL = "true";
    /**
     * Property key looked up on every phone call to find the class name of the phone formatter.
     */
    private static final String phoneValidatorPropKey = "swc.validator.phone";
    /**
     * These two XPath strings are the keys of the value map that WCMashupHelper uses to fill the
     * mashup input with the customer ID and the master organization code.
     */
    private static final String INPUT_GET_CURRENCY_FOR_CUSTOMER_CUST_ID= "/Customer/@CustomerID";
    private static final String INPUT_GET_CURRENCY_FOR_CUSTOMER_ORG_CODE = "/Customer/@OrganizationCode";
    /**
     * The same mashup name is used both to build the input and to invoke the call, so the two must
     * stay in step.
     */
    private static final String GET_CURRENCY_FOR_CUSTOMER_MASHUP = "GetCurrencyListForCustomer";
    /**
     * Path evaluated on the mashup result, and each child element under it is read for its
     * Currency attribute.
     */
    private static final String CUSTOMER_CURRENCIES = "/Customer/CustomerCurrencyList";
    

    /**
     * The XML helpers from here down to evaluatePath pass their arguments unchanged to
     * XMLUtilities, so pages can reach them through the bean.
     */
    public List<Element> getElements(Node node, String expression) throws Exception {
        return XMLUtilities.getElements(node, expression);
    }
    public List<Element> getChildElements(Element element, String childName) {
    	return XMLUtilities.getChildElements(element, childName);
    }

    public Element getElement(Node node, String expression) throws Exception {
        return XMLUtilities.getElement(node, expression);
    }
    
    public Element getElementByAttribute(Node node, String elementExpression, String attrName,
            String value, boolean isStringValue) throws Exception {
        return XMLUtilities.getElementByAttribute(node, elementExpression, attrName, value, isStringValue);
    }

    public List<Element> getElementsByAttribute(Node node, String elementExpression, String attrName,
            String value, boolean isStringValue) throws XPathExpressionException {
        return XMLUtilities.getElementsByAttribute(node, elementExpression, attrName, value, isStringValue);
    }

    public String getXMLDocString(Document doc) {
    	return XMLUtilities.getXMLDocString(doc);
    }

    public Node evaluatePath(Node node, String expression) throws Exception {
        return XMLUtilities.evaluatePath(node, expression);
    }

    /**
     * This method will return the currency symbol as well as the formatted amount
     * The locale to be used is from the SCUIContext.
     * @param uiContext
     * @param CurrencyCode
     * @param amount
     * @param showCurrencySymbol
     * @return formatted Price with Currency Symbol
     * @throws Exception
     */
    public String formatPriceWithCurrencySymbol(SCUIContext uiContext, String CurrencyCode,String amount, String showCurrencySymbol) throws Exception {
        String currencySymbol = EMPTY_STRING;
        try {
            // Any exception from YfsUtils is wrapped in a new Exception with the original kept as
            // its cause, so callers get one message whatever failed.
            currencySymbol = YfsUtils.formatPriceWithCurrencySymbol(uiContext, CurrencyCode,amount,showCurrencySymbol);
            return currencySymbol;
           } catch (Exception e) {
            throw new Exception("Unable to call getCurrencySymbol method", e);
        }
    }
    /**
     * Unwraps the SCUIContext from the web context and always requests the currency symbol.
     */
    public String formatPriceWithCurrencySymbol(IWCContext uiContext, String currencyCode, String amount) throws Exception
    {
    	return formatPriceWithCurrencySymbol(uiContext.getSCUIContext(), currencyCode, amount, SHOW_CURRENCY_SYMBOL);
    }
    
    /**
     * An exception from YfsUtils is logged and the empty HashMap created above is returned
     * instead, so the page still gets a map.
     */
    public Map<String, String> getUOM(String uomType, IWCContext uiContext) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            map = YfsUtils.getUOM(uomType, uiContext);
        }
        catch (Exception e) {
            log.error("Unable in getting UOM  list.", e);
        }
        return map;
    }
    
    /**
     * A failed lookup is logged and yields an empty string instead of a description.
     */
    public String getUOMDescription(String uomType, String uomName, IWCContext uiContext) {
        String uomDesc = EMPTY_STRING;
        try {
        	uomDesc = YfsUtils.getUOMDescription(uomType, uomName, uiContext);
        }
        catch (Exception e) {
            log.error("Unable in getting UOM description.", e);
        }
        return uomDesc;
    }

    /**
     * The TreeMap is only what a failed lookup returns; on success the map comes from YfsUtils and
     * keeps whatever ordering that map has.
     */
    public Map<String, String> getPaymentType(IWCContext uiContext) {
        Map<String, String> map = new TreeMap<String, String>();
        try {
            map = YfsUtils.getPaymentType(uiContext); 
        }
        catch (Exception e) {
            log.error("Unable in getting payment type list.", e);
        }
        return map;
    }

    /**
     * Maps currency code to its display string; although the method declares Exception, a lookup
     * failure is logged here and gives an empty map.
     */
    public static Map<String, String> getCurrency(IWCContext uiContext) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        try {
            map = YfsUtils.getCurrency(uiContext);
        }
        catch (Exception e) {
            log.error("Unable in getting currency list.", e);
        }
        return map;
    }
    
    /**
     * Narrows the full currency map to the codes in the context's customer currency set, in that
     * set's iteration order, which the LinkedHashMap keeps. Codes with no entry in the full map
     * are dropped: a set of {USD, XYZ} where only USD is known gives a map holding only USD. A
     * null set gives an empty map.
     */
    public static Map<String, String> getCustomerCurrency (IWCContext uiContext) throws Exception {        
        Map<String, String> allCurrencies = getCurrency(uiContext);
        Set<String> customerCurrencies = uiContext.getCustomerCurrencyList();
        Map returnMap = new LinkedHashMap (); 
        if ( customerCurrencies != null) {
            Iterator <String> iter = customerCurrencies.iterator();
            while ( iter.hasNext()) {
                String currencyCode = iter.next();
                String currencyString = allCurrencies.get(currencyCode);
                if ( currencyString != null) {
                    returnMap.put(currencyCode, currencyString);
                }
            }
        }
        return returnMap;
    }
    
    public static Map<String, String> getCustomerCurrency (IWCContext uiContext, String customerId) throws Exception {
    	// A blank customer ID falls back to the currencies already held by the context.
    	if(YFCCommon.isVoid(customerId)) {
    		return getCustomerCurrency(uiContext);
    	}
    	
        Map<String, String> allCurrencies = getCurrency(uiContext);
        
        Map<String, String> valueMapinput = new HashMap<String, String>();
        valueMapinput.put(INPUT_GET_CURRENCY_FOR_CUSTOMER_CUST_ID, customerId);
        // The customer is looked up under the context's customer master organization, not under a
        // caller-supplied organization.
        valueMapinput.put(INPUT_GET_CURRENCY_FOR_CUSTOMER_ORG_CODE, uiContext.getCustomerMstrOrg());
        
		Element input = null;
		try {
			input = WCMashupHelper.getMashupInput(GET_CURRENCY_FOR_CUSTOMER_MASHUP, valueMapinput, uiContext);
	
			Element custDetails;

			// The mashup runs against the SCUIContext, and its result is cast to Element before
			// the currency list path is evaluated.
			custDetails = (Element)WCMashupHelper.invokeMashup(GET_CURRENCY_FOR_CUSTOMER_MASHUP, input, uiContext.getSCUIContext());
			Node n = XMLUtilities.evaluatePath(custDetails, CUSTOMER_CURRENCIES);
			
			Set<String> customerCurrencies = new LinkedHashSet<String>();
			// When the result has no currency list, n is null, the set stays empty and the method
			// returns an empty map.
			if(n!=null){
				for (Iterator eleCurrencyList = SCXmlUtils.getChildren((Element) n); eleCurrencyList.hasNext();){
					Element eleCurrency = (Element) eleCurrencyList.next();
					String cur = SCXmlUtils.getAttribute(eleCurrency, "Currency");
					// The LinkedHashSet drops repeated Currency values while keeping the order of
					// the child elements.
					customerCurrencies.add(cur);
				} 			
			}	
	        // Applies the same filter as the one-argument overload, so codes unknown to
	        // getCurrency are left out.
	        Map returnMap = new LinkedHashMap (); 
	        if ( customerCurrencies != null) {
	            Iterator <String> iter = customerCurrencies.iterator();
	            while ( iter.hasNext()) {
	                String currencyCode = iter.next();
	                String currencyString = allCurrencies.get(currencyCode);
	                if ( currencyString != null) {
	                    returnMap.put(currencyCode, currencyString);
	                }
	            }
	        }
	        return returnMap;
        
		} catch (Exception e) {
			
			// Unlike the list lookups in this class, a failed mashup call reaches the caller.
			throw e;
		}
		
    }
    
    
    
    /**
     * A failed region lookup is logged and an empty map is returned.
     */
    public static Map<String,String> getStatesForCountry( String country, IWCContext uiContext) throws Exception {
        Map<String, String> regionMap = new HashMap<String, String>();
        try {
            regionMap = YfsUtils.getStatesForCountry(country, uiContext);
        }
        catch (Exception e) {
            log.error("Unable in getting region.", e);
        }
        return regionMap;
    }

    /**
     * Catches Throwable rather than Exception, so even an Error thrown by CommonCodeUtil is logged
     * and replaced by an empty map.
     */
    public Map<String, String> getCommonCodes(String codeType, CommonCodeDescriptionType descType, IWCContext context) {
        Map<String, String> ccMap = new HashMap<String, String>();
        try {
            ccMap = CommonCodeUtil.getCommonCodes(codeType, descType, context);
        } catch (Throwable t) {
            log.error("Error while obtaining common code information for type: " + codeType, t);
        }
        return ccMap;
    }



    /**
     * A null element gives an empty string instead of a NullPointerException; for a present
     * element the DOM getAttribute result is returned as is.
     */
    public String getAttributeFromElementIfNonNull(Element element, String attributeName) {
        if(element != null) {
            return element.getAttribute(attributeName);
        }
        return EMPTY_STRING;
    }

    /**
     * Passing null for both formats makes the four-argument overload use its defaults.
     */
    public String formatDate(String inputDate, IWCContext wcContext)
    {
    	return formatDate(inputDate, wcContext, null, null);
    }
    
    public String formatDate(String inputDate, IWCContext wcContext, String inputFormat)
    {
    	return formatDate(inputDate, wcContext, inputFormat, null);
    }
    
    /**
     * A blank input format defaults to the XML timestamp pattern and a blank output format to the
     * user's locale date format. The string is parsed with YDate and printed with the locale's
     * Java Locale. For example, "2020-01-31T10:00:00" with no formats given comes out in the
     * user's date pattern.
     */
    public String formatDate(String inputDate, IWCContext wcContext, String inputFormat, String outputFormat)
    {
        ISCUILocale locale = wcContext.getSCUIContext().getUserPreferences().getLocale();
        if(YFCCommon.isVoid(inputFormat))
        {
        	inputFormat = DEFAULT_XML_DATE_FORMAT;
        }
        if(YFCCommon.isVoid(outputFormat))
        {
        	outputFormat = locale.getDateFormat();
        }
        YDate yDate = new YDate(inputDate, inputFormat, true);
        String returnValue = yDate.getString(outputFormat, locale.getJLocale());
    	return returnValue;
    }

    /**
     * Reverses formatDate: it parses with the user's locale date format and emits the XML
     * timestamp pattern.
     */
    public String deFormatDate(String inputDate, IWCContext wcContext)
    {
        String inputFormat = wcContext.getSCUIContext().getUserPreferences().getLocale().getDateFormat();
        String returnValue = formatDate(inputDate, wcContext, inputFormat, DEFAULT_XML_DATE_FORMAT);
    	return returnValue;
    }
    
    /**
     * Formats the number string using the YFC locale derived from the web context.
     */
    public String formatDouble(IWCContext webcontext, String doubleString) throws Exception
    {
		String returnVal = YFCI18NUtils.getFormattedDouble(YfsUtils.getYFCLocale(webcontext), doubleString);
		return returnVal;
    }

    /**
     * Parses a number written in the user's locale into a double, then formats it again with a
     * null locale, so the string returned no longer follows the user's formatting.
     */
    public String deformatDouble(IWCContext webcontext, String localizedDoubleString) throws Exception
    {
        double doubleVal = YFCI18NUtils.getDeFormattedDouble(
        		YfsUtils.getYFCLocale(webcontext), localizedDoubleString);
        String stringVal = YFCI18NUtils.getFormattedDouble(null, doubleVal);
        return stringVal;
    }

    /**
     * Quantities use the formatting rules WCDataFormatHelper applies to the OrderedQty attribute.
     */
    public String formatQuantity(IWCContext webcontext, String quantityString) throws Exception
    {
		String returnVal = WCDataFormatHelper.getFormattedString("OrderedQty", quantityString, webcontext);
		return returnVal;
    }
    
    public IProcurementContext getProcurementContext(IWCContext webcontext)
    {
		// Read from session scope; the result is null when no procurement context was stored.
		IProcurementContext procurementContext = (IProcurementContext)webcontext.getWCAttribute("E-ProcurementContextData", WCAttributeScope.SESSION);    	
		return procurementContext;
    }
    
    /**
     * Returns true only when the user is a procurement user, a procurement context is in the
     * session, and its operation equals 3.
     */
    public boolean isProcurementInspectMode(IWCContext webcontext)
    {
		boolean returnValue = false;
    	if(webcontext.isProcurementUser())
    	{
    		IProcurementContext procurementContext = getProcurementContext(webcontext);
    		if(procurementContext != null)
    		{
    			int mode = procurementContext.getOperation();
    			// operation 3 is the inspect mode
    			if(mode == 3)
    			{
    				returnValue = true;
    			}
    		}
    	}
        return returnValue;    	
    }
    
    /**
     * Builds NO_YEARS consecutive years starting at the current four-digit year Y, giving Y
     * through Y+4 with the current value of 5.
     */
    public List<Integer> getCreditCardYears()
    {
    	List<Integer> years = new ArrayList<Integer>();
    	YFCDate date = new YFCDate();
    	int currentYear = date.getFourDigitYear();
    	for(int i = 0; i < NO_YEARS; i++)
    	{
    		years.add(currentYear + i);
    	}
    	return years;
    }
    

    /**
     * This method will return the Map containing map of Carrier Service Code and Carrier Service Description for given order and all its lines.
     * @param sOrderHeaderKey
     * @param isDraftOrder
     * @param uiContext
     * @return
     * @throws Exception
     */
    public static Map<String,Map>  getCarrierServiceCodeToDescriptionMapForLines(String sOrderHeaderKey, boolean isDraftOrder, IWCContext uiContext) throws Exception {
        // Maps each line to its own code-to-description map; a lookup failure is logged and an
        // empty map returned.
        Map<String, Map> orderLineAndCSCollectionMap = new HashMap<String, Map>();
        try {
        	orderLineAndCSCollectionMap = YfsUtils.getCarrierServiceCodeToDescriptionMapForLines(sOrderHeaderKey, isDraftOrder, uiContext);
        }
        catch (Exception e) {
            log.error("Unable to get Carrier Service List for lines.", e);
        }
        return orderLineAndCSCollectionMap;
    }    

    /**
     * This method will return the Map for Carrier Service description map where key is carrier service code and value is carrier service description.
     * @param uiContext
     * @return
     * @throws Exception
     */
    public static Map<String, String>  getCarrierServiceCodeToDescriptionMap(IWCContext uiContext) throws Exception {
        // A lookup failure is logged and an empty map is returned.
        Map<String, String> carrierServiceMap = new HashMap<String, String>();
        try {
        	carrierServiceMap = YfsUtils.getCarrierServiceCodeToDescriptionMap(uiContext);
        }
        catch (Exception e) {
            log.error("Unable to get Carrier Service List.", e);
        }
        return carrierServiceMap;
    }
    
    /**
     * Maps charge names to descriptions; a lookup failure is logged and an empty map is returned.
     */
    public static Map<String, String>  getChargeDescriptionMap(IWCContext uiContext) throws Exception{
        Map<String, String> chargeNameKeyAndDescriptionMap = new HashMap<String, String>();
        try {
        	chargeNameKeyAndDescriptionMap = YfsUtils.getChargeDescriptionMap(uiContext);
        }
        catch (Exception e) {
            log.error("Unable to get Charge Name List.", e);
        }
        return chargeNameKeyAndDescriptionMap;
    }
    
    public static boolean isFlowInContext(IWCAppFlowData iwcAppFlowData) {
        return YfsUtils.isFlowInContext(iwcAppFlowData);
    }

    public String getFormattedString(String attributeName, String attributeValue, IWCContext wcCtx) throws Exception {
        return WCDataFormatHelper.getFormattedString(attributeName, attributeValue, wcCtx);
    }

    /**
     * The LinkedHashMap is only the fallback for a failed lookup; on success the map from YfsUtils
     * is returned as is.
     */
    public static Map<String, String> getUOMDescriptions(IWCContext wcCtx) throws Exception {
        Map<String, String> uomMap = new LinkedHashMap<String, String>();
        try {
        	uomMap = YfsUtils.getUOMDescriptions(wcCtx);
        }
        catch (Exception e) {
            log.error("Unable to get UOM List.", e);
        }
        return uomMap;
    }

    /**
     * Encodes the string for a JavaScript context with the SCEncoder encoder.
     */
    public String encodeJS(String str) {
        return SCEncoder.getEncoder().encodeForJavaScript(str);
    }
    
    // Lets the caller decide whether to use the user preferences locale or the web context locale.
    public static Map<String, String> getUOMDescriptions(IWCContext wcCtx, boolean useLocaleCodeFrmUserPreference) throws Exception {
        Map<String, String> uomMap = new LinkedHashMap<String, String>();
        try {
        	uomMap = YfsUtils.getUOMDescriptions(wcCtx, useLocaleCodeFrmUserPreference);
        }
        catch (Exception e) {
            log.error("Unable to get UOM List.", e);
        }
        return uomMap;
    }
    
    /**
     * Same lookup as the other overloads, but for an explicit locale code; failures are logged and
     * an empty map returned.
     */
    public static Map<String, String> getUOMDescriptions(IWCContext wcCtx, String localeCode) throws Exception {
        Map<String, String> uomMap = new LinkedHashMap<String, String>();
        try {
        	uomMap = YfsUtils.getUOMDescriptions(wcCtx, localeCode);
        }
        catch (Exception e) {
            log.error("Unable to get UOM List.", e);
        }
        return uomMap;
    }
    
    /**
     * Blank or null input yields an empty string. CRLF is replaced first so the pair turns into
     * one space rather than two; lone LF and CR are then handled. For example "a\r\nb\nc" becomes
     * "a b c".
     */
    public static String escapeNewLineChars(String str){
    	
    	if( !(YFCCommon.isVoid(str)) ){
    		str = str.replaceAll("\r\n"," ");
    		str = str.replaceAll("\n"," ");
            str = str.replaceAll("\r"," ");
    		return str;
    	}
    	else
    		return ("");
    } 
    
    /**
     * Folds line breaks into spaces the same way as escapeNewLineChars, then rewrites double and
     * single quotes as six-character unicode escapes.
     */
    public static String formatEscapeCharacters(String str){
		
    	
    	str = str.replaceAll("\r\n"," ");
    	str = str.replaceAll("\n"," ");
        str = str.replaceAll("\r"," ");
        
        str = str.replaceAll("\"", "\\" + getUniCode('"'));
        str = str.replaceAll("'", "\\" + getUniCode('\''));
        
		return str;
    	
    }
    
    private static String getUniCode(char character) {
	 	String hexCode = Integer.toHexString(new Integer(character)).toUpperCase();
	 	String hexCodeWithAllLeadingZeros = "0000" + hexCode;
	 	String hexCodeWithLeadingZeros = hexCodeWithAllLeadingZeros.substring(hexCodeWithAllLeadingZeros.length() - 4);
	 	return "\\u" + hexCodeWithLeadingZeros;
    }
	
	public static String getDBString(IWCContext uiContext, String displayStr) {
		// Converts the display string to its database form through Util, using the current request
		// from the UI context.
		return Util.getInstance().getDBString(uiContext.getSCUIContext().getRequest(), displayStr);
    }
    
    /**
     * Condition checks whether SSL switching is enabled.
     * @return true or false based on whether SSL switching is enabled.
     */
    public boolean isSSLSwitchingEnabled(){
    return SSLSwitchingHelper.isSSLSwitchingEnabled();
    }
    
    /**
     * Method to generate a URL for the given scheme, namespace and action.
     * @param context: context with which the application is started.
     * @param scheme: scheme to build the url with
     * @param namespace: namespace for the URL
     * @param action: specific action name.
     * @param params: parameters for the URL
     * @return returns the new formatted URL
     */
    public String generateURL(IWCContext context, String scheme, String namespace, String action, String params) {
        return SSLSwitchingHelper.generateURL(context, scheme, namespace, action, params);
    }
    

   
    /**
     * Reads the property and, if it names a class, loads it and creates a new instance through its
     * no-argument constructor on every call, with no caching. A blank property returns null, which
     * makes the phone methods below leave their input unchanged. Each loading failure is turned
     * into an SCUIException, and the log lines are written only when debug logging is enabled.
     */
    private static IWCPhoneNumberFormatter getPhoneValidatorClassInstance(){
        
        String formatterClassName = SWCProperties.getProperty(phoneValidatorPropKey);
        
           if(!(YFCCommon.isVoid(formatterClassName))){
               try{
		           Class formatterClass = Class.forName(formatterClassName);
		           // A configured class that does not implement IWCPhoneNumberFormatter fails here
		           // with ClassCastException, which the last catch turns into an SCUIException.
		           IWCPhoneNumberFormatter formatterClassInstance = (IWCPhoneNumberFormatter)formatterClass.newInstance();
		           return formatterClassInstance;
               }
		          catch (ClassNotFoundException e)  {
                    SCUIException uiException = new SCUIException("Class not Found Exception while initializing Phone-validator Class");
                    if(log.isDebugEnabled()) {
                        log.error("UtilBean: Class not Found Exception while initializing Phone-validator Class");
                        log.error("UtilBean: Throwing Exception");
                    }
                    throw uiException;
                }
		          catch (InstantiationException e)  {
                    SCUIException uiException = new SCUIException("Instantiation Exception while initializing Phone-validator Class");
                    if(log.isDebugEnabled()) {
                        log.error("UtilBean: Instantiation Exception while initializing Phone-validator Class");
                        log.error("UtilBean: Throwing Exception");
                    }
                    throw uiException;
                }
		           catch (IllegalAccessException e)  {
                    SCUIException uiException = new SCUIException("Illegal Access Exception while initializing Phone-validator Class");
                    if(log.isDebugEnabled()) {
                        log.error("UtilBean: Illegal Access Exception while initializing Phone-validator Class");
                        log.error("UtilBean: Throwing Exception");
                    }
                    throw uiException;
                }
		           catch (ClassCastException e)  {
                    SCUIException uiException = new SCUIException("Class Cast Exception while initializing Phone-validator Class");
                    if(log.isDebugEnabled()) {
                        log.error("UtilBean: Class Cast Exception while initializing Phone-validator Class");
                        log.error("UtilBean: Throwing Exception");
                    }
                    throw uiException;
		           }
           }
        return null;
        
    }
    

    public static String getDeformattedPhone(String phoneNoString, IWCContext wcContext){
            // The IWCContext overloads only unwrap the SCUIContext and delegate.
            return getDeformattedPhone(phoneNoString,wcContext.getSCUIContext());
    }
    
    public static String getDeformattedPhone(String phoneNoString, SCUIContext scuiCtx){
        // The country of the user's preferred locale is passed so the formatter can apply that
        // country's rules.
        String countryCode = scuiCtx.getUserPreferences().getLocale().getCountry();
        IWCPhoneNumberFormatter formatterClassInstance = getPhoneValidatorClassInstance();
        if(formatterClassInstance != null)
               return formatterClassInstance.getDeformattedPhoneNumber(phoneNoString,countryCode,scuiCtx);
        // With no formatter configured, the number is returned unchanged.
        return phoneNoString;
    }

    public static String getFormattedPhone(String phoneNoString, IWCContext wcContext){
            return getFormattedPhone(phoneNoString,wcContext.getSCUIContext());
    }
    
    public static String getFormattedPhone(String phoneNoString, SCUIContext scuiCtx){
        String countryCode = scuiCtx.getUserPreferences().getLocale().getCountry();
        IWCPhoneNumberFormatter formatterClassInstance = getPhoneValidatorClassInstance();
        if(formatterClassInstance != null)
	       return formatterClassInstance.getformattedPhoneNumber(phoneNoString,countryCode,scuiCtx);
	    // With no formatter configured, the number is returned unchanged.
	    return phoneNoString;
}

    public static boolean isValidPhoneNumber(String phoneNoString, IWCContext wcContext){
            return isValidPhoneNumber(phoneNoString,wcContext.getSCUIContext());
    }

    public static boolean isValidPhoneNumber(String phoneNoString, SCUIContext scuiCtx){
        String countryCode = scuiCtx.getUserPreferences().getLocale().getCountry();
        IWCPhoneNumberFormatter formatterClassInstance = getPhoneValidatorClassInstance();
        if(formatterClassInstance != null)
                return formatterClassInstance.isValidPhoneNumber(phoneNoString,countryCode,scuiCtx);
        // With no formatter configured, every number is accepted as valid.
        return true;
     }


}
