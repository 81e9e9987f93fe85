/*
 * Covers catalog browsing through Storefront.Browser as a signed-in buyer: keyword search,
 * category paging and sorting, item details, comparison, availability and e-mailing an item. The
 * tests navigate by following links found in returned pages. The last two tests call
 * SearchTermHelper.createTerms on breadcrumb trails built in memory and check the XPath-keyed
 * search terms it produces.
 */
package com.obbenor.webchannel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.catalog.SearchTermHelper;
import com.obbenor.webchannel.common.Breadcrumb;
import com.obbenor.webchannel.common.BreadcrumbHelper;
import com.yantra.interop.japi.YIFClientFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

public class CatalogTest {
    @BeforeClass
    public static void start() throws Exception {
        Storefront.start();
    }


    /** The first link of the page whose URL holds the text. */
    private static String link(String page, String text) {
        // Matches an href starting with /swc/ that contains the text, and unescapes &amp; so the
        // link can be requested directly.
        Matcher m = Pattern.compile("href=\"(/swc/[^\"]*" + Pattern.quote(text) + "[^\"]*)\"").matcher(page);
        assertTrue(text + " in " + page, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    @Test
    public void aKeywordSearchListsTheMatchingItemsAndAnUnknownWordGivesTheMessage() throws Exception {
        Storefront.Browser b = Storefront.signedIn("buyer1");
        String page = b.get("/swc/catalog/newSearch.action?searchTerm=ballpoint");
        assertTrue(page, page.contains(">PEN-BLK</a>") && page.contains(">PEN-BLU</a>") && !page.contains(">PAPER-A4</a>"));
        page = b.get("/swc/catalog/newSearch.action?searchTerm=zebra");
        // No "</a></td>" on the page means no result rows were listed.
        assertTrue(page, page.contains("The search term is not valid") && !page.contains("</a></td>"));
    }

    @Test
    public void aCategoryListsItsItemsSortedAndPagedAsAsked() throws Exception {
        Storefront.Browser b = Storefront.signedIn("buyer1");
        // Follows the Tech category link, then the page-size link, then the UnitPrice--D sort
        // link, each taken from the previous page.
        String page = b.get(link(b.get("/swc/catalog/navigate.action"), "path=%2FDefaultSFCatalog%2FTech"));
        page = b.get(link(page, "pageSize=3"));
        page = b.get(link(page, "sortField=UnitPrice--D"));
        // With three items per page, page 1 holds LAPTOP-14, MONITOR-24 and KEYBOARD-USB, and
        // MOUSE-WL falls to page 2.
        assertTrue(page, page.contains("Page 1 of 2") && page.indexOf(">LAPTOP-14<") < page.indexOf(">MONITOR-24<")
                && page.contains(">KEYBOARD-USB<") && !page.contains(">MOUSE-WL<"));
        page = b.get(link(page, "pageNumber=2"));
        assertTrue(page, page.contains("Page 2 of 2") && page.contains(">MOUSE-WL<")
                && !page.contains(">LAPTOP-14<"));
    }

    @Test
    public void anItemsDetailsShowItsPriceAndAttributes() throws Exception {
        Storefront.Browser b = Storefront.signedIn("buyer1");
        String page = b.get(link(b.get("/swc/catalog/newSearch.action?searchTerm=laptop"), "itemID=LAPTOP-14"));
        assertTrue(page, page.contains("Price: 899.00 USD") && page.contains("<th>Memory</th><td>16 GB</td>"));
    }

    @Test
    public void twoItemsCompareSideBySide() throws Exception {
        Storefront.Browser b = Storefront.signedIn("buyer1");
        // itemKeys is repeated; the compared columns follow the posted order, PAPER-A4 and then
        // PEN-BLK.
        String page = b.post("/swc/catalog/prodCompare.action", "itemKeys", "PAPER-A4", "itemKeys", "PEN-BLK");
        assertTrue(page, page.contains("<tr><th>Price</th><td>29.99</td><td>3.99</td></tr>")
                && page.contains("<td>Brand: Brightline; Size: A4; </td><td>Color: Black; </td>"));
    }

    @Test
    public void availabilityShowsTheSeedInventory() throws Exception {
        String page = Storefront.signedIn("buyer1").get("/swc/catalog/productAvailability.action?itemID=LAPTOP-14&requiredQty=10");
        // 10 are requested but the seed inventory has 5.
        assertTrue(page, page.contains("LAPTOP-14: 5 in stock, 5 available "));
    }

    @Test
    public void emailingAnItemNeedsAnAddressAndTheServerKeepsTheMessage() throws Exception {
        Storefront.Browser b = Storefront.signedIn("buyer1");
        String form = b.get(link(b.get("/swc/catalog/itemDetails.action?itemID=PAPER-A4"), "emailItemDetails"));
        assertTrue(form, form.contains("name=\"toAddress\""));
        // Alternating name, value pairs; index 11 is the toAddress value, filled in before the
        // second post.
        String[] fields = {"#action.name", "emailItemDetails", "#action.namespace", "/catalog", "messageType", "EmailRequest",
            "itemID", "PAPER-A4", "unitOfMeasure", "CASE", "toAddress", "", "ccAddress", ""};
        String page = b.post("/swc/catalog/emailItemDetails.action", fields);
        assertTrue(page, page.contains("toAddress: This field is required."));
        fields[11] = "pat@catalogtest.example";
        page = b.post("/swc/catalog/emailItemDetails.action", fields);
        assertTrue(page, page.contains("The item details were e-mailed."));
        // Lists the mails sent to the test address. The record count of 1 depends on that address
        // being used only here.
        String mails = SCXmlUtils.getString(YIFClientFactory.getInstance().getApi().getSendMailList(SCXmlUtils.createFromString(
                "<SendMail><MessageHeader><ToAddresses><ToAddress EmailID='pat@catalogtest.example'/></ToAddresses></MessageHeader></SendMail>")));
        // The mailed link carries sfId, the item ID and the unit of measure.
        assertTrue(mails, mails.contains("TotalNumberOfRecords=\"1\"") && mails.contains("SubjectText=\"Item Details Mail\"")
                && mails.contains("/swc/catalog/itemDetails.action?sfId=DefaultSF&amp;itemID=PAPER-A4&amp;unitOfMeasure=CASE"));
    }

    /**
     * Builds a Breadcrumb in the /catalog namespace from alternating parameter name, value pairs.
     */
    private static Breadcrumb crumb(String action, String... params) {
        Map<String, String> p = new HashMap<String, String>();
        for (int i = 0; i < params.length; i += 2) {
            p.put(params[i], params[i + 1]);
        }
        return new Breadcrumb("/catalog", action, p);
    }

    @Test
    public void theLatestCategoryOfTheTrailWithItsSearchAndFilterMakeTheTerms() {
        List<Breadcrumb> trail = new ArrayList<Breadcrumb>();
        trail.add(crumb("navigate", "path", "/DefaultSFCatalog/Paper"));
        trail.add(crumb("navigate", "path", "/DefaultSFCatalog/Tech"));
        trail.add(crumb("search", "searchTerm", "usb"));
        trail.add(crumb("filter", "facet", "Northbook", "indexField", "Brand"));
        // The trail is serialized and read back before the terms are built, so the round trip must
        // keep every crumb's parameters.
        Map<String, String> terms = SearchTermHelper.createTerms(
                BreadcrumbHelper.extractBreadcrumb(BreadcrumbHelper.serializeBreadcrumb(trail)), null);
        // The later navigate crumb wins: Tech, not Paper.
        assertEquals("/DefaultSFCatalog/Tech", terms.get("/SearchCatalogIndex/@CategoryPath"));
        assertEquals("usb", terms.get("/SearchCatalogIndex/Terms/Term[1]/@Value"));
        assertEquals("MUST", terms.get("/SearchCatalogIndex/Terms/Term[1]/@Condition"));
        assertEquals("Northbook", terms.get("/SearchCatalogIndex/Filters/Filter[1]/@Value"));
        assertEquals("Brand", terms.get("/SearchCatalogIndex/Filters/Filter[1]/@IndexFieldName"));
        // Six entries: the five checked above and one more not checked here.
        assertEquals(6, terms.size());
    }

    @Test
    public void anAdvancedSearchKeepsTheFirstPhraseSplitsTheExcludedWordsAndMapsFeatures() {
        List<Breadcrumb> trail = new ArrayList<Breadcrumb>();
        // A single advanced search crumb with a phrase on indexField "/", two words on
        // ShortDescription, and one product feature.
        trail.add(crumb("handleAdvancedSearchRequest", "path", "/DefaultSFCatalog/Paper", "searchTerm_1", "copy paper",
                "indexField_1", "/", "searchTerm_3", "letter legal", "indexField_3", "ShortDescription",
                "productFeature_1", "Brand:Brightline,true"));
        Map<String, String> terms = SearchTermHelper.createTerms(trail, null);
        String t = "/SearchCatalogIndex/Terms/Term[";
        assertEquals("/DefaultSFCatalog/Paper", terms.get("/SearchCatalogIndex/@CategoryPath"));
        // The phrase stays whole as Term[1] with condition SHOULD, and no IndexFieldName is set
        // for the "/" field.
        assertEquals("copy paper", terms.get(t + "1]/@Value"));
        assertEquals("SHOULD", terms.get(t + "1]/@Condition"));
        assertFalse(terms.containsKey(t + "1]/@IndexFieldName"));
        // The words of "letter legal" are split, and Term[3] holds legal with condition MUST_NOT.
        assertEquals("legal", terms.get(t + "3]/@Value"));
        assertEquals("ShortDescription", terms.get(t + "3]/@IndexFieldName"));
        assertEquals("MUST_NOT", terms.get(t + "3]/@Condition"));
        // The feature "Brand:Brightline,true" becomes Term[5]: value Y on AdditionalAttributes
        // with condition SHOULD.
        assertEquals("Y", terms.get(t + "5]/@Value"));
        assertEquals("AdditionalAttributes", terms.get(t + "5]/@IndexFieldName"));
        assertEquals("SHOULD", terms.get(t + "5]/@Condition"));
    }
}
