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
     * Sorts by the field, the other way round when the list is sorted by it ascending already.
     */
    public String getSortURL(String field) {
        String desc = field.equals(getSortField()) && !isDescending() ? "Y" : "N";
        try {
            return url + (url.indexOf('?') < 0 ? "?" : "&") + "orderByAttribute=" + URLEncoder.encode(field, "UTF-8")
                    + "&orderDesc=" + desc;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
