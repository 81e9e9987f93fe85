/*
 * Shared constants for the order actions: result names, XML attribute and element names, Y/N flag
 * values, hold and order status codes, payment type groups, delivery methods, authorization
 * resource ids and item validation error codes. OrderCancelAction reads ORDER_HEADER_KEY, and
 * OrderDownloadAction uses the pending-changes, draft-flag, Y flag and authenticated-ordering
 * resource constants.
 */
package com.obbenor.webchannel.order;

public class OrderConstants {

	public static final String SUCCESS = "success";
	public static final String ERROR = "error";
	public static final String EMPTY_STRING = "";

	
	/**
	 * This is the only int constant here; the others are strings, one boxed Double, one Object and
	 * one string array.
	 */
	public static final int NO_OF_CREDIT_YEARS_FROM_CURRENT_YEAR = 5;

	public static final String SALES_ORDER_DOCUMENT_TYPE = "0001";
	
	public static final String ORDER_NO = "OrderNo";
	public static final String ORDER_HEADER_KEY = "OrderHeaderKey";
	public static final String ORGANIZATION_CODE = "OrganizationCode";
	public static final String ENTERPRISE_CODE = "EnterpriseCode";
    public static final String DRAFT_ORDER_FLAG = "DraftOrderFlag";
	public static final String STATUS = "Status";
	public static final String REASON_TEXT = "ReasonText";
	public static final String ORDER_LINES = "OrderLines";
	public static final String TOTAL_NUMBER_OF_RECORDS = "TotalNumberOfRecords";
	public static final String ORDER_HOLD_TYPES = "OrderHoldTypes";
	public static final String ORDER_HOLD_TYPE = "OrderHoldType";
	public static final String HOLD_TYPE = "HoldType";
	public static final String DOCUMENT_TYPE = "DocumentType";
	public static final String BUYER_ORGANIZATION_CODE = "BuyerOrganizationCode";
	/**
	 * Typed Object rather than String, so passing it where a String parameter is required needs a
	 * cast, while equals and map lookups work unchanged.
	 */
	public static final Object MODIFY_TIME_STAMP = "Modifyts";
	public static final String CUSTOMER_CONTACT_ID = "CustomerContactID";
	public static final String ORDER_HOLD_TYPE_LOGS = "OrderHoldTypeLogs";
	public static final String AUTHORIZED_CLIENT = "AuthorizedClient";
	
	/**
	 * The value repeats the constant's own name.
	 */
	public static final String HOLD_TO_BE_APPLIED_FOR_ORDER_APPROVAL_RULE = "HOLD_TO_BE_APPLIED_FOR_ORDER_APPROVAL";

	public static final String APPROVAL_ACTION = "ApprovalAction";

	public static final String RESOLVER_USER_ID = "ResolverUserId";

	/**
	 * The value for the approve action is the text Accept.
	 */
	public static final String APPROVE = "Accept";
	public static final String REJECT = "Reject";

	/**
	 * Hold status codes are strings, and the reject code sits numerically between the open and
	 * resolve codes.
	 */
	public static final String OPEN_HOLD_STATUS = "1100";
	public static final String RESOLVE_HOLD_STATUS = "1300";
	public static final String REJECT_HOLD_STATUS = "1200";
	
	/**
	 * OrderDownloadAction compares MaxOrderStatus against a literal with this same value.
	 */
	public static final String ORDER_CANCEL_STATUS = "9000";

	public static final String CUSTOMER = "Customer";
	public static final String CUSTOMER_CONTACT_LIST = "CustomerContactList";
	public static final String CUSTOMER_CONTACT = "CustomerContact";

	public static final String APPROVER_PROXY_USER_ID = "ApproverProxyUserId";
	public static final String USER_ID = "UserID";
	public static final String APPROVER_USER_ID = "ApproverUserId";
	
	public static final String COUNTRY_LIST = "CountryList";
	public static final String REGION_MAP = "RegionMap";

	/**
	 * OrderDownloadAction tests the HasPendingChanges and DraftOrderFlag attributes against this Y
	 * value with an exact equals.
	 */
	public static final String YES_VALUE_FLAG_SYMBOL = "Y";
	public static final String NO_VALUE_FLAG_SYMBOL = "N";
	
  public static final String ENTRYTYPE = "Web Channel";
  public static final String AUTHORIZED_CLIENT_WEB = "Web";
  public static final String COPY_ORDER_NAME_PREFIX = "Copy of ";
  
  public static final String CONTAIN_PENDING_CHANGES = "HasPendingChanges";
  public static final String PENDING_CHANGES_USERID = "PendingChangesUserID";
  
  public static final String IS_SHIPPING_CHARGE = "IsShippingCharge";
  public static final String IS_DISCOUNT = "IsDiscount";
  public static final String GRANDCHARGES = "GrandCharges";
  public static final String GRANDDISCOUNTS = "GrandDiscounts";

	public static final String PAYMENT_TYPE_GROUP_STORE_VALUE_CARD = "STORED_VALUE_CARD";
	public static final String PAYMENT_TYPE_GROUP_CREDIT_CARD = "CREDIT_CARD";
	public static final String PAYMENT_TYPE_GROUP_CUSTOMER_ACCOUNT = "CUSTOMER_ACCOUNT";
	public static final String PAYMENT_TYPE_GROUP_OTHER = "OTHER";
	
	/**
	 * CREDIT_CARD_TYPE, ACCOUNT_TYPE and OTHER_PAYMENT hold the same text as the matching payment
	 * type group constants above, so either name compares equal; PAYMENT_TYPE_SVC differs from the
	 * stored value card group.
	 */
	public static final String CREDIT_CARD_TYPE = "CREDIT_CARD";
	public static final String ACCOUNT_TYPE = "CUSTOMER_ACCOUNT";
	public static final String PAYMENT_TYPE_SVC = "SVC";
	public static final String OTHER_PAYMENT = "OTHER";
	
	/**
	 * Math.floor(0) yields 0.0, autoboxed to a Double, so comparisons need equals or doubleValue,
	 * because == on two Double objects compares references.
	 */
	public static final Double ZERO_REMAINING_AMOUNT_TO_AUTH = Math.floor(0);


	/**
	 * Each entry is a single string that pairs a quoted two-digit month number with a quoted
	 * label, in calendar order starting at index 0.
	 */
	public static final String MONTHLIST [] =
     		{
		"'01':'Jan'", "'02':'Feb'", "'03':'Mar'",
		"'04':'Apr'", "'05':'May'", "'06':'June'",
		"'07':'Jul'", "'08':'Aug'", "'09':'Sep'",
		"'10':'Oct'", "'11':'Nov'", "'12':'Dec'" };

	public static final String DATE_SEPARATOR = "/";
	
	/**
	 * Same text as ACCOUNT_TYPE and PAYMENT_TYPE_GROUP_CUSTOMER_ACCOUNT.
	 */
	public static final String CUSTOMER_ACCOUNT = "CUSTOMER_ACCOUNT";

	public static final String ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_PAYMENT_TYPE_GROUP = "ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_PAYMENT_TYPE_GROUP";

	public static final String SUPPORT_LEVEL_MINIMUM = "Minimum";
	public static final String SUPPORT_LEVEL_MEDIUM = "Medium";
	public static final String SUPPORT_LEVEL_FULL = "Full";
	
	public static final String CART_KEY_FOR_SESSION_MIGRATION = "CartKeyForSessionMigration";
	
	public static final String MESSAGETYPE_ADD_GIFT_PAYMENT = "AddGiftPayment";
	public static final String MESSAGETYPE_UPDATE = "update";
	
	public static final String ADD_OR_EDIT_PAYMENT_METHOD = "AddOrEditPayment";

	public static final String DELIVERY_METHOD_DEL = "DEL";
	public static final String DELIVERY_METHOD_SHP = "SHP";
	public static final String DELIVERY_METHOD_PICK = "PICK";
	
	/**
	 * Same value as NO_VALUE_FLAG_SYMBOL.
	 */
	public static final String NOT_SUPENDED_PAYMENT_FLAG = "N";

	public static final String ORDER_RESOURCE_PACKAGE = "com.obbenor.webchannel.order.package";

	public static final String ORDER_PAYMENT_REMOVE_ACTION = "REMOVE";
	
    /**
     * Resource ids like these are passed to ResourceAccessAuthorizer.isAuthorized;
     * OrderDownloadAction checks the authenticated ordering one to choose its confirmed-order
     * result.
     */
    public static final String RESOURCE_ID_FOR_GUEST_SHOPPING = "/swc/order/guestShopping";

    public static final String RESOURCE_ID_FOR_AUTHENTICATED_ORDERING = "/swc/order/authenticatedOrdering";

    public static final String RESOURCE_ID_FOR_APPROVALS = "/swc/order/approvals";

	/* YFS Validation error codes for Item Validations */
	public static final String ITEM_VALIDATION_ERROR_ITEM_NOT_EFFECTIVE = "OMP85_0053";
	/**
	 * These codes can be matched against the ErrorCode attribute read by
	 * OrderBaseAction.getErrorCodeFromErrorXML; some use an OMP prefix and others a YFS prefix, so
	 * they are compared as whole strings.
	 */
	public static final String ITEM_VALIDATION_ERROR_CANT_BE_SOLD_SEPARATELY = "OMP85_0054";
	public static final String ITEM_VALIDATION_ERROR_ITEM_STATUS_INVALID = "OMP85_0055";
	public static final String ITEM_VALIDATION_ERROR_MIN_QTY_NOT_MET = "OMP85_0056";
	public static final String ITEM_VALIDATION_ERROR_MAX_QTY_EXCEEDED = "OMP85_0057";
	public static final String ITEM_VALIDATION_ERROR_CONFIG_INVALID = "OMP85_0061";
	public static final String ITEM_VALIDATION_ERROR_MODEL_MISSING_OR_INCORRECT = "OMP85_0063";
	public static final String ITEM_VALIDATION_ERROR_ITEM_REQUIRES_CONFIGURATION = "YFS10273";
	public static final String ITEM_VALIDATION_ERROR_NOT_ENTITLED = "YFS10437";
	public static final String ITEM_VALIDATION_ERROR_VARIANT_ITEM = "OMP90_0023";
}
