package com.obbenor.webchannel.core.context;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.listeners.SCUISessionChangeData;
import com.obbenor.webchannel.compat.SCXmlUtils;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.IWCContextBuilder;
import com.obbenor.webchannel.core.WCAttributeScope;
import com.obbenor.webchannel.utilities.OrderHelper;
import com.yantra.shared.ysc.YSCApplicationDataAccessContainer;
import com.yantra.shared.ysc.YSCDataAccessPolicyAware;
import com.yantra.yfc.util.YFCCommon;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *
 *         WCContext<br>
 *         This class is used to permit reuse of Web Channel state information
 *         during a unit of work.
 */
public class WCContext implements IWCContextBuilder, Serializable {

    /** The Constant log. */
    private static final Logger log = Logger.getLogger(WCContext.class);

    /** The Constant SESSION_SCOPE. */
    private static final WCAttributeScope SESSION_SCOPE = WCAttributeScope.SESSION;

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1956735860854L;

    /** Constant used to get/save buyer org code in the context */
    private static final String BUYER_ORG_CODE_ATTR_NAME = "WCC_BUYER_ORG_CODE";

    /** Constant used to get/save currently active sf theme id in the context */
    private static final String CURR_SF_THEME_ID_ATTR_NAME = "WCC_CURR_SF_THEME_ID";

    /** Constant used to get/save previous sf theme id in the context */
    private static final String PREV_SF_THEME_ID_ATTR_NAME = "WCC_PREV_SF_THEME_ID";

    /** Constant used to get/save customer id in the context */
    private static final String CUSTOMER_ID_ATTR_NAME = "WCC_CUSTOMER_ID";

    /** Constant used to get/save customer contact id in the context */
    private static final String CUSTOMER_CONTACT_ID_ATTR_NAME = "WCC_CUSTOMER_CONTACT_ID";

    /** Constant used to get/save catalog org code in the context */
    private static final String CATALOG_ORG_CODE_ATTR_NAME = "WCC_CATALOG_ORG_CODE";

    /** Constant used to get/save the storefront validation flag in the context */
    private static final String SF_VALIDATION_FLAG = "WCC_SF_VALIDATION_FLAG";

    /**
     * Session key for the customer master org, read and written only in session scope like the
     * other WCC_ keys.
     */
    private static final String CUSTOMER_MSTR_ORG = "WCC_CUSTOMER_MSTR_ORG";

    /** The scui context. */
    private SCUIContext scuiContext;

    /**
     * Instantiates a new wC context.
     */
    WCContext() {
    }

    /**
     * Instantiates a new wC context.
     * 
     * @param ctx
     *            the ctx
     */
    WCContext(SCUIContext ctx) {
        // Every attribute accessor reads through this context, so an instance built with the
        // no-argument constructor throws on first use until setSCUIContext supplies one.
        this.scuiContext = ctx;
    }

    @Override
    public String getCurrentStorefrontThemeId() {
        return (String) getWCAttribute(CURR_SF_THEME_ID_ATTR_NAME, SESSION_SCOPE);
    }

    @Override
    public String getPreviousStorefrontThemeId() {
        return (String) getWCAttribute(PREV_SF_THEME_ID_ATTR_NAME, SESSION_SCOPE);
    }

    @Override
    public boolean validateStorefront() {
        Boolean validationFlag = (Boolean) getWCAttribute(SF_VALIDATION_FLAG, SESSION_SCOPE);

        // An absent flag counts as true, so validation is on by default until
        // setValidateStorefront(false) is stored.
        return validationFlag == null ? true : validationFlag;
    }

    @Override
    public String getBuyerOrgCode() {
        return (String) getWCAttribute(BUYER_ORG_CODE_ATTR_NAME, SESSION_SCOPE);
    }

    /**
     * Gets the customer id.
     * 
     * @return the customer id
     */
    @Override
    public String getCustomerId() {
        return (String) getWCAttribute(CUSTOMER_ID_ATTR_NAME, SESSION_SCOPE);
    }

    /**
     * Gets the customer master org.
     * 
     * @return the customer master org
     */
    @Override
    public String getCustomerMstrOrg() {
        return (String) getWCAttribute(CUSTOMER_MSTR_ORG, SESSION_SCOPE);
    }

    /**
     * Gets the customer contact id.
     * 
     * @return the customer contact id
     */
    @Override
    public String getCustomerContactId() {
        return (String) getWCAttribute(CUSTOMER_CONTACT_ID_ATTR_NAME, SESSION_SCOPE);
    }

    /**
     * Gets the sCUI context.
     * 
     * @return the sCUI context
     */
    @Override
    public SCUIContext getSCUIContext() {
        return scuiContext;
    }

    /**
     * Gets the storefront id.
     * 
     * @return the storefront id
     */
    @Override
    public String getStorefrontId() {
        return (String) getWCAttribute("WCC_STOREFRONT_ID", SESSION_SCOPE);
    }

    /**
     * Get the storefront theme id for the storefront theme that is being used in the WC UI currently.
     * 
     * @return the current user's storefront theme id
     */
    @Override
    public String getStorefrontThemeId() {
        return (String) getWCAttribute(CURR_SF_THEME_ID_ATTR_NAME, SESSION_SCOPE);
    }

    /**
     * Gets the logged in userId.
     * 
     * @return the logged in user id, null if no user is logged in
     */
    @Override
    public String getLoggedInUserId() {
        if (scuiContext.getSecurityContext() != null) {
            return scuiContext.getSecurityContext().getLoginId();
        } else {
            return null;
        }
    }

    /**
     * Gets the name of the logged in user.
     * 
     * @return the name of the logged in user.
     */
    @Override
    public String getLoggedInUserName() {
        if (scuiContext.getSecurityContext() != null) {
            return scuiContext.getSecurityContext().getUsername();
        } else {
            return null;
        }
    }

    /**
     * Gets the remembered userId.
     * 
     * @return the remembered userId, which will be a non-empty String iff user is a guest user and login id is not the same as
     *         remembered user id
     */
    @Override
    public String getRememberedUserId() {
        YSCApplicationDataAccessContainer appSecurityCtxCotainer = (YSCApplicationDataAccessContainer) scuiContext
            .getApplicationSecurityContext();

        // Only guests can carry a remembered id; any other user, or a missing application security
        // context, gives an empty string, never null.
        if (isGuestUser() && appSecurityCtxCotainer != null) {
            YSCDataAccessPolicyAware apPolicyAware = appSecurityCtxCotainer.getDataAccessPolicyHandler();

            if (apPolicyAware != null) {
                String remUserId = apPolicyAware.getClaimsAsUserID();

                // The void check comes first, so a null claim from the policy handler is treated as
                // void.
                if (YFCCommon.isVoid(remUserId) || remUserId.equals(getLoggedInUserId())) {
                    remUserId = "";
                }

                return remUserId;
            } else {
                return "";
            }
        }

        return "";
    }

    /**
     * Gets effective user id.
     * 
     * @return the logged in user id or the remembered user id if the user is registered
     */
    @Override
    public String getEffectiveUserId() {
        // A guest with a non-empty remembered id acts as that id; otherwise the login id is used,
        // which is null when no security context exists.
        if (isGuestUser()) {
            String gu = getRememberedUserId();
            if (gu != null && gu.length() > 0) {
                return gu;
            }
        }

        return getLoggedInUserId();
    }

    /**
     * Checks if is guest user.
     * 
     * @return true, if there is currently logged in a guest user
     */
    @Override
    public boolean isGuestUser() {
        // With no security context there is no user at all, so the answer is false rather than
        // true.
        if (scuiContext.getSecurityContext() != null) {
            return scuiContext.getSecurityContext().isGuestUser();
        } else {
            return false;
        }
    }

    /**
     * Checks if the user is an E-Procurement user.
     * 
     * @return true, if the   user is an E-Procurement user.
     */
    @Override
    public boolean isProcurementUser() {
        // Any non-null value under this session key marks a procurement user; the value itself is
        // not inspected.
        if (getWCAttribute("E-ProcurementContextData", SESSION_SCOPE) != null) {
            return true;
        }

        return false;
    }

    /**
     * Checks if is there a user.
     * 
     * @return true, if is there a user
     */
    @Override
    public boolean isThereAUser() {
        if (scuiContext.getSecurityContext() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the attribute.
     * 
     * @param name
     *            the name
     * @param value
     *            the value
     * @param scope
     *            the scope
     */
    @Override
    public void setWCAttribute(String name, Object value, WCAttributeScope scope) {
        // Each scope keeps its own tracked key set, so an attribute must be removed with the same
        // scope it was set in.
        switch (scope) {
        case REQUEST:
            setAttributeInRequest(name, value, scope);
            break;
        case LOCAL_SESSION:
            setAttributeInLocalSession(name, value, scope);
            break;
        case SESSION:
            setAttributeInSession(name, value, scope);
            break;
        default:
            throw new AssertionError("Unknown scope: " + scope);
        }
    }

    /**
     * Sets attribute in session.
     * 
     * @param name
     *            the name of the attribute
     * @param value
     *            the value to set in the context
     * @param scope
     *            the scope of the attribute
     */
    @SuppressWarnings("unchecked")
    private void setAttributeInSession(final String name, final Object value, final WCAttributeScope scope) {
        // Only a first-time set adds the name to the scope's tracked key set; replacing an
        // existing value leaves the set alone, so each name appears at most once.
        Object oldValue = scuiContext.getSession().getAttribute(name);

        if (oldValue == null) {
            // Setting null on a name that has no value still records the name in the tracked set,
            // which is how reset() leaves null-valued keys tracked.
            scuiContext.getSession().setAttribute(name, value);

            String scopeKey = scope.getTrackedAttributeListKeyName();
            // check for a list of keys with this scope
            Set<String> keyList = (Set<String>) scuiContext.getSession().getAttribute(scopeKey);

            // if no keys are found in the context
            // with the same scope, add any first
            if (keyList == null) {
                keyList = new HashSet<String>();
            }

            keyList.add(name);
            //make sure it is reset back into the context.
            scuiContext.getSession().setAttribute(scopeKey, keyList);
        } else {
            // replace only the actual value
            scuiContext.getSession().setAttribute(name, value);
        }
    }

    /**
     * Sets attribute in Local session.
     * 
     * @param name
     *            the name
     * @param value
     *            the value
     * @param scope
     *            the scope
     */
    @SuppressWarnings("unchecked")
    private void setAttributeInLocalSession(final String name, final Object value, final WCAttributeScope scope) {
        Object oldValue = scuiContext.getLocalSession().getAttribute(name);

        if (oldValue == null) {

            scuiContext.getLocalSession().setAttribute(name, value);

            // always remember the scope of the attribute too
            String scopeKey = scope.getTrackedAttributeListKeyName();

            // check for a list of keys with this scope
            Set<String> keyList = (Set<String>) scuiContext.getLocalSession().getAttribute(scopeKey);

            // if no keys are found in the context
            // with the same scope, add any first
            if (keyList == null) {
                keyList = new HashSet<String>();
            }
            // add the name to the scopekey set
            keyList.add(name);

            scuiContext.getLocalSession().setAttribute(scopeKey, keyList);
        } else {
            // replace only the actual value
            // do not touch the context list as it
            // was saved already before
            scuiContext.getLocalSession().setAttribute(name, value);
        }
    }

    /**
     * Sets attribute in request.
     * 
     * @param name
     *            the name of the attribute
     * @param value
     *            the value to set in the context
     * @param scope
     *            the scope of the attribute
     */
    @SuppressWarnings("unchecked")
    private void setAttributeInRequest(final String name, final Object value, final WCAttributeScope scope) {
        // Request scope uses replaceAttribute for overwrites, unlike the session scopes, which use
        // setAttribute throughout.
        Object oldValue = scuiContext.getAttribute(name);

        if (oldValue == null) {

            // set the actual attribute in the context
            scuiContext.setAttribute(name, value);

            String scopeKey = scope.getTrackedAttributeListKeyName();

            // check for a list of keys with this scope
            Set<String> keyList = (Set<String>) scuiContext.getAttribute(scopeKey);

            // if no keys are found in the context
            // with the same scope, add any first
            if (keyList == null) {
                keyList = new HashSet<String>();
            }
            keyList.add(name);

            // make sure it is reset back into the context.
            scuiContext.replaceAttribute(scopeKey, keyList);
        } else {
            // replace only the actual value
            // do not touch the context list as it
            // was saved already before
            scuiContext.replaceAttribute(name, value);
        }
    }

    /**
     * Removes wc attribute.
     * 
     * @param name
     *            the name of the attribute
     * @param scope
     *            the scope of the attribute
     */
    @Override
    public void removeWCAttribute(String name, WCAttributeScope scope) {
        switch (scope) {
        case REQUEST:
            removeAttributeInRequest(name, scope);
            break;
        case LOCAL_SESSION:
            removeAttributeInLocalSession(name, scope);
            break;
        case SESSION:
            removeAttributeInSession(name, scope);
            break;
        default:
            throw new AssertionError("Unknown scope: " + scope);
        }
    }

    /**
     * Removes attribute in session.
     * 
     * @param name
     *            the name
     * @param scope
     *            the scope
     */
    @SuppressWarnings("unchecked")
    private void removeAttributeInSession(String name, WCAttributeScope scope) {
        // The key set is written back even when it was absent, which stores null under the scope's
        // tracking key.
        scuiContext.getSession().removeAttribute(name);

        String scopeKey = scope.getTrackedAttributeListKeyName();

        // get current list of scoped attributes
        Set<String> keyList = (Set<String>) scuiContext.getSession().getAttribute(scopeKey);
        // if an entry exists also remove the key from the scoped
        // key list
        if (keyList != null) {
            keyList.remove(name);
        }
        // make sure it is reset back into the context.
        scuiContext.getSession().setAttribute(scopeKey, keyList);

    }

    /**
     * Removes attribute in local session.
     * 
     * @param name
     *            the name
     * @param scope
     *            the scope
     */
    @SuppressWarnings("unchecked")
    private void removeAttributeInLocalSession(String name, WCAttributeScope scope) {
        scuiContext.getLocalSession().removeAttribute(name);

        String scopeKey = scope.getTrackedAttributeListKeyName();

        // get current list of scoped attributes
        Set<String> keyList = (Set<String>) scuiContext.getLocalSession().getAttribute(scopeKey);

        if (keyList != null) {
            keyList.remove(name);
        }
        // make sure it is reset back into the context.
        scuiContext.getLocalSession().setAttribute(scopeKey, keyList);

    }

    /**
     * Removes attribute in request.
     * 
     * @param name
     *            the name
     * @param scope
     *            the scope
     */
    @SuppressWarnings("unchecked")
    private void removeAttributeInRequest(String name, WCAttributeScope scope) {
        // Request scope mirrors the session removal: the value goes first, then the name leaves
        // the tracked key set.
        scuiContext.removeAttribute(name);

        String scopeKey = scope.getTrackedAttributeListKeyName();

        // get current list of scoped attributes
        Set<String> keyList = (Set<String>) scuiContext.getAttribute(scopeKey);

        if (keyList != null) {
            keyList.remove(name);
        }
        // make sure it is reset back into the context.
        scuiContext.replaceAttribute(scopeKey, keyList);

    }

    /**
     * Gets the wC attribute.
     * 
     * @param name
     *            the name of the attribute
     * @param scope
     *            the scope of the attribute
     * @return the wC attribute
     */
    @Override
    public Object getWCAttribute(String name, WCAttributeScope scope) {
        switch (scope) {
        case REQUEST:
            return getAttributeInRequest(name);
        case LOCAL_SESSION:
            return getAttributeInLocalSession(name);
        case SESSION:
            return getAttributeInSession(name);
        default:
            // should never happen
            throw new AssertionError("Unknown scope: " + scope);
        }
    }

    /**
     * Gets attribute in session.
     * 
     * @param name
     *            the name
     * @return the attribute in session
     */
    private Object getAttributeInSession(String name) {
        return scuiContext.getSession().getAttribute(name);
    }

    /**
     * Gets attribute in Local session.
     * 
     * @param name
     *            the name
     * @return the attribute in Local session
     */
    private Object getAttributeInLocalSession(String name) {
        return scuiContext.getLocalSession().getAttribute(name);
    }

    /**
     * Gets attribute in request.
     * 
     * @param name
     *            the name
     * @return the attribute in request
     */
    private Object getAttributeInRequest(String name) {
        return scuiContext.getAttribute(name);
    }

    /**
     * Gets the attribute.
     * 
     * @param name
     *            the name of the scoped attribute
     * @return the attribute, null if not found any
     */
    @Override
    public Object getWCAttribute(String name) {
        // Scopes are searched in enum declaration order, so a name set in several scopes returns
        // the value from the first scope declared.
        Set<WCAttributeScope> scopes = EnumSet.allOf(WCAttributeScope.class);
        for (WCAttributeScope scope : scopes) {
            Object retVal = getWCAttribute(name, scope);
            if (retVal != null) {
                return retVal;
            }
        }
        return null;
    }

    /**
     * Gets the wC attribute keys.
     * 
     * @param scope
     *            the scope
     * @return the wC attribute keys
     */
    @SuppressWarnings("unchecked")
    @Override
    public Set<String> getWCAttributeKeys(WCAttributeScope scope) {
        // get current list of scoped attributes
        Set<String> attrKeys = (Set<String>) getWCAttribute(scope.getTrackedAttributeListKeyName(), scope);
        // The key set is read from the store of the given scope; an empty set is returned if no
        // set was ever stored there.
        return attrKeys == null ? new HashSet<String>() : new HashSet<String>(attrKeys);
    }

    /**
     * Sets the buyer org code.
     * 
     * @param code
     *            the new buyer org code
     */
    @Override
    public void setBuyerOrgCode(String code) {
        setWCAttribute(BUYER_ORG_CODE_ATTR_NAME, code, SESSION_SCOPE);
    }

    /**
     * Sets the storefront id.
     * 
     * @param id
     *            the new storefront id
     */
    @Override
    public void setStorefrontId(String id) {
        setWCAttribute("WCC_STOREFRONT_ID", id, SESSION_SCOPE);

        // Besides the plain id, an Organization element carrying the same code is stored as
        // WCCurrentStorefront so both stay in step; a null id still creates the element.
        Document storefrontDoc = SCXmlUtils.getInstance().createDocument("Organization");
        Element storefrontElem = storefrontDoc.getDocumentElement();
        storefrontElem.setAttribute("OrganizationCode", id);

        setWCAttribute("WCCurrentStorefront", storefrontElem, SESSION_SCOPE);
    }

    /**
     * Sets the current storefront theme id.
     * 
     * @param themeId
     *            the new current storefront theme id
     */
    @Override
    public void setCurrentStorefrontThemeId(String themeId) {
        setWCAttribute(CURR_SF_THEME_ID_ATTR_NAME, themeId, SESSION_SCOPE);
    }

    /**
     * Sets the customer contact id.
     * 
     * @param contactId
     *            the new customer contact id
     */
    @Override
    public void setCustomerContactId(String contactId) {
        setWCAttribute(CUSTOMER_CONTACT_ID_ATTR_NAME, contactId, SESSION_SCOPE);
    }

    /**
     * Sets the customer id.
     * 
     * @param customerId
     *            the new customer id
     */
    @Override
    public void setCustomerId(String customerId) {
        setWCAttribute(CUSTOMER_ID_ATTR_NAME, customerId, SESSION_SCOPE);
    }

    /**
     * Sets the customer master org.
     * 
     * @param customerMstrOrg
     *            the new customer master org
     */
    @Override
    public void setCustomerMstrOrg(String customerMstrOrg) {
        setWCAttribute(CUSTOMER_MSTR_ORG, customerMstrOrg, SESSION_SCOPE);
    }

    /**
     * Sets the previous storefront theme id.
     * 
     * @param themeId
     *            the new previous storefront theme id
     */
    @Override
    public void setPreviousStorefrontThemeId(String themeId) {
        setWCAttribute(PREV_SF_THEME_ID_ATTR_NAME, themeId, SESSION_SCOPE);
    }

    /**
     * Sets the validate storefront.
     * 
     * @param flag
     *            the new validate storefront
     */
    @Override
    public void setValidateStorefront(boolean flag) {
        setWCAttribute(SF_VALIDATION_FLAG, new Boolean(flag), SESSION_SCOPE);
    }

    /**
     * Sets the sCUI context.
     * 
     * @param scuictx
     *            the scui context
     */
    @Override
    public void setSCUIContext(SCUIContext scuictx) {
        this.scuiContext = scuictx;
    }

    /**
     * Reset.
     */
    @Override
    public void reset() {
        // Validation goes back to true and every other session value to null; the names remain in
        // the session key set since only values are replaced.
        setValidateStorefront(true);
        setStorefrontId(null);
        setCurrentStorefrontThemeId(null);
        setPreviousStorefrontThemeId(null);
        setBuyerOrgCode(null);
        setCustomerId(null);
        setCustomerContactId(null);
        setCustomerMstrOrg(null);
    }

    /**
     * Indicates that the current session User has changed.
     * 
     * @param oldUser
     *            the old user id
     * @param newUser
     *            the new user id
     * @param uiContext
     *            the UI context
     */
    public static void handleSessionUserChange(String oldUser, String newUser, SCUIContext uiContext) {

        // The builder returned here is discarded; this call has no effect on session state.
        WCContextHelper.getBuilder(uiContext);

    }

    /**
     * Creates the information that needs to move between sessions, i.e. attaches the shopping cart to the session change
     * data.
     * 
     * @param uiContext
     *            the UI context
     * @return the session change data
     */
    public static SCUISessionChangeData handleSessionChange(SCUIContext uiContext) {

        IWCContext ctx = WCContextHelper.getBuilder(uiContext);
        SCUISessionChangeData migrationData = new SCUISessionChangeData();

        // The previous session's cart is taken before the session changes and sent across under
        // CartKeyForSessionMigration.
        Element cartElem = OrderHelper.getCartElemForPrevSession(ctx);

        migrationData.putInSessionMap("CartKeyForSessionMigration", cartElem);

        return migrationData;
    }

    /**
     * Gets the remembered displayable user id, which will be a non-empty String iff user is a guest user and login id is not the
     * same as remembered user id.
     * 
     * @return the remembered displayable user id
     */
    @Override
    public String getRememberedDisplayUserId() {

        // The display id is shown only while a remembered user id exists; otherwise empty is
        // returned, even if a stored display id remains.
        if (YFCCommon.isVoid(getRememberedUserId())) {
            return "";
        } else {
            return (String) this.getWCAttribute("remDisplayUserId", WCAttributeScope.SESSION);

        }
    }

    /**
     * Sets the remembered displayable user id.
     * 
     * @param remDisplayUserID
     *            the remembered displayable userId
     */
    @Override
    public void setRememberedDisplayUserId(String remDisplayUserID) {

        this.setWCAttribute("remDisplayUserId", remDisplayUserID, WCAttributeScope.SESSION);

    }

    // ----------------------Currency Conversion-----starts -----------------

    @Override
    public String getDefaultCurrency() {
        String cur = (String) this.getWCAttribute("SWC_DEFAULT_CURRENCY", WCAttributeScope.SESSION);
        if (YFCCommon.isVoid(cur)) {
            // Falls back to the user's locale currency whenever the session value is null or void.
            cur = this.scuiContext.getUserPreferences().getLocale().getCurrency();
        }
        return cur;
    }

    @Override
    public void setDefaultCurrency(String currency) {
        this.setWCAttribute("SWC_DEFAULT_CURRENCY", currency, WCAttributeScope.SESSION);
    }

    @Override
    public String getEffectiveCurrency() {
        String cur = (String) this.getWCAttribute("SWC_EFFECTIVE_CURRENCY", WCAttributeScope.SESSION);
        if (YFCCommon.isVoid(cur)) {
            // The effective currency falls back to the default, which in turn falls back to the
            // locale, so both levels must be void to reach the locale.
            cur = getDefaultCurrency();
        }
        return cur;
    }

    @Override
    public void setEffectiveCurrency(String currency) {
        this.setWCAttribute("SWC_EFFECTIVE_CURRENCY", currency, WCAttributeScope.SESSION);

    }

    @Override
    public Set<String> getCustomerCurrencyList() {
        // Unchecked cast; whatever setCustomerCurrencies stored comes back as-is, and null when
        // nothing was set.
        Set<String> currencies = (Set<String>) this.getWCAttribute("SWC_CUSTOMER_CURRENCIES",
            WCAttributeScope.SESSION);
        return currencies;
    }

    @Override
    public void setCustomerCurrencies(Set<String> currencies) {
        this.setWCAttribute("SWC_CUSTOMER_CURRENCIES", currencies, WCAttributeScope.SESSION);

    }
    // ----------------------Currency Conversion-----Ends -----------------

}
