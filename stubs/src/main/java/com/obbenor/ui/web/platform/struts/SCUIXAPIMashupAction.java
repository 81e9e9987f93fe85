// Stand-in for the UI framework's mashup action: runs the mashups of its "mashups" param and keeps each output as a request attribute.
package com.obbenor.ui.web.platform.struts;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.obbenor.ui.web.platform.utils.SCUIXAPIMashupUtils;
import com.opensymphony.xwork2.ActionSupport;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.struts2.ServletActionContext;
import org.w3c.dom.Element;

public class SCUIXAPIMashupAction extends ActionSupport {

    private static final long serialVersionUID = 1L;

    private final Set<String> mashupIds = new LinkedHashSet<String>();

    // Comma-separated mashup ids.
    public void setMashups(String ids) {
        for (String id : ids.split(",")) {
            if (id.trim().length() > 0) {
                mashupIds.add(id.trim());
            }
        }
    }

    // Each input is the mashup's API/Input template with the request's "xml:/Root/Child/@Attr"
    // params set; each output, after massageOutput, is stored under the mashup's output namespace.
    public String execute() {
        SCUIContext ctx = SCUIContextHelper.getUIContext(ServletActionContext.getRequest(), ServletActionContext.getResponse());
        try {
            for (String id : mashupIds) {
                Element api = SCUIMashupHelper.getMashupRegistry(ctx).getApi(id);
                Element input = SCXmlUtils.getCopy(SCXmlUtils.getFirstChildElement(SCXmlUtils.getChildElement(api, "Input")));
                populate(input, ctx.getRequest().getParameterMap());
                Element output = (Element) SCUIMashupHelper.invokeMashup(id, input, ctx);
                ctx.setAttribute(SCUIXAPIMashupUtils.getOutPutNS(SCUIXAPIMashupUtils.getMashupMetadata(ctx, id)), massageOutput(output, ctx));
            }
            return SUCCESS;
        } catch (APIManager.XMLExceptionWrapper e) {
            addActionError(e.getMessage());
            return ERROR;
        }
    }

    protected Element massageOutput(Element output, SCUIContext ctx) {
        return output;
    }

    private static void populate(Element input, Map<?, ?> params) {
        for (Map.Entry<?, ?> p : params.entrySet()) {
            String name = (String) p.getKey();
            String[] steps = name.startsWith("xml:/") ? name.substring(5).split("/") : null;
            if (steps == null || !steps[0].equals(input.getNodeName()) || !steps[steps.length - 1].startsWith("@")) {
                continue;
            }
            Element e = input;
            for (int i = 1; i < steps.length - 1; i++) {
                e = SCXmlUtils.getChildElement(e, steps[i], true);
            }
            e.setAttribute(steps[steps.length - 1].substring(1), ((String[]) p.getValue())[0]);
        }
    }
}
