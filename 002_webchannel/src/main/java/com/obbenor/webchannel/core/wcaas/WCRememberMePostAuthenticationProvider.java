/*
 * Runs after a web login to recognise a returning visitor from a cookie and restore their
 * identity, customer data, locale, theme and cart. postAuthenticate loads the XML binding
 * information once per cache key, then branches on whether the session is a guest. For a guest it
 * reads a user ID from a cookie and fetches user, customer contact and storefront data through
 * mashups. It then checks them against the storefront's SWC_ALLOW_REMEMBER_ME rule and either
 * claims that user in the application security context or falls back to the anonymous cookie cart.
 * For a signed-in user it writes or deletes the cookie, loads customer data and transfers the
 * cart. All mashup helpers share the binding context stack and the builder, which carries session
 * attributes and customer fields between steps.
 */
package com.obbenor.webchannel.core.wcaas;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.SCUITheme;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.context.SCUIUserPreferences;
import com.obbenor.ui.web.framework.extensions.ISCUILocale;
import com.obbenor.ui.web.framework.extensions.ISCUIPostAuthenticationProvider;
import com.obbenor.ui.web.framework.security.SCUISecurityResponse;
import com.obbenor.ui.web.platform.extensions.ISCUIGuestUserProvider;
import com.obbenor.ui.web.platform.helpers.SCUIGuestUserHelper;
import com.obbenor.ui.web.platform.localization.SCUILocale;
import com.obbenor.webchannel.backend.WCApplicationSecurityContext;
import com.obbenor.webchannel.core.IWCContextBuilder;
import com.obbenor.webchannel.core.WCAttributeScope;
import com.obbenor.webchannel.core.binding.IWCXmlBindingSource;
import com.obbenor.webchannel.core.binding.WCXmlBindingFactory;
import com.obbenor.webchannel.core.binding.WCXmlBindingHelper;
import com.obbenor.webchannel.core.context.WCContextHelper;
import com.obbenor.webchannel.order.utilities.CommerceContextHelper;
import com.obbenor.webchannel.utilities.BusinessRuleUtil;
import com.obbenor.webchannel.utilities.OrderHelper;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.obbenor.webchannel.utilities.XMLUtilities;
import com.yantra.shared.ysc.YSCApplicationDataAccessContainer;
import com.yantra.shared.ysc.YSCDataAccessPolicyAware;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCLocale;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Stack;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSessionEvent;
import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is a PostAthentication provider for remember me case
 */
@SuppressWarnings("all")
public class WCRememberMePostAuthenticationProvider implements ISCUIPostAuthenticationProvider {

    private static final long                   serialVersionUID                   = -4194589779522318800L;

    private static final Logger                 log                                = Logger
            .getLogger(WCRememberMePostAuthenticationProvider.class);
    /**
     * Loaded under CACHE_KEY in postAuthenticate; every mashup binding evaluation in this class
     * passes CACHE_KEY, so it relies on that load having succeeded.
     */
    private static final String                 XML_BINDING_FILE                   = "WCRememberMePostAuthenticationProvider_binding.xml";
    private static final String                 CACHE_KEY                          = "WCRememberMePostAuthenticationProvider";
    private static final String                 MASHUP_INVOKE_ERROR                = "Mashup invocation returned an error response";
    private static final String                 INPUT_BUILD_ERROR                  = "Exception while building input for mashup : ";
    /**
     * One static instance with status false, returned by postAuthenticate whenever it catches a
     * mashup or XPath error.
     */
    private static final SCUISecurityResponse   ERROR_RESPONSE                     = new SCUISecurityResponse(
                                                                                           false, "");
    private static final String                 USER_INFO_MASHUP_ID                = "getUserInfoRememberMe";
    private static final String                 CUSTOMER_CONTACT_INFO_MASHUP_ID    = "getCustomerContactRememberMe";
    private static final String                 DRAFT_ORDER_INFO_MASHUP_ID         = "getDetailsForGuestUserCookieCart";
    private static final String                 REMEMBER_ME_PARAM                  = "RememberMe";
    private static final String                 YES                                = "Y";
    private static final String                 NO                                 = "N";
    private static final String                 SWC_AUTH_CLIENT                    = "Web";
    private static final String                 CHECKBOX_CHECKED                   = "on";
    private static final String                 ENTERPRISE_CODE                    = "EnterpriseCode";
    private static final String                 USER_ACTIVATE_FLAG                 = "Activateflag";
    private static final String                 USER_ID                            = "UserID";
    private static final String                 LOCALECODE                         = "Localecode";
    private static final String                 THEME                              = "Theme";
    private static final String                 FIRST_NAME                         = "FirstName";
    private static final String                 LAST_NAME                          = "LastName";
    private static final String                 CONTATC_PERSON_INFO                = "ContactPersonInfo";
    private static final String                 AGGREGATE_STATUS                   = "AggregateStatus";
    /**
     * Together with CUST_CONT_ON_HOLD_FLAG, the only AggregateStatus values
     * isUserValidForRememberMe accepts; any other status rejects the remembered user.
     */
    private static final String                 CUST_CONT_ACTIVE_FLAG              = "10";
    private static final String                 CUST_CONT_ON_HOLD_FLAG             = "20";
    private static final String                 CUSTOMER_CONTACT_EXPR              = "/CustomerContact";
    private static final String                 USER_LOGINID_EXPR                  = "/User/@Loginid";
    private static final String                 CUST_CONT_USER_ID_EXPR             = "/CustomerContact/@UserID";
    private static final String                 CUST_CONT_ORG_CODE_EXPR            = "/CustomerContact/@OrganizationCode";
    private static final String                 ORDER_ORDER_HEADER_KEY_EXPR        = "/Order/@OrderHeaderKey";
    private static final String                 WM_USERNAME                        = "WM_UserName";
    private static final String                 GUEST_LOCALE                       = "guestUserLocale";
    private static final String                 GUEST_THEME                        = "guestUserTheme";
    /**
     * These XPath expressions are evaluated in setCustomerInfoInBuilder against the customer
     * contact mashup output and expect a CustomerContactList root with CustomerContact and
     * Customer children.
     */
    private static final String					OUTPUT_CUSTOMER_ID				   = "//CustomerContactList/CustomerContact/Customer/@CustomerID";
    private static final String					OUTPUT_CUSTOMER_MSTR_ORG_CODE	   = "//CustomerContactList/CustomerContact/Customer/@OrganizationCode";
    private static final String					OUTPUT_BUYER_ORG				   = "//CustomerContactList/CustomerContact/Customer/@BuyerOrganizationCode";
    private static final String					OUTPUT_CUSTOMER_CONTACT_ID		   = "//CustomerContactList/CustomerContact/@CustomerContactID";
    private static final String					CUSTOMER_CURRENCIES 			   = "//CustomerContactList/CustomerContact/Customer/CustomerCurrencyList";
    public static final String                  SF_INFO_MASHUP_ID                  = "getStorefrontInfo";

	/**
	 * This method is initialize the post authentication provider object.
	 */
	public void init() {
	}

	/**
	 * This method is called post authentication
	 * 
	 * @param scuiCtx
	 *            SCUIContext
	 * @return SCUISecurityResponse with return status
	 */
	public SCUISecurityResponse postAuthenticate(SCUIContext scuiCtx) {
		String userID = null;
		String remDisplayUserID ="";
		String wmUserName ="";
		IWCContextBuilder builder = null;
		YSCDataAccessPolicyAware appSecurityContext = null;
		if (log.isDebugEnabled()) {
			log.info("> postAuthentiate");
		}
		try {
			// The response object comes from the request attribute rather than being created here;
			// each success path sets its status on this object and returns it.
			SCUISecurityResponse response = (SCUISecurityResponse) scuiCtx
					.getRequest().getAttribute("SCUI_SECURITY_RESPONSE");
			builder = WCContextHelper.getBuilder(scuiCtx.getRequest(), scuiCtx
					.getResponse());
			// check for first time loading of bindings.
			if (!WCXmlBindingHelper.INSTANCE
					.isBindingInformationLoaded(CACHE_KEY)) {
				boolean isFileLoaded = WCXmlBindingHelper.INSTANCE
						.loadBindingInformation(CACHE_KEY, XML_BINDING_FILE,
								getClass());
				if (!isFileLoaded) {
					log.warn(new StringBuffer(
							"Failed to load Xml binding file: ")
							.append(XML_BINDING_FILE)
							.append(" for cache key: ").append(CACHE_KEY)
							.toString());
					return response;
				}
			}
			// getting context stack.
			Stack<IWCXmlBindingSource> ctxStack = WCXmlBindingFactory
					.getWCContextStack(builder);

			if (builder.isGuestUser()) {
				YSCApplicationDataAccessContainer appSctCtxCntr = (YSCApplicationDataAccessContainer) builder
						.getSCUIContext().getApplicationSecurityContext();
				// An existing container is reused and a new one is created only when none exists.
				// The fresh security context is registered before any mashup runs, so the lookups
				// that follow go through it.
				if (appSctCtxCntr == null) {
					appSctCtxCntr = new YSCApplicationDataAccessContainer();
				}
				appSecurityContext = new WCApplicationSecurityContext();
				appSctCtxCntr
						.registerDataAccessPolicyHandler(appSecurityContext);
				builder.getSCUIContext().setApplicationSecurityContext(
						appSctCtxCntr);

				// May be null when no cookie exists; getUserInfo and getCustomerContactInfo then
				// skip their mashups and return null, and validation fails.
				userID = getRemCookieValue(builder);
				
				Element userInfoElem = getUserInfo(userID, builder, ctxStack);
				Element customerContactInfoelem = getCustomerContactInfo(userID, builder, ctxStack);
				Element storefrontInfo = getStorefrontInfo(ctxStack, builder);
				
				// The order matters. The locale is set before the welcome message because
				// setUserNameForWelcomeMessage loads its resource bundle from the user-preference
				// locale that setLocalThemeForRemeberUser has just replaced.
				if(validateCookie(builder, userID, remDisplayUserID, userInfoElem, customerContactInfoelem, storefrontInfo))
				{
					setRemUserInAppSecurityCtx(builder, appSecurityContext, userInfoElem, userID);
					setCustomerInfoInBuilder(builder, customerContactInfoelem);
					setLocalThemeForRemeberUser(userInfoElem.getAttribute(LOCALECODE), userInfoElem.getAttribute(THEME), builder, ctxStack);
					setUserNameForWelcomeMessage(builder, userInfoElem,
							customerContactInfoelem, userID, wmUserName);
					// flush cart in session if any and take cookie cart
					CommerceContextHelper.flushCartInContextCache(builder);
					// Guest User Sticky Cart - set the app security context for remembered user's cart
					String remCartOrderKey = CommerceContextHelper.getCartInContextOrderHeaderKey(builder);
					// When a cart key is present, the same security context is given search type
					// Order and the cart's order header key. It is then re-registered on the
					// container, which is set back on the context.
					if(null != remCartOrderKey) {
						appSecurityContext.setDocumentSearchType("Order");
						appSecurityContext.setDocumentSearchKey(remCartOrderKey); 
						appSctCtxCntr.registerDataAccessPolicyHandler(appSecurityContext);
						builder.getSCUIContext().setApplicationSecurityContext(appSctCtxCntr);
					}
				}
				else
				{
					// Reached when the rule is not Y, the cookie is missing or the user fails
					// validation. Login still succeeds, and only the anonymous cookie cart is
					// considered.
					setCartInSessionForAnonymousUser(builder,ctxStack);
				}
				response.setReturnStatus(true);
				return response;
			}
			else if (!builder.isGuestUser()) {
				// A signed-in user first gets the remember-me cookie written or deleted, then the
				// customer fields for their own contact, and finally the cart transfer.
				setUserCookie(builder);
				setCustomerInfoInBuilder(builder, getCustomerContactInfo(builder.getLoggedInUserId(), builder, ctxStack));
				OrderHelper.transferCartAndSetInContextOnLogin(builder);
				response.setReturnStatus(true);
				return response;
			}
			response.setReturnStatus(true);
			return response;
		} catch (APIManager.XMLExceptionWrapper ex) {
			log.debug(MASHUP_INVOKE_ERROR, ex.getCause());
		} catch (XPathExpressionException e) {
			log.debug("XPATHExpression error", e.getCause());
		} finally {
			if (log.isDebugEnabled()) {
				log
						.debug("******** < WCRememberMePostAuthenticationProvider.postAuthentiate");
			}
		}
		return ERROR_RESPONSE;
	}

	/**
	 * @param builder
	 * @return the remembered user ID stored in the cookie, or null
	 */
	public String getRemCookieValue(IWCContextBuilder builder){
		if (log.isDebugEnabled()) {
			log.debug("Trying to find remembered user");
		}
		// The name is built from the storefront ID and 20, the same call used in validateCookie
		// and setUserCookie, so the cookie written at login is the one read here. The raw cookie
		// value is returned unchanged.
		String userCookieName = WCCookieManager.getCookieName(builder
				.getStorefrontId(), 20);
		Cookie userCookie = WCCookieManager.getCookie(builder.getSCUIContext(),
				userCookieName);
		if (userCookie != null) {
			String userID = userCookie.getValue();
			return userID;
		}
		if (log.isDebugEnabled()) {
			log.debug("Rememembered user not found in the cookie");
		}
		return null;
	}
	
	private boolean validateCookie(IWCContextBuilder builder, String userID, String remDisplayUserID, Element userInfoElem, Element customercontactInfoElem, Element storefrontInfo)
	{
		// A rule value of Y enables remember-me. On every guest request the session attribute
		// RememberMeRule is overwritten with Y or N to match.
		if (BusinessRuleUtil.getBusinessRule(
				"SWC_ALLOW_REMEMBER_ME", builder).equals(YES))
		{
			if (log.isDebugEnabled()) {
				log.debug("Trying to find remembered user");
			}
			// RememberMeRule is "Y"
			builder.setWCAttribute("RememberMeRule", YES,
					WCAttributeScope.SESSION);
			String userCookieName = WCCookieManager.getCookieName(builder.getStorefrontId(), 20);

			boolean userValid = isUserValidForRememberMe(userID, builder, remDisplayUserID, userInfoElem, customercontactInfoElem, storefrontInfo);

			// A failed check deletes the user cookie so later requests do not retry it, but it
			// returns false rather than failing the login.
			if (userValid) {
				if (log.isDebugEnabled()) {
					log.debug("Rememembered user identified as :  " + userID);
				}
				return true;
			} else {
				//delete cookie but don't fail login
				WCCookieManager.deleteCookie(builder.getSCUIContext(), userCookieName);
				return false;
			}
		}
		//RememberMeRule by default is "N"
		else {
			builder.setWCAttribute("RememberMeRule", NO,
					WCAttributeScope.SESSION);
			if (log.isDebugEnabled()) {
				log.debug("Remember Me rule not set for the storefront : "
						+ builder.getStorefrontId());
			}
			return false;
		}
	}

	public boolean isUserValidForRememberMe(String userID,
			IWCContextBuilder builder, String remDisplayUserID,Element userInfoElem,Element customercontactInfoElem, Element storefrontInfo) {
		Element userInfo = null;
		userInfo = userInfoElem;
		Element customerContactInfoList = customercontactInfoElem;
		Element customerContactInfo = null;
		String userEnterprise = "";
		String userActiveFlag = "";
		String customerContactActiveFlag = "";
		String custMasterOrg ="";

		// Looks in the contact list for the CustomerContact whose UserID equals the cookie's user
		// ID. A null user info or no matching contact gives false.
		customerContactInfo = SCXmlUtils.getElementByAttribute(
				customerContactInfoList, CUSTOMER_CONTACT_EXPR, USER_ID,
				userID);
		if (userInfo != null && customerContactInfo != null ) {
			if (userInfo != null && customerContactInfo != null) {
				userEnterprise = userInfo
						.getAttribute(ENTERPRISE_CODE);
				userActiveFlag = userInfo
						.getAttribute(USER_ACTIVATE_FLAG);
				customerContactActiveFlag = customerContactInfo
						.getAttribute(AGGREGATE_STATUS);
				
				if(storefrontInfo == null){
				return false;
                }
				custMasterOrg = storefrontInfo.getAttribute("CustomerMasterOrganizationCode");
				// All three must hold: Activateflag is Y, AggregateStatus is 10 or 20, and
				// EnterpriseCode matches the storefront's CustomerMasterOrganizationCode, all
				// ignoring case. For example, flag "y", status "20" and enterprise "ACME" against
				// master "acme" gives true, while status "30" gives false.
				if (userActiveFlag.equalsIgnoreCase(YES)
						&& (customerContactActiveFlag
								.equalsIgnoreCase(CUST_CONT_ACTIVE_FLAG) || customerContactActiveFlag
								.equalsIgnoreCase(CUST_CONT_ON_HOLD_FLAG))
						&& userEnterprise.equalsIgnoreCase(custMasterOrg)) {
					remDisplayUserID = userInfo.getAttribute("DisplayUserID");
					return true;
				}
				return false;
			}
			return false;
		}
		return false;
	}
	/**
	 * 
	 * @param ctxStack
	 * @param builder
	 * @return
	 */
	private Element getStorefrontInfo(Stack<IWCXmlBindingSource> ctxStack,
			IWCContextBuilder builder) {
		Set<String> mashupIds = new HashSet<String>();
		mashupIds.add(WCRememberMePostAuthenticationProvider.SF_INFO_MASHUP_ID);
		Element storefronElement = null;
		try {
			// Input building and invocation happen in one helper call. On either caught exception
			// the error is logged and null is returned, which isUserValidForRememberMe treats as
			// invalid.
			Map<String, Element> mashupOutput = WCMashupHelper
					.prepareAndInvokeMashups(CACHE_KEY, mashupIds, ctxStack,
							builder);
			storefronElement = mashupOutput
					.get(WCRememberMePostAuthenticationProvider.SF_INFO_MASHUP_ID);
		} catch (APIManager.XMLExceptionWrapper apiXMLex) {
			log.warn(MASHUP_INVOKE_ERROR, apiXMLex.getCause());
		} catch (WCMashupHelper.CannotBuildInputException cbEx) {
			log
					.error(
							WCRememberMePostAuthenticationProvider.INPUT_BUILD_ERROR
									+ WCRememberMePostAuthenticationProvider.SF_INFO_MASHUP_ID,
							cbEx.getCause());
		}
		return storefronElement;
	}
	
	/**
	 * Retrieves the user information for the user ID
	 * 
	 * @param userID
	 * @return element that contains UserInfo
	 */
	private Element getUserInfo(String userID, IWCContextBuilder builder,
			Stack<IWCXmlBindingSource> ctxStack) {
		Map<String, Element> outputMap = null;
		Map<String, Element> inputMap = null;
		HashSet<String> mashupIds = new HashSet<String>();
		Element output = null;

		// A void user ID skips the mashup entirely and returns null.
		if (!YFCCommon.isVoid(userID)) {
			try {
				mashupIds.clear();
				mashupIds.add(USER_INFO_MASHUP_ID);
				inputMap = WCMashupHelper.getMashupInputs(mashupIds, builder);
				Map<String, Map<String, String>> valueMapinput = WCMashupHelper
						.evaluateMashupBindings(CACHE_KEY, inputMap, ctxStack,
								builder);
				// The bindings are evaluated first, then this mashup's value map is replaced by
				// one that sets only /User/@Loginid to the cookie ID. The replacement must happen
				// between evaluating the bindings and populating the inputs, or it would be lost
				// or have no effect.
				Map<String, String> valuemapForUserInfo = new HashMap<String, String>();
				valuemapForUserInfo.put(USER_LOGINID_EXPR, userID);
				valueMapinput.put(USER_INFO_MASHUP_ID, valuemapForUserInfo);
				WCMashupHelper.populateMashupInputs(valueMapinput, inputMap,
						builder);
				outputMap = WCMashupHelper.invokeMashups(inputMap, builder);
				output = outputMap.get(USER_INFO_MASHUP_ID);
			} catch (WCMashupHelper.CannotBuildInputException cbEx) {
				log.error(INPUT_BUILD_ERROR + USER_INFO_MASHUP_ID, cbEx
						.getCause());
			} catch (APIManager.XMLExceptionWrapper apiXMLex) {
				log.warn(MASHUP_INVOKE_ERROR, apiXMLex.getCause());
			}
		}
		return output;
	}

	/**
	 * Retrieves the customer contact information for the user ID
	 * 
	 * @param userID
	 * @return element containing customer contact info
	 */
	private Element getCustomerContactInfo(String userID,
			IWCContextBuilder builder, Stack<IWCXmlBindingSource> ctxStack) {
		Map<String, Element> outputMap = null;
		Map<String, Element> inputMap = null;
		HashSet<String> mashupIds = new HashSet<String>();
		Element output = null;
		if (!YFCCommon.isVoid(userID)) {
			try {
				mashupIds.clear();
				mashupIds.add(CUSTOMER_CONTACT_INFO_MASHUP_ID);
				inputMap = WCMashupHelper.getMashupInputs(mashupIds, builder);
				Map<String, Map<String, String>> valueMapinput = WCMashupHelper
						.evaluateMashupBindings(CACHE_KEY, inputMap, ctxStack,
								builder);
				// The contact is looked up by UserID and by OrganizationCode set to the storefront
				// ID. The result is a list, and callers pick the matching contact or read it by
				// XPath.
				Map<String, String> valuemapForUserInfo = new HashMap<String, String>();
				valuemapForUserInfo.put(CUST_CONT_USER_ID_EXPR, userID);
				valuemapForUserInfo.put(CUST_CONT_ORG_CODE_EXPR, builder
						.getStorefrontId());
				valueMapinput.put(CUSTOMER_CONTACT_INFO_MASHUP_ID,
						valuemapForUserInfo);
				WCMashupHelper.populateMashupInputs(valueMapinput, inputMap,
						builder);
				outputMap = WCMashupHelper.invokeMashups(inputMap, builder);
				output = outputMap.get(CUSTOMER_CONTACT_INFO_MASHUP_ID);
			} catch (WCMashupHelper.CannotBuildInputException cbEx) {
				log.error(INPUT_BUILD_ERROR + CUSTOMER_CONTACT_INFO_MASHUP_ID,
						cbEx.getCause());
			} catch (APIManager.XMLExceptionWrapper apiXMLex) {
				// Invocation failures here are logged only at debug level and return null to the
				// caller.
				log.debug(MASHUP_INVOKE_ERROR, apiXMLex.getCause());
			}
		}
		return output;
	}

	/**
	 * 
	 * @param builder
	 * @param appSecurityContext
	 * @param userInfoElem
	 * @param userID
	 */
	private void setRemUserInAppSecurityCtx(IWCContextBuilder builder,
			YSCDataAccessPolicyAware appSecurityContext, Element userInfoElem,
			String userID) {
		YSCApplicationDataAccessContainer appSctCtxCntr = (YSCApplicationDataAccessContainer) builder
				.getSCUIContext().getApplicationSecurityContext();
		// When the registered handler already claims this user ID, nothing changes.
		if (appSctCtxCntr != null
				&& appSctCtxCntr.getDataAccessPolicyHandler() != null
				&& (appSctCtxCntr.getDataAccessPolicyHandler()
						.getClaimsAsUserID()).equals(userID)) {
			// already claimed as this user; nothing to do
		} else {
			if (appSctCtxCntr != null) {
				if (appSctCtxCntr.getDataAccessPolicyHandler() != null) {
					// Only this branch records the DisplayUserID on the builder; the branches that
					// create a new handler or container set the claim only.
					String displayUserID = userInfoElem.getAttribute("DisplayUserID");
					appSctCtxCntr.getDataAccessPolicyHandler()
							.setClaimsAsUserID(userID);
					builder.setRememberedDisplayUserId(displayUserID);
				} else {
					appSecurityContext = new WCApplicationSecurityContext();
					appSecurityContext.setClaimsAsUserID(userID);
					appSctCtxCntr
							.registerDataAccessPolicyHandler(appSecurityContext);
					builder.getSCUIContext().setApplicationSecurityContext(
							appSctCtxCntr);
				}
			} else {
				appSctCtxCntr = new YSCApplicationDataAccessContainer();
				appSecurityContext = new WCApplicationSecurityContext();
				appSecurityContext.setClaimsAsUserID(userID);
				appSctCtxCntr
						.registerDataAccessPolicyHandler(appSecurityContext);
				builder.getSCUIContext().setApplicationSecurityContext(
						appSctCtxCntr);
			}
		}
	}

	/**
	 * 
	 * @param builder
	 * @param customerContactInfoelem
	 * @throws XPathExpressionException
	 */
	private void setCustomerInfoInBuilder(IWCContextBuilder builder,
			Element customerContactInfoelem) throws XPathExpressionException {
		// Each path is evaluated on its own, and a missing node leaves the matching builder field
		// untouched. The customer master organisation value is passed on without a null check,
		// unlike the other fields.
		Node n = XMLUtilities.evaluatePath(customerContactInfoelem,
				OUTPUT_CUSTOMER_ID);
		if (n != null) {
			String custID = n.getNodeValue();
			if (custID != null) {
				builder.setCustomerId(custID);
			}
		}
		n = XMLUtilities.evaluatePath(customerContactInfoelem,
				OUTPUT_BUYER_ORG);
		if (n != null) {
			String buyerOrg = n.getNodeValue();
			if (buyerOrg != null) {
				builder.setBuyerOrgCode(buyerOrg);
			}
		}
		n = XMLUtilities.evaluatePath(customerContactInfoelem,
				OUTPUT_CUSTOMER_MSTR_ORG_CODE);
		if (n != null) {
			String custMstrOrg = n.getNodeValue();
			builder.setCustomerMstrOrg(custMstrOrg);
		}
		n = XMLUtilities.evaluatePath(customerContactInfoelem,
				OUTPUT_CUSTOMER_CONTACT_ID);
		if (n != null) {
			String contactId = n.getNodeValue();
			if (contactId != null) {
				builder.setCustomerContactId(contactId);
			}
		}
		n = XMLUtilities.evaluatePath(customerContactInfoelem,
				CUSTOMER_CURRENCIES);
		if (n != null) {
			// A LinkedHashSet keeps currencies in document order without duplicates. Any currency
			// flagged IsDefaultCurrency Y, ignoring case, becomes the default, so the last flagged
			// one wins. For example USD (N), EUR (Y) and USD again give {USD, EUR} with default
			// EUR, while no flag leaves the builder's default unchanged.
			Set<String> currencies = new LinkedHashSet<String>();
			Iterator eleCurrencyList = SCXmlUtils.getChildren((Element) n);
			while (eleCurrencyList.hasNext()) {
				Element eleCurrency = (Element) eleCurrencyList.next();
				String cur = SCXmlUtils.getAttribute(eleCurrency, "Currency");
				String isDefault = SCXmlUtils.getAttribute(eleCurrency,
						"IsDefaultCurrency");
				if (isDefault != null
						&& isDefault
								.equalsIgnoreCase(YES)) {
					builder.setDefaultCurrency(cur);
				}
				currencies.add(cur);
			}
			// set these currencies in the context
			builder.setCustomerCurrencies(currencies);
		}
	
	}

	/**
	 * Sets the local theme for remember me user during login.
	 * 
	 * @param localecode
	 * @param theme
	 * @param builder
	 */

	private void setLocalThemeForRemeberUser(String localecode, String theme,
			IWCContextBuilder builder, Stack<IWCXmlBindingSource> ctxStack) {

		// The new locale and theme come from the remembered user's Localecode and Theme
		// attributes.
		YFCLocale newLocale = YFCLocale.getYFCLocale(localecode);
		ISCUILocale newScuiLocale = new SCUILocale(newLocale);
		SCUITheme newtheme = new SCUITheme(theme);
		SCUIUserPreferences userprefs = builder.getSCUIContext()
				.getUserPreferences();
		
		// The guest user's locale and theme are read and stored in the session as guestUserLocale
		// and guestUserTheme before the remembered user's preferences replace the current ones.
		Element anonymousUserLocaleNtheme = getGuestUserLocaleNtheme(true, builder, ctxStack);
		ISCUILocale anonymousUserLocale = new SCUILocale(YFCLocale.getYFCLocale(anonymousUserLocaleNtheme
						.getAttribute(LOCALECODE)));
		SCUITheme anonymousUserTheme =  new SCUITheme(anonymousUserLocaleNtheme.getAttribute(THEME));
		
		// Guest user Locale and theme is set in cache.
		YFCLocale anonymousUserYFCLocale = YFCLocale
				.getYFCLocale(anonymousUserLocale.getLocaleCode());
		builder.setWCAttribute(GUEST_LOCALE, anonymousUserYFCLocale,
				WCAttributeScope.SESSION);
		builder.setWCAttribute(GUEST_THEME, anonymousUserTheme,
				WCAttributeScope.SESSION);

		// The locale is applied in three places: user preferences, the session attribute
		// YFC_LOCALE, and WW_TRANS_I18N_LOCALE as a Java locale. The preferences are then written
		// back to the context.
		userprefs.setLocale(newScuiLocale);
		userprefs.setTheme(newtheme);
		builder.getSCUIContext().getRequest().getSession().setAttribute(
				"YFC_LOCALE", newLocale);
		builder.getSCUIContext().getRequest().getSession().setAttribute(
				"WW_TRANS_I18N_LOCALE", newLocale.getLocale());

		builder.getSCUIContext().setUserPreferences(userprefs);
	}

	/**
	 * make Appropriate mashup call to get Anonymous user locale and theme.
	 * @param isLoginid
	 * @param builder
	 * @return
	 */
	private Element getGuestUserLocaleNtheme(boolean isLoginid,
			IWCContextBuilder builder, Stack<IWCXmlBindingSource> ctxStack) {
		Map<String, Element> outputMap = null;
		Map<String, Element> inputMap = null;
		HashSet<String> mashupIds = new HashSet<String>();
		String guestUser = "";
		Element output = null;
		try {
			mashupIds.clear();
			mashupIds.add(USER_INFO_MASHUP_ID);
			inputMap = WCMashupHelper.getMashupInputs(mashupIds, builder);
			Map<String, Map<String, String>> valueMapinput = WCMashupHelper
					.evaluateMashupBindings(CACHE_KEY, inputMap, ctxStack,
							builder);
			Map<String, String> valuemapForUserInfo = new HashMap<String, String>();
			// With no guest user provider configured, guestUser stays empty and that value is sent
			// as the lookup key.
			ISCUIGuestUserProvider guestUserProvider = SCUIGuestUserHelper
					.getGuestUserProvider(builder.getSCUIContext());
			if (guestUserProvider != null) {
				guestUser = guestUserProvider.getGuestUser(builder
						.getSCUIContext());
			}
			/*
			 * passing input to mashup as loginId 1st and DisplayUserID incase
			 * LoginId mashup fails.
			 */
			if (isLoginid) {
				valuemapForUserInfo.put(USER_LOGINID_EXPR, guestUser);
			}

			else {
				valuemapForUserInfo.put("/User/@DisplayUserID", guestUser);
				valuemapForUserInfo.put("/User/@EnterpriseCode", builder
						.getStorefrontId());
			}
			valueMapinput.put(USER_INFO_MASHUP_ID, valuemapForUserInfo);
			WCMashupHelper.populateMashupInputs(valueMapinput, inputMap,
					builder);
			outputMap = WCMashupHelper.invokeMashups(inputMap, builder);
			output = outputMap.get(USER_INFO_MASHUP_ID);

		} catch (WCMashupHelper.CannotBuildInputException cbEx) {
			log.error(INPUT_BUILD_ERROR + USER_INFO_MASHUP_ID, cbEx.getCause());
		} catch (APIManager.XMLExceptionWrapper apiXMLex) {
			// if LoginId mashup fails use DisplayUserID.
			if (isLoginid) {
				output = getGuestUserLocaleNtheme(false, builder, ctxStack);
			}

		}
		return output;
	}

	/**
	 * @param builder
	 * @param userInfoElem
	 * @param customerContactInfoelem
	 * @param userID
	 * @param wmUserName
	 */
	private void setUserNameForWelcomeMessage(IWCContextBuilder builder,
			Element userInfoElem, Element customerContactInfoelem,
			String userID, String wmUserName) {
		Locale locale = builder.getSCUIContext().getUserPreferences()
				.getLocale().getJLocale();
		// The bundle is chosen by the current user-preference locale, so the welcome text follows
		// the locale set just before this call.
		ResourceBundle rb = ResourceBundle.getBundle(
				"com.obbenor.webchannel.package", locale);
		String remDisplayUsername = rb.getString("Welcome.Back");
		String remDisplayUserIDFor = rb.getString("Welcome.Back.userID");
		Element personInfoelem;
		// Names come first from the contact, then from the user's ContactPersonInfo child, and
		// both first and last name must be non-empty. For example, contact "Ann" with an empty
		// last name falls through, person info "Ann" and "Lee" formats Welcome.Back with them as
		// arguments 0 and 1, and otherwise Welcome.Back.userID is formatted with the user ID.
		if ((!customerContactInfoelem.getAttribute(FIRST_NAME).equals(""))
				&& (!customerContactInfoelem.getAttribute(LAST_NAME).equals(""))) {
			Object[] params = {
					customerContactInfoelem.getAttribute(FIRST_NAME),
					customerContactInfoelem.getAttribute(LAST_NAME) };
			MessageFormat mf = new MessageFormat(remDisplayUsername);
			wmUserName = mf.format(params);
		} else {
			personInfoelem = SCXmlUtils.getChildElement(userInfoElem,
					CONTATC_PERSON_INFO);
			if (personInfoelem != null) {
				if ((!personInfoelem.getAttribute(FIRST_NAME).equals(""))
						&& (!personInfoelem.getAttribute(LAST_NAME).equals(""))) {
					Object[] params = {
							personInfoelem.getAttribute(FIRST_NAME),
							personInfoelem.getAttribute(LAST_NAME) };
					MessageFormat mf = new MessageFormat(remDisplayUsername);
					wmUserName = mf.format(params);
				} else {
					Object[] params = { userID };
					MessageFormat mf = new MessageFormat(remDisplayUserIDFor);
					wmUserName = mf.format(params);
				}
			} else {
				Object[] params = { userID };
				MessageFormat mf = new MessageFormat(remDisplayUserIDFor);
				wmUserName = mf.format(params);
			}
		}
		// The formatted greeting is kept in the session under WM_UserName.
		builder.setWCAttribute(WM_USERNAME, wmUserName,
				WCAttributeScope.SESSION);
	}
	
	/**
	 * @param builder
	 */
	private void setUserCookie(IWCContextBuilder builder) {
		String rememberMe = builder.getSCUIContext().getRequest().getParameter(
				REMEMBER_ME_PARAM);
		String loginId = builder.getLoggedInUserId();
		// remember me cookie is set to expire in one year (in seconds)
		int daystoExpire = 60 * 60 * 24 * 365;
		String cookieName = WCCookieManager.getCookieName(builder.getStorefrontId(), 20);
		String rememberMeRule = BusinessRuleUtil.getBusinessRule(
				"SWC_ALLOW_REMEMBER_ME", builder);
		// Nothing happens unless the rule is Y. With the checkbox parameter equal to "on", the
		// cookie is written with the login ID; otherwise an existing cookie is deleted. When the
		// rule is not Y, any existing cookie is left as it is.
		if (rememberMeRule != null && rememberMeRule.equals(YES)) {
			if (rememberMe != null && rememberMe.equals(CHECKBOX_CHECKED)) {
				if (cookieName != null) {
					if (log.isDebugEnabled()) {
						log.debug("Trying to set the cookie for user: "
								+ loginId);
					}
					WCCookieManager.setCookie(builder.getSCUIContext(),
							cookieName, loginId, daystoExpire);
				}
			} else if (loginId != null && cookieName != null) {
				if (log.isDebugEnabled()) {
					log.debug("Deleting already stored cookie for anonymous user's sticky cart.");
				}
				WCCookieManager.deleteCookie(builder.getSCUIContext(),
						cookieName);
			}
		}
	}

	/**
	 * @param builder
	 * @param ctxStack
	 */
	private void setCartInSessionForAnonymousUser(IWCContextBuilder builder, Stack<IWCXmlBindingSource> ctxStack) {
		// Retrieving the anonymous user cookie cart for the storefront
		YSCApplicationDataAccessContainer appSctyContainer = (YSCApplicationDataAccessContainer) builder
				.getSCUIContext().getApplicationSecurityContext();
		// This undoes any remember-me identity by claiming the builder's logged-in user ID and
		// clearing the remembered display ID. It expects the container and handler that
		// postAuthenticate registered earlier.
		appSctyContainer.getDataAccessPolicyHandler().setClaimsAsUserID(
				builder.getLoggedInUserId());
		builder.setRememberedDisplayUserId("");
		String cartKey = null;
		// A separate cookie, named with 10 instead of 20, holds the cart's order header key.
		String cookieName = WCCookieManager.getCookieName(builder
				.getStorefrontId(), 10);
		Cookie cookie = WCCookieManager.getCookie(builder.getSCUIContext(),
				cookieName);
		if (cookie != null) {
			cartKey = cookie.getValue();
			if (cartKey != null) {
				// A valid cart overrides the session cart. An invalid cart or any exception
				// deletes the cart cookie instead, and the catch on Exception keeps cart problems
				// from failing the login.
				try {
					Element orderElem = isCookieCartValid(cartKey, builder, ctxStack);
					if (orderElem != null) {
						String orderHeaderKey = orderElem
								.getAttribute("OrderHeaderKey");
						// The visitor has a valid cart in the cookie.
						// Override the existing cart in the session.
						CommerceContextHelper.overrideCartInContext(builder,
								orderHeaderKey);
					} else {
						// Invalid cart cookie set. Delete the cookie
						log.debug("Invalid cart cookie set. Deleting the cookie");
						WCCookieManager.deleteCookie(builder.getSCUIContext(),
								cookieName);
					}
				} catch (Exception e) {
					log.debug("Problem in retrieving cookie cart : ", e);
					log.debug("Deleting the cart cookie");
					WCCookieManager.deleteCookie(builder.getSCUIContext(),
							cookieName);
				}
			}
		}
	}


	/**
	 * Is the Cookie Cart valid
	 * 
	 * @param cartKey
	 * @param builder
	 * @return
	 */
	private Element isCookieCartValid(String cartKey, IWCContextBuilder builder, Stack<IWCXmlBindingSource> ctxStack) {
		// The security context is pointed at the cookie's order before the draft-order mashup
		// runs. It is reset to an empty key below when the cart turns out to be invalid.
		OrderHelper.setAppSecCtxForOrder(builder, cartKey);

		Map<String, Element> outputMap = null;
		Map<String, Element> inputMap = null;
		HashSet<String> mashupIds = new HashSet<String>();
		Element output = null;
		try {
			mashupIds.clear();
			mashupIds.add(DRAFT_ORDER_INFO_MASHUP_ID);
			inputMap = WCMashupHelper.getMashupInputs(mashupIds, builder);
			Map<String, Map<String, String>> valueMapinput = WCMashupHelper
					.evaluateMashupBindings(CACHE_KEY, inputMap, ctxStack,
							builder);
			Map<String, String> valuemapForDraftOrder = valueMapinput
					.get(DRAFT_ORDER_INFO_MASHUP_ID);
			// An empty or null key returns null before any input is populated or invoked.
			if (cartKey == null || cartKey.equals(""))
				return null;
			valuemapForDraftOrder.put(ORDER_ORDER_HEADER_KEY_EXPR, cartKey);
			valueMapinput.put(DRAFT_ORDER_INFO_MASHUP_ID, valuemapForDraftOrder);
			WCMashupHelper.populateMashupInputs(valueMapinput, inputMap,
					builder);
			outputMap = WCMashupHelper.invokeMashups(inputMap, builder);
			output = outputMap.get(DRAFT_ORDER_INFO_MASHUP_ID);

		} catch (WCMashupHelper.CannotBuildInputException cbEx) {
			log.error(INPUT_BUILD_ERROR + DRAFT_ORDER_INFO_MASHUP_ID, cbEx
					.getCause());
		} catch (APIManager.XMLExceptionWrapper apiXMLex) {
			log.debug(MASHUP_INVOKE_ERROR, apiXMLex.getCause());
		}
		if (output != null) {
			// check for validity of the cart
			String orderStorefront = output.getAttribute(ENTERPRISE_CODE);
			String draftOrderFlag = output.getAttribute("DraftOrderFlag");
			String authClient = output.getAttribute("AuthorizedClient");
			String orderOwner = output.getAttribute("CustomerContactID");

			// The cart is valid only when EnterpriseCode equals the storefront ID, DraftOrderFlag
			// is Y ignoring case, AuthorizedClient is exactly Web and CustomerContactID is void.
			// An order owned by a contact, such as one with CustomerContactID C1, is rejected.
			if (orderStorefront.equals(builder.getStorefrontId())
					&& draftOrderFlag
							.equalsIgnoreCase(YES)
					&& authClient.equals(SWC_AUTH_CLIENT)
					&& (YFCCommon.isVoid(orderOwner))) {
				// cookie cart valid, decision for substitute deferred
				return output;
			}

		}
		// substitute anonymous cookie cart with default cart now
		OrderHelper.setAppSecCtxForOrder(builder, "");
		return null;

	}

	/**
	 * Performs no work when the session ends.
	 */
	public void sessionDestroyed(HttpSessionEvent event) {

	}

}
