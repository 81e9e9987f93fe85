/*
 * Base for web actions that load one order's details through a mashup and answer whether changes
 * to that order are allowed. getCompleteOrderDetailsDoc invokes the mashups named by the subclass
 * and stores the owner document of the named output as orderOutputDoc. It then checks that
 * document's draft flag and authorized client. Every modification query reads that stored
 * document, so it must be set first, either by that call or by setOutputDocument. Order and line
 * checks all funnel into checkModification, which stops early in inspect mode and for draft orders
 * before it reads a Modification rule element. orderHeaderKey is set once and is compared with the
 * cart key held in the web context.
 */
package com.obbenor.webchannel.order;

import com.obbenor.webchannel.order.utilities.CommerceContextHelper;
import com.obbenor.webchannel.utilities.WCUtils;
import com.obbenor.webchannel.utilities.XMLUtilities;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPathException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class OrderGetBaseAction extends OrderBaseAction {

    /**
     * Both getters for the attribute that identifies a Modification rule return this default; a
     * subclass may override either one to look rules up by a different attribute.
     */
    protected static final String DEFAULT_MODIFICATION_TYPE_ATTRIBUTE_NAME = "ModificationType";

    public static final String DRAFT_ORDER_FLAG_MISMATCH_ERROR = "DraftOrderFlagMismatchError";

    public static final String AUTHORIZED_CLIENT_MISMATCH_ERROR = "AuthorizedClientMismatchError";

    /**
     * Written by setOrderHeaderKey only while still null, so the first non-null key sticks.
     */
    protected String orderHeaderKey = null;

    /**
     * Shared state read by every modification check; it is null until getCompleteOrderDetailsDoc
     * or setOutputDocument assigns it, and those checks throw while it is null.
     */
    protected Document orderOutputDoc = null;

    private static final Logger LOG = Logger.getLogger(OrderGetBaseAction.class);

    /**
     * The returned string may hold comma-separated names: it is split into a set of mashups to
     * invoke, and the output is then looked up under the whole returned string.
     */
    protected abstract String getOrderDetailsMashupName();

    protected void getCompleteOrderDetailsDoc() throws Exception{
        //mashups
        String mashupName = getOrderDetailsMashupName();
        // Duplicate names collapse, so each named mashup is invoked once.
        Set mashupSet = buildSetFromDelmitedList(mashupName);
        Map<String,Element> outputMap = prepareAndInvokeMashups(mashupSet);

        //get output for wired mashup
        Element outputEl = outputMap.get(mashupName);
        if (outputEl == null) {
            throw new Exception("Output from mashup " + mashupName + " is null");
        }

        // The owner document of the returned element is stored, not the element alone, so later
        // reads see that document's root element.
        Document doc = getDocFromOutput(outputEl);
        if (doc == null) {
            throw new Exception("Document from mashup " + mashupName + " is null");
        }

        //set document
        setOutputDocument(doc);

        // Runs after the document is stored because validateRestoredOrder reads it through
        // getOutputDocument.
        validateRestoredOrder();
    }

    // after restore with normal documents, verify save of Draft order went as expected:
    protected void validateRestoredOrder() throws Exception{
        // The DraftOrderFlag read from the document must equal the inherited draft value, and the
        // message key for a mismatch depends on isDraftOrder (cart wording versus order wording);
        // subclasses change where the Order element comes from by overriding
        // getOrderElementFromOutputDocument.
        Element orderEl = getOrderElementFromOutputDocument();

        String actualDraftStatus = orderEl.getAttribute("DraftOrderFlag");
        if(!draft.equals(actualDraftStatus)){
            String error = null;
            if(isDraftOrder()){
                error = getText("CartDraftOrderFlagMismatch");
            }else {
                error = getText("OrderDraftOrderFlagMismatch");
            }
            throw new DraftOrderFlagMismatchException(error);
        }

        String actualAuthorizedClient = orderEl.getAttribute("AuthorizedClient");
        // Uses the flag actually read, so only an order flagged "Y" must carry AuthorizedClient
        // "Web"; orders with any other flag value skip this check.
        if("Y".equals(actualDraftStatus) && !"Web".equals(actualAuthorizedClient)){
            throw new AuthorizedClientMismatchException(getText("AuthorizedClientMismatch"));
        }
    }

    protected Element getOrderElementFromOutputDocument() throws Exception {
        // Treats the document root as the Order element; OrderLineGetBaseAction overrides this for
        // documents rooted at a line.
        return getOutputDocument().getDocumentElement();
    }

    /**
     * Logs the exception and records its message in the web context through WCUtils without
     * rethrowing, so the caller carries on.
     */
    protected void handleValidityCheckExceptions(Exception e, Logger log){
        log.error(e.getMessage(),e);
        WCUtils.setErrorInContext(getWCContext(), e.getMessage(), e);
    }

    /**
     * Splits on commas and trims each piece into an insertion-ordered set, so "a, b ,a" gives [a,
     * b]; a null argument throws NullPointerException from split.
     */
    protected Set buildSetFromDelmitedList(String delimitedList) {
        Set returnSet = new LinkedHashSet();
        String[] tempArr = delimitedList.split(",");
        for (String s: tempArr) {
            s = s.trim();
            returnSet.add(s);
        }
        return returnSet;
    }

    /**
     * Returns the element's owner document, or null for a null element; any exception is printed
     * and also becomes null, which getCompleteOrderDetailsDoc reports as a failure.
     */
    protected Document getDocFromOutput(Element outputEl) {
        try {
            Node retVal = (Node)outputEl;
            if (null == retVal) return null;

            return retVal.getOwnerDocument();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected String getOrderModificationTypeAttributeName() {
        return DEFAULT_MODIFICATION_TYPE_ATTRIBUTE_NAME;
    }

    protected String getOrderLineModificationTypeAttributeName() {
        return DEFAULT_MODIFICATION_TYPE_ATTRIBUTE_NAME;
    }

    /**
     * Same as the three-argument form, with draft orders always allowed.
     */
    public boolean isOrderModificationAllowed(String modificationRuleName) throws Exception {
        return isOrderModificationAllowed(modificationRuleName, true);
    }

    /**
     * Reads the rule from the Order element of the stored document rather than from its root, and
     * identifies the rule by the attribute that getOrderModificationTypeAttributeName names.
     */
    public boolean isOrderModificationAllowed(String modificationRuleName, boolean alwaysAllowedForDraftOrder) throws Exception {

        if(orderOutputDoc == null){
            // logAndThrowException always throws, so the lookup below is never reached without a
            // document.
            logAndThrowException("No order document to evaluate.");
        }

        Element order = XMLUtilities.getElement(orderOutputDoc,"Order");
        return checkModification(order, modificationRuleName, alwaysAllowedForDraftOrder, getOrderModificationTypeAttributeName());
    }

    public boolean isOrderLineModificationAllowed(Element orderLine, String modificationRuleName) throws Exception{
        return isOrderLineModificationAllowed(orderLine, modificationRuleName, true);
    }

    /**
     * Passes the line element straight to checkModification, so the rule is looked up under that
     * line, while the draft shortcut still reads the order's DraftOrderFlag.
     */
    public boolean isOrderLineModificationAllowed(Element orderLine, String modificationRuleName, boolean alwaysAllowedForDraftOrder) throws Exception{
        return checkModification(orderLine, modificationRuleName, alwaysAllowedForDraftOrder, getOrderLineModificationTypeAttributeName());
    }

    /**
     * check modification with the order line elements of the cached output document.
     * Bundle component lines are skipped.
     * @param modificationRuleName
     * @return
     * @throws Exception
     */
    public boolean isOrderLineModificationAllowedOnAnyLine(String modificationRuleName) throws Exception {
    	return isOrderLineModificationAllowedOnAnyLine(modificationRuleName, true);
    }

    /**
     * Returns true as soon as one non-component line allows the rule. A line with a
     * BundleParentLine element anywhere beneath it is a bundle component and is skipped. No lines,
     * or only component lines, give false.
     */
    public boolean isOrderLineModificationAllowedOnAnyLine(String modificationRuleName, boolean alwaysAllowedForDraftOrder) throws Exception {
        Element orderEl 				= getOutputDocument().getDocumentElement();
        ArrayList<Element> orderLineElements = (ArrayList<Element>) XMLUtilities.getElements(orderEl, "OrderLines/OrderLine");
        for(int i = 0; i < orderLineElements.size();i++){
            Element orderLineEl = orderLineElements.get(i);
            NodeList bundleParentLines 	= orderLineEl.getElementsByTagName("BundleParentLine");
            if(bundleParentLines.getLength() <= 0){
                if(isOrderLineModificationAllowed(orderLineEl, modificationRuleName, alwaysAllowedForDraftOrder)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * -Check changing at all lines is allowed
     * @param modificationRuleName
     * @return
     * @throws Exception
     */
    public boolean isOrderLineModificationAllowedOnAllLines(String modificationRuleName) throws Exception {
    	return isOrderLineModificationAllowedOnAllLines(modificationRuleName, true);
    }

    /**
     * Mirrors the any-line check: it returns false on the first non-component line that forbids
     * the rule, and an order with no non-component lines gives true.
     */
    public boolean isOrderLineModificationAllowedOnAllLines(String modificationRuleName, boolean alwaysAllowedForDraftOrder) throws Exception {
        Element orderEl = getOutputDocument().getDocumentElement();
        ArrayList<Element> orderLineElements = (ArrayList<Element>) XMLUtilities.getElements(orderEl, "OrderLines/OrderLine");
        for(int i = 0; i < orderLineElements.size();i++){
            Element orderLineEl 	= orderLineElements.get(i);
            NodeList bundleParentLines 	= orderLineEl.getElementsByTagName("BundleParentLine");
            if(bundleParentLines.getLength() <= 0){
                if(!isOrderLineModificationAllowed(orderLineEl, modificationRuleName, alwaysAllowedForDraftOrder)){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * isChangeAllowedAtAllLevels checks modification at the order level(for Header info) and OrderLine level
     * if isOrderModificationAllowed check is true, all the Orderlines are checked as well.
     * @param modificationRuleName
     * @return
     * @throws Exception
     */
    public boolean isChangeAllowedAtAllLevels(String modificationRuleName) throws Exception {
        // Starts from the order-level result. If that is true, each non-component child OrderLine
        // under OrderLines is checked with draft orders always allowed, and the first refusal ends
        // the loop. The final value is therefore false if any line refuses and true otherwise.
        boolean isModificationAllowed;

        Element orderDetails = getOutputDocument().getDocumentElement();

        isModificationAllowed = isOrderModificationAllowed(modificationRuleName);

        if(isModificationAllowed){
            //Check if modification for all orderlineKeys is allowed.
            Element orderLinesElem = XMLUtilities.getElement(orderDetails, "OrderLines");
            List orderLineList = XMLUtilities.getChildElements(orderLinesElem, "OrderLine");
            Iterator itr = orderLineList.iterator();

            while(itr.hasNext()){
                Element orderLineEl 	= (Element)itr.next();

                NodeList bundleParentLines 	= orderLineEl.getElementsByTagName("BundleParentLine");
                //Bundle Component line should not be checked as modifications are allowed only on Parent line.
                if(bundleParentLines.getLength()>0){
                    continue;
                }

                isModificationAllowed = isOrderLineModificationAllowed(orderLineEl, modificationRuleName);

                if(!isModificationAllowed){
                    break;
                }
            }
        }


        return isModificationAllowed;
    }



    /**
     * The order of tests matters. A missing document throws, and procurement inspect mode refuses
     * every rule. With alwaysAllowedForDraftOrder, a DraftOrderFlag of "Y" allows every rule
     * before any Modification element is read. Otherwise the matching rule must exist or an
     * exception is thrown, and only a ModificationAllowed value of exactly "Y" allows.
     */
    protected boolean checkModification(Element rootElement, String modificationRuleName, boolean alwaysAllowedForDraftOrder, String modificationTypeAttributeName) throws Exception {

        if(orderOutputDoc == null){
            logAndThrowException("No order document to evaluate.");
        }

        try{
            if(getUtilBean().isProcurementInspectMode(getWCContext())){
                return false;
            }

            if(alwaysAllowedForDraftOrder){
                // The draft flag always comes from the Order element of the stored document, even
                // when rootElement is an order line.
                Element order = XMLUtilities.getElement(orderOutputDoc,"Order");
                if(order == null){
                    logAndThrowException("No order element in document.");
                }

                String draftString = order.getAttribute("DraftOrderFlag");

                if(draftString == null){
                    logAndThrowException("No DraftOrderFlag attribute on Order element.");
                }
                if("Y".equals(draftString)){
                    return true;
                }
            }

            // For example, attribute ModificationType and rule CHANGE_QUANTITY build
            // Modifications/Modification[@ModificationType="CHANGE_QUANTITY"], which is evaluated
            // relative to rootElement.
            Element modification = XMLUtilities.getElement(rootElement, "Modifications/Modification[@"+modificationTypeAttributeName+"=\"" + modificationRuleName + "\"]");

            if(modification == null){
                logAndThrowException("Unable to locate order modification rule element for " + modificationRuleName);
            }

            String allowed = modification.getAttribute("ModificationAllowed");
            if (!"Y".equals(allowed)) {
                return false;
            }else{
                return true;
            }
        }catch (XPathException e){
            // XPath failures are logged and rethrown as a plain Exception that carries the rule
            // name; other exceptions propagate unwrapped.
            Exception wrapped = new Exception("Unable to determine if " + modificationRuleName + " modification is allowed", e);
            LOG.error(wrapped.getMessage(),wrapped);
            throw wrapped;
        }
    }

    public boolean isCartInContext() throws Exception{
        // Throws when no key has been set; otherwise the result is true only when the stored key
        // equals the cart key that CommerceContextHelper reads from the web context.
        String storedOrderHeaderKey = this.getOrderHeaderKey();
        if (storedOrderHeaderKey == null){
            throw new Exception("No OrderHeaderKey to evaluate.");
        }
        if(storedOrderHeaderKey.equals(CommerceContextHelper.getCartInContextOrderHeaderKey(getWCContext()))){
            return true;
        }else{
            return false;
        }
    }


    /**
     * Prefers ItemDetails/PrimaryInformation@ShortDescription and falls back to Item@ItemShortDesc
     * when that value is void per YFCCommon.isVoid. A null line, or a line with neither source,
     * returns null.
     */
    public String getShortDescriptionForOrderLine(Element orderLineEl) throws Exception{

        String returnValue = null;

        if(orderLineEl != null){
            Element itemDetails = XMLUtilities.getElement(orderLineEl, "ItemDetails");
            if(itemDetails != null){
                Element primaryInfo = XMLUtilities.getElement(itemDetails, "PrimaryInformation");
                returnValue = primaryInfo.getAttribute("ShortDescription");
            }
            if(YFCCommon.isVoid(returnValue)){
                Element item = XMLUtilities.getElement(orderLineEl, "Item");
                if(item != null){
                    returnValue = item.getAttribute("ItemShortDesc");
                }
            }
        }

        return returnValue;
    }

    /**
     * Uses the same lookup order for the long text: PrimaryInformation@Description first, then
     * Item@ItemDesc.
     */
    public String getDescriptionForOrderLine(Element orderLineEl)throws Exception{
        String returnValue = null;

        if(orderLineEl != null){
            Element itemDetails = XMLUtilities.getElement(orderLineEl, "ItemDetails");
            if(itemDetails != null){
                Element primaryInfo = XMLUtilities.getElement(itemDetails, "PrimaryInformation");
                returnValue = primaryInfo.getAttribute("Description");
            }
            if(YFCCommon.isVoid(returnValue)){
                Element item = XMLUtilities.getElement(orderLineEl, "Item");
                if(item != null){
                    returnValue = item.getAttribute("ItemDesc");
                }
            }
        }

        return returnValue;
    }

    /**
     * Always throws after logging the message with a stack trace, and callers rely on this to stop
     * at their null checks.
     */
    protected void logAndThrowException(String errorString) throws Exception {
        Exception e = new Exception(errorString);
        LOG.error(errorString, e);
        throw e;
    }

    public String getOrderHeaderKey()	{
        return orderHeaderKey;
    }
    /**
     * The key is assigned only while the field is still null, so once a key is stored later calls
     * are ignored; passing null leaves the field open.
     */
    public void setOrderHeaderKey(String orderHeaderKey)	{
        if (this.orderHeaderKey == null) {
            this.orderHeaderKey = orderHeaderKey;
        }
    }

    public Document getOutputDocument(){
        return orderOutputDoc;
    }

    /**
     * Replaces the document that every check reads, without running validateRestoredOrder.
     */
    public void setOutputDocument(Document outputDocument){
        orderOutputDoc = outputDocument;
    }
}
