/*
 * Payment helpers for the web channel: a cached business rule decides whether card expiry fields
 * are masked, and month and year option lists are built to match. Saved customer payment methods
 * are fetched through a mashup and stripped of their keys so they can be copied. The class also
 * builds URLs for the SSDCS payment server and the local tokenizer action, gets an access token
 * for the session from the GetAccessToken mashup, and probes the server's status page with short
 * timeouts. Every method is static. The only state shared between calls is the rule value cached
 * in the session.
 */
package com.obbenor.webchannel.utilities;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.WCAttributeScope;
import com.obbenor.webchannel.core.validators.SWCCreditCardTypeValidator;
import com.obbenor.webchannel.core.validators.WCCreditCardValidator;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCDate;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Utility class for payment.
 * 
 */
public class PaymentUtil {
    private static final Logger log = Logger.getLogger(PaymentUtil.class);

    private static final String YES_VALUE = "Y";
    private static final String NO_VALUE = "N";

    private static final String GET_PAYMENT_ELEM_FOR_COPY = "getPaymentElementForCopy";
    private static final String GET_ACCESS_TOKEN_MASHUP_ID = "GetAccessToken";

    /**
     * XPath-style keys into the value map that WCMashupHelper.getMashupInput uses to fill the
     * mashup input document; the three Customer paths are filled by getPaymentElement and the
     * three AccessToken paths by getSessionToken.
     */
    private static final String CUSTOMER_CUSTOMER_ID_EXPR = "/Customer/@CustomerID";
    private static final String CUSTOMER_ORG_CODE_EXPR = "/Customer/@OrganizationCode";
    private static final String CUSTOMER_CUSTOMER_CONTACT_ID_EXPR = "/Customer/CustomerContact/@CustomerContactID";
    private static final String ACCESS_TOKEN_SESSION_ID_EXPR = "/AccessToken/@SessionId";
    private static final String ACCESS_TOKEN_USER_ID_EXPR = "/AccessToken/@UserId";
    private static final String ACCESS_TOKEN_APPLICATION_NAME_EXPR = "/AccessToken/@ApplicationName";

    /**
     * Name of the business rule read by getEncryptionRuleValue; a value of "Y" turns on masking of
     * card expiry data in the month, year and expiry accessors below.
     */
    private static final String ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_PAYMENT_TYPE_RULE = "ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_PAYMENT_TYPE_GROUP";

    // Payment Server Related Constants
    public static final String SSDCS_AUTHENTICATION_TOKEN 		= "ssdcsAuthenticationToken"; 
    public static final String SSDCS_CSS_URL					= "ssdcsCssUrl";
    public static final String SSDCS_REDIRECT_URL				= "ssdcsRedirectUrl";
    public static final String SSDCS_DATA_TYPE					= "ssdcsDataType";
    public static final String SSDCS_DATA_TYPE_CREDIT_CARD		= "ssdcsCreditCardNumber";
    public static final String SSDCS_DATA_TYPE_SVC 				= "ssdcsStoredValueCardNumber";
    public static final String SSDCS_DATA_TYPE_DETAIL			= "ssdcsDataTypeDetail";
    public static final String SSDCS_DATA_TO_TOKENIZE			= "ssdcsDataToTokenize";
    public static final String SSDCS_TOKEN						= "ssdcsToken";
    public static final String SSDCS_DISPLAY_VALUE				= "ssdcsDisplayValue";
    public static final String SSDCS_RESULT_CODE				= "ssdcsResultCode";
    public static final String SSDCS_RESULT_CODE_BLANK			= "";
    /**
     * Result and fail-reason codes of the payment server exchange; only the names are defined in
     * this class, which does not read them itself.
     */
    public static final String SSDCS_RESULT_CODE_INITIAL		= "INITIAL";
    public static final String SSDCS_RESULT_CODE_FAIL			= "FAIL";
    public static final String SSDCS_RESULT_CODE_SUCCESS		= "SUCCESS";
    public static final String SSDCS_FAIL_REASON				= "ssdcsFailReason";
    public static final String SSDCS_FAIL_REASON_INVALID_SESSION		= "INVALID_SESSION";
    public static final String SSDCS_FAIL_REASON_INVALID_DATA			= "INVALID_DATA";
    public static final String SSDCS_FAIL_REASON_TOKENIZATION_FAILED	= "TOKENIZATION_FAILED";
    public static final String SSDCS_RESULT_DESCRIPTION			= "ssdcsResultDescription";
    public static final String SSDCS_TAB_INDEX					= "ssdcsTabIndex";
    public static final String SSDCS_ADDITIONAL_RESULT_DATA		= "ssdcsAdditionalResultData";
    public static final String ADDITIONAL_DATA_CARD_TYPE		= "CardType";
    public static final String SSDCS_AUTO_SUBMIT				= "ssdcsAutoSubmit";
    public static final String SSDCS_ASSOCIATED_DATA			= "ssdcsAssociatedData";
    public static final String SSDCS_FORM_LABELS				= "ssdcsFormLabels";
    public static final String SSDCS_CONTEXT_PATH				= "/ssdcs";
    
    /**
     * Keys looked up through SWCProperties by getPropertyFor; the URL and servlet values are
     * joined into the vault URL, and the two tokenize flags are compared to "Y" and "N" in
     * isTokenizationReqd.
     */
    private static final String SSDCS_URL_PROP					= "yfs.ssdcs.url";
    private static final String SSDCS_SERVLET_PROP				= "yfs.ssdcs.servlet";
    private static final String SSDCS_REDIRECT_URL_PROP			= "yfs.ssdcs.jsp";
    private static final String SSDCS_SVC_TOKENIZATION_REQD_PROP= "yfs.ssdcs.tokenize.svc";
    private static final String SSDCS_CC_TOKENIZATION_REQD_PROP	= "yfs.ssdcs.tokenize.cc";
    
    private static final String SSDCS_STATUS_JSP_PATH			= "/jsp/status.jsp";
    
    private static final String CC_TOKEN_INITIALIZER_ACTION 	= "/common/cardTokenInitializer.action";
    
    /**
     * Width of the expiry year list built by getYears: 20 years beyond whichever end of the range
     * is widened.
     */
    private static final Integer NO_YEARS = 20;
    
    private static final String GEN_NEW_ACCESS_TOKEN_INITIALIZER_ACTION = "/common/createNewAccessTokenAction.action";
    
    /**
     * Retrieves the value of the business rule specified.
     * 
     * @param ruleName name of the business rule.
     * @param context IWCcontext .
     * @return value of the business rule.
     */
    public static String getEncryptionRuleValue(String ruleName, IWCContext context) {
        // The session attribute acts as a cache keyed by the rule name, so a rule is fetched from
        // BusinessRuleUtil once per session; a cached empty string counts as missing and causes
        // another fetch and store.
        String ruleValue = (String) context.getWCAttribute(ruleName);
        if (ruleValue == null || ruleValue.equals("")) {
            ruleValue = BusinessRuleUtil.getBusinessRule(ruleName, context);
            // Stored with session scope so later calls in the same session, from any of the month,
            // year or expiry helpers, skip the business rule lookup.
            context.setWCAttribute(ruleName, ruleValue, WCAttributeScope.SESSION);
        }
        return ruleValue;

    }

    /**
     * Retrieves the formatted credit card expiry date.
     * 
     * @param month credit card exp month.
     * @param year credit card exp year
     * @return String
     */
    public static String getFormattedCreditCardExpDate(String month, String year) {
        // "00" is the masked value returned by getCreditCardExpMonth and getCreditCardExpYear when
        // the rule is on, so a masked month or year gives null instead of a date string.
        if ("00".equals(month) || "00".equals(year))
            return null;
        else {
            // Example: ("05", "2027") gives "05/2027"; a null month with year "2027" gives
            // "/2027"; both null give the empty string.
            String creditCardExpDate = "";
            if (month != null) {
                creditCardExpDate = month;
            }
            if (year != null) {
                creditCardExpDate = creditCardExpDate + "/" + year;
            }
            return creditCardExpDate;
        }

    }

    /**
     * Retrieves the month list.
     * 
     * @param context IWCcontext.
     * @param creditCardExpDate for encrypted credit card only
     * @return Credit card exp month list
     */
    public static Map getMonths(String creditCardExpDate, IWCContext context) {
        String encryptionRuleValue = getEncryptionRuleValue(ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_PAYMENT_TYPE_RULE,
                context);
        Map monthList = new LinkedHashMap();
        // The "**" entry keyed "00" is added only when masking is on and a stored expiry exists,
        // so the masked month "00" from getCreditCardExpMonth has a matching option; the
        // LinkedHashMap keeps it first, ahead of the months in calendar order.
        if (encryptionRuleValue.equals(YES_VALUE) && !YFCCommon.isVoid(creditCardExpDate))
            monthList.put("00", "**");

        // Month labels come from the locale-specific bundle; keys "01" to "12" are the values
        // submitted, and the bundle text is only the display label.
        ResourceBundle rb = getResourceBundle(context);
        monthList.put("01", rb.getString("Jan") != null ? rb.getString("Jan") : "");
        monthList.put("02", rb.getString("Feb") != null ? rb.getString("Feb") : "");
        monthList.put("03", rb.getString("Mar") != null ? rb.getString("Mar") : "");
        monthList.put("04", rb.getString("Apr") != null ? rb.getString("Apr") : "");
        monthList.put("05", rb.getString("May") != null ? rb.getString("May") : "");
        monthList.put("06", rb.getString("June") != null ? rb.getString("June") : "");
        monthList.put("07", rb.getString("July") != null ? rb.getString("July") : "");
        monthList.put("08", rb.getString("Aug") != null ? rb.getString("Aug") : "");
        monthList.put("09", rb.getString("Sep") != null ? rb.getString("Sep") : "");
        monthList.put("10", rb.getString("Oct") != null ? rb.getString("Oct") : "");
        monthList.put("11", rb.getString("Nov") != null ? rb.getString("Nov") : "");
        monthList.put("12", rb.getString("Dec") != null ? rb.getString("Dec") : "");

        return monthList;
    }

    public static ResourceBundle getResourceBundle(IWCContext context) {
        // The Java locale from the user's preferences picks the bundle; when it is null the bundle
        // is loaded for the JVM default locale.
        Locale locale = context.getSCUIContext().getUserPreferences().getLocale().getJLocale();
        ResourceBundle rb;
        if (null != locale)
            rb = ResourceBundle.getBundle("com.obbenor.webchannel.package", locale);
        else
            rb = ResourceBundle.getBundle("com.obbenor.webchannel.package");
        return rb;
    }

    /**
     * Retrieves the year list for Credit Card expiration dates.
     * 
     * @param context IWCcontext.
     * @param creditCardExpDate for encrypted credit card only
     * @return Credit card exp year list
     */
    public static Map getYears(String creditCardExpDate, IWCContext context) {
        String encryptionRuleValue = getEncryptionRuleValue(ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_PAYMENT_TYPE_RULE,
                context);
        Map yearList = new LinkedHashMap();
        // Same masking rule as getMonths: the "****" option keyed "00" lets a masked stored year
        // stay selectable.
        if (encryptionRuleValue.equals(YES_VALUE) && !YFCCommon.isVoid(creditCardExpDate))
            yearList.put("00", "****");

        YFCDate date = new YFCDate();
        // Without a stored expiry date the list runs from the current year for NO_YEARS entries,
        // i.e. current year to current year + 19.
        int yearFrom = date.getFourDigitYear();
        int yearTo = (yearFrom + NO_YEARS);
        int numOfYrsToshowInlist = NO_YEARS;

        if (!YFCCommon.isVoid(creditCardExpDate)) {
            // Passing false reads the real stored year even when masking is on, so the range can
            // widen to include it; the value must parse as an integer here.
            String expyear = getCreditCardExpYear(creditCardExpDate, context, false);
            yearTo = Integer.parseInt(expyear);
            if (yearTo < yearFrom) {
                // Example: a stored year 3 years in the past makes the list start at that year and
                // hold 3 + 20 = 23 entries, ending at current year + 19.
                numOfYrsToshowInlist = yearFrom - yearTo + NO_YEARS;
                yearFrom = yearTo;
            } else if (yearTo > yearFrom) {
                // Example: a stored year 5 years ahead keeps the start at the current year and
                // holds 5 + 20 = 25 entries, ending at stored year + 19; an equal year keeps the
                // default 20.
                numOfYrsToshowInlist = yearTo - yearFrom + NO_YEARS;
            }
        }
        for (int yearCounter = 0; yearCounter < numOfYrsToshowInlist; yearCounter++)
            yearList.put((yearFrom + yearCounter), (yearFrom + yearCounter));
        return yearList;
    }

    /**
     * Retrieves the Credit card expiry month.
     * 
     * @param creditCardExpDate
     * @param context IWCcontext.
     * @return credit card expiry month
     */
    public static String getCreditCardExpMonth(String creditCardExpDate, IWCContext context) {
        String encryptionRuleValue = getEncryptionRuleValue(ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_PAYMENT_TYPE_RULE,
                context);
        // With masking on, the month is always reported as "00" whatever the input, which pairs
        // with the "00" option in getMonths and the null result of getFormattedCreditCardExpDate.
        if (encryptionRuleValue.equals(YES_VALUE))
            return "00";

        String creditCardExpMonth = "";
        if (null != creditCardExpDate) {
            // Accepts either "MM/YYYY" or a bare value; without a slash the whole string is taken
            // as the month, e.g. "05/2027" gives "05" and "05" gives "05"; a null date gives "".
            if (creditCardExpDate.indexOf('/') == -1) {
                creditCardExpMonth = creditCardExpDate;
            } else {
                String[] expdate = creditCardExpDate.split("/");
                creditCardExpMonth = expdate[0];
            }
        }
        return creditCardExpMonth;

    }

    /**
     * Retrieves the credit card expiry year.
     * 
     * @param creditCardExpDate
     * @param context IWCcontext.
     * @return credit card expiry year.
     */
    public static String getCreditCardExpYear(String creditCardExpDate, IWCContext context) {
        String creditCardExpYear = "";
        String encryptionRuleValue = getEncryptionRuleValue(ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_PAYMENT_TYPE_RULE,
                context);
        // Masked case mirrors getCreditCardExpMonth and returns "00" without looking at the input.
        if (encryptionRuleValue.equals(YES_VALUE))
            return "00";

        if (null != creditCardExpDate) {
            // Without a slash the whole string is taken as the year, so "2027" gives "2027"; with
            // one, the part after the first slash is used, e.g. "05/2027" gives "2027".
            if (creditCardExpDate.indexOf('/') == -1) {
                creditCardExpYear = creditCardExpDate;
            } else {
                String[] expdate = creditCardExpDate.split("/");
                creditCardExpYear = expdate[1];
            }
        }
        return creditCardExpYear;
    }

    /**
     * Retrieves the credit card expiry year for a given date. If encrypted is set to true, this method will call
     * <link>getCreditCardExpYear (java.lang.String,com.obbenor.webchannel.core.IWCContext)</link>.
     * 
     * @param creditCardExpDate
     * @param context IWCcontext.
     * @param encrypted boolean .
     * @return credit card expiry year.
     */
    public static String getCreditCardExpYear(String creditCardExpDate, IWCContext context, boolean encrypted) {
        // The flag only chooses the rule-aware path; with false, the rule is never read and the
        // real year is parsed the same way as in the two-argument overload.
        if (encrypted)
            return getCreditCardExpYear(creditCardExpDate, context);

        String creditCardExpYear = "";
        if (null != creditCardExpDate) {
            if (creditCardExpDate.indexOf('/') == -1) {
                creditCardExpYear = creditCardExpDate;
            } else {
                String[] expdate = creditCardExpDate.split("/");
                creditCardExpYear = expdate[1];
            }
        }
        return creditCardExpYear;
    }

    /**
     * Retrieves the PaymentElement for the CustomerPaymentKey and Customer ID.
     * 
     * @param customerId .
     * @param paymentKey .
     * @param context IWCcontext.
     * @return Element
     */
    public static Element getPaymentElemForCopy(String customerId, String paymentKey, IWCContext context) {
        // An empty contact id makes the four-argument overload search the customer's own payment
        // method list rather than a contact's.
        return getPaymentElemForCopy(customerId, "", paymentKey, context);
    }

    /**
     * Retrieves the PaymentElement for the CustomerPaymentKey and Customer ID.
     * 
     * @param customerId .
     * @param customerContactId .
     * @param paymentKey .
     * @param context IWCcontext.
     * @return Element
     */
    public static Element getPaymentElemForCopy(String customerId, String customerContactId, String paymentKey, IWCContext context) {

        Element customerOutput = null;
        Element customerPaymentElem = null;

        try {

            // Mashup failures are logged and not rethrown, so customerOutput stays null and the
            // lookups below run on that null value.
            customerOutput = getPaymentElement(GET_PAYMENT_ELEM_FOR_COPY, customerId, customerContactId, context);

        } catch (WCMashupHelper.CannotBuildInputException cbEx) {
            log.error("Exception while building input for mashup : " + GET_PAYMENT_ELEM_FOR_COPY, cbEx.getCause());
        } catch (APIManager.XMLExceptionWrapper ex) {
            log.error("Copying payment failed", ex.getCause());
        }

        // Without a contact id the payment method is searched directly under the customer; with
        // one, the matching CustomerContact is found first and its own list is searched by
        // CustomerPaymentMethodKey.
        if (YFCCommon.isVoid(customerContactId)) {
            customerPaymentElem = SCXmlUtils.getElementByAttribute(customerOutput, "/CustomerPaymentMethodList/CustomerPaymentMethod",
                    "CustomerPaymentMethodKey", paymentKey);
        } else {
            Element customerContactElem = SCXmlUtils.getElementByAttribute(customerOutput, "/CustomerContactList/CustomerContact",
                    "CustomerContactID", customerContactId);
            customerPaymentElem = SCXmlUtils.getElementByAttribute(customerContactElem, "/CustomerPaymentMethodList/CustomerPaymentMethod",
                    "CustomerPaymentMethodKey", paymentKey);
        }

        if (customerPaymentElem != null) {
            // The returned element is modified in place: the payment method key and the bill-to
            // AddressID are removed, so the copy no longer carries the identifiers of the stored
            // method and address.
            customerPaymentElem.removeAttribute("CustomerPaymentMethodKey");

            Element personInfoElem = SCXmlUtils.getChildElement(customerPaymentElem, "PersonInfoBillTo");

            if (personInfoElem != null)
                personInfoElem.removeAttribute("AddressID");
        }

        return customerPaymentElem;
    }

    /**
     * Invokes the mashup to get the payment information based on customerId, storefrontId and customerContactId.
     * 
     * @param mashupId
     * @param customerId
     * @param customerContactId
     * @param context
     * @return Element
     * @throws WCMashupHelper.CannotBuildInputException , APIManager.XMLExceptionWrapper
     */

    public static Element getPaymentElement(String mashupId, String customerId, String customerContactId, IWCContext context)
            throws WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {
        Map<String, String> valueMapinput = new HashMap();
        Element input = null;
        Element customerOutput = null;

        // Prepare input for the mashup
        valueMapinput.put(CUSTOMER_CUSTOMER_ID_EXPR, customerId);
        // The organization code sent to the mashup is the current storefront id, so the lookup is
        // scoped to the storefront serving the request.
        valueMapinput.put(CUSTOMER_ORG_CODE_EXPR, context.getStorefrontId());
        valueMapinput.put(CUSTOMER_CUSTOMER_CONTACT_ID_EXPR, customerContactId);

        // Unlike getPaymentElemForCopy, this method lets both mashup exceptions propagate to the
        // caller.
        input = WCMashupHelper.getMashupInput(mashupId, valueMapinput, context);
        customerOutput = (Element) WCMashupHelper.invokeMashup(mashupId, input, context.getSCUIContext());
        return customerOutput;
    }

    /**
     * Returns <code>true</code> is encryption is enabled.
     * 
     * @param context
     * @return <code>true</code> if encryption is enabled. Else returns <code>false</code>.
     */
    public static boolean isEncryptAddlAttributeForCC(IWCContext context) {
        String isEncryptedRqd = getEncryptionRuleValue(ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_PAYMENT_TYPE_RULE, context);
        // The rule value is converted by SCXmlUtils.getBoolean rather than compared to "Y" as the
        // other helpers do.
        return SCXmlUtils.getBoolean(isEncryptedRqd);
    }
    
    /**
     * Fixed placeholders shown in place of a masked card holder name and expiry date; the date
     * placeholder has the same two-slash-four shape as "MM/YYYY".
     */
    public static String getEncryptedName() {
        return ("*******");
    }
    public static String getEncryptedExpDate() {
        return ("**/****");
    }
    
    public static String getCCVaultURL(IWCContext wcContext, String ccToken, 
    		String ccDispValue, String tabID, 
    		String cssURLwithContext, String dataType) {
    	
    	// A fresh access token is requested from the GetAccessToken mashup on every call and is
    	// sent as the authentication token parameter.
    	String sessionVerificationID = getSessionToken(wcContext);
    	if (ccToken == null) {
    		ccToken = "";
    	}

    	if (ccDispValue == null) {
    		ccDispValue = "";
    	}
    	
    	String cssURLString = "";
    	/* Convert the CSS file path to standard form, given the request URL, context path and relative CSS URL path */
    	if (!YFCCommon.isVoid(cssURLwithContext)) {
    		StringBuffer serverRequestURL = wcContext.getSCUIContext().getRequest().getRequestURL();
    		String contextPath = wcContext.getSCUIContext().getRequest().getContextPath();
    		int contextPathIndex = serverRequestURL.indexOf(contextPath);
    		String serverRequestURLString = serverRequestURL.substring(0, contextPathIndex);
    		cssURLString = serverRequestURLString + cssURLwithContext;
    	}
    	
    	String ssdcsUrlwithParams = getCCVaultURLwithoutParams(wcContext);
    	// Parameters are appended in a fixed order: token, data type, card token, display value,
    	// tab index, redirect page and CSS URL; values are concatenated as given.
    	ssdcsUrlwithParams = ssdcsUrlwithParams + "?" + SSDCS_AUTHENTICATION_TOKEN + "=" + sessionVerificationID; 
    	ssdcsUrlwithParams = ssdcsUrlwithParams + "&" + SSDCS_DATA_TYPE + "=" + dataType; 
    	ssdcsUrlwithParams = ssdcsUrlwithParams + "&" + SSDCS_TOKEN + "=" + ccToken; 
    	ssdcsUrlwithParams = ssdcsUrlwithParams + "&" + SSDCS_DISPLAY_VALUE + "=" + ccDispValue; 
    	ssdcsUrlwithParams = ssdcsUrlwithParams + "&" + SSDCS_TAB_INDEX + "=" + tabID; 
    	ssdcsUrlwithParams = ssdcsUrlwithParams + "&" + SSDCS_REDIRECT_URL + "=" + getPropertyFor(SSDCS_REDIRECT_URL_PROP); 
    	ssdcsUrlwithParams = ssdcsUrlwithParams + "&" + SSDCS_CSS_URL + "=" + cssURLString;
    	
    	return ssdcsUrlwithParams;
    }

    public static String getCardTokenizerActionURL(IWCContext wcContext,  
    		String ccDispValue, String tabID, 
    		String cssURLwithContext, String dataType) {
    	// Unlike getCCVaultURL, no card token or session token is added; the URL targets the local
    	// tokenizer action under this application's context path.
    	if (ccDispValue == null) {
    		ccDispValue = "";
    	}
    	String cssURLString = "";
    	/* Convert the CSS file path to standard form, given the request URL, context path and relative CSS URL path */
    	if (!YFCCommon.isVoid(cssURLwithContext)) {
    		StringBuffer serverRequestURL = wcContext.getSCUIContext().getRequest().getRequestURL();
    		String contextPath = wcContext.getSCUIContext().getRequest().getContextPath();
    		int contextPathIndex = serverRequestURL.indexOf(contextPath);
    		String serverRequestURLString = serverRequestURL.substring(0, contextPathIndex);
    		cssURLString = serverRequestURLString + cssURLwithContext;
    		
        	/* Now, strip out the session info from the css url */
    		int cssExtnCharIndex = cssURLString.indexOf(".css");
    		if (cssExtnCharIndex != -1) {
    			cssURLString = cssURLString.substring(0, cssExtnCharIndex + 4);
    		} else {
    				cssURLString = "";
    		}
    	}
    	
    	String ccTokenInitializerURL = wcContext.getSCUIContext().getRequest().getContextPath() + CC_TOKEN_INITIALIZER_ACTION;
    	
		ccTokenInitializerURL = ccTokenInitializerURL + "?" 
							+ SSDCS_DATA_TYPE + "=" + dataType;
		ccTokenInitializerURL = ccTokenInitializerURL + "&" 
							+ SSDCS_DISPLAY_VALUE + "=" + ccDispValue; 
		ccTokenInitializerURL = ccTokenInitializerURL + "&" 
							+ SSDCS_TAB_INDEX + "=" + tabID; 
		ccTokenInitializerURL = ccTokenInitializerURL + "&" 
							+ SSDCS_REDIRECT_URL + "=" + getPropertyFor(SSDCS_REDIRECT_URL_PROP); 
		ccTokenInitializerURL = ccTokenInitializerURL + "&" 
							+ SSDCS_CSS_URL + "=" + cssURLString;
		// The servlet response's encodeURL can add the session id to the URL when the container
		// needs it for session tracking.
		ccTokenInitializerURL = wcContext.getSCUIContext().getResponse().encodeURL(ccTokenInitializerURL);
		
    	return ccTokenInitializerURL;
    }
    
    public static String getCCVaultURLwithoutParams(IWCContext wcContext) {
    	
    	// Plain concatenation of the two properties, so the servlet property must carry whatever
    	// separator the server URL lacks.
    	String ssdcsUrl = getPropertyFor(SSDCS_URL_PROP);
    	String ssdcsServlet = getPropertyFor(SSDCS_SERVLET_PROP);
    	String ccVaultURL = ssdcsUrl + ssdcsServlet;
    	return ccVaultURL;
    }
    
    public static String getNewTokenizerActionURL(IWCContext wcContext) {
    	// Relative to this application's context path only; no query parameters are added.
    	String newTokenInitializerURL = wcContext.getSCUIContext().getRequest().getContextPath() 
    						+ GEN_NEW_ACCESS_TOKEN_INITIALIZER_ACTION;
    	return newTokenInitializerURL;
    }
    
    private static String getPropertyFor(String propName) {
    	return SWCProperties.getProperty(propName);
    }
    
    public static String getSessionToken(IWCContext wcContext) {
        Map<String, String> valueMapinput = new HashMap();
        Element input = null;
        Element output = null;
        String accessToken = null;
        
        // Prepare input for mashup - GetAccessToken
        valueMapinput.put(ACCESS_TOKEN_SESSION_ID_EXPR, wcContext.getSCUIContext().getSession().getId());
        valueMapinput.put(ACCESS_TOKEN_USER_ID_EXPR, wcContext.getLoggedInUserId());
        valueMapinput.put(ACCESS_TOKEN_APPLICATION_NAME_EXPR, "WEBCHANNEL");
        // Build or invoke failures are logged only, leaving output null so the method returns
        // null.
        try {
        	input = WCMashupHelper.getMashupInput(GET_ACCESS_TOKEN_MASHUP_ID, valueMapinput, wcContext);
			output = (Element) WCMashupHelper.invokeMashup(GET_ACCESS_TOKEN_MASHUP_ID, input, wcContext.getSCUIContext());
		} catch (WCMashupHelper.CannotBuildInputException cbEx) {
			log.error("Exception while building input for mashup : " + GET_ACCESS_TOKEN_MASHUP_ID, cbEx.getCause());
		} catch (APIManager.XMLExceptionWrapper ex) {
			log.error("Getting AccessToken failed", ex.getCause());
		}
		
		// parse output for AccessToken
		if (output != null) {
			// DOM getAttribute returns the empty string when TokenValue is absent, so a reply
			// without it yields "" rather than null.
			accessToken = output.getAttribute("TokenValue");
		}
        
    	return accessToken;
    }
    
    public static boolean isTokenizationReqd(String dataType, IWCContext wcContext) {
    	String tokenizationRqd = null;
    	// Only the credit card and stored value card data types have a tokenize property; any
    	// other type leaves tokenizationRqd null and the result is false.
    	if (dataType.equals(SSDCS_DATA_TYPE_CREDIT_CARD)) {
    		tokenizationRqd = getPropertyFor(SSDCS_CC_TOKENIZATION_REQD_PROP);
    	} else if (dataType.equals(SSDCS_DATA_TYPE_SVC)) {
    		tokenizationRqd = getPropertyFor(SSDCS_SVC_TOKENIZATION_REQD_PROP);
    	}
    	
    	if (tokenizationRqd != null) {
	    	// Only an exact "Y" enables tokenization; "N", any other value or a missing property
	    	// all give false.
	    	if (tokenizationRqd.equals(YES_VALUE) ) {
	    		return true;
	    	} else if (tokenizationRqd.equals(NO_VALUE)) {
	    		return false;
	    	}
    	}
    	return false;
    }

    public static String getAbsoluteCSSURL(IWCContext wcContext, String relCSSURL) {
    	String cssURLString = "";
    	/* Convert the relative path of the CSS to absolute path of CSS */
    	if (!YFCCommon.isVoid(relCSSURL)) {
    		// Same prefix derivation as in getCCVaultURL, without the ".css" truncation done by
    		// getCardTokenizerActionURL; an empty relative path gives "".
    		StringBuffer serverRequestURL = wcContext.getSCUIContext().getRequest().getRequestURL();
    		String contextPath = wcContext.getSCUIContext().getRequest().getContextPath();
    		int contextPathIndex = serverRequestURL.indexOf(contextPath);
    		String serverRequestURLString = serverRequestURL.substring(0, contextPathIndex);
    		cssURLString = serverRequestURLString + relCSSURL;
    	}
    	return cssURLString; 
    }
    
    public static String getSSDCSRedirURL(IWCContext wcContext) {
    	String redirURL = getPropertyFor(SSDCS_REDIRECT_URL_PROP);
    	// A missing or void redirect property becomes "", so callers get a non-null string.
    	if (YFCCommon.isVoid(redirURL)) {
    		redirURL="";
    	} 
    	return redirURL;
    }
    
   /**
    * Checks the availability of the SSDCS payment server.
    * @param wcContext
    * @return <code>true</code> if the status page of the payment server can be reached.
    */
    public static boolean  isPaymentServerAvailable(IWCContext wcContext) {
    	// Each call makes a live HTTP request to the status page, taking up to about half a second
    	// to connect plus half a second to read; every sentinel string and null map to false, and
    	// a real URL maps to true.
    	String url = getPaymentServerURL();
    	if ((url == null) || (url.equals("UNDEFINED")) || (url.equals("INVALID")) 
    			|| (url.equals("UNKNOWN"))  || (url.equals("CANNOT CONNECT"))) {
    		return false;
    	} else {
    		return true;
    	} 	
    } 
    
    private static String getPaymentServerURL() {
    	// Returns either the reachable status page URL or one of the sentinel strings "UNDEFINED",
    	// "CANNOT CONNECT", "INVALID" or "UNKNOWN" that isPaymentServerAvailable checks.
    	String paymentServerUrl = getPropertyFor(SSDCS_URL_PROP);
    	String paymentServerJSP = SSDCS_STATUS_JSP_PATH;
        URL oURL=null;
        HttpURLConnection conn = null;
        
        if ( (YFCCommon.isVoid(paymentServerUrl)) || (YFCCommon.isVoid(paymentServerJSP))){
        	return "UNDEFINED";
        }
      
        try 
        {
              oURL = new URL ( paymentServerUrl + paymentServerJSP );
              if(oURL == null)
                     return null;
              conn = (HttpURLConnection) oURL.openConnection();
              // Connect and read timeouts of 0.5 seconds
              conn.setConnectTimeout(500);
              conn.setReadTimeout(500);
              
             // Make sure the URL is reachable
             if ( conn == null || conn.getResponseCode() >= 400 || conn.getResponseCode() < 0 ) {
            	 return "CANNOT CONNECT";
             } else {
                 // connected
            	 return oURL.toString();
             }
        } 
        catch (MalformedURLException e) 
        {
              // Thrown when the property plus status path is not a well-formed URL, for example
              // when it lacks a protocol.
              return "INVALID";
        } 
        catch (Exception e) 
        {
              return "UNKNOWN";
        } 
        finally 
        {
              // The connection is released on every exit path, including the early returns inside
              // the try block.
              if(conn != null)
                     conn.disconnect();
        }
  }
    
    public static SWCCreditCardTypeValidator.SWCCreditCardType validateCardType(String ccNum) {
        // Card types are tried in enum declaration order and the first one whose matches accepts
        // the number wins, so where patterns overlap, order decides; null means no type matched.
        for (int i = 0; i < SWCCreditCardTypeValidator.SWCCreditCardType.values().length; ++i) {
        	SWCCreditCardTypeValidator.SWCCreditCardType ssdcsCreditCardType = SWCCreditCardTypeValidator.SWCCreditCardType.values()[i];
                if (ssdcsCreditCardType.matches(ccNum)) {
                        return ssdcsCreditCardType;
                }
        }
        return null;
    }   
    
    public static Element validateCreditCardInfo(Element orderPaymentMethod, IWCContext wcContext) {
   	 	// Delegates unchanged to WCCreditCardValidator and returns its result element.
   	 	return WCCreditCardValidator.validateCreditCardInfo(orderPaymentMethod,wcContext);
    }
}
