/*
 * Integration tests that drive the web app through HTTP and check its answers by substring, plus a
 * few direct calls to breadcrumb and deformatting helpers. Start runs before any test because each
 * Browser builds its URLs from the base that Storefront.start sets. Most HTTP tests open a fresh
 * Browser signed in as buyer1, so no cookies or sort state carry over between tests. Tests that
 * click through pages pass each page to link, which returns the next path to request; the order
 * list is read back through orderNos.
 */
package com.obbenor.webchannel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenor.webchannel.TestContexts;
import com.obbenor.webchannel.common.Breadcrumb;
import com.obbenor.webchannel.common.BreadcrumbHelper;
import com.obbenor.webchannel.utilities.WCDataDeFormatHelper;
import com.obbenor.ui.web.framework.context.SCUIContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

public class SharedTest {
    @BeforeClass
    public static void start() throws Exception {
        // Returns at once if the server is already running, so every test class that calls it
        // shares one server in the JVM.
        Storefront.start();
    }


    /** The link of the page whose text (a column header's with its sort mark) it is, unescaped. */
    private static String link(String page, String text) {
        // The anchor text must match exactly, optionally followed by a space and one of the two
        // sort marks &#9650; or &#9660;. So "Price" finds the header both before and after it has
        // been sorted.
        Matcher m = Pattern.compile("href=\"(/swc/[^\"]*)\">" + Pattern.quote(text) + "( &#96[56]0;)?</a>").matcher(page);
        // Fails with the whole page as the message, so group(1) below is only reached on a match.
        assertTrue(text + " in " + page, m.find());
        // The HTML attribute writes '&' as &amp;, and the Browser needs the raw query string.
        // Other entities are left as they are.
        return m.group(1).replace("&amp;", "&");
    }

    /** The address form of the customer profile, checked field by field by the AJAX validation. */
    private static String ajax(Storefront.Browser b, String email, String phone) throws Exception {
        // The generic AJAX action is told, by #action.name and #action.namespace, which action's
        // field checks to run. Browser.post URL-encodes each value, so the apostrophe, '&' and '#'
        // in the fixed fields reach the server as typed.
        return b.post("/swc/common/AjaxValidatedJson.action", "#action.name", "updateCustomerAddress",
                "#action.namespace", "/profile/org", "customerId", "ACME", "firstName", "O'Brien & Sons", "addressLine1",
                "12 Main St., Apt #4", "city", "Springfield", "zipCode", "07081-1234", "country", "US",
                "emailId", email, "dayPhone", phone);
    }

    @Test
    public void theAjaxValidationOfAnAddressFormAnswersTheFieldErrorsAsJson() throws Exception {
        Storefront.Browser b = Storefront.signedIn("buyer1");
        String json = ajax(b, "kim.kid+orders@acme.example", "(973) 555-0100");
        // After trimming, the JSON must be exactly an empty list with count 0. Any error on the
        // fixed fields would break this too.
        assertEquals(json, "{\"count\":0,\"list\":[]}", json.trim());
        // An e-mail with nothing after '@' and a six-character phone must give exactly two errors,
        // one for each field.
        json = ajax(b, "kim.kid@", "555-01");
        assertTrue(json, json.contains("\"count\":2") && json.contains("\"fieldName\":\"emailId\"")
                && json.contains("Enter a valid e-mail address.") && json.contains("\"fieldName\":\"dayPhone\""));
    }

    @Test
    public void theAjaxValidationOfTheUsersContactFormNamesAnEmptyRequiredField() throws Exception {
        // Only firstName is blank, so exactly one error, naming it.
        String json = Storefront.signedIn("buyer1").post("/swc/common/AjaxValidatedJson.action", "#action.name", "saveUserInfo",
                "#action.namespace", "/profile/user", "firstName", "", "lastName", "Buyer");
        assertTrue(json, json.contains("\"count\":1") && json.contains("\"fieldName\":\"firstName\"")
                && json.contains("This field is required."));
    }

    @Test
    public void anAddressIsCheckedAgainstTheStoresZipCodes() throws Exception {
        Storefront.Browser b = Storefront.signedIn("buyer1");
        // renderPersonInfo is URL-encoded PersonInfo XML with AddressLine1 and City attributes.
        // With editAddressTabIndexStart=5 the page must give addressLine1 tabindex 8.
        String page = b.get("/swc/common/editableAddress.action?renderPersonInfo="
                + "%3CPersonInfo%20AddressLine1%3D%22100%20Main%20Street%22%20City%3D%22Springfield%22%2F%3E&editAddressTabIndexStart=5");
        assertTrue(page, page.contains("name=\"addressLine1\"") && page.contains("value=\"100 Main Street\" tabindex=\"8\"")
                && page.contains("/swc/common/verifyAddress.action"));
        page = b.post("/swc/common/verifyAddress.action", "addressLine1", "100 Main Street", "city", "Springfield",
                "state", "NJ", "zipCode", "07081", "country", "US");
        // The verified address is echoed as escaped XML, so its quotes appear as &quot;.
        assertTrue(page, page.contains("The address is verified.") && page.contains("Status=&quot;VERIFIED&quot;"));
        // The same zip with a different city is not verified, and the page names the city and
        // state the zip belongs to.
        page = b.post("/swc/common/verifyAddress.action", "addressLine1", "100 Main Street", "city", "Newark",
                "state", "NJ", "zipCode", "07081", "country", "US");
        assertTrue(page, page.contains("The zip code 07081 is in Springfield, NJ."));
    }

    @Test
    public void theCatalogListShowsItsTrailAndSortsByAColumnHeaderWithinIt() throws Exception {
        Storefront.Browser b = Storefront.signedIn("buyer1");
        // Clicks two links in turn, each found on the page the previous click returned: first the
        // category link, then the link that opens the filtered list.
        String page = b.get(link(b.get(link(b.get("/swc/catalog/navigate.action"), "Technology")), "Northbook"));
        // The navigate crumb links back with its catalog path URL-encoded. The current page,
        // filter, comes after &gt; as plain text.
        String trail = "path=%2FDefaultSFCatalog%2FTech\">navigate</a> &gt; filter</p>";
        assertTrue(page, page.contains("id=\"breadcrumb\"><a href=\"/swc/catalog/navigate.action?") && page.contains(trail));
        // The first click sorts ascending. MOUSE-WL stays absent and the trail is unchanged, so
        // the sort keeps the filter.
        page = b.get(link(page, "Price"));
        assertTrue(page, page.indexOf(">MONITOR-24<") < page.indexOf(">LAPTOP-14<") && !page.contains(">MOUSE-WL<")
                && page.contains("Price &#9650;") && page.contains(trail));
        // The link is read from the already sorted page, so this second click reverses the order
        // and shows the other mark.
        page = b.get(link(page, "Price"));
        assertTrue(page, page.indexOf(">LAPTOP-14<") < page.indexOf(">MONITOR-24<") && !page.contains(">MOUSE-WL<")
                && page.contains("Price &#9660;"));
    }

    /** The order numbers of the page's list, in the order shown. */
    private static List<String> orderNos(String page) {
        List<String> nos = new ArrayList<String>();
        // Picks the text of links whose href ends in draft=N and whose text is Y followed by
        // digits. find() walks the page from the top, so the list keeps the order shown.
        for (Matcher m = Pattern.compile("draft=N\">(Y\\d+)<").matcher(page); m.find();) {
            nos.add(m.group(1));
        }
        return nos;
    }

    @Test
    public void theOrderHistoryShowsItsTrailAndSortsByAColumnHeader() throws Exception {
        Storefront.Browser b = Storefront.signedIn("buyer1");
        String page = b.get("/swc/order/orderList.action");
        // Before any sort the trail is a single plain-text crumb with no link.
        assertTrue(page, page.contains("id=\"breadcrumb\">Order history</p>"));
        page = b.get(link(page, "OrderNo"));
        List<String> nos = orderNos(page);
        List<String> sorted = new ArrayList<String>(nos);
        // Sorts a copy so that it can be compared with the list as shown. Strings compare
        // character by character.
        Collections.sort(sorted);
        assertEquals(page, sorted, nos);
        assertTrue(page, nos.get(0).equals("Y100001") && page.contains("OrderNo &#9650;")
                && page.contains("id=\"breadcrumb\">Order history</p>"));
        page = b.get(link(page, "OrderNo"));
        nos = orderNos(page);
        sorted = new ArrayList<String>(nos);
        Collections.sort(sorted, Collections.reverseOrder());
        assertEquals(page, sorted, nos);
        assertTrue(page, page.contains("OrderNo &#9660;"));
    }

    @Test
    public void aScriptInAParameterIsRefusedAndOrdinaryValuesPass() throws Exception {
        Storefront.Browser b = Storefront.signedIn("buyer1");
        // The URL-encoded script tag is refused with status 400. The error page names the
        // parameter.
        String page = b.get("/swc/catalog/newSearch.action?searchTerm=%3Cscript%3Ealert(1)%3C%2Fscript%3E");
        assertEquals(400, b.status);
        assertTrue(page, page.contains("HTTP parameter value (Name:searchTerm)"));
        // The script tag here sits inside an attribute of the XML parameter, and it is refused as
        // well.
        b.get("/swc/common/editableAddress.action?renderPersonInfo=%3CPersonInfo%20City%3D%22%3Cscript%3E%22%2F%3E");
        assertEquals(400, b.status);
        // %25, '+' and %26 decode to a percent sign, spaces and an ampersand. Such ordinary text
        // passes with 200.
        b.get("/swc/catalog/newSearch.action?searchTerm=50%25+off+A4+%26+letter");
        assertEquals(200, b.status);
    }

    @Test
    public void aGuestAskingForTheOrderHistoryLogsInAndLandsOnIt() throws Exception {
        // A new Browser has no cookies, so the request arrives as a guest.
        Storefront.Browser b = new Storefront.Browser();
        // After the redirects are followed, the page shown is the login form.
        String page = b.get("/swc/order/orderList.action?orderByAttribute=OrderNo");
        assertTrue(page, page.contains("name=\"UserId\""));
        page = b.login("buyer1", "password", false);
        // url is the last address requested after all redirects. Logging in must lead back to the
        // order list with its query string kept.
        assertTrue(b.url, b.url.contains("/swc/order/orderList.action?orderByAttribute=OrderNo"));
        assertTrue(page, page.contains("Order history") && page.contains(">Y100001<"));
    }

    /**
     * params alternate key and value. An odd count throws ArrayIndexOutOfBoundsException at
     * params[i + 1]. Every crumb gets the namespace /catalog.
     */
    private static Breadcrumb crumb(String action, String group, String... params) {
        Map<String, String> p = new HashMap<String, String>();
        for (int i = 0; i < params.length; i += 2) {
            p.put(params[i], params[i + 1]);
        }
        Breadcrumb bc = new Breadcrumb("/catalog", action, p);
        bc.setGroup(group);
        return bc;
    }

    @Test
    public void aBreadcrumbStringGivesBackItsCrumbs() {
        List<Breadcrumb> trail = new ArrayList<Breadcrumb>();
        trail.add(crumb("navigate", "nav", "path", "/DefaultSFCatalog/Paper"));
        trail.get(0).setRoot(true);
        trail.get(0).setDisplayName("Paper & pads");
        // This crumb has a key with '#', a value that contains '=', and a blank value. The second
        // round trip checks how these travel.
        trail.add(crumb("search", null, "searchTerm", "copy paper", "#action.name", "search", "expr", "a=b", "empty", " "));
        trail.add(crumb("filter", null, "facet", "Brightline"));
        // With 1 the result holds only the root crumb and the filter crumb; the search crumb at
        // index 1 does not come back.
        List<Breadcrumb> back = BreadcrumbHelper.extractBreadcrumb(BreadcrumbHelper.serializeBreadcrumb(trail, 1));
        assertEquals(2, back.size());
        Breadcrumb first = back.get(0);
        assertTrue(first.isRoot() && "Paper & pads".equals(first.getDisplayName()) && "nav".equals(first.getGroup()));
        assertEquals("/catalog", first.getNameSpace());
        // The one param comes back as a single map entry, so toString shows exactly one pair.
        assertEquals("{path=/DefaultSFCatalog/Paper}", first.getParams().toString());
        assertEquals("filter", back.get(1).getAction());
        // '#' of a key travels as char 20, a value keeps only its text up to a further '=', blank values are left out
        back = BreadcrumbHelper.extractBreadcrumb(BreadcrumbHelper.serializeBreadcrumb(trail, 1, 1, -1));
        // With these arguments the first crumb returned is the search crumb. Of its four params
        // only three survive, because the blank one is dropped.
        Map<?, ?> p = back.get(0).getParams();
        assertEquals(3, p.size());
        assertEquals("copy paper", p.get("searchTerm"));
        assertEquals("search", p.get("\u0014action.name"));
        assertEquals("a", p.get("expr"));
        // An empty trail serializes to the empty string, not to a separator or null.
        assertEquals("", BreadcrumbHelper.serializeBreadcrumb(new ArrayList<Breadcrumb>()));
    }

    @Test
    public void formattedValuesAreDeformattedByTheirAttributesDataType() {
        SCUIContext ctx = TestContexts.buyer(TestContexts.session()).getSCUIContext();
        // The grouping comma and the trailing zero are removed, giving 1234.5.
        assertEquals("1234.5", WCDataDeFormatHelper.getDeformattedString("UnitPrice", "1,234.50", ctx));
        assertEquals("12000", WCDataDeFormatHelper.getDeformattedString("MaximumRecords", "12,000", ctx));
        // A value that does not parse as its type comes back unchanged.
        assertEquals("12,0x", WCDataDeFormatHelper.getDeformattedString("MaximumRecords", "12,0x", ctx));
        // The phone keeps only its digits: 1, 973, 555 and 0100 join into eleven digits.
        assertEquals("19735550100", WCDataDeFormatHelper.getDeformattedString("DayPhone", "1 (973) 555-0100", ctx));
        // This short phone is returned exactly as given, hyphen included.
        assertEquals("555-01", WCDataDeFormatHelper.getDeformattedString("DayPhone", "555-01", ctx));
        // A month/day/year date becomes year-month-day with a midnight time, while one already in
        // year-month-day form is returned without a time.
        assertEquals("2024-05-22T00:00:00", WCDataDeFormatHelper.getDeformattedString("ReqDeliveryDate", "5/22/2024", ctx));
        assertEquals("2024-05-22", WCDataDeFormatHelper.getDeformattedString("ReqDeliveryDate", "2024-05-22", ctx));
        // An attribute with no special data type passes through unchanged.
        assertEquals("Trenton", WCDataDeFormatHelper.getDeformattedString("City", "Trenton", ctx));
    }
}
