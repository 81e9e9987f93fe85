/*
 * Exercises the storefront cart flows end to end through Storefront.Browser, against the server
 * that Storefront.start launches once per class. Most tests sign in as buyer1 and create a named
 * draft order, which later addToCart requests fill. The helpers key and changeQuantities pull
 * hidden field values and line keys out of returned HTML to build follow-up requests. The last two
 * tests bypass HTTP and call protected action methods through small subclasses.
 */
package com.obbenor.webchannel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.order.OrderBaseAction;
import com.obbenor.webchannel.order.OrderLineProcessingBaseAction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

public class CartTest {
    @BeforeClass
    public static void start() throws Exception {
        Storefront.start();
    }

    @Test
    public void aGuestAddsAnItemToANewCartInContextThatTheMiniCartShows() throws Exception {
        Storefront.Browser b = new Storefront.Browser();
        // The GET lands on the draft details page. The total 7.98 is two PEN-BLK at 3.99, and the
        // mini cart counts one line.
        String page = b.get("/swc/order/addToCart.action?productID=PEN-BLK&quantity=2");
        assertTrue(b.url, b.url.contains("/order/draftOrderDetails.action") && page.contains("Guest"));
        assertTrue(page, page.contains("PEN-BLK") && page.contains("<span id=\"total\">7.98</span>"));
        assertTrue(page, page.contains("1 item(s), 7.98 USD"));
        assertTrue(b.get("/swc/order/miniCartDisplay.action").contains("Ballpoint Pens Black"));
    }

    @Test
    public void aGuestsCartIsHandedToTheBuyerWhoSignsInNamedForThem() throws Exception {
        Storefront.Browser b = new Storefront.Browser();
        // Both items are added as a guest, before login.
        b.post("/swc/order/addToCart.action", "productID", "PEN-BLK", "productUOM", "EACH", "quantity", "2");
        b.post("/swc/order/addToCart.action", "productID", "PAPER-A4", "productUOM", "CASE", "quantity", "1");
        String page = b.login("buyer1", "password", false);
        assertEquals(page, 200, b.status);
        // The cart key is taken from the first orderHeaderKey on the page returned by login.
        page = b.get("/swc/order/draftOrderDetails.action?draft=Y&orderHeaderKey=" + key(page, "orderHeaderKey"));
        // The cart now carries the buyer's name and holds both guest items.
        assertTrue(page, page.contains("Cart Cart of Bob Buyer") && page.contains("PEN-BLK") && page.contains("PAPER-A4"));
    }

    @Test
    public void aSecondItemAndAChangedQuantityShowWithTheTotals() throws Exception {
        Storefront.Browser b = buyerWithNewCart("Quantities");
        b.get("/swc/order/addToCart.action?productID=PAPER-A4");
        String page = b.get("/swc/order/addToCart.action?productID=PEN-BLU&quantity=3");
        // 41.96 is 29.99 for PAPER-A4 plus 11.97 for three PEN-BLU.
        assertTrue(page, page.contains("PAPER-A4") && page.contains("PEN-BLU") && page.contains("<span id=\"total\">41.96</span>"));
        page = changeQuantities(b, page, "2", "3");
        // After the change, 2 × 29.99 + 3 × 3.99 = 59.98 + 11.97 = 71.95, still on two lines.
        assertTrue(page, page.contains("<span id=\"total\">71.95</span>") && page.contains("2 item(s), 71.95 USD"));
    }

    @Test
    public void aQuantityOfZeroOrOfLettersGivesTheMessage() throws Exception {
        Storefront.Browser b = buyerWithNewCart("Bad quantities");
        String page = b.get("/swc/order/addToCart.action?productID=PAPER-LTR");
        // The result of this post is not kept, so the quantity 0 below is posted from the original
        // add-to-cart page's form.
        assertTrue(changeQuantities(b, page, "abc").contains("orderLineQuantities: Enter a number."));
        page = changeQuantities(b, page, "0");
        assertTrue(page, page.contains("The least quantity of this item you can order is 1."));
    }

    @Test
    public void aValidCouponAppliesAnUnknownOneIsRefusedAndARemovedOneGoes() throws Exception {
        Storefront.Browser b = buyerWithNewCart("Coupons");
        // Query string naming the cart's draft order, reused by the coupon requests.
        String cart = "orderHeaderKey=" + key(b.get("/swc/order/addToCart.action?productID=MOUSE-WL"), "orderHeaderKey") + "&draft=Y";
        String page = b.post("/swc/order/addCoupon.action?" + cart, "currency", "USD", "couponID", "SAVE10");
        assertTrue(page, page.contains("<p class=\"coupon\">SAVE10"));
        page = b.post("/swc/order/addCoupon.action?" + cart, "currency", "USD", "couponID", "NOPE");
        assertTrue(page, page.contains("The coupon NOPE is not valid."));
        page = b.get("/swc/order/deleteCoupon.action?" + cart + "&currency=USD&deleteCouponID=SAVE10");
        assertFalse(page, page.contains("class=\"coupon\""));
    }

    @Test
    public void aNamedCartIsCreatedCopiedMadeTheCartInContextAndDeleted() throws Exception {
        // nanoTime keeps the name unique, so carts left by earlier runs cannot satisfy the list
        // checks.
        String name = "Cart list " + System.nanoTime();
        Storefront.Browser b = buyerWithNewCart(name);
        String cart = key(b.get("/swc/order/addToCart.action?productID=PEN-BLK"), "orderHeaderKey");
        // Keeps the word in parentheses in the cart's h2 heading, which the copy is expected to
        // name.
        String no = b.get("/swc/order/draftOrderDetails.action?draft=Y&orderHeaderKey=" + cart).replaceAll("(?s).*<h2>Cart [^(]*\\((\\w+)\\).*", "$1");
        // The action fields route the post and sourcepage draftOrderList returns the cart list,
        // where the copy must appear.
        String page = b.post("/swc/order/draftOrderCopy.action", "#action.name", "draftOrderCopy", "#action.namespace", "/order",
                "#sourcepage", "draftOrderList", "OrderHeaderKey", cart);
        assertTrue(page, page.contains(name) && page.contains("Copy of " + no));
        page = b.get("/swc/order/draftOrderMakeCartInContext.action?orderHeaderKey=" + cart);
        // The page returned shows the mini cart link, and its first orderHeaderKey is this cart.
        assertTrue(page, page.contains("miniCartLink") && key(page, "orderHeaderKey").equals(cart));
        page = b.post("/swc/order/draftOrderDelete.action", "#action.name", "draftOrderDelete", "#action.namespace", "/order",
                "#sourcepage", "draftOrderList", "OrderHeaderKey", cart);
        // After the delete, the name no longer appears as element text in the list.
        assertFalse(page, page.contains(">" + name + "<"));
    }

    @Test
    public void anAlternativeItemTakesTheLinesPlaceAndARemovedLineGoes() throws Exception {
        Storefront.Browser b = buyerWithNewCart("Alternatives");
        b.get("/swc/order/addToCart.action?productID=PEN-BLU&quantity=2");
        String page = b.get("/swc/order/addToCart.action?productID=PAD-LEGAL");
        String cart = key(page, "orderHeaderKey");
        // key(page, "orderLineKeys") picks the first line, the PEN-BLU one. The alternative is
        // given as item and UOM joined by :_:.
        page = b.post("/swc/order/addAlternativeItemToCart.action", "#action.name", "addAlternativeItemToCart", "#action.namespace", "/order",
                "orderHeaderKey", cart, "draft", "Y", "orderLineKey", key(page, "orderLineKeys"), "quantity", "2", "alternativeItemIDUOM", "PEN-BLK:_:EACH");
        assertTrue(page, page.contains("PEN-BLK") && !page.contains("PEN-BLU") && page.contains("PAD-LEGAL"));
        // Follows the first delete-line link, after unescaping &amp;.
        Matcher remove = Pattern.compile("href=\"(draftOrderDeleteLineItems[^\"]*)\"").matcher(page);
        remove.find();
        page = b.get("/swc/order/" + remove.group(1).replace("&amp;", "&"));
        assertTrue(page, page.contains("PEN-BLK") && !page.contains("PAD-LEGAL"));
    }

    @Test
    public void theConfiguratorGetsTheLinesModelAndItsConfigurationGoesOnTheLine() throws Exception {
        Storefront.Browser b = buyerWithNewCart("Configured");
        String page = b.get("/swc/order/addToCart.action?productID=LAPTOP-14");
        String line = "orderHeaderKey=" + key(page, "orderHeaderKey") + "&draft=Y&orderLineKey=" + key(page, "orderLineKeys");
        // Punch-in shows the item, its model and the currency.
        assertTrue(b.get("/swc/order/configPunchIn.action?" + line).contains("LAPTOP-14 LAPTOP-14-MODEL (USD)"));
        b.post("/swc/order/configPunchOut.action?" + line, "configXML", "<Memory>32 GB</Memory>");
        page = b.get("/swc/order/configPunchIn.action?" + line);
        // The posted configuration is shown HTML-escaped in the textarea on the next punch-in.
        assertTrue(page, page.contains("&lt;Memory&gt;32 GB&lt;/Memory&gt;</textarea>"));
    }

    @Test
    public void cartsAreSearchedByTheirDate() throws Exception {
        // today uses the MM/dd/yyyy form that the search accepts.
        String name = "Searched " + System.nanoTime(), today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        Storefront.Browser b = buyerWithNewCart(name);
        assertTrue(b.get("/swc/order/draftOrderAdvancedSearch.action").contains("(M/D/YYYY)"));
        assertTrue(b.get("/swc/order/draftOrderList.action?submittedTSFrom=" + today).contains(">" + name + "<"));
        // A range lying wholly in the past leaves out the cart created now.
        assertFalse(b.get("/swc/order/draftOrderList.action?submittedTSFrom=05/01/2024&submittedTSTo=05/31/2024").contains(name));
    }

    @Test
    public void aNoteAddedToTheCartIsListed() throws Exception {
        Storefront.Browser b = buyerWithNewCart("Notes");
        String cart = key(b.get("/swc/order/addToCart.action?productID=PEN-BLK"), "orderHeaderKey");
        String page = b.post("/swc/order/addOrderNote.action", "orderHeaderKey", cart, "draft", "Y", "noteText", "Leave at reception");
        // The note is listed with the user ID in parentheses.
        assertTrue(page, page.contains("Leave at reception (buyer1)"));
    }

    @Test
    public void anOrderOpenedAsACartGivesTheDraftFlagMessage() throws Exception {
        Storefront.Browser b = new Storefront.Browser();
        b.login("buyer1", "password", false);
        // OH100001 is an order, not a draft, so opening it with draft=Y yields the message.
        String page = b.get("/swc/order/draftOrderDetails.action?orderHeaderKey=OH100001&draft=Y");
        assertTrue(page, page.contains("The cart you asked for is an order"));
    }

    @Test
    public void meMashupsOfADraftAreRenamedAndAMissingDraftFlagFails() {
        Mashups m = new Mashups();
        // With draft Y, a me_ mashup ID gets _draft appended; with N it is unchanged.
        assertEquals("me_draftOrderDetails_draft", m.id("Y", "me_draftOrderDetails"));
        assertEquals("me_draftOrderDetails", m.id("N", "me_draftOrderDetails"));
        // IDs without the me_ prefix pass unchanged, even with a null draft flag.
        assertEquals("draftOrderCopy", m.id(null, "draftOrderCopy"));
        try {
            m.id(null, "me_draftOrderDetails");
            fail();
        } catch (RuntimeException expected) {
            // no draft flag: no mashup to choose
        }
    }

    @Test
    public void bundleComponentsGoUnderTheirTopLineAndCancelledLinesAreLeftOut() throws Exception {
        // P is a kit; C1 hangs under P and C2 under C1; R has no kit lines; X has MaxLineStatus
        // 9000, which the test expects to be left out.
        Lines l = new Lines("<Order><OrderLines>"
                + "<OrderLine OrderLineKey='P'><Item ItemID='PC'/><KitLines NumberOfKitLines='1'/></OrderLine>"
                + "<OrderLine OrderLineKey='C1'><Item ItemID='DISK'/><BundleParentLine OrderLineKey='P'/></OrderLine>"
                + "<OrderLine OrderLineKey='C2'><Item ItemID='SCREW'/><BundleParentLine OrderLineKey='C1'/></OrderLine>"
                + "<OrderLine OrderLineKey='R'><Item ItemID='PEN'/><KitLines NumberOfKitLines='0'/></OrderLine>"
                + "<OrderLine OrderLineKey='X' MaxLineStatus='9000'><Item ItemID='INK'/><KitLines/></OrderLine>"
                + "</OrderLines></Order>");
        assertEquals("[P, R]", keys(l.getMajorLineElements()));
        // C2 is gathered under P although its direct parent is C1.
        assertEquals("[C1, C2]", keys(l.getMinorLineElements("P")));
        // Only the kit line P is in the map of lines with sublines.
        assertTrue(l.getHasSublineMap().containsKey("P") && !l.getHasSublineMap().containsKey("R"));
    }

    /**
     * Signs in as buyer1 and creates a draft order with the given name; the tests expect later
     * addToCart requests to fill that cart.
     */
    private static Storefront.Browser buyerWithNewCart(String name) throws Exception {
        Storefront.Browser b = new Storefront.Browser();
        b.login("buyer1", "password", false);
        b.post("/swc/order/draftOrderCreate.action", "orderName", name);
        return b;
    }

    /** Posts the cart page's form with the quantities given for its first lines. */
    private static String changeQuantities(Storefront.Browser b, String cartPage, String... quantities) throws Exception {
        // Copies the routing and cart fields from the page's hidden inputs, using the first match
        // for each name.
        List<String> fields = new ArrayList<String>();
        for (String f : new String[] {"#action.name", "#action.namespace", "orderHeaderKey", "draft"}) {
            fields.add(f);
            fields.add(key(cartPage, f));
        }
        // Each quantity takes the next orderLineKeys field in page order; more quantities than
        // lines make group throw IllegalStateException.
        Matcher m = Pattern.compile("name=\"orderLineKeys\" value=\"(\\w+)\"").matcher(cartPage);
        for (String q : quantities) {
            m.find();
            // Per-line fields sent with every quantity: minimum 0, an empty maximum, and SHP for
            // both delivery methods.
            for (String f : new String[] {"orderLineKeys", m.group(1), "orderLineQuantities", q, "minLineQuantity", "0",
                    "maxLineQuantity", "", "originalDeliveryMethods", "SHP", "selectedDeliveryMethods", "SHP"}) {
                fields.add(f);
            }
        }
        return b.post("/swc/order/draftOrderModifyLineItems.action", fields.toArray(new String[0]));
    }

    /** The value of the page's first field of that name, or of that parameter in its first link. */
    private static String key(String page, String name) {
        // The first alternative matches a field's value attribute; the second matches name=word in
        // a URL. Whichever alternative matched first supplies the result.
        Matcher m = Pattern.compile("name=\"" + Pattern.quote(name) + "\" value=\"([^\"]*)\"|" + name + "=(\\w+)").matcher(page);
        assertTrue(name, m.find());
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    private static String keys(List<Element> lines) {
        List<String> keys = new ArrayList<String>();
        for (Element e : lines) {
            keys.add(e.getAttribute("OrderLineKey"));
        }
        return keys.toString();
    }

    /**
     * Exposes OrderBaseAction's draft-dependent mashup ID choice: setDraft is called first, then
     * the ID is fixed up.
     */
    static class Mashups extends OrderBaseAction {
        String id(String draft, String mashupId) {
            setDraft(draft);
            return fixUpMashupIDForMultiEndpoint(mashupId);
        }
    }

    static class Lines extends OrderLineProcessingBaseAction {
        /**
         * Installs the XML as the output document and runs the line processing on it directly,
         * with no request.
         */
        Lines(String order) throws Exception {
            setOutputDocument(SCXmlUtils.createFromString(order));
            processOrderLines();
        }

        @Override
        protected String getOrderDetailsMashupName() {
            return "me_draftOrderDetails";
        }
    }
}
