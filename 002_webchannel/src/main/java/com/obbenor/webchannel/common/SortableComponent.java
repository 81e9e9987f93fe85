package com.obbenor.webchannel.common;

import com.opensymphony.xwork2.util.ValueStack;

import java.io.Writer;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.util.TextUtil;

/**
 * A column header: its body as a link that sorts the list by the field (or turns the sort round), marked with
 * the direction when the list is sorted by it. Without a sort control it is the body alone.
 */
public class SortableComponent extends Component {

    private SortControlComponent sortControl;
    private String fieldname = null;

    public SortableComponent(ValueStack stack, SortControlComponent sortControl) {
        super(stack);
        this.sortControl = sortControl;
    }

    public void setFieldname(String fieldname) {
        this.fieldname = fieldname;
    }

    public void setSortControlComponent(SortControlComponent sortControl) {
        this.sortControl = sortControl;
    }

    @Override
    public boolean usesBody() {
        return true;
    }

    @Override
    public boolean end(Writer writer, String body) {
        // Without a control or a field, the body is written as it is, unlinked.
        if (sortControl == null || fieldname == null) {
            return super.end(writer, body);
        }
        String mark = "";
        if (fieldname.equals(sortControl.getSortField())) {
            // The first mark is for descending, the other for ascending. Only the column the list
            // is sorted by is marked.
            mark = sortControl.isDescending() ? " &#9660;" : " &#9650;";
        }
        // The URL is escaped for the attribute. The body is written as given, since it is markup
        // already.
        return super.end(writer, "<a href=\"" + TextUtil.escapeHTML(sortControl.getSortURL(fieldname)) + "\">" + body
                + mark + "</a>");
    }
}
