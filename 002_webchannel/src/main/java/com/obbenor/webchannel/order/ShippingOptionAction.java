/*
 * Loads the order's fulfillment details and prepares what a shipping-options page reads through
 * its getters. execute fetches the details document, stores its root in
 * m_orderFulfillmentDetailsElem, and then runs steps that all read that root: a carrier-service
 * code-to-description map, per-interaction estimated delivery dates keyed by InteractionNo, a
 * one-time relay of errors from the session, and a copied "Interactions" tree with assignments
 * sorted by SortSequence. Validity-check exceptions map to named results, and any other exception
 * is logged and returns ERROR.
 */
package com.obbenor.webchannel.order;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.WCAttributeScope;
import com.obbenor.webchannel.utilities.UtilBean;
import com.obbenor.webchannel.utilities.WCUtils;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * The Class ShippingOptionAction.
 */
public class ShippingOptionAction extends OrderGetBaseAction {
	
	/** The order fulfillment details element. */
	protected Element m_orderFulfillmentDetailsElem = null;	
	
	/** The m_ carrier service list. */
	protected Map<String,String> m_CarrierServiceList = new HashMap<String,String>();

	protected String orderHeaderKey = "";
	
	/**
	 * A non-empty value makes fixURLs clear normalFlow.
	 */
	protected String returnURL = "";
	
	/**
	 * Stays true unless fixURLs finds a non-empty returnURL.
	 */
	protected boolean normalFlow = true;
	
	/**
	 * fixURLs fills in "getOrderShipToAddress" when this is empty.
	 */
	protected String backURL = "";
	
	/**
	 * One attribute name, read from order lines, interactions, carrier services and the order
	 * root.
	 */
	protected String CARRIER_SERVICE_CODE = "CarrierServiceCode";
	
	/**
	 * Keyed by InteractionNo; an interaction gets an entry only when getCarrierServiceElement
	 * finds a carrier service and that date is not void.
	 */
	protected Map<String,String> eDDStartMap = new HashMap<String,String>();
	protected Map<String,String> eDDEndMap = new HashMap<String,String>();
	protected Map<String, Element> bundleParentLineMap = new HashMap<String, Element>();

	/**
	 * Root of a separate "Interactions" document built by populateInteractionMap; stays null when
	 * the order has no Interactions child.
	 */
	protected Element interactionElement = null;
	
	/**
	 * Session attribute name for the error list; while null, relayShippingOptionError does
	 * nothing.
	 */
	protected String shippingOptionErrorSessionKey = null;
	
	protected List<String> errorList = new ArrayList<String>();
	
	/**
	 * Set only by relayShippingOptionError when the relayed list is non-empty.
	 */
	protected boolean hasError = false;
	
	private static final Logger LOG = Logger
	.getLogger(ShippingOptionAction.class);

	/**
	 * Will be used to make the API calls to obtain complete data required and place it
	 * into the output parameters.
	 */
	public String execute(){
		try{
			// Fills the output document read on the next line; the validity exceptions caught
			// below can come from here.
			this.getCompleteOrderDetailsDoc();
			Element outElem = getOutputDocument().getDocumentElement();
			if (outElem == null){
				return ERROR;
			}else{
				// Must run first: every later step reads m_orderFulfillmentDetailsElem.
				setOrderFulfillmentDetailsElem(outElem);
				setCarrierServiceList();
				fixURLs();
				populateEstimatedDates();
				// Takes the errors out of the session, so they appear on one page load only.
				relayShippingOptionError();
				
				populateInteractionMap();
				return SUCCESS;
			}
		}
		catch(DraftOrderFlagMismatchException dofme){
			// Each validity failure gets its own result name, so it can be routed apart from the
			// generic ERROR.
			handleValidityCheckExceptions(dofme, LOG);
			return "DraftOrderFlagMismatchError";
		}
		catch(AuthorizedClientMismatchException acme){
			handleValidityCheckExceptions(acme, LOG);
			return "AuthorizedClientMismatchError";
		}
		catch (Exception e) {
			LOG.error(e.getMessage(),e);
			WCUtils.setErrorInContext(getWCContext(), e);
			return ERROR;
		}
	}

	/**
	 * Builds the interaction element with the interactions, their ship-to and
	 * their assignments sorted by line sort sequence.
	 */
	protected void populateInteractionMap() {
		Element interactionsElem = SCXmlUtils.getChildElement(m_orderFulfillmentDetailsElem, "Interactions");
		if(interactionsElem!=null){
			Element newDocElem = SCXmlUtils.createDocument("Interactions").getDocumentElement();
			List interactionList = SCXmlUtils.getChildren(interactionsElem, "Interaction");
			Iterator itr = interactionList.iterator();
			while(itr.hasNext()){
				Element interaction = (Element)itr.next();
				// importNode with deep=false copies the interaction and its attributes but no
				// children, so only the children chosen below are carried over.
				Element newInteraction = shallowImportElement(newDocElem, interaction);
				//interaction is the "old" element
				//newInteraction is the "new" element to be exposed in inputParam
				Element personInfoShipToElem = SCXmlUtils.getChildElement(interaction, "PersonInfoShipTo");
				// Returns null and appends nothing when the interaction has no PersonInfoShipTo.
				shallowImportElement(newInteraction, personInfoShipToElem);
				Element assignmentsElem = SCXmlUtils.getChildElement(interaction, "Assignments");
				// Null when there is no Assignments element, which is why the loop below is
				// guarded.
				Element newAssignments = shallowImportElement(newInteraction, assignmentsElem);
				if(assignmentsElem!=null){
					List assignmentList = SCXmlUtils.getChildren(assignmentsElem, "Assignment");
					// A missing or non-integer SortSequence throws NumberFormatException from the
					// comparator, which execute turns into ERROR.
					Collections.sort(assignmentList, new AssignmentComparator());
					Iterator it = assignmentList.iterator();
					while(it.hasNext()){
						Element assignmentElem = (Element)it.next();
						// Appended in sorted order, so the new tree lists assignments by ascending
						// SortSequence, not document order.
						SCXmlUtils.importElement(newAssignments, assignmentElem);
					}
				}
			}
			setInteractionElement(newDocElem);
			LOG.debug("Imported node : " + SCXmlUtils.getString(newDocElem));
		}
	}

	protected void relayShippingOptionError() {
		if (shippingOptionErrorSessionKey!=null){
			// Expects a List<String> under this key; a null result leaves errorList null and
			// hasError false.
			errorList = (List<String>)getWCContext().getWCAttribute(shippingOptionErrorSessionKey);
			// Removed even when the list is empty or absent.
			getWCContext().removeWCAttribute(shippingOptionErrorSessionKey, WCAttributeScope.SESSION);
			if (errorList!=null && errorList.size()>0){
				setHasError(true);
			}
		}
	}

	/**
	 * populate estimated delivery dates
	 */
	protected void populateEstimatedDates() {
		UtilBean oUtil = new UtilBean();
		Element interactionsElem = SCXmlUtils.getChildElement(m_orderFulfillmentDetailsElem, "Interactions");
		if(interactionsElem!=null){
			List interactionList = SCXmlUtils.getChildren(interactionsElem, "Interaction");
			Iterator itr = interactionList.iterator();
			while(itr.hasNext()){
				Element interaction = (Element)itr.next();
				// Interactions with no matching carrier service get no date entries at all.
				Element carrierSrvElem = getCarrierServiceElement(interaction);
				if(carrierSrvElem==null){
					continue;
				}else{
					String interactionNo = SCXmlUtils.getAttribute(interaction, "InteractionNo");
					String eddStartDate = SCXmlUtils.getAttribute(carrierSrvElem, "DeliveryStartDate");
					String eddEndDate = SCXmlUtils.getAttribute(carrierSrvElem, "DeliveryEndDate");
					if(!YFCCommon.isVoid(eddStartDate)){
						// Start and end dates are handled separately; an interaction with
						// DeliveryStartDate set but DeliveryEndDate void appears in eDDStartMap
						// only.
						String formattedStartDate = oUtil.formatDate(eddStartDate, getWCContext(), "yyyy-MM-dd");
						eDDStartMap.put(interactionNo, formattedStartDate);
					}
					if(!YFCCommon.isVoid(eddEndDate)){
						String formattedEndDate = oUtil.formatDate(eddEndDate, getWCContext(), "yyyy-MM-dd");
						eDDEndMap.put(interactionNo, formattedEndDate);
					}
				}
			}
		}
		
	}

	/**
	 * Finds the carrier service matching the line's carrier service code,
	 * falling back to the interaction's code.
	 * 
	 * @param interaction
	 * @return the matching carrier service element, or null
	 */
	protected Element getCarrierServiceElement(Element interaction) {
		// Walks assignments in document order and returns the first carrier service that matches;
		// later assignments are not checked.
		Element assignmentsElem = SCXmlUtils.getChildElement(interaction, "Assignments");
		if(assignmentsElem!=null){
			List assignmentList = SCXmlUtils.getChildren(assignmentsElem, "Assignment");
			Iterator itr = assignmentList.iterator();
			while(itr.hasNext()){
				Element assignmentElem = (Element)itr.next();
				Element orderLine = SCXmlUtils.getChildElement(assignmentElem, "OrderLine");
				// The line's own code wins. If it is void, the interaction's code is used; if that
				// is also void, this assignment is skipped.
				String sCarrierServiceCode = SCXmlUtils.getAttribute(orderLine, CARRIER_SERVICE_CODE);
				if(YFCCommon.isVoid(sCarrierServiceCode)){
					String sCarrierServiceCodeForInteraction = SCXmlUtils.getAttribute(interaction, CARRIER_SERVICE_CODE);
					if(YFCCommon.isVoid(sCarrierServiceCodeForInteraction)){
						continue;
					}else{
						sCarrierServiceCode = sCarrierServiceCodeForInteraction;
					}
				}
				// Searches only this assignment's CarrierServiceList. If the line code is void and
				// the interaction code is "X", this finds the CarrierService whose code is "X".
				Element carrierSrvElem = SCXmlUtils.getElementByAttribute(assignmentElem, "CarrierServiceList/CarrierService", CARRIER_SERVICE_CODE, sCarrierServiceCode);
				if(carrierSrvElem!=null)
					return carrierSrvElem;
			}
		}
		return null;
	}

	private void fixURLs() {
		if(!YFCCommon.isVoid(returnURL)){	
			setNormalFlow(false);
		}
		if(YFCCommon.isVoid(backURL)){	
			setBackURL("getOrderShipToAddress");
		}
	}

	@Override
	protected String getOrderDetailsMashupName() {
		// Uses the first id the set yields; with more than one id, which one that is depends on
		// the set's iteration order.
		Set mashupIdSet = getMashupIds();
		if(mashupIdSet.size()>0){
			return (String) mashupIdSet.toArray()[0];
		}else{
			return null;
		}
	}

	@Override
	protected String getOrderLineModificationTypeAttributeName() {
		return "StatusModificationType";
	}
	
	/**
	 * Gets the order header key.
	 * 
	 * @return the order header key
	 */
	public String getOrderHeaderKey() {
		return orderHeaderKey;
	}

	/**
	 * Sets the order header key.
	 * 
	 * @param orderHeaderKey the new order header key
	 */
	public void setOrderHeaderKey(String orderHeaderKey) {
		this.orderHeaderKey = orderHeaderKey;
	}

	/**
	 * Gets the order fulfillment details.
	 * 
	 * @return the order fulfillment details element
	 */
	public Element getOrderFulfillmentDetailsElem() {
		return m_orderFulfillmentDetailsElem;
	}

	/**
	 * Sets the order fulfillment details.
	 * 
	 * @param orderFulfillmentDetailsElem the new order fulfillment details element
	 */
	public void setOrderFulfillmentDetailsElem(Element orderFulfillmentDetailsElem) {
		this.m_orderFulfillmentDetailsElem = orderFulfillmentDetailsElem;
	}

	/**
	 * Gets the carrier service list.
	 * 
	 * @return the carrier service list
	 */
	public Map<String,String> getCarrierServiceList() throws Exception {
		return m_CarrierServiceList;
	}

	/**
	 * Sets the carrier service list.
	 * 
	 */
	public void setCarrierServiceList() throws Exception {
		// Replaces the whole map, so getCarrierServiceDesc sees only entries loaded here.
		m_CarrierServiceList = UtilBean.getCarrierServiceCodeToDescriptionMap(getWCContext());
	}
	
	/**
	 * Parses as double and drops the fraction toward zero: "3.7" gives "3", "-2.5" gives "-2".
	 * Null or non-numeric text throws, and values beyond the int range saturate at Integer's
	 * limits.
	 */
	public String truncateDecimal (String qty) {
		Double dc = new Double(qty);
		int iQty = dc.intValue();
		return Integer.toString(iQty);
	}

	
	public String getReturnURL() {
		return returnURL;
	}

	public void setReturnURL(String returnURL) {
		this.returnURL = returnURL;
	}
	
	public String getCarrierServiceDesc(){
			// DOM getAttribute returns "" for an absent attribute, so an order without the code
			// yields "" unless "" is mapped.
			String sCSC = m_orderFulfillmentDetailsElem.getAttribute(CARRIER_SERVICE_CODE);
			
			String sCSCD = null;
			if (sCSC != null) {
				sCSCD = m_CarrierServiceList.get(sCSC);
			}
			// Falls back to the raw code when the map has no non-void description for it.
			if (!YFCCommon.isVoid(sCSCD)) {
				return sCSCD;
			}
			
		return sCSC;
	}


	/**
	 * @return the normalFlow
	 */
	public boolean isNormalFlow() {
		return normalFlow;
	}


	/**
	 * @param normalFlow the normalFlow to set
	 */
	public void setNormalFlow(boolean normalFlow) {
		this.normalFlow = normalFlow;
	}


	/**
	 * @return the backURL
	 */
	public String getBackURL() {
		return backURL;
	}


	/**
	 * @param backURL the backURL to set
	 */
	public void setBackURL(String backURL) {
		this.backURL = backURL;
	}


	/**
	 * @return the eDDStartMap
	 */
	public Map<String, String> getEDDStartMap() {
		return eDDStartMap;
	}


	/**
	 * @return the eDDEndMap
	 */
	public Map<String, String> getEDDEndMap() {
		return eDDEndMap;
	}

	/**
	 * @return the hasError
	 */
	public boolean hasError() {
		return hasError;
	}


	/**
	 * @param hasError the hasError to set
	 */
	public void setHasError(boolean hasError) {
		this.hasError = hasError;
	}



	/**
	 * @return the shippingOptionErrorSessionKey
	 */
	public String getShippingOptionErrorSessionKey() {
		return shippingOptionErrorSessionKey;
	}



	/**
	 * @param shippingOptionErrorSessionKey the shippingOptionErrorSessionKey to set
	 */
	public void setShippingOptionErrorSessionKey(
			String shippingOptionErrorSessionKey) {
		this.shippingOptionErrorSessionKey = shippingOptionErrorSessionKey;
	}



	/**
	 * @return the errorList
	 */
	public List<String> getErrorList() {
		return errorList;
	}



	/**
	 * @param errorList the errorList to set
	 */
	public void setErrorList(List<String> errorList) {
		this.errorList = errorList;
	}
	

	public Element getParentLineElem(Element bundleChildLine){
		// The parent is looked up among the order's own OrderLines by this key; null if no line
		// matches.
		String parentLineKey = SCXmlUtils.getXpathAttribute(bundleChildLine, "BundleParentLine/@OrderLineKey");
		Element parentLineElem = SCXmlUtils.getElementByAttribute(m_orderFulfillmentDetailsElem, "OrderLines/OrderLine",
				"OrderLineKey", parentLineKey);
		LOG.debug("Parent Line Key :"+ parentLineKey);
		return parentLineElem;
	}
	
	public Set getEmptySet() {
		// A new set on each call, so callers cannot share state through it.
		return new HashSet();
	}
	
	/**
	 * True as soon as one assignment qualifies: a BUNDLE line whose BundleFulfillmentMode is "01",
	 * a non-bundle line with no bundle parent, or a child whose parent's mode is not "01". An
	 * interaction holding only children of a parent with mode "01" returns false.
	 */
	public boolean showThisInteraction(Element interactionElem){
		List assignmentList = SCXmlUtils.getElements(interactionElem, "Assignments/Assignment");
		if(assignmentList!=null && assignmentList.size()>0){
			Iterator itr = assignmentList.iterator();
			while(itr.hasNext()){
				Element assignmentElem = (Element) itr.next();
				String sKitCode = SCXmlUtils.getXpathAttribute(assignmentElem, "OrderLine/@KitCode");
				if(YFCCommon.equals(sKitCode, "BUNDLE")){
					String sBundleFulfillmentMode = SCXmlUtils.getXpathAttribute(assignmentElem, "OrderLine/Item/@BundleFulfillmentMode");
					if(YFCCommon.equals(sBundleFulfillmentMode,"01")){
						return true;
					}
				}else{
					String parentLineKey = SCXmlUtils.getXpathAttribute(assignmentElem,
							"OrderLine/BundleParentLine/@OrderLineKey");
					if(YFCCommon.isVoid(parentLineKey)){
						return true;
					}
					// An absolute path from /Order, so the search covers all order lines, not just
					// this interaction.
					String parentBundleFulfillmentMode = SCXmlUtils.getXpathAttribute(m_orderFulfillmentDetailsElem,
							"/Order/OrderLines/OrderLine[@OrderLineKey='"+parentLineKey+"']/Item/@BundleFulfillmentMode");
					if(!YFCCommon.equals("01", parentBundleFulfillmentMode)){
						return true;
					}
				}
			}
		}
		LOG.debug("Interaction # "+SCXmlUtils.getAttribute(interactionElem, "InteractionNo")+" cannot be displayed.");
		return false;
	}

	/**
	 * Imports the element without its children and appends it to the parent.
	 * 
	 * @param parentEle
	 * @param ele2beImported
	 */
	public static Element shallowImportElement(Element parentEle, Element ele2beImported) {
		Element child = null;
		// If either argument is null, nothing is appended and null is returned, which callers rely
		// on for optional children.
		if(parentEle!=null && ele2beImported!=null){
			child = (Element)parentEle.getOwnerDocument().importNode(ele2beImported, false);
			parentEle.appendChild(child);
		}
		return child;
	}
	
	/**
	 * Orders assignments by their order line's SortSequence as integers, so "10" sorts after "9".
	 */
	protected class AssignmentComparator implements Comparator{
		public int compare(Object o1, Object o2) {
			Element firstElement = (Element)o1;
			Element secondElement = (Element)o2;
			
			String fSequence = SCXmlUtils.getXpathAttribute(firstElement, "OrderLine/@SortSequence");
			String sSequence = SCXmlUtils.getXpathAttribute(secondElement, "OrderLine/@SortSequence");
			
			int firstSequence = Integer.parseInt(fSequence);
			int secondSequence = Integer.parseInt(sSequence);
			
			LOG.debug("First sequence : " + firstSequence + " Second sequence : " + secondSequence);
			
			if(firstSequence<secondSequence)
				return -1;
			else if(firstSequence>secondSequence)
				return 1;
			else
				return 0;
			
		}
	}

	/**
	 * @return the interactionElement
	 */
	public Element getInteractionElement() {
		return interactionElement;
	}


	/**
	 * @param interactionElement the interactionElement to set
	 */
	public void setInteractionElement(Element interactionElement) {
		this.interactionElement = interactionElement;
	}
}
