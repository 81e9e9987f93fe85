package com.obbenor.webchannel.order;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.WCMashupAction;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The list of the user's carts: one page (getPage) of the configured list mashup, sorted by orderByAttribute.
 */
public class DraftOrderListAction extends WCMashupAction {

    protected static String queryTypeFlike = "FLIKE";
    protected static String queryTypeEq = "EQ";
    protected static String queryTypeLT = "LT";

    /**
     * By default the most recently changed carts come first.
     */
    protected String orderByAttribute = "Modifyts";
    /** "Y" sorts descending. */
    protected String orderDesc = "Y";
    /**
     * Page numbers start at 1.
     */
    protected Integer pageNumber = 1;
    protected Element outputDoc = null;
    protected Map<String, String> searchList = null;

    @Override
    public String execute() {
        String result = super.execute();
        // Only the first mashup output is used. With none, or on failure, outputDoc stays null.
        if (SUCCESS.equals(result) && !mashupOutputMap.isEmpty()) {
            processOutput(mashupOutputMap.values().iterator().next());
        }
        return result;
    }

    /**
     * Keeps the page answer under an Output root: the views read Page/Output/OrderList/Order from getOutputDoc().
     */
    protected void processOutput(Element page) {
        // Each call makes a new Output root, so a second call never adds to the first.
        outputDoc = SCXmlUtils.createDocument("Output").getDocumentElement();
        SCXmlUtils.importElement(outputDoc, page);
    }

    public Element getOutputDoc() {
        return outputDoc;
    }

    /** The fields the list can be searched by, with their labels. */
    public Map<String, String> getSearchList() {
        // The map is rebuilt at each call; insertion order is the order the fields are offered in.
        searchList = new LinkedHashMap<String, String>();
        searchList.put("OrderNameValue", getText("OrderName"));
        searchList.put("ProductIdValue", getText("ProductID"));
        return searchList;
    }

    public String getOrderByAttribute() {
        return orderByAttribute;
    }

    public void setOrderByAttribute(String orderByAttribute) {
        this.orderByAttribute = orderByAttribute;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }
}
