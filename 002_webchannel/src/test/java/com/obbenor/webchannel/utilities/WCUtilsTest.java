/*
 * Checks that WCUtils reads the error code from a failed API call's error XML. It also checks that
 * an action's summary message shows a stored text, or else that code.
 */
package com.obbenor.webchannel.utilities;

import static org.junit.Assert.assertEquals;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.TestContexts;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.WCAction;
import com.yantra.interop.japi.YIFClientFactory;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.junit.Test;

public class WCUtilsTest {

    /**
     * Calls getOrderDetails for an order that does not exist and returns the thrown wrapper; an
     * AssertionError is raised if the call succeeds.
     */
    private static APIManager.XMLExceptionWrapper failedApiCall() {
        try {
            YIFClientFactory.getInstance().invoke("getOrderDetails", SCXmlUtils.createFromString("<Order OrderHeaderKey='NO-SUCH-ORDER'/>"));
        } catch (APIManager.XMLExceptionWrapper e) {
            return e;
        }
        throw new AssertionError("the call did not fail");
    }

    @Test
    public void theErrorCodeIsReadFromTheErrorXml() {
        assertEquals("YFS_RECORD_NOT_FOUND", WCUtils.getErrorCodeFromErrorXML(failedApiCall().getXML().getDOMNode()));
    }

    @Test
    public void thePageShowsTheStoredMessageElseTheApiErrorCode() {
        IWCContext ctx = TestContexts.buyer(TestContexts.session());
        WCAction action = new WCAction();
        action.setWCContext(ctx);
        action.setServletRequest(ctx.getSCUIContext().getRequest());

        // For a stored API error the summary is the error code in brackets followed by a period.
        WCUtils.setErrorInContext(ctx, failedApiCall());
        assertEquals("[YFS_RECORD_NOT_FOUND].", action.getSummaryErrorMessage());
        // A stored string replaces the API error and is shown as given.
        WCUtils.setErrorInContext(ctx, "Not Authorized!");
        assertEquals("Not Authorized!", action.getSummaryErrorMessage());
    }
}
