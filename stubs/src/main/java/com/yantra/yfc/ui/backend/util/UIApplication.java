// Stand-in for the platform's console application: session locale, theme and configured views.
package com.yantra.yfc.ui.backend.util;

import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCConfigurator;
import com.yantra.yfc.util.YFCLocale;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class UIApplication {

    private static final Map<String, UIApplication> apps = new HashMap<String, UIApplication>();

    private final String id;

    private UIApplication(String id) {
        this.id = id;
    }

    public static synchronized UIApplication getInstance(String applicationId) {
        UIApplication app = apps.get(applicationId);
        if (app == null) {
            app = new UIApplication(applicationId);
            apps.put(applicationId, app);
        }
        return app;
    }

    // Views are properties yfs.ui.<app>.view.<viewId>.entity|width|height and
    // yfs.ui.<app>.viewgroup.<groupId>.default.
    private String property(String name, String defaultValue) {
        String v = YFCConfigurator.getInstance().getProperty("yfs.ui." + id + "." + name);
        return v == null ? defaultValue : v;
    }

    // The session's YFC_LOCALE, else the default locale.
    public YFCLocale getLocale(HttpSession session) {
        Object l = session.getAttribute("YFC_LOCALE");
        return l instanceof YFCLocale ? (YFCLocale) l : YFCLocale.getDefaultLocale();
    }

    public void changeSessionLocale(HttpSession session, String localeCode) {
        session.setAttribute("YFC_LOCALE", YFCLocale.getYFCLocale(localeCode));
    }

    public String getEntityID(String viewId) {
        return property("view." + viewId + ".entity", null);
    }

    public DetailView getView(String viewId) {
        return getEntityID(viewId) == null ? null
                : new DetailView(viewId, property("view." + viewId + ".width", "500"), property("view." + viewId + ".height", "500"));
    }

    public DetailView getDefaultDetailViewForGroup(HttpServletRequest request, String groupId) {
        String viewId = property("viewgroup." + groupId + ".default", null);
        return viewId == null ? null : getView(viewId);
    }

    // The current user's Theme, else the context-param DefaultTheme.
    public String getTheme(HttpSession session, ServletContext context) {
        Object user = session.getAttribute("CurrentUser");
        String theme = user instanceof YFCElement ? ((YFCElement) user).getAttribute("Theme") : null;
        return YFCCommon.isVoid(theme) ? context.getInitParameter("DefaultTheme") : theme;
    }

    // The theme's copy of the script when the webapp has one, else the plain one.
    public String getJsFileName(String name, String path, HttpSession session, ServletContext context) {
        String dir = path + "/" + getTheme(session, context) + "/";
        Set paths = context.getResourcePaths(dir);
        return paths != null && paths.contains(dir + name + ".js") ? dir + name + ".js" : path + "/" + name + ".js";
    }
}
