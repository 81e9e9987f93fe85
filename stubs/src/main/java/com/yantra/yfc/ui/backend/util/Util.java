// Stand-in for the platform's console page helper: resolves bindings against the XML a page holds.
package com.yantra.yfc.ui.backend.util;

import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.util.XMLBinding;
import com.yantra.yfc.ui.util.XMLPeon;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCConfigurator;
import com.yantra.yfc.util.YFCDate;
import com.yantra.yfc.util.YFCI18NDBUtils;
import com.yantra.yfc.util.YFCLocale;

import java.util.Collection;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

public class Util {

    private static final Util instance = new Util();

    public static Util getInstance() {
        return instance;
    }

    private static YFCLocale locale(HttpSession session) {
        return session == null ? YFCLocale.getDefaultLocale() : UIApplication.getInstance(null).getLocale(session);
    }

    // A page's XML is a YFCElement in a page, request, session or application attribute.
    public YFCElement findXML(PageContext pageContext, String name) {
        Object xml = pageContext.findAttribute(name);
        return xml instanceof YFCElement ? (YFCElement) xml : null;
    }

    public String getProperty(String name) {
        return YFCConfigurator.getInstance().getProperty(name);
    }

    public String resolveValue(YFCElement root, XMLBinding binding, YFCLocale locale) {
        return new LocalizedXMLPeon(binding.toString()).getValue(root, locale);
    }

    // A binding's value; any other text is its own value.
    public String resolveValue(PageContext pageContext, String value) {
        if (!XMLBinding.isXMLBinding(value)) {
            return value;
        }
        XMLBinding b = new XMLBinding(value);
        return resolveValue(findXML(pageContext, b.getNamespace()), b, locale(pageContext.getSession()));
    }

    public boolean isVoidReturn(String value) {
        return YFCCommon.isVoid(value);
    }

    // The namespace written in the binding ("ns" in xml:ns:/A/@b), else "".
    public String getNamespaceValue(String binding) {
        int end = binding == null ? -1 : binding.indexOf(":/");
        return XMLBinding.isXMLBinding(binding) && end > 4 ? binding.substring(4, end) : "";
    }

    private static String attributeOf(String s) {
        return XMLBinding.isXMLBinding(s) ? new XMLBinding(s).getAttribute() : s;
    }

    // <option>s for the elements the looping binding names, text from name, value from value.
    public String getComboText(PageContext pageContext, String binding, String name, String value, String selected) {
        XMLPeon peon = new XMLPeon(binding);
        YFCElement list = peon.getTargetElement(findXML(pageContext, peon.getBinding().getNamespace()));
        String sel = resolveValue(pageContext, selected);
        StringBuilder sb = new StringBuilder();
        for (Iterator i = list == null ? null : list.getChildren(peon.getBinding().getAttribute()); i != null && i.hasNext();) {
            YFCElement e = (YFCElement) i.next();
            String v = e.getAttribute(attributeOf(value));
            sb.append("<option value=\"").append(v).append(v.equals(sel) ? "\" selected>" : "\">");
            sb.append(e.getAttribute(attributeOf(name))).append("</option>");
        }
        return sb.toString();
    }

    public String getDBString(HttpServletRequest request, String text) {
        return YFCI18NDBUtils.getString(text, locale(request.getSession(false)));
    }

    // The message for the key in the session's locale, or null.
    public String getString(HttpServletRequest request, String key) {
        try {
            return ResourceBundle.getBundle("yfclocalizedstrings", locale(request.getSession(false)).getLocale()).getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    // The page runs after a failed action when the request holds its error XML.
    public boolean hasErrorOccurred(HttpServletRequest request) {
        return request.getAttribute("YFC_EXCEPTIONXML") != null;
    }

    public String getParameter(PageContext pageContext, String name) {
        return pageContext.getRequest().getParameter(name);
    }

    // The session attribute YFC_USER_RESOURCES holds the resource ids the user may use.
    public boolean hasPermission(HttpServletRequest request, String resourceId) {
        HttpSession session = request.getSession(false);
        Object ids = session == null ? null : session.getAttribute("YFC_USER_RESOURCES");
        return ids instanceof Collection && ((Collection) ids).contains(resourceId);
    }

    // A link id is relative to the current inner panel; null when the user may not follow it.
    public String getPermissibleLinkedIDForID(HttpServletRequest request, String linkId) {
        Object panel = request.getAttribute("CurrentInnerPanelID");
        String id = (panel == null ? "" : panel) + linkId;
        return hasPermission(request, id) ? id : null;
    }

    public String getActualPath(ServletContext context, String path) {
        return context.getRealPath(path);
    }

    // A name ending _YFCDATE or _YFCTIME takes that part of the XML timestamp value.
    public String dateOrTimePart(String name, String value, YFCLocale locale) {
        if (YFCCommon.isVoid(value)) {
            return value;
        }
        if (name.endsWith("_YFCDATE")) {
            return YFCDate.getYFCDate(value).getString(locale.getDateFormat(), locale.getLocale());
        }
        return name.endsWith("_YFCTIME") ? YFCDate.getYFCDate(value).getString(locale.getTimeFormat(), locale.getLocale()) : value;
    }
}
