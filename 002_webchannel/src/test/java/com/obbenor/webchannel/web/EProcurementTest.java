/*
 * Sends cXML documents by raw HTTP POST to the /swc/eprocurement/cxml endpoint of the running
 * application and checks the cXML answers. These cover setup requests that return a start page
 * URL, login failures answered with code 3002, order requests that create orders, and bodies that
 * are not cXML, answered with 3001. start() works out the base address once, from where a browser
 * lands on /swc/, and postXml uses it for every request. Sample documents are read from the
 * classpath and changed by plain string replacement, so the tests depend on exact text in them,
 * such as operation="create"> and <SharedSecret>password.
 */
package com.obbenor.webchannel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenor.framework.utils.SCXmlUtils;
import com.yantra.interop.japi.YIFClientFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/** The cXML punch-out through the running war, with the samples in src/test/resources/eproc. */
public class EProcurementTest {
    /**
     * Scheme, host and port of the running server, without the /swc/ path.
     */
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        Storefront.start();
        Storefront.Browser b = new Storefront.Browser();
        b.get("/swc/");
        // Everything before /swc/ in the landing URL.
        base = b.url.substring(0, b.url.indexOf("/swc/"));
    }

    private static String sample(String name) {
        // The \A delimiter makes the Scanner return the whole resource as one token; an empty
        // resource makes next() throw NoSuchElementException.
        return new Scanner(EProcurementTest.class.getResourceAsStream("/eproc/" + name), "UTF-8").useDelimiter("\\A").next();
    }

    private static String postXml(String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/swc/eprocurement/cxml").openConnection();
        // Enabling output makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        // getInputStream throws on an HTTP error status, so the failure answers checked below must
        // come back with a success status and carry their code in the cXML Status element.
        InputStream in = c.getInputStream();
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /** The start page's path (the server name and port are settings). */
    private static String startPage(String response) {
        // The offset 5 is the length of "<URL>"; &amp; is turned back into & so the URL can be
        // requested.
        String url = response.substring(response.indexOf("<URL>") + 5, response.indexOf("</URL>")).replace("&amp;", "&");
        // Keeps only the path from /swc/ on, since the server name and port in the URL come from
        // settings.
        return url.substring(url.indexOf("/swc/"));
    }

    @Test
    public void aSetupRequestAnswersTheStartPageOfAPunchInSessionWithItsCart() throws Exception {
        String setup = sample("punchOutSetupRequest.xml");
        String response = postXml(setup);
        // The success status is followed directly by the setup response element.
        assertTrue(response, response.contains("<Status code=\"200\" text=\"success\"/><PunchOutSetupResponse>"));
        // The answer echoes the payloadID of the request.
        assertTrue(response, response.contains("payloadID=\"1716372000000.setup@buyer.example\""));
        Storefront.Browser b = new Storefront.Browser();
        // A new browser with no login follows the start page URL, which signs it in as the
        // procurement user.
        String page = b.get(startPage(response));
        assertTrue(b.url, b.url.contains("/catalog/navigate.action"));
        assertTrue(page, page.contains("Paul Procurer (procurement)") && page.contains("PAPER-A4"));

        // edit opens the buyer's cart named in the request as the cart in context
        response = postXml(setup.replace("operation=\"create\">", "operation=\"edit\">").replace("</PunchOutSetupRequest>",
                "<ItemOut quantity=\"6\"><ItemID><SupplierPartID>PEN-BLU</SupplierPartID><SupplierPartAuxiliaryID>"
                + "&lt;OrderHeaderKey&gt;OH100005&lt;/OrderHeaderKey&gt;</SupplierPartAuxiliaryID></ItemID></ItemOut></PunchOutSetupRequest>"));
        // The start page opens the draft order named by OrderHeaderKey OH100005 in the edit
        // request.
        assertTrue(response, startPage(response).matches("/swc/order/draftOrderDetails.action.*orderHeaderKey=OH100005&draft=Y"));
    }

    @Test
    public void wrongCredentialsOrAUserOutsideTheProcurementGroupAnswer3002() throws Exception {
        String setup = sample("punchOutSetupRequest.xml");
        // Changing the shared secret makes login fail.
        String response = postXml(setup.replace("<SharedSecret>password", "<SharedSecret>wrong"));
        assertTrue(response, response.contains("<Status code=\"500\" text=\"3002\">Authentication Error, Login failed"));
        // Valid credentials for buyer1, who is outside the procurement group, fail after
        // authentication.
        response = postXml(setup.replace("<Identity>procurement", "<Identity>buyer1"));
        assertTrue(response, response.contains("<Status code=\"500\" text=\"3002\">Post Authentication failed"));
    }

    @Test
    public void anOrderRequestCreatesTheOrderForTheProcurementUsersCustomer() throws Exception {
        // nanoTime makes the PO number unique, so getOrderList finds only the order this run
        // created.
        String po = "PO-" + System.nanoTime();
        String response = postXml(sample("orderRequest.xml").replace("PO-4711", po));
        assertTrue(response, response.contains("<Status code=\"200\" text=\"success\"/></Response>"));
        Element order = SCXmlUtils.getChildElement(YIFClientFactory.getInstance().invoke("getOrderList",
                SCXmlUtils.createFromString("<Order CustomerPONo='" + po + "'/>")).getDocumentElement(), "Order");
        // Four attributes are joined into one string so a single assertion shows them all when it
        // fails.
        assertEquals("DefaultSF ACME procurement N", order.getAttribute("EnterpriseCode") + " " + order.getAttribute("BillToID")
                + " " + order.getAttribute("CustomerContactID") + " " + order.getAttribute("DraftOrderFlag"));
        assertEquals(2, SCXmlUtils.getElements(order, "OrderLines/OrderLine").size());
    }

    @Test
    public void aBodyThatIsNotCXMLAnswers3001() throws Exception {
        // Plain text and well-formed XML that is not cXML both get 3001.
        for (String body : new String[] {"not xml", "<Order OrderHeaderKey='OH100005'/>"}) {
            String response = postXml(body);
            assertTrue(response, response.contains("<Status code=\"500\" text=\"3001\">Invalid CXML Message Request"));
        }
    }

    @Test
    public void invalidatingThePunchInSessionLeavesAGuest() throws Exception {
        Storefront.Browser b = new Storefront.Browser();
        b.get(startPage(postXml(sample("punchOutSetupRequest.xml"))));
        String page = b.get("/swc/order/invalidateSessionForAriba.action");
        // Invalidating the session leads to the login form.
        assertTrue(page, page.contains("name=\"UserId\""));
        page = b.get("/swc/catalog/navigate.action");
        // Browsing the catalog afterwards shows a guest, no longer the procurement user.
        assertTrue(page, page.contains("Guest") && !page.contains("(procurement)"));
    }
}
