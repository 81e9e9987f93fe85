/*
 * Tests order history, search, details, download, cancel, notes, e-mail, approvals and pending
 * changes through the running application. order() creates orders directly through the createOrder
 * API in one given status, while placed() creates a cart and submits it through the place-order
 * action of a signed-in browser. Each test then signs in with Storefront.signedIn and checks the
 * HTML of the pages. Several tests also rely on seed orders: Y100001, Y100002 with key OH100002,
 * and their items and totals.
 */
package com.obbenor.webchannel.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbenor.framework.utils.SCXmlUtils;
import com.yantra.interop.japi.YIFClientFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The order history jobs through the running war: list, search, details and download, cancel, e-mail,
 * approvals (approve, reject), changing a placed order; and the rules they rest on (the search's query types,
 * the download's status check).
 */
public class OrderHistoryTest {
    /**
     * %23 is an encoded '#', so the query carries #action.name=orderList; the trailing & lets
     * criteria be appended directly.
     */
    private static final String SEARCH = "/swc/order/orderList.action?%23action.name=orderList&%23action.namespace=/order&";

    @BeforeClass
    public static void start() throws Exception {
        Storefront.start();
    }

    /** An order of buyer1 (as checkout places one) in the status (1100, 3700 or 9000) with its lines ("ITEM:STATUS"). */
    private static Element order(String status, String more, String... lines) {
        // Status, MinOrderStatus and MaxOrderStatus are set alike, so the whole order sits in one
        // status; more is inserted as raw attributes, for example CustomerPONo='PO-QT-1' or
        // DraftOrderFlag='Y'.
        StringBuilder xml = new StringBuilder("<Order DocumentType='0001' EnterpriseCode='DefaultSF' BillToID='ACME'"
                + " CustomerContactID='buyer1' AuthorizedClient='Web' Status='" + text(status) + "' MinOrderStatus='" + status
                + "' MaxOrderStatus='" + status + "' " + more + "><PriceInfo Currency='USD'/><OrderLines>");
        for (String l : lines) {
            String[] is = l.split(":");
            // Each line is ordered with quantity 2; "PEN-BLU:9000" gives a line with status text
            // Cancelled and both line statuses 9000.
            xml.append("<OrderLine OrderedQty='2' Status='" + text(is[1]) + "' MinLineStatus='" + is[1] + "' MaxLineStatus='"
                    + is[1] + "'><Item ItemID='" + is[0] + "' UnitOfMeasure='EACH'/></OrderLine>");
        }
        xml.append("</OrderLines></Order>");
        return api("createOrder", xml.toString());
    }

    private static Element api(String name, String xml) {
        return YIFClientFactory.getInstance().invoke(name, SCXmlUtils.createFromString(xml)).getDocumentElement();
    }

    /** A cart of the buyer's with the line ("ITEM:QTY"), placed through the checkout's place-order action; its number. */
    private static String placed(Storefront.Browser b, String buyer, String line) throws Exception {
        // "MONITOR-24:1" gives item MONITOR-24 with quantity 1.
        String[] l = line.split(":");
        Element cart = api("createOrder", "<Order DocumentType='0001' EnterpriseCode='DefaultSF' DraftOrderFlag='Y' AuthorizedClient='Web'"
                + " BillToID='ACME' CustomerContactID='" + buyer + "'><PriceInfo Currency='USD'/><OrderLines><OrderLine OrderedQty='" + l[1]
                + "'><Item ItemID='" + l[0] + "'/></OrderLine></OrderLines></Order>");
        // The page returned by placing is not checked; only the cart's OrderNo is handed back.
        b.post("/swc/order/placeOrder.action", "orderHeaderKey", cart.getAttribute("OrderHeaderKey"));
        return cart.getAttribute("OrderNo");
    }

    private static String text(String status) {
        // Only 1100 and 3700 are matched; every other code, including a wrong one, gives
        // "Cancelled".
        return status.equals("1100") ? "Created" : status.equals("3700") ? "Shipped" : "Cancelled";
    }


    @Test
    public void theHistoryListsTheSeedOrdersAndAPlacedOrderSortedAndPaged() throws Exception {
        // Three new orders give buyer1 enough orders for the list to span more than one page.
        String placed = order("1100", "", "PEN-BLK:1100").getAttribute("OrderNo");
        order("1100", "", "PEN-BLU:1100");
        order("1100", "", "PENCIL-HB:1100");
        Storefront.Browser b = Storefront.signedIn("buyer1");
        String page = b.get("/swc/order/orderList.action?orderByAttribute=OrderDate&orderDesc=N");
        // Sorted by ascending date, Y100002 comes before Y100001.
        assertTrue(page, page.indexOf(">Y100002<") > 0 && page.indexOf(">Y100002<") < page.indexOf(">Y100001<"));
        assertFalse(page, page.contains("Page 1 of 1<"));
        page = b.get("/swc/order/orderList.action?orderByAttribute=OrderDate&orderDesc=N&pageNumber=2");
        assertTrue(page, page.contains("Page 2 of") && !page.contains(">Y100002<"));
        page = b.get("/swc/order/orderList.action?orderByAttribute=OrderDate&orderDesc=Y");
        // Sorted by descending date, the newer orders fill the first page, so Y100002 is not on
        // it.
        assertFalse(page, page.contains(">Y100002<"));
        assertTrue(b.get("/swc/order/orderList.action?OrderNumberValue=" + placed).contains(">" + placed + "<"));
        page = b.get("/swc/order/orderList.action?messageType=OrderListWidget&pageNumber=2");
        // The widget view ignores pageNumber and shows page 1.
        assertTrue(page, page.contains("Page 1 of"));
    }

    @Test
    public void aSearchFindsOrdersByNumberAndByDateAndABadDateGivesTheMessage() throws Exception {
        Storefront.Browser b = Storefront.signedIn("buyer1");
        String page = b.get(SEARCH + "OrderNumberValue=Y100001");
        assertTrue(page, page.contains(">Y100001<") && !page.contains(">Y100002<"));
        // Dates are given as month/day/year; only Y100002 falls within that month.
        page = b.get(SEARCH + "submittedTSFrom=4/1/2024&submittedTSTo=4/30/2024");
        assertTrue(page, page.contains(">Y100002<") && !page.contains(">Y100001<"));
        // Month 13 and day 45 fail validation, and the field's message is shown.
        page = b.get(SEARCH + "submittedTSFrom=13/45/2024");
        assertTrue(page, page.contains("submittedTSFrom: The value is not valid."));
    }

    @Test
    public void aJustPlacedOrderIsFoundByTheOpenStatusAndListedAsCreated() throws Exception {
        Storefront.Browser b = Storefront.signedIn("buyer1");
        String no = placed(b, "buyer1", "PEN-BLU:1");
        // statusSearchFieldName=0 searches open orders, and the just placed order is listed with
        // status Created.
        String page = b.get(SEARCH + "statusSearchFieldName=0&OrderNumberValue=" + no);
        assertTrue(page, page.contains(">" + no + "<") && page.contains("<td>Created</td>"));
    }

    @Test
    public void anOrderOverTheBuyersSpendingLimitIsHeldForTheApprover() throws Exception {
        Storefront.Browser admin = Storefront.signedIn("buyeradmin");
        // Gives buyer2 a spending limit of 100 USD with buyeradmin as approver.
        admin.post("/swc/profile/user/saveSpendingLimit.action", "#action.name", "saveSpendingLimit", "#action.namespace", "/profile/user",
                "customerContactId", "buyer2", "SpendingLimit", "100", "SpendingLimitCurrency", "USD", "ApproverUserId", "buyeradmin");
        Storefront.Browser b = Storefront.signedIn("buyer2");
        // Going by the test name, the monitor order is over the limit and the two pens are under
        // it.
        String over = placed(b, "buyer2", "MONITOR-24:1"), under = placed(b, "buyer2", "PEN-BLK:2");
        String page = admin.get("/swc/order/approval/approvalList.action");
        assertTrue(page, page.contains(">" + over) && !page.contains(">" + under));
    }

    @Test
    public void anOrdersDetailsDownload() throws Exception {
        // The download of seed order OH100002 lists both of its items.
        String page = Storefront.signedIn("buyer1").get("/swc/order/orderDownload.action?orderHeaderKey=OH100002&draft=N");
        assertTrue(page, page.contains("Order Y100002") && page.contains("LAPTOP-14") && page.contains("MOUSE-WL"));
    }

    @Test
    public void aCancellableOrderIsCancelledAndShowsSo() throws Exception {
        String key = order("1100", "", "MARKER-SET:1100").getAttribute("OrderHeaderKey");
        Storefront.Browser b = Storefront.signedIn("buyer1");
        // A created order's details offer cancelling it.
        assertTrue(b.get("/swc/order/orderDetails.action?draft=N&orderHeaderKey=" + key).contains("Cancel order"));
        String page = b.post("/swc/order/orderCancel.action", "orderHeaderKey", key);
        // The cancel action answers with the details again, now showing Cancelled and no cancel
        // link.
        assertTrue(page, page.contains("<span id=\"status\">Cancelled</span>") && !page.contains("Cancel order"));
    }

    @Test
    public void aNoteAddedToAPlacedOrderIsListedOnItsDetails() throws Exception {
        String key = order("1100", "", "PEN-BLK:1100").getAttribute("OrderHeaderKey");
        Storefront.Browser b = Storefront.signedIn("buyer1");
        String page = b.post("/swc/order/addOrderNote.action", "orderHeaderKey", key, "draft", "N", "noteText", "Call before delivery");
        // Adding a note redirects to the order's details, where it is listed with its author.
        assertTrue(b.url, b.url.contains("/order/orderDetails.action"));
        assertTrue(page, page.contains("Call before delivery (buyer1)"));
    }

    @Test
    public void emailingAnOrderSendsItsLinesAndTotalAndAnEmptyAddressGivesTheValidationMessage() throws Exception {
        Storefront.Browser b = Storefront.signedIn("buyer1");
        assertTrue(b.get("/swc/order/emailOrder.action?orderHeaderKey=OH100002&draft=N&messageType=ComposeMail").contains("name=\"toAddress\""));
        // Index 7 holds the orderHeaderKey value and index 11 the toAddress value; the test
        // changes both below.
        String[] form = {"#action.name", "emailOrder", "#action.namespace", "/order", "messageType", "EmailRequest",
            "orderHeaderKey", "OH100002", "draft", "N", "toAddress", ""};
        String page = b.post("/swc/order/emailOrder.action", form);
        // An empty address fails validation.
        assertTrue(page, page.contains("toAddress: This field is required."));
        form[11] = "boss@acme.example";
        page = b.post("/swc/order/emailOrder.action", form);
        assertTrue(page, page.contains("The order was e-mailed.") && page.contains("to boss@acme.example"));
        // Finds the sent mail by its subject and recipient.
        Element mail = api("getSendMailList", "<SendMail><MessageHeader SubjectText='Order Y100002'><ToAddresses><ToAddress"
                + " EmailID='boss@acme.example'/></ToAddresses></MessageHeader></SendMail>");
        String body = SCXmlUtils.getXpathElement(mail, "SendMail/MessageDetail").getTextContent();
        // The body lists each line with quantity, unit and price, and the order total.
        assertTrue(body, body.contains("LAPTOP-14  1 EACH  899.00") && body.contains("MOUSE-WL") && body.contains("Total 918.99 USD"));
        form[7] = "NO-SUCH-ORDER";
        // An order key that does not exist gives the failure message.
        assertTrue(b.post("/swc/order/emailOrder.action", form).contains("The order could not be e-mailed."));
    }

    @Test
    public void anApproverSeesAnOrderOnHoldWithTheSubmittersNameAndApprovesIt() throws Exception {
        Element held = order("1100", "", "KEYBOARD-USB:1100");
        // Puts an ORDER_APPROVAL_HOLD on the new order, which lists it for the approver.
        api("changeOrder", "<Order OrderHeaderKey='" + held.getAttribute("OrderHeaderKey") + "'><OrderHoldTypes><OrderHoldType"
                + " HoldType='ORDER_APPROVAL_HOLD' Status='1100'/></OrderHoldTypes></Order>");
        Storefront.Browser b = Storefront.signedIn("buyeradmin");
        String page = b.get("/swc/order/approval/approvalList.action?orderByAttribute=OrderDate");
        String no = ">" + held.getAttribute("OrderNo");
        // Searching from the order number on checks that the submitter's name follows that order's
        // entry.
        assertTrue(page, page.contains(no) && page.substring(page.indexOf(no)).contains("Buyer, Bob"));
        // Index 9 holds the ReasonText value.
        String[] form = {"#action.name", "approveOrder", "#action.namespace", "/order/approval", "orderHeaderKey",
            held.getAttribute("OrderHeaderKey"), "holdType", "ORDER_APPROVAL_HOLD", "ReasonText", ""};
        // Approving with an empty reason fails validation.
        assertTrue(b.post("/swc/order/approval/approveOrder.action", form).contains("ReasonText: This field is required."));
        form[9] = "Within budget";
        // Once approved, the order leaves the approval list.
        assertFalse(b.post("/swc/order/approval/approveOrder.action", form).contains(no));
        // buyer1 is not an approver and is refused the list.
        assertTrue(Storefront.signedIn("buyer1").get("/swc/order/approval/approvalList.action").contains("Not Authorized!"));
    }

    @Test
    public void anApproverRejectsAnOrderOnHoldWhichLeavesTheListAndShowsTheRejection() throws Exception {
        Element held = order("1100", "", "MOUSE-WL:1100");
        String key = held.getAttribute("OrderHeaderKey");
        api("changeOrder", "<Order OrderHeaderKey='" + key + "'><OrderHoldTypes><OrderHoldType HoldType='ORDER_APPROVAL_HOLD'"
                + " Status='1100'/></OrderHoldTypes></Order>");
        Storefront.Browser b = Storefront.signedIn("buyeradmin");
        // ApprovalAction=Reject turns the same approve action into a rejection.
        String page = b.post("/swc/order/approval/approveOrder.action", "#action.name", "approveOrder", "#action.namespace",
                "/order/approval", "orderHeaderKey", key, "holdType", "ORDER_APPROVAL_HOLD", "ReasonText", "Not this quarter",
                "ApprovalAction", "Reject");
        assertTrue(page, page.contains("Orders on hold") && !page.contains(">" + held.getAttribute("OrderNo")));
        page = b.get("/swc/order/orderDetails.action?draft=N&orderHeaderKey=" + key);
        // The details show the hold type, the word rejected and the reason.
        assertTrue(page, page.contains("ORDER_APPROVAL_HOLD: rejected, Not this quarter"));
    }

    @Test
    public void aChangeToAPlacedOrderIsPendingOnItsDetailsUntilDiscarded() throws Exception {
        Element placed = order("1100", "", "PAPER-A4:1100");
        String key = placed.getAttribute("OrderHeaderKey");
        // Key of the only line of the new order.
        String line = SCXmlUtils.getXpathElement(placed, "OrderLines/OrderLine").getAttribute("OrderLineKey");
        Storefront.Browser b = Storefront.signedIn("buyer1");
        String page = b.get("/swc/order/orderDetails.action?draft=N&orderHeaderKey=" + key);
        Matcher change = Pattern.compile("id=\"changeOrder\" href=\"(/swc[^\"]*)\"").matcher(page);
        // Captures the link that starts changing the placed order; two PAPER-A4 come to 59.98.
        assertTrue(page, change.find() && page.contains("Total 59.98"));
        // The details link is HTML-escaped in the page, with &amp; between parameters.
        String back = "href=\"/swc/order/orderDetails.action?sfId=DefaultSF&amp;orderHeaderKey=" + key + "&amp;draft=N\"";
        // The captured href is unescaped before it is requested.
        page = b.get(change.group(1).replace("&amp;", "&"));
        assertTrue(page, page.contains(back));
        // Sets the line's quantity to 7 through the cart's line edit action, with draft=N for a
        // placed order.
        page = b.post("/swc/order/draftOrderModifyLineItems.action", "#action.name", "draftOrderModifyLineItems",
                "#action.namespace", "/order", "orderHeaderKey", key, "draft", "N", "orderLineQuantities", "7", "orderLineKeys", line,
                "minLineQuantity", "0.0", "maxLineQuantity", "", "originalDeliveryMethods", "SHP", "selectedDeliveryMethods", "SHP");
        assertTrue(page, page.contains(back) && page.contains("value=\"7\""));
        page = b.get("/swc/order/orderDetails.action?draft=N&orderHeaderKey=" + key);
        // Seven at 59.98 / 2 = 29.99 each gives 209.93; the details now offer discarding the
        // change.
        assertTrue(page, page.contains("Total 209.93") && page.contains("Discard pending changes") && !page.contains(back));
        page = b.post("/swc/order/resetPendingOrder.action", "orderHeaderKey", key);
        // Resetting restores the original total and removes the discard link.
        assertTrue(page, page.contains("Total 59.98") && !page.contains("Discard pending changes"));
    }

    @Test
    public void theSearchQueryTypesMatchAPurchaseOrderNumberExactlyOrByItsStartAndAStatusFromShipped() throws Exception {
        order("1100", "CustomerPONo='PO-QT-1'", "PAPER-LTR:1100");
        // PO-QT-12 starts with PO-QT-1 but is not equal to it, and its order is shipped.
        order("3700", "CustomerPONo='PO-QT-12'", "PAPER-LTR:3700");
        Storefront.Browser b = Storefront.signedIn("buyer1");
        String exact = b.get(SEARCH + "purchaseOrderNumberValue=PO-QT-1");
        String start = b.get(SEARCH + "purchaseOrderNumberValue=PO-QT-1*");
        String shipped = b.get(SEARCH + "purchaseOrderNumberValue=PO-QT-1*&statusSearchFieldName=3700");
        // The exact number finds one order, and the trailing * finds both by their start.
        assertTrue(exact, count(exact, "orderDetails.action") == 1 && count(start, "orderDetails.action") == 2);
        // Adding status 3700 keeps only the shipped order.
        assertTrue(shipped, count(shipped, "orderDetails.action") == 1 && shipped.contains(">Shipped<"));
    }

    @Test
    public void theDownloadShowsCancelledLinesOnlyOfACancelledOrderAndRefusesACartAsAnOrder() throws Exception {
        // An open order with one cancelled line, a wholly cancelled order and a draft cart.
        String open = order("1100", "", "PEN-BLK:1100", "PEN-BLU:9000").getAttribute("OrderHeaderKey");
        String cancelled = order("9000", "", "PEN-BLU:9000").getAttribute("OrderHeaderKey");
        String cart = order("1100", "DraftOrderFlag='Y'", "PEN-BLU:1100").getAttribute("OrderHeaderKey");
        Storefront.Browser b = Storefront.signedIn("buyer1");
        String page = b.get("/swc/order/orderDownload.action?draft=N&orderHeaderKey=" + open);
        // The open order's download leaves out its cancelled line.
        assertTrue(page, page.contains("PEN-BLK") && !page.contains("PEN-BLU"));
        // A cancelled order's download shows its cancelled lines.
        assertTrue(b.get("/swc/order/orderDownload.action?draft=N&orderHeaderKey=" + cancelled).contains("PEN-BLU"));
        page = b.get("/swc/order/orderDownload.action?draft=N&orderHeaderKey=" + cart);
        // Asking for a cart as an order gives the message instead of a download.
        assertTrue(page, page.contains("The order you asked for is a cart."));
    }

    private static int count(String text, String part) {
        // part is used as a regular expression, so its dot matches any character; limit -1 keeps
        // trailing empty strings, so "a,b," split on "," gives 3 parts and a count of 2.
        return text.split(part, -1).length - 1;
    }
}
