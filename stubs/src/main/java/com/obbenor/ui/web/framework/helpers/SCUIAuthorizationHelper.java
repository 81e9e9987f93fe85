// Stand-in for the UI framework's authorization: a resource is allowed when one of the user's groups lists it.
package com.obbenor.ui.web.framework.helpers;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.yantra.interop.japi.YIFClientFactory;
import com.yantra.yfc.dom.YFCElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SCUIAuthorizationHelper {

    // The groups are those of session attribute CurrentUser (the login's User element); each
    // group's resources come from the commerce server's getUserGroupList.
    public static boolean hasPermission(SCUIContext ctx, String resourceId) {
        YFCElement user = ctx.getSecurityContext() == null ? null : (YFCElement) ctx.getSession().getAttribute("CurrentUser");
        if (user == null) {
            return false;
        }
        for (Element group : SCXmlUtils.getElements(user.getDOMNode(), "UserGroupLists/UserGroupList")) {
            Document in = SCXmlUtils.createDocument("UserGroup");
            in.getDocumentElement().setAttribute("UsergroupKey", group.getAttribute("UsergroupKey"));
            Element out = YIFClientFactory.getInstance().invoke("getUserGroupList", in).getDocumentElement();
            if (SCXmlUtils.getElementByAttribute(out, "UserGroup/Resources/Resource", "ResourceId", resourceId) != null) {
                return true;
            }
        }
        return false;
    }
}
