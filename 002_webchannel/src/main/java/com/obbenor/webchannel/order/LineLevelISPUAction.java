/*
 * Builds in-store pickup choices for the lines of an order. execute checks the store pickup
 * business rule, fills the radius and country drop-down data, and loads the order. It then splits
 * lines into pickup lines and other lines and collects the lines whose item allows pickup. It
 * calls a surrounding-store mashup and, for each returned store up to a configured maximum, a
 * find-inventory mashup over the pickup-allowed lines. processFindInvOutput merges each inventory
 * reply into pickupLineShipNodeList and lineKeyShipNodeAndPickupDateMap, which the getters expose
 * afterwards together with the per-store line lists.
 */
package com.obbenor.webchannel.order;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.webchannel.core.CommonCodeDescriptionType;
import com.obbenor.webchannel.order.utilities.DeliveryMethodHelper;
import com.obbenor.webchannel.utilities.BusinessRuleUtil;
import com.obbenor.webchannel.utilities.CommonCodeUtil;
import com.obbenor.webchannel.utilities.UtilBean;
import com.obbenor.webchannel.utilities.WCDataFormatHelper;
import com.obbenor.webchannel.utilities.WCUtils;
import com.obbenor.webchannel.utilities.XMLUtilities;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCDate;
import com.yantra.yfc.util.YFCDateUtils;
import com.yantra.yfc.util.YFCI18NDBUtils;
import com.yantra.yfc.util.YFCLocale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class handles individual item pickup from a store
 * 
 */
public class LineLevelISPUAction extends OrderGetBaseAction {

	private static final Logger log = Logger.getLogger(LineLevelISPUAction.class);
	/**
	 * Mashup ids given to prepareAndInvokeMashup; the find-inventory id is paired with a per-store
	 * instance name built from the loop index.
	 */
	private static final String SHIPNODELIST_MASHUP_ID = "surroundingNodeList";
	private static final String FINDINVENTOTY_MASHUP_ID = "findInventory";

	/**
	 * Business rule names: "N" for store pickup turns the search off, the radius default is
	 * matched against radius codes, the store maximum is parsed as an int, and "Y" for future
	 * pickup allows later pickup dates.
	 */
	private static final String STORE_PICKUP_ENABLED = "SWC_STORE_PICKUP_ENABLED";
	private static final String DEFAULT_STORE_RADIUS = "SWC_DEFAULT_STORE_RADIUS";
	private static final String DEFAULT_STORE_RADIUS_UOM = "SWC_DEFAULT_STORE_RADIUS_UOM";
	private static final String MAX_STORES_RETURNED = "SWC_MAX_STORES_RETURNED";
	private static final String FUTURE_STORE_PICKUP = "SWC_FUTURE_STORE_PICKUP";

	/**
	 * DeliveryMethod value that puts a line into pickupLineItemList; every other value puts it
	 * into otherLineItemList.
	 */
	private static final String PICKUP = "PICK";
	/**
	 * Common code type whose keys are numeric radius strings, sorted numerically by
	 * StoreRadiusComparator.
	 */
	private static final String SWC_STORE_RADIUS = "SWC_STORE_RADIUS";
	private static final String DRAFT_ORDER_DETAILS = "draftOrderDetails";
	private static final String SHIP_NODE = "ShipNode";
	private String country;
	/**
	 * Parallel per-store lists in which one index is one order line; execute replaces them with
	 * new lists before each store's inventory call.
	 */
	private ArrayList<String> lineKeys = new ArrayList<String>();
	private ArrayList<String> lineItemIds = new ArrayList<String>();
	private ArrayList<String> lineItemUOMs = new ArrayList<String>();
	private ArrayList<String> lineItemQtys = new ArrayList<String>();
	private ArrayList<String> shipNodeIds = new ArrayList<String>();
	private ArrayList<String> unAvailableLineIds = new ArrayList<String>();

	private Element orderOutputDoc;
	/**
	 * Radius code to localized label plus unit, such as "5" to "5 miles"; the linked map keeps the
	 * ascending order in which populateSearchDistanceList inserts the entries.
	 */
	private Map<String, String> distanceList = new LinkedHashMap<String, String>();
	private String distanceUOM = "";
	private String searchDistance = "";
	private String fulfillmentType = "";
	private String fulfillmentTypeRuleName = "YCD_STORE_SEARCH";
	private String loginOrderHeaderKey = null;
	private String orderHeaderKey = null;

	// line key -> (ship node id -> store name + status)
	private HashMap<String, Map> pickupLineShipNodeList = new HashMap<String, Map>();
	/**
	 * Lines whose DeliveryMethod is PICK; execute only checks whether any exist before searching
	 * stores.
	 */
	private HashMap<String, Element> pickupLineItemList = new HashMap<String, Element>();
	/**
	 * Lines whose item has IsPickupAllowed "Y", whatever their delivery method; these, not the
	 * PICK lines, are sent to find inventory.
	 */
	private HashMap<String, Element> allLineItemsMap = new HashMap<String, Element>();
	private HashMap<String, String> lineKeyAndLineItemIdMap = new HashMap<String, String>();
	/**
	 * Non-pickup lines; a non-empty map sets isOtherItemPresent at the end of execute.
	 */
	private HashMap<String, Element> otherLineItemList = new HashMap<String, Element>();
	private HashMap<String, Element> shipNodeMap = new HashMap<String, Element>();
	/**
	 * Key is the line key, "_", then the store id, such as "L1_S9"; the value is the formatted
	 * pickup date, prefixed with the Estimated text when the date is later than now.
	 */
	private HashMap<String, String> lineKeyShipNodeAndPickupDateMap = new HashMap<String, String>();

	/**
	 * Filled by getShipNodeList in document order; the id list drives the per-store loop, and the
	 * element list is exposed to the view.
	 */
	private ArrayList<Element> allShipNodeList = new ArrayList<Element>();
	private ArrayList<String> shipNodeIdList = new ArrayList<String>();
	private Map<String, String> countryList;
	protected boolean isOtherItemPresent;

	protected String NO_PICKUP_OPTION_ERROR = "noPickupOption";
	protected String zipCode;
	protected String back = "";

	/**
	 * Read only once at least one store was found; processFindInvOutput treats exactly "Y" as
	 * enabled.
	 */
	String sEnableFuturePickup = "";

	private static final Logger LOG = Logger
			.getLogger(LineLevelISPUAction.class);
	protected DeliveryMethodHelper deliveryMethodHelper = null;

	@Override
	public String execute()
    {
	try{
    	    //Checking if Store Pickup is enabled 
    	    String ruleSetValue = BusinessRuleUtil.getBusinessRule(STORE_PICKUP_ENABLED, "0001", getWCContext());
    	    // Only the exact value "N" turns pickup off; any other value, including an empty one,
    	    // goes on to the search.
    	    if (YFCCommon.equals(ruleSetValue, "N")) {
    	    	if(!YFCCommon.isVoid(back) && YFCCommon.equals(back, "BACK"))
    		    return DRAFT_ORDER_DETAILS;
    	    	return returnValueForCheckoutType();
    	    }
    	    deliveryMethodHelper = new DeliveryMethodHelper(getWCContext());
    	    fulfillmentType = BusinessRuleUtil.getBusinessRule(fulfillmentTypeRuleName, getWCContext());
         		    		    
    	    // Trimmed in place, so getZipCode returns the trimmed value from here on.
    	    if(!YFCCommon.isVoid(zipCode))
    	    	zipCode = zipCode.trim();
         	   
    	    //Call to populate search distance drop down list box
    	    SCUIContext uiContext= wcContext.getSCUIContext();
    	    populateSearchDistanceList(uiContext);
    	       
    	    //Call to populate country drop down list box
    	    populateCountryList();
    	    
    	    //Get the order details
    	    getCompleteOrderDetailsDoc();
    	    // Reads back the order document that getCompleteOrderDetailsDoc just loaded.
    	    Element output = (getOutputDocument()).getDocumentElement();
    	    log.debug("OutputXML is: " + XMLUtilities.getXMLDocString(output.getOwnerDocument()));
    	    orderOutputDoc = output;
    	    
    	    //Call to process the order output
    	    processOrderOutput(output); 
    	    
    	    // Without any PICK line no store search is done and the flow goes straight on to
    	    // checkout.
    	    if(pickupLineItemList.size() == 0) {
    	    	return returnValueForCheckoutType();
    	    }
    	    	
    	    // Country is filled before the store mashup and only when the request did not supply
    	    // one.
    	    getDefaultCountry(output);
    	    
    	    //Call to prepare and invoke shiplist mashup
    	    Element shipNodeListOutputDoc = prepareAndInvokeMashup(SHIPNODELIST_MASHUP_ID);
    	    
    	    //Call to set shipnode id from shiplist mashup output
    	    getShipNodeList(shipNodeListOutputDoc);
    	    
    	    int shipNodeNum = shipNodeIdList.size();    	    
    	    
    	    if(shipNodeNum >0)
    	    {
    	    	// Read once here for all stores and used by each processFindInvOutput call.
    	    	sEnableFuturePickup = BusinessRuleUtil.getBusinessRule(FUTURE_STORE_PICKUP,getWCContext());
    	    	for (int i = 0; i < shipNodeNum; i++)
    	    	{
    	    		// New lists rather than clear(), so the previous store's entries are not sent
    	    		// again and lists handed out earlier keep their content.
    	    		lineKeys = new ArrayList<String>();
    	    		lineItemIds = new ArrayList<String>();
    	    		lineItemUOMs = new ArrayList<String>();
    	    		lineItemQtys = new ArrayList<String>();
    	    		shipNodeIds = new ArrayList<String>();
    	    	
    	    	
	    	    	String shipNodeId = shipNodeIdList.get(i);
	    	    	
	    	    	// HashMap iteration order is unspecified, so line order in the lists can
	    	    	// differ from order line order.
	    	    	Iterator<Element> plines = allLineItemsMap.values().iterator();
	                while(plines.hasNext()){	    	    		
	    	    		Element currNode = (Element)plines.next();
	    	    		String currItemQty = currNode.getAttribute("OrderedQty");
	    	 			String currLineKey = currNode.getAttribute("OrderLineKey");
	    	 			NodeList itemNodes = currNode.getElementsByTagName("Item");
	    	 			Element currItem = (Element) itemNodes.item(0);
	    	 			String currItemId = currItem.getAttribute("ItemID");
	    	 			String currItemUOM = currItem.getAttribute("UnitOfMeasure");	    	 			
	    	 			NodeList nodeList = currNode.getElementsByTagName("BundleParentLine");
	    	 			// getElementsByTagName searches all descendants, so a line with a
	    	 			// BundleParentLine element anywhere below it is left out of the inventory
	    	 			// request.
	    	 			if(nodeList != null && nodeList.getLength() > 0){
	    	 				continue;
	    	 			}	    	    	 		
	    	 			lineItemIds.add(currItemId);
	    	 			lineItemUOMs.add(currItemUOM);	            
		                lineItemQtys.add(WCDataFormatHelper.getFormattedString("RequiredQty",currItemQty, getWCContext())); 
		                lineKeys.add(currLineKey);
		                shipNodeIds.add(shipNodeId);
		                // Rewritten with the same pair for every store; it is harmless because the
		                // item of a line does not change between stores.
		                lineKeyAndLineItemIdMap.put(currLineKey, currItemId);
		                log.info("items inside allLineItemsMap:" + currItemId + ";" + currItemUOM);		                
	    	    	}
                       
	                // When every pickup-allowed line is a bundle component, or none exists, this
	                // store gets no inventory call and no pickup options.
	                if(lineItemIds.size() > 0){
	                	//Invoke find inventory mashup
	                	Element findInvOutput = prepareAndInvokeMashup(FINDINVENTOTY_MASHUP_ID,"findInventory_" + i);
	                	log.debug("findInventory OutputXML is: " + XMLUtilities.getXMLDocString(findInvOutput.getOwnerDocument()));    	        
	                	// Results from all stores accumulate in the shared maps; the store mashup
	                	// output is passed so store descriptions can be looked up.
	                	processFindInvOutput(findInvOutput,shipNodeListOutputDoc); 
	                }		                
    	    	}
            }
    	    
    	    if(otherLineItemList.size() > 0)
    	    	setOtherItemPresent(true);
    	    else
    	    	setOtherItemPresent(false);
    	        	    
    	    return SUCCESS;
    	 }
         catch (DraftOrderFlagMismatchException dofme) {
     		 handleValidityCheckExceptions(dofme, LOG);
     		 return "DraftOrderFlagMismatchError";  
     	 }
         catch (AuthorizedClientMismatchException acme) {
     		 handleValidityCheckExceptions(acme, LOG);
     		 return "AuthorizedClientMismatchError";  
     	 }
		catch (Exception e) {
			 // Report any error messages back to the user
			 LOG.error(e.getMessage(),e);			 
			 WCUtils.setErrorInContext(getWCContext(),e);
			 return ERROR;
		}
	        
     }
	
	/**
	 * Picks the country in order: the request value, then Country on the first PersonInfoShipTo
	 * under Order, then the user locale's country; an exception is printed and leaves country as
	 * it was.
	 */
	private void getDefaultCountry(Element outDoc) {
		log.info("inside getDefaultCountry");
		try {
			if(country == null || "".equals(country)) {
				Node shipTo = (Node) XMLUtilities.evaluate("//Order" + "/PersonInfoShipTo", outDoc,
						XPathConstants.NODE);
				if(shipTo != null) {
					country = ((Element)shipTo).getAttribute("Country");
					log.info("getDefaultCountry, " + country);
				}
			  	
			}
			// Also covers a ship-to element whose Country attribute is empty.
			if (YFCCommon.isVoid(country)) {
	        	String countryFromLocal = getLocale().getCountry();
	        	if (!YFCCommon.isVoid(countryFromLocal))
	        		country = countryFromLocal; 
	        }
			log.info("getDefaultCountry " + country);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On failure countryList stays null, so getCountryList returns null.
	 */
	private void populateCountryList(){
	    
    	try{
    		countryList = CommonCodeUtil.getCommonCodes("COUNTRY", CommonCodeDescriptionType.SHORT, getWCContext());
    	}catch(Exception e){
    		e.printStackTrace();
    	}    	
    }
	
	/**
	 * Example: radius codes "25", "5", "10" with the rule default "15": no code matches, so the
	 * default becomes the smallest code, "5". With the rule default "10" the default is kept. The
	 * request's searchDistance wins when present, and distanceList is filled from "5" up to "25".
	 */
	private void populateSearchDistanceList(SCUIContext uiContext){
    	
    	
 		try{
 			Map distanceMap = CommonCodeUtil.getCommonCodes(SWC_STORE_RADIUS, CommonCodeDescriptionType.SHORT, getWCContext(), true);
 			String defaultDistance = BusinessRuleUtil.getBusinessRule(DEFAULT_STORE_RADIUS, getWCContext());
 			distanceUOM = BusinessRuleUtil.getBusinessRule(DEFAULT_STORE_RADIUS_UOM, getWCContext());
 			String sDefaultDistance = getSuitableDefaultDistance(distanceMap.keySet(), defaultDistance);
 			// When the map is empty the rule value stays the default even though no code matches
 			// it.
 			if(sDefaultDistance == null) {
 				String firstDistance = getFirstDistance(distanceMap);
 				if(firstDistance != null) {
 					defaultDistance = firstDistance;
 				}
 			}
 			if(searchDistance == null || "".equals(searchDistance)) {
 				searchDistance = defaultDistance;
 			}
 			
 			new UtilBean(); 
        	String sLocaleCode = uiContext.getUserPreferences().getLocale().getLocaleCode();
        	YFCLocale yfcLocale = YFCLocale.getYFCLocale(sLocaleCode);
     		
	    	// Sorted so that the linked distanceList shows radii in ascending numeric order.
	    	List list = new LinkedList(distanceMap.entrySet());
	        Collections.sort(list,
	        	new StoreRadiusComparator()
	        	);
	    
	        for(Iterator itr= list.iterator(); itr.hasNext();)
	        {
	        	Map.Entry entry = (Map.Entry)itr.next();
	        	
	        	distanceList.put((String)entry.getKey(), YFCI18NDBUtils.getString((String)distanceMap.get(entry.getKey()), yfcLocale) + " " + YFCI18NDBUtils.getString(distanceUOM, yfcLocale));
	        	
	        }
	        
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
    
	/**
	 * Orders map entries by parsing their keys as doubles, so "5" comes before "10", unlike string
	 * order. A non-numeric key throws NumberFormatException out of the sort; in
	 * populateSearchDistanceList that happens before any put, so distanceList stays empty.
	 */
	protected class StoreRadiusComparator implements Comparator {

		public int compare(Object o1, Object o2) {

			Map.Entry e1 = (Map.Entry) o1;
			Map.Entry e2 = (Map.Entry) o2;

			double firstDistance = Double.parseDouble((String) e1.getKey());
			double secondDistance = Double.parseDouble((String) e2.getKey());
			
			if (firstDistance < secondDistance) {
				return -1;
			}else if(firstDistance > secondDistance){
				return 1;
			} else {
				return 0;
			}
		}
	};
    
	/**
	 * Returns the smallest radius code by numeric value, or null for an empty
	 * map.
	 */
	private String getFirstDistance(Map distanceMap) {
		List list = new LinkedList(distanceMap.entrySet());
		Collections.sort(list, new StoreRadiusComparator());
		Iterator itr = list.iterator();
		if (itr.hasNext()) {
			return (String) ((Map.Entry) itr.next()).getKey();
		}
		return null;
	}

	/**
	 * Returns the default only on an exact string match with a key, so "5.0" does not match "5";
	 * otherwise null, which makes the caller fall back to the smallest code.
	 */
	private String getSuitableDefaultDistance(Set distances, String defaultDistance) {
		
		Iterator i = distances.iterator();
		while (i.hasNext()) {
			String distanceStr = (String)i.next();
			if (YFCCommon.equals(distanceStr, defaultDistance)) {
				return defaultDistance;
			}
		}
		return null;
	}
    
	/**
	 * Takes the first nodes in document order up to the MAX_STORES_RETURNED rule, such as nodes 0
	 * to 9 out of 12 when the rule is 10. A non-integer rule throws NumberFormatException out to
	 * execute, which returns ERROR.
	 */
	private void getShipNodeList(Element outDoc) throws XPathExpressionException
	{
		NodeList nodes = (NodeList) XMLUtilities.evaluate("//NodeList/Node", outDoc, XPathConstants.NODESET);
		int numberOfNodes = nodes.getLength();
		int length = numberOfNodes;
		int maxLength = Integer.parseInt(BusinessRuleUtil.getBusinessRule(MAX_STORES_RETURNED,getWCContext()));		
		if (numberOfNodes > maxLength) {			
			length = maxLength;
		}
		
		for(int i=0; i < length; i++)
		{						
			Element currNode = (Element)nodes.item(i);
			String shipNodeId = currNode.getAttribute(SHIP_NODE);
			log.info("parseNodeListInfo ShipNodeId: " + shipNodeId);
			// Nodes without a ShipNode attribute still count toward the maximum but are not added.
			if(shipNodeId != null && !"".equals(shipNodeId)) {
				shipNodeIdList.add(shipNodeId);
				shipNodeMap.put(shipNodeId, currNode);
				allShipNodeList.add(currNode);
			}
		}
		
	}
	
	/**
	 * Splits each order line by DeliveryMethod and separately records it as pickup-allowed when
	 * its item's PrimaryInformation has IsPickupAllowed "Y". Any exception is logged and ends the
	 * loop, keeping the lines already sorted.
	 */
	private void processOrderOutput(Element orderOutput) {
		try {
			NodeList orderLines = (NodeList) XMLUtilities.evaluate("//Order/OrderLines/OrderLine",
			        orderOutput, XPathConstants.NODESET);
			int length = orderLines.getLength();
			Element currNode = null;
	    		for(int i = 0 ; i < length; i++)
	    		{
					currNode = (Element)orderLines.item(i);
					String lineKey =  currNode.getAttribute("OrderLineKey");
					
					double orderedQty = SCXmlUtils.getDoubleAttribute(currNode, "OrderedQty");
					// Lines with an ordered quantity of zero are left out of every map, so they
					// count neither as pickup nor as other lines.
					if(YFCCommon.equals(orderedQty, 0.0)){
					    continue;
					}
					
	    			String deliveryMethod = currNode.getAttribute("DeliveryMethod");
	    			if(PICKUP.equals(deliveryMethod)){
	    				pickupLineItemList.put(lineKey,currNode);	    				
	    				log.info("getOrderDetails, pickup line key-->" + lineKey);
	    			}else{	    				
	    				otherLineItemList.put(lineKey, currNode);
	    				log.info("getOrderDetails, other line key-->" + lineKey);	 	
	    			}
					
					// get the items from the line items list which has the "IsPickupAllowed" as 'Y'
					Element itemDetailsElem = SCXmlUtils.getChildElement(currNode, "ItemDetails");
					Element primaryInfoElem = SCXmlUtils.getChildElement(itemDetailsElem, "PrimaryInformation");
					String isPickupAllowed = SCXmlUtils.getAttribute(primaryInfoElem, "IsPickupAllowed");					
					if("Y".equals(isPickupAllowed))
					{
						allLineItemsMap.put(lineKey, currNode);
					}
	    		}
		} catch (Exception e) {
		       log.error(e);
	    }
	}
		
		/**
		 * Turns each PromiseLine into at most one pickup option per line and store. Only the first
		 * PromiseLine for a line and store pair is evaluated. Any exception, such as a non-numeric
		 * quantity, is printed and skips the remaining PromiseLines of this reply.
		 */
		protected void processFindInvOutput(Element findInvOutput,Element nodeListOutput){
	    	
			try{
				boolean enableFuturePickup = false;
				if(YFCCommon.equals(sEnableFuturePickup,"Y")) {
					enableFuturePickup = true;
				}
		    	
		        if(findInvOutput != null)
		        {
			    	NodeList nodes = (NodeList) XMLUtilities.evaluate("//Promise/SuggestedOption/Option/PromiseLines/PromiseLine",findInvOutput, XPathConstants.NODESET);
			    	YFCDate oCurrentDate = YFCDateUtils.getCurrentDate(true);
			    	
			    	int size = nodes.getLength();
			    	UtilBean oUtil = new UtilBean();
			    	if(size >0)
			    	{
						for(int i=0; i < size; i++)
						{						
							
							Element currNode = (Element)nodes.item(i);
							String lineKey = currNode.getAttribute("LineId");
							String shipNodeId = currNode.getAttribute("ShipNode");
							String quantity = currNode.getAttribute("RequiredQty");
							double reqQty = Double.parseDouble(quantity);
													
							log.info("processFindInvOutput, lineKey:" + lineKey + ";shipNode:" + shipNodeId + ";quanity:" + quantity);
							
							HashMap<String, String> shipNodeList;
							// The inner map is created even when no store ends up offered, so a
							// line can appear with an empty store map.
							if (pickupLineShipNodeList.get(lineKey) != null) {								
								shipNodeList = (HashMap)pickupLineShipNodeList.get(lineKey);
							} else{
								shipNodeList = new HashMap<String,String>();
								pickupLineShipNodeList.put(lineKey, shipNodeList);								
							}
							
							if(shipNodeList.get(shipNodeId) == null) {						
								// The store description comes from the store mashup output; a
								// store missing there is only logged and gives no option.
								Element shipNode = XMLUtilities.getElementByAttribute(nodeListOutput, "//NodeList/Node", "ShipNode", shipNodeId, true);
								boolean addFlag = false;
								
								if(null != shipNode){
									String shipNodeName = shipNode.getAttribute("Description");
									String date = "";	
									String status = getText("InStockWithBraces");
									
									log.info("processFindInvOutput find store-->" + shipNodeName);
									
									NodeList assignments = (NodeList) XMLUtilities.evaluate("Assignments/Assignment", currNode, XPathConstants.NODESET);
									int assignSize = assignments.getLength();
									log.info("processFindInvOutput assingment size-->" + assignSize);
									// Several assignments with future pickup: assignments with an
									// EmptyAssignmentReason are skipped, and the others are
									// subtracted from the required quantity while the latest
									// ShipDate seen is tracked. Example: 5 required, 3 on day 1
									// and 2 on day 3 leaves 0 after the second, so the store is
									// offered with day 3. If the covering assignment has no date,
									// the loop goes on.
									if(assignSize > 1 && enableFuturePickup ) {
										String latestPickupDate = null;
										for(int j=0; j < assignSize; j++)
										{						
											Element assignment = (Element)assignments.item(j);
											String pickupDate = assignment.getAttribute("ShipDate");
											String pickupQty = assignment.getAttribute("Quantity");
											boolean isEmptyAssignment = assignment.hasAttribute("EmptyAssignmentReason");
											if(!isEmptyAssignment) {
												if(!YFCCommon.isVoid(pickupDate)) {
													if(latestPickupDate == null) {
														latestPickupDate = pickupDate;
													}else {
														// Dates are parsed with the pattern
														// yyyy-MM-dd'T'HH:mm:ss; the same pattern is used
														// for the chosen pickup date below.
														YFCDate oLatestPickupDate = new YFCDate(latestPickupDate, "yyyy-MM-dd'T'HH:mm:ss",false);
														YFCDate oPickupDate = new YFCDate(pickupDate,"yyyy-MM-dd'T'HH:mm:ss",false);
														if(YFCDateUtils.GT(oPickupDate,oLatestPickupDate,false)) {
															latestPickupDate = pickupDate;
														}
													}
												}
												double dPickupQty = Double.parseDouble(pickupQty);
												log.info("processFindInvOutput, pickupdate-->" + pickupDate);
												log.info("processFindInvOutput, pickupQuantity-->" + pickupQty);
												reqQty = reqQty - dPickupQty;
												if(reqQty <= 0.00D) {
													if(pickupDate != null && !"".equals(pickupDate)) {
														date = latestPickupDate;
														addFlag = true;
														break;
													}else {
														addFlag = false;
													}
												}
											}
										}
									}else if(assignSize > 1 && !enableFuturePickup){
										addFlag = false;
									}else if(assignSize == 1) {
										Element assignment = (Element)assignments.item(0);
										String pickupDate = assignment.getAttribute("ShipDate");
										String pickupQty = assignment.getAttribute("Quantity");
										log.info("processFindInvOutput, pickupdate-->" + pickupDate);
										log.info("processFindInvOutput, pickupQuantity-->" + pickupQty);
										if(pickupDate != null && !"".equals(pickupDate)) {
											
											YFCDate oPickupDate = new YFCDate(pickupDate,"yyyy-MM-dd'T'HH:mm:ss",false);
											if(YFCDateUtils.GT(oPickupDate,oCurrentDate, false) && !enableFuturePickup) {
												addFlag = false;
											}else{
												date = pickupDate;
												double dPickupQty = Double.parseDouble(pickupQty);
												if(dPickupQty >=reqQty) {
													addFlag = true;
												}													
											}
										}else {
											addFlag = false;
										}
										
									}else{
										addFlag = false;
									}	
									
										// The status starts as the in-stock text and becomes the
										// out-of-stock text when the pickup date is later than
										// now; the same case adds the Estimated prefix to the
										// shown date.
										if(addFlag){
											YFCDate pcDate = new YFCDate(date,"yyyy-MM-dd'T'HH:mm:ss",false);
											boolean outOfStock = false;
											if(YFCDateUtils.GT(pcDate,oCurrentDate, false)) 
											{
												status = getText("OutOfStockWithBraces");
												outOfStock = true;
											}
											String formattedPickUpDate = oUtil.formatDate(date, getWCContext());
											shipNodeList.put(shipNodeId, shipNodeName + status);
											if(outOfStock) {
												formattedPickUpDate = getText("Estimated") + " - " + formattedPickUpDate;
											}
											lineKeyShipNodeAndPickupDateMap.put(lineKey + "_" + shipNodeId, formattedPickUpDate);											
										}								
								}else{
									log.info("error--> COULDN'T FIND CORRESPONDING SHIP NODE DETAILS");
								}			
							}
						}
			    	}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		@Override
		 protected String getOrderDetailsMashupName() {
	        Set mashupIdSet = getMashupIds();
	        if (mashupIdSet.size() > 0) {

	          return (String)(mashupIdSet.toArray())[0];
	        }

	    return null;
	  }

		public void setShipNodeIds(ArrayList<String> s) {
			shipNodeIds = s;
		}

		/**
		 * After execute these per-store lists hold only the entries of the last store that was
		 * looped over.
		 */
		public ArrayList<String> getShipNodeIds() {
			return shipNodeIds;
		}
		
		public void setLineKeys(ArrayList<String> l) {
			lineKeys = l;
		}

		public ArrayList<String> getLineKeys() {
			return lineKeys;
		}	
		
		public void setLineItemIds(ArrayList<String> i) {
	    	lineItemIds = i;
	    }
	    public ArrayList<String> getLineItemIds() {
	    	return lineItemIds;

	    }
	    
	    public void setLineItemUOMs(ArrayList<String> u) {
	    	lineItemUOMs = u;
	    }
	    public ArrayList<String> getLineItemUOMs() {
	    	return lineItemUOMs;
	    }
	    
	    public void setLineItemQtys(ArrayList<String> q) {
	    	lineItemQtys = q;
	    }
	    public ArrayList<String> getLineItemQtys() {
	    	return lineItemQtys;
	    }
		
	    public void setCountry(String c) {
	    	country = c;
	    }
	    
		public String getCountry() {	
			return country;
	    }		
		
	    public Map getSearchDistanceList(){
	    	return distanceList;
	    }
	    
	    /**
	     * Line key to a map of store id to store description followed by the stock status text.
	     */
	    public Map getPickupLineShipNodeList(){
	    	return pickupLineShipNodeList;
	    }
	    
	    public ArrayList getAllShipNodeList(){
	    	return allShipNodeList;
	    }
	    
	    public Element getOrderOutputDoc() {
	    	return orderOutputDoc;
	    }
	    
	    public String getSearchDistance() {
	    	return searchDistance;
	    }
	    
	    public String getDistanceUOM() {
	    	return distanceUOM;
	    }
	    	  	
	    public void setSearchDistance(String s) {
	    	searchDistance = s;
	    }
	    
	    public String getFulfillmentType() {
	    	return fulfillmentType;
	    }
	    
	    public Map getCountryList()
	    {
	       return countryList;
	    }

	    public boolean getIsOtherItemPresent()
	    {
	       return isOtherItemPresent;
	    }
	    public void setOtherItemPresent(boolean isOtherItemPresent)
	    {
	       this.isOtherItemPresent = isOtherItemPresent;
	    }
	    
	    public String getZipCode() 
	    {
	        return zipCode;
	    }
	    public void setZipCode(String zipCode) 
	    {
	        this.zipCode = zipCode;
	    }
	         
	    public ArrayList<String> getUnAvailableLineIds() {
	    	return unAvailableLineIds;
	    }
	    public void setUnAvailableLineIds(ArrayList<String> unAvailableLineIds) {
	    	this.unAvailableLineIds = unAvailableLineIds;
	    }
	    
	    public HashMap<String,String> getLineKeyShipNodeAndPickupDateMap() {
	    	return lineKeyShipNodeAndPickupDateMap;
	    }
	    
	    public String getBack()
	    {
	        return back;
	    }
	    public void setBack(String back)
	    {
	        this.back = back;
	    }
	    
	    /**
	     * Java locale of the user preferences; getDefaultCountry falls back to its country.
	     */
	    public Locale getLocale()
	    {
	    	return getWCContext().getSCUIContext().getUserPreferences().getLocale().getJLocale();
	    }
	    
	    public DeliveryMethodHelper getDeliveryMethodHelper() {
	    	return deliveryMethodHelper;
	    }
	    	    
	    public String getLoginOrderHeaderKey() {
			return loginOrderHeaderKey;
		}
	    
		public void setLoginOrderHeaderKey(String loginOrderHeaderKey) {
			this.loginOrderHeaderKey = loginOrderHeaderKey;
		}
	    
	    @Override
	    public String getOrderHeaderKey() {
			if(!YFCCommon.isVoid(getLoginOrderHeaderKey())) {
				return getLoginOrderHeaderKey();
			}
			return orderHeaderKey;
		}
	    
	    @Override
	    public void setOrderHeaderKey(String orderHeaderKey) {
			this.orderHeaderKey = orderHeaderKey;
		}
	    
	    
	}
