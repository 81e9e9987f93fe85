/*
 * Handles a cXML request already parsed by AribaIntegrationFilter: it validates the document, logs
 * in with the credentials it carries, then either sets up a punch-out session or processes an
 * order, and renders the outcome as a cXML response string. The parsed fields are kept in a
 * per-thread CXMLMessageFields. isValidRequest clears it, authenticateRequest creates and stores
 * it, and processRequest, populateAribaContext and getResponseDoc read it, so these calls must run
 * on the same thread in that order. Failures are returned as a WCIntegrationResponse whose Error
 * carries a code from IWCIntegrationStatusCodes and a message.
 */
package com.obbenor.webchannel.servlet.eprocurement;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.security.SCUISecurityResponse;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.obbenor.webchannel.common.eprocurement.AribaContextImpl;
import com.obbenor.webchannel.common.eprocurement.CXMLMessageFields;
import com.obbenor.webchannel.common.integration.Error;
import com.obbenor.webchannel.common.integration.IWCIntegrationStatusCodes;
import com.obbenor.webchannel.common.integration.WCIntegrationResponse;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.WCAttributeScope;
import com.obbenor.webchannel.core.WCException;
import com.obbenor.webchannel.core.context.WCContextHelper;
import com.obbenor.webchannel.order.utilities.CommerceContextHelper;
import com.obbenor.webchannel.servlet.common.IntegrationServlet;
import com.obbenor.webchannel.utilities.WCIntegrationHelper;
import com.obbenor.webchannel.utilities.WCIntegrationXMLUtils;
import com.yantra.yfc.util.YFCCommon;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Handles the cXML request that AribaIntegrationFilter has parsed.
 */
public class AribaIntegrationServlet extends IntegrationServlet {

    /**
     * Logger
     */
    private static final Logger log = Logger.getLogger(AribaIntegrationServlet.class);

    /**
     * cXML fields of the request being handled on the current thread
     */
    private final ThreadLocal<CXMLMessageFields> requestFields = new ThreadLocal<CXMLMessageFields>();

    /**
     * Method to process the actual request prepare from session
     */
    @Override
    protected WCIntegrationResponse processRequest(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // after completing authentication, populate the cxml fields
        // populate wc context and set other fields.. like payload ID, log all
        // these fields
        // check if it is setup request or order request
        // 1) if yes, call processPunchIn and get the start page url
        // 2) if not process order request..
        // create the response doc.
        // populate the error code and strings if failure
        IWCContext wcContext = WCContextHelper.getWCContext(req);
        // This is null if authenticateRequest has not run on this thread for the current request;
        // both dispatch branches below then fall through.
        CXMLMessageFields cXMLFields = requestFields.get();
        WCIntegrationResponse wcResponse = null;
        String errorMessage = null;
        Long errorCode = null;
        try {
            logInfo("<<<<<<<<<<Post Authentication process start >>>>>>>>");
            SCUISecurityResponse securityResponse = postAuthenticateUser(req, res);
            // Comparing the two Boolean values means only a true return status passes; false ends
            // here with REQUEST_AUTHENTICATION_FAILED.
            if (!YFCCommon.equals(Boolean.valueOf(true), Boolean.valueOf(securityResponse.getReturnStatus()))) {
                errorMessage = "Post Authentication failed";
                errorCode = new Long(IWCIntegrationStatusCodes.REQUEST_AUTHENTICATION_FAILED);
                logError("Error Code:" + errorCode + "& ErrorDesc:" + errorMessage);

                return new WCIntegrationResponse(false, new Error(errorCode, errorMessage));
            } else if (!YFCCommon.isVoid(cXMLFields)
                    && YFCCommon.equals("PunchOutSetupRequest",
                    cXMLFields.getCXMLRequestType())) {
                // Punch-out setup path: store the session context, check the edit/inspect
                // prerequisite, run the commerce punch-in, then build the start page URL.
                logInfo("<<<<<<<<<<Post Authentication Successful >>>>>>>>");

                // set AribaContext in session.
                // Based on operation set mode, tile and perform the puchin
                // operation.
                populateAribaContext(wcContext);
                // Edit and inspect need the order header key from the request; other operations
                // skip this check.
                if (YFCCommon.equals("edit", cXMLFields.getOperation(), true)
                        || YFCCommon.equals("inspect", cXMLFields.getOperation(), true)) {
                    if (YFCCommon.isVoid(cXMLFields.getOrderHeaderKey())) {
                        errorMessage = "Mandatory parameter missing for EDIT/INSPECT: Order Header key is not present";
                        errorCode = new Long(IWCIntegrationStatusCodes.MANDATORY_PARAMETER_MISSING);
                        logError("Error Code:" + errorCode + "& ErrorDesc:" + errorMessage);
                        return new WCIntegrationResponse(false, new Error(errorCode, errorMessage));
                    }
                }
                // Punch-in failures get their own COMMERCE_CONTEXT_FAILED code here, because the
                // outer catch would report them as an authentication failure.
                try {
                    CommerceContextHelper.processProcurementPunchIn(wcContext);
                } catch (Exception e) {
                    errorMessage = "Failed to process the commerce context";
                    errorCode = new Long(IWCIntegrationStatusCodes.COMMERCE_CONTEXT_FAILED);
                    logError("Error Code:" + errorCode + "& ErrorDesc:" + errorMessage + "Exception:"
                            + e.getMessage(), e);
                    return new WCIntegrationResponse(false, new Error(errorCode, errorMessage));
                }

                // An empty URL is also reported as COMMERCE_CONTEXT_FAILED; on success the URL is
                // stored on cXMLFields, the same object getResponseDoc later passes to
                // prepareAribaResponseDoc.
                String startPageURL = WCIntegrationHelper.getAribaStartPageURL(cXMLFields, wcContext);
                if (YFCCommon.isVoid(startPageURL)) {
                    errorMessage = "cannot form start page url:";
                    errorCode = new Long(IWCIntegrationStatusCodes.COMMERCE_CONTEXT_FAILED);
                    logError("Error Code:" + errorCode + "& ErrorDesc:" + errorMessage);
                    return new WCIntegrationResponse(false, new Error(errorCode, errorMessage));
                }
                cXMLFields.setStartPageURL(startPageURL);
                // errorMessage doubles as the success text carried in the Error object with code
                // SUCCESS.
                errorMessage = ">>>>>>>>>>Request for Auth setup is success>>>>>>>>>>>>>.";
                errorCode = new Long(IWCIntegrationStatusCodes.SUCCESS);
                logInfo(">>>>>>>>>>>>>>>>Start page URL:" + startPageURL);
                wcResponse = new WCIntegrationResponse(true, new Error(errorCode, errorMessage));
            } else if (!YFCCommon.isVoid(cXMLFields)
                    && YFCCommon.equals("OrderRequest",
                    cXMLFields.getCXMLRequestType())) {
                // The order is handed to the helper as the original request document, and the
                // process status flag set on cXMLFields below records the outcome alongside the
                // other fields.
                wcResponse = WCIntegrationHelper.processAribaOrderRequest(cXMLFields.getRequestDoc(), wcContext);
                if (!wcResponse.getReturnStatus()) {
                    cXMLFields.setProcessStatus(false);
                    errorMessage = "Order request process failed:";
                    errorCode = new Long(IWCIntegrationStatusCodes.API_ERROR);
                    logError("Error Code:" + errorCode + "& ErrorDesc:" + errorMessage);
                    // The helper's own response is replaced with a generic API_ERROR response.
                    return new WCIntegrationResponse(false, new Error(errorCode, errorMessage));
                } else {
                    cXMLFields.setProcessStatus(true);
                    errorMessage = "Order request processed successfully";
                    errorCode = new Long(IWCIntegrationStatusCodes.SUCCESS);
                    logInfo(">>>>>>>>>>>>>Order request processed successfully>>>>>>>>>>>>>>");
                    wcResponse = new WCIntegrationResponse(true, new Error(errorCode, errorMessage));
                }
            }
        } catch (Exception e) {
            // Any exception from the steps above, including those from populateAribaContext or
            // order processing, is reported as REQUEST_AUTHENTICATION_FAILED.
            errorMessage = "Post Authentication failed";
            errorCode = new Long(IWCIntegrationStatusCodes.REQUEST_AUTHENTICATION_FAILED);
            logError("Error Code:" + errorCode + "& ErrorDesc:" + errorMessage + e.getMessage(), e);
            return new WCIntegrationResponse(false, new Error(errorCode, errorMessage));
        }
        logInfo("<<<<<<<<<<Post Authentication process End >>>>>>>>");
        // This is null when cXMLFields is missing or its request type is neither
        // PunchOutSetupRequest nor OrderRequest.
        return wcResponse;
    }

    @Override
    protected SCUISecurityResponse authenticateRequest(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        SCUISecurityResponse securityResponse = null;
        try {
            logInfo("<<<<<<<<<<Authentication of incomming request >>>>>>>>");
            // Reads the document the filter stored and saves the fields on this thread before
            // login, so they stay readable later even if login fails.
            CXMLMessageFields cXMLFields = new CXMLMessageFields((Document) req.getAttribute("aribaRequestMessage"));
            requestFields.set(cXMLFields);
            Document loginDoc = WCIntegrationXMLUtils.prepareLoginInputDoc(cXMLFields.getAuthUser(),
                    cXMLFields.getAuthPassword());
            if (log.isDebugEnabled()) {
                logDebug("Login Document prepared for user:" + cXMLFields.getAuthUser());
            }
            // Login runs against the UI context of this request and response, and the result is
            // returned unchanged whether it succeeded or not; the payload ID is logged for
            // tracing.
            securityResponse = SCUIPlatformUtils.login(loginDoc, SCUIContextHelper.getUIContext(req, res));
            if ((securityResponse.getReturnStatus())) {
                logInfo("<<<<<<<<<<Authentication Successful:PayLoadID:" + cXMLFields.getPayLoadId() + " >>>>>>>>");
            } else {
                logInfo("<<<<<<<<<<Authentication Failure:PayLoadID:" + cXMLFields.getPayLoadId() + " >>>>>>>>");
            }
            return securityResponse;
        } catch (Exception e) {
            logError("Exception during authentication:" + e.getMessage(), e);
            // Any failure while building the fields or logging in is rethrown as WCException, so
            // no security response is returned.
            throw new WCException("Exception", e);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected boolean isValidRequest(HttpServletRequest request, HttpServletResponse response) throws WCException {
        boolean isValid = false;
        // The fields are cleared first so that values left by an earlier request on the same
        // thread are never read for this one, even when validation fails.
        requestFields.remove();
        Document doc = (Document) request.getAttribute("aribaRequestMessage");
        // The request is valid only when the filter supplied a document and that document
        // validates as cXML; when the filter recorded FAILURE, it set no document, so the check
        // fails here.
        if (!YFCCommon.isVoid(doc) && WCIntegrationXMLUtils.validateMessage(doc, "cXML")) {
            if (log.isDebugEnabled()) {
                logDebug("Incomming Ariba request is Valid");
            }
            isValid = true;
        } else if (log.isDebugEnabled()) {
            logDebug("Incomming Ariba request not Valid");
        }
        return isValid;
    }

    /**
     * @param wcContext
     *          Its Populating AribaContextImpl object and putting in session scope.
     */
    private void populateAribaContext(IWCContext wcContext) {
        // This relies on authenticateRequest having stored the fields; the copied values go into
        // session scope, so unlike the per-thread fields they outlive this request.
        CXMLMessageFields cXMLFields = requestFields.get();
        AribaContextImpl aribaContext = AribaContextImpl.getInstance();
        aribaContext.setAribaOperation(cXMLFields.getOperation());
        aribaContext.setOrderHeaderKey(cXMLFields.getOrderHeaderKey());
        aribaContext.setReturnURL(cXMLFields.getReturnURL());
        aribaContext.setBuyerCookie(cXMLFields.getBuyerCookie());
        aribaContext.setFromIdentity(cXMLFields.getFromIdentity());
        aribaContext.setToIdentity(cXMLFields.getToIdentity());
        aribaContext.setPayloadID(cXMLFields.getPayLoadId());
        // The context is stored under the session key E-ProcurementContextData, where later
        // requests in the same session can read it.
        wcContext.setWCAttribute("E-ProcurementContextData", aribaContext, WCAttributeScope.SESSION);
        if (log.isDebugEnabled()) {
            logDebug(">>>>>>>>>>Details of AribaContext created:>>>>>>>>>>>.");
            logDebug("IAribaContext.operation:" + cXMLFields.getOperation());
            logDebug("IAribaContext.getOrderHeaderKey:" + cXMLFields.getOrderHeaderKey());
            logDebug("IAribaContext.getReturnURL:" + cXMLFields.getReturnURL());
            logDebug("IAribaContext.getBuyerCookie:" + cXMLFields.getBuyerCookie());
            logDebug("IAribaContext.getFromIdentity:" + cXMLFields.getFromIdentity());
            logDebug("IAribaContext.getToIdentity:" + cXMLFields.getToIdentity());
            logDebug("IAribaContext.getPayloadID:" + cXMLFields.getPayLoadId());
        }
    }
    @Override
    public String getResponseDoc(Error errObj, boolean resStatus, IWCContext ctx) {
        // Uses the current thread's fields; both branches build the same response as new
        // WCIntegrationResponse(resStatus, errObj).
        CXMLMessageFields cXMLFields = requestFields.get();
        WCIntegrationResponse wcResponse;
        if (resStatus) {
            wcResponse = new WCIntegrationResponse(true, errObj);
        } else {
            wcResponse = new WCIntegrationResponse(false, errObj);
        }
        String docString = WCIntegrationXMLUtils.prepareAribaResponseDoc(cXMLFields, wcResponse, ctx);
        return docString;
    }

    /**
     * These use the same Ariba-eProcurement: prefix as the filter's helpers.
     */
    public static void logError(String s, Throwable e) {
        log.error("Ariba-eProcurement:" + s, e);
    }

    public static void logError(String s) {
        log.error("Ariba-eProcurement:" + s);
    }

    public static void logInfo(String s) {
        log.info("Ariba-eProcurement:" + s);
    }

    public static void logDebug(String s) {
        log.debug("Ariba-eProcurement:" + s);
    }
}
