/*
 * Serves a page of orders from the "orderList" mashup and turns raw search-form values into value
 * and query-type pairs. execute chooses paging and sort settings from the message type and then
 * calls populateOrderList. populateOrderList builds the mashup inputs, lets manipulateInputs add
 * the date range to them, runs the mashups and stores the "orderList" result in outputDoc.
 * processOutput and getOrderElement then read that document. The setters keep their results in
 * instance fields, and some also set related fields, such as a query type or orderComplete.
 */
package com.obbenor.webchannel.order;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.utilities.WCDataDeFormatHelper;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class OrderListAction extends DraftOrderListAction {

	/**
	 * Message type that puts execute into widget mode.
	 */
	private static final String ORDER_LIST_WIDGET = "OrderListWidget";

	/**
	 * The widget always shows page 1 with 5 records, sorted on Modifyts; the normal list also uses
	 * 5 per page but keeps whatever page number and sort order were already set.
	 */
	private static final Integer ORDER_WIDGET_PAGE_NUMBER = 1;

	private static final Integer ORDER_WIDGET_RECORD_PER_PAGE = 5;

	private static final Integer ORDER_LIST_RECORD_PER_PAGE = 5;

	private static final String ORDER_LIST_WIDGET_SORT_COL = "Modifyts";

	private final Logger log = Logger.getLogger(OrderListAction.class);

	private String messageType = null;

	private Integer recordPerPage = null;

	private String purchaseOrderNumberValue = null;

	private String purchaseOrderNumberSearchValue = null;

	private String purchaseOrderNumberQueryType = null;

	private String statusSearchFieldName = "";

	private String statusSearchFieldNameValue = null;

	private String statusSearchQryType = null;

	/**
	 * Query-type codes used for status "3700" and for the hold filter.
	 */
	protected static String queryTypeGe = "GE";

	protected static String queryTypeNe = "NE";

	/**
	 * Hold fields default to "" and their getters turn "" into null, so an unset hold filter reads
	 * as null.
	 */
	private String holdSearch = "";

	private String holdStatusSearch = "";

	private String holdStatusSearchQryType = null;

	/**
	 * Date bounds default to "", which manipulateInputs treats as no bound.
	 */
	private String submittedTSFrom = "";

	private String submittedTSTo = "";

	private String submittedTSQryType = "";

	/**
	 * Only setStatusSearchFieldName("0") sets this, to "N".
	 */
	protected String orderComplete = "";

	@Override
	public String execute() {

		String result = "success";

		String messageType = getMessageType();

		// A null or different message type takes the else branch.
		if (messageType != null && messageType.equals(ORDER_LIST_WIDGET)) {
			setOrderByAttribute(ORDER_LIST_WIDGET_SORT_COL);
			setPageNumber(ORDER_WIDGET_PAGE_NUMBER);
			setRecordPerPage(ORDER_WIDGET_RECORD_PER_PAGE);
		} else {
			setRecordPerPage(ORDER_LIST_RECORD_PER_PAGE);
		}

		// A failure anywhere in the mashup chain or in processOutput is logged and turned into the
		// "error" result; outputDoc is not assigned when populateOrderList fails before its last
		// line.
		try {

			populateOrderList();

			processOutput(outputDoc);

		} catch (Exception ex) {
			log.error("Error in getting order list.", ex);
			result = "error";
		}

		return result;
	}

	protected void populateOrderList() throws WCMashupHelper.CannotBuildInputException,
			APIManager.XMLExceptionWrapper {

		// Inputs are keyed by mashup id; manipulateInputs and the output lookup both depend on the
		// "orderList" key.
		Map<String, Element> mashupInputs = prepareMashupInputs(getMashupIds());

		// Must run before invokeMashups so the date attributes reach the call.
		manipulateInputs(mashupInputs);

		Map<String, Element> mashupOutputs = invokeMashups(mashupInputs);

		outputDoc = mashupOutputs.get("orderList");
	}

	protected void manipulateInputs(Map<String, Element> mashupInputs) {
		Element orderListInput = mashupInputs.get("orderList");

		// The date bounds go on the Order element at API/Input/Order of the orderList input.
		Element orderElem = SCXmlUtils.getXpathElement(orderListInput, "API/Input/Order");

		// Each bound is added only when non-empty and is converted out of the user's display
		// format through the UI context.
		if (!YFCCommon.isVoid(getSubmittedTSFrom())) {
			SCXmlUtils.setAttribute(
					orderElem,
					"FromOrderDate",
					WCDataDeFormatHelper.getDeformattedDate(getWCContext().getSCUIContext(),
							getSubmittedTSFrom()));
		}
		if (!YFCCommon.isVoid(getSubmittedTSTo())) {
			SCXmlUtils.setAttribute(orderElem, "ToOrderDate",
					WCDataDeFormatHelper.getDeformattedDate(
							getWCContext().getSCUIContext(), getSubmittedTSTo()));
		}

	}

	@Override
	public Map<String, String> getSearchList() {
		// Rebuilt on every call; LinkedHashMap keeps insertion order, so the options come out in
		// this order with localized labels.
		searchList = new LinkedHashMap<String, String>();
		searchList.put("OrderNumberValue", getText("Order_List_Sales_Order_Number"));
		searchList.put("OrderNameValue", getText("OrderName"));
		searchList.put("ProductIdValue", getText("ProductID"));
		return searchList;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	/**
	 * Walks the paginated output shape Page/Output/OrderList/Order of outputDoc; each element
	 * returned is one Order.
	 */
	public ArrayList<Element> getOrderElement() {
		final Element elePage = SCXmlUtils.getChildElement(getOutputDoc(), "Page");
		final Element eleOutput = SCXmlUtils.getChildElement(elePage, "Output");
		final Element eleOrderList = SCXmlUtils.getChildElement(eleOutput, "OrderList");
		return SCXmlUtils.getChildren(eleOrderList, "Order");

	}

	public Integer getRecordPerPage() {
		return recordPerPage;
	}

	public void setRecordPerPage(Integer recordPerPage) {
		this.recordPerPage = recordPerPage;
	}

	public String getPurchaseOrderNumberValue() {
		return purchaseOrderNumberValue;
	}

	public void setPurchaseOrderNumberValue(String value) {
		// An empty value leaves the previous value and query type untouched. Example: "ABC*"
		// stores "ABC" with queryTypeFlike, and "ABC" stores "ABC" with queryTypeEq; the raw
		// input, asterisk included, is kept as the search value.
		if (!value.equals("")) {
			setPurchaseOrderNumberSearchValue(value);
			if (value.endsWith("*")) {
				// A trailing wildcard turns into a "starts with" search
				this.purchaseOrderNumberValue = value.substring(0, value.length() - 1);
				setPurchaseOrderNumberQueryType(queryTypeFlike);
			} else {
				this.purchaseOrderNumberValue = value;
				setPurchaseOrderNumberQueryType(queryTypeEq);
			}
		}
	}

	public String getPurchaseOrderNumberSearchValue() {
		return purchaseOrderNumberSearchValue;
	}

	public void setPurchaseOrderNumberSearchValue(String value) {
		this.purchaseOrderNumberSearchValue = value;
	}

	public String getPurchaseOrderNumberQueryType() {
		return purchaseOrderNumberQueryType;
	}

	public void setPurchaseOrderNumberQueryType(String value) {
		purchaseOrderNumberQueryType = value;
	}

	public void setStatusSearchFieldName(String value) {
		// The raw value is always stored, even when null. "3700" becomes "3700" with GE, "1300"
		// stays "1300" with queryTypeFlike, and "0" becomes "9000" with queryTypeLT and sets
		// orderComplete to "N". Any other value leaves the field name and query type as they were.
		setStatusSearchFieldNameValue(value);
		if (value != null && value.equals("3700")) {
			this.statusSearchFieldName = value;
			setStatusSearchQryType(queryTypeGe);
		} else if (value != null && value.equals("1300")) {
			this.statusSearchFieldName = value;
			setStatusSearchQryType(queryTypeFlike);
		} else if (value != null && value.equals("0")) {
			this.statusSearchFieldName = "9000";
			setStatusSearchQryType(queryTypeLT);
			setOrderComplete("N");
		}

	}

	public String getStatusSearchFieldName() {
		return this.statusSearchFieldName;
	}

	public void setStatusSearchFieldNameValue(String value) {
		this.statusSearchFieldNameValue = value;
	}

	public String getStatusSearchFieldNameValue() {
		return this.statusSearchFieldNameValue;
	}

	public void setStatusSearchQryType(String value) {
		this.statusSearchQryType = value;

	}

	public String getStatusSearchQryType() {
		return this.statusSearchQryType;
	}

	public void setHoldSearchFieldName(String value) {
		// A non-empty hold value also sets the hold status filter to "1300" with NE; null or ""
		// changes nothing.
		if ((value != null) && !value.equals("")) {
			this.holdSearch = value;
			setHoldStatusSearch("1300");
			setHoldStatusSearchQueryType(queryTypeNe);
		}
	}

	public String getHoldSearchFieldName() {
		// "" maps to null, so the default means no hold filter.
		if ((holdSearch != null) && holdSearch.equals(""))
			return null;
		else
			return this.holdSearch;
	}

	public void setHoldStatusSearch(String value) {
		this.holdStatusSearch = value;
	}

	public String getHoldStatusSearch() {
		if ((holdStatusSearch != null) && holdStatusSearch.equals(""))
			return null;
		else
			return this.holdStatusSearch;
	}

	public void setHoldStatusSearchQueryType(String value) {
		this.holdStatusSearchQryType = value;
	}

	public String getHoldStatusSearchQueryType() {
		if ((holdStatusSearchQryType != null) && holdStatusSearchQryType.equals(""))
			return null;
		else
			return this.holdStatusSearchQryType;
	}

	public String getSubmittedTSFrom() {
		return submittedTSFrom;
	}

	public void setSubmittedTSFrom(String value) {
		// Null is ignored, but any non-null value, "" included, sets the query type to DATERANGE;
		// both date setters set the same type.
		if (value != null) {
			this.submittedTSFrom = value;
			setSubmittedTSQryType("DATERANGE");
		}
	}

	public String getSubmittedTSTo() {
		return submittedTSTo;
	}

	public void setSubmittedTSTo(String value) {
		if (value != null) {
			this.submittedTSTo = value;
			setSubmittedTSQryType("DATERANGE");
		}
	}

	public String getSubmittedTSQryType() {
		return this.submittedTSQryType;
	}

	public void setSubmittedTSQryType(String submittedTSQryType) {
		this.submittedTSQryType = submittedTSQryType;
	}

	public String getOrderComplete() {
		return orderComplete;
	}

	public void setOrderComplete(String orderComplete) {
		this.orderComplete = orderComplete;
	}

}
