package com.obbenor.webchannel.catalog;

import com.obbenor.framework.utils.SCXmlUtils;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCDate;
import com.yantra.yfc.util.YFCDateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is a helper class used to get the product availablity across nodes. All the functions accept a List of
 * assignments as the input.
 *
 */
public class ProductAvailabilityHelper {
	/**
	 * This function takes output of promise API and sets the availability status on the given object
	 * @param output
	 * @param obj
	 */
	public static void calculateProductAvailablilityAcrossNodes(Document output, ProductAvailability obj ) {
    	  // Sets a status key, not localized text: Unavailable by default, In_Stock when current
    	  // stock covers the request, Out_Of_Stock when future supply can cover the rest.
    	  boolean isProdAvailable = false ;
    	  Element promiseElement = output.getDocumentElement();
    	  obj.setAvailabilityStatus("Unavailable");
		  if(promiseElement!=null){
			  String xPathExpression = "/SuggestedOption/Option/PromiseLines/PromiseLine";
			  Element promiseLineEle = SCXmlUtils.getElementByAttribute(promiseElement, xPathExpression, "ItemID", obj.getItemID());
	          
			  if(promiseLineEle != null){
				  Element assignmentsEle = SCXmlUtils.getChildElement(promiseLineEle, "Assignments");
	    		  if(assignmentsEle!=null){
	    			  List assignments = SCXmlUtils.getChildren(assignmentsEle, "Assignment");
	    			  if(assignments != null && assignments.size()>0 ){
	    				  // Any assignment with EmptyAssignmentReason leaves the status
	    				  // Unavailable, regardless of the other assignments.
	    				  if(!isAssignmentsHaveBlankShipNodes(assignments)){
	    					  double availableQty = getProdAvailableQtyOnOrBeforeCurrentDate(assignments);
	    					  String reqQty = obj.getRequestedQty();
	    					  double requestedQty = 0.0;
	    					  try{
	    						  // An unparsable or null requested quantity counts as 0, which
	    						  // always reports In_Stock.
	    						  requestedQty = reqQty != null? new Double(reqQty).doubleValue() : 0.0;
	    					  }catch(Exception e){
	    					  
	    					  }
	    					  if(requestedQty <=availableQty){
	    						  obj.setAvailabilityStatus("In_Stock");
	    					  }else{
	    						  // Passes only the shortfall, e.g. requesting 10 with 4 available
	    						  // asks whether future assignments supply 6.
	    						  isProdAvailable = checkProdAvailableQtyForAllDatesafterCurrentDate(assignments, obj, (requestedQty - availableQty));
	    						  if(isProdAvailable)
	    							  obj.setAvailabilityStatus("Out_Of_Stock");
	    					  }
	    				  }
	    			  }
	    		  }
			  }
		  }
	}
	/**
	 * This returns the prodAvail Availble Quantity on or before current date
	 * @param assignments
	 * @return
	 */
	private static double getProdAvailableQtyOnOrBeforeCurrentDate(List assignments){
		Iterator itr = assignments.iterator();
		double sumOfAvailableQty = 0.0;
		Element assignmentElement = null ;
		while(itr.hasNext()){
			assignmentElement = (Element) itr.next() ;
			String prodAvailDate = SCXmlUtils.getAttribute(assignmentElement, "ProductAvailDate");
			String prodAvailQty = SCXmlUtils.getAttribute(assignmentElement, "Quantity");
			// Dates are compared at day level against today; assignments missing a date or
			// quantity are skipped.
			YFCDate currentDate = YFCDateUtils.getCurrentDate(false);
			if(!YFCCommon.isVoid(prodAvailDate) && !YFCCommon.isVoid(prodAvailQty)){
				YFCDate prodAvailDt = YFCDate.getYFCDate(prodAvailDate);
				if(YFCDateUtils.LTE(prodAvailDt, currentDate, false)){
					sumOfAvailableQty += new Double(prodAvailQty).doubleValue(); 
				} 
			}
		}
		return sumOfAvailableQty;
	}
	/**
	 * This will detect if any assignment in the list carries an empty assignment reason
	 * @param assignments
	 * @return
	 */
	public static boolean isAssignmentsHaveBlankShipNodes(List assignments){
		// Despite the name, this checks EmptyAssignmentReason rather than ShipNode, and returns at
		// the first match.
		boolean isAnyBlankShipNodePresent = false;
		Iterator itr = assignments.iterator();
		Element assignmentElement = null ;
		while(itr.hasNext()){
			assignmentElement = (Element) itr.next() ;
			boolean isEmptyAssignment = assignmentElement.hasAttribute("EmptyAssignmentReason");
			if(isEmptyAssignment) return true;
		}
		return isAnyBlankShipNodePresent;
	}
	/**
	 * This will check if prod avail qty is there for any other days after current date
	 * @param assignments
	 * @return
	 */
	public static boolean checkProdAvailableQtyForAllDatesafterCurrentDate(List assignments, ProductAvailability obj, double requestedQty){
		boolean returnFlag = false ;
		double sumOfAvailableQty = 0.0;
		Element assignmentElement = null ;
		YFCDate currentDate = YFCDateUtils.getCurrentDate(false);
		YFCDate tempDate = YFCDateUtils.getCurrentDate(false);
		Iterator itr = assignments.iterator();
		while(itr.hasNext()){
			assignmentElement = (Element) itr.next() ;
			String prodAvailDate = SCXmlUtils.getAttribute(assignmentElement, "ProductAvailDate");
			String prodAvailQty = SCXmlUtils.getAttribute(assignmentElement, "Quantity");
			if(!YFCCommon.isVoid(prodAvailDate) && !YFCCommon.isVoid(prodAvailQty)){
				YFCDate prodAvailDt = YFCDate.getYFCDate(prodAvailDate);
				if(YFCDateUtils.GT(prodAvailDt , currentDate, false)){
					sumOfAvailableQty += new Double(prodAvailQty).doubleValue(); 
					// tempDate tracks the latest date seen so far, so the expected date is when
					// the running sum first reaches the need, taken in document order rather than
					// sorted by date.
					if(YFCDateUtils.GT(prodAvailDt, tempDate, false))
						tempDate = prodAvailDt;
					if(sumOfAvailableQty >= requestedQty){
						obj.setExpectedAvailDt(tempDate.getString());
						return true ;
					}
				} 
			}
		}
		// False when future quantities never add up to the requested amount; the expected date is
		// then left unset.
		return returnFlag;
	}
/**
 * Checks whether the assignments without a ShipNode carry any quantity
 * @param assignments
 * @return
 */
	public static boolean checkQtyForBlankShipNodes(List assignments) {
		boolean returnFlag = false;
		double sumOfAvailableQty = 0.0;
		Element assignmentElement = null;
		Iterator itr = assignments.iterator();
		while(itr.hasNext()){
			assignmentElement = (Element) itr.next() ;
			String shipNode = SCXmlUtils.getAttribute(assignmentElement, "ShipNode");
			String prodAvailQty = SCXmlUtils.getAttribute(assignmentElement, "Quantity");
			// Only assignments whose ShipNode is empty and whose Quantity is present are summed;
			// any positive total returns true.
			if(YFCCommon.isVoid(shipNode) && !YFCCommon.isVoid(prodAvailQty)){
				sumOfAvailableQty += new Double(prodAvailQty).doubleValue(); 
			}
		}
		if(sumOfAvailableQty > 0.0)
			returnFlag = true;
		return returnFlag; 
	}
	/**
	 * This returns a List of filtered assignments on ProdAvailDt GT current date.
	 * @param assignments
	 * @return
	 */
	public static List filterAssignmentsOnAvailDateGTCurrent(List assignments){
		List filteredAssignmentList = new ArrayList();
		Element assignmentElement = null ;
		Iterator itr = assignments.iterator();
		while(itr.hasNext()){
			assignmentElement = (Element) itr.next() ;
			String prodAvailDate = SCXmlUtils.getAttribute(assignmentElement, "ProductAvailDate");
			// Assignments with no ProductAvailDate are dropped; the input list itself is not
			// modified.
			if(!YFCCommon.isVoid(prodAvailDate)){
				YFCDate prodAvailDt = YFCDate.getYFCDate(prodAvailDate);
				YFCDate currentDate = YFCDateUtils.getCurrentDate(false);
				if(YFCDateUtils.GT(prodAvailDt, currentDate, false)){
					filteredAssignmentList.add(assignmentElement);
				}
			}
		}
		return filteredAssignmentList;
	}
}
