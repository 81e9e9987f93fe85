/*
 * Drives the checkout steps of the storefront web application end to end as the signed-in buyer1.
 * Each test first makes a draft order through the createOrder API with cart(), which keeps its
 * OrderHeaderKey in key. It then walks the checkout actions with get() and post(), which send that
 * key and draft=Y on every request. Assertions read the returned HTML and the URL the browser
 * ended on after redirects. Storefront.start() runs once per class, login() makes a new
 * Storefront.Browser before each test, and pay() and card() build payment forms on top of post().
 */
package com.obbenor.webchannel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.utilities.PaymentUtil;
import com.yantra.interop.japi.YIFClientFactory;

import java.net.URL;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

public class CheckoutTest {
    /**
     * Field names and values alternate in the array, so it can be passed unchanged as the fields
     * of a post; addressLine2 is sent empty.
     */
    private static final String[] HQ = {"addressId", "ACME-HQ", "firstName", "Accounts", "lastName", "Payable",
        "addressLine1", "100 Main Street", "addressLine2", "", "city", "Springfield", "state", "NJ", "zipCode", "07081", "country", "US"};
    private static final String[] WH = {"addressId", "ACME-WH", "firstName", "Receiving", "lastName", "Dock",
        "addressLine1", "25 Industrial Road", "addressLine2", "", "city", "Newark", "state", "NJ", "zipCode", "07105", "country", "US"};

    /**
     * Signed in again by login() before each test.
     */
    private Storefront.Browser b;
    /**
     * OrderHeaderKey of the cart the running test made; only cart() sets it, so every test that
     * calls get or post calls cart() first.
     */
    private String key;

    @BeforeClass
    public static void start() throws Exception {
        Storefront.start();
    }

    @Before
    public void login() throws Exception {
        b = new Storefront.Browser();
        // The third argument is false here, while LoginTest passes true when it checks the
        // remember-me cookie.
        b.login("buyer1", "password", false);
    }

    // A cart of buyer1's own for one test, lines given as ItemID:DeliveryMethod:quantity[:ShipNode]; without a BillToID it
    // is not the cart in context of buyer1's sessions.
    private Element cart(String carrier, String... lines) {
        // The order XML is built by string concatenation, so a quote in a carrier or line value
        // would break it; CarrierServiceCode is written even when empty, which the committed-date
        // test relies on.
        StringBuilder x = new StringBuilder("<Order EnterpriseCode='DefaultSF' DocumentType='0001' DraftOrderFlag='Y' AuthorizedClient='Web'"
            + " CustomerContactID='buyer1' OrderName='Checkout test' CarrierServiceCode='" + carrier + "'><PriceInfo Currency='USD'/><OrderLines>");
        for (String l : lines) {
            String[] p = l.split(":");
            // Line "PAPER-A4:PICK:2:STORE1" gives DeliveryMethod PICK, OrderedQty 2 and ShipNode
            // STORE1; a line with only three parts gets ShipNode ''.
            x.append("<OrderLine DeliveryMethod='" + p[1] + "' OrderedQty='" + p[2] + "' ShipNode='" + (p.length > 3 ? p[3] : "")
                + "'><Item ItemID='" + p[0] + "'/></OrderLine>");
        }
        // The root Order element of the answer carries OrderHeaderKey, OrderNo and the OrderLines
        // with their keys, which the tests read.
        Element o = YIFClientFactory.getInstance().invoke("createOrder", SCXmlUtils.createFromString(x + "</OrderLines></Order>")).getDocumentElement();
        key = o.getAttribute("OrderHeaderKey");
        return o;
    }

    private String get(String action, String... more) throws Exception {
        // The get("LineLevelISPU", "zipCode", "07081") call builds
        // /swc/order/LineLevelISPU.action?orderHeaderKey=<key>&draft=Y&zipCode=07081; values are
        // not URL-encoded.
        StringBuilder q = new StringBuilder("/swc/order/" + action + ".action?orderHeaderKey=" + key + "&draft=Y");
        // The extra arguments are read in name/value pairs, so an odd count throws at more[i + 1].
        for (int i = 0; i < more.length; i += 2) {
            q.append('&').append(more[i]).append('=').append(more[i + 1]);
        }
        return b.get(q.toString());
    }

    private String post(String action, String[] fields, String... more) throws Exception {
        // Room for the two fixed pairs, then fields, then more, in that order; card() passes 18 HQ
        // entries plus 16 card entries, and pay adds 4, giving 42.
        String[] all = new String[4 + fields.length + more.length];
        System.arraycopy(new String[] {"orderHeaderKey", key, "draft", "Y"}, 0, all, 0, 4);
        System.arraycopy(fields, 0, all, 4, fields.length);
        System.arraycopy(more, 0, all, 4 + fields.length, more.length);
        return b.post("/swc/order/" + action + ".action", all);
    }

    private String pay(String... fields) throws Exception {
        // The #action.name and #action.namespace pairs name the action that handles the submitted
        // form.
        return post("saveOrderPayment", fields, "#action.name", "saveOrderPayment", "#action.namespace", "/order");
    }

    private String card(String number) throws Exception {
        // The postal fields come from HQ, and the card number is sent as creditCardToken.
        return pay(concat(HQ, "messageType", "AddOrEditPayment", "paymentType", "CREDIT_CARD", "creditCardType", "VISA",
            "creditCardToken", number, "creditCardName", "Bob Buyer", "creditCardExpMonth", "12", "creditCardExpYear", "2030"));
    }

    private static String[] concat(String[] a, String... b) {
        // The entries of a come first, then those of b; neither input is changed.
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Test
    public void theSoldToShipToAndBillToStepsShowAndSaveTheSeedAddresses() throws Exception {
        cart("GROUND", "ENVELOPE-10:SHP:2", "MARKER-SET:SHP:3");
        String page = get("getOrderSoldToAddress");
        // The sold-to step lists the address with id ACME-HQ but not the one with id ACME-WH.
        assertTrue(page, page.contains("ACME-HQ:") && !page.contains("ACME-WH:"));
        page = post("saveOrderSoldToAddress", HQ);
        // Saving the sold-to address redirects to the ship-to step, which offers both book
        // addresses.
        assertTrue(b.url, b.url.contains("getOrderShipToAddress"));
        assertTrue(page, page.contains("ACME-WH:") && page.contains("BUYER1-OFFICE:"));
        post("saveOrderShipToAddress", WH);
        assertTrue(b.url, b.url.contains("shippingOption"));
        // The rendered address joins its parts with two spaces.
        assertTrue(get("getOrderShipToAddress").contains("Receiving Dock  25 Industrial Road  Newark"));
        post("saveOrderBillToAddress", HQ);
        // Saving the bill-to address comes back to the bill-to page.
        assertTrue(b.url, b.url.contains("getOrderBillToAddress"));
        assertTrue(get("getOrderSoldToAddress").contains("<p id=\"current\">Accounts Payable  100 Main Street  Springfield NJ 07081"));
    }

    @Test
    public void twoLinesShipToANewlyTypedAddressAndOneOfTheBook() throws Exception {
        Element o = cart("GROUND", "ENVELOPE-10:SHP:2", "MARKER-SET:SHP:3");
        // An address typed in full with no addressId becomes the ship-to address of the whole
        // order.
        post("saveOrderShipToAddress", new String[] {"firstName", "Kim", "lastName", "Lee", "addressLine1", "42 Harbor Lane",
            "city", "Hoboken", "state", "NJ", "zipCode", "07030", "country", "US"});
        assertTrue(get("getOrderShipToAddress").contains("<p id=\"current\">Kim Lee  42 Harbor Lane  Hoboken NJ 07030 US"));
        // XPath positions start at 1, so OrderLine[2] is the MARKER-SET line; it alone gets the WH
        // address.
        post("saveOrderLineShippingAddress", WH, "orderLineKey", SCXmlUtils.getXpathAttribute(o, "OrderLines/OrderLine[2]/@OrderLineKey"));
        assertTrue(b.url, b.url.contains("getLineLevelShippingInfo"));
        String page = get("getLineLevelShippingInfo");
        // (?s) lets .* cross newlines, and the order of the parts requires ENVELOPE-10 with the
        // typed address to come before MARKER-SET with the WH address.
        assertTrue(page, page.matches("(?s).*ENVELOPE-10.*Kim Lee 42 Harbor Lane.*MARKER-SET.*Receiving Dock 25 Industrial Road.*"));
    }

    @Test
    public void shippingOptionsListTheSeedCarriersAndSaveOne() throws Exception {
        cart("GROUND", "PEN-BLK:SHP:1");
        String page = get("shippingOption");
        assertTrue(page, page.contains(">Ground (5-7 days)<") && page.contains(">Second Day Air<") && page.contains(">Next Day Air<"));
        post("saveShippingOption", new String[] {"orderCarrierServiceCode", "NEXTDAY"});
        assertTrue(b.url, b.url.contains("getOrderBillToAddress"));
        assertTrue(get("shippingOption").contains("selected=\"selected\">Next Day Air"));
    }

    @Test
    public void inStorePickupListsTheSeedStoreForAZipCode() throws Exception {
        cart("GROUND", "PAPER-A4:PICK:2", "PEN-BLU:SHP:1");
        String page = get("LineLevelISPU", "zipCode", "07081");
        assertTrue(page, page.contains("Springfield Store: 12 Market Street") && page.contains("value=\"STORE1\">Springfield Store (In stock)"));
        // Only the line to pick up is listed; the shipped PEN-BLU line is only mentioned as
        // shipped.
        assertTrue(page, page.contains("PAPER-A4 x 2") && !page.contains("PEN-BLU x") && page.contains("other items of the order are shipped"));
        // Captures the hidden lineKeys and pickupDates values the page offers, so the save posts
        // back exactly what was shown.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"lineKeys\" value=\"([^\"]*)\"(?s).*name=\"pickupDates\" value=\"([^\"]*)\"").matcher(page);
        assertTrue(page, m.find());
        // originalShipNodes is empty because the line was created without a ship node.
        post("LineLevelISPUSave", new String[] {"lineKeys", m.group(1), "deliveryMethods", "PICK", "myPickupStores", "STORE1", "pickupDates", m.group(2),
            "originalShipNodes", "", "originalPickupDates", ""});
        // Today's date in the JVM's default time zone, in the form the summary prints.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        page = get("draftOrderSummary");
        // The summary's layout puts a newline and eight spaces between the store and the date.
        assertTrue(page, page.contains("pick up at STORE1\n        " + today));
    }

    @Test
    public void aCreditCardWithABadNumberGivesTheCodesMessageAndAGoodOneIsSaved() throws Exception {
        cart("GROUND", "PEN-BLK:SHP:1");
        // The first number fails validation and the page shows the field's message.
        assertTrue(card("4111111111111112").contains("creditCardToken: The credit card number is not valid."));
        card("4111111111111111");
        // The accepted card redirects to the order summary.
        assertTrue(b.url, b.url.contains("draftOrderSummary"));
        assertTrue(get("getOrderBillToAddress").contains("VISA 1111"));
    }

    @Test
    public void theSummaryShowsTheOrderAndPlacingItConfirmsIt() throws Exception {
        // The order number is kept to check the confirmation text after placing.
        String no = cart("2DAY", "PAPER-A4:SHP:2", "PEN-BLK:SHP:1").getAttribute("OrderNo");
        pay("messageType", "AddOrEditPayment", "paymentType", "CUSTOMER_ACCOUNT", "paymentOnPB", "true", "customerPaymentKey", "ACME-PM-1",
            "displayCustomerAccountNo", "1001");
        String page = get("draftOrderSummary");
        // Two PAPER-A4 lines come to 59.98, and the summary total of 63.97 is also the total the
        // confirmation states.
        assertTrue(page, page.contains("<td>PAPER-A4</td>") && page.contains("<td>59.98</td>") && page.contains("total 63.97 USD"));
        assertTrue(page, page.contains("CUSTOMER_ACCOUNT  1001"));
        page = post("placeOrder", new String[0]);
        assertTrue(page, page.contains("Your order <b>" + no + "</b> is placed; its total is\n  63.97."));
        // Once placed, the key no longer names a cart, so the draft summary says so.
        assertTrue(get("draftOrderSummary").contains("The cart you asked for is an order"));
    }

    @Test
    public void theGiftCardBalanceIsVerified() throws Exception {
        cart("GROUND", "PEN-BLK:SHP:1");
        // The exact text, with a newline after PASS, is the balance answer for the first card
        // number.
        assertTrue(get("verifyStoreValueCardPayment", "svcNo", "6035710000001234").contains(">PASS\n: 25.00"));
        assertTrue(get("verifyStoreValueCardPayment", "svcNo", "6035710000009999").contains("This gift card has no balance left."));
    }

    @Test
    public void chargeSequencesFollowTheChargeOrderOfThePaymentTypes() throws Exception {
        cart("GROUND", "PEN-BLK:SHP:1");
        card("4111111111111111");
        // The customer account is added after the card.
        pay("messageType", "AddOrEditPayment", "paymentType", "CUSTOMER_ACCOUNT", "paymentOnPB", "true", "customerPaymentKey", "ACME-PM-1");
        String page = get("getOrderBillToAddress");
        // customer accounts are charged before credit cards, whatever the order they were added in
        assertTrue(page, page.matches("(?s).*VISA 1111</td>\\s*<td>charged 2.*1001</td>\\s*<td>charged 1.*"));
    }

    @Test
    public void committedDatesAreBoundOnlyWhenTheLinesHaveACarrierService() throws Exception {
        // An empty carrier code gives a cart whose line has no carrier service.
        cart("", "PEN-BLK:SHP:1");
        String page = get("draftOrderSummary");
        // The summary redirects to the shipping option step with a message naming the item.
        assertTrue(b.url, b.url.contains("shippingOption") && page.contains("Choose a shipping method for item PEN-BLK."));
        post("saveShippingOption", new String[] {"orderCarrierServiceCode", "2DAY"});
        // 2 * 86400000 ms is two days ahead, formatted like the summary's arrival date.
        String in2Days = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 2 * 86400000L));
        assertTrue(get("draftOrderSummary").contains("arrives " + in2Days));
    }

    @Test
    public void onlyLinesToPickUpGoToThePickupStepAndALineShippedAgainLosesItsStore() throws Exception {
        // The PAPER-A4 line is created already set to pick up at STORE1.
        Element o = cart("GROUND", "PAPER-A4:PICK:2:STORE1", "PEN-BLU:SHP:1");
        assertTrue(get("LineLevelISPU").contains("PAPER-A4 x 2"));
        assertTrue(get("draftOrderSummary").contains("pick up at STORE1"));
        // Switches the first line to SHP; originalShipNodes tells the action the store it had.
        post("LineLevelISPUSave", new String[] {"lineKeys", SCXmlUtils.getXpathAttribute(o, "OrderLines/OrderLine[1]/@OrderLineKey"),
            "deliveryMethods", "SHP", "myPickupStores", "STORE1", "pickupDates", "", "originalShipNodes", "STORE1", "originalPickupDates", ""});
        // The shipped line no longer carries the store anywhere on the summary.
        assertFalse(get("draftOrderSummary").contains("STORE1"));
        get("LineLevelISPU");
        // With no line left to pick up, the pick-up step redirects to the sold-to step.
        assertTrue(b.url, b.url.contains("getOrderSoldToAddress"));
    }

    @Test
    public void thePaymentServerIsAvailableWhenItsStatusPageAnswers() throws Exception {
        // Host and port of the running server are taken from the URL of the page reached after
        // login.
        URL here = new URL(b.url);
        // The payment status check reads its address from the yfs.ssdcs.url system property; here
        // it points at a path of the same server.
        System.setProperty("yfs.ssdcs.url", new URL(here, "/swc/ssdcs").toString());
        assertTrue(PaymentUtil.isPaymentServerAvailable(null));
        // A path that does not exist on the server makes the check answer false.
        System.setProperty("yfs.ssdcs.url", new URL(here, "/swc/no-such-server").toString());
        assertFalse(PaymentUtil.isPaymentServerAvailable(null));
        // Cleared so the property does not stay set for the tests that run later.
        System.clearProperty("yfs.ssdcs.url");
    }
}
