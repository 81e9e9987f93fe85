/*
 * Holds the shared string constants for the web channel. These are request and session parameter
 * names, preference keys and their allowed values, XPath and binding delimiters, and fixed masking
 * strings. The class is final and only holds static final fields, so each value is a compile-time
 * constant that gets inlined into the classes that read it.
 */
package com.obbenor.webchannel.utilities;

public final class WCConstants {

	public static final String EMPTY_ATTRIBUTE_VALUE = "";

	/**
	 * As a regular expression, this matches a name with no dot before a single ".xml" ending. When
	 * used with String.matches, "orders.xml" passes, but "a.b.xml" fails because the character
	 * class stops at the first dot.
	 */
	public static final String MASHUP_CFG_FILE_PATTERN = "[^\\.]*\\.xml";
	/**
	 * Separates several identifiers held in one string. For example, "a,b" splits into "a" and
	 * "b".
	 */
	public static final String MASHUP_IDS_DELIMITER = ",";

	public static final String SF_URLPATH_LOCATOR = "urlPath-sfid-locator";
	public static final String SF_QUERYSTRING_ID_NAME = "queryString-sfid-name";
	public static final String SF_QUERYSTRING_THEME_NAME="queryString-sftheme-name";
	public static final String SF_IDENTIFIER_NAME = "wc-sf-identifier";
	public static final String SF_THEME_IDENTIFIER_NAME = "wc-sf-theme-identifier";
	public static final String SF_INJECTOR_NAME = "wc-sf-injector";
	public static final String SF_INFO_MASHUP_ID = "getStorefrontInfo";
	/**
	 * This XPath selects the OrganizationCode attribute of the root Organization element in the
	 * document that the storefront info call returns.
	 */
	public static final String SF_INFO_ORG_CODE_XPATH = "/Organization/@OrganizationCode";
	public static final String SF_ID_ATTR_NAME = "WCC_STOREFRONT_ID";
	public static final String SF_ID_ELEM_ATTR_NAME = "WCCurrentStorefront";
	public static final String TOTAL_ITEMS_IN_CART = "totalItems";
	public static final String URLPATH_SEPARATOR = "/";
	

	public static final String WC_CONTEXT_BUILDER_ATTR_NAME = "WC_CONTEXT_BUILDER";
	
	public static final String WC_REMEMBER_USER_PROP = "RememberMeRule";

	/**
	 * Key under which the anonymous-user cart reference is stored.
	 */
	public static final String WC_AU_CART_KEY = "au-cart-key";
	// Name Of the Variable in Context Used to store Sterling Action Name
	public static final String WC_ACTION_OGNL_VAR_KEY = "wcAction";
	public static final String WC_LOGIN_PAGE_PARAM_NAME      = "wc-login-page";
	public static final String WC_GUEST_LOGINERROR_PAGE_PARAM_NAME = "wc-guest-login-error";
	public static final String WC_LOGIN_REDIRECOR_PAGE_PARAM_NAME   = "wc-login-redirecor-page";
	public static final String WC_POSTLOGIN_LANDING_PAGE_PARAM_NAME  = "wc-postlogin-landingpage";
	public static final String WC_POSTLOGIN_CATALOG_LANDING_PAGE_PARAM_NAME  = "wc-postlogin-catalog-landingpage";
	public static final String WC_POSTLOGIN_ACCOUNT_LANDING_PAGE_PARAM_NAME  = "wc-postlogin-account-landingpage";
	public static final String WC_STOREFRONT_ERROR_PAGE_PARAM_NAME  = "wc-storefront-errorpage";
	
	public static final String SCUI_LOGIN_POST_URL_PARAM_NAME  = "scui_login_post_url";
	
	/**
	 * Several binding entries are joined with a comma inside one string, and each entry is then
	 * split into its parts with the colon delimiter below.
	 */
	public static final String XML_BINDING_ENTRY_DELIMITER = ",";
	public static final String XPATH_EXPR_DELIMITER = ":";
	public static final String XPATH_ELEMENT_SEPARATOR = "/";
	public static final String XPATH_ATTRIBUTE_IDENTIFIER = "@";
	/**
	 * The "@" marker flags an attribute step and "[" flags a predicate, so code can tell attribute
	 * and predicate steps from plain element steps.
	 */
	public static final String XPATH_PREDICATE_IDENTIFIER = "[";
	
	/**
	 * The application code and name both have the value "swc". SWC_APPLICATION_NAME further down
	 * is a different value, "WEBCHANNEL", so the two must not be swapped.
	 */
	public static final String WC_APPLICATION_CODE = "swc";
	public static final String WC_APPLICATION_NAME = "swc";
    public static final String WC_SCREEN_NAME      = "Webchannel";
    
    public static final String URL_REDIRECT_PARAM_NAME         = "URLRedirectParamName";
	public static final String AUTHORIZATION_FAILURE    = "AuthorizationFailure";
	public static final String AUTHORIZATION_REQUIRED    = "AuthorizationRequired";
	
	/**
	 * Masks have fixed lengths that do not depend on the real value: eight characters for the
	 * password and secret answer, seven for the name on card, two for the expiry month and four
	 * for the expiry year.
	 */
	public static final String MASKED_PASSWORD_STRING  = "********";
	
	public static final String MASKED_SECRET_ANSWER_STRING  = "********";
	public static final String MASKED_NAME_ON_CARD_STRING  = "*******";
	public static final String MASKED_CREDIT_CARD_EXP_MONTH_STRING= "**";
	public static final String MASKED_CREDIT_CARD_EXP_YEAR_STRING= "****";
	
	public static final String REM_DISPLAY_USER_ID = "remDisplayUserId";
	
	 //rule name for Remember me
	public static final String RULE_REMEMBER_ME = "SWC_ALLOW_REMEMBER_ME";
	
	//User Preference Keys for customer 
	public static final String USER_PREF_CART_MODE = "SWC_SHOPPING_CART_MODE";	
	public static final String USER_PREF_HOME_PAGE_MODE = "SWC_HOME_PAGE_VIEW";
	public static final String USER_PREF_CHECKOUT_TYPE = "SWC_CHECKOUT_TYPE";
	
	//User Preference Values for customer
	public static final String USER_PREF_VAL_DEFAULT = "DEFAULT";
	/**
	 * These values pair with the preference keys above: the cart mode takes Single_Cart or
	 * Multiple_Cart, the home page view takes Catalog_View or Portal_View, and the checkout type
	 * takes Single_Step or Multi_Step. DEFAULT can stand in for any of them.
	 */
	public static final String USER_PREF_VAL_CART_MODE_SINGLE = "Single_Cart";
	public static final String USER_PREF_VAL_CART_MODE_MULTI = "Multiple_Cart";
	public static final String USER_PREF_VAL_HOME_PAGE_VIEW_CATALOG = "Catalog_View";
	public static final String USER_PREF_VAL_HOME_PAGE_VIEW_PORTAL = "Portal_View";
	public static final String USER_PREF_VAL_CHECKOUT_TYPE_SINGLE = "Single_Step";
	public static final String USER_PREF_VAL_CHECKOUT_TYPE_MULTI = "Multi_Step";
	
	public static final String ENTERPRISE_MAX_LENGTH_ORG_SUFFIX = "StorefrontMaxLengthOrgSuffix";
	public static final String VALIDATION_FAILURE                     = "ValidationFailure";
	
	//Application Preference flag name for currency
	public static final String SWC_DEFAULT_CURRENCY        = "SWC_DEFAULT_CURRENCY";	
	public static final String SWC_EFFECTIVE_CURRENCY      = "SWC_EFFECTIVE_CURRENCY";
	public static final String SWC_CUSTOMER_CURRENCIES     = "SWC_CUSTOMER_CURRENCIES";	
	public static final String SWC_APPLICATION_NAME      = "WEBCHANNEL";
}
