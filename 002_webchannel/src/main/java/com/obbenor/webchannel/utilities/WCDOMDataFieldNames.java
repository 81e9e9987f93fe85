package com.obbenor.webchannel.utilities;

/**
 * This is to store the DOM data field names
 */
public class WCDOMDataFieldNames {

	/**
	 * These names must match the XML attribute names used by the API, so changing a value breaks
	 * the lookup.
	 */
	public static final String DOM_ORDERED_QUANTITY_XAPI_FIELDNAME = "OrderedQty";
	public static final String DOM_MIN_ORDER_QUANTITY_XAPI_FIELDNAME = "MinOrderQuantity";
	public static final String DOM_REQUIRED_QUANTITY_XAPI_FIELDNAME = "RequiredQty";
	public static final String WC_QTY_MIN_ORDER_QUANTITY_FIELDNAME = "qtyBox";
}
