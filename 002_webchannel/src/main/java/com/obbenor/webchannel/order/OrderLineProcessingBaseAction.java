/*
 * Sorts the order lines of the stored details document into top-level lines and the bundle
 * component lines beneath them. It fills protected collections that subclasses and views read
 * through the getters. processOrderLines must run after the output document is set, and only once
 * per instance, because nothing here clears the collections and a second call appends duplicates.
 * Along the way it groups top-level lines by item ID and unit of measure. When a subclass enables
 * availability display, it also decides from cached alert levels which lines still need a live
 * availability check.
 */
package com.obbenor.webchannel.order;

import com.obbenor.webchannel.utilities.OrderHelper;
import com.obbenor.webchannel.utilities.XMLUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class OrderLineProcessingBaseAction extends OrderGetBaseAction {

    //delimiter used to build ID/UOM key that allows distinguishing of unique items and UOMs
    public static final String ITEM_ID_UOM_DELIMITER = ":_:";
    /**
     * The cached AlertLevel value treated as low stock; any other value counts as good enough to
     * skip the live check.
     */
    public static final String ALERT_LEVEL_LOW = "3";
    
    /**
     * processOrderLines ignores lines with this ItemGroupCode entirely.
     */
    public final static String ITEM_GROUP_CODE_DELIVERY_SERVICE = "DS";

    /**
     * False by default, which drops lines that OrderHelper.isCancelledLine reports; set it through
     * setIncludeCancelledLines before processOrderLines runs.
     */
    protected boolean includeCancelledLines = false;

    /**
     * Top-level lines, in document order.
     */
    protected ArrayList<Element> majorLineElements = new ArrayList<Element>();
    /**
     * Keyed by top-level OrderLineKey. Each list holds the component lines under that line at any
     * depth, in document order, and is empty when there are none.
     */
    protected HashMap<String,ArrayList<Element>> minorLineElementsMap = new HashMap<String,ArrayList<Element>>();
    /**
     * Keyed by top-level line key. The value is the line's own key when its KitLines count is not
     * "0", and each component line found under it overwrites the value with its immediate parent's
     * key.
     */
    protected HashMap<String,String> hasSublineMap = new HashMap<String,String>();
    /**
     * Keys of lines whose cached availability was not low; orderLineAvailabilityMap gives each of
     * them the localized "InStock" text.
     */
    protected ArrayList<String> dynamicAvailabilityExclusionList = new ArrayList<String>();
    protected HashMap<String,String> orderLineAvailabilityMap = new HashMap<String,String>();

    /**
     * Set when any top-level line lacks good enough cached availability, which tells the caller
     * that a live check is still needed.
     */
    protected boolean dynamicAvailabilityRequired = false;

    /**
     * Maps a getIDUOM key to the OrderLineKeys of top-level lines with that item and unit, so a
     * repeated item shows up as a list longer than one.
     */
    protected HashMap<String,List> itemIDUOMToOrderLineKeyListMap = new HashMap<String,List>();

    private static final Logger LOG = Logger.getLogger(OrderLineProcessingBaseAction.class);

    /**
     * Processes the line elements on an Order#Details document
     */
    protected void processOrderLines() throws XPathExpressionException {

        // Local map from each component line to its immediate bundle parent, used to climb to the
        // top-level line.
        HashMap<String, String> minorOrderLineToParentLineMap = new HashMap<String, String>();

        Element orderEl = getOutputDocument().getDocumentElement();

        ArrayList<Element> orderLineElements = (ArrayList<Element>) XMLUtilities.getElements(orderEl, "OrderLines/OrderLine");
        if(orderLineElements.size() > 0){
            // Looked up once outside the loop, since every line with good enough availability gets
            // the same text.
            String inStock = getText("InStock");
            for(int i = 0; i < orderLineElements.size();i++){
                Element orderLineEl = orderLineElements.get(i);
                LOG.debug("orderLineElement is " + orderLineEl.toString());


                if(includeCancelledLines || ! OrderHelper.isCancelledLine(orderLineEl)) {

                    String itemGroupCode = orderLineEl.getAttribute("ItemGroupCode");
                    if(! ITEM_GROUP_CODE_DELIVERY_SERVICE.equals(itemGroupCode)) {
                        String orderLineKey = orderLineEl.getAttribute("OrderLineKey");
                        Element orderLineItemEl = XMLUtilities.getElement(orderLineEl, "Item");
                        XMLUtilities.getElement(orderLineEl, "LineOverallTotals");

                        NodeList bundleParentLines = orderLineEl.getElementsByTagName("BundleParentLine");

                        // A line with no BundleParentLine element anywhere beneath it is treated
                        // as top-level.
                        if(bundleParentLines.getLength() == 0){

                            //A major line
                            majorLineElements.add(orderLineEl);

                            //find corresponding minor lines
                            ArrayList<Element> minorElements = minorLineElementsMap.get(orderLineKey);
                            // A component line listed before its root may already have created
                            // this list, so the existing list is reused rather than replaced.
                            if(minorElements == null){
                                minorElements = new ArrayList<Element>();
                                minorLineElementsMap.put(orderLineKey, minorElements);
                            }

                            //determine if major line has sub lines
                            Element kitLinesEl = XMLUtilities.getElement(orderLineEl, "KitLines");
                            String numbKitLines = kitLinesEl.getAttribute("NumberOfKitLines");
                            if(!"0".equals(numbKitLines)){
                                hasSublineMap.put(orderLineKey, orderLineKey);
                            }

                            // Always false in this class, so availability is evaluated only in
                            // subclasses that override getIsAvailabilityDisplayEnabled.
                            if(getIsAvailabilityDisplayEnabled()){
                                //check for low inventory to determine what items should get a dynamic availability check
                                boolean cachedAvailabilitySufficientForLine = false;
                                Element cachedAvailability = XMLUtilities.getElement(orderLineEl, "Availability");
                                if(cachedAvailability != null){
                                    String alertLevel = cachedAvailability.getAttribute("AlertLevel");
                                    if(alertLevel != null){
                                        // A missing Availability element, or an AlertLevel of "3",
                                        // keeps the line off the exclusion list and sets
                                        // dynamicAvailabilityRequired.
                                        if(!ALERT_LEVEL_LOW.equals(alertLevel)){
                                            dynamicAvailabilityExclusionList.add(orderLineKey);
                                            orderLineAvailabilityMap.put(orderLineKey, inStock);
                                            cachedAvailabilitySufficientForLine = true;
                                        }
                                    }
                                }
                                if(!cachedAvailabilitySufficientForLine){
                                    dynamicAvailabilityRequired = true;
                                }

                            }

                            //Build up a list of all order lines by unique item/UOM combinations
                            String itemID = orderLineItemEl.getAttribute("ItemID");
                            String UOM 	= orderLineItemEl.getAttribute("UnitOfMeasure");
                            String key = getIDUOM(itemID, UOM);
                            List<String> orderLineKeyList = itemIDUOMToOrderLineKeyListMap.get(key);
                            if (orderLineKeyList == null) {
                                orderLineKeyList = new ArrayList<String>();
                                itemIDUOMToOrderLineKeyListMap.put(key, orderLineKeyList);
                            }
                            orderLineKeyList.add(orderLineKey);


                        } else {
                            // getElementsByTagName lists descendants in document order, so the
                            // first BundleParentLine found serves as the parent.
                            Element bundleParentLine = (Element) bundleParentLines.item(0);

                            //capture top and bottom level parent line keys to map
                            String parentLineKey = bundleParentLine.getAttribute("OrderLineKey");
                            minorOrderLineToParentLineMap.put(orderLineKey, parentLineKey);
                            String rootParentLineKey = parentLineKey;
                            // Climbs the parent links recorded so far. For example, if C's parent
                            // is B, B's parent is A, and B came earlier, the map holds B→A and C
                            // lands under A. If an intermediate parent appears later in the
                            // document, the climb stops at that parent.
                            while (minorOrderLineToParentLineMap.get(rootParentLineKey) != null){
                                rootParentLineKey = minorOrderLineToParentLineMap.get(rootParentLineKey);
                            }

                            ArrayList<Element> minorElements = minorLineElementsMap.get(rootParentLineKey);
                            if(minorElements == null)
                            {
                                // Reached when the root line has not been seen yet, or was dropped
                                // as cancelled or as a delivery service; the list is still created
                                // so that the component line is kept.
                                LOG.warn("Unable to find minor line list for root line " + rootParentLineKey);
                                minorElements = new ArrayList<Element>();
                                minorLineElementsMap.put(rootParentLineKey, minorElements);
                            }
                            minorElements.add(orderLineEl);
                            // Stores the immediate parent as the root's value, so after processing
                            // the value names the parent of the last component line seen.
                            hasSublineMap.put(rootParentLineKey, parentLineKey);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hook for subclasses; returning true turns on the cached-availability sorting in
     * processOrderLines.
     */
    public boolean getIsAvailabilityDisplayEnabled(){
        return false;
    }

    /**
     * For example, "ABC" and "EACH" give "ABC:_:EACH"; the multi-character delimiter keeps an ID
     * and its unit from running together.
     */
    public String getIDUOM(String itemID, String uom){
        return itemID + ITEM_ID_UOM_DELIMITER + uom;
    }

    public void setIncludeCancelledLines(boolean include){
        includeCancelledLines = include;
    }

    /**
     * Returns the live list itself, so a caller's changes alter this action's state; the same
     * holds for the map getters.
     */
    public ArrayList<Element> getMajorLineElements() {
        return majorLineElements;
    }

    public HashMap<String,ArrayList<Element>> getMinorLineElementsMap() {
        return minorLineElementsMap;
    }

    /**
     * Returns null for any key that processOrderLines did not record as a top-level line,
     * including every key when it has not yet run.
     */
    public ArrayList<Element> getMinorLineElements(String orderLineKey){
        ArrayList<Element> elementList = minorLineElementsMap.get(orderLineKey);
        return elementList;
    }

    public HashMap<String, String> getHasSublineMap() { return hasSublineMap; }
}
