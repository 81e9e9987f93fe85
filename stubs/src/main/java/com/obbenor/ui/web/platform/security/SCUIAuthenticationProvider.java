// Stand-in for the UI framework's authentication provider: logs a user in through the commerce server's login API.
package com.obbenor.ui.web.platform.security;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.SCUITheme;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.context.SCUIUserPreferences;
import com.obbenor.ui.web.framework.listeners.SCUISessionChangeListener;
import com.obbenor.ui.web.framework.security.SCUISecurityContext;
import com.obbenor.ui.web.framework.security.SCUISecurityResponse;
import com.obbenor.ui.web.platform.helpers.SCUIGuestUserHelper;
import com.obbenor.ui.web.platform.localization.SCUILocale;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.interop.japi.YIFClientFactory;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCLocale;

import java.util.Map;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SCUIAuthenticationProvider {

    // Login form fields.
    public static final String USER_ID_PARAM = "UserId";
    public static final String PASSWORD_PARAM = "Password";

    // Logs in with the input SCUIPlatformUtils.login passes, else the guest user during a guest
    // login, else the login form's fields. A failure leaves its message in request attribute
    // SCUI_EXCEPTION_ATTR.
    public SCUISecurityResponse authenticate(SCUIContext ctx) {
        Document login = (Document) ctx.getAttribute(SCUIPlatformUtils.LOGIN_INPUT);
        if (login == null) {
            boolean guest = Boolean.TRUE.equals(ctx.getAttribute("IS_GUEST_LOGIN"));
            String loginId = guest ? SCUIGuestUserHelper.getGuestUserProvider(ctx).getGuestUser(ctx) : ctx.getRequest().getParameter(USER_ID_PARAM);
            String password = guest ? null : ctx.getRequest().getParameter(PASSWORD_PARAM);
            login = SCXmlUtils.createDocument("Login");
            login.getDocumentElement().setAttribute("LoginID", loginId == null ? "" : loginId);
            if (password != null) {
                login.getDocumentElement().setAttribute("Password", password);
            }
        }
        Element user;
        try {
            user = YIFClientFactory.getInstance().invoke("login", login).getDocumentElement();
        } catch (APIManager.XMLExceptionWrapper ex) {
            ctx.setAttribute("SCUI_EXCEPTION_ATTR", ex.getMessage());
            return new SCUISecurityResponse(false, ex.getMessage());
        }
        String loginId = user.getAttribute("Loginid");
        handleSessionUserChange(ctx.getSecurityContext() == null ? null : ctx.getSecurityContext().getLoginId(), loginId, ctx);

        ctx.setSecurityContext(new SCUISecurityContext(loginId, user.getAttribute("Username"), "Y".equals(user.getAttribute("IsGuest"))));
        ctx.getSession().setAttribute("CurrentUser", new YFCDocument(user.getOwnerDocument()).getDocumentElement());
        String localeCode = user.getAttribute("Localecode");
        YFCLocale locale = localeCode.length() > 0 ? YFCLocale.getYFCLocale(localeCode) : YFCLocale.getYFCLocale(ctx.getUserPreferences().getLocale().getLocaleCode());
        ctx.getSession().setAttribute("YFC_LOCALE", locale);
        ctx.setUserPreferences(new SCUIUserPreferences(new SCUILocale(locale), new SCUITheme(user.getAttribute("Theme"))));

        SCUISecurityResponse response = new SCUISecurityResponse(true, null);
        ctx.setAttribute("SCUI_SECURITY_RESPONSE", response);
        return response;
    }

    // Each login gets a new session: the session-change listeners are asked, while the old
    // session is still there, what to carry into the new one.
    public void handleSessionUserChange(String oldUser, String newUser, SCUIContext ctx) {
        boolean userChanged = oldUser == null ? newUser != null : !oldUser.equals(newUser);
        Map<String, Object> carried = SCUISessionChangeListener.fireSessionChange(ctx, userChanged);
        HttpSession old = ctx.getRequest().getSession(false);
        if (old != null) {
            old.invalidate();
        }
        HttpSession session = ctx.getSession();
        for (Map.Entry<String, Object> e : carried.entrySet()) {
            session.setAttribute(e.getKey(), e.getValue());
        }
    }
}
