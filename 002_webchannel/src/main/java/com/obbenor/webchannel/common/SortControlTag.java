package com.obbenor.webchannel.common;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ComponentTagSupport;

/**
 * Encloses the sortable column headers of a list; url is the action that lists again with the new sort. The
 * component is also left in the request for SortableTags outside the tag.
 */
public class SortControlTag extends ComponentTagSupport {

    private String url = null;

    /**
     * A new component is made for each use of the tag. The request attribute holds the one made
     * last.
     */
    public Component getBean(ValueStack stack, HttpServletRequest req, HttpServletResponse res) {
        SortControlComponent sortControl = new SortControlComponent(stack);
        // It is left under this name so that SortableTags outside the tag body can find the
        // control.
        req.setAttribute("SortControlComponent", sortControl);
        return sortControl;
    }

    @Override
    protected void populateParams() {
        super.populateParams();
        ((SortControlComponent) component).setUrl(findString(url));
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
