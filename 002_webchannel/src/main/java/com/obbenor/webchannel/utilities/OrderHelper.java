/*
 * Serves storefront order handling in four ways: it computes order totals from charge-total XML,
 * tracks a guest's cart through a one-year cookie and the session's data-access policy handler,
 * and moves a previous session's cart to a user who logs in. Smaller helpers test order line
 * status codes, pick a draft variant of mashup IDs, and sort child elements. The cart methods
 * share the application security context held on the UI context.
 * transferCartAndSetInContextOnLogin points that context's document search key at the old cart so
 * that copyCartForUserChanged and changeCartOwnerShip can act on it. It then clears the context to
 * null before returning. The login transfer reads the previous cart from the session attribute
 * "CartKeyForSessionMigration", so that attribute must be filled beforehand.
 */
package com.obbenor.webchannel.utilities;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.backend.WCApplicationSecurityContext;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.RedirectURLHelper;
import com.obbenor.webchannel.core.WCAttributeScope;
import com.obbenor.webchannel.core.wcaas.WCCookieManager;
import com.obbenor.webchannel.order.utilities.CommerceContextHelper;
import com.yantra.shared.ysc.YSCApplicationDataAccessContainer;
import com.yantra.shared.ysc.YSCDataAccessPolicyAware;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCDate;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class provides helper methods for various order-related functions.
 * 
 */
public class OrderHelper
{
	//
	// Constants.
	//
	public static final int LENGTH_OF_MAIN_PORTION_OF_STATUS_CODE = 4;
	/**
	 * Read from order line elements. isCancelledLine compares the first four characters of this
	 * attribute as a number.
	 */
	public static final String FIELD_TO_CHECK_FOR_CANCELLED_STATUS = "MaxLineStatus"; // Use for order line only
    /**
     * Main status code at or above which a line counts as cancelled; for example both "9000" and
     * "9000.100" qualify.
     */
    public static final int LINE_STATUS_CANCELLED = 9000;
    // Constants related to Multi Endpoint app
    public static final String MULTI_ENDPOINT_PREFIX = "me_";
    /**
     * Appended by fixUpMashupIDForMultiEndpoint only to IDs that start with MULTI_ENDPOINT_PREFIX.
     */
    public static final String MULTI_ENDPOINT_DRAFT_ORDER_SUFFIX =  "_draft";
	
    private static final Logger log = Logger.getLogger(OrderHelper.class);

    //Mashups used to look up, copy and re-own carts.
    private static final String COPY_ORDER_MASHUP_ID = "copyOrderForGuest";
    /**
     * Sent by changeCartOwnerShip with the cart's header key, one entry per line with blank
     * ship-to values, and customer fields when the user changes.
     */
    private static final String CHANGE_CUSTOMER_INFO_IN_ORDER_MASHUP_ID = "changeCustomerDetailsInCopiedCart";
    /**
     * Invoked by getCartElemForPrevSession with the cart's order header key and the storefront ID
     * as enterprise code.
     */
    private static final String DRAFT_ORDER_INFO_MASHUP_ID = "getDetailsForPrevSessionCart";

	/**
	 * Calculates the adjusted total amount payable (grandCharges - grandDiscount)
	 * 
	 * @param grandChrarges
	 * @param grandDiscount
	 * @return The calculated adjusted charge value
	 */
	public double calculateOrderAdjustedTotal(double grandChrarges, double grandDiscount)
	{
		// No bound is applied, so a discount larger than the charges gives a negative total, e.g.
		// 100 - 120 = -20.
		return (grandChrarges - grandDiscount);
	}

	/**
	 * Sums GrandCharges over the direct children marked IsShippingCharge="Y", subtracting a
	 * child's GrandDiscounts only when its IsDiscount flag is true. Example: a shipping child of
	 * 10 with discount 2 and the flag set, plus a shipping child of 5 without the flag, gives 8 +
	 * 5 = 13. Non-shipping children are ignored.
	 */
	public double calculateOrderShippingAdjustment(SCXmlUtils xmlUtil, Element overallChargeTotals)
	{
		// Stays 0.0 when no child is a shipping charge or the element has no children.
		double shipChargeTotal = 0.0d;
		Iterator<Element> element = xmlUtil.getChildren(overallChargeTotals);
		while (element.hasNext())
		{
			Element elementOverallChargeTotal = element.next();
			if (xmlUtil.getAttribute(elementOverallChargeTotal, "IsShippingCharge").equals("Y"))
			{
				double grandCharges = xmlUtil.getDoubleAttribute(elementOverallChargeTotal, "GrandCharges");
				boolean discountFlag = xmlUtil.getBooleanAttribute(elementOverallChargeTotal, "IsDiscount");
				if (discountFlag)
				{
					grandCharges -= xmlUtil.getDoubleAttribute(elementOverallChargeTotal, "GrandDiscounts"); 
				}
				shipChargeTotal += grandCharges;
			}
		}

		return shipChargeTotal;
	}

	/**
	 * Used together with calculateOrderShippingAdjustment: a grand total of 113 and adjusted
	 * shipping of 13 give a subtotal of 100.
	 */
	public double calculateAdjustedSubTotal(double grandTotal, double adjustedShippingTotal) {
		return (grandTotal - adjustedShippingTotal);
	}
	
	/**
	 * Acts only for guest users; logged-in users return with nothing changed. For a guest, the
	 * security container and policy handler are created if absent, the cart cookie may be written,
	 * and data access is scoped to this order.
	 */
	public static void createCookieOnCartCreation(IWCContext wcContext,Element orderElem){
		String orderHeaderKey = orderElem
				.getAttribute("OrderHeaderKey");

		if (orderHeaderKey == null) { 
			// The call is made with a wrong guest user and not done successfully .
			log.debug("Invalid Order, cookie not set for Anonymous user's sticky cart");
			return;
		}

		if (wcContext.isGuestUser()) {

			// shopping as guest
			YSCApplicationDataAccessContainer appCtxContainer = (YSCApplicationDataAccessContainer) wcContext
			.getSCUIContext().getApplicationSecurityContext();
			// Creates and attaches the container on first use so that a policy handler can be
			// registered in it below.
			if (appCtxContainer == null) {
				appCtxContainer = new YSCApplicationDataAccessContainer();
				wcContext.getSCUIContext().setApplicationSecurityContext(
						appCtxContainer);
			}

			YSCDataAccessPolicyAware appSecurityContext = appCtxContainer
			.getDataAccessPolicyHandler();
			// Registers a handler when none exists, so that setAppSecCtxForOrder finds one and can
			// set the document key.
			if (appSecurityContext == null) {
				appSecurityContext = new WCApplicationSecurityContext();
				appCtxContainer
				.registerDataAccessPolicyHandler(appSecurityContext);

			}

			// set only if user is not logged in. If he is a logged in user then
			// this cookie is not created.
			String remUserId = wcContext.getRememberedUserId();

			if (YFCCommon.isVoid(remUserId)) {

				// Reached only when no remembered user ID exists. The name comes from the
				// storefront ID and type 10, the same pair used to delete this cookie in
				// transferCartAndSetInContextOnLogin. The lifetime of 31536000 seconds is 365 × 24
				// × 3600.
				String cookieName = WCCookieManager.getCookieName(
						wcContext.getStorefrontId(), 10);
				// set a cookie for one year
				WCCookieManager.setCookie(wcContext.getSCUIContext(), cookieName,
						orderHeaderKey, 31536000);
			}

			// Runs whether or not the cookie was written, so each guest cart creation scopes data
			// access to this order.
			setAppSecCtxForOrder(wcContext, orderHeaderKey);

		}
	}

	/**
	 * Acts only for guests whose container and handler already exist; it never creates them. It
	 * sets the search type to Order and the search key to the given key, or to "" when the key is
	 * null or empty.
	 */
	public static void setAppSecCtxForOrder(IWCContext wcContext,
			String orderHeaderKey) {
		YSCApplicationDataAccessContainer appSctCtxContainer = (YSCApplicationDataAccessContainer) wcContext
		.getSCUIContext().getApplicationSecurityContext();

		if (wcContext.isGuestUser() && appSctCtxContainer != null) {
			// try to get the app security context.
			YSCDataAccessPolicyAware appSctCtx = appSctCtxContainer
			.getDataAccessPolicyHandler();
			if (appSctCtx != null) {
				// Both branches set the type to Order; only the key differs.
				if (YFCCommon.isVoid(orderHeaderKey)) {
					appSctCtx.setDocumentSearchType("Order");
					appSctCtx.setDocumentSearchKey("");
				} else {
					appSctCtx.setDocumentSearchType("Order");
					appSctCtx.setDocumentSearchKey(orderHeaderKey);
				}

			}
		}
	}

	/**
	 * Reads the cart key from the commerce context and fetches that cart through the draft order
	 * mashup. Returns null when there is no key, or when building the input or invoking the mashup
	 * fails; both failures are logged, not thrown.
	 */
	public static Element getCartElemForPrevSession(IWCContext wcContext) {
		String orderHeaderKeyForPrevCart = CommerceContextHelper
		.getCartInContextOrderHeaderKey(wcContext);
		Element oldCartElem = null;

		if (orderHeaderKeyForPrevCart != null) {
			// values for input xml
			Map<String, String> valueMapinput = new HashMap<String, String>();
			valueMapinput.put("/Order/@OrderHeaderKey",
					orderHeaderKeyForPrevCart);
			valueMapinput.put("/Order/@EnterpriseCode", wcContext
					.getStorefrontId());
			Element input = null;

			try {
				input = WCMashupHelper.getMashupInput(DRAFT_ORDER_INFO_MASHUP_ID,
						valueMapinput, wcContext);
				oldCartElem = (Element) WCMashupHelper.invokeMashup(DRAFT_ORDER_INFO_MASHUP_ID,
						input, wcContext.getSCUIContext());
			} catch (WCMashupHelper.CannotBuildInputException cbEx) {
				log.error("Exception while building input for mashup "
						+ ": "
						+ DRAFT_ORDER_INFO_MASHUP_ID,
						cbEx.getCause());

			} catch (APIManager.XMLExceptionWrapper ex) {
				log.error(
								"Problem getting the cart details for Order with OrderHeaderKey : "
										+ orderHeaderKeyForPrevCart, ex
										.getCause());

			}

		}

		return oldCartElem;
	}

	/**
	 * This method will transfer the previous cart to the current logged-in
	 * user. 1. If the previous cart belongs to the logged-in user, it will
	 * refresh the cart in context. 2. If the previous cart is owned by an
	 * another customer, it copies the cart to a new cart. Changing the
	 * ownership of the newly formed cart to the logged-in user
	 * 
	 * @param wcContext
	 */
	public static void transferCartAndSetInContextOnLogin(IWCContext wcContext) {
		// Without this session attribute the method logs and returns, so no cart is transferred.
		Element oldCartElem = (Element) wcContext.getWCAttribute(
				"CartKeyForSessionMigration",
				WCAttributeScope.SESSION);

		if (oldCartElem != null) {

			// The transfer goes ahead only for a draft order with at least one line. A missing
			// OrderLines element, or a void or "0" TotalNumberOfRecords, returns early.
			if (oldCartElem.getAttribute("DraftOrderFlag").equalsIgnoreCase(
					"Y")) {
				Element orderLines = SCXmlUtils.getChildElement(oldCartElem,
						"OrderLines");
				if (orderLines == null) {
					return;
				}
				String totalLines = orderLines
						.getAttribute("TotalNumberOfRecords");
				if (YFCCommon.isVoid(totalLines)||totalLines.equals("0")) {
					return;
				}
			} else {

				log.debug("Previous cart does not exist");
				return;
			}
		} else {
			log.debug("Previous cart does not exist");
			return;
		}

		Element newCartElem;
		// If the storefront, contact or customer ID is missing, the method stops and leaves the
		// old cart untouched.
		if (wcContext.getStorefrontId() == null
				|| wcContext.getCustomerContactId() == null
				|| wcContext.getCustomerId() == null) {
			log.debug("Customer information not set for the current logged-in user");
			return;
		}

		String orderHeaderKeyForPrevCart = oldCartElem
		.getAttribute("OrderHeaderKey");
		String oldCartOwnwer = oldCartElem
		.getAttribute("CustomerContactID");

		// If the previous cart was modified by the same(logged-in) user
		// as the current cart or if it was modified by some other user.
		newCartElem = null;
		// When the owner matches, the cart already belongs to this user. The cached cart in
		// context is flushed and read again, with no copy made and the security context left as
		// is.
		if (oldCartOwnwer.equals(wcContext.getCustomerContactId())) {
			// the new cart is already initialized at this point
			try {
				CommerceContextHelper.flushCartInContextCache(wcContext);
				CommerceContextHelper.getCartInContextOrderHeaderKey(wcContext);
			} catch (Exception e) {
				log.debug("Problem setting the new cart in context: ", e
						.getCause());

			}
			return;
		}

		// Sets the policy handler's document key to the old cart before the copy or ownership
		// mashups run. The container or handler is created and registered when absent.
		YSCApplicationDataAccessContainer appSctCtxCntr = (YSCApplicationDataAccessContainer) wcContext
		.getSCUIContext().getApplicationSecurityContext();
		if (appSctCtxCntr != null) {
			YSCDataAccessPolicyAware appSctCtx = appSctCtxCntr
			.getDataAccessPolicyHandler();

			if (appSctCtxCntr.getDataAccessPolicyHandler() != null) {
				appSctCtx.setDocumentSearchType("Order");
				appSctCtx.setDocumentSearchKey(orderHeaderKeyForPrevCart);
			} else {
				appSctCtx = new WCApplicationSecurityContext();
				appSctCtx.setDocumentSearchType("Order");
				appSctCtx.setDocumentSearchKey(orderHeaderKeyForPrevCart);
				appSctCtxCntr.registerDataAccessPolicyHandler(appSctCtx);
				wcContext.getSCUIContext().setApplicationSecurityContext(
						appSctCtxCntr);

			}

		} else {
			appSctCtxCntr = new YSCApplicationDataAccessContainer();
			YSCDataAccessPolicyAware appSctCtx = new WCApplicationSecurityContext();
			appSctCtx.setDocumentSearchType("Order");
			appSctCtx.setDocumentSearchKey(orderHeaderKeyForPrevCart);
			appSctCtxCntr.registerDataAccessPolicyHandler(appSctCtx);
			wcContext.getSCUIContext().setApplicationSecurityContext(
					appSctCtxCntr);
		}
		// A non-empty owner means another customer's cart, which is copied into a new cart for
		// this user. An empty owner means a guest cart, which is re-owned in place. In that case
		// the guest cart cookie is deleted.
		if (oldCartOwnwer != null && !oldCartOwnwer.equals("")) {
			// copy:
			// Copy the previous cart into a new cart.
			newCartElem = copyCartForUserChanged(orderHeaderKeyForPrevCart,
					wcContext,true);

		} else {
			newCartElem = changeCartOwnerShip(oldCartElem, wcContext,true);
			String auCartCookieName = WCCookieManager.getCookieName(
					wcContext.getStorefrontId(), 10);
			WCCookieManager.deleteCookie(wcContext.getSCUIContext(),
					auCartCookieName);
		}
		// the new cart is already initialized at this point
		// Now set the new cart in the context.
		if (newCartElem != null) {

			try {
				String orderHeaderKey = newCartElem
						.getAttribute("OrderHeaderKey");
				// The security context pointing at the old cart is dropped before the new cart is
				// set in context. The new key is then passed as the redirect parameter
				// loginOrderHeaderKey.
				wcContext.getSCUIContext().setApplicationSecurityContext(null);
				CommerceContextHelper.overrideCartInContext(wcContext, orderHeaderKey);
				// to create a sticky cart for the new user
				RedirectURLHelper.addParameter(wcContext, "loginOrderHeaderKey", orderHeaderKey);

			} catch (Exception e) {
				log.debug("Problem setting the new cart in context: ", e
						.getCause());

			}

		}

		// Cleared again on every path that reaches here, including when the copy or ownership
		// change returned null. The old cart's document scope therefore ends with this call.
		wcContext.getSCUIContext().setApplicationSecurityContext(null);

	}

	/**
	 * Copies the cart through the copy mashup, names the copy, then passes it through
	 * changeCartOwnerShip. With the flag true, the copy gets the user's BillToID and contact,
	 * DefaultCustomerInformation "N", and a name formatted with the login name. With the flag
	 * false it keeps the guestCartName text. Returns null if the copy or the ownership change
	 * fails.
	 */
	public static Element copyCartForUserChanged(String oldCartOrderHeaderKey,
			IWCContext wcContext,boolean isUserTrasitionFromGuestToActual) {

		Element newCartElem;
		// values for input xml
		Map<String, String> valueMapinput = new HashMap<String, String>();
		Element input = null;

		// setting the default cart-name for the new cart
		newCartElem = null;
		valueMapinput = new HashMap<String, String>();
		valueMapinput.put("/Order/@CopyFromOrderHeaderKey",
				oldCartOrderHeaderKey);
		Locale locale = wcContext.getSCUIContext().getUserPreferences()
		.getLocale().getJLocale();
		ResourceBundle rb = ResourceBundle.getBundle(
				"com.obbenor.webchannel.order.package", locale);

		// Default name, kept only when the flag is false.
		String newCartName = rb
		.getString("guestCartName");

		if (isUserTrasitionFromGuestToActual) {
			// user goes from guest to actual user
			valueMapinput.put("/Order/@BillToID", wcContext
					.getCustomerId());
			valueMapinput.put("/Order/@CustomerContactID", wcContext
					.getCustomerContactId());			
			valueMapinput.put("/Order/@DefaultCustomerInformation",
					"N");
			newCartName = rb
			.getString("newDefaultCartName");
			// MessageFormat fills the {0} placeholder, so a pattern "Cart of {0}" with login name
			// "jdoe" yields "Cart of jdoe".
			Object params[] = { wcContext.getLoggedInUserName() };
			MessageFormat mf = new MessageFormat(newCartName);
			newCartName = mf.format(params);

		}
		valueMapinput.put("/Order/@OrderName", newCartName);
		try {
			input = WCMashupHelper.getMashupInput(COPY_ORDER_MASHUP_ID, valueMapinput, wcContext);
			newCartElem = (Element)WCMashupHelper.invokeMashup(COPY_ORDER_MASHUP_ID, input, wcContext.getSCUIContext());
		} catch (WCMashupHelper.CannotBuildInputException cbEx) {
			log.error("Exception while building input for mashup " + ": " + COPY_ORDER_MASHUP_ID, cbEx.getCause());
			return null;
		} catch (APIManager.XMLExceptionWrapper ex) {
			log.error("Copying cart failed", ex.getCause());
			return null;
		}

		// In both cases the ownership of the copied cart is changed afterwards.
		if(!isUserTrasitionFromGuestToActual){
      	  //set documentkey to newly copied cart
		YSCApplicationDataAccessContainer appCtxCntr = (YSCApplicationDataAccessContainer)wcContext.getSCUIContext().getApplicationSecurityContext();
		if(appCtxCntr != null ){
			YSCDataAccessPolicyAware appSctCtx = appCtxCntr.getDataAccessPolicyHandler();
			appSctCtx.setClaimsAsUserID(wcContext.getLoggedInUserId());
			wcContext.setRememberedDisplayUserId("");
			appSctCtx.setDocumentSearchKey(newCartElem.getAttribute("OrderHeaderKey"));
		}
        }
		// Runs for both flag values. With false, the mashup input carries only the header key and
		// the blank ship-to values on each line.
		newCartElem=changeCartOwnerShip(newCartElem,wcContext,isUserTrasitionFromGuestToActual);
		return newCartElem;
	}

	/**
	 * Builds an Order input holding the cart's header key and, for each line, its OrderLineKey
	 * with empty ShipToID and ShipToKey. With the flag true it also sets the customer fields and a
	 * new name. Returns the mashup result, or null when customer info is missing or the mashup
	 * fails (logged).
	 */
	private static Element changeCartOwnerShip(Element cartElement, IWCContext wcContext,boolean isUserTrasitionFromGuestToActual) {
		/*
		 * <Order OrderHeaderKey=""><OrderLines><OrderLine OrderLineKey=""><OrderLine/></OrderLines>
		 */
		Element input = SCXmlUtils.createDocument("Order").getDocumentElement();
		Element newCartElem = null;
		input.setAttribute("OrderHeaderKey", cartElement.getAttribute("OrderHeaderKey"));
		Element inputOrderLines = SCXmlUtils.createChild(input, "OrderLines");
		Element orderLines = SCXmlUtils.getChildElement(cartElement, "OrderLines");
		// The path is read relative to the cart's OrderLines child.
		List<Element> orderLineList = SCXmlUtils.getElements(orderLines, "/OrderLine");
		Iterator itr=orderLineList.iterator();
		while(itr.hasNext()) {
			Element orderLine=(Element)itr.next();
			String orderLineKey = orderLine.getAttribute("OrderLineKey");
			Element inputOrderLine = SCXmlUtils.createChild(inputOrderLines, "OrderLine" );
			inputOrderLine.setAttribute("OrderLineKey", orderLineKey);
			// Empty ship-to values are sent for every line, whatever the flag.
			inputOrderLine.setAttribute("ShipToID", "");
			inputOrderLine.setAttribute("ShipToKey", "");
		}
		// Repeats the customer-ID check of the login transfer, because copyCartForUserChanged can
		// reach here from other callers.
		if (isUserTrasitionFromGuestToActual) {
			if (wcContext.getStorefrontId() == null
					|| wcContext.getCustomerContactId() == null
					|| wcContext.getCustomerId() == null) {
				log.error("Customer information not set for the current logged-in user, hence cart-ownership not changed");
				return null;
			}
			// Only when the user changes, include the following parameters.			
			input.setAttribute("BillToID", wcContext.getCustomerId());
			input.setAttribute("CustomerContactID", wcContext.getCustomerContactId());
			input.setAttribute("BuyerOrganizationCode", wcContext.getBuyerOrgCode());
			input.setAttribute("DefaultCustomerInformation", "N");
			// name of the new cart
			Locale locale = wcContext.getSCUIContext().getUserPreferences().getLocale().getJLocale();
			ResourceBundle rb = ResourceBundle.getBundle("com.obbenor.webchannel.order.package", locale);
			String newCartName = rb.getString("newDefaultCartName");
			Object params[] = { wcContext.getLoggedInUserName() };
			MessageFormat mf = new MessageFormat(newCartName);
			newCartName = mf.format(params);
			input.setAttribute("OrderName", newCartName);
		}

		try {
			newCartElem = (Element) WCMashupHelper.invokeMashup(CHANGE_CUSTOMER_INFO_IN_ORDER_MASHUP_ID, input, wcContext.getSCUIContext());

		} catch (APIManager.XMLExceptionWrapper ex) {
			log.error("Copying cart failed", ex.getCause());
		}

		
		return newCartElem;
	}
	
	/**
     * This method will return a list of five years beginning (and including) the current year
     * plus one empty String for blank field
     * 
     * @return List of year Strings
     */
    public List getCreditYears() {
        List <String> yearList = new ArrayList <String> ();
        yearList.add("");
        YFCDate date = new YFCDate();
        int yearVal = date.getFourDigitYear();
        for (int i = 0; i < 5; i++) {
            yearList.add(Integer.toString(yearVal + i));
        }
        return yearList;
    }

    /**
     * Parses the first four characters of status as an int and compares it with value. For
     * example, "9000.100" gives 9000 ≥ 9000, so true; "3200" against 9000 gives false. Null,
     * shorter-than-four and non-numeric prefixes return false, and the last two are logged with
     * errorStringPrefix.
     */
    public static boolean isStatusAtOrAboveValue(String status, int value, String errorStringPrefix) {
		if (status != null)
        {
            if (status.length() >= LENGTH_OF_MAIN_PORTION_OF_STATUS_CODE)
            {
                String mainStatusStr = status.substring(0, LENGTH_OF_MAIN_PORTION_OF_STATUS_CODE);
                try
                {
                    int mainStatus = Integer.parseInt(mainStatusStr);
                    if (mainStatus < value)
                    {
                        return false;
                    }
                    return true;
                }
                catch (NumberFormatException e)
                {
                    log.error(errorStringPrefix + " has an unrecognized value of: " + status);
                    return false;
                }
            }
            log.error(errorStringPrefix + " consists of less than " + LENGTH_OF_MAIN_PORTION_OF_STATUS_CODE + " characters: " + status);
            return false;
        }
        return false;
	}
	
    /**
     * A line counts as cancelled when its MaxLineStatus main code is 9000 or more; the line key is
     * used only in the log text.
     */
    public static boolean isCancelledLine(Element orderLineEl)
    {
        String orderLineKey = orderLineEl.getAttribute("OrderLineKey");
        String status = orderLineEl.getAttribute(FIELD_TO_CHECK_FOR_CANCELLED_STATUS);
        
        boolean isCancelled = isStatusAtOrAboveValue(status, LINE_STATUS_CANCELLED, "Order line " +
        											orderLineKey + " " + FIELD_TO_CHECK_FOR_CANCELLED_STATUS + " attribute");
        return isCancelled;
    }

    /**
     * Appends the suffix only when the ID has the prefix and the order is a draft: "me_getCart"
     * with true gives "me_getCart_draft". Any other ID is returned unchanged.
     */
    public static String fixUpMashupIDForMultiEndpoint(String origMashupID, boolean isDraftOrder)
    {
        String result = origMashupID;
        if (origMashupID.startsWith(MULTI_ENDPOINT_PREFIX) && isDraftOrder)
        {
            result = origMashupID + MULTI_ENDPOINT_DRAFT_ORDER_SUFFIX;
        }
        return result;
    }

    /**
     * Returns an iterator over a new list holding only the direct Element children, skipping text
     * and comment nodes. A null or childless element yields an empty iterator.
     */
    public static Iterator getChildren(Element ele)
    {

		ArrayList list = new ArrayList();
        
		if (ele != null && ele.hasChildNodes()) {
			NodeList childList = ele.getChildNodes();
			for (int i = 0; i < childList.getLength(); i++) {
				if (childList.item(i) instanceof Element) {					
					list.add(childList.item(i));
				}
			}
		}
		return list.iterator();
	}

    /**
     * Sorts the element children with XMLNodeComparer on attrName using the ascending and numeric
     * flags, then removes each child and appends it again in sorted order. Because appending
     * places nodes last, the sorted children end up after any non-element nodes. The same element
     * is returned, changed in place.
     */
    public static Element sortChildren(Element element, String attrName, boolean ascending, boolean numeric) {
        //For sorting elements
    	
    	ArrayList children = new ArrayList();
    	Iterator itr = OrderHelper.getChildren(element);
    	while (itr.hasNext()) {
			children.add(itr.next()); 
		}
    	Collections.sort(children, new XMLNodeComparer(ascending, attrName, numeric, true));
    	for (int i = 0; i < children.size(); i++) {
    		element.removeChild((Element)children.get(i));
		}
    	for (int i = 0; i < children.size(); i++) {
    		element.appendChild((Element)children.get(i));
		}
    	
        return element;
    }
}
