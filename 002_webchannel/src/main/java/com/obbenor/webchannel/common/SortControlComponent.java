package com.obbenor.webchannel.common;

import com.opensymphony.xwork2.util.ValueStack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.struts2.components.Component;

/**
 * The sort of the list action on the stack (orderByAttribute, orderDesc "Y" for descending) and the URL that
 * sorts it again.
 */
public class SortControlComponent extends Component {

    private String url = null;

    public SortControlComponent(ValueStack stack) {
        super(stack);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSortField() {
        return getStack().findString("orderByAttribute");
    }

    public boolean isDescending() {
        return "Y".equals(getStack().findString("orderDesc"));
    }

    /**
     * Sorts by the field, the other way round when the list is sorted by it ascending already: the list URL less its
     * sort and page, with the sort as the order list reads it (orderByAttribute, orderDesc) and as the catalog's
     * sortResultBy does (sortField field--A or field--D).
     */
    public String getSortURL(String field) {
        // Clicking the field the list is sorted by ascending turns the sort descending. Any other
        // field, or a descending sort, starts ascending.
        String desc = field.equals(getSortField()) && !isDescending() ? "Y" : "N";
        // Drops each sort or page parameter with its trailing '&'; the lookbehind keeps the
        // separator before it. "list.action?pageNumber=3&x=1" becomes "list.action?x=1", and
        // dropping pageNumber starts the new sort at page one.
        String base = url.replaceAll("(?<=[?&])(orderByAttribute|orderDesc|sortField|pageNumber)=[^&]*(&|$)", "");
        try {
            String f = URLEncoder.encode(field, "UTF-8");
            // "list.action" sorted by Modifyts ascending gives
            // "list.action?orderByAttribute=Modifyts&orderDesc=N&sortField=Modifyts--A".
            return base + (base.endsWith("?") || base.endsWith("&") ? "" : base.indexOf('?') < 0 ? "?" : "&")
                    + "orderByAttribute=" + f + "&orderDesc=" + desc + "&sortField=" + f + ("Y".equals(desc) ? "--D" : "--A");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not reached.
            throw new IllegalStateException(e);
        }
    }
}
