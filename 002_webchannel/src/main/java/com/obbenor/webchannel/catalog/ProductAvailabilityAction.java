package com.obbenor.webchannel.catalog;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.utilities.BusinessRuleUtil;
import com.obbenor.webchannel.utilities.UtilBean;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is used to call the findinventory API when the current inventory has reached it's alert level.
 *
 */
public class ProductAvailabilityAction extends WCMashupAction {
	public Document prodAvailabilityDoc ;
	private static final Logger LOG = Logger.getLogger(ProductAvailabilityAction.class);
	private static final String PRODUCT_AVAILABILITY_MASHUP_ID = "findInventory_availability";
	/**
	 * This will hold the Item ID
	 */
	public String itemID = null ;
	/**
	 * This will hold the alert level
	 */
	public String alertLevel = null; 
	/**
	 * This will hold the required quantity
	 */
	public String requiredQty = null;
	/**
	 * This will hold the reference to the ProductAvailability Object to get/set the details.
	 */
	public ProductAvailability prodAvailabilityObj = null ;
	/**
	 * This returns the ProductAvailability Object
	 * @return
	 */
	public ProductAvailability getProdAvailabilityObj() {
		return prodAvailabilityObj;
	}
	/**
	 * This sets the ProductAvailability Object
	 * @param prodAvailabilityObj
	 */
	public void setProdAvailabilityObj(ProductAvailability prodAvailabilityObj) {
		this.prodAvailabilityObj = prodAvailabilityObj;
	}

	public static final String AVAILABILITY_SEPARATOR = ", ";
	 
	/**
	 * Chooses one of three paths: a non-empty alert level other than "3" gives In Stock without
	 * any inventory call; otherwise the business rule decides between a live inventory lookup and
	 * "N/A".
	 */
	public String execute() {
		ProductAvailability prodAvail = new ProductAvailability(); 
		Document outDoc = null;
		prodAvailabilityDoc = outDoc ; 
		prodAvail.setItemID(getItemID());
		prodAvail.setRequestedQty(getRequiredQty());
		/**
		 * The message is always 'In Stock' when the current inventory has not reached it's alert level.
		 */
		if(!YFCCommon.isVoid(getAlertLevel())  && !(YFCCommon.equals(getAlertLevel(), "3"))){
	    	prodAvail.setAvailabilityStatus(getText("In_Stock"));
		}else if(BusinessRuleUtil.getBusinessRule("SWC_REAL_INVENTORY_WHEN_LOW", wcContext).equals("Y")){
			
			try{
				LOG.debug("::::::Calling findInvetory parameter API::::::");
				// A null result (mashup failure logged at debug level) leaves the status unset
				// rather than Unavailable.
				outDoc = callMashup(mashupIds);
				if(outDoc!=null) {
					// Default in case the calculation throws before returning; it is overwritten
					// by the computed string just below.
					prodAvail.setAvailabilityStatus(getText("Unavailable"));
					String avail = calculateProductAvailablilityAcrossNodes(outDoc, prodAvail);
			      		prodAvail.setAvailabilityStatus(avail);
					// The expected date is never set on this path, since
					// buildAvailabilityStringFromAssignments does not touch the object, so no
					// formatted date is produced here.
					String dt = prodAvail.getExpectedAvailDt() ;
					if(!YFCCommon.isVoid(dt)){
			      			UtilBean util = new UtilBean();
			      			prodAvail.setFormattedExpectedAvailDt(util.formatDate(dt,wcContext));
		      			}
			 	}
		      }catch(Exception e){
		    	  LOG.error("Exception in Calling Find Inventory",e);
		   		  return ERROR;
	      }
		}else
	    	  prodAvail.setAvailabilityStatus("N/A");
		  setProdAvailabilityObj(prodAvail) ;
		  return SUCCESS;
	}
	/**
	 * This builds the availability string for the item across the nodes
	 * @param output
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	public String calculateProductAvailablilityAcrossNodes(Document output, ProductAvailability obj )  throws Exception {
      
    	  // Falls back to Unavailable when the root, the matching PromiseLine for this item, or
    	  // its Assignments element is absent.
    	  String availabilityStatus = getText("Unavailable");
		  
    	    Element promiseElement = output.getDocumentElement();
			  if (promiseElement != null) {
				  // Matches the PromiseLine whose ItemID equals the requested item; other items in
				  // the response are ignored.
				  String xPathExpression = "/SuggestedOption/Option/PromiseLines/PromiseLine";
				  Element promiseLineEle = SCXmlUtils.getElementByAttribute(promiseElement, xPathExpression, "ItemID", obj.getItemID());
				  
				  if (promiseLineEle != null) {
					  Element assignmentsEle = SCXmlUtils.getChildElement(promiseLineEle, "Assignments");
					  if(assignmentsEle != null)
						  availabilityStatus = buildAvailabilityStringFromAssignments(assignmentsEle);
				  }
				}
	    
			  return availabilityStatus;
	}
  /**
   * This builds the string based on the prodAvail availablity for each node available.
   * The assignment element will have productAvailDate and Qty attributes.
   * 
   * @param assignmentsEl
   * @return
   * @throws Exception
   */
	protected String buildAvailabilityStringFromAssignments(Element assignmentsEl) throws Exception {
		// Classifies each assignment as unavailable (empty ShipNode), available (date on or before
		// tomorrow), or future. The result is one localized message, or a comma-separated
		// breakdown when the categories mix or any unavailable quantity exists.
		StringBuffer returnString = new StringBuffer();
		double availableQuantity = 0.0D;
		boolean hasAvailableQuantity = false;
		String latestFutureDate = null;
		double futureQuantity = 0.0D;
		boolean hasFutureQuantity = false;
		// Only the last empty-ShipNode assignment's quantity is kept, not a sum; null means none
		// was seen.
		Double unavailableQuantity = null;
		NumberFormat twoDigitFormatter = NumberFormat.getIntegerInstance();
		twoDigitFormatter.setMinimumIntegerDigits(2);
		GregorianCalendar comparisonDate = new GregorianCalendar();
		comparisonDate.setLenient(true);
		// Field 5 is the day of month, so this moves the cutoff to tomorrow; lenient mode rolls
		// month and year over.
		comparisonDate.add(5, 1);
		// Builds yyyy-MM-dd with zero padding, e.g. 2024-03-05, so plain string comparison orders
		// dates correctly. Month field 2 is zero-based, hence the +1.
		String comparisonDateString = comparisonDate.get(1) + "-" + twoDigitFormatter.format(comparisonDate.get(2) + 1) + "-" + twoDigitFormatter.format(comparisonDate.get(5));
		List<Element> assignments = getXMLUtils().getElements(assignmentsEl, "Assignment");
		for (Iterator iter = assignments.iterator(); iter.hasNext();) {
			Element assignment = (Element) iter.next();
			String quantityStr = assignment.getAttribute("Quantity");
			// A missing Quantity attribute yields an empty string and a NumberFormatException,
			// which propagates to the caller.
			Double quantity = new Double(quantityStr);
			String shipNode = assignment.getAttribute("ShipNode");
			if ("".equals(shipNode)) {
				unavailableQuantity = quantity;
			} else {
				String availableDateStr = assignment.getAttribute("ProductAvailDate");
				// Assumes ProductAvailDate starts with yyyy-MM-dd; a value with a time part on the
				// cutoff day compares greater and counts as future.
				if (comparisonDateString.compareTo(availableDateStr) >= 0) {
					hasAvailableQuantity = true;
					availableQuantity += quantity.doubleValue();
				} else {
					hasFutureQuantity = true;
					futureQuantity += quantity.doubleValue();
					// Keeps the latest future date, which is the date shown for backordered
					// quantity.
					if ((latestFutureDate == null) || (latestFutureDate.compareTo(availableDateStr) < 0)) {
						latestFutureDate = availableDateStr;
					}
				}
			}
		}
		String formattedFutureDate = "";
		if (latestFutureDate != null) {
			formattedFutureDate = getUtilBean().formatDate(latestFutureDate, this.getWCContext(), "yyyy-MM-dd");
		}
		List args = new ArrayList();
		if ((!hasAvailableQuantity) && (!hasFutureQuantity)) {
			returnString.append(getText("Unavailable"));
		} else if ((hasAvailableQuantity) && (!hasFutureQuantity) && (unavailableQuantity == null)) {
			returnString.append(getText("InStock"));
		} else if ((!hasAvailableQuantity) && (hasFutureQuantity) && (unavailableQuantity == null)) {
			args.clear();
			args.add(formattedFutureDate);
			returnString.append(getText("Backordered", args));
		} else {
			NumberFormat doubleFormatter = NumberFormat.getInstance();
			// Quantities are formatted with at least two decimals and no grouping, e.g. 1500
			// becomes "1500.00" in the default locale, before formatQuantity localizes them.
			doubleFormatter.setMinimumFractionDigits(2);
			doubleFormatter.setGroupingUsed(false);
			if(hasAvailableQuantity){
				args.clear();
				args.add(getUtilBean().formatQuantity(this.getWCContext(), doubleFormatter.format(availableQuantity)));
				returnString.append(getText("XInStock", args));
			}
			if(hasFutureQuantity){
				// The separator is added only after an earlier part, so the list never starts with
				// ", ".
				if (returnString.length() > 0) {
					returnString.append(AVAILABILITY_SEPARATOR);
				}
				args.clear();
				args.add(formattedFutureDate);
				args.add(getUtilBean().formatQuantity(this.getWCContext(), doubleFormatter.format(futureQuantity)));
				returnString.append(getText("XBackordered", args));
			}
			if (unavailableQuantity != null) {
				if (returnString.length() > 0) {
					returnString.append(AVAILABILITY_SEPARATOR);
				}
				args.clear();
				args.add(getUtilBean().formatQuantity(this.getWCContext(), doubleFormatter.format(unavailableQuantity.doubleValue())));
				returnString.append(getText("XUnavailable", args));
			}
		}
		return returnString.toString();
	}
	/**
	 * This invokes the mashup with the input passed.
	 * @param mashupIdset
	 * @return
	 */
	private Document callMashup(Set<String> mashupIdset) {
		Map<String, Element> mashupOutput = null;
		try {
			mashupOutput = prepareAndInvokeMashups(mashupIdset);
		} catch (APIManager.XMLExceptionWrapper e) {
			LOG.debug(e);
		} catch (WCMashupHelper.CannotBuildInputException e) {
			LOG.debug(e);
		}
		// Assumes the output map holds this mashup ID; if it is absent, this throws
		// NullPointerException, which execute catches as ERROR.
		if(mashupOutput!=null) return mashupOutput.get(PRODUCT_AVAILABILITY_MASHUP_ID).getOwnerDocument();
		return null;
	}
	
	
	
	/**
	 * This returns the availabilityDoc
	 * @return
	 */
	public Document getProdAvailabilityDoc() {
		return prodAvailabilityDoc;
	}
	/**
	 * This sets the availability doc
	 * @param prodAvailabilityDoc
	 */
	public void setProdAvailabilityDoc(Document prodAvailabilityDoc) {
		this.prodAvailabilityDoc = prodAvailabilityDoc;
	}
	
	/**
	 * This returns the item ID
	 * @return
	 */
	public String getItemID() {
		return itemID;
	}
	/**
	 * This sets the item ID
	 * @param itemID
	 */
	public void setItemID(String itemID) {
		this.itemID = itemID;
	}
	/**
	 * This return the alert level
	 * @return
	 */
	public String getAlertLevel() {
		return alertLevel;
	}
	/**
	 * This sets the alert level
	 * @param alertLevel
	 */
	public void setAlertLevel(String alertLevel) {
		this.alertLevel = alertLevel;
	}
	/**
	 * This returns the required quantity
	 * @return
	 */
	public String getRequiredQty() {
		return requiredQty;
	}
	/**
	 * This sets the required quantity
	 * @param requiredQty
	 */
	public void setRequiredQty(String requiredQty) {
		this.requiredQty = requiredQty;
	}
	
}
