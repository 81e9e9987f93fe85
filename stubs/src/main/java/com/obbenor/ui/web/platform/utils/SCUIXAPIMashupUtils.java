// Stand-in for the UI framework's multi-mashup call: runs each leaf's mashup in turn and fills its output.
package com.obbenor.ui.web.platform.utils;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupLeaf;

import java.util.List;

import org.w3c.dom.Element;

public class SCUIXAPIMashupUtils {

    public static SCUIMashupMetaData getMashupMetadata(SCUIContext ctx, String mashupId) {
        return SCUIMashupHelper.getMashupRegistry(ctx).getMashupMetaData(mashupId);
    }

    // The mashup's inputNS attribute, else its id.
    public static String getInPutNS(SCUIMashupMetaData md) {
        return attribute(md, "inputNS");
    }

    // The mashup's outputNS attribute, else its id.
    public static String getOutPutNS(SCUIMashupMetaData md) {
        return attribute(md, "outputNS");
    }

    // The mashup's endpoint attribute; empty means this application's commerce server.
    public static String getEndpoint(SCUIMashupMetaData md) {
        return md.getMashupElement().getAttribute("endpoint");
    }

    private static String attribute(SCUIMashupMetaData md, String name) {
        String value = md.getMashupElement().getAttribute(name);
        return value.length() > 0 ? value : md.getMashupElement().getAttribute("id");
    }

    // The first server error stops the call and passes through as APIManager.XMLExceptionWrapper.
    public static void invokeMultiXAPICall(SCUIContext ctx, String applicationId, List<SCUIXAPIMashupLeaf> leaves) {
        for (SCUIXAPIMashupLeaf leaf : leaves) {
            SCUIContext leafCtx = leaf.getUiContext() != null ? leaf.getUiContext() : ctx;
            leaf.setOutputElement((Element) SCUIMashupHelper.invokeMashup(leaf.getMashupId(), leaf.getInputElement(), leafCtx));
        }
    }
}
