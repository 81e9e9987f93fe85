/*
 * Switches a session from a remembered user back to an anonymous guest. execute runs the steps in
 * a fixed order: it copies the remembered user's cart into a new cart, clears the claimed identity
 * and its cookie, and restores the guest locale and theme kept in the session. It then blanks the
 * customer fields in the context builder and refreshes the catalog cache. Problems in the cart
 * step are logged and swallowed, so only a failed catalog refresh makes the action return "error".
 */
package com.obbenor.webchannel.home.rememberMe;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.SCUITheme;
import com.obbenor.ui.web.framework.context.SCUIUserPreferences;
import com.obbenor.ui.web.platform.localization.SCUILocale;
import com.obbenor.webchannel.catalog.helper.CatalogContextHelper;
import com.obbenor.webchannel.core.IWCContextBuilder;
import com.obbenor.webchannel.core.WCAttributeScope;
import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.core.context.WCContextHelper;
import com.obbenor.webchannel.core.wcaas.WCCookieManager;
import com.obbenor.webchannel.order.utilities.CommerceContextHelper;
import com.obbenor.webchannel.utilities.OrderHelper;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.shared.ysc.YSCApplicationDataAccessContainer;
import com.yantra.shared.ysc.YSCDataAccessPolicyAware;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCLocale;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class IfThisIsNotYouAction extends WCMashupAction {

	private static final long serialVersionUID = 8501511666609153579L;
	private static final Logger log = Logger.getLogger(IfThisIsNotYouAction.class);
	/**
	 * Session attribute names read by setUserPrefsForGuest; their values are cast to YFCLocale and
	 * SCUITheme, so anything else stored under these keys causes a ClassCastException.
	 */
	private static final String GUEST_LOCALE = "guestUserLocale";
	private static final String GUEST_THEME = "guestUserTheme";
	/**
	 * A single mashup id is used both to build the input and to invoke the call; its output is
	 * expected to carry an OrderLines child with a TotalNumberOfRecords attribute.
	 */
	private static final String DRAFT_ORDER_INFO_MASHUP_ID = "getDetailsForPrevSessionCart";

	@Override
	public String execute() {

		// Reads the cart key from the context as it stands when the action starts, before the
		// identity and customer fields are reset later in execute.
		copyCartForGuest();

		// added below for removing the remUser info

		removeRemUser();

		setUserPrefsForGuest();

		resetCustomerInfo();

		try {
			CatalogContextHelper.refreshCatalogCache(wcContext);
		} catch (Exception exception) {
			log.error("Exception in Reading the categories::::Cache refresh Failure", exception);
			// The only failure the caller sees; the earlier steps never abort the action.
			return "error";
		}

		return "success";
	}

	private void removeRemUser() {

		// reset the claimed user to the logged in user and remove the remembered user cookie

		YSCApplicationDataAccessContainer appCtxCntr = (YSCApplicationDataAccessContainer) wcContext.getSCUIContext()
				.getApplicationSecurityContext();
		if (appCtxCntr != null) {
			YSCDataAccessPolicyAware appSctCtx = appCtxCntr.getDataAccessPolicyHandler();
			// Points data-access claims back at the logged-in user and blanks the remembered
			// display id, so the remembered identity no longer applies.
			appSctCtx.setClaimsAsUserID(wcContext.getLoggedInUserId());
			wcContext.setRememberedDisplayUserId("");
		}

		// The cookie is deleted even when no security container is present.
		String cookieName = WCCookieManager.getCookieName(wcContext.getStorefrontId(), 20);
		WCCookieManager.deleteCookie(wcContext.getSCUIContext(), cookieName);
	}

	private void resetCustomerInfo() {
		IWCContextBuilder builder = WCContextHelper.getBuilder(this.wcContext.getSCUIContext().getRequest(),
				wcContext.getSCUIContext().getResponse());
		builder.setBuyerOrgCode(null);
		builder.setCustomerContactId(null);
		builder.setCustomerId(null);
		// An empty set is stored rather than null, so the context keeps a currency collection with
		// no entries.
		Set<String> customerCurrencies = new LinkedHashSet<String>();
		builder.setCustomerCurrencies(customerCurrencies);
	}

	private void setUserPrefsForGuest() {
		SCUIUserPreferences userprefs = wcContext.getSCUIContext().getUserPreferences();

		YFCLocale guestUserYFCLocale = (YFCLocale) wcContext.getWCAttribute(
				IfThisIsNotYouAction.GUEST_LOCALE, WCAttributeScope.SESSION);
		SCUITheme guestUserTheme = (SCUITheme) wcContext.getWCAttribute(
				IfThisIsNotYouAction.GUEST_THEME, WCAttributeScope.SESSION);

		userprefs.setLocale(new SCUILocale(guestUserYFCLocale));
		userprefs.setTheme(guestUserTheme);
		wcContext.getSCUIContext().setUserPreferences(userprefs);
		// The locale is stored under two session keys: YFC_LOCALE holds the YFCLocale itself, and
		// WW_TRANS_I18N_LOCALE holds its getLocale() value.
		wcContext.getSCUIContext().getRequest().getSession().setAttribute("YFC_LOCALE", guestUserYFCLocale);
		wcContext.getSCUIContext().getRequest().getSession()
				.setAttribute("WW_TRANS_I18N_LOCALE", guestUserYFCLocale.getLocale());
	}

	private void copyCartForGuest() {
	      String remUserCartKey = CommerceContextHelper.getCartInContextOrderHeaderKey(this.wcContext);

		// With a null or empty key the method returns at once and leaves the cart in context
		// unchanged.
		if ((remUserCartKey == null) || remUserCartKey.equals("")) {
			if (log.isDebugEnabled()) {
				log.debug("No cart present in context to copy to Anonymous user's cart");
			}
			return; // no cart to copy
		}
		Element oldCartElem = null;
		if (remUserCartKey != null) {
			Map<String, String> valueMapinput = new HashMap<String, String>();
			// Values are keyed by input paths, here the order header key and the storefront id as
			// the enterprise code.
			valueMapinput.put("/Order/@OrderHeaderKey", remUserCartKey);
			valueMapinput.put("/Order/@EnterpriseCode", wcContext.getStorefrontId());
			Element input = null;
			try {
				input = WCMashupHelper.getMashupInput(
						IfThisIsNotYouAction.DRAFT_ORDER_INFO_MASHUP_ID, valueMapinput, wcContext);
				oldCartElem = (Element) WCMashupHelper.invokeMashup(
						IfThisIsNotYouAction.DRAFT_ORDER_INFO_MASHUP_ID, input, wcContext.getSCUIContext());

			} catch (WCMashupHelper.CannotBuildInputException cbEx) {
				log.error("Exception while building input for mashup : "
						+ IfThisIsNotYouAction.DRAFT_ORDER_INFO_MASHUP_ID, cbEx.getCause());
				// On a build or invoke failure the method returns without changing the cart in
				// context.
				return;
			} catch (APIManager.XMLExceptionWrapper ex) {
				log.error("Problem getting the cart details for Order with OrderHeaderKey : " + remUserCartKey,
						ex.getCause());
				return;
			}
		}

		/* CopyOrder and create new Cart for Anonymous user */
		try {
			Element orderLines = SCXmlUtils.getChildElement(oldCartElem, "OrderLines");
			if (orderLines == null) {
				// "_NONE_" marks the context as having no cart. For example, when
				// TotalNumberOfRecords="0" or the OrderLines element is missing, nothing is
				// copied.
				CommerceContextHelper.overrideCartInContext(wcContext, "_NONE_");
				return;
			}
			String totalLines = orderLines.getAttribute("TotalNumberOfRecords");
			if (YFCCommon.isVoid(totalLines) || totalLines.equals("0")) {
				CommerceContextHelper.overrideCartInContext(wcContext, "_NONE_");
				return;
			}
		} catch (Exception e) {
			log.debug("Problem with setting anonymous cart in context", e.getCause());

		}

		Element newCartElem = OrderHelper.copyCartForUserChanged(remUserCartKey, wcContext, false);
		// A null copy result leaves the guest with the "_NONE_" marker instead of a cart.
		if (newCartElem != null) {
			/* Set the new cart in context(Cookie) */
			try {
				String orderHeaderKey = newCartElem.getAttribute("OrderHeaderKey");
				// The new key replaces the cart in context before the cart cookie is built from
				// the same element.
				CommerceContextHelper.overrideCartInContext(wcContext, orderHeaderKey);
				OrderHelper.createCookieOnCartCreation(wcContext, newCartElem);
			} catch (Exception e) {
				log.debug("Problem with setting anonymous cart in context", e.getCause());
			}
		} else {
			try {
				CommerceContextHelper.overrideCartInContext(wcContext, "_NONE_");
			} catch (Exception e) {
				log.debug("Problem with setting anonymous cart in context", e.getCause());
			}
		}
		return;
	}
}
