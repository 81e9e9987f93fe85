package com.obbenor.webchannel.common;

import com.opensymphony.xwork2.util.ValueStack;

import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.components.Component;
import org.apache.struts2.views.util.TextUtil;

/**
 * Renders the breadcrumb trail: a link for each earlier crumb, carrying the trail before it, and the last crumb
 * as text. The trail (the action's _bcl_ list, else the request's _bcs_ string plus the current request) is
 * left in the request's _bcs_ attribute for BreadcrumbScopeComponent.
 */
public class BreadcrumbComponent extends Component {

    protected BreadcrumbTag tag;

    public BreadcrumbComponent(ValueStack stack, BreadcrumbTag tag) {
        super(stack);
        this.tag = tag;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean end(Writer writer, String body) {
        HttpServletRequest req = ServletActionContext.getRequest();
        // A list the action left in the request wins over the trail parsed from the request's
        // string.
        List<Breadcrumb> bcl = (List<Breadcrumb>) req.getAttribute(BreadcrumbHelper.BREADCRUMB_LIST);
        if (bcl == null) {
            // The display parameters are comma-separated; without any, null is passed, not an
            // empty list.
            List<String> dispParams = tag.getDisplayParam() == null ? null : Arrays.asList(tag.getDisplayParam().split(","));
            bcl = BreadcrumbHelper.preprocessBreadcrumb(BreadcrumbHelper.getBreadcrumbString(), tag.getGroup(),
                    tag.getDisplayGroup(), dispParams);
        }
        // This runs before the trail is serialized, so the stored trail matches what is shown.
        if (tag.isReplaceLast()) {
            BreadcrumbHelper.replaceLastIfSameAction(bcl);
        }
        // The trail is stored before rendering, so BreadcrumbScopeComponent sees it with any
        // replacement made.
        req.setAttribute(BreadcrumbHelper.BREADCRUMB_STRING, BreadcrumbHelper.serializeBreadcrumb(bcl));
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < bcl.size(); i++) {
            Breadcrumb bc = bcl.get(i);
            // The whole label, prefix and suffix included, is escaped, because names come raw.
            // Every crumb gets the same prefix and suffix.
            String label = TextUtil.escapeHTML(text(tag.getDisplayPrefix()) + label(bc) + text(tag.getDisplaySuffix()));
            if (i > 0) {
                html.append(" &gt; ");
            }
            // The last crumb is the current page and stays unlinked, so a one-crumb trail is text
            // only.
            if (i == bcl.size() - 1) {
                html.append(label);
            } else {
                html.append("<a href=\"").append(url(bcl, i, req)).append("\">").append(label).append("</a>");
            }
        }
        return super.end(writer, html.toString());
    }

    private static String label(Breadcrumb bc) {
        if (!isEmpty(bc.getDisplayName())) {
            return bc.getDisplayName();
        }
        // The fallbacks run in order: display name, then display group, then action, else empty.
        return isEmpty(bc.getDisplayGroup()) ? text(bc.getAction()) : bc.getDisplayGroup();
    }

    // A crumb's own URL, the root URL for a crumb with no action, else its action with its parameters and the
    // trail before it (the action URL comes with its '&' escaped already).
    private String url(List<Breadcrumb> bcl, int i, HttpServletRequest req) {
        Breadcrumb bc = bcl.get(i);
        if (!isEmpty(bc.getUrl())) {
            return TextUtil.escapeHTML(bc.getUrl());
        }
        if (isEmpty(bc.getAction())) {
            return TextUtil.escapeHTML(text(tag.getRootURL()));
        }
        // The params are copied so that adding the trail leaves the crumb's own params unchanged.
        Map<String, String> params = new HashMap<String, String>(bc.getParams());
        // The link carries only the crumbs before this one: for the third crumb, the first two.
        params.put(BreadcrumbHelper.BREADCRUMB_STRING, BreadcrumbHelper.serializeBreadcrumb(bcl, 0, i - 1, -1));
        return determineActionURL(bc.getAction(), bc.getNameSpace(), null, req, ServletActionContext.getResponse(),
                params, null, true, true);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
