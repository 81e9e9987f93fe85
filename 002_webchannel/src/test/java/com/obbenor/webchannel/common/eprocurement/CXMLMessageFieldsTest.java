/*
 * Parses a cXML PunchOutSetupRequest with CXMLMessageFields and checks each field it exposes. It
 * then checks that the response built by WCIntegrationXMLUtils.prepareAribaResponseDoc echoes the
 * request's payload id and carries the start page set on the fields. The same request string
 * serves both tests.
 */
package com.obbenor.webchannel.common.eprocurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.TestContexts;
import com.obbenor.webchannel.common.integration.Error;
import com.obbenor.webchannel.common.integration.WCIntegrationResponse;
import com.obbenor.webchannel.utilities.WCIntegrationXMLUtils;

import org.junit.Test;

public class CXMLMessageFieldsTest {

    /**
     * The SupplierPartAuxiliaryID texts are escaped XML: once parsed, one reads
     * "<UnitOfMeasure>EACH</UnitOfMeasure>" and the other
     * "<OrderHeaderKey>OH100003</OrderHeaderKey>", and the fields are expected to read the inner
     * values from them.
     */
    private static final String SETUP_REQUEST = "<cXML payloadID='933695160894@buyer.example' timestamp='2024-05-02T10:15:00'>"
            + "<Header><From><Credential domain='NetworkID'><Identity>AN01000000001</Identity></Credential></From>"
            + "<To><Credential domain='DUNS'><Identity>DefaultSF</Identity></Credential></To>"
            + "<Sender><Credential domain='NetworkID'><Identity>procurement</Identity><SharedSecret>password</SharedSecret>"
            + "</Credential><UserAgent>Buyer 9</UserAgent></Sender></Header>"
            + "<Request><PunchOutSetupRequest operation='edit'><BuyerCookie>34234234ADFSDF234234</BuyerCookie>"
            + "<Extrinsic name='SelectedCategory'>/DefaultSFCatalog/Paper</Extrinsic>"
            + "<BrowserFormPost><URL>https://buyer.example/punchout/return</URL></BrowserFormPost>"
            + "<SelectedItem><ItemID><SupplierPartID>PEN-BLK</SupplierPartID>"
            + "<SupplierPartAuxiliaryID>&lt;UnitOfMeasure&gt;EACH&lt;/UnitOfMeasure&gt;</SupplierPartAuxiliaryID></ItemID></SelectedItem>"
            + "<ItemOut quantity='2'><ItemID><SupplierPartID>PEN-BLK</SupplierPartID>"
            + "<SupplierPartAuxiliaryID>&lt;OrderHeaderKey&gt;OH100003&lt;/OrderHeaderKey&gt;</SupplierPartAuxiliaryID></ItemID></ItemOut>"
            + "</PunchOutSetupRequest></Request></cXML>";

    @Test
    public void thePunchOutSetupRequestFieldsAreRead() {
        CXMLMessageFields fields = new CXMLMessageFields(SCXmlUtils.createFromString(SETUP_REQUEST));
        // The user and password are taken from the Sender credential, while From and To give the
        // two identities.
        assertEquals("procurement", fields.getAuthUser());
        assertEquals("password", fields.getAuthPassword());
        assertEquals("AN01000000001", fields.getFromIdentity());
        assertEquals("DefaultSF", fields.getToIdentity());
        assertEquals("933695160894@buyer.example", fields.getPayLoadId());
        assertEquals("PunchOutSetupRequest", fields.getCXMLRequestType());
        assertEquals("edit", fields.getOperation());
        assertEquals("34234234ADFSDF234234", fields.getBuyerCookie());
        assertEquals("https://buyer.example/punchout/return", fields.getReturnURL());
        // The order key comes from the ItemOut's auxiliary id, but the item and its unit come from
        // SelectedItem, two separate elements with the same part id.
        assertEquals("OH100003", fields.getOrderHeaderKey());
        assertEquals("PEN-BLK", fields.getSelectedItem());
        assertEquals("EACH", fields.getSelectedItemUOM());
        assertEquals("/DefaultSFCatalog/Paper", fields.getSelectedCategory());
    }

    @Test
    public void theSetupResponseCarriesThePayloadIdAndTheStartPage() {
        CXMLMessageFields fields = new CXMLMessageFields(SCXmlUtils.createFromString(SETUP_REQUEST));
        fields.setStartPageURL("http://localhost:8080/swc/catalog/navigate.action?sfId=DefaultSF");
        // A successful result with error code 0 and an empty message; building the buyer context
        // also loads the test mashups through TestContexts.
        String response = WCIntegrationXMLUtils.prepareAribaResponseDoc(fields,
                new WCIntegrationResponse(true, new Error(0L, "")), TestContexts.buyer(TestContexts.session()));
        // The whole response is the failure message, so a mismatch shows it; the output uses
        // double quotes even though the input used single quotes.
        assertTrue(response, response.contains("payloadID=\"933695160894@buyer.example\""));
        assertTrue(response, response.contains("<PunchOutSetupResponse><StartPage><URL>"
                + "http://localhost:8080/swc/catalog/navigate.action?sfId=DefaultSF</URL>"));
    }
}
