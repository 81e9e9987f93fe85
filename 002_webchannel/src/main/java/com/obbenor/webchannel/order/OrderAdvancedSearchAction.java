/*
 * Backs the advanced order search page. Only the "getHoldStatusRule" mashup result is inspected: a
 * Rules element with a non-empty RuleSetValue turns approval on and adds a hold search entry. The
 * page also gets localized starting and ending date headers and a fixed status list. execute
 * always returns "success"; a mashup failure is logged and leaves approval off.
 */
package com.obbenor.webchannel.order;

import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.utilities.XMLUtilities;
import com.yantra.yfc.util.YFCCommon;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The action backs the order advanced search page
 */
 
public class OrderAdvancedSearchAction extends WCMashupAction {

	private String startingDateHeader = "";
    private String endingDateHeader = "";
	private Map<String,String> statusSearchList = new LinkedHashMap<String,String>();
	protected Element outputDoc = null;
	/**
	 * Stays false unless parsePageInfo finds a non-empty RuleSetValue.
	 */
	private Boolean isApprovalEnabled = false;
	private Map<String,String> holdSearchList = new LinkedHashMap<String,String>();
    private final Logger log = Logger.getLogger(OrderAdvancedSearchAction.class);

	public String execute(){

        try {
        	Map mashupParamsMap = prepareAndInvokeMashups();
        	// Of all the mashup results, only the one keyed by "getHoldStatusRule" is processed.
        	outputDoc = (Element) mashupParamsMap.get("getHoldStatusRule");
            processOutput(outputDoc);
        } catch (Exception ex) {
            log.error(ex);
        }

        // The headers are set even when the mashup step failed.
        setStartingDateHeader();
        setEndingDateHeader();
		return "success";
	}	

    public String getStartingDateHeader(){
        return startingDateHeader;
    }

    public void setStartingDateHeader(){
    	String[] para={"M/D/YYYY"};
    	startingDateHeader = getText("StartingDate",para);
    }

    public String getEndingDateHeader(){
        return endingDateHeader;
    }

    public void setEndingDateHeader(){
    	String[] para={"M/D/YYYY"};
    	endingDateHeader = getText("EndingDate",para);
    }

	/**
	 * Each call puts the same four keys, so repeated calls overwrite entries rather than grow the
	 * map. The LinkedHashMap keeps the blank choice first.
	 */
	public Map<String,String> getStatusSearchList() {
		statusSearchList.put("","");
		statusSearchList.put("0", getText("OpenStatus"));
		statusSearchList.put("3700", getText("ShipStatus"));
		statusSearchList.put("1300", getText("BackorderedStatus"));
		return statusSearchList;
	}
	
	protected void processOutput(Element outputEl) {
        try {
        	Node retVal = outputEl;
        	if (null != retVal) {
        		Document doc = retVal.getOwnerDocument();
        		parsePageInfo(doc);
        		if (LOG.isDebugEnabled()) {
    				LOG.debug("Output Doc is: " + XMLUtilities.getXMLDocString(doc));
        		}
            }
        } catch (Exception e) {
             e.printStackTrace();
        }	
    }

    private void parsePageInfo(Document outDoc) throws XPathExpressionException {
        XPath xpath = XPathFactory.newInstance().newXPath();
        // Uses the first Rules element found anywhere in the document.
        Element page = (Element) xpath.evaluate("//Rules", outDoc, XPathConstants.NODE);
        if (page != null){
        	String value = page.getAttribute("RuleSetValue");
        	if (!YFCCommon.isVoid(value)){
        		isApprovalEnabled = true;
        		setHoldSearchList(value);
        	}
        }
    }


    public String getIsApprovalEnabled() {
        return isApprovalEnabled.toString();
    }    

	
	public Map<String,String> getHoldSearchList() {
		return holdSearchList;
	}
	
	public void setHoldSearchList(String value) {
		// The blank entry comes first, followed by the rule value mapped to its localized
		// approval-hold label.
		holdSearchList.put("","");
		holdSearchList.put(value, getText("OrderAdvancedSearch.ApprovalHold"));
	}
}
