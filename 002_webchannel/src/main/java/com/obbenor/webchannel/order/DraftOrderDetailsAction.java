/*
 * Builds what a draft order details page needs. After access checks it loads the full order, and
 * when the order has lines it adds availability text, related items and validation messages for
 * each line, which the page reads through getters. execute sets the order of work: resolve the
 * order key, check procurement access, read association settings into count maps, decide on
 * repricing, load the order, then run line processing, optional availability, item details and
 * validation. Later steps depend on fields set by earlier ones, such as the count maps and the
 * loaded output document. Failures become named result strings instead of propagating.
 */
package com.obbenor.webchannel.order;

import com.obbenor.webchannel.core.WCAttributeScope;
import com.obbenor.webchannel.order.utilities.CommerceContextHelper;
import com.obbenor.webchannel.order.utilities.DeliveryMethodHelper;
import com.obbenor.webchannel.utilities.BusinessRuleUtil;
import com.obbenor.webchannel.utilities.OrderHelper;
import com.obbenor.webchannel.utilities.UtilBean;
import com.obbenor.webchannel.utilities.WCUtils;
import com.obbenor.webchannel.utilities.XMLUtilities;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Per-request action whose fields are filled by execute and then read as page properties, so the
 * collections start empty and only grow during one run.
 */
public class DraftOrderDetailsAction extends OrderLineProcessingBaseAction {
	// Mashups
	public static final String MASHUP_DOD_GET_ASSOCIATION_RELATIONSHIP_LIST = "dod_getAssociationRelationshipList";

	/**
	 * Mashup names are looked up by these exact strings both when building the invocation set and
	 * when reading the output map, so a mismatch makes the output lookup return null.
	 */
	public static final String MASHUP_DOD_VALIDATE_ITEM_FOR_ORDERING = "me_dod_validateItemForOrdering";
	public static final String MASHUP_DOD_GET_COMPLETE_ITEM_LIST = "draftOrderGetCompleteItemList";
	public static final String MASHUP_DOD_GET_POSSIBLE_SCHEDULES = "me_dod_getPossibleSchedules";

	public static final String MASHUP_DRAFT_ORDER_DETAILS = "me_draftOrderDetails";

	// APIs

	public static final String API_GET_COMPLETE_ORDER_DETAILS = "getCompleteOrderDetails";
	public static final String API_GET_ASSOCIATION_RELATIONSHIP_LIST = "getAssociationRelationshipList";

	public static final String API_VALIDATE_ITEM_FOR_ORDERING = "me_validateItemForOrdering";
	public static final String API_GET_COMPLETE_ITEM_LIST = "getCompleteItemList";
	/**
	 * Delivery method codes exposed as constants for page logic; they are not read by any method
	 * in this class.
	 */
	public static final String DELIV_METHOD_PICKUP_CODE = "PICK";
	public static final String DELIV_METHOD_SHIP_CODE = "SHP";



	/**
	 * Line attribute compared against LINE_STATUS_SCHEDULED in getMaximumLineQuantity; a value at
	 * or above the threshold counts as scheduled or later.
	 */
	public static final String FIELD_TO_CHECK_FOR_SCHEDULED_STATUS = "MinLineStatus";
	public static final int LINE_STATUS_SCHEDULED = 1500;
	/**
	 * Sentinel order key asking execute to resolve, and if needed create, the cart in context
	 * instead of loading a specific order.
	 */
	public static final String CREATE_NEW_INDICATOR = "_CREATE_NEW_";
	/**
	 * Joins the parts of a mixed availability message, for example an in-stock part and a
	 * backordered part.
	 */
	public static final String AVAILABILITY_SEPARATOR = ", ";
	public static final String ERROR_MSG_SEPARATOR = " ";
	/**
	 * Placeholder argument used when a min or max quantity error carries no quantity attribute, so
	 * the message still has its argument slot filled.
	 */
	public static final String MISSING_ARGUMENT = "<?>";
	/**
	 * Association type that deriveAssocToCountMaps always adds with a limit of one item, whatever
	 * the relationship list returned.
	 */
	public static final String SUPERSESSION_ASSOCIATION_TYPE = "Substitutions";
	public static final String ADD_QUANTITY_RULE_NAME = "ADD_QUANTITY";
	public static final String EMPTY_STRING = "";

	private static final Logger LOG = Logger
			.getLogger(DraftOrderDetailsAction.class);

	/**
	 * Maps OrderLineKey to the space-joined validation messages for that line; lines without
	 * errors get no entry.
	 */
	protected HashMap<String, String> invalidOrderLinesMap = new HashMap<String, String>();
	protected DeliveryMethodHelper deliveryMethodHelper = null;

	/**
	 * Lazily cached business-rule flags; null means the rule has not been read yet in this
	 * request.
	 */
	protected Boolean isInStorePickupEnabled = null;
	protected Boolean isAvailabilityDisplayEnabled = null;
	protected Boolean isBOMValidationEnabled = null;
	protected HashMap<String, ArrayList<String>> supersededItemIDMap = new HashMap<String, ArrayList<String>>();

	/**
	 * Keyed by the same item-and-UOM strings as the inherited line map, each value holds the
	 * priced associated Item elements kept for that item.
	 */
	protected HashMap<String, List> itemIDUOMToComplementaryListMap = new HashMap<String, List>();
	protected HashMap<String, List> itemIDUOMToAlternativeListMap = new HashMap<String, List>();
	protected HashMap<String, List> itemIDUOMToSupersedingListMap = new HashMap<String, List>();
	/**
	 * LinkedHashMap keeps the order in which types arrived from the relationship list, and
	 * getAssocItemDetailsForAssocToCountMap walks them in that order, so the output lists follow
	 * the configured order.
	 */
	protected HashMap<String, Integer> relateAssocToCountMap = new LinkedHashMap<String, Integer>();
	protected HashMap<String, Integer> replaceAssocToCountMap = new LinkedHashMap<String, Integer>();
	protected HashMap<String, Integer> substitutionsAssocToCountMap = new LinkedHashMap<String, Integer>();
	/**
	 * Every association type the page should consider: those with RELATE or REPLACE plus
	 * Substitutions.
	 */
	protected ArrayList<String> associationTypesOfInterest = new ArrayList<String>();
	
	/**
	 * OrderLineKeys whose availability message was anything other than plain in stock.
	 */
	protected ArrayList<String> notInStockOrderLineKeyList = new ArrayList<String>();

	protected HashMap<String, String> supersessionRequiredMap = new HashMap<String, String>();

	protected String zipCodeForPickup;

	/**
	 * Set per item inside getAndProcessItemDetails and exposed by getters; after that loop they
	 * hold the last item processed.
	 */
	protected String itemID = null;
	protected String unitOfMeasure = null;
	protected String currency = null;
	/**
	 * Defaults to N; only setRepriceOrder or a request setter changes it to Y.
	 */
	protected String reprice = "N";
	protected String fromDraftListPage = null;

	/**
	 * Key of a session attribute holding quick-add errors; when set, relayQuickAddErrorList moves
	 * that list into quickAddErrorList.
	 */
	protected String quickAddErrorListSessionKey = null;
	protected List quickAddErrorList = null;

	protected UtilBean utilBean = new UtilBean();

	@Override
	public String execute() {
		try {

			// Resolving the sentinel must come first, because the procurement check and every
			// later step compare against or load this key.
			if (CREATE_NEW_INDICATOR.equals(orderHeaderKey)) {
				// if draftOrderHeaderKey == "_CREATE_NEW_", then 
				// get cart in context order header key. If it
				// doesn't exist, CIC logic will be invoked to create one.

				orderHeaderKey = CommerceContextHelper
						.getCartInContextOrderHeaderKey(getWCContext(), true);
			}
			
			// For procurement users, only the cart in context may be viewed. A missing cart in
			// context or a different key ends in the generic error result.
			if (getWCContext().isProcurementUser())  {
				// Procurement users may only view the cart in context;
				// any other cart is treated as an error.
				String cicOrderHeaderKey =	CommerceContextHelper.getCartInContextOrderHeaderKey(getWCContext());
				if (cicOrderHeaderKey == null || !cicOrderHeaderKey.equals(orderHeaderKey)) {
					throw new Exception("Procurement user attempted to view an unauthorized cart.");				
				}
			}
			
			// Runs before the order is loaded because getAndProcessItemDetails relies on the count
			// maps being filled.
			deriveAssocToCountMaps();
			
			setRepriceOrder();

			getCompleteOrderDetailsDoc();

			Element orderEl = getOutputDocument().getDocumentElement();

			// An empty line list skips all per-line work, so the availability, item and validation
			// maps stay empty for an order without lines.
			ArrayList<Element> orderLineElements = (ArrayList<Element>)XMLUtilities.getElements(orderEl,
					"OrderLines/OrderLine");

			// perform internal processing if this draft order has lines
			if (orderLineElements.size() > 0) {
				// Runs before the steps below, which use state it prepares:
				// itemIDUOMToOrderLineKeyListMap, majorLineElements and the availability map.
				processOrderLines();
				// only fetch inventory when availability display is enabled and required
				if (getIsAvailabilityDisplayEnabled() && dynamicAvailabilityRequired)
					getAndProcessDynamicAvailability();
				// Item details run even when availability is off, since related items do not
				// depend on inventory.
				getAndProcessItemDetails();
				getAndProcessOrderValidationDoc();
			}

			// just a helper class to help jsp
			deliveryMethodHelper = new DeliveryMethodHelper(getWCContext());

			// relay the quickAddErrorList from the quickAddError action or
			// quickAddTo action
			relayQuickAddErrorList();

			return "success";
		}
		catch (DraftOrderFlagMismatchException dofme) {
			// The two mismatch exceptions get their own result names so the page can show a
			// specific message; any other exception is logged and stored in the context as a
			// generic error.
			handleValidityCheckExceptions(dofme, LOG);
			return "DraftOrderFlagMismatchError";
		} catch (AuthorizedClientMismatchException acme) {
			handleValidityCheckExceptions(acme, LOG);			
			return "AuthorizedClientMismatchError";
		} 
		catch (Exception e) {
			LOG.error(e.getMessage(), e);
			
			WCUtils.setErrorInContext(getWCContext(), e);
			return "error";
		}
	}
	
	@Override
	protected boolean checkModification(Element rootElement, String modificationRuleName, boolean alwaysAllowedForDraftOrder, String modificationTypeAttributeName) throws Exception {
		// The owner of a draft order that is not the cart in context is never allowed to modify
		// it, whatever the modification rules say; other cases use the inherited check.
		if (isOwnerOfNonCartInContextDraftOrder()) {
			return false;
		}
		return super.checkModification(rootElement, modificationRuleName, alwaysAllowedForDraftOrder, modificationTypeAttributeName);

	}

	/**
	 * Reads the association relationship configuration and sorts each visible type into the RELATE
	 * or REPLACE count map, and records it as a type of interest.
	 */
	protected void deriveAssocToCountMaps() throws Exception {
		Set mashupSet = buildSetFromDelmitedList(MASHUP_DOD_GET_ASSOCIATION_RELATIONSHIP_LIST);
		Map<String,Element> outputMap = prepareAndInvokeMashups(mashupSet);
		Element outputEl = (Element) outputMap.get(MASHUP_DOD_GET_ASSOCIATION_RELATIONSHIP_LIST);
		if (outputEl == null) {
			throw new Exception("Output from mashup " + MASHUP_DOD_GET_ASSOCIATION_RELATIONSHIP_LIST + " is null");
		}
		
		// Only entries with ShowInWCUI equal to Y are used; any other value, including empty,
		// skips the entry.
		ArrayList<Element> listEl = (ArrayList<Element>) XMLUtilities.getElements(getDocFromOutput(outputEl), "AsscRelationshipList/AsscRelationship");
		Iterator<Element> listIter = listEl.iterator();
		while (listIter.hasNext()) {
			Element asscRelationship = (Element)listIter.next();
			String showInUIStr = asscRelationship.getAttribute("ShowInWCUI");
			if (!"Y".equals(showInUIStr)) {
				continue;
			}
			
			String associationTypeStr = asscRelationship.getAttribute("AssociationType");
			if (associationTypeStr == null) {
				LOG.error("Detected null AssociationType string");
				continue;
			}

			String functionStr = asscRelationship.getAttribute("Function");
			String maxNumberToShowStr = asscRelationship.getAttribute("MaxNumberToShow");
			// An empty MaxNumberToShow becomes 0, which keeps the type in the maps but lets no
			// associated item through later.
			if ((maxNumberToShowStr == null) || "".equals(maxNumberToShowStr)) {
				maxNumberToShowStr = "0";
			}
			
			try {
				// A value that is not a number, such as "abc", throws here and the entry is logged
				// and skipped without touching either map.
				Integer maxNumberToShow = new Integer(maxNumberToShowStr);
				if ("RELATE".equals(functionStr)) {
					relateAssocToCountMap.put(associationTypeStr, maxNumberToShow);
					associationTypesOfInterest.add(associationTypeStr);
				} else if ("REPLACE".equals(functionStr)) {
					replaceAssocToCountMap.put(associationTypeStr, maxNumberToShow);
					associationTypesOfInterest.add(associationTypeStr);
				} else {
					LOG.error("Found unknown Function type of " + functionStr + " for AssociationType " + associationTypeStr);
					continue;
				}

			} 
			catch (NumberFormatException nfe) {
				LOG.error("Bad maximum number to show of " + maxNumberToShowStr + " for AssociationType " + associationTypeStr,nfe);
				continue;
			}
			
		}
		
		// Add "Substitutions" to associations of interest and count map
		if (!associationTypesOfInterest.contains(SUPERSESSION_ASSOCIATION_TYPE)) {
			associationTypesOfInterest.add(SUPERSESSION_ASSOCIATION_TYPE);			
		}
		// The count of one means at most one superseding item is kept per order item.
		substitutionsAssocToCountMap.put(SUPERSESSION_ASSOCIATION_TYPE, new Integer(1));
		
	}

	@Override
	protected String getOrderDetailsMashupName() {
		return MASHUP_DRAFT_ORDER_DETAILS;
	}

	/**
	 * Determine if we should set reprice flag. Repricing should only happen if we're firing from
	 * draft order list page and trying to view a draft order that is NOT cart in context of shopper.
	 *
	 */
	protected void setRepriceOrder() {
		// Reprice is set only when all three hold: the order is a draft, the request came from the
		// draft list page, and the order is not the shopper's cart in context; otherwise reprice
		// keeps its current value.
		if ("Y".equals(getDraft())) {
			if ("Y".equals(getFromDraftListPage())) {
				if (!orderHeaderKey.equals(CommerceContextHelper
						.getCartInContextOrderHeaderKey(getWCContext()))) {
					setReprice("Y");
				}
			}
		}
	}

	/**
	 * For each distinct item and UOM on the order, fetches the full item and sorts its associated
	 * items into complementary, alternative and superseding lists, limited by the count maps.
	 */
	protected void getAndProcessItemDetails() throws Exception {
		// First, grab the currency of the order
		Element orderEl = getOutputDocument().getDocumentElement();
		Element priceInfo = XMLUtilities
				.getElement(orderEl, "PriceInfo");

		// Currency is taken from the order's PriceInfo and kept in a field for the page.
		currency = priceInfo.getAttribute("Currency");
		
		Set itemIDUOMs = itemIDUOMToOrderLineKeyListMap.keySet();
		
		Iterator iter = itemIDUOMs.iterator();
	
		while (iter.hasNext()) {
			String itemIDUOM = (String)iter.next();
			// Keys have the form item ID, ":_:", UOM. Splitting at the last delimiter turns
			// "ABC:_:EACH" into item "ABC" and unit "EACH", even when the item ID itself contains
			// the delimiter.
			int delimIndex = itemIDUOM.lastIndexOf(":_:");
			itemID = itemIDUOM.substring(0,delimIndex);
			unitOfMeasure = itemIDUOM.substring(delimIndex + ":_:".length());
			// One mashup call per distinct item and UOM pair, made after itemID and unitOfMeasure
			// are set for that pair.
			Set mashupSet = buildSetFromDelmitedList(MASHUP_DOD_GET_COMPLETE_ITEM_LIST);
			Map<String,Element> outputMap = prepareAndInvokeMashups(mashupSet);
			Element outputEl = (Element) outputMap.get(MASHUP_DOD_GET_COMPLETE_ITEM_LIST);
		
			if (outputEl != null) {
				Document itemDoc = getDocFromOutput(outputEl);
				Element associationTypeListElem =  XMLUtilities.getElement(itemDoc, "ItemList/Item/AssociationTypeList");
				// gather item details for complements, alternates and superseding items
				if (associationTypeListElem != null) {
					// Each of the three lists is stored only when it is non-empty, so a missing
					// map entry means no qualifying associated items.
					ArrayList associatedItems = getAssocItemDetailsForAssocToCountMap(associationTypeListElem, relateAssocToCountMap);
					if (!associatedItems.isEmpty()) {
						itemIDUOMToComplementaryListMap.put(itemIDUOM, associatedItems);
					}
					associatedItems = getAssocItemDetailsForAssocToCountMap(associationTypeListElem, replaceAssocToCountMap);
					if (!associatedItems.isEmpty()) {
						itemIDUOMToAlternativeListMap.put(itemIDUOM, associatedItems);
					}
					associatedItems = getAssocItemDetailsForAssocToCountMap(associationTypeListElem, substitutionsAssocToCountMap);
					if (!associatedItems.isEmpty()) {
						itemIDUOMToSupersedingListMap.put(itemIDUOM, associatedItems );
					}

				}
				
			}

		}
	}

	/**
	 * Walks each type in map order and keeps up to that type's count of associated Item elements
	 * that have a non-empty ComputedPrice UnitPrice. With a count of 2 and associations priced,
	 * unpriced, priced, the first and third are kept. Results for all types are added to one list.
	 */
	protected ArrayList<Element> getAssocItemDetailsForAssocToCountMap(Element associationTypeListElem, Map<String, Integer> assocToCountMap) throws Exception {
		ArrayList<Element> returnList = new ArrayList<Element>();
		
		Set keySet = assocToCountMap.keySet();
		Iterator relateIter = keySet.iterator();
		while (relateIter.hasNext()) {
			String type = (String)relateIter.next();
			Integer countInt = assocToCountMap.get(type);
			int count = countInt.intValue();
			Element associationTypeElem = XMLUtilities.getElement(associationTypeListElem, "AssociationType[@Type='" + type + "']");
			Element associationListElem = XMLUtilities.getElement(associationTypeElem, "AssociationList");
			List associationList = XMLUtilities.getChildElements(associationListElem, "Association");
			// A type with no association list for this item contributes nothing, and its count is
			// not carried over to other types.
			if ((associationList == null) || associationList.isEmpty()) {
				continue;
			}
			Iterator associationIter = associationList.iterator();
			while (associationIter.hasNext() && (count > 0)) {
				Element association = (Element)associationIter.next();
				Element itemEl = XMLUtilities.getElement(association, "Item");
				Element computedPriceEl = XMLUtilities.getElement(itemEl, "ComputedPrice");
				// Unpriced items are skipped without using up the count, so later priced items can
				// still fill the limit.
				if ("".equals(computedPriceEl.getAttribute("UnitPrice"))) {
					continue;
				}
				returnList.add(itemEl);						
				count--;
			}
		}
		return returnList;
	}

	/**
	 * Runs item validation for the order and turns each line's error codes into translated text,
	 * stored in invalidOrderLinesMap under the line key.
	 */
	protected void getAndProcessOrderValidationDoc() throws Exception {
		// prepare the orderValidationDoc
		Set mashupSet = buildSetFromDelmitedList(MASHUP_DOD_VALIDATE_ITEM_FOR_ORDERING);
		Map<String,Element> outputMap = prepareAndInvokeMashups(mashupSet);
		Element outputEl = (Element) outputMap.get(MASHUP_DOD_VALIDATE_ITEM_FOR_ORDERING);
		
		if (outputEl != null) {
			Document validationDoc = getDocFromOutput(outputEl);		
			List<Element> orderLines = XMLUtilities.getElements(validationDoc, "Order/OrderLines/OrderLine");
			if (orderLines == null) {
				return;
			}
			String unknownError = getText("UnknownItemError");
			Iterator lineIter = orderLines.iterator();
			while (lineIter.hasNext()) {
				// A new buffer for each line, so messages never carry over between lines.
				StringBuffer errorStringBuffer = new StringBuffer();
				Element orderLine = (Element)lineIter.next();
				String orderLineKey = orderLine.getAttribute("OrderLineKey");
				List<Element> errors = XMLUtilities.getElements(orderLine, "Errors/Error");
				// Lines without errors are left out of the map, which the page can read as valid.
				if ((errors == null) || errors.isEmpty()) {
					continue;
				} 
				String errorString = null;
				Iterator errorIter = errors.iterator();
				while (errorIter.hasNext()) {
					Element error = (Element)errorIter.next();
					
					String errorCode = error.getAttribute("ErrorCode");
					// Each recognized ErrorCode maps to its own message key; unrecognized codes
					// use the generic unknown-item message.
					if ("OMP85_0053".equals(errorCode)) {
						errorString = getText("ItemNotCurrentlyEffective");					
					} else if ("OMP85_0054".equals(errorCode)) {
						errorString = getText("ItemCannotBeSoldSeparately");
					} else if ("OMP85_0055".equals(errorCode)) {
						errorString = getText("ItemStatusNotValid");
					} else if ("OMP85_0056".equals(errorCode)) {
						String param = MISSING_ARGUMENT;
						ArrayList args = new ArrayList();
						// The minimum quantity comes from the error's MinOrderQuantity attribute
						// and is passed as the message argument; if the attribute is missing,
						// "<?>" is used and the case is logged.
						Element minQtyAttributeElem = XMLUtilities.getElement(error, "Attribute[@Name='MinOrderQuantity']");
						if (minQtyAttributeElem != null) {
							String value = minQtyAttributeElem.getAttribute("Value");
							if (value != null) {
								param = value;
							}
						} else {
							LOG.error("Missing MinOrderQuantity Attribute for validateItemForOrdering ErrorCode "+errorCode);
						}
						args.add(param);						
						errorString = getText("ItemMinQuantity", args);						
					} else if ("OMP85_0057".equals(errorCode)) {
						String param = MISSING_ARGUMENT;
						ArrayList args = new ArrayList();
						// Works like the minimum case but reads MaxOrderQuantity for the
						// ItemMaxQuantity message.
						Element maxQtyAttributeElem = XMLUtilities.getElement(error, "Attribute[@Name='MaxOrderQuantity']");
						if (maxQtyAttributeElem != null) {
							String value = maxQtyAttributeElem.getAttribute("Value");
							if (value != null) {
								param = value;
							}
						} else {
							LOG.error("Missing MaxOrderQuantity Attribute for validateItemForOrdering ErrorCode "+errorCode);
						}
						args.add(param);						
						errorString = getText("ItemMaxQuantity", args);						
					} else if ("OMP85_0061".equals(errorCode)) {
						errorString = getText("ItemRequresReconfiguration");
					} else if ("OMP85_0063".equals(errorCode)) {
						errorString = getText("ItemHasMissingOrInvalidModel");
					} else if ("YFS10273".equals(errorCode)) {
						errorString = getText("ItemRequiresConfiguration");
					} else if ("YFS10437".equals(errorCode)) {
						errorString = getText("ItemNotEntitled");
					} else if ("OMP90_0023".equals(errorCode)) {
						errorString = getText("ItemIsVariant");
					} else {
						errorString = unknownError;
					}
					// Messages are joined by one space, so two errors give "first second".
					if (errorStringBuffer.length() > 0) {
						errorStringBuffer.append(ERROR_MSG_SEPARATOR);
					}
					errorStringBuffer.append(errorString);
				}
				invalidOrderLinesMap.put(orderLineKey, errorStringBuffer.toString());
			}

		}

	}

	/**
	 * Builds an availability message for each line from the possible-schedules output, skipping
	 * lines that already have a message in orderLineAvailabilityMap.
	 */
	protected void getAndProcessDynamicAvailability() throws Exception {

		Set mashupSet = buildSetFromDelmitedList(MASHUP_DOD_GET_POSSIBLE_SCHEDULES);
		Map<String,Element> outputMap = prepareAndInvokeMashups(mashupSet);
		Element outputEl = (Element) outputMap.get(MASHUP_DOD_GET_POSSIBLE_SCHEDULES);
		Document availOutputDoc = getDocFromOutput(outputEl);
		List<Element> promiseLines = XMLUtilities.getElements(availOutputDoc, "Promise/SuggestedOption/Option/PromiseLines/PromiseLine");
		if (promiseLines == null) {
			return;
		}
		
		// Fill orderLineAvailabilityMap with an availability message for each
		// regular or major line that does not have one yet.
		
		if (!promiseLines.isEmpty()) {
			Iterator iter = promiseLines.iterator();
			while (iter.hasNext()) {
				Element promiseLine = (Element)iter.next();

				String orderLineKey = promiseLine.getAttribute("OrderLineKey");
				String bundleParentOrderLineKey = promiseLine.getAttribute("BundleParentOrderLineKey");
				// Promise lines that have a bundle parent are components and get no message of
				// their own; only top-level lines are described.
				if (!"".equals(bundleParentOrderLineKey)) {
					// component lines of a bundle are skipped
					continue;
				} 
				if (orderLineAvailabilityMap.get(orderLineKey) != null) {
					continue;
				}
				Element assignments = XMLUtilities.getElement(promiseLine,	"Assignments");
				String availabilityString = buildAvailabilityStringFromAssignments(assignments, orderLineKey);
				orderLineAvailabilityMap.put(orderLineKey, availabilityString);
			}
		} 
		else {
			// no promise lines returned; use the major lines instead
			Iterator<Element> iter = majorLineElements.iterator();
			while (iter.hasNext()) {
				Element majorLine = (Element) iter.next();
				String orderLineKey = majorLine.getAttribute("OrderLineKey");
				if (orderLineAvailabilityMap.get(orderLineKey) != null)
					continue;
				// create the msg
				String availabilityString = buildAvailabilityStringFromAssignments(majorLine, orderLineKey);
				orderLineAvailabilityMap.put(orderLineKey, availabilityString);
			}
		}
	}
	/**
	 * Sums assignment quantities into available-by-tomorrow, future and unassigned, then picks one
	 * of four message forms. Lines whose message is anything other than plain in stock are added
	 * to notInStockOrderLineKeyList.
	 */
	protected String buildAvailabilityStringFromAssignments(
			Element assignmentsEl, String orderLineKey) throws Exception {
		StringBuffer returnString = new StringBuffer();
		boolean allInStock = false;
		
		double availableQuantity = 0.0;
		boolean hasAvailableQuantity = false;
		String latestFutureDate = null;
		double futureQuantity = 0.0;
		boolean hasFutureQuantity = false;
		Double unavailableQuantity = null;
		
		// Produces tomorrow as year-month-day with two-digit month and day, such as month 3
		// becoming "03", so plain string comparison with ProductAvailDate orders dates correctly.
		NumberFormat twoDigitFormatter = NumberFormat.getIntegerInstance();
		twoDigitFormatter.setMinimumIntegerDigits(2);
		GregorianCalendar comparisonDate = new GregorianCalendar();
		// Lenient mode lets adding one day roll over month and year ends.
		comparisonDate.setLenient(true);
		comparisonDate.add(Calendar.DATE, 1);
		String comparisonDateString = comparisonDate.get(Calendar.YEAR)
				+ "-"
				+ twoDigitFormatter.format(comparisonDate.get(Calendar.MONTH) + 1)
				+ "-" + twoDigitFormatter.format(comparisonDate.get(Calendar.DATE));
		List<Element> assignments = XMLUtilities.getElements(assignmentsEl,
				"Assignment");
		Iterator iter = assignments.iterator();
		// Count up the availability
		while (iter.hasNext()) {
			Element assignment = (Element) iter.next();
			String quantityStr = assignment.getAttribute("Quantity");
			Double quantity = new Double(quantityStr);
			String shipNode = assignment.getAttribute("ShipNode");
			// An assignment with no ShipNode counts as unavailable. Only the last such
			// assignment's quantity is kept, it is not summed.
			if ("".equals(shipNode)) {
				unavailableQuantity = quantity;
			}  else {
				String availableDateStr = assignment.getAttribute("ProductAvailDate");
				// A date on or before tomorrow counts as available now; a later date counts as
				// future, and the latest future date is kept for the backorder text.
				if (comparisonDateString.compareTo(availableDateStr) >= 0) {
					hasAvailableQuantity = true;
					availableQuantity += quantity.doubleValue();
				} else {
					hasFutureQuantity = true;
					futureQuantity += quantity.doubleValue();
					if ((latestFutureDate == null) || latestFutureDate.compareTo(availableDateStr) < 0) {
						latestFutureDate = availableDateStr;
					}
				}
			}

		}
		String formattedFutureDate = "";
		if (latestFutureDate != null) {
			formattedFutureDate = utilBean.formatDate(
					latestFutureDate, getWCContext(), "yyyy-MM-dd");
		}

		// Now construct the string based on the availability determined
		ArrayList args = new ArrayList();
		// When nothing is available now or later, the message is plain Unavailable, even if there
		// is an unassigned quantity.
		if (!hasAvailableQuantity && !hasFutureQuantity) {
			returnString.append(getText("Unavailable"));
		} else if (hasAvailableQuantity && !hasFutureQuantity && (unavailableQuantity == null)) {
			returnString.append(getText("InStock"));
			allInStock = true;
		} else if (!hasAvailableQuantity && hasFutureQuantity && (unavailableQuantity == null)) {
			args.clear();
			args.add(formattedFutureDate);
			returnString.append(getText("Backordered", args));
		} else {
			NumberFormat doubleFormatter = NumberFormat.getInstance();
			doubleFormatter.setMinimumFractionDigits(2);
			doubleFormatter.setGroupingUsed(false);
			if (hasAvailableQuantity) {
				args.clear();
				args.add(utilBean.formatQuantity(getWCContext(), doubleFormatter.format(availableQuantity)));
				returnString.append(getText("XInStock", args));
			}
			if (hasFutureQuantity) {
				if (returnString.length() > 0) {
					returnString.append(AVAILABILITY_SEPARATOR);
				}
				args.clear();
				args.add(formattedFutureDate);
				args.add(utilBean.formatQuantity(getWCContext(), doubleFormatter.format(futureQuantity)));
				returnString.append(getText("XBackordered", args));
			} 
			if (unavailableQuantity != null) {
				if (returnString.length() > 0) {
					returnString.append(AVAILABILITY_SEPARATOR);
				}
				args.clear();
				args.add(utilBean.formatQuantity(getWCContext(), doubleFormatter.format(unavailableQuantity.doubleValue())));
				returnString.append(getText("XUnavailable", args));				
			}
		}
		if (!allInStock) {
			notInStockOrderLineKeyList.add(orderLineKey);
		}
		return returnString.toString();
	}

	/**
	 * This method returns the minimum line quantity for a given order line. In
	 * this case it's the OrderedQty minus OpenQty.
	 *
	 * @param orderLineEl
	 */
	public String getMinimumLineQuantity(Element orderLineEl) {
		String orderedQtyStr = orderLineEl.getAttribute("OrderedQty");
		String openQtyStr = orderLineEl.getAttribute("OpenQty");
		double orderedQty = Double.parseDouble(orderedQtyStr);
		double openQty = Double.parseDouble(openQtyStr);
		double minQuantity = orderedQty - openQty;
		String returnVal = String.valueOf(minQuantity);
		return returnVal;
	}

	/**
	 * Restrict max quantity edit if:
	 *
	 * Not 'addable' or has reached 'scheduled' status or beyond.
	 *
	 * @param orderLineEl
	 * @throws Exception
	 */
	public String getMaximumLineQuantity(Element orderLineEl) throws Exception {
		String orderedQtyStr = orderLineEl.getAttribute("OrderedQty");
		String orderLineKey = orderLineEl.getAttribute("OrderLineKey");
		String status = orderLineEl.getAttribute(FIELD_TO_CHECK_FOR_SCHEDULED_STATUS);
		boolean isScheduled = OrderHelper.isStatusAtOrAboveValue(status, LINE_STATUS_SCHEDULED, "Order line " + orderLineKey + " " + FIELD_TO_CHECK_FOR_SCHEDULED_STATUS + " attribute");
			
		if (isOrderLineModificationAllowed(orderLineEl,	ADD_QUANTITY_RULE_NAME) && !isScheduled) {
			// pass an empty string as a signal to the JSP that the field is not necessary
			return "";
		}

		return orderedQtyStr;
	}

	/**
	 * Determines whether the current user is the owner of a draft order that is not
	 * the cart in context.
	 * 
	 * @throws Exception
	 */
	public boolean isOwnerOfNonCartInContextDraftOrder() throws Exception {
		try {
			if (!isDraftOrder() || isCartInContext()) {
				return false;
			}

			// Relies on the output document already being loaded, so it must not run before
			// getCompleteOrderDetailsDoc in execute.
			Element orderEl = getOutputDocument().getDocumentElement();
			String ownerID = orderEl.getAttribute("CustomerContactID");
			if ((ownerID == null) || "".equals(ownerID)) {
				throw new Exception("Missing CustomerContactID attribute");
			}
			if (!ownerID.equals(getWCContext().getCustomerContactId())) {
				return false;
			}

			return true;

		} catch (Exception e) {
			LOG.error(e.getMessage(),e);
			throw e;
		}
	}

	/**
	 * Moves a quick-add error list from the session into a field, then removes the session
	 * attribute so the errors appear only once.
	 */
	protected void relayQuickAddErrorList() {

		if (quickAddErrorListSessionKey != null) {
			quickAddErrorList = (List) getWCContext().getWCAttribute(
					quickAddErrorListSessionKey);
			getWCContext().removeWCAttribute(
					quickAddErrorListSessionKey,
					WCAttributeScope.SESSION);
		}
	}

	public void setZipCode(String zip) {
		zipCodeForPickup = zip;
	}

	public String getZipCode() {
		return zipCodeForPickup;
	}

	public DeliveryMethodHelper getDeliveryMethodHelper() {
		return deliveryMethodHelper;
	}

	/**
	 * Reads the store pickup rule once per action instance and caches it; only Y enables it, and
	 * any other value, including null, disables it.
	 */
	public boolean getIsInStorePickupEnabled() {
		if (isInStorePickupEnabled == null) {
			boolean enabled = false;
			String ruleValue = BusinessRuleUtil.getBusinessRule(
					"SWC_STORE_PICKUP_ENABLED", "0001", getWCContext());

			if ("Y".equals(ruleValue)) {
				enabled = true;
			}
			isInStorePickupEnabled = new Boolean(enabled);
		}

		return isInStorePickupEnabled.booleanValue();
	}

	/**
	 * Same lazy caching as the pickup flag. execute checks this before fetching inventory, so a
	 * value other than Y skips the availability mashup entirely.
	 */
	@Override
	public boolean getIsAvailabilityDisplayEnabled() {
		if (isAvailabilityDisplayEnabled == null) {
			boolean enabled = false;
			String ruleValue = BusinessRuleUtil.getBusinessRule(
					"SWC_CHECK_INVENTORY_ON_CART", "0001", getWCContext());

			if ("Y".equals(ruleValue)) {
				enabled = true;
			}
			isAvailabilityDisplayEnabled = new Boolean(enabled);
		}

		return isAvailabilityDisplayEnabled.booleanValue();
	}

	public boolean getIsBOMValidationEnabled() {
		if (isBOMValidationEnabled == null) {
			boolean enabled = false;
			String ruleValue = BusinessRuleUtil.getBusinessRule(
					"SWC_VALIDATE_CART_ITEMS", "0001", getWCContext());

			if ("Y".equals(ruleValue)) {
				enabled = true;
			}
			isBOMValidationEnabled = new Boolean(enabled);
		}

		return isBOMValidationEnabled.booleanValue();
	}

	/**
	 * Inverse of the BOM validation rule: Y when validation is disabled, N when it is enabled.
	 */
	public String getSkipBOMValidationsValue() {
		if (getIsBOMValidationEnabled()) {
			return "N";
		} else {
			return "Y";
		}
	}

	public HashMap getOrderLineAvailabilityMap() {
		return orderLineAvailabilityMap;
	}

	public ArrayList<String> getNotInStockOrderLineKeyList() {
		return notInStockOrderLineKeyList;
	}

	
	public ArrayList<String> getDynamicAvailabilityExclusionList() {
		return dynamicAvailabilityExclusionList;
	}

	public HashMap getInvalidOrderLinesMap() {
		return invalidOrderLinesMap;
	}

	public String getItemID() {
		return itemID;
	}

	public String getUnitOfMeasure() {
		return unitOfMeasure;
	}

	public List getAssociationTypesOfInterest() {
		return associationTypesOfInterest;
	}
	
	public String getCurrency() {
		return currency;
	}

	public void setQuickAddErrorListSessionKey(String key) {
		quickAddErrorListSessionKey = key;
	}

	public List getQuickAddErrorList() {
		return quickAddErrorList;
	}

	public Map<String, List> getItemIDUOMToComplementaryListMap() {
		return itemIDUOMToComplementaryListMap;
	}
	
	public Map<String, List> getItemIDUOMToAlternativeListMap() {
		return itemIDUOMToAlternativeListMap;
	}
	
	public void setFromDraftListPage(String fromDraftListPage) {
		this.fromDraftListPage = fromDraftListPage;
	}

	public String getFromDraftListPage() {
		return fromDraftListPage;
	}

	/**
	 * Request parameters can set this directly as well as setRepriceOrder; setRepriceOrder only
	 * ever changes it to Y.
	 */
	public void setReprice(String reprice) {
		this.reprice = reprice;
	}

	public String getReprice() {
		return reprice;
	}
}
