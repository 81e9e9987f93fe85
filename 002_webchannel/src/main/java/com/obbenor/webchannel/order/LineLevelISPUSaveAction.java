/*
 * Saves in-store pickup choices for the order lines through the change-order mashup. execute
 * copies the posted store ids into shipNodeIds, builds formattedPickupDates by stripping a
 * localized "Estimated - " prefix from each pickup date, and then invokes the mashup. The
 * manipulateMashupInputs override edits the change-order input line by line according to each
 * line's DeliveryMethod attribute. lineKeys, originalShipNodes and originalPickupDates are
 * parallel lists read at the same index. The result is "updatepage" when update is "true", and
 * otherwise the checkout-type result.
 */
package com.obbenor.webchannel.order;

import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.obbenor.webchannel.utilities.XMLUtilities;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class LineLevelISPUSaveAction extends OrderSaveBaseAction {
	private static final Logger log = Logger
			.getLogger(LineLevelISPUSaveAction.class);
	private static final String CHANGEORDER_MASHUP_ID = "me_changeOrderForPickup";
	private static final String UPDATE_PAGE = "updatepage";

	/*
	 * These lists should be the same size and represent the order lines
	 * attached to the order
	 */
	private List<String> myPickupStores;
	/**
	 * Defaults to an empty list; it is replaced wholesale when pickup stores are posted.
	 */
	private List<String> shipNodeIds = new ArrayList<String>();
	private List<String> pickupDates = new ArrayList<String>();
	private List<String> formattedPickupDates = new ArrayList<String>();
	private List<String> deliveryMethods = new ArrayList<String>();
	private List<String> lineKeys = new ArrayList<String>();
	private List<String> originalShipNodes = new ArrayList<String>();
	private List<String> originalPickupDates = new ArrayList<String>();
	private String update = "";
	private String searchDistance = "";
	private String country;
	protected String zipCode;

	@Override
	public String execute() {

		try {
			// Without posted stores, shipNodeIds keeps its previous value and formattedPickupDates
			// is not filled.
			if (myPickupStores != null) {
				shipNodeIds = myPickupStores;
				Iterator itr = pickupDates.iterator();
                while (itr.hasNext()) {
                    	String date = (String) itr.next();
                
						if (YFCCommon.isVoid(date)) {			
							// An empty placeholder keeps each formatted date at the same position
							// as its line.
							formattedPickupDates.add("");
							continue;
                			}
            
						String trimmedDate = date.trim();
    
						// The cut removes the prefix length from the front of the string, so it
						// relies on the label leading the date. For example, "Estimated - X" loses
						// the 12 characters of "Estimated - " and leaves "X".
						if (trimmedDate.contains(getText("Estimated"))) {
                    				String s = getText("Estimated") + " - ";
                    				trimmedDate = trimmedDate.substring(s.length());
						}
                
						String formattedPickUpDate = trimmedDate;
                
						formattedPickupDates.add(formattedPickUpDate);

                }
			}
			
			// Prepare and invoke mashup
			prepareAndInvokeMashup(CHANGEORDER_MASHUP_ID);
			log.info("save changed order.");
		}
		catch (Exception e) {
			// A failed save is logged and rethrown, so the page does not navigate as if the save
			// had succeeded.
			log.error(e);
			throw new RuntimeException(e);
		}	
		// Only the exact string "true" selects the update page.
		if (!YFCCommon.isVoid(update) && YFCCommon.equals(update, "true"))
		{	
			return UPDATE_PAGE;
		}
		else
		{
			return returnValueForCheckoutType();
		}
	}

	@Override
	protected void manipulateMashupInputs(Map<String, Element> mashupInputs)
			throws WCMashupHelper.CannotBuildInputException {
		// The input must be stored under the change-order id; a missing entry stops input
		// building.
		Element inputXML = mashupInputs.get(CHANGEORDER_MASHUP_ID);
		if (inputXML == null) {
			throw new WCMashupHelper.CannotBuildInputException(
					"Cannot locate InputXML for " + CHANGEORDER_MASHUP_ID 
					+ " mashup for manipulation");
		}

		// Only a null list is rejected here; each line's method is read from the input XML, not
		// from this list.
		if (deliveryMethods == null) {
			throw new WCMashupHelper.CannotBuildInputException("No DeliveryMethods were found.");
		}

		try {
			// Each key is looked up by its OrderLineKey attribute, and the original lists are read
			// at the same index. A shorter original list therefore fails here, and that failure is
			// rethrown below as CannotBuildInputException.
			for (int i = 0; i < lineKeys.size(); i++) {
				String orderLineKey = lineKeys.get(i);
				Element orderLineEl = XMLUtilities.getElement(inputXML, "/Order/OrderLines/OrderLine[@OrderLineKey='"
						+ orderLineKey + "']");

				String deliveryMethod = orderLineEl.getAttribute("DeliveryMethod");

				// Shipped lines are sent with a blank node and a blank requested date.
				if (!"PICK".equals(deliveryMethod)) {
					/* Ensure no shipnode values are passed */
					orderLineEl.setAttribute("ShipNode", "");
					orderLineEl.setAttribute("ReqShipDate", "");
				} else {
					String shipNode = orderLineEl.getAttribute("ShipNode");
					String reqShipDate = orderLineEl.getAttribute("ReqShipDate");
					String originalShipNode = originalShipNodes.get(i);
					String originalPickupDate = originalPickupDates.get(i);

					/* 
					 * If a pickup date was specified, but the corresponding shipnode
					 * was not, add the shipnode back into the Order so OMS doesn't 
					 * remove the pickup date as well.
					 */
					if (YFCCommon.isVoid(shipNode) && !YFCCommon.isVoid(originalShipNode)) {
						orderLineEl.setAttribute("ShipNode", originalShipNode);
					}

					// The requested date is restored the same way as the node. For example, a
					// blank ReqShipDate with an original pickup date of D is sent as D.
					if (YFCCommon.isVoid(reqShipDate) && !YFCCommon.isVoid(originalPickupDate)) {
						orderLineEl.setAttribute("ReqShipDate", originalPickupDate);
					}
				}
			}
		} catch (Exception e) {
			throw new WCMashupHelper.CannotBuildInputException(
				"Error encountered manipulating InputXML", e );
		}
	}
	
	/**
	 * The ArrayList overloads let either list type be bound; both setPickupDates overloads assign
	 * the same field.
	 */
	public void setShipNodeIds(ArrayList<String> s) {
		shipNodeIds = s;
	}
	
	public List<String> getShipNodeIds() {
		return shipNodeIds;
	}

	public void setPickupDates(ArrayList<String> p) {
		pickupDates = p;
	}
	
	public List<String> getPickupDates() {
		return pickupDates;
	}

	public void setMyPickupStores(List<String> s) {
		myPickupStores = s;
	}

	public void setPickupDates(List<String> pickupDates) {
		this.pickupDates = pickupDates;
	}

	public List<String> getFormattedPickupDates() {
		return formattedPickupDates;
	}

	public void setFormattedPickupDates(List<String> formattedPickupDates) {
		this.formattedPickupDates = formattedPickupDates;
	}
	
	public List<String> getDeliveryMethods() {
		return deliveryMethods;
	}

	public void setDeliveryMethods(List<String> deliveryMethods) {
		this.deliveryMethods = deliveryMethods;
	}

	public List<String> getLineKeys() {
		return lineKeys;
	}

	public void setLineKeys(List<String> lineKeys) {
		this.lineKeys = lineKeys;
	}

	public List<String> getOriginalShipNodes() {
		return originalShipNodes;
	}

	public void setOriginalShipNodes(List<String> originalShipNodes) {
		this.originalShipNodes = originalShipNodes;
	}

	public List<String> getOriginalPickupDates() {
		return originalPickupDates;
	}

	public void setOriginalPickupDates(List<String> originalPickupDates) {
		this.originalPickupDates = originalPickupDates;
	}

	/**
     * @param update sets the value of the update tag for the ISPU check Out
     */
	public void setUpdate(String update)
	{
		this.update=update;
	}
    /**
     * @return update gets the value of the update tag
     */
	public String getUpdate() 
	{
        return update;
    }

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getSearchDistance() {
		return searchDistance;
	}

	public void setSearchDistance(String searchDistance) {
		this.searchDistance = searchDistance;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
	
}
